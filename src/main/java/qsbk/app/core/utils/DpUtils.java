/*
 * Converts dp to pixels and reads the screen size from the application context's display metrics.
 * It also sets or clears the translucent navigation flag on an activity window.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DpUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return AppManager.getInstance().getAppContext().getResources().getDisplayMetrics();
    }

    public static int dp2Px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 gives
        // 8.25 + 0.5, so 8 px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static void setNonTransparentNavigationBar(Activity activity) {
        // Clearing and adding the same flag makes these two methods exact opposites.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static void setTransparentNavigationBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
