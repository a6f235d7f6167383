package qsbk.app.doll.ui;

import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.R;
import qsbk.app.doll.ui.live.LiveManager;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * The room as a viewer opens it: the live comes in the intent as a CommonVideo under EXTRA_LIVE, and its
 * stream is pulled through VideoPlayer.
 */
public class LivePullActivity extends LiveBaseActivity {
    public static final String EXTRA_LIVE = "live";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLive = (CommonVideo) getIntent().getSerializableExtra(EXTRA_LIVE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initView() {
        if (mLive == null) {
            finish();
            return;
        }
        super.initView();
    }

    @Override
    protected void initData() {
        if (mLive == null) {
            return;
        }
        super.initData();
        mLiveChatRoomId = mLive.room_id;
        mLiveStreamId = mLive.stream_id;
        mLiving = true;
        AppManager.getInstance().setLiving(true);
        LiveManager.setLivingActivity(this);
        showLoadingBackground();
        showConnectingDelayed();
        showLiveStartLayout();
        doReconnectLiveChatRoom();
        toStartLive();
    }

    @Override
    public User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    protected void passiveCloseLive() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    protected void toStartLive() {
        passiveCloseLive();
        if (!mLiving || TextUtils.isEmpty(mLive.getPullUrl())) {
            hideConnecting();
            return;
        }
        mVideoPlayer = VideoPlayer.create();
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer videoPlayer) {
                hideConnecting();
                hideLoadingBackground();
                videoPlayer.start();
            }
        });
        mVideoPlayer.setDataSource(mLive.getPullUrl());
        mVideoPlayer.prepareAsync();
    }

    @Override
    protected void recoverLiveFromMic() {
        toStartLive();
    }

    @Override
    protected void doSingleTap() {
        interceptIfShowingCommentOrGift();
    }

    @Override
    protected void doClose(Boolean confirm) {
        toCloseLive();
    }

    public void toCloseLive() {
        passiveCloseLive();
        finish();
    }

    @Override
    protected void doLiveClose() {
        toCloseLive();
    }

    @Override
    protected void onCallIdle() {
        toStartLive();
        if (null != mMusicPlayer) {
            mMusicPlayer.start();
        } else if (null != mLocalMusicPlayer) {
            mLocalMusicPlayer.start();
        }
    }

    @Override
    protected void onCallOffHook() {
        passiveCloseLive();
        if (null != mLocalMusicPlayer) {
            mLocalMusicPlayer.pause();
        }
    }
}
