/*
 * Builds its layout in code: a translucent black box holding a white label above a horizontal bar.
 * Each setVolume call fills both, shows the box, and replaces the pending hide with a new one.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the volume level ("音量 x/y" and a bar) and hides itself 2 s after the last change.
 */
public class VolumeControllerView extends LinearLayout {

    private static final long HIDE_DELAY = 2000;

    private TextView mTextView;
    private ProgressBar mProgressBar;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VolumeControllerView(Context context) {
        this(context, null);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Alpha 0x99 is 153 of 255, about 60% opaque black.
        setBackgroundColor(0x99000000);
        // 12 dp in pixels; on a density of 2.0 this is 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mProgressBar, new LayoutParams((int) (120 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * max sets the bar's range, so current 3 with max 15 fills a fifth of the bar.
     */
    public void setVolume(int current, int max, int direction) {
        mTextView.setText("音量 " + current + "/" + max);
        mProgressBar.setMax(max);
        mProgressBar.setProgress(current);
        setVisibility(VISIBLE);
        // Cancelling first means only the newest post can hide the view; a run of calls keeps it
        // visible.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }
}
