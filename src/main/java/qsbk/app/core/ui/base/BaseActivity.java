/*
 * Base for screens that fixes the setup order: window bar styling first, then the layout from
 * getLayoutId, then initView and initData. It tracks whether the screen is resumed and offers a
 * main-thread handler for posting and cancelling work. It also provides thin wrappers for view
 * lookup and stat events. Subclasses opt into bar styling by overriding the hook methods.
 */
package qsbk.app.core.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qiushibaike.statsdk.StatReporter;

import qsbk.app.core.utils.DpUtils;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Main-looper handler shared by the post and remove helpers below.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between onResume and onPause.
     */
    protected boolean isOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Bar flags are set before setContentView, so the first layout already uses them. The
        // color hook returns a color resource id, which is resolved here.
        if (isNeedImmersiveStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
        if (isNeedImmersiveNavigationBar()) {
            DpUtils.setTransparentNavigationBar(this);
        }
        // initView runs after the layout is set, so its lookups find views. initData runs after
        // initView, so it can fill them.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code running during the pause already sees the screen
        // as not resumed.
        isOnResume = false;
        super.onPause();
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public View $(int id) {
        return findViewById(id);
    }

    public void postDelayed(Runnable runnable) {
        // A zero delay still goes through the queue, so the runnable runs on a later loop pass,
        // never inside this call.
        mHandler.postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeDelayed(Runnable runnable) {
        // Drops every pending post of this exact runnable instance, whichever overload queued it.
        mHandler.removeCallbacks(runnable);
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    protected int getImmersiveStatusBarColor() {
        return android.R.color.black;
    }

    public void statEvent(String event, String label, String value1, String value2, String value3) {
        StatReporter.onEvent(this, event, label, value1, value2, value3);
    }

    public void statEventDuration(String event, String label, long duration, String value1, String value2, String value3) {
        // The duration is passed as its decimal text, ahead of the three values.
        StatReporter.onEvent(this, event, label, Long.toString(duration), value1, value2, value3);
    }
}
