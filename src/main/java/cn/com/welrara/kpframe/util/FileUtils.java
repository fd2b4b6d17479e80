/*
 * Two file helpers: a unique temp image file in the app cache, and the last segment of a slash
 * path.
 */
package cn.com.welrara.kpframe.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 在应用缓存目录下新建一个空的临时图片文件
     */
    public static File createTmpFile(Context context) {
        try {
            // createTempFile inserts a random part between prefix and suffix, so repeated calls
            // never reuse a name.
            return File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
