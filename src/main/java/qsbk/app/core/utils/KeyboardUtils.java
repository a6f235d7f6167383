/*
 * Detects soft keyboard changes by comparing the window's visible frame with the root view height
 * on every layout pass. setOnKeyboadHiddenChangedListener links a listener to this instance and
 * registers the layout observer. The observer reports each new height and keeps the last height,
 * the height seen while hidden, and the system navigation bar size, which the listener's helpers
 * read back. Static helpers show or hide the keyboard.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches the visible frame of the window: the part of the screen below it is reported as the
 * keyboard height (it holds the navigation bar too when one is shown).
 */
public class KeyboardUtils {

    /**
     * Last height passed to the listener. It starts at 0, so a first pass with nothing below the
     * frame reports nothing.
     */
    private int mPreviousKeyboardHeight;
    /**
     * Updated only on hidden reports, so it holds the most recent height seen without a keyboard.
     */
    private int mNavigationHideHeight;
    private int mNavigationBarHeight;

    public static KeyboardUtils build() {
        return new KeyboardUtils();
    }

    public void setOnKeyboadHiddenChangedListener(Activity activity, final OnKeyboardChangedListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        mNavigationBarHeight = getNavigationBarHeight(activity);
        // Gives the listener access to this instance's state for its helper methods.
        listener.mKeyboardUtils = this;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int rootHeight = decorView.getRootView().getHeight();
                int keyboardHeight = Math.max(0, rootHeight - frame.bottom);
                // A root height of 0 means layout has not happened yet. An unchanged height means
                // no event, so passes that move nothing stay quiet.
                if (rootHeight <= 0 || keyboardHeight == mPreviousKeyboardHeight) {
                    return;
                }
                // Less than a fifth of the root counts as hidden. With a 1920 px root the limit is
                // 384, so a 126 px navigation bar reads as hidden and an 820 px keyboard as shown.
                boolean hidden = keyboardHeight < rootHeight / 5;
                if (hidden) {
                    mNavigationHideHeight = keyboardHeight;
                }
                // The listener runs before the stored height is updated, so its
                // getPreviousKeyboardHeight still returns the old value for computing the change.
                listener.onKeyboardHiddenChanged(keyboardHeight, hidden);
                mPreviousKeyboardHeight = keyboardHeight;
            }
        });
    }

    public int getPreviousKeyboardHeight() {
        return mPreviousKeyboardHeight;
    }

    /**
     * The height below the visible frame while the keyboard is hidden (the navigation bar, if any).
     */
    public int getNavigationHideHeight() {
        return mNavigationHideHeight;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Reads the system dimension resource for the bar, giving 0 when the resource does not
        // exist. It does not check whether a bar is visible.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view; without one, nothing happens.
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so it works whichever view has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static abstract class OnKeyboardChangedListener {

        private KeyboardUtils mKeyboardUtils;

        public abstract void onKeyboardHiddenChanged(int keyboardHeight, boolean hidden);

        public abstract void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden);

        public abstract void onNavigationBarChanged(int keyboardHeight);

        /**
         * True when the height changed by exactly the navigation bar: the bar was shown or hidden.
         */
        public boolean isVirutalNavigationChanged(int delta) {
            // Without a linked instance or a known bar height, this is always false. With a 126 px
            // bar, a change of -126 counts, while one of 820 does not.
            int navigationBarHeight = mKeyboardUtils != null ? mKeyboardUtils.getNavigationBarHeight() : 0;
            return navigationBarHeight > 0 && Math.abs(delta) == navigationBarHeight;
        }

        public int getPreviousKeyboardHeight() {
            // Returns 0 until the listener has been registered through
            // setOnKeyboadHiddenChangedListener.
            return mKeyboardUtils != null ? mKeyboardUtils.getPreviousKeyboardHeight() : 0;
        }
    }
}
