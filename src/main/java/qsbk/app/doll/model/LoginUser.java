package qsbk.app.doll.model;

import android.text.TextUtils;

/**
 * Sender of a room message: n name, av avatar path, t avatar template key, l level, ad admin.
 */
public class LoginUser {
    public String n;
    public String av;
    public String t;
    public int l;
    public int ad;

    public boolean isValid() {
        return !TextUtils.isEmpty(n);
    }
}
