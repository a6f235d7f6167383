/*
 * Abstract base for a room's game panels. A subclass supplies the layout, init() and the handlers
 * for game messages and bets. The base keeps the shared views, a tip line with an optional timed
 * fade, balance formatting, a toggle for the help, history and MVP buttons, and a chip animation
 * flying onto a bet target. init() must set mHandler, tvTips, tvBalance and the three buttons
 * before any of these helpers run. getGameId falls back to the roll table id until a game message
 * is held.
 */
package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.core.utils.CouponFormatter;
import qsbk.app.core.utils.DpUtils;
import qsbk.app.doll.ui.LiveBaseActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.GameDataMessage;
import qsbk.app.live.model.LiveGameMessage;

/**
 * A game panel of the room. The constructor calls init() before a subclass's own field initialisers run, so the
 * fields init() sets are never initialised here.
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {

    /**
     * This is the only game id isSupportedGame accepts. getGameId also returns it when no game
     * message is held.
     */
    public static final long GAME_ID_ROLL_TABLE = 4;

    protected LiveBaseActivity mLiveBaseActivity;
    protected Handler mHandler;
    protected View view;
    protected View mContainer;
    protected GameBetButton mBetButtons;
    protected TextView tvBalance;
    protected View btnMore;
    protected View btnHelp;
    protected View btnHistory;
    protected View btnMVP;
    protected TextView tvTips;
    protected Dialog mDialog;
    protected LiveGameMessage mLiveGameDataMessage;

    /**
     * Fades the tip to invisible over 500 ms. INVISIBLE rather than GONE keeps the tip's space in
     * the layout, so the panel does not jump.
     */
    private Runnable mHideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            tvTips.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    tvTips.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors end here, so init runs once for each view, during construction.
     */
    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected abstract int getLayoutId();

    protected abstract void init(AttributeSet attrs, int defStyle);

    public abstract void loadGameData(LiveGameMessage message);

    protected abstract void showResult(LiveGameMessage message);

    protected abstract void showBetResult(LiveGameMessage message);

    public abstract void showBestBetResult(LiveGameMessage message);

    protected abstract void loadMeBetData(GameDataMessage message);

    protected abstract void showWaitingUI();

    protected abstract void updateGameInit(GameDataMessage gameData);

    protected abstract void updateGameBet(GameDataMessage gameData);

    protected abstract void onGameRoleClick(View view);

    public abstract void release();

    protected boolean isSupportedGame(long gameId) {
        return gameId == GAME_ID_ROLL_TABLE;
    }

    /**
     * Returns true only when the root view and the container both exist and are VISIBLE. A null or
     * hidden one gives false.
     */
    protected boolean isContentVisible() {
        return view != null && view.getVisibility() == View.VISIBLE
                && mContainer != null && mContainer.getVisibility() == View.VISIBLE;
    }

    /** The tip stays until the next tip replaces it. */
    protected void showTipsAnim(int res) {
        showTipsAnim(res, false);
    }

    protected void showTipsAnim(int res, boolean autoHide) {
        showTipsAnim(getContext().getString(res), autoHide);
    }

    /** autoHide: the tip fades out 2 s after it shows. */
    protected void showTipsAnim(String text, boolean autoHide) {
        // Cancelling the pending fade and any running animation first stops an earlier autoHide
        // tip from fading the new text out.
        mHandler.removeCallbacks(mHideTipsRunnable);
        tvTips.animate().cancel();
        tvTips.setText(text);
        // Alpha is set back to 1 because an interrupted fade may have left it part-way down.
        tvTips.setAlpha(1);
        tvTips.setVisibility(View.VISIBLE);
        if (autoHide) {
            mHandler.postDelayed(mHideTipsRunnable, 2000);
        }
    }

    protected long getGameId() {
        // With no message yet this returns GAME_ID_ROLL_TABLE (4), so isSupportedGame(getGameId())
        // is true until a message carries another id.
        return mLiveGameDataMessage != null ? mLiveGameDataMessage.getGameId() : GAME_ID_ROLL_TABLE;
    }

    /** The balance row shows the room's balance. */
    public void updateBalance(long balance) {
        tvBalance.setText(CouponFormatter.formatCoupon(balance));
    }

    protected void switchMoreBtn() {
        // The help button decides for all three. If help shows, all three are hidden; otherwise
        // all three are shown, so they switch together even if one was out of step.
        int visibility = btnHelp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        btnHelp.setVisibility(visibility);
        btnHistory.setVisibility(visibility);
        btnMVP.setVisibility(visibility);
    }

    /** A chip flies from the chip row up to the middle of target; offsetY is target's offset from that row (negative: above). */
    protected void showBetAnimation(View target, int offsetY) {
        final ImageView chip = new ImageView(getContext());
        chip.setImageResource(R.drawable.game_chip);
        // 24 dp is converted to pixels for the screen's density and used as both width and height
        // of the chip.
        int size = DpUtils.dp2Px(24);
        int[] origin = new int[2];
        int[] loc = new int[2];
        // Both positions are screen coordinates, so their difference places the chip relative to
        // this layout.
        getLocationOnScreen(origin);
        target.getLocationOnScreen(loc);
        LayoutParams lp = new LayoutParams(size, size);
        // Example: target at screen x 300, this view at x 100, target width 60, size 48 px:
        // leftMargin = 200 + (60 - 48) / 2 = 206, which centres the chip on the target.
        lp.leftMargin = loc[0] - origin[0] + (target.getWidth() - size) / 2;
        lp.topMargin = loc[1] - origin[1] + (target.getHeight() - size) / 2;
        addView(chip, lp);
        // The chip starts shifted by -offsetY, which puts it back at the chip row. For a target
        // 200 px above the row (offsetY -200) it starts at translationY 200 and slides to 0 in 400
        // ms.
        chip.setTranslationY(-offsetY);
        chip.animate().translationY(0).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Removing the chip when the animation ends keeps finished chips from piling up as
                // children of the panel.
                removeView(chip);
            }
        }).start();
    }
}
