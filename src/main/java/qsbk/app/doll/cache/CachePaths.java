/*
 * Builds cache folder paths under the app's internal cache directory; the music one is
 * cacheDir/music.
 */
package qsbk.app.doll.cache;

import java.io.File;

import qsbk.app.core.utils.AppManager;

/**
 * Folders of the app's caches.
 */
public class CachePaths {

    public static String getMusicCacheRoot() {
        return new File(AppManager.getInstance().getAppContext().getCacheDir(), "music").getAbsolutePath();
    }
}
