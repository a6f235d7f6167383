/*
 * Sets up the shared AppManager once when the process starts, plugging in this app's user and
 * image providers before asking AppConfig to update its config info.
 */
package qsbk.app.doll;

import android.app.Application;

import qsbk.app.core.utils.AppConfig;
import qsbk.app.core.utils.AppManager;

public class DollApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager appManager = AppManager.getInstance();
        appManager.init(this);
        appManager.setUserInfoProvider(new DollUserInfoProvider());
        appManager.setImageProvider(new DollImageProvider());
        AppConfig.instance().updateConfigInfo(true);
    }
}
