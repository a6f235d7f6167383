package qsbk.app.doll.ui.live;

import java.lang.ref.WeakReference;

import qsbk.app.doll.ui.LiveBaseActivity;

/**
 * Keeps the room that is living now, so that entering another room can stop it.
 */
public class LiveManager {
    private static WeakReference<LiveBaseActivity> sLivingActivity;

    public static void setLivingActivity(LiveBaseActivity activity) {
        sLivingActivity = activity != null ? new WeakReference<>(activity) : null;
    }

    public static void setStopLive() {
        LiveBaseActivity activity = sLivingActivity != null ? sLivingActivity.get() : null;
        if (activity != null) {
            activity.setStopLive();
        }
    }
}
