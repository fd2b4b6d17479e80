/*
 * Reads and writes strings in the app's default SharedPreferences, looked up afresh from the
 * Context on each call.
 */
package cn.com.welrara.kpframe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit writes to disk before returning, so a following read, even from another process
        // start, sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void clearPreference(Context context) {
        // Clears every key in the default preferences file, including keys written by code outside
        // this class.
        prefs(context).edit().clear().commit();
    }
}
