/*
 * Each user query reparses the stored JSON, so getUserId, getUserOrigin and isLogin follow
 * whatever is in the prefs at that moment, giving 0 or false when nothing is stored. Navigation
 * builds an Intent and starts it, logging instead of throwing when no activity handles it. Results
 * of sign-in and pay come back to the caller's onActivityResult under the request code it passed.
 */
package qsbk.app.doll;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PrefUtils;

/**
 * The signed-in user is kept in the prefs as JSON under "login_user", the balance under
 * "balance". Sign-in, pay and the user page belong to the hosting app: they are only asked for
 * through an Intent and never happen here.
 */
public class DollUserInfoProvider implements AppManager.UserInfoProvider {

    private static final String TAG = "DollUserInfoProvider";
    public static final String ACTION_LOGIN = "qsbk.app.action.LOGIN";
    public static final String ACTION_PAY = "qsbk.app.action.PAY";
    public static final String ACTION_USER_PAGE = "qsbk.app.action.USER_PAGE";

    @Override
    public User getUser() {
        String json = PrefUtils.instance().getString("login_user", null);
        // A missing key and an empty string both count as signed out.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    @Override
    public long getUserId() {
        User user = getUser();
        // 0 stands for no signed-in user, for both the id and the origin.
        return user != null ? user.getOriginId() : 0;
    }

    @Override
    public long getUserOrigin() {
        User user = getUser();
        return user != null ? user.getOrigin() : 0;
    }

    @Override
    public boolean isLogin() {
        return getUser() != null;
    }

    @Override
    public void toLogin(Activity activity, int requestCode) {
        startForResult(activity, new Intent(ACTION_LOGIN), requestCode);
    }

    @Override
    public void toPay(Activity activity, int requestCode) {
        startForResult(activity, new Intent(ACTION_PAY), requestCode);
    }

    private void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity for " + intent.getAction());
        }
    }

    @Override
    public void toShare(Activity activity, CommonVideo video) {
        // A missing author or name leaves the name blank, so the text still carries the room
        // number.
        String name = video.author != null && video.author.name != null ? video.author.name : "";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "快来看" + name + "的直播，房间号 " + video.room_id);
        try {
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity to share");
        }
    }

    @Override
    public void toUserPage(Activity activity, User user) {
        Intent intent = new Intent(ACTION_USER_PAGE);
        // Passes getOriginId(), the same kind of id that getUserId returns for the signed-in user.
        intent.putExtra("user_id", user.getOriginId());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity for " + ACTION_USER_PAGE);
        }
    }

    @Override
    public long getBalance() {
        // Stored as a decimal string; with nothing stored it reads as 0.
        return Long.parseLong(PrefUtils.instance().getString("balance", "0"));
    }

    @Override
    public void setBalance(long balance) {
        PrefUtils.instance().putString("balance", Long.toString(balance));
    }
}
