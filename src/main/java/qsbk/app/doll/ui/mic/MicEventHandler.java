package qsbk.app.doll.ui.mic;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands every engine event on to each registered MicCallback. A callback added twice is kept once.
 */
public class MicEventHandler {
    private final Set<MicCallback> mHandlers = new CopyOnWriteArraySet<>();

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (MicCallback handler : mHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (MicCallback handler : mHandlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (MicCallback handler : mHandlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (MicCallback handler : mHandlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (MicCallback handler : mHandlers) {
                handler.onLastmileQuality(quality);
            }
        }
    };

    public void addEventHandler(MicCallback handler) {
        mHandlers.add(handler);
    }

    public void removeEventHandler(MicCallback handler) {
        mHandlers.remove(handler);
    }
}
