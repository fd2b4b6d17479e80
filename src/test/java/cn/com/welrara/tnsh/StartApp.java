/*
 * Starts the application in Robolectric from its own launcher intent, then prints to standard out
 * the application class and launcher component, the url the main screen's web view last loaded
 * and, after two seconds of main-looper time, the texts in the latest dialog; it asserts nothing.
 */
package cn.com.welrara.tnsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.welrara.tnsh.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start in Robolectric, for a person to read (README's start command): not one of the tests. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + launch.getComponent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        System.out.println("web view loads: " + shadowOf(web).getLastLoadedUrl());
        // Advancing the main looper by two seconds lets posted and delayed tasks run before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Dialog dialog = JobsTest.waitFor(ShadowDialog::getLatestDialog);
        System.out.println("version check, dialog shown:" + texts(dialog.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first in child order and appends each TextView's text as "
     * [text]". Buttons count because they are TextViews, and a view without any gives "". For
     * example, a layout holding a title "A" and a button "OK" gives " [A] [OK]".
     */
    static String texts(View view) {
        String text = view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
