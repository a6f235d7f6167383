package qsbk.app.doll.ui.mic;

/**
 * Video-call engine events, as handed on by MicEventHandler to every registered callback.
 */
public interface MicCallback {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLastmileQuality(int quality);
}
