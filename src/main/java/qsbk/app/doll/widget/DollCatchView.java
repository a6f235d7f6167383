/*
 * Binds its child views in onFinishInflate, so every setter needs the layout inflated first. The
 * room drives it through state calls: setDollPrepare, setDollConnecting and setDollMaintaining
 * show the start button with a state text, and setDollCatching(true) swaps the controls in. A
 * once-a-second countdown runs on the view's own message queue through a single runnable,
 * restarted by doDollCountDown and stopped by prepare, maintaining and release. Price, balance and
 * countdown are formatted into string resources.
 */
package qsbk.app.doll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.DpUtils;
import qsbk.app.doll.R;

/**
 * The claw panel under the doll video (res/layout/doll_catch_view.xml, inflated from the room's
 * doll_view_stub). It shows the machine state, the camera in view, the balance, the player of the
 * round and its countdown; the start button with the price while idle, the controls' place
 * (doll_catch_controls) in its stead while this user's round is on.
 */
public class DollCatchView extends FrameLayout {
    /**
     * Interval in ms between two claw move messages, as set by the server (87 / 88).
     */
    public static long INTERVAL_SEND_MESSAGE = 200;

    private TextView mStateView;
    private TextView mCountDownView;
    private TextView mCameraView;
    private TextView mBalanceView;
    private View mUserInfoView;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private Button mRequestButton;
    private View mControlsView;
    private View mCoinView;

    /**
     * When true, a catching round shows the test state text instead of the catching one.
     */
    private boolean mTestMode;
    /**
     * Zero or less means no price is known, and the button shows the plain start label.
     */
    private long mPrice;
    /**
     * Seconds left; the runnable never takes it below 0.
     */
    private int mCountDown;

    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrementing before showing means doDollCountDown(10) shows 10 at once and 9 at the
            // first tick; at 0 the chain stops and "0" stays visible.
            if (mCountDown > 0) {
                mCountDown--;
            }
            showCountDown();
            if (mCountDown > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public DollCatchView(Context context) {
        super(context);
    }

    public DollCatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStateView = (TextView) findViewById(R.id.doll_catch_state);
        mCountDownView = (TextView) findViewById(R.id.doll_catch_countdown);
        mCameraView = (TextView) findViewById(R.id.doll_catch_camera);
        mBalanceView = (TextView) findViewById(R.id.doll_catch_balance);
        mUserInfoView = findViewById(R.id.doll_catch_user);
        mUserAvatar = (ImageView) findViewById(R.id.doll_catch_user_avatar);
        mUserName = (TextView) findViewById(R.id.doll_catch_user_name);
        mRequestButton = (Button) findViewById(R.id.doll_catch_request);
        mControlsView = findViewById(R.id.doll_catch_controls);
        mCoinView = findViewById(R.id.doll_catch_coin);
        // Until setPrice gives a positive price, the button shows the plain start label.
        showPrice();
    }

    public void setTestMode(boolean testMode) {
        mTestMode = testMode;
    }

    /**
     * Only the catching branch sets a state text; with false the caller sets it, as the prepare,
     * connecting and maintaining methods do right after.
     */
    public void setDollCatching(boolean catching) {
        mControlsView.setVisibility(catching ? View.VISIBLE : View.GONE);
        mRequestButton.setVisibility(catching ? View.GONE : View.VISIBLE);
        if (catching) {
            mStateView.setText(mTestMode ? R.string.doll_catch_state_test : R.string.doll_catch_state_catching);
        }
    }

    public void setMajorView(boolean major) {
        mCameraView.setText(major ? R.string.doll_catch_camera_major : R.string.doll_catch_camera_side);
    }

    public void updateBalance(long balance) {
        mBalanceView.setText(getContext().getString(R.string.doll_catch_balance, balance));
    }

    public void setPrice(long price) {
        mPrice = price;
        showPrice();
    }

    private void showPrice() {
        if (mPrice > 0) {
            mRequestButton.setText(getContext().getString(R.string.doll_catch_start_price, mPrice));
        } else {
            mRequestButton.setText(R.string.doll_catch_start);
        }
    }

    public void setRequestEnable(boolean enable) {
        mRequestButton.setEnabled(enable);
    }

    public void showDollUserInfo(User user) {
        if (user == null) {
            return;
        }
        mUserName.setText(user.name);
        AppManager.getInstance().getImageProvider().loadAvatar(mUserAvatar, user.headurl, true);
        mUserInfoView.setVisibility(View.VISIBLE);
    }

    public void hideDollUserInfo() {
        mUserInfoView.setVisibility(View.GONE);
    }

    /**
     * Unlike connecting and maintaining, prepare leaves the button's enabled state as
     * setRequestEnable last set it.
     */
    public void setDollPrepare() {
        stopCountDown();
        setDollCatching(false);
        mStateView.setText(R.string.doll_catch_state_prepare);
    }

    /**
     * Connecting leaves any running countdown untouched.
     */
    public void setDollConnecting() {
        setDollCatching(false);
        mRequestButton.setEnabled(false);
        mStateView.setText(R.string.doll_catch_state_connecting);
    }

    public void setDollMaintaining() {
        stopCountDown();
        setDollCatching(false);
        mRequestButton.setEnabled(false);
        mStateView.setText(R.string.doll_catch_state_maintaining);
    }

    public void doDollCountDown(int seconds) {
        // Removing the pending tick first keeps repeated calls from running two countdown chains
        // at once; zero or fewer seconds only hides the countdown.
        removeCallbacks(mCountDownRunnable);
        mCountDown = seconds;
        if (seconds <= 0) {
            mCountDownView.setVisibility(View.GONE);
            return;
        }
        showCountDown();
        mCountDownView.setVisibility(View.VISIBLE);
        // The full value is already shown, so the first decrement comes one second later.
        postDelayed(mCountDownRunnable, 1000);
    }

    private void showCountDown() {
        mCountDownView.setText(getContext().getString(R.string.doll_catch_countdown, mCountDown));
    }

    private void stopCountDown() {
        removeCallbacks(mCountDownRunnable);
        mCountDownView.setVisibility(View.GONE);
    }

    public void playCoinEffect() {
        // Cancel and reset first, so a repeated call restarts the coin from its base position,
        // fully opaque.
        mCoinView.animate().cancel();
        mCoinView.setTranslationY(0);
        mCoinView.setAlpha(1f);
        mCoinView.setVisibility(View.VISIBLE);
        // The coin rises 40dp and fades out over 600ms, then is hidden.
        mCoinView.animate().translationY(-DpUtils.dp2Px(40)).alpha(0f).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                mCoinView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops the countdown tick and the coin animation so neither runs on after the room is left.
     */
    public void release() {
        removeCallbacks(mCountDownRunnable);
        mCoinView.animate().cancel();
    }
}
