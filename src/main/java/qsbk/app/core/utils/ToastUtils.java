/*
 * Shows short or long toasts from a string or a string resource, using the application context so
 * no activity is needed. Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package qsbk.app.core.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void Short(int resId) {
        Toast.makeText(AppManager.getInstance().getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void Short(String text) {
        Toast.makeText(AppManager.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void Long(int resId) {
        Toast.makeText(AppManager.getInstance().getAppContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void Long(String text) {
        Toast.makeText(AppManager.getInstance().getAppContext(), text, Toast.LENGTH_LONG).show();
    }
}
