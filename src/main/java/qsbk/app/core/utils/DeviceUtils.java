/*
 * Gives the device model name, or an empty string when the build reports none.
 */
package qsbk.app.core.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }
}
