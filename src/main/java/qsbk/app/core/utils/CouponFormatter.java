/*
 * Formats a coupon count: below 10000 as plain digits, otherwise as tens of thousands with one
 * decimal and the suffix.
 */
package qsbk.app.core.utils;

import java.util.Locale;

public class CouponFormatter {

    public static String formatCoupon(long coupon) {
        if (coupon >= 10000) {
            // Locale.US keeps a dot as the separator. 12345 gives "1.2", and 19999 rounds to
            // "2.0", which is trimmed to "2".
            String text = String.format(Locale.US, "%.1f", coupon / 10000.0);
            if (text.endsWith(".0")) {
                text = text.substring(0, text.length() - 2);
            }
            return text + "万";
        }
        return Long.toString(coupon);
    }
}
