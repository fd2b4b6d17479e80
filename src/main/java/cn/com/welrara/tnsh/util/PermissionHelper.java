/*
 * Keeps the Activity it is given in a field.
 */
package cn.com.welrara.tnsh.util;

import android.app.Activity;

/**
 * 运行时权限
 */
public class PermissionHelper {
    private Activity mActivity;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }
}
