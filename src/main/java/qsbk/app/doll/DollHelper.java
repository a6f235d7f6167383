package qsbk.app.doll;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.cache.MusicCache;

public class DollHelper {

    /**
     * Loads the url through the app's image provider, round ones as an avatar.
     */
    public static void loadImage(SimpleDraweeView view, String url, boolean round) {
        if (round) {
            AppManager.getInstance().getImageProvider().loadAvatar(view, url, true);
        } else {
            AppManager.getInstance().getImageProvider().loadImage(view, url);
        }
    }

    /**
     * Moves the finished cache file of the music url to its local path.
     */
    public static void saveMusicFileToLocal(String url) {
        File cacheFile = new File(MusicCache.getCacheMusicFilePath(url));
        if (cacheFile.exists()) {
            cacheFile.renameTo(new File(MusicCache.getLocalMusicFilePath(url)));
        }
    }
}
