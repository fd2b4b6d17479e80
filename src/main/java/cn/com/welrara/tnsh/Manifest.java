/*
 * Defines the app's custom push-message permission name as a constant.
 */
package cn.com.welrara.tnsh;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "cn.com.welrara.tnsh.permission.JPUSH_MESSAGE";
    }
}
