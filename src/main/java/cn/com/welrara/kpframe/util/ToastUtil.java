/*
 * Shows a short Toast with the given text.
 */
package cn.com.welrara.kpframe.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
