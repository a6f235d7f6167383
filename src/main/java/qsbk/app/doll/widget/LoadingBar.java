/*
 * A frame holding a centered indeterminate ProgressBar whose visibility is its only state. show
 * and hide share one pending runnable and each removes it first, so only the latest call decides;
 * for example, show(500) followed by hide() after 200ms leaves it gone.
 */
package qsbk.app.doll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The room's connecting spinner. show(delay) makes it visible after the delay unless hide() comes
 * first.
 */
public class LoadingBar extends FrameLayout {

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
        }
    };

    public LoadingBar(Context context) {
        this(context, null);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(long delayMs) {
        removeCallbacks(mShowRunnable);
        // A zero or negative delay shows the spinner at once.
        if (delayMs <= 0) {
            setVisibility(View.VISIBLE);
        } else {
            postDelayed(mShowRunnable, delayMs);
        }
    }

    public void hide() {
        removeCallbacks(mShowRunnable);
        setVisibility(View.GONE);
    }

    /**
     * Same as hide, so a pending delayed show never fires after release.
     */
    public void releaseResource() {
        hide();
    }
}
