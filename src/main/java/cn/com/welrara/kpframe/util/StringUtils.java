/*
 * Null-or-empty string check and a file-extension test for image links.
 */
package cn.com.welrara.kpframe.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 链接是否指向图片文件
     */
    public static boolean isImgUrl(String url) {
        // matches needs the whole string to fit, so "a.png?v=1" is false; ROOT lowercasing makes
        // "A.PNG" true.
        return !isEmpty(url) && url.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
    }
}
