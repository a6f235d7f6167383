package qsbk.app.doll.ui.mic;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import qsbk.app.core.utils.LogUtils;

/**
 * Drives the video-call engine on the caller's (UI) thread. The engine is created by the first
 * configEngine and destroyed by exit(). It also keeps the uid and the channel last joined.
 */
public class MicWorker {
    private static final String TAG = "MicWorker";
    private static final String APP_ID = "qsbk_doll";

    private final Context mContext;
    private final MicEventHandler mEventHandler;
    private RtcEngine mRtcEngine;
    private String mAudioPublishUrl;
    int mUid;
    String mChannel;

    MicWorker(Context context, MicEventHandler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
    }

    /**
     * The audio publish url goes with the next join as the channel info.
     */
    public void configEngine(String audioPublishUrl, boolean enableVideo) {
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, APP_ID, mEventHandler.mRtcEventHandler);
        }
        mAudioPublishUrl = audioPublishUrl;
        if (enableVideo) {
            mRtcEngine.enableVideo();
        } else {
            mRtcEngine.disableVideo();
        }
    }

    public void joinChannel(String channel, int uid) {
        if (mRtcEngine == null) {
            LogUtils.e(TAG, "joinChannel before configEngine");
            return;
        }
        mRtcEngine.joinChannel(null, channel, mAudioPublishUrl, uid);
        mChannel = channel;
        mUid = uid;
    }

    public void leaveChannel(String channel) {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        LogUtils.d(TAG, "leaveChannel " + channel);
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        if (mRtcEngine != null) {
            mRtcEngine.setupLocalVideo(start ? new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid) : null);
        }
    }

    RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    void exit() {
        if (mRtcEngine != null) {
            mRtcEngine.destroy();
            mRtcEngine = null;
        }
    }
}
