/*
 * Process-wide singleton holding the application context, the user and image providers set from
 * outside, and a living flag. init must run before anything reads the context. The preference,
 * toast, network, volume and screen-metric helpers in this package fetch the context from here on
 * each call. Static helpers cover double-click guarding, RecyclerView change animations and
 * showing dialog fragments.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.ImageView;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;

public class AppManager {

    /**
     * Milliseconds within which a second click is treated as a repeat.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static AppManager sInstance;
    /**
     * Shared by every caller, so a click anywhere in the app counts toward the next check.
     */
    private static long sLastClickTime;

    private Context mAppContext;
    private UserInfoProvider mUserInfoProvider;
    private ImageProvider mImageProvider;
    /**
     * Volatile, so a change made on one thread is seen by reads on others.
     */
    private volatile boolean mLiving;

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept instead of the given one, so this singleton holds no
        // activity.
        mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public ImageProvider getImageProvider() {
        return mImageProvider;
    }

    public void setImageProvider(ImageProvider provider) {
        mImageProvider = provider;
    }

    public boolean isLiving() {
        return mLiving;
    }

    public void setLiving(boolean living) {
        mLiving = living;
    }

    public boolean isLowSpecificationDevice() {
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // False when the service is unavailable; otherwise the platform's low-RAM classification.
        return am != null && am.isLowRamDevice();
    }

    /**
     * Read from the manifest meta-data "test_only_channel" of the application.
     */
    public boolean isTestOnlyChannel() {
        try {
            ApplicationInfo info = mAppContext.getPackageManager()
                    .getApplicationInfo(mAppContext.getPackageName(), PackageManager.GET_META_DATA);
            // False when the application has no meta-data, the key is absent, or the lookup fails.
            return info.metaData != null && info.metaData.getBoolean("test_only_channel", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true for a call less than 500 ms after the last accepted one, without moving that
     * mark. With clicks at 1000, 1300 and 1600 ms, the first is accepted, the second is rejected
     * (300 ms later), and the third is accepted (600 ms after 1000).
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turns off only change animations, so an updated item is redrawn without a cross-fade;
        // other item animations stay.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder) {
        DialogFragment fragment = builder.build();
        // State loss is allowed, so showing the dialog after the state was saved does not throw,
        // though the dialog may not survive a restore. The tag is the dialog class's simple name.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, DialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Set from outside; HttpClient reads the user origin and id from it for every request.
     */
    public interface UserInfoProvider {
        User getUser();

        long getUserId();

        long getUserOrigin();

        boolean isLogin();

        void toLogin(Activity activity, int requestCode);

        void toPay(Activity activity, int requestCode);

        void toShare(Activity activity, CommonVideo video);

        void toUserPage(Activity activity, User user);

        long getBalance();

        void setBalance(long balance);
    }

    public interface ImageProvider {
        void loadImage(ImageView imageView, String url);

        void loadAvatar(ImageView imageView, String url, boolean round);

        void clearMemoryCaches();
    }
}
