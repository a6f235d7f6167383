/*
 * Base screen for watching a live room, including the doll-machine mode. It fetches the chat
 * server for a room, keeps a WebSocket to it with backoff and reconnects, and sends every server
 * message through receiveMessageAndRefreshUI and filterMessage. Messages to be shown go into
 * mShowQueue and are drained in batches into mItems for the chat list. In doll rooms, lottery
 * messages move through allow, connecting, result and idle states, joining an RTC channel whose
 * remote camera views go into mUidsList. Subclasses supply the streamer (getLiveUser), closing,
 * tap handling and stream recovery, and releaseResource undoes the shared state on finish and
 * destroy.
 */
package qsbk.app.doll.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatReporter;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.location.LocationData;
import qsbk.app.core.location.LocationUtils;
import qsbk.app.core.model.BarrageItem;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.DollData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.ResponseParser;
import qsbk.app.core.utils.AppConfig;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.DeltaTimer;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.DpUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PrefUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.TooLongInputFilter;
import qsbk.app.core.utils.VolumeUtils;
import qsbk.app.core.utils.websocket.listener.OnMessageListener;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.doll.DollHelper;
import qsbk.app.doll.R;
import qsbk.app.doll.cache.CachePaths;
import qsbk.app.doll.cache.MusicCache;
import qsbk.app.doll.adapter.BarrageAdapter;
import qsbk.app.doll.adapter.GiftRankAdapter;
import qsbk.app.doll.adapter.LiveMessageAdapter;
import qsbk.app.doll.live.LiveSocketClient;
import qsbk.app.doll.model.CommentMessage;
import qsbk.app.doll.model.DollBroadcastMessage;
import qsbk.app.doll.model.DollNoticeMessage;
import qsbk.app.doll.model.DollRankMessage;
import qsbk.app.doll.model.DollSignMessage;
import qsbk.app.doll.model.DollStateMessage;
import qsbk.app.doll.model.DollTipMessage;
import qsbk.app.doll.model.DollLotteryMessage;
import qsbk.app.doll.model.GiftRankItem;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.doll.model.LiveRoom;
import qsbk.app.doll.model.LiveStatistics;
import qsbk.app.doll.model.LoginUser;
import qsbk.app.doll.model.OutgoingMessage;
import qsbk.app.doll.model.RoomConnectInfo;
import qsbk.app.doll.model.SendResult;
import qsbk.app.doll.ui.pager.DollPagerAdapter;
import qsbk.app.doll.ui.live.LiveCallback;
import qsbk.app.doll.ui.live.LiveManager;
import qsbk.app.doll.ui.mic.MicCallback;
import qsbk.app.doll.ui.mic.MicConnectBaseActivity;
import qsbk.app.doll.ui.widget.DollScreenScrollView;
import qsbk.app.doll.ui.widget.DollViewPager;
import qsbk.app.doll.ui.widget.carousel.DotView;
import qsbk.app.doll.widget.BarrageLayout;
import qsbk.app.doll.widget.DollCatchDialog;
import qsbk.app.doll.widget.DollCatchView;
import qsbk.app.doll.widget.DollFailDialog;
import qsbk.app.doll.widget.DollHistoryFragment;
import qsbk.app.doll.widget.DollShareDialog;
import qsbk.app.doll.widget.GiftRichRecyclerView;
import qsbk.app.doll.widget.GlobalGiftView;
import qsbk.app.doll.widget.LoadingBar;
import qsbk.app.ye.videotools.player.VideoPlayer;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.widget.RollTableGameView;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements
        View.OnClickListener, View.OnTouchListener, WebHost, LiveCallback, MicCallback {
    protected static final String TAG = LiveBaseActivity.class.getSimpleName();
    /**
     * Request code for the payment screen; onActivityResult matches it to re-read the stored
     * balance and push it to the doll and game views.
     */
    public static final int REQUEST_CODE_PAY_ACTIVITY = 103;
    /**
     * Remote RTC uids of the two doll-machine cameras. The major one is preferred when both exist,
     * and the camera switch button toggles between them only when the other uid is present in
     * mUidsList.
     */
    private static final int UID_DOLL_VIEW_MAJOR = 1234;
    private static final int UID_DOLL_VIEW_ASSIST = 4321;

    protected RecyclerView mRecyclerView;
    protected LoadingBar ivConnecting;
    protected LinearLayout llLiving;
    protected ImageView ivBackground;

    protected ImageView btnClose;
    protected ImageView btnComment;
    protected TextView tvOnlineUserCount;
    protected TextView tvHasNewMessage;
    protected LinearLayout llBarrageSwitch;
    protected TextView tvBarrageSwitch;
    protected RelativeLayout llComment;
    protected Button btnSendComment;
    protected GlobalGiftView mGlobalGiftView;
    protected VolumeControllerView mVolumeControllerView;

    protected LiveMessageAdapter mAdapter;
    protected EditText etComment;
    protected LinearLayoutManager mLinearLayoutManager;
    protected BarrageLayout mBarrageAnimLayout;
    private View mBarrageListView;
    protected KeyboardUtils mKeyboardUtils;
    private DollScreenScrollView scrollScreen;
    private RollTableGameView mRollTableGameView;

    /**
     * Delay in seconds before the next chat reconnect. doReconnectLiveChatRoom grows it as 0, 1,
     * 3, then 5 at most, and onConnect resets it to 1. A value of 0 also lets a reconnect be
     * scheduled while the screen is paused.
     */
    protected int mLiveChatRoomReconnectDelay = 0;
    /**
     * True while a reconnect runnable is pending, so repeated disconnect events don't stack extra
     * attempts.
     */
    protected boolean mLiveChatRoomReconnectDelaying = false;
    /**
     * Backing list of the chat adapter. It is only changed on the handler thread inside
     * mShowLiveMessageRunnable, or trimmed by removeOldMessages.
     */
    protected List<LiveMessage> mItems = new LinkedList<>();
    protected List<GiftRankItem> mRichData = new ArrayList<>();
    // for show message
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    /**
     * True while the user follows the end of the list. When it is false, new messages show the
     * "has new message" tip instead of scrolling.
     */
    private boolean mScrollToBottomRequired = true;
    private List<QsbkWebView> mWebViews = new ArrayList<>();

    protected GestureDetectorCompat mGestureDetector;
    protected long mLiveChatRoomId;
    protected String mLiveChatRoomServerIp;
    protected volatile boolean mLiveChatRoomServerIpLoading;
    protected DeltaTimer mLiveChatRoomServerIpDelta;
    protected DeltaTimer mLiveChatRoomConnectedDelta;
    protected DeltaTimer mLiveChatRoomFirstConnectingDelta;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomConnectSuccess;
    /**
     * Set once history or the system notice is shown. After that, a plain comment with client id
     * -1 is dropped as a repeat, and the scroll listener can stop auto-follow.
     */
    private boolean isAlreadyShowHistoryMessage;
    private boolean isAlreadyShowSystemMessage;
    // max message show count
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;
    /**
     * Message types up to this value that filterMessage does not list are hidden. Higher types
     * fall through and are shown.
     */
    protected static final int IGNORE_MESSAGE_TYPE_MAX_VALUE = 100;
    /**
     * Shared cap. It limits the server-ip retry counter, the chat reconnect delay in seconds, and
     * the stream retry delay in doReconnectLive.
     */
    protected static final int Live_CHAT_ROOM_RETRY_COUNT = 5;
    /**
     * When the reconnect attempts exceed this, the cached server address is cleared so the next
     * attempt fetches a new one.
     */
    protected static final int Live_CHAT_ROOM_RECONNECT_RETRY_COUNT = 3;
    protected static final int SHOW_LIVE_MESSAGE_DELAY_MILLIS = 200;
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    protected static final int LIVE_RETRY_INTERVAL = 5;
    // 5 seconds
    protected static final long MAX_LIVE_DELAY = 5 * 1000;
    /**
     * Uid of the remote camera now drawn in dollSurfaceView. 0 means none has been chosen yet, so
     * the next decoded stream takes the view.
     */
    private int curDollViewUid = 0;
    private boolean mHasSwitchCamera = false;
    protected VideoPlayer mVideoPlayer = null;
    protected VideoPlayer mVideoPlayerSide = null;
    protected VideoPlayer mAudioPlayer = null;
    private FrameLayout mSurfaceViewContainer1;
    private SurfaceView dollSurfaceView;
    /**
     * Set when this viewer has been granted the machine for a round. A repeated allow message is
     * then ignored, and idle or result messages clear the flag.
     */
    private boolean requestMic = false;
    protected String mMicAudioUrl = "";
    protected String mMicChannel = "";
    protected User mMicUser = null;
    private ImageView mDollCameraSwitch;
    private View mDollCatchingTips;
    protected VideoPlayer mMusicPlayer;
    protected MediaPlayer mLocalMusicPlayer;
    private String mMusicUrl;
    protected TextureView mCameraView;

    protected CommonVideo mLive;
    protected LiveRoom mLiveRoom;
    protected LoginUser mLoginUser;
    protected User mUser;
    protected String stSource;
    protected int tapIndex;
    protected String mLiveStreamId;
    protected DollCatchView mDollCatchView;
    protected boolean mLiving;
    protected boolean mShowLoadingBackgroundRequired = true;
    protected int mLiveChatRoomReconnectRetryCount = 0;
    protected int mLiveChatRoomServerIpRetryCount = 0;
    protected int mLiveRetryCountOnError = 0;
    protected LinearLayoutManager mRichLayoutManager;
    protected GiftRankAdapter mGiftRichAdapter;
    protected GiftRichRecyclerView mLiveGiftrankRichRecyclerView;

    protected boolean mToStatLiveData = false;

    protected long mGiftCount;
    protected long mOnlineUserCount = 1;
    /**
     * Per-user sets used to drop repeated enter, share and follow notices. Each user id is shown
     * once per screen session.
     */
    private Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    private Map<Long, Boolean> mShareCountMap = new HashMap<>();
    private Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    private Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    /**
     * Template key to URL pattern, parsed from the room response. It is handed to the socket
     * client and used to build rich-list avatar URLs.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();
    /**
     * Keys are "id_source". A null value marks an id already requested that got no URL, so it is
     * not asked for again.
     */
    private Map<String, String> mAvatarCacheMap = new HashMap<>();

    protected String mAtUserName;
    protected int mLoveColorIndex = 0;
    private long mShowSystemMessageDelay = 0;
    protected long mLiveDuration;
    protected long mLiveGiftCount;
    protected long mLiveLikeCount;
    protected double latitude;
    protected double longitude;
    /**
     * Window start and count for statMessageCountPerSecond. mStatMessageOverloadCount is a 0–10
     * score, and the list slows down once it reaches 5.
     */
    protected volatile long mStatMessageTime = 0;
    protected volatile int mStatMessageCount = 0;
    protected volatile int mStatMessageOverloadCount = 0;
    /**
     * Scheduled 60 s after entry when no user is logged in, to send the viewer to login.
     * forwardIfNotLogin cancels it on every call.
     */
    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };
    protected LiveSocketClient mWebSocketHandler;
    private long mLastShowConnectError;
    private BroadcastReceiver mLiveReceiver;
    private TelephonyManager mTelephonyManager;
    private WebPlugin mPlugin;
    private boolean isScrollClose = false;

    private boolean mCacheComplete = false;
    /**
     * Key 0 holds the local renderer until the channel join reports the real uid.
     * onJoinChannelSuccess then re-keys it.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>(); // Uid -> SurfaceView
    private int mScreenWidth = DpUtils.getScreenWidth();
    private int mScreenHeight = DpUtils.getScreenHeight();
    /**
     * A touch that starts within this distance of the left edge drags the whole window to close
     * it. See isClosing.
     */
    private int triggerDistance = DpUtils.dp2Px(20);
    /**
     * Used after a round ends or the machine goes idle, to leave the channel with a delay so the
     * last frames stay visible.
     */
    private Runnable mRunnableCloseMicConnect = new Runnable() {
        @Override
        public void run() {
            closeMicConnect(true);
        }
    };
    private Runnable mRunnableRemoveSurface = new Runnable() {
        @Override
        public void run() {
            mSurfaceViewContainer1.removeAllViews();
        }
    };
    /**
     * Shows the room's system notice once as a list message. It also marks history as shown, which
     * turns on duplicate dropping and scroll-follow checks.
     */
    private Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live show system message");
            if (!TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                LiveMessage message = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
                receiveMessageAndRefreshUI(message);
                isAlreadyShowHistoryMessage = true;
            }
        }
    };
    /**
     * Fades the chat list back to 30 % opacity after a quiet period. Touches and new messages
     * cancel and re-post it.
     */
    private Runnable mAlphaRunnable = new Runnable() {
        @Override
        public void run() {
            // 3 seconds hide
            alphaMessageList(1f, 0.3f);
        }
    };
    /**
     * Cancels any other pending run first, so one batch handles everything queued so far.
     */
    private Runnable mShowLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mShowLiveMessageRunnable);
            try {
                boolean shouldScrollToBottom = false;
                boolean hasNewMessage = false;
                boolean shouldRefreshLastItem = false;
                synchronized (mShowQueue) {
                    // Size before the batch, used below to choose between a single change, an
                    // inserted range, or a full refresh.
                    int oldSize = mItems.size();
                    while (!mShowQueue.isEmpty()) {
                        LiveMessage message = mShowQueue.poll();
                        if (message == null) {
                            continue;
                        }
                        if (!filterMessage(message)) {
                            int size = mItems.size();
                            LiveMessage lastMessage = null;
                            if (size > 0) {
                                lastMessage = mItems.get(size - 1);
                            }
                            // A new message overwrites the last row when that row is a low-level
                            // enter notice, so such notices don't pile up.
                            if (canBeReplaced(message, lastMessage)) {
                                // The refresh flag is only needed when the replaced row existed
                                // before this batch. Rows added in the same batch are covered by
                                // the range insert.
                                if (oldSize == size) {
                                    shouldRefreshLastItem = true;
                                }
                                mItems.set(size - 1, message);
                            } else {
                                hasNewMessage = true;
                                mItems.add(message);
                            }
                            if (message.isHistoryCommentMessage()) {
                                shouldScrollToBottom = true;
                            }
                        }
                    }
                    // History messages can land anywhere in the batch, so a full refresh is used
                    // instead of range updates.
                    if (shouldScrollToBottom) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Past 400 rows the oldest 200 are dropped. Example: oldSize 399 plus 3
                        // new makes 402, trimmed to 202, so size < oldSize and a full refresh
                        // follows.
                        if (mItems.size() > LIVE_MESSAGE_MAX_SHOW_COUNT * 2) {
                            removeOldMessages();
                        }
                        int size = mItems.size();
                        if (size == oldSize) {
                            mAdapter.notifyItemChanged(size - 1);
                        } else if (size > oldSize) {
                            if (shouldRefreshLastItem) {
                                mAdapter.notifyItemChanged(oldSize - 1);
                            }
                            mAdapter.notifyItemRangeInserted(oldSize, size - oldSize);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Any visible change brings the list back to full opacity and restarts the 3 s
                // fade, unless the comment box is open and keeps it opaque.
                if (hasNewMessage || shouldRefreshLastItem) {
                    if (!isShowingInputCommentView()) {
                        removeDelayed(mAlphaRunnable);
                        // show message list for every message
                        if (mRecyclerView.getAlpha() < 1) {
                            alphaMessageList(0.3f, 1.0f);
                        }
                        postDelayed(mAlphaRunnable, 3000);
                    }
                }
                if (mScrollToBottomRequired) {
                    tvHasNewMessage.setVisibility(View.GONE);
                    scrollToBottom();
                } else {
                    // The new-message tip is skipped under overload or on low-end devices, and it
                    // hides itself after 3 s.
                    if(mRecyclerView.getVisibility() == View.VISIBLE && hasNewMessage && !isMessageOverloadOrLowDevice()) {
                        tvHasNewMessage.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mShowBottomHasNewMessageRunnable);
                        postDelayed(mShowBottomHasNewMessageRunnable, 3000);
                    } else if(mRecyclerView.getVisibility() != View.VISIBLE) {
                        tvHasNewMessage.setVisibility(View.GONE);
                        mHandler.removeCallbacks(mShowBottomHasNewMessageRunnable);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "live show msg error", e);
            } finally {
                // Messages that arrived while this batch ran get another batch after the normal
                // delay, even if this run threw.
                if (!mShowQueue.isEmpty()) {
                    postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
                }
            }
        }
    };

    private Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    private Runnable mRunnableRefreshHistory = new Runnable() {
        @Override
        public void run() {
            if (mDollHistoryFragment != null) {
                mDollHistoryFragment.loadHistory();
            }
        }
    };

    private Runnable mRunnableStopDollAudio = new Runnable() {
        @Override
        public void run() {
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
        }
    };

    private DollHistoryFragment mDollHistoryFragment;
    private Runnable mShowDollControlViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDollLive()) {
                mDollCatchView.setDollCatching(true);
                statEvent("doll_show_timeout", "show_control_view", Long.toString(mUser.getOriginId()), "", "");
            }
        }
    };

    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live author continue");
            toStartLive();
        }
    };
    /**
     * Retries the room server lookup. It is scheduled with a growing delay by
     * toRetryGetLiveChatRoomServerIp.
     */
    private Runnable mRetryGetLiveChatRoomServerIpRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live retry get live room ip");
            mHandler.removeCallbacks(this);
            getLiveChatRoomServerIp();
        }
    };
    /**
     * Runs each scheduled reconnect. Without a known server address it starts a fresh lookup with
     * the retry count reset. Offline, it reschedules itself through doReconnectLiveChatRoom while
     * the screen is resumed, which keeps polling with backoff.
     */
    private Runnable mLiveChatRoomReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live chat room reconnecting... ");

            mHandler.removeCallbacks(this);
            mLiveChatRoomReconnectDelaying = false;//reconnect anyway
            if (NetworkUtils.getInstance().isNetworkAvailable()) {
                if (TextUtils.isEmpty(mLiveChatRoomServerIp)) {
                    // for first to load
                    mLiveChatRoomServerIpRetryCount = 0;
                    getLiveChatRoomServerIp();
                } else if (!mWebSocketHandler.isConnected()) {
                    doConnectLiveChatRoom();
                }
            } else {
                if (!isFinishing() && isOnResume) {
                    doReconnectLiveChatRoom();
                }
            }
        }
    };

    private int offsetX;
    private int lastX;
    private int downX;
    private int mDollViewHeight = DpUtils.dp2Px(118);

    /**
     * onCallIdle runs only when the call state goes from off-hook to idle, so a ring that is never
     * answered doesn't trigger it. Off-hook always calls onCallOffHook.
     */
    private PhoneStateListener mLivePhoneStateListener = new PhoneStateListener() {

        private int mLastCallState = TelephonyManager.CALL_STATE_IDLE;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.d(TAG, "live phone state 挂掉");
                    if (mLastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        onCallIdle();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.d(TAG, "live phone state 通話中");
                    onCallOffHook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.d(TAG, "live phone state 有来电，号码是：" + incomingNumber);
                    break;
            }
            mLastCallState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Samples sessions for connection stats. With a percent of 10, only millisecond values
        // ending in 00–09 pass, about 10 % of entries.
        mToStatLiveData = System.currentTimeMillis() % 100 < AppConfig.instance().getQbaPercent();
        // get window
        final Window window = getWindow();
        // keep screen on
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void initView() {
        mKeyboardUtils = KeyboardUtils.build();
        mKeyboardUtils.setOnKeyboadHiddenChangedListener(this, new KeyboardUtils.OnKeyboardChangedListener() {

            @Override
            public void onKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
                // A height change that matches the navigation bar is treated as the bar appearing
                // or hiding, not the keyboard, so layout margins are only recomputed for real
                // keyboard changes.
                if (isVirutalNavigationChanged(keyboardHeight - getPreviousKeyboardHeight())) {
                    onNavigationBarChanged(keyboardHeight);
                } else {
                    onSoftKeyboardHiddenChanged(keyboardHeight, hidden);
                }
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
                onSoftKeyboardChanged(keyboardHeight, hidden);
            }

            @Override
            public void onNavigationBarChanged(int keyboardHeight) {
                onNavigationBarStatusChanged();
            }
        });
        mDollCatchingTips = findViewById(R.id.doll_catching_tips);
        mDollCameraSwitch = (ImageView) findViewById(R.id.doll_switch_camera);
        if (mDollCameraSwitch != null) {
            mDollCameraSwitch.setOnClickListener(this);
        }
        mSurfaceViewContainer1 = (FrameLayout) findViewById(R.id.surfaceViewContainer1);
        mCameraView = (TextureView) findViewById(R.id.textureview);
        mSideView = (TextureView) findViewById(R.id.side_view);
        mTouchView = (FrameLayout) findViewById(R.id.touch_view);
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
        ivConnecting = (LoadingBar) findViewById(R.id.iv_connecting);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        llLiving = (LinearLayout) findViewById(R.id.ll_living);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mChatPlaceHolder = findViewById(R.id.chat_placeholder);
        mChatRoomBg = findViewById(R.id.live_chatroom_bg);
        mScrollView = (FrameLayout) findViewById(R.id.fl_scroll);
        tvOnlineUserCount = (TextView) findViewById(R.id.tv_online_user_count);
        tvHasNewMessage = (TextView) findViewById(R.id.tv_has_new_message);
        tvHasNewMessage.setOnClickListener(this);
        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComment = (ImageView) findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(this);

        llComment = (RelativeLayout) findViewById(R.id.ll_comment);
        llBarrageSwitch = (LinearLayout) findViewById(R.id.ll_barrage_switch);
        llBarrageSwitch.setOnClickListener(this);
        tvBarrageSwitch = (TextView) findViewById(R.id.tv_barrage_switch);
        etComment = (EditText) findViewById(R.id.et_comment);
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSendComment();
                return true;
            }
        });
        etComment.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing delete when the box holds only the "@name" prefix clears the whole
                // mention in one step. Returning false still lets the key reach the field.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                        mAtUserName != null && etComment.getText().toString().equals(mAtUserName.trim())) {
                    mAtUserName = "";
                    etComment.setText("");
                }
                return false;
            }
        });
        btnSendComment = (Button) findViewById(R.id.btn_send);
        btnSendComment.setOnClickListener(this);

        mGlobalGiftView = (GlobalGiftView) findViewById(R.id.doll_global_view);
        mBarrageAnimLayout = (BarrageLayout) findViewById(R.id.fl_barrage_anim);
        mBarrageAnimLayout.setLiveMessageListener(this);
        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);
        mLiveGiftrankRichRecyclerView = (GiftRichRecyclerView) findViewById(R.id.live_giftrank_rich);

        flLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
        scrollScreen = (DollScreenScrollView) $(R.id.scrollView);
        mRollTableGameView = (RollTableGameView) findViewById(R.id.game_view);

        String model = DeviceUtils.getDeviceModel();
        if (model.contains("Meitu") || model.contains("meitu")) {
            mRecyclerView.setVerticalFadingEdgeEnabled(false);
        }

        // Sizes the spacer to the screen width at a 36:57 ratio. A width of 1080 px gives a height
        // of 1710 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.adjust_height_view).getLayoutParams();
        params.width = DpUtils.getScreenWidth();
        params.height = params.width * 57 / 36;
        findViewById(R.id.adjust_height_view).setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // A streaming session already running in this app is stopped before this room starts.
        if (AppManager.getInstance().isLiving()) {
            LiveManager.setStopLive();
        }
        mUser = getCurrentUser();
        if (null == mUser) {
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60 * 1000);
        }
        mGestureDetector = new GestureDetectorCompat(this, new SingleTapListener());
        mLinearLayoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Every smooth scroll goes to the last row, or to row 0 when the list is empty.
                // The scroller uses a fixed 200 ms whatever the distance.
                int lastIndex = mLinearLayoutManager.getItemCount();
                int targetPosition = position;
                if (lastIndex > 0 && position != lastIndex -1){
                    targetPosition = lastIndex -1;
                }else if (lastIndex <= 0 && position != 0){
                    targetPosition = 0;
                }

                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return 200;
                    }
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return LiveBaseActivity.this.mLinearLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                //设置要到达的位置
                linearSmoothScroller.setTargetPosition(targetPosition);
                //执行滑动
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // New rows stack from the bottom, so a short chat sits just above the input area.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new LiveMessageAdapter(getActivity(), mItems, isAnchor());
        mAdapter.setOnItemClickLitener(new LiveMessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position < mItems.size()){
                    onUserNameClicked(mItems.get(position).getConvertedUser());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if(position < mItems.size()){
                    User user = mItems.get(position).getConvertedUser();
                    if(user != null) {
                        onAtTa(user.name);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down keeps auto-follow only while history is not yet shown or the last
                // row is visible. Any upward scroll turns it off until the user returns to the end
                // or taps the tip.
                if (dy >= 0) {
                    int firstItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();

                    mScrollToBottomRequired = !(isAlreadyShowHistoryMessage && (firstItemPosition + visibleItemCount) < totalItemCount);
                } else {
                    mScrollToBottomRequired = false;
                }
                if(mScrollToBottomRequired) {
                    postDelayed(mShowBottomHasNewMessageRunnable);
                }
            }
        });
        AppManager.weakenRecyclerViewAnimations(mRecyclerView);

        mRichLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        mLiveGiftrankRichRecyclerView.setLayoutManager(mRichLayoutManager);
        mGiftRichAdapter = new GiftRankAdapter(this, mRichData);
        mLiveGiftrankRichRecyclerView.setAdapter(mGiftRichAdapter);
        mLiveGiftrankRichRecyclerView.setHasFixedSize(true);
        mGiftRichAdapter.setOnItemClickListener(new LiveMessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Rank items only carry id, avatar and source, so a User is built from them to
                // open the profile.
                if(position < mRichData.size()){
                    User user = new User();
                    GiftRankItem item = mRichData.get(position);
                    user.id = item.id;
                    user.headurl = item.avatar;
                    user.origin = item.source;
                    onUserNameClicked(user);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Caps a comment at 60 characters and shows the too-long hint instead.
        InputFilter[] filters = new InputFilter[]{new TooLongInputFilter(60, R.string.comment_too_long)};
        etComment.setFilters(filters);
        mLiveReceiver = new LiveReceiver();
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(mLivePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        refreshOnlineUserAndGiftCount();

        mLiveChatRoomFirstConnectingDelta = new DeltaTimer();
        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);

        // Picks a value from 1 to 10 from the clock for this session's like color.
        mLoveColorIndex = genRandomLoveColorIndex();
        showBarrageSwitch();

        String netState = NetworkUtils.getInstance().getNetworkDetailType();
        // Warns once on entry when on a mobile network rather than Wi-Fi.
        if(netState != null && !netState.equals("WiFi") && NetworkUtils.getInstance().isNetworkAvailable()){
            ToastUtils.Short(R.string.netstate_mobile);
        }
    }

    /**
     * @return forward
     */
    public boolean forwardIfNotLogin() {
        // Cancels the delayed login prompt whichever way the check goes. Returns true when the
        // login screen was opened, so callers stop what they were doing.
        mHandler.removeCallbacks(mForwardLoginRunnable);
        boolean isLogin = AppManager.getInstance().getUserInfoProvider().isLogin();
        boolean forward = !isLogin;
        if (forward) {
            AppManager.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
        }
        return forward;
    }

    private User getCurrentUser() {
        return AppManager.getInstance().getUserInfoProvider().getUser();
    }

    protected void onNavigationBarStatusChanged() {

    }

    protected void onSoftKeyboardChanged(int keyboardHeight, boolean hidden) {
        if (hidden) {
            hideInputCommentView();
        } else {
            llComment.setVisibility(View.VISIBLE);
        }
        if (llComment.getHeight() > 0) {
            // The keyboard height minus the nav bar (hidden) or a 15 dp gap (shown) becomes the
            // bottom margin of the input box, chat background and placeholder.
            int margin = keyboardHeight - (hidden ? mKeyboardUtils.getNavigationHideHeight() : DpUtils.dp2Px(15));
            ViewGroup.MarginLayoutParams lpComment = (FrameLayout.LayoutParams) llComment.getLayoutParams();
            lpComment.bottomMargin = margin;
            llComment.setLayoutParams(lpComment);

            // In doll mode the control panel already takes mDollViewHeight at the bottom, so the
            // placeholder rises by that much less.
            if(isDollLive() && !hidden){
                margin = margin - mDollViewHeight;
            }

            ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
            lp.bottomMargin = margin;
            mChatPlaceHolder.setLayoutParams(lp);

            FrameLayout.LayoutParams lpRecyclerView = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            // With the keyboard open the list sits above the input row. When it is hidden, only a
            // 10 dp gap is kept.
            lpRecyclerView.bottomMargin = (hidden ? DpUtils.dp2Px(10) : llComment.getHeight()) + margin;
            mRecyclerView.setLayoutParams(lpRecyclerView);
            FrameLayout.LayoutParams lpChatRoomBg = (FrameLayout.LayoutParams) mChatRoomBg.getLayoutParams();
            lpChatRoomBg.bottomMargin = margin;
            mChatRoomBg.setLayoutParams(lpChatRoomBg);
            if (llLiving.getHeight() > 0) {
                FrameLayout.LayoutParams lpLlLiving = (FrameLayout.LayoutParams) llLiving.getLayoutParams();
                // The living panel grows or shrinks by the change in keyboard height since the
                // last event, so its top stays fixed as the keyboard moves.
                if (hidden) {
                    lpLlLiving.height = mKeyboardUtils.getPreviousKeyboardHeight() > 0 ? llLiving.getHeight() - (mKeyboardUtils.getPreviousKeyboardHeight() - mKeyboardUtils.getNavigationHideHeight()) : llLiving.getHeight();
                } else {
                    lpLlLiving.height = keyboardHeight - mKeyboardUtils.getPreviousKeyboardHeight() + llLiving.getHeight();
                }
                llLiving.setLayoutParams(lpLlLiving);
            }
        }
    }

    /**
     * Does nothing once finishing. Otherwise it stops background music, hides the live views and
     * keeps the screen-on flag off so the device may sleep on the end page.
     */
    protected void showLiveEndLayout() {
        if (isFinishing()) {
            return;
        }
        if (null != mMusicPlayer) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        } else if (null != mLocalMusicPlayer) {
            mLocalMusicPlayer.release();
            mLocalMusicPlayer = null;
        }
        mHandler.removeCallbacks(mForwardLoginRunnable);
        ivConnecting.releaseResource();
        hideInputCommentView();
        removeBarrageList();
        mSideView.setVisibility(View.GONE);
        mCameraView.setVisibility(View.GONE);
        llComment.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        llLiving.setVisibility(View.GONE);
        tvHasNewMessage.setVisibility(View.GONE);
        mLiveGiftrankRichRecyclerView.setVisibility(View.GONE);
        ivBackground.setVisibility(View.GONE);
        showLoadingBackground();
        // Clearing the type makes isPCLive false afterwards, so showLoadingBackground then draws a
        // cover image.
        if (isPCLive()) {
            mLive.live_type = 0;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void showLiveStartLayout() {
        llLiving.setVisibility(View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);
        addDollCatchView();
        KeyboardUtils.hideSoftInput(getActivity());
    }

    private void addDollCatchView() {
        // Runs once per screen. The stub inflates the doll control panel, and after that
        // isDollLive is true, which blocks a second pass.
        if (!isDollLive() && mLive.isDollRoom()) {
            ((View) mDollCameraSwitch.getParent()).setVisibility(View.VISIBLE);
            ViewStub dollViewStub = (ViewStub) findViewById(R.id.doll_view_stub);
            if (dollViewStub != null) {
                mDollCatchView = (DollCatchView) dollViewStub.inflate();
                FrameLayout.LayoutParams lpScrollView = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                lpScrollView.bottomMargin = mDollViewHeight;
                mScrollView.setLayoutParams(lpScrollView);
                mBarrageAnimLayout.removeBarrageLine(0);
                DpUtils.setNonTransparentNavigationBar(LiveBaseActivity.this);
                // Test builds can open the controls right away without waiting for a round.
                if (isEnterDollTestRequired()) {
                    mDollCatchView.setTestMode(true);
                    mDollCatchView.setDollCatching(true);
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.layout_video).getLayoutParams();
                layoutParams.bottomMargin = mDollViewHeight;
                findViewById(R.id.layout_video).setLayoutParams(layoutParams);
                // The doll intro and history appear 2 s later, only if the screen is still open
                // and resumed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && isOnResume) {
                            showDollDetail();
                        }
                    }
                }, 2000);
            }
            // 添加播放器
            if (PrefUtils.instance().getBoolean("switch_background_music", true)
                    && mLive != null
                    && mLive.doll_detail != null) {
                mMusicUrl = mLive.doll_detail.doll_music_url;
                if (!TextUtils.isEmpty(mMusicUrl)) {
                    mMusicPlayer = VideoPlayer.create();
                    if (null != mMusicPlayer) {
                        // Uses the cached file when it exists, is readable and not empty.
                        // Otherwise it streams from the URL while caching to a separate path,
                        // which releaseResource keeps only when buffering reached 100 %.
                        String path = MusicCache.getLocalMusicFilePath(mMusicUrl);
                        File file = new File(path);
                        if (file.exists() && file.canRead() && file.length() > 0) {
                            mMusicPlayer.setDataSource(path);
                        } else {
                            FileUtils.createFolder(CachePaths.getMusicCacheRoot());
                            mMusicPlayer.setDataSource(mMusicUrl, MusicCache.getCacheMusicFilePath(mMusicUrl));
                        }
                        mMusicPlayer.prepareAsync();
                        mMusicPlayer.setLoop(-1);
                        mMusicPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(VideoPlayer videoPlayer) {
                                mMusicPlayer.start();
                            }
                        });
                        mMusicPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
                            @Override
                            public void onInfo(VideoPlayer videoPlayer, int what, int extra) {
                                switch (what) {
                                    case 1:
                                        // buffering progress in percent
                                        mCacheComplete = extra >= 100;
                                        break;
                                }
                            }
                        });
                        mMusicPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(VideoPlayer mediaPlayer) {
                                mCacheComplete = true;
                            }
                        });
                    }
                } else {
                    // When the room gives no music URL, doll_music 2 or 3 picks another bundled
                    // track. Any other value keeps the first one.
                    int musicRes = R.raw.doll_bg_music;
                    switch (mLive.doll_detail.doll_music) {
                        case 1:
                            musicRes = R.raw.doll_bg_music;
                            break;
                        case 2:
                            musicRes = R.raw.doll_bg_music2;
                            break;
                        case 3:
                            musicRes = R.raw.doll_bg_music3;
                            break;
                    }
                    mLocalMusicPlayer = MediaPlayer.create(this, musicRes);
                    if (null != mLocalMusicPlayer) {
                        mLocalMusicPlayer.setLooping(true);
                        mLocalMusicPlayer.start();
                    }
                }
            }
        } else if (!mLive.isDollRoom()) {
            ((View) btnComment.getParent()).setVisibility(View.VISIBLE);
        }
    }

    private void showDollDetail() {
        findViewById(R.id.fl_doll_history).setVisibility(View.VISIBLE);
        // Committed allowing state loss because this runs from a delayed post that can fire after
        // the state is saved.
        mDollHistoryFragment = new DollHistoryFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_doll_history, mDollHistoryFragment).commitAllowingStateLoss();

        if (mLive.doll_detail != null) {
            final DollData data = mLive.doll_detail;
            final List items = data.doll_design_pics;
            String specsUri = data.doll_specs_pic;
            // The intro block is hidden only when there is neither a specs picture nor any design
            // pictures.
            if (TextUtils.isEmpty(specsUri) && (items == null || items.size() <= 0)) {
                findViewById(R.id.ll_doll_intro).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_doll_intro).setVisibility(View.VISIBLE);
                View pagerContainer = findViewById(R.id.pager_container);
                if (items != null && items.size() > 0) {
                    pagerContainer.setVisibility(View.VISIBLE);
                    DollViewPager pager = (DollViewPager) findViewById(R.id.pager);
                    pager.setAspectRatio(1.0f);

                    final DotView dotView = (DotView) findViewById(R.id.dot_view);
                    dotView.setLeftMargin(DpUtils.dp2Px(2));
                    dotView.setDotHeight(DpUtils.dp2Px(4));
                    dotView.setDotWide(DpUtils.dp2Px(8));
                    dotView.setDotCount(items.size());
                    dotView.setDotNormal(R.drawable.doll_dot_normal);
                    dotView.setDotSelected(R.drawable.doll_dot_selected);
                    if (items.size() > 1) {
                        dotView.setSelectedDot(0);
                        dotView.setVisibility(View.VISIBLE);
                    } else {
                        dotView.setVisibility(View.GONE);
                    }
                    pager.setAdapter(new DollPagerAdapter(LiveBaseActivity.this, items));
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (!items.isEmpty()) {
                                // The modulo keeps the dot index in range if the adapter reports
                                // more pages than pictures.
                                dotView.setSelectedDot(position % items.size());
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else {
                    pagerContainer.setVisibility(View.GONE);
                }
                SimpleDraweeView ivSpecs = (SimpleDraweeView) findViewById(R.id.iv_specs);
                // A ratio of 0 or less leaves the view's own aspect ratio.
                if (data.doll_specs_ratio > 0) {
                    ivSpecs.setAspectRatio(data.doll_specs_ratio);
                }
                if (!TextUtils.isEmpty(specsUri)) {
                    ivSpecs.setVisibility(View.VISIBLE);
                    DollHelper.loadImage(ivSpecs, specsUri, false);
                } else {
                    ivSpecs.setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.ll_doll_intro).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading bar only if loading still runs after 1 s, which avoids a flash on fast
     * connects.
     */
    protected void showConnectingDelayed() {
        ivConnecting.show(1000);
    }

    protected void showConnecting() {
        if (null != ivConnecting) {
            ivConnecting.show(0);
        }
    }

    protected void hideConnecting() {
        if (null != ivConnecting) {
            ivConnecting.hide();
        }
    }

    protected void showLoadingBackground() {
        // For PC streams the background is not replaced. The image falls back from doll picture to
        // stream thumbnail to streamer avatar.
        if (null != mLive && !isPCLive()) {
            if (null != ivBackground) {
                String url = null;
                if (mLive.doll_detail != null) {
                    url = mLive.doll_detail.doll_pic;
                }
                if (TextUtils.isEmpty(url)) {
                    url = mLive.getThumbUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = mLive.getAuthorAvatar();
                    }
                }
                AppManager.getInstance().getImageProvider().loadImage(ivBackground, url);
                ivBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideLoadingBackground() {
        mShowLoadingBackgroundRequired = false;
        if (null != ivBackground) {
            ivBackground.setVisibility(View.GONE);
        }
    }

    protected boolean isPCLive() {
        return null != mLive && mLive.isPCLive();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The camera switch is handled before the double-click guard, so it is never throttled.
        // While the mic link is active it re-points the one remote view to the other camera uid.
        if (id == R.id.doll_switch_camera && isMicConnecting()) {
            if (curDollViewUid == UID_DOLL_VIEW_MAJOR && mUidsList.containsKey(UID_DOLL_VIEW_ASSIST)) {
                curDollViewUid = UID_DOLL_VIEW_ASSIST;
            } else if (curDollViewUid == UID_DOLL_VIEW_ASSIST && mUidsList.containsKey(UID_DOLL_VIEW_MAJOR)) {
                curDollViewUid = UID_DOLL_VIEW_MAJOR;
            }
            if (rtcEngine() != null) {
                rtcEngine().setupRemoteVideo(new VideoCanvas(dollSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, curDollViewUid));
                if (isDollLive()) {
                    mDollCatchView.setMajorView(curDollViewUid == UID_DOLL_VIEW_MAJOR);
                }
            }
        } else if (id == R.id.doll_switch_camera) {
            // Without an RTC link the switch toggles the local side camera view. The flag flips
            // after use, so the first tap hides mCameraView.
            mCameraView.setVisibility(mHasSwitchCamera ? View.VISIBLE : View.GONE);
            mHasSwitchCamera = !mHasSwitchCamera;
            mDollCatchView.setMajorView(!mHasSwitchCamera);
        }
        // Every other button is ignored on a fast double tap.
        if (AppManager.isFastDoubleClick()) {
            return;
        }
        if (id == R.id.btn_close) {
            doClose(true);
        } else if (id == R.id.btn_comment) {
            doComment();
        } else if (id == R.id.btn_send) {
            doSendComment();
        } else if (id == R.id.tv_has_new_message){
            tvHasNewMessage.setVisibility(View.GONE);
            mScrollToBottomRequired = true;
            scrollToBottom();
        } else if (id == R.id.ll_barrage_switch) {
            doTriggerBarrageSwitch();
        }
    }

    private void doTriggerBarrageSwitch() {
        // On to off directly. Off turns on a single configured type, the first "on" with no
        // config, or, with several types, opens the picker and keeps "off" stored until a row is
        // chosen.
        String type = getBarrageType();
        if (isBarrageOn(type)) {
            // 关闭弹幕
            type = "off";
        } else {
            List<BarrageItem> barrageList = AppConfig.instance().getBarrageList();
            if (barrageList.size() == 1) {
                // 只有一个弹幕类型，直接开启
                type = barrageList.get(0).t;
            } else if (barrageList.size() > 1) {
                // 有多个，显示选择列表
                showBarrageList(barrageList);
            } else {
                // 没有配置，按默认方式开启
                type = "on";
            }
        }
        showBarrageSwitch(type);
        PrefUtils.instance().putString("live_barrage_switch", type);
    }

    private void showBarrageList(final List<BarrageItem> list) {
        if (mBarrageListView == null) {
            mBarrageListView = LayoutInflater.from(this).inflate(R.layout.doll_barrage_list, null);
            RecyclerView barrageList = (RecyclerView) mBarrageListView.findViewById(R.id.barrage_list);

            BarrageAdapter adapter = new BarrageAdapter(this, list);
            barrageList.setAdapter(adapter);
            barrageList.setLayoutManager(new LinearLayoutManager(this));
            adapter.setBarrageItemClickListener(new BarrageAdapter.OnBarrageItemClickListener() {
                @Override
                public void onClick(int position) {
                    String type = list.get(position).t;
                    showBarrageSwitch(type);
                    PrefUtils.instance().putString("live_barrage_switch", type);
                    removeBarrageList();
                }
            });

            // 18 dp of padding plus 36 dp per row. Three types give 126 dp, and the popup is
            // placed that high plus 5 dp above the switch.
            int height = DpUtils.dp2Px(18 + list.size() * 36);
            barrageList.getLayoutParams().height = height;

            int[] tvLocation = new int[2];
            llBarrageSwitch.getLocationOnScreen(tvLocation);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = tvLocation[0] + DpUtils.dp2Px(5);
            lp.topMargin = tvLocation[1] - height - DpUtils.dp2Px(5);
            mBarrageListView.setLayoutParams(lp);
            flLayoutContent.addView(mBarrageListView);
        }
    }

    private void removeBarrageList() {
        if (mBarrageListView != null) {
            flLayoutContent.removeView(mBarrageListView);
            mBarrageListView = null;
        }
    }

    private void showBarrageSwitch() {
        // The switch is hidden for the streamer and when the config has no barrage types.
        if (isBarrageSwitchOpen() && !isAnchor()) {
            showBarrageSwitch(getBarrageType());
        } else {
            llBarrageSwitch.setVisibility(View.GONE);
            etComment.setPadding(etComment.getPaddingTop(), etComment.getPaddingTop(), etComment.getPaddingRight(), etComment.getPaddingBottom());
        }
    }

    private String getBarrageType() {
        return PrefUtils.instance().getString("live_barrage_switch", "off");
    }

    /**
     * The stored type counts only while the config still offers barrages, so an old "on" from an
     * earlier session is ignored once the feature is gone.
     */
    private boolean isBarrageOn() {
        return isBarrageOn(getBarrageType()) && isBarrageSwitchOpen();
    }

    private boolean isBarrageOn(String type) {
        return !"off".equals(type);
    }

    public boolean isBarrageSwitchOpen() {
        List<BarrageItem> barrageList = AppConfig.instance().getBarrageList();
        return barrageList != null && !barrageList.isEmpty();
    }

    private void showBarrageSwitch(String type) {
        boolean isBarrageOn = isBarrageOn(type);
        tvBarrageSwitch.setSelected(isBarrageOn);
        if (isBarrageOn) {
            tvBarrageSwitch.setPadding(DpUtils.dp2Px(6), 0, 0, 0);
            Map<String, BarrageItem> map = AppConfig.instance().getBarrageMap();
            // The hint comes from the chosen type's config entry, or the generic barrage hint when
            // the type is unknown.
            if (map != null && map.containsKey(type)) {
                etComment.setHint(map.get(type).h);
            } else {
                etComment.setHint(R.string.live_barrage_hint);
            }
        } else {
            tvBarrageSwitch.setPadding(0, 0, DpUtils.dp2Px(6), 0);
            etComment.setHint(R.string.comment_hint);
        }
    }

    private void scrollToBottom() {
        // Under load the scroll is deferred 1 s, so a burst produces one scroll instead of many.
        if (!isMessageOverloadOrLowDevice()) {
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(this);
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        doClose(false);
    }

    public void doComment() {
        mScrollView.scrollTo(0, 0);
        scrollScreen.scrollTo(0, 0);
        showInputCommentView();
    }

    protected void doShare() {
        AppManager.getInstance().getUserInfoProvider().toShare(getActivity(), mLive);
        statEvent("share_live", mLive.stream_id, "", "button", mUser.getOrigin() + "_" + mUser.getOriginId());
    }

    protected void doSendComment() {
        // Newlines become spaces so a comment always stays on one line.
        String comment = etComment.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(comment)) {
            showToast(R.string.empty_input);
        } else {
            boolean clearInput = false;
            // Viewers with the barrage on send a paid barrage priced by its type. The streamer
            // always sends plain comments.
            if (isBarrageOn() && !isAnchor()) {
                String type = getBarrageType();
                long price = AppConfig.instance().getBarragePrice(type);
                sendLiveMessageAndRefreshUI(LiveMessage.createBarrageMessage(mUser.getOriginId(), comment, type, price));
                // B2允许连续发
                clearInput = !"b2".equals(type);
            } else {
                sendLiveMessageAndRefreshUI(LiveMessage.createCommentMessage(mUser.getOriginId(), comment));
                clearInput = true;
            }
            if (clearInput) {
                mAtUserName = "";
                etComment.setText("");
            }
        }
    }

    /**
     * balance not sufficient
     */
    protected void showToPayDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                toPayActivity();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

        };
        builder.message(getString(R.string.live_balance_not_sufficient_hint)).positiveAction(getString(R.string.live_charge)).negativeAction(getString(R.string.setting_cancel));
        AppManager.showDialogFragment(this, builder);
    }

    public void toPayActivity() {
        AppManager.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_CODE_PAY_ACTIVITY);
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.color_primary;
    }

    /**
     * @return true if intercept
     */
    protected boolean interceptIfShowingCommentOrGift() {
        // Closes the barrage picker first, then the comment box. Returns false only when neither
        // was open, so the tap may go on to open a profile.
        if (mBarrageListView != null) {
            removeBarrageList();
        }else if (isShowingInputCommentView()) {
            hideInputCommentView();
        } else {
            return false;
        }
        return true;
    }

    protected void onUserNameClicked(User user) {
        // not login
        if (forwardIfNotLogin()) {
            return;
        }
        // Users with no origin id (0 or less, or null) are ignored.
        long originId = user != null ? user.getOriginId() : 0;
        if (originId > 0) {
            if (isShowingInputCommentView()) {
                // While typing, a name tap adds a mention only if the box holds nothing but the
                // current mention, so a draft is not overwritten.
                if (mAtUserName == null || etComment.getText().toString().trim().equals(mAtUserName.trim())) {
                    onAtTa(user.name);
                }
            } else if (!interceptIfShowingCommentOrGift()) {
                AppManager.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
            }
        }
    }

    public void setTransparentNavigationBarIfNeed() {
        if (!isDollLive()) {
            DpUtils.setTransparentNavigationBar(this);
        }
    }

    protected boolean isShowingInputCommentView() {
        return llComment.getVisibility() == View.VISIBLE;
    }

    public void onAtTa(String name) {
        if (!TextUtils.isEmpty(name)) {
            // The mention is stored with a trailing space and the box opens 100 ms later.
            // showInputCommentView puts it in when the text does not start with it.
            mAtUserName = "@" + name.trim() + " ";
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveBaseActivity.this.doComment();
                }
            }, 100);
        } else {
            mAtUserName = "";
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                LogUtils.d("MicConnect", "onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
                SurfaceView dollView = RtcEngine.CreateRendererView(getApplicationContext());
                mUidsList.put(uid, dollView);

                if (isDollLive()) {
                    if (rtcEngine() == null) {
                        return;
                    }
                    // A first frame arrived, so the 4 s fallback that forces the controls open is
                    // cancelled.
                    removeDelayed(mShowDollControlViewRunnable);
                    // The first decoded camera takes the view. A later major camera replaces it in
                    // the same surface, so the major view wins whichever stream comes first.
                    if (curDollViewUid == 0) {
                        curDollViewUid = uid;
                        mDollCatchView.setMajorView(curDollViewUid == UID_DOLL_VIEW_MAJOR);
                        dollSurfaceView = dollView;
                        removeDelayed(mRunnableRemoveSurface);
                        mSurfaceViewContainer1.addView(dollView);
                        // The container stays invisible until frames have settled. After 1 s it is
                        // shown and passiveCloseLive runs.
                        mSurfaceViewContainer1.setAlpha(0.0f);
                        rtcEngine().setupRemoteVideo(new VideoCanvas(dollView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    } else if (uid == UID_DOLL_VIEW_MAJOR) {// 优先显示大摄像头
                        curDollViewUid = uid;
                        mDollCatchView.setMajorView(true);
                        rtcEngine().setupRemoteVideo(new VideoCanvas(dollSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, curDollViewUid));
                    }
                    mDollCatchView.setDollCatching(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSurfaceViewContainer1.setAlpha(1.0f);
                            passiveCloseLive();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Re-joins of an already known uid are ignored. Otherwise the local placeholder
                // stored under key 0 is moved to the uid the channel assigned.
                if (mUidsList.containsKey(uid)) {
                    LogUtils.d("MicConnect", "already added to UI, ignore it. uid:" + uid + " surfaceView:" + mUidsList.get(uid));
                } else {
                    LogUtils.d("MicConnect", "onJoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);
                    setConfigUid(uid);
                    SurfaceView surfaceView = mUidsList.remove(0);
                    if (surfaceView != null) {
                        mUidsList.put(uid, surfaceView);
                    }
                }
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, final int elapsed) {
        LogUtils.d("MicConnect", "onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mUidsList.remove(uid);
                LogUtils.d("MicConnect", "doRemoveRemoteUi. uid:" + uid);
            }
        });
    }

    public void closeMicConnect() {
        closeMicConnect(false);
    }

    public void closeMicConnect(boolean needDelay) {
        // Clears the mic state before the worker is released, so isMicConnecting is false from
        // here on. The surfaces are removed 1 s later when needDelay is true, so the last frame
        // stays on screen.
        mMicChannel = "";
        mMicUser = null;
        releaseMicWorker();
        curDollViewUid = 0;// set dollUid as 0 when leave Channel
        postDelayed(mRunnableRemoveSurface, needDelay ? 1000L : 0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                recoverLiveFromMic();
            }
        }, !isAnchor() ? 0 : 1000);
    }

    public void doMicConnect(boolean enableVideo) {
        try {
            // The order matters: the worker must exist and have this screen as event handler
            // before config and join, so the join callbacks reach onJoinChannelSuccess.
            initWorkerThread();
            event().addEventHandler(this);
            worker().configEngine(mMicAudioUrl, enableVideo);
            SurfaceView localView = RtcEngine.CreateRendererView(getApplicationContext());
            mUidsList.put(0, localView);// placeholder until the channel is joined
            int uid = getConfigUid();
            worker().joinChannel(mMicChannel, uid);
            LogUtils.d("MicConnect", "doMicConnect. channel:" + mMicChannel + " mUserId:" + (mUser.getOriginId()));
        } catch (Exception e) {
            // Any failure is reported as a stat event, and the screen stays in its current state.
            e.printStackTrace();
            statEvent("mic_connect_exception", e.getMessage(), Long.toString(mUser.getOriginId()), "", "");
        }
    }

    protected void doMicCloseConfirm() {
        // The channel is left only when a channel was set, but the mic user is always cleared and
        // the doll user card hidden.
        if (null != mMicUser) {
            if (!TextUtils.isEmpty(mMicChannel)) {
                closeMicConnect();
            }
            mMicUser = null;
        }
        if (isDollLive()) {
            mDollCatchView.hideDollUserInfo();
        }
    }

    protected boolean isMicConnecting() {
        return null != mMicUser && !TextUtils.isEmpty(mMicChannel);
    }

    public boolean isMe(LiveMessage message) {
        return message.getUserId() == mUser.getOriginId() && message.getOrigin() == mUser.getOrigin();
    }

    public boolean isAnchor() {
        return isAnchor(mUser);
    }

    public boolean isAnchor(User user) {
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isAnchor(LiveMessage message) {
        return isAnchor(message.getUserId(), message.getOrigin());
    }

    /**
     * A match needs both the origin id and the origin. A null live user matches nobody.
     */
    public boolean isAnchor(long originId, long origin) {
        User user = getLiveUser();
        return user != null && user.getOriginId() == originId && user.getOrigin() == origin;
    }

    protected void receiveMessageAndRefreshUI(LiveMessage message) {
        receiveMessageAndRefreshUI(message, true);
    }

    protected void receiveMessageAndRefreshUI(LiveMessage message, boolean check) {
        // Only messages with a sequence id of 0 or less are handled. Positive ids are ignored by
        // this method.
        if (message.getSeqId() <= 0) {
            if (message.getOnlineUserCount() > 0) {
                mOnlineUserCount = message.getOnlineUserCount();
            }
            if (message.getReceivedGiftCount() > 0) {
                mGiftCount = message.getReceivedGiftCount();
            }
            refreshOnlineUserAndGiftCount();
            // The system notice is scheduled once. If history arrives first it waits 3 s so the
            // history lands before it.
            if (!isAlreadyShowSystemMessage && null != mLiveRoom) {
                if (message.isHistoryCommentMessage()) {
                    mShowSystemMessageDelay = 3000;
                }
                isAlreadyShowSystemMessage = true;
                postDelayed(mShowSystemMessageRunnable, mShowSystemMessageDelay);
            }
            // The server's copy of this user's own message carries admin status and profile, which
            // replace the local values.
            if (isMe(message)) {
                mUser.is_admin = message.getUserAdmin();
                LoginUser loginUser = message.getUser();
                if (loginUser != null && loginUser.isValid()) {
                    mLoginUser = loginUser;
                }
            }
            long userId = message.getUserId();
            // check is false for the local copy added in sendLiveMessageAndRefreshUI. For server
            // messages of the types not excluded here, a match on the client message id removes it
            // from the sent queue, and comment or like echoes stop here because the local copy is
            // already shown.
            if (check && message.getMessageType() != -1 && message.getMessageType() != 4
                    && message.getMessageType() != 8
                    && message.getMessageType() != 9
                    && message.getMessageType() != 11
                    && message.getMessageType() != 25
                    && message.getMessageType() != 13
                    && message.getMessageType() != 14
                    && message.getMessageType() != 17
                    && message.getMessageType() != 18
                    && message.getMessageType() != 41
            ) {
                // drop the echo of a message this client has sent
                LinkedBlockingDeque<Object> sendedQueue = mWebSocketHandler.getSendedQueue();
                if (sendedQueue != null && sendedQueue.size() > 0) {
                    for (Object msg : sendedQueue) {
                        OutgoingMessage outgoingMessage = (OutgoingMessage) msg;
                        if (message.getClientMessageId() == outgoingMessage.getClientMessageId()) {
                            sendedQueue.remove(msg);
                            if (message.isLoveMessage() || message.isCommentMessage()) {
                                return;
                            }
                        }
                    }
                }
            }
            switch (message.getMessageType()) {
                // These types never reach the list from here. Their effects are handled elsewhere
                // or not at all.
                case 3:
                case 6:
                case 7:
                case 8:
                case 10:
                case 29:
                case 56:
                    break;
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 49:
                    mRollTableGameView.loadGameData((LiveGameMessage) message);
                    break;
                case 14:
                    DollSignMessage signMessage = (DollSignMessage) message;
                    if(signMessage.getLiveMessageContent() == null){
                        break;
                    }
                    // The new balance is stored at once, and the views update on a later handler
                    // run.
                    final long balance = signMessage.getDollBalance();
                    AppManager.getInstance().getUserInfoProvider().setBalance(balance);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateBalance(balance);
                        }
                    });
                    break;
                case 22:
                    // The rank list is replaced on the handler thread, then avatars are filled
                    // from the cache or fetched.
                    final List<GiftRankItem> richDatas = ((DollNoticeMessage)message).getRichData();
                    if(richDatas == null || richDatas.size() <= 0){
                        break;
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRichData.clear();
                            mRichData.addAll(richDatas);
                            getRichDataAvatarCache();
                        }
                    });
                    break;
                default:
                    boolean ignore = false;
                    // Enter, share and follow notices are kept only for a user's first time this
                    // session. Rank barrages also start the barrage animation and still go to the
                    // list.
                    if (message.getMessageType() == 4) {
                        if (!mEnterCountMap.containsKey(userId)) {
                            mEnterCountMap.put(userId, true);
                        } else {
                            ignore = true;
                        }
                    } else if (message.getMessageType() == 5) {
                        if (!mShareCountMap.containsKey(userId)) {
                            mShareCountMap.put(userId, true);
                        } else {
                            ignore = true;
                        }
                    } else if (message.getMessageType() == 2) {
                        if (!mFollowCountMap.containsKey(userId)) {
                            mFollowCountMap.put(userId, true);
                        } else {
                            ignore = true;
                        }
                    } else if(message.getMessageType() == 24){
                        final DollRankMessage barrageMessage = (DollRankMessage) message;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBarrageAnimLayout.addBarrage(barrageMessage);
                            }
                        });
                    } else {
                        // A plain comment with client id -1 after history was shown is a repeat of
                        // history and is dropped.
                        ignore = message.getMessageType() == 1 && message.getClientMessageId() == -1 && isAlreadyShowHistoryMessage;
                    }
                    if (!ignore) {
                        // Posted with no delay for the first queued message and with the batch
                        // delay otherwise, after the add, so a batch that already drained the
                        // queue is followed by another one.
                        long delay = mShowQueue.isEmpty() ? 0 : getShowLiveMessageDelay();
                        mShowQueue.add(message);
                        postDelayed(mShowLiveMessageRunnable, delay);
                    }
                    break;
            }
        }
    }

    /**
     * Fills avatars from mAvatarCacheMap. Missing keys are joined as "id_source,id_source" and
     * fetched in one request. The callback caches the results, and ids that got no URL as having
     * none, and calls this again so the items pick them up.
     */
    private void getRichDataAvatarCache() {
        String ids = "";
        for(GiftRankItem item : mRichData){
            // Items already in the cache take the cached avatar, which may be null, and are not
            // asked for again.
            String key = item.id + "_" + item.source;
            if(mAvatarCacheMap.containsKey(key)){
                item.avatar = mAvatarCacheMap.get(key);
                continue;
            }
            ids += ids.isEmpty() ? key : "," + key;
        }

        if(!TextUtils.isEmpty(ids)){
            final String finalIds = ids;
            HttpCallback callBack = new HttpCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ids", finalIds);
                    return params;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray array = response.optJSONArray("a");
                    if(array != null){
                        for(int i = 0;i < array.length();i++){
                            JSONObject obj = array.optJSONObject(i);
                            // With no templates loaded no URL can be built, so each entry is
                            // skipped and the ids are then cached as null.
                            if(obj == null || mImageTemplateMap.isEmpty()){
                                continue;
                            }
                            String key = obj.opt("i") + "_" + obj.opt("s");

                            String src = obj.optString("a");
                            String templateKey = obj.optString("t");
                            String template = mImageTemplateMap.get(templateKey);
                            // The "$" in the template is replaced by the source value. The
                            // template "x/$/y" with "abc" gives "x/abc/y". An unknown template gives none.
                            String avatarUrl = template == null ? null : template.replace("$",src);
                            mAvatarCacheMap.put(key, avatarUrl);
                        }
                        // Requested ids that the server left out are cached as null. The recursive
                        // call below then finds every key cached, builds an empty id list and
                        // sends no further request.
                        for (String key : finalIds.split(",")) {
                            if (!mAvatarCacheMap.containsKey(key)) {
                                mAvatarCacheMap.put(key, null);
                            }
                        }
                        getRichDataAvatarCache();
                    }
                }
            };
            HttpClient.getInstance().get("https://live-api.example/user/avatar", callBack, "live_user_avatar", true);
        }

        // 刷新界面。需要注意的是：不是通知增加了item
        mGiftRichAdapter.notifyDataSetChanged();
    }

    protected int genRandomLoveColorIndex() {
        // System time modulo 10 plus 1, a value from 1 to 10.
        return (int) (System.currentTimeMillis() % 10 + 1);
    }

    /**
     * The doll panel is updated only in doll mode. The game view always is.
     */
    public void updateBalance(long balance) {
        if (isDollLive()) {
            mDollCatchView.updateBalance(balance);
        }
        mRollTableGameView.updateBalance(balance);
    }

    public void updateBalance(int type, long balance) {
        updateBalance(balance);
    }

    public long getRoomId() {
        return mLiveChatRoomId;
    }

    /**
     * Dims the content with a 60 % black foreground, which light removes.
     */
    public void dim() {
        flLayoutContent.setForeground(new ColorDrawable(0x99000000));
    }

    public void light() {
        flLayoutContent.setForeground(null);
    }

    public void sendLiveMessageAndRefreshUI(OutgoingMessage message) {
        if (null != message) {
            // Offline sends are dropped with a toast, shown at most once every 5 s. The local copy
            // below is still added.
            if (mWebSocketHandler.isConnected()) {
                mWebSocketHandler.sendMessage(message);
            } else if (System.currentTimeMillis() - mLastShowConnectError > 5000) {
                // show connection error
                showToast("当前网络状态不佳哦~");
                mLastShowConnectError = System.currentTimeMillis();
            }
            // Only comments get a local copy, and only once the list has rows. The copy skips the
            // echo check, and the echo-drop in receiveMessageAndRefreshUI stops the server copy
            // from showing twice.
            if (mItems.size() > 0) {
                LiveMessage liveMessage = null;
                if (message.getMessageType() == 1) {
                    liveMessage = LiveMessage.createCommentLiveMessage(mUser.getOriginId(), ((CommentMessage) message).m.c);
                }
                if (null != liveMessage) {
                    // When the server has not yet sent this user's profile, one is built from the
                    // local user so the copy shows a name, avatar and level.
                    if (null == mLoginUser || !mLoginUser.isValid()) {
                        // update login user
                        if (null != mUser) {
                            mLoginUser = new LoginUser();
                            mLoginUser.n = mUser.name;
                            mLoginUser.av = mUser.headurl;
                            mLoginUser.l = mUser.level;
                        }
                    }
                    liveMessage.setUser(mLoginUser);
                    receiveMessageAndRefreshUI(liveMessage, false);
                }
            }
        }
    }

    /**
     * @param alphas start alpha and end alpha
     */
    protected void alphaMessageList(float... alphas) {
        // Runs from the first to the last value over 200 ms, setting the list opacity on each
        // frame.
        ValueAnimator va = ValueAnimator.ofFloat(alphas);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float alpha = (float) animator.getAnimatedValue();
                mRecyclerView.setAlpha(alpha);
            }
        });
        va.start();
    }

    /**
     * too many message will using lots of memory
     */
    public void removeOldMessages() {
        int removeCount = 0;
        Iterator<LiveMessage> it = mItems.iterator();
        // Drops up to LIVE_MESSAGE_MAX_SHOW_COUNT rows from the start of the list, the oldest
        // ones. The caller must refresh the adapter.
        while (it.hasNext() && removeCount < LIVE_MESSAGE_MAX_SHOW_COUNT) {
            it.next();
            it.remove();
            ++removeCount;
        }
    }

    private boolean canBeReplaced(LiveMessage message, LiveMessage lastMessage) {
        // Only the last row's type and level are checked, not the new message's. Any message can
        // overwrite a low-level enter notice.
        return lastMessage != null
                && lastMessage.getMessageType() == 4
                && lastMessage.getUserLevel() <= AppConfig.instance().getEnterMarqueeMinLevel();
    }

    protected long getShowLiveMessageDelay() {
        // 500 ms between batches under load or on low-end devices, 200 ms otherwise.
        return isMessageOverloadOrLowDevice() ? SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS : SHOW_LIVE_MESSAGE_DELAY_MILLIS;
    }

    /**
     * @return true if the message is not shown in the message list
     */
    private boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case -2:
            case -1:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                // Enter notices are hidden for the streamer's own entry.
                return isAnchor(message);
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return false;
            case 8:
            case 10:
            case 14:
            case 16:
            case 23:
            case 29:
            case 41:
            case 52:
            case 53:
            case 85:
            case 89:
                return true;
            case 9: {
                // A send result closes out the matching sent message, and then the error code
                // decides what to show.
                LinkedBlockingDeque<Object> sendedQueue = mWebSocketHandler.getSendedQueue();
                if (sendedQueue != null && sendedQueue.size() > 0) {
                    for (Object msg : sendedQueue) {
                        OutgoingMessage outgoingMessage = (OutgoingMessage) msg;
                        if (message.getClientMessageId() == outgoingMessage.getClientMessageId()) {
                            sendedQueue.remove(msg);
                            break;
                        }
                    }
                }
                SendResult sendResult = (SendResult) message.getLiveMessageContent();
                final int errorCode = sendResult != null ? sendResult.getErrorCode() : 0;
                if (errorCode == -2) {
                    // no more balance, to pay
                    showToPayDialog();
                    return true;
                }
                // Codes from -199 to -100 trigger a config refresh. For -101 to -103 the saved
                // barrage choice is dropped afterwards and the switch redrawn.
                if (errorCode > -200 && errorCode <= -100) {
                    AppConfig.instance().updateConfigInfo(true);
                    AppConfig.instance().setUpdateConfigCallback(new AppConfig.UpdateCallback() {
                        @Override
                        public void onSuccess() {
                            if (errorCode == -101 || errorCode == -102 || errorCode == -103) {
                                PrefUtils.instance().removeKey("live_barrage_switch");
                                showBarrageSwitch();
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
                // Codes from -250 to -221 are hidden without a toast. Any other result shows the
                // server text or a default error.
                if (errorCode >= -250 && errorCode <= -221) {
                    return true;
                }
                String content = message.getContent();
                showToast(TextUtils.isEmpty(content) ? getString(R.string.live_send_error) : content, Toast.LENGTH_LONG);
                return true;
            }
            case 11: {
                // get ip address
                RoomConnectInfo connectInfo = (RoomConnectInfo) message.getLiveMessageContent();
                if (null != connectInfo && connectInfo.r > 0 && !TextUtils.isEmpty(connectInfo.i)) {
                    mLiveChatRoomId = connectInfo.r;
                    mLiveChatRoomServerIp = connectInfo.i;
                    // The server's reconnect delay, where negative becomes 1 and anything over 30
                    // becomes 30. A value of 45 waits 30 s. Ids or addresses that are missing are
                    // ignored.
                    int delay = connectInfo.c;
                    if (delay < 0) {
                        delay = 1;
                    }
                    mLiveChatRoomReconnectDelay = delay > 30 ? 30 : delay;
                    doReconnectLiveChatRoom(true);
                }
                return true;
            }
            // The close notice stays visible, and the screen closes 5 s later through doLiveClose.
            case 12:
                mLiving = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "live close message");
                        doLiveClose();
                    }
                }, 5000);
                return false;
            case 13:
                // Normal doll state messages break out of the switch and are shown. Others are
                // hidden.
                if (((DollStateMessage) message).isNormalType()) {
                    break;
                }
                return true;
            case 17:
                doAnchorSuspend();
                return false;
            case 18:
                doAnchorContinue();
                return false;
            case 19: {
                LiveStatistics statistics = (LiveStatistics) message.getLiveMessageContent();
                if (null != statistics) {
                    mOnlineUserCount = statistics.i;
                    mLiveGiftCount = statistics.c;
                    mLiveDuration = statistics.d;
                    mLiveLikeCount = statistics.v;
                    LiveBaseActivity.this.refreshLiveData();
                }
                return true;
            }
            case 21:
            case 22:
            case 51:
                return false;
            case 24:
                return false;
            case 25:
                toRepush();
                return true;
            case 27:
            case 28:
                // Type 27 grants admin and 28 revokes it, and the server text is shown in a
                // dialog.
                mUser.is_admin = message.getMessageType() == 27 ? 1 : 0;
                showConfirmDialog(message, R.string.setting_confirm);
                return true;
            case 48:
                return false;
            case 56:
                return false;
            case 86: {
                final DollLotteryMessage lotteryMessage = (DollLotteryMessage) message;
                // Operation 2 plays the coin effect and grants the machine unless already granted.
                // Operation 4 schedules the mic close for the current round only. Operation 5
                // shows the result. Other operations are hidden.
                switch (lotteryMessage.getOperation()) {
                    case 2:
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDollCatchView.playCoinEffect();
                            }
                        }, 200);
                        if (!requestMic) {
                            doDollAllow(lotteryMessage);
                        }
                        return true;
                    case 4:
                        if (lotteryMessage.getRoundId() == DollBroadcastMessage.getRoundId()) {
                            postDelayed(mRunnableCloseMicConnect, 5000);
                            if (mDollCatchingTips != null) {
                                mDollCatchingTips.setVisibility(View.GONE);
                            }
                            curDollViewUid = 0;// set dollUid as 0 to display major view
                            mScrollView.scrollTo(0, 0);
                        }
                        return true;
                    case 5:
                        doDollResult(lotteryMessage);
                        return true;
                    default:
                        return true;
                }
            }
            case 87:
            case 88: {
                final DollLotteryMessage lotteryMessage = (DollLotteryMessage) message;
                // Price, refund amount and control send interval are updated from any 87/88
                // message that carries a positive value.
                if (lotteryMessage.getPrice() > 0 && isDollLive()) {
                    mDollCatchView.setPrice(lotteryMessage.getPrice());
                }
                if (lotteryMessage.getBackDiamondNum() > 0) {
                    DollLotteryMessage.setBackDiamondNum(lotteryMessage.getBackDiamondNum());
                }
                if (lotteryMessage.getFrequency() > 0) {
                    DollCatchView.INTERVAL_SEND_MESSAGE = lotteryMessage.getFrequency();
                }
                switch (lotteryMessage.getOperation()) {
                    case 3:
                        if (isDollLive()) {
                            User micUser = lotteryMessage.getMicUser();
                            // When the granted user is this viewer, it acts as an allow. Otherwise
                            // the request button is disabled, the player's card shown and the
                            // machine audio played.
                            if (mUser.getOriginId() == micUser.getOriginId() && mUser.getOrigin() == micUser.getOrigin()) {
                                if (!requestMic) {
                                    doDollAllow(lotteryMessage);
                                }
                                return true;
                            }
                            if (isDollLive()) {
                                mDollCatchView.setRequestEnable(false);
                                mDollCatchView.showDollUserInfo(micUser);
                                playDollAudio();
                                return true;
                            }
                        }
                        return true;
                    case 6:
                        doDollIdle();
                        return true;
                    case 7:
                        if (isDollLive()) {
                            if (isMicConnecting()) {
                                closeMicConnect();//console maintain when user still connecting
                            }
                            mDollCatchView.hideDollUserInfo();
                            mDollCatchView.setDollMaintaining();
                            postDelayed(mRunnableStopDollAudio, 5000);
                        }
                        return true;
                    default:
                        return true;
                }
            }
            case 91:
                mGlobalGiftView.addGlobalGift((DollTipMessage) message);
                postDelayed(mRunnableRefreshHistory, 2000);
                return true;
            default:
                // Unlisted types of 100 or less are hidden. Larger ones break out and are shown.
                if (message.getMessageType() <= IGNORE_MESSAGE_TYPE_MAX_VALUE) {
                    return true;
                }
                break;
        }
        return false;
    }

    protected void doDollIdle() {
        //状态重置
        requestMic = false;
        if (isDollLive()) {
            if (isMicConnecting()) {
                // Leaving the channel is delayed 5 s so the last frames of the round stay visible.
                postDelayed(mRunnableCloseMicConnect, 5000);
            }
            mDollCatchView.setDollPrepare();
            mDollCatchView.setRequestEnable(true);
            mDollCatchView.hideDollUserInfo();
            postDelayed(mRunnableStopDollAudio, 5000);
        }
        mGlobalGiftView.setVisibility(View.VISIBLE);
    }

    protected void doDollResult(DollLotteryMessage lotteryMessage) {
        //状态重置
        requestMic = false;
        int code = lotteryMessage.getResult();
        if (lotteryMessage.getBackDiamondNum() > 0) {
            DollLotteryMessage.setBackDiamondNum(lotteryMessage.getBackDiamondNum());
        }
        String dollName = lotteryMessage.getDollName();
        // Result 1 shows the win dialog and keeps recording 3 s more. Result 2 shows the fail
        // dialog and stops at once. Other codes show nothing.
        if (code == 1 || code == 2) {
            if (code == 1) {
                DollCatchDialog.launch(this, dollName, lotteryMessage.getDollLargePicture(), lotteryMessage.getDollDescribe(), mRecordVideoPath);
                stopScreenRecord(3000);
            } else {
                new DollFailDialog(LiveBaseActivity.this).show();
                stopScreenRecord(0);
            }
        }
        if (mDollCatchingTips != null) {
            mDollCatchingTips.setVisibility(View.GONE);
        }
    }

    protected void doDollAllow(DollLotteryMessage lotteryMessage) {
        // Marked before anything else so a repeated allow for the same grant is ignored. An older
        // link is closed, and any pending delayed close is cancelled so it can't cut the new one.
        requestMic = true;
        if (isMicConnecting()) {
            closeMicConnect();
        }
        removeDelayed(mRunnableCloseMicConnect);
        mMicChannel = lotteryMessage.getChannel();
        mMicUser = lotteryMessage.getMicUser();
        mMicAudioUrl = lotteryMessage.getAudioPublishUrl();

        // Without a channel nothing starts. The round id is stored so a later end-of-round message
        // can be matched.
        if (!TextUtils.isEmpty(mMicChannel)) {
            DollBroadcastMessage.setRoundId(lotteryMessage.getRoundId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6 and later, the link waits for the audio permission result, handled
                // under request code 1235.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1235);
                } else {
                    doMicConnect(true);
                }
            } else {
                doMicConnect(true);
            }
            if (isDollLive()) {
                mDollCatchView.setDollConnecting();
                mDollCatchView.doDollCountDown(lotteryMessage.getTimeLimit());
                // If no camera frame arrives within 4 s, the controls are forced open anyway.
                postDelayed(mShowDollControlViewRunnable, 4000);
            }
            // Shifts the scroll container one screen width, to the second page.
            mScrollView.scrollTo(mScreenWidth, 0);
            mGlobalGiftView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Android 5 and later, asks to record the screen for this round. The result
                // path is cleared first so an old recording is not reused.
                initProjectionIfNeed();
                mRecordVideoPath = null;
                startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_RECORD);
            }
            DollShareDialog.mShareRedirectUrl = null;
        }
    }

    private void playDollAudio() {
        // Cancels a pending stop so a new round's audio isn't cut off. One player is reused across
        // rounds.
        removeDelayed(mRunnableStopDollAudio);
        if (mAudioPlayer == null) {
            mAudioPlayer = VideoPlayer.create();
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer videoPlayer) {
                    mAudioPlayer.start();
                }
            });
            mAudioPlayer.setDataSource(mLive.getAudioUrl());
            mAudioPlayer.prepareAsync();
        }
    }

    public void showDollCatchingTips() {
        if (mDollCatchingTips != null) {
            mDollCatchingTips.setVisibility(View.VISIBLE);
        }
    }

    private void showConfirmDialog(LiveMessage message, int resId) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        builder.message(message.getContent()).positiveAction(getString(resId));
        AppManager.showDialogFragment(LiveBaseActivity.this, builder);
    }

    protected void toRepush() {

    }

    protected abstract void passiveCloseLive();

    protected void doLiveClose() {

    }

    protected void doAnchorSuspend() {
        showConnecting();
    }

    protected void doAnchorContinue() {
        showConnecting();
        postDelayed(mDoAnchorContinueRunnable, 5000);
    }

    private void refreshOnlineUserAndGiftCount() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Never shows fewer than 1 viewer. Only the online count is shown, not the gift
                // count.
                if (mOnlineUserCount < 1) {
                    mOnlineUserCount = 1;
                }
                tvOnlineUserCount.setText(String.format("%d人", mOnlineUserCount));
            }
        });
    }

    protected void getLiveChatRoomServerIp() {
        // Skipped while a lookup is running, when not live, when finishing, or before a room id
        // exists.
        if (mLiveChatRoomServerIpLoading) {
            return;
        }
        if (!mLiving) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (mLiveChatRoomId <= 0) {
            return;
        }
        mLiveChatRoomServerIpDelta = new DeltaTimer();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onPreExecute() {
                mLiveChatRoomServerIpLoading = true;
            }

            @Override
            public void onSuccess(JSONObject response) {
                parseLiveRoomData(response);
                if (!response.isNull("distance")) {
                    mDistance = response.optDouble("distance");
                }
                showAnchorInfo();
            }

            @Override
            public void onFailed(int code, String reason) {
                statIpSelectFail("(" + code + ")" + reason);
                // Code -20 sends the viewer to login. Negative codes also show the server reason,
                // and any other failure schedules a retry.
                if (code == -20) {
                    AppManager.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
                } else {
                    if (code < 0) {
                        showToast(reason);
                    }
                    toRetryGetLiveChatRoomServerIp();
                }
            }

            @Override
            public void onFinished() {
                mLiveChatRoomServerIpLoading = false;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mLiveChatRoomId));
                params.put("anchorid", "" + mLive.author.getOriginId());
                params.put("anchorsource", "" + mLive.author.getOrigin());
                // The saved location is preferred. Otherwise fields from the intent are used when
                // both are set.
                LocationData locationData = LocationUtils.getLastSavedLocation(false);
                if (null != locationData) {
                    params.put("longitude", "" + locationData.longitude);
                    params.put("latitude", "" + locationData.latitude);
                } else if (longitude != LocationData.NON_LOCATION && latitude != LocationData.NON_LOCATION) {
                    params.put("longitude", "" + longitude);
                    params.put("latitude", "" + latitude);
                }
                return params;
            }
        };

        HttpClient.getInstance().get("https://live-api.example/select", callback, "live_room_server_ip", mLiveChatRoomServerIpRetryCount < Live_CHAT_ROOM_RETRY_COUNT);
    }

    protected void parseLiveRoomData(JSONObject response) {
        mLiveRoom = new ResponseParser(response).getResponse(new TypeToken<LiveRoom>(){});
        if (null != mLiveRoom) {
            statIpSelectSuccess();
            // The server may move the viewer to another room id, and both the chat id and the live
            // model follow it.
            if (mLiveRoom.roomID > 0 && mLiveRoom.roomID != mLiveChatRoomId) {
                mLiveChatRoomId = mLiveRoom.roomID;
                mLive.room_id = mLiveRoom.roomID;
            }
            mLiveChatRoomServerIp = mLiveRoom.srvIP;
            mLiveChatRoomServerIpRetryCount = 0;// reset
            LogUtils.d(TAG, "Live chat room id " + mLiveChatRoomId + ", and address" + " " + mLiveChatRoomServerIp);
            // update live status
            if (mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) {
                showLiveEndLayout();
            } else {
                doConnectLiveChatRoom();
            }
        }

        // Templates are read even when the room data failed to parse.
        parseImageTemplate(response);
    }

    protected void parseImageTemplate(JSONObject response) {
        JSONObject template = response.optJSONObject("template");
        if (template != null) {
            Iterator<String> iterator = template.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = template.optString(key);
                mImageTemplateMap.put(key, value);
            }
        }
    }

    protected void toRetryGetLiveChatRoomServerIp() {
        // The notice is added before the checks, so it shows even when offline or paused, and only
        // then is a retry scheduled.
        receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomFetchIpAddressFailedAndRetrying));
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            if (isOnResume) {
                if (mLiveChatRoomServerIpRetryCount <= Live_CHAT_ROOM_RETRY_COUNT) {
                    mLiveChatRoomServerIpRetryCount++;
                }
                // The counter stops rising after 6. Each step adds 1 s, so the first retry waits
                // 1000 ms and later ones at most 6000 ms.
                postDelayed(mRetryGetLiveChatRoomServerIpRunnable, mLiveChatRoomServerIpRetryCount * LIVE_RETRY_INTERVAL * 200);
            }
        }
    }

    protected boolean isRequiredShowLiveConnectMessage() {
        // Connection notices show only after the first 3 s of connecting and while backoff is past
        // its first step, so a quick connect shows no notice.
        return mLiveChatRoomReconnectDelay > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000;
    }

    protected String getLiveRoomAccessUrl(long id, String serverAddress) {
        String wsUrl = null;
        if (TextUtils.isEmpty(serverAddress) || !serverAddress.startsWith("wss://")) {
            wsUrl = String.format("ws://%s/access", serverAddress);
        } else {
            wsUrl = String.format("wss://%s/access", serverAddress.replace("wss://", ""));
        }
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(id));
        params.put("encoding", "text");
        // Entry source and tap position are sent only when the screen was opened with a source.
        if (stSource != null) {
            params.put("stSource", stSource);
            params.put("tapIndex", tapIndex + "");
        }
        params.put("source", "" + AppManager.getInstance().getUserInfoProvider().getUserOrigin());
        params.put("source_id", "" + AppManager.getInstance().getUserInfoProvider().getUserId());
        return HttpClient.convertParams(wsUrl, params, 0, HttpClient.LIVE_SALT);
    }

    protected void doConnectLiveChatRoom() {
        // A direct connect replaces any pending scheduled reconnect.
        mHandler.removeCallbacks(mLiveChatRoomReconnectRunnable);
        mLiveChatRoomReconnectDelaying = false;
        if (!mWebSocketHandler.isConnected() && !mWebSocketHandler.isConnecting()) {
            if (isFinishing()) {
                return;
            }
            // A "connecting" notice is added only after an ip failure or a slow first connect, and
            // not when the last row already shows connecting or success.
            if ((isLastFetchIpAddressFailedMessage() || isRequiredShowLiveConnectMessage())
                    && !isLastConnectingMessage() && !isLastConnectSuccessMessage()) {
                receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomConnecting));
            }
            final String url = getLiveRoomAccessUrl(mLiveChatRoomId, mLiveChatRoomServerIp);
            // Counts attempts since the last success. statIpConnect reports it as retries (count
            // minus 1), and past 3 a fresh server lookup is forced.
            mLiveChatRoomReconnectRetryCount++;
            mLiveChatRoomConnectedDelta = new DeltaTimer();
            mWebSocketHandler.connect(url);
            mWebSocketHandler.setOnMessageListener(new OnMessageListener() {
                @Override
                public void onReceiveMessage(Object object) {
                    statMessageCountPerSecond();
                    LiveMessage message = (LiveMessage) object;
                    receiveMessageAndRefreshUI(message);
                }

                @Override
                public void onConnect() {
                    anchorSendExitMsgWhenPull();
                    LogUtils.d(TAG, "live status: connected to " + mLiveChatRoomServerIp);
                    statIpConnectSuccess();
                    if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()) {
                        LiveMessage message = LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess);
                        receiveMessageAndRefreshUI(message);
                    }
                    mLiveChatRoomReconnectRetryCount = 0;
                    mLiveChatRoomReconnectDelay = 1;
                    mLiveChatRoomReconnectDelaying = false;

                    // Logged-out viewers get no history, so the system notice is shown here on the
                    // first connect.
                    if (!isAlreadyShowSystemMessage
                            && !AppManager.getInstance().getUserInfoProvider().isLogin() && mLiveRoom != null
                            && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                        isAlreadyShowSystemMessage = true;
                        isAlreadyShowHistoryMessage = true;
                        LiveMessage sysMessage = LiveMessage.createSystemMessage(mUser.getOriginId(),
                                mLiveRoom.sys_msg);
                        receiveMessageAndRefreshUI(sysMessage);
                    }
                    // Status 2 means the stream is paused when joining, so a suspend message runs
                    // through the normal path.
                    if (mLiveRoom != null && mLiveRoom.room_status != null
                            && mLiveRoom.room_status.status == 2) {
                        LiveMessage message = LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(),
                                mLiveRoom.room_status.message);
                        receiveMessageAndRefreshUI(message);
                    }
                    requestBalance();
                }

                @Override
                public void onDisconnect(int code, final String reason) {
                    String result = "(" + code + ")" + reason;
                    statIpConnectFail(result);
                    // A 403 asks the HTTP form of the same URL for the reason. A positive failure
                    // code then shows it and closes a pull screen. Other disconnects reconnect.
                    if (code == 403) {
                        HttpCallback err = new HttpCallback() {
                            @Override
                            public void onFailed(int code, String message) {
                                if (code > 0) {
                                    ToastUtils.Short(reason);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentActivity activity = getActivity();
                                            if (activity != null && activity instanceof LivePullActivity) {
                                                ((LivePullActivity) activity).toCloseLive();
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        HttpClient.getInstance().get(url.replaceFirst("ws", "http"), err, "get_error_msg", true);
                    } else {
                        doReconnectLiveChatRoom();
                    }
                }

                @Override
                public void onError(Exception e) {
                    statIpConnectFail(e != null ? e.getMessage() : "");
                    doReconnectLiveChatRoom();
                }
            });
        }
    }

    public void statMessageCountPerSecond() {
        long currentTime = System.currentTimeMillis();
        // Scores each full second. 60 or more messages raise the score (up to 10), 1 to 59 lower
        // it. Five busy seconds in a row reach the overload level of 5, and from 10 it takes six
        // quiet seconds to drop below it.
        if (currentTime - mStatMessageTime >= 1000) {
            LogUtils.d(TAG, "received message count " + mStatMessageCount + "/s and stat message overload count " + mStatMessageOverloadCount);
            if (mStatMessageCount >= 60) {
                if (mStatMessageOverloadCount < 10) {
                    mStatMessageOverloadCount++;
                }
            } else if (mStatMessageCount > 0) {
                if (mStatMessageOverloadCount > 0) {
                    mStatMessageOverloadCount--;
                }
            }

            mStatMessageTime = currentTime;
            mStatMessageCount = 0;
        }
        mStatMessageCount++;
    }

    @Override
    public boolean isMessageOverloadOrLowDevice() {
        return mStatMessageOverloadCount >= 5 || AppManager.getInstance().isLowSpecificationDevice();
    }

    @Override
    public boolean isMessageOverload() {
        return mStatMessageOverloadCount >= 5;
    }

    protected void anchorSendExitMsgWhenPull() {

    }

    protected void statIpSelectSuccess() {
        statIpSelect("success");
    }

    protected void statIpSelectFail(String reason) {
        statIpSelect("fail " + reason);
    }

    protected void statIpSelect(String reason) {
        // Reports the lookup time only for sampled sessions with a running timer, then clears the
        // timer so one lookup is reported once.
        if (mToStatLiveData && null != mUser && null != mLiveChatRoomServerIpDelta) {
            statEventDuration("chat_server_ip_select", Long.toString(mUser.getOriginId()), mLiveChatRoomServerIpDelta.getDelta(), Integer.toString(mLiveChatRoomServerIpRetryCount), reason, mLiveChatRoomServerIp);
        }
        mLiveChatRoomServerIpDelta = null;
    }

    protected void statIpConnectSuccess() {
        statIpConnect("success");
    }

    protected void statIpConnectFail(String reason) {
        statIpConnect("fail " + reason);
    }

    protected synchronized void statIpConnect(String reason) {
        // Synchronized because it runs from socket callbacks and from releaseResource. Clearing
        // the timer keeps one report per attempt, so the exit report is sent only if an attempt
        // was still open.
        if (mToStatLiveData && null != mUser && null != mLiveChatRoomConnectedDelta && mLiveChatRoomReconnectRetryCount > 0) {
            statEventDuration("chat_server_ip_connected", Long.toString(mUser.getOriginId()), mLiveChatRoomConnectedDelta.getDelta(), Integer.toString(mLiveChatRoomReconnectRetryCount - 1), reason, mLiveChatRoomServerIp);
        }
        mLiveChatRoomConnectedDelta = null;
    }

    protected void doReconnectLiveChatRoom() {
        doReconnectLiveChatRoom(false);
    }

    protected void doReconnectLiveChatRoom(boolean onGetServerAddress) {
        // Stops when not live or finishing. While paused, it stops only if the delay is not 0.
        if (!mLiving || isFinishing() || mLiveChatRoomReconnectDelay != 0 && !isOnResume) {
            mLiveChatRoomReconnectDelaying = false;
            mHandler.removeCallbacks(mLiveChatRoomReconnectRunnable);
            return;
        }
        if (null == mWebSocketHandler) {
            mWebSocketHandler = LiveSocketClient.create();
            mWebSocketHandler.attach(this, mImageTemplateMap);
        }
        LogUtils.d(TAG, "live chat room reconnect preparing... " + mLiveChatRoomReconnectDelay);
        // With a fresh server address the server's delay is used once, and the next backoff starts
        // from 1.
        if (onGetServerAddress) {
            postDelayed(mLiveChatRoomReconnectRunnable, mLiveChatRoomReconnectDelay * 1000);
            mLiveChatRoomReconnectDelay = 1;
            mLiveChatRoomReconnectDelaying = true;
        } else {
            // Skipped while a reconnect is pending or already connected, so bursts of errors
            // schedule one attempt.
            if (!mLiveChatRoomReconnectDelaying && !mWebSocketHandler.isConnected()) {
                mLiveChatRoomReconnectDelaying = true;
                // After more than 3 failed attempts the address is cleared. The reconnect runnable
                // then sees no address and does a new lookup.
                if (mLiveChatRoomReconnectRetryCount > Live_CHAT_ROOM_RECONNECT_RETRY_COUNT) {
                    mLiveChatRoomReconnectDelay = 1;
                    mLiveChatRoomReconnectRetryCount = 0;
                    mLiveChatRoomServerIp = null;
                }
                // A lost-connection notice is added only once the list has rows and the delay
                // rules allow it. It reads "connect failed" when the last row was "connecting",
                // and it is not repeated after an earlier failure notice.
                if (mItems.size() > 0 && isRequiredShowLiveConnectMessage() && !mWebSocketHandler.isConnecting() && !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {
                    String msg = mLiveChatRoomConnectionLost;
                    if (isLastConnectingMessage()) {
                        msg = mLiveChatRoomConnectFailed;
                    }
                    receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(msg));
                }
                // Schedules with the current delay, then grows it to 2d+1 capped at 5. From 0 the
                // waits are 0, 1, 3, 5, 5 s.
                postDelayed(mLiveChatRoomReconnectRunnable, mLiveChatRoomReconnectDelay * 1000);
                if (mLiveChatRoomReconnectDelay < Live_CHAT_ROOM_RETRY_COUNT) {
                    mLiveChatRoomReconnectDelay += 1 + mLiveChatRoomReconnectDelay;
                }
                if (mLiveChatRoomReconnectDelay > Live_CHAT_ROOM_RETRY_COUNT) {
                    mLiveChatRoomReconnectDelay = Live_CHAT_ROOM_RETRY_COUNT;
                }
            }
        }
    }

    protected void doReconnectLive(Runnable runnable) {
        // The same growth for restarting the stream: 1, 3, 5, 5 s. onRestart and
        // onNetworkConnected reset it.
        if (mLiveRetryCountOnError < Live_CHAT_ROOM_RETRY_COUNT) {
            mLiveRetryCountOnError += 1 + mLiveRetryCountOnError;
        }
        if (mLiveRetryCountOnError > Live_CHAT_ROOM_RETRY_COUNT) {
            mLiveRetryCountOnError = Live_CHAT_ROOM_RETRY_COUNT;
        }
        postDelayed(runnable, mLiveRetryCountOnError * 1000);
    }

    private boolean isLastConnectingMessage() {
        String lastMessageContent = getLastConnectMessageContent();
        return lastMessageContent.equals(mLiveChatRoomConnecting);
    }

    private boolean isLastConnectFailedMessage() {
        String lastMessageContent = getLastConnectMessageContent();
        return lastMessageContent.equals(mLiveChatRoomConnectFailed) || lastMessageContent.equals(mLiveChatRoomConnectionLost);
    }

    private boolean isLastFetchIpAddressFailedMessage() {
        String lastMessageContent = getLastConnectMessageContent();
        return lastMessageContent.equals(mLiveChatRoomFetchIpAddressFailedAndRetrying);
    }

    private boolean isLastConnectSuccessMessage() {
        String lastMessageContent = getLastConnectMessageContent();
        return lastMessageContent.equals(mLiveChatRoomConnectSuccess);
    }

    /**
     * Returns an empty string unless the last row is a connection notice, so all the isLast checks
     * above are false otherwise.
     */
    private String getLastConnectMessageContent() {
        if (mItems != null && mItems.size() > 0) {
            LiveMessage lastMessage = mItems.get(mItems.size() - 1);
            if (lastMessage != null && lastMessage.isConnectMessage()) {
                return lastMessage.getContent();
            }
        }
        return "";
    }

    protected void requestBalance() {
        // Only logged-in users fetch the balance. Doll rooms also start a network quality test
        // through the RTC engine, reported in onLastmileQuality.
        if (AppManager.getInstance().getUserInfoProvider().isLogin()) {
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    long balance = response.optLong("coin");
                    AppManager.getInstance().getUserInfoProvider().setBalance(balance);
                    updateBalance(balance);
                }

                @Override
                public void onFailed(int code, String reason) {

                }
            };
            HttpClient.getInstance().get("https://live-api.example/doll/user/balance", callback, "request_balance", true);
            if (isDollLive()) {
                try {
                    initWorkerThread();
                    event().addEventHandler(this);
                    worker().configEngine("", false);
                    rtcEngine().enableLastmileTest();
                } catch (Exception e) {
                    e.printStackTrace();
                    statEvent("mic_connect_exception", e.getMessage(), Long.toString(mUser.getOriginId()), "network", "");
                }
            }
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        // Quality 3 or higher shows the bad-network tip. The test then stops after its first
        // report.
        if (quality >= 3) {
            ToastUtils.Long(R.string.network_bad_tips);
        }
        rtcEngine().disableLastmileTest();
    }

    protected void doDisconnectLiveChatRoom() {
        doDisconnectLiveChatRoom(true);
    }

    protected void doDisconnectLiveChatRoom(boolean reconnect) {
        mLiveChatRoomReconnectDelaying = false;
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLiveRetryCountOnError = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes whichever background player exists, the streamed or the bundled one.
        if (null != mMusicPlayer) {
            mMusicPlayer.start();
        } else if (null != mLocalMusicPlayer) {
            mLocalMusicPlayer.start();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for connectivity changes only while resumed. onPause unregisters it.
        if (null == mLiveReceiver) {
            mLiveReceiver = new LiveReceiver();
        }
        registerReceiver(mLiveReceiver, intent);
    }

    protected class LiveReceiver extends BroadcastReceiver {

        /**
         * Set from the state when created, so only real changes in availability are acted on.
         */
        private boolean mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();

        public LiveReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                LogUtils.e(TAG, "live receiver " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean networkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
                    if (networkAvailable != mLastNetworkAvailable) {
                        // A network that comes back while paused is handled as a disconnect. The
                        // reconnect then waits for a later change seen while resumed.
                        if (networkAvailable && isOnResume) {
                            onNetworkConnected();
                        } else {
                            onNetworkDisconnected();
                        }
                    }
                    mLastNetworkAvailable = networkAvailable;
                }
            }
        }
    }

    protected TextureView mSideView;
    protected FrameLayout flLayoutContent;

    protected View mChatPlaceHolder;
    protected View mChatRoomBg;
    protected FrameLayout mScrollView;
    protected FrameLayout mTouchView;

    protected void showInputCommentView() {
        DpUtils.setNonTransparentNavigationBar(LiveBaseActivity.this);
        llComment.setVisibility(View.VISIBLE);
        // The mention is put in only when the text does not already start with it, so a draft
        // after the mention is kept.
        if (!TextUtils.isEmpty(mAtUserName) && !etComment.getText().toString().startsWith(mAtUserName)) {
            etComment.setText(mAtUserName);
        }
        etComment.setSelection(etComment.getText().length());
        etComment.requestFocus();
        removeDelayed(mAlphaRunnable);
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mRecyclerView.getAlpha() < 1) {
            alphaMessageList(0.3f, 1.0f);
        }
        KeyboardUtils.showSoftInput(this);
        // The page scroller is locked while typing so drags don't switch pages.
        scrollScreen.setEnableScrolling(false);
    }

    protected void hideInputCommentView() {
        setTransparentNavigationBarIfNeed();
        llComment.setVisibility(View.GONE);
        removeBarrageList();
        // Hiding the box starts the 3 s fade of the chat list.
        postDelayed(mAlphaRunnable, 3000);
        KeyboardUtils.hideSoftInput(this);
        scrollScreen.setEnableScrolling(true);
    }

    protected boolean isClosing(View view) {
        // A close-drag must start within 20 dp of the left edge and never on the chat list itself.
        return downX < triggerDistance && view != mRecyclerView;
    }

    private int downY;
    private int lastY;
    private int offsetY;
    public double mDistance = -1;


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int activeY = (int) motionEvent.getRawY();
        int activeX = (int) motionEvent.getRawX();
        int factor = 200;
        // Background opacity falls as the finger moves right. On a 1080 px screen, x = 540 gives
        // 100, and the right edge gives 0.
        int alpha = (int) ((float) (mScreenWidth - activeX) / mScreenWidth * factor);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = activeY;
                downY = activeY;
                lastX = activeX;
                downX = activeX;
                removeDelayed(mAlphaRunnable);
                break;
            case MotionEvent.ACTION_UP:
                if (isClosing(view)) {
                    // Released more than a quarter screen to the right, the window slides off in
                    // 250 ms and closes without a confirm. Otherwise it springs back.
                    if (getWindow().getDecorView().getScrollX() < -mScreenWidth / 4) {
                        scrollTo(getWindow().getDecorView(), -mScreenWidth, 0, 250, new Runnable() {
                            @Override
                            public void run() {
                                isScrollClose = true;
                                doClose(null);
                            }
                        });
                        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, 0);
                        getWindow().getDecorView().setAnimation(alphaAnimation);
                        ValueAnimator animator = ValueAnimator.ofInt(alpha, 0);
                        animator.setDuration(250);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int value = (int) valueAnimator.getAnimatedValue();
                                getWindow().getDecorView().getBackground().setAlpha(value);
                            }
                        });
                        animator.start();

                    } else {
                        scrollTo(getWindow().getDecorView(), 0, 0, 250);
                    }
                    scrollScreen.setEnableScrolling(true);
                } else {
                    postDelayed(mAlphaRunnable, 3000);
                }
                lastX = lastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isClosing(view)) {
                    // Outside a close-drag, a change of direction resets the start point, so later
                    // checks measure from the turn.
                    if ((offsetX > 0 && activeX - lastX < 0) || (offsetX < 0 && activeX - lastX > 0) || downX == 0) {
                        downX = activeX;
                    }
                    if ((offsetY > 0 && activeY - lastY < 0) || (offsetY < 0 && activeY - lastY > 0) || downY == 0) {
                        downY = activeY;
                    }
                }
                if (lastX != 0) {
                    offsetX = activeX - lastX;
                }
                if (lastY != 0) {
                    offsetY = activeY - lastY;
                }

                LogUtils.d("Scroll", "offsetX:" + offsetX + ", rawX:" + activeX + ", lastX:" + lastX);
                if (isClosing(view)) {
                    // The whole window follows the finger, scrolled by the negative of the move,
                    // while the page scroller is locked.
                    getWindow().getDecorView().scrollBy(-offsetX, 0);
                    getWindow().getDecorView().getBackground().setAlpha(alpha);
                    scrollScreen.setEnableScrolling(false);
                } else if (mRecyclerView == view) {
                    if (mRecyclerView.getAlpha() < 1) {
                        mRecyclerView.setAlpha(1);
                    }
                }
                lastY = activeY;
                lastX = activeX;
                break;
        }
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    protected boolean isDollLive() {
        return null != mDollCatchView;
    }

    public int getDollMachineId() {
        // The machine id is exposed only in test builds or when the debug pref is set. Otherwise
        // it is 0.
        return AppManager.getInstance().isTestOnlyChannel() || PrefUtils.instance().getBoolean("show_doll_machine_id", false)
                ? null != mLive && null != mLive.doll_detail ? mLive.doll_detail.doll_machine_id : 0 : 0;
    }

    private void scrollTo(final View view, int targetX, int targetY, int duration) {
        // Moves in 10 ms steps. 250 ms gives 25 steps of (target − current) / 25 each, and the
        // last step jumps to the exact target to absorb division remainders. From −300 to −1080
        // each step moves −31.
        int times = duration / 10;
        int offset = (targetX - view.getScrollX()) / times;
        for (int i = 0; i < times; i++) {
            final int finalI = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalI < times - 1) {
                        view.scrollBy(offset, targetY);
                    } else {
                        view.scrollTo(targetX, targetY);
                    }
                }
            }, 10 * i);
        }
    }

    private void scrollTo(final View view, int targetX, int targetY, int duration, Runnable finish) {
        scrollTo(view, targetX, targetY, duration);
        if (null != finish) {
            // Runs after the same duration as the animation, when the last step lands.
            postDelayed(finish, duration);
        }
    }

    public void setStopLive() {
        // Marks the app not live, drops any mic link, lets the subclass close the stream, then
        // closes the chat socket.
        AppManager.getInstance().setLiving(false);
        doMicCloseConfirm();
        passiveCloseLive();
        doDisconnectLiveChatRoom();
    }

    /**
     * called on UI thread, disconnected
     */
    protected void onNetworkDisconnected() {
        LogUtils.e(TAG, "live onNetworkDisconnected ");
        showToast(R.string.net_error);
        showConnecting();
        doDisconnectLiveChatRoom(false);
    }

    protected void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    protected void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    protected void showToast(String content, int duration) {
        // Any duration other than LENGTH_SHORT shows a long toast.
        if (duration == Toast.LENGTH_SHORT) {
            ToastUtils.Short(content);
        } else {
            ToastUtils.Long(content);
        }
    }

    /**
     * called on UI thread, connected
     */
    protected void onNetworkConnected() {
        LogUtils.e(TAG, "live onNetworkConnected ");
        // A returning network resets the stream retry backoff and starts a chat reconnect.
        mLiveRetryCountOnError = 0;
        doReconnectLiveChatRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLiveReceiver) {
            unregisterReceiver(mLiveReceiver);
        }
        LogUtils.d(TAG, "live onPause " + isOnResume);
    }

    @Override
    public void finish() {
        // Resources are released before the activity finishes. A swipe-close skips the exit
        // animation since the window already slid away.
        releaseResource();
        LogUtils.d(TAG, "live finish ");
        super.finish();
        if (isScrollClose) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends any mic link so the device stops sending audio in the
        // background.
        if (null != mMicUser) {
            doMicCloseConfirm();
        }
        super.onStop();
        LogUtils.d(TAG, "live onStop ");
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "live onDestroy ");
        hideLoadingBackground();
        if (isDollLive()) {
            // onDestroy runs releaseResource again after finish. The repeats only clear state that
            // is already cleared.
            mDollCatchView.release();
        }
        for (QsbkWebView webView : mWebViews) {
            webView.onDestroy();
        }
        StatReporter.forceReport(LiveBaseActivity.this);
        releaseResource();
        releaseMicWorker();

        super.onDestroy();
        System.gc();
    }

    private void releaseMicWorker() {
        mUidsList.clear();
        // Leaves the channel and stops preview only when a worker exists, then detaches this
        // screen from the event handler before it is torn down.
        if (null != worker()) {
            worker().leaveChannel(getConfigChannel());
            worker().preview(false, null, 0);
            event().removeEventHandler(this);
            deInitWorkerThread();
        }
    }

    private void releaseResource() {
        mLiving = false;
        LiveManager.setLivingActivity(null);
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(mLivePhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (null != mMusicPlayer) {
            mMusicPlayer.release();
            mMusicPlayer = null;
            // The streamed track is copied to the local cache only when buffering reached 100 %,
            // so a partial file is never kept.
            if (!TextUtils.isEmpty(mMusicUrl) && mCacheComplete) {
                DollHelper.saveMusicFileToLocal(mMusicUrl);
            }
        } else if (null != mLocalMusicPlayer) {
            mLocalMusicPlayer.release();
            mLocalMusicPlayer = null;
        }
        doDisconnectLiveChatRoom();
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
            mWebSocketHandler.detach();
        }
        hideConnecting();
        AppManager.getInstance().getImageProvider().clearMemoryCaches();
        mShowQueue.clear();
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mLoveCountMap.clear();
        mShareCountMap.clear();
        mImageTemplateMap.clear();
        mLiveChatRoomReconnectDelaying = false;
        // Every pending handler task that could touch the views or reconnect is cancelled.
        mHandler.removeCallbacks(mRetryGetLiveChatRoomServerIpRunnable);
        mHandler.removeCallbacks(mLiveChatRoomReconnectRunnable);
        mHandler.removeCallbacks(mShowLiveMessageRunnable);
        mHandler.removeCallbacks(mShowBottomHasNewMessageRunnable);
        mHandler.removeCallbacks(mForwardLoginRunnable);
        mHandler.removeCallbacks(mAlphaRunnable);
        mHandler.removeCallbacks(mShowSystemMessageRunnable);
        mHandler.removeCallbacks(mDoAnchorContinueRunnable);
        if (null != mBarrageAnimLayout) {
            mBarrageAnimLayout.releaseResource();
        }
        if (null != mGlobalGiftView) {
            mGlobalGiftView.releaseResource();
        }
        if (null != mRollTableGameView) {
            mRollTableGameView.release();
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        statIpConnectFail("exit live");
    }

    @Override
    public void onAnimAvatarClick(User user) {
        onUserNameClicked(user);
    }

    protected boolean isShowLiveInfoRequired() {
        return PrefUtils.instance().getBoolean("show_live_info", false) && AppManager.getInstance().isTestOnlyChannel();
    }

    protected boolean isEnterDollTestRequired() {
        return PrefUtils.instance().getBoolean("enter_doll_test", false) && AppManager.getInstance().isTestOnlyChannel();
    }

    //monitor the volume key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean key_handle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                ajustVolume(AudioManager.ADJUST_RAISE);
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ajustVolume(AudioManager.ADJUST_LOWER);
                break;
            default:
                key_handle = super.onKeyDown(keyCode, event);
                break;
        }
        return key_handle;
    }

    private void ajustVolume(int keyType) {
        // while mic connecting, the voice call stream is adjusted too
        if (isMicConnecting()) {
            VolumeUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, keyType, 0);
            VolumeUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, keyType, 0);
            int currentVolume = VolumeUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC) + VolumeUtils.getInstance().getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = VolumeUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC) + VolumeUtils.getInstance().getMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeControllerView.setVolume(currentVolume, maxVolume, keyType);
        } else {
            VolumeUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, keyType, 0);
            mVolumeControllerView.setVolume(VolumeUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC), VolumeUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC), keyType);
        }
    }

    protected void refreshLiveData() { // overwrite to update data

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAY_ACTIVITY) {
            long balance = AppManager.getInstance().getUserInfoProvider().getBalance();
            updateBalance(balance);
        }
        // Results also go to the web plugin that started an activity or last took focus.
        if (null != mPlugin) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    protected void showAnchorInfo() {
        // overwrite by sub class
    }

    public boolean isWebSocketConnected() {
        return null != mWebSocketHandler && mWebSocketHandler.isConnected();
    }

    public abstract User getLiveUser();

    protected abstract void onCallIdle();

    protected abstract void onCallOffHook();

    protected class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        public SingleTapListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            doSingleTap();
            return super.onSingleTapConfirmed(e);
        }
    }

    protected abstract void doSingleTap();

    protected abstract void doClose(Boolean confirm);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //因为连麦所以需要音频权限
        if (requestCode == 1235 && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.RECORD_AUDIO) && isMicConnecting()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doMicConnect(true);
            } else {
                doMicConnect(false);
            }
        }
    }

    protected abstract void recoverLiveFromMic();

    protected abstract void toStartLive();
}
