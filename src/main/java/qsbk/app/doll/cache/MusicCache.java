package qsbk.app.doll.cache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Background music files, named from the url's md5: "<md5>.mp3" is a finished local copy,
 * "<md5>.tmp" the file being written while the music streams.
 */
public class MusicCache {

    public static String getLocalMusicFilePath(String url) {
        return new File(CachePaths.getMusicCacheRoot(), getName(url) + ".mp3").getAbsolutePath();
    }

    public static String getCacheMusicFilePath(String url) {
        return new File(CachePaths.getMusicCacheRoot(), getName(url) + ".tmp").getAbsolutePath();
    }

    private static String getName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
