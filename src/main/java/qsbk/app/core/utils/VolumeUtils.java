/*
 * Reads the current and maximum volume of a stream through the audio service of the application
 * context, looking the service up again on each call.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

    private static VolumeUtils sInstance;

    public static synchronized VolumeUtils getInstance() {
        if (sInstance == null) {
            sInstance = new VolumeUtils();
        }
        return sInstance;
    }

    public AudioManager getAudioManager() {
        return (AudioManager) AppManager.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume(int streamType) {
        // Ranges from 0 to getMaxVolume for the same stream type.
        return getAudioManager().getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return getAudioManager().getStreamMaxVolume(streamType);
    }
}
