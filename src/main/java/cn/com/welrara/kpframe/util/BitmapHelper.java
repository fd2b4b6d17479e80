/*
 * Re-encodes an image file as JPEG at falling quality until it fits a size limit, then writes the
 * bytes to another path.
 */
package cn.com.welrara.kpframe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * 将图片压缩为不大于 maxSize KB 的 JPEG 文件
     */
    public static void compressFile(String srcPath, String outPath, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Quality runs 100, 90, … 10; with maxSize 200 the loop stops at the first size up to
        // 204800 bytes, or after quality 10, whose bytes are written even if still too large.
        do {
            // Reset so each pass holds only one encoding, not all the attempts concatenated.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxSize * 1024 && quality > 0);
        try (FileOutputStream fos = new FileOutputStream(outPath)) {
            out.writeTo(fos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
