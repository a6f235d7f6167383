/*
 * Draws a ring of slots with one highlighted, and runs two timers posted on this view: a
 * one-second countdown in the child text, and a decelerating roll. The roll moves the highlight
 * one slot per step until it lands on a target slot. startRoll clears the countdown and works out
 * a step count: one full lap, plus one lap per whole second of the duration, plus the distance to
 * the target. Each step then reposts itself with the gap between its eased time and the next
 * one's. onDraw repaints from mSelectedIndex, which changes only through setSelectedIndex.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * The roll table: SLOTS slots drawn on a ring (slot 0 at the top, clockwise), the highlighted one in yellow, and the
 * countdown in the middle (the child TextView tv_count_down).
 */
public class RollTableView extends FrameLayout {

    public static final String[] SLOTS = {"×2", "×4", "×2", "×7", "×2", "×4", "翅膀", "×2", "×4", "×2", "×12", "钻石"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView tvCountDown;
    private long mCountDown;
    /**
     * -1 means no slot is highlighted, and startRoll then counts from slot 0.
     */
    private int mSelectedIndex = -1;
    private int mRollStart;
    private int mRollStep;
    private int mRollSteps;
    private long mRollDuration;

    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count and reposts itself through showCountDown, until the count
            // reaches 0.
            mCountDown--;
            showCountDown();
        }
    };

    private final Runnable mRollRunnable = new Runnable() {
        @Override
        public void run() {
            mRollStep++;
            // The highlight advances one slot per step, wrapping modulo SLOTS.length.
            setSelectedIndex((mRollStart + mRollStep) % SLOTS.length);
            if (mRollStep < mRollSteps) {
                // The delay is the next step's time minus this step's, so the waits grow as the
                // eased curve flattens. No repost follows the last step.
                postDelayed(this, getStepTime(mRollStep + 1) - getStepTime(mRollStep));
            }
        }
    };

    public RollTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default. This turns drawing on so the ring is painted.
        setWillNotDraw(false);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a child with id tv_count_down, because the countdown
        // methods use it without a null check.
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
    }

    /** Shows seconds in the middle, one less each second, hidden at 0. */
    public void doCountDown(long seconds) {
        mCountDown = seconds;
        showCountDown();
    }

    private void showCountDown() {
        // Removing the pending tick first means a new doCountDown restarts the one-second timer
        // instead of running a second one beside it.
        removeCallbacks(mCountDownRunnable);
        if (mCountDown > 0) {
            tvCountDown.setText(String.valueOf(mCountDown));
            tvCountDown.setVisibility(View.VISIBLE);
            postDelayed(mCountDownRunnable, 1000);
        } else {
            tvCountDown.setVisibility(View.GONE);
        }
    }

    /** Highlights slot after slot, slowing down, and stops on index after durationMs. */
    public void startRoll(int index, long durationMs) {
        // Any running countdown is zeroed and hidden before the roll begins.
        mCountDown = 0;
        showCountDown();
        removeCallbacks(mRollRunnable);
        mRollStart = Math.max(mSelectedIndex, 0);
        mRollStep = 0;
        // Example: from slot 10 to index 3 over 2500 ms gives (1 + 2) * 12 = 36 steps, plus ((3 -
        // 10) % 12 + 12) % 12 = 5, so 41 steps. The roll ends on (10 + 41) % 12 = 3. The double
        // modulo keeps a negative difference positive.
        mRollSteps = (int) (1 + durationMs / 1000) * SLOTS.length + ((index - mRollStart) % SLOTS.length + SLOTS.length) % SLOTS.length;
        mRollDuration = durationMs;
        postDelayed(mRollRunnable, getStepTime(1));
    }

    /** When step k shows, decelerating: the last step shows at mRollDuration. */
    private long getStepTime(int k) {
        // Uses D * (1 - sqrt(1 - k / N)), an ease-out curve. With N = 41 and D = 2500, step 1
        // shows at about 30 ms and step 41 at exactly 2500 ms, because sqrt(0) is 0.
        return (long) (mRollDuration * (1 - Math.sqrt(1 - (double) k / mRollSteps)));
    }

    private void setSelectedIndex(int index) {
        if (mSelectedIndex != index) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Each slot's radius is a fifth of the half-size. The ring is inset by that radius so
        // whole circles stay inside the view.
        float slotRadius = Math.min(cx, cy) / 5f;
        float ringRadius = Math.min(cx, cy) - slotRadius;
        mPaint.setTextSize(slotRadius * 0.7f);
        for (int i = 0; i < SLOTS.length; i++) {
            // Subtracting pi/2 puts slot 0 at the top. Angles increase clockwise on screen because
            // y grows downward.
            double angle = 2 * Math.PI * i / SLOTS.length - Math.PI / 2;
            float x = cx + (float) (ringRadius * Math.cos(angle));
            float y = cy + (float) (ringRadius * Math.sin(angle));
            // The selected slot is drawn yellow with black text, and every other slot purple with
            // white text.
            mPaint.setColor(i == mSelectedIndex ? Color.YELLOW : Color.rgb(0x6A, 0x3F, 0xB5));
            canvas.drawCircle(x, y, slotRadius, mPaint);
            mPaint.setColor(i == mSelectedIndex ? Color.BLACK : Color.WHITE);
            // The text baseline is lowered by a quarter radius so the label sits near the circle's
            // centre.
            canvas.drawText(SLOTS[i], x, y + slotRadius * 0.25f, mPaint);
        }
    }
}
