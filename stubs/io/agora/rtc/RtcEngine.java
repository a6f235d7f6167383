// A plain stand-in for the video-call cloud SDK's engine (io.agora.rtc.RtcEngine), whose real engine is native code
// that runs only on phones. It sends and draws nothing; it reports the events the app waits for (joining a channel,
// the last-mile network test) to its event handler on the main thread, after the call returns.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.Random;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler mEventHandler;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RtcEngine(IRtcEngineEventHandler handler) {
        mEventHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        final int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler != null) {
                    mEventHandler.onJoinChannelSuccess(channelName, uid, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        mHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    public int enableLastmileTest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler != null) {
                    mEventHandler.onLastmileQuality(1);
                }
            }
        });
        return 0;
    }

    public int disableLastmileTest() {
        return 0;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
