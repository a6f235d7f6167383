/*
 * Ensures a directory exists. It returns true when the path was already a directory or all missing
 * parents were created, and false when the path is a file.
 */
package qsbk.app.core.utils;

import java.io.File;

public class FileUtils {

    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
