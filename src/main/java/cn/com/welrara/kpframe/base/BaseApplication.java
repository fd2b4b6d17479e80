/*
 * An empty Application subclass that adds nothing to Android's Application.
 */
package cn.com.welrara.kpframe.base;

import android.app.Application;

public class BaseApplication extends Application {
}
