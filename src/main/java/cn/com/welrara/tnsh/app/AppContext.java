/*
 * Application subclass that publishes itself through a static instance and starts the push SDK in
 * onCreate. saveUser stores the account and password in preferences, resumes push if it was
 * stopped, and binds the account as the push alias. logout clears preferences and stops push, so
 * push stays off until the next saveUser.
 */
package cn.com.welrara.tnsh.app;

import cn.com.welrara.kpframe.base.BaseApplication;
import cn.com.welrara.kpframe.util.PreferenceUtils;
import cn.jpush.android.api.JPushInterface;

import java.io.File;

public class AppContext extends BaseApplication {

    public final static String APP_NAME = "tnsh";

    /**
     * 当前app 存放整个app 运行过程中所需的 缓存/数据等等的目录
     */
    private File extStorageAppBasePath, extStorageAppCachePath;

    /**
     * Null until onCreate assigns it. Callers of getInstance, such as MainActivity's bridge, rely
     * on the application having been created first.
     */
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void saveUser(String account, String pwd) {
        PreferenceUtils.setPrefString(this, "account", account);
        PreferenceUtils.setPrefString(this, "pwd", pwd);
        if (JPushInterface.isPushStopped(this)) {     //判断推送是否是停止状态
            JPushInterface.resumePush(this);     //恢复推送
        }
        //绑定别名
        JPushInterface.setAliasAndTags(this, account, null, null);
    }

    public void logout() {
        PreferenceUtils.clearPreference(this);
        JPushInterface.stopPush(this);     //停止推送
    }
}
