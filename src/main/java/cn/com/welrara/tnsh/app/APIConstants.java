/*
 * Holds the app's fixed locations. LOGIN, HOME, MESSAGE and REQUEST_URL are built by appending a
 * path to BASE_URL, and NETWORK_ERROR points at a bundled asset page. MainActivity compares loaded
 * URLs against these values.
 */
package cn.com.welrara.tnsh.app;

import android.os.Environment;

import java.io.File;

public class APIConstants {

    /**
     * Evaluated once, when the class loads: the external storage root, then the app name, then a
     * download folder. It ends with a separator, so file names can be appended directly.
     */
    public final static String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator
            + AppContext.APP_NAME + File.separator + "download" + File.separator;

    public static final String BASE_URL = "http://app.example:8080/xmkj/";

    public static final String REQUEST_URL = BASE_URL + "appcan/portal/";

    public static final String NETWORK_ERROR = "file:///android_asset/networkError.html";

    public static final String LOGIN = BASE_URL + "client/login/login.jsp";

    public static final String HOME = BASE_URL + "client/index/home.jsp";

    public static final String MESSAGE = BASE_URL + "client/user/message.jsp";
}
