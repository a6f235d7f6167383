package qsbk.app.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Cuts the input at max characters and toasts the message when it had to cut.
 */
public class TooLongInputFilter extends InputFilter.LengthFilter {

    private final int mMessageRes;

    public TooLongInputFilter(int max, int messageRes) {
        super(max);
        mMessageRes = messageRes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && end > start) {
            ToastUtils.Short(mMessageRes);
        }
        return result;
    }
}
