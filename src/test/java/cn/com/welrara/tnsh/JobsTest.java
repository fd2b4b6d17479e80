/*
 * Starts MainActivity under Robolectric before every test, records its web view, shadow and the
 * "appJs" bridge object, then checks each job by calling the bridge, the web clients, receivers or
 * key events and asserting the URLs loaded, dialogs, Toasts, intents, preferences and files that
 * follow. Work that the app answers on other threads is drained by waitFor, which idles the main
 * looper until a value appears; onBridge reproduces the web view's off-main-thread bridge calls.
 */
package cn.com.welrara.tnsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.welrara.kpframe.util.PreferenceUtils;
import cn.com.welrara.tnsh.app.APIConstants;
import cn.com.welrara.tnsh.ui.ImagePreviewActivity;
import cn.com.welrara.tnsh.ui.MainActivity;
import cn.com.welrara.tnsh.ui.web.impl.WebViewClientImpl;
import cn.com.welrara.tnsh.util.UpdateManager;
import cn.com.welrara.tnsh.widget.ProgressWebView;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import uk.co.senab.photoview.PhotoView;

/** One test a job of ../shared/JOBS.md through the app as Android starts it, then the rules those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Account saved and logged in with; the auto-login and upload replies are checked to contain
     * it.
     */
    static final String ACCOUNT = "13800000000";
    /**
     * Image URL whose served bytes job18 expects to equal the SAMPLE file.
     */
    static final String IMAGE = "http://www.appserver.example:8080/xmkj/images/sample.png";
    /**
     * Local image file, used as served image bytes and as upload input.
     */
    static final String SAMPLE = "stubs/server/www/images/sample.png";

    Application app;
    /**
     * Kept so job15 can deliver a new intent to the running activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    ShadowWebView shadowWeb;
    MainActivity.AppFunListener js;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // setup drives create, start, resume and visible, as Android does when opening the app.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webview);
        shadowWeb = shadowOf(web);
        // The bridge object registered under the name "appJs"; tests call its methods directly.
        js = (MainActivity.AppFunListener) shadowWeb.getJavascriptInterface("appJs");
        // Marks the login page as started; job03 shows a bridge save is ignored once an outside
        // page has started.
        shadowWeb.getWebViewClient().onPageStarted(web, APIConstants.LOGIN, null);
    }

    /** Calls the bridge off the main thread, as the web view does. */
    static void onBridge(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        // join makes the bridge call itself finish before returning; work it posts to the main
        // thread still needs waitFor.
        bridge.join();
    }

    /** Runs the main looper until the supplier gives a value; the backend answers on other threads. */
    static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        // At most 150 rounds of 100 ms, about 15 seconds, before failing.
        for (int i = 0; i < 150; i++) {
            // Runs queued main-thread work, such as Retrofit callbacks and posted JavaScript
            // loads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            // null means not ready yet, so suppliers must return null until the awaited state
            // exists.
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    String jsCall(String fun) throws InterruptedException {
        // For fun "saved" it waits until the last loaded URL starts with "javascript:saved(" and
        // returns it whole, arguments included.
        return waitFor(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:" + fun + "(")
                ? shadowWeb.getLastLoadedUrl() : null);
    }

    static void click(Dialog dialog, int id) {
        // Checking before and after requires the button to dismiss the dialog, not only to run its
        // action.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    void back() {
        // Only a down event is sent, straight to onKeyDown, as a single back press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    WebResourceResponse intercept(String url) {
        // A minimal GET request with no headers, not for the main frame, passed to the installed
        // client.
        return shadowWeb.getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void job01_startLoadsLoginOrHome() {
        // The push library must be started and in debug mode once the activity has started.
        assertTrue(JPushInterface.started && JPushInterface.debugMode);
        assertTrue(shadowWeb.getWebViewClient() instanceof WebViewClientImpl);
        assertTrue(shadowWeb.getWebChromeClient() instanceof ProgressWebView.WebChromeClient);
        assertNotNull(js);
        // The network-error view stays hidden on a normal start.
        assertEquals(View.GONE, activity.findViewById(R.id.baso_ProgressView).getVisibility());
        assertEquals(APIConstants.LOGIN, shadowWeb.getLastLoadedUrl());
        // The isLogin extra makes a fresh activity open HOME instead of LOGIN.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isLogin", true)).setup().get();
        assertEquals(APIConstants.HOME, shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void job02_versionCheckOffersAndInstallsUpdate() throws Exception {
        // Lets main-thread work delayed up to two seconds run, which includes the start-up version
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Accepting the update offer starts the download.
        click(waitFor(ShadowDialog::getLatestDialog), android.R.id.button1);
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives the downloaded file, which must lie under the save path and match
        // the served APK.
        assertTrue(install.getData().getPath().startsWith(APIConstants.DEFAULT_SAVE_FILE_PATH));
        assertEquals(Files.readString(Paths.get("stubs/server/www/download/tnsh.apk")),
                Files.readString(Paths.get(install.getData().getPath())));
    }

    @Test
    public void versionCheckComparesNumbersAndIsSilentWithoutUpdate() throws Exception {
        // Sets the installed versionName the check compares against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        new UpdateManager(activity, true).checkUpdate();
        // With isShowMsg true, a check finding no newer version must say so.
        assertEquals("已经是最新版本", waitFor(ShadowToast::getTextOfLatestToast));
        ShadowToast.reset();
        // Then the activity's own start-up check, given time to finish, must show neither dialog
        // nor Toast.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void job03_saveLoginInfoStoresUserAndBindsPush() throws Exception {
        // Marked stopped beforehand so the assertion below proves saving resumed push.
        JPushInterface.stopped = true;
        js.saveLoginInfo(ACCOUNT, "123456", "saved");
        assertEquals("javascript:saved();", jsCall("saved"));
        assertEquals(ACCOUNT, PreferenceUtils.getPrefString(app, "account", ""));
        assertEquals("123456", PreferenceUtils.getPrefString(app, "pwd", ""));
        // Saving resumes push and uses the account as the push alias.
        assertFalse(JPushInterface.stopped);
        assertEquals(ACCOUNT, JPushInterface.alias);
        // Once an outside page has started, a bridge save must leave the stored account untouched.
        shadowWeb.getWebViewClient().onPageStarted(web, "https://example.org/", null);
        js.saveLoginInfo("other", "x", "saved");
        assertEquals(ACCOUNT, PreferenceUtils.getPrefString(app, "account", ""));
    }

    @Test
    public void job04_autoLoginHandsReplyAndKeepsCookie() throws Exception {
        js.saveLoginInfo(ACCOUNT, "123456", "saved");
        // Called from another thread, as the web view calls the bridge.
        onBridge(() -> js.notifyAutoLogin("loggedIn"));
        String call = jsCall("loggedIn");
        // The callback's JSON must carry code 1 and the account; the message shows the whole call
        // on failure.
        assertTrue(call, call.contains("\"code\":1") && call.contains(ACCOUNT));
        // The session cookie from the login reply is stored for later requests.
        assertTrue(PreferenceUtils.getPrefString(app, "cookie", "").startsWith("JSESSIONID="));
    }

    @Test
    public void autoLoginStopsWithoutAccountAndHandsOnRefusal() throws Exception {
        // With no saved account, a dialog must already be shown and closed, and no callback
        // loaded: the last URL stays LOGIN.
        js.notifyAutoLogin("loggedIn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(APIConstants.LOGIN, shadowWeb.getLastLoadedUrl());
        js.saveLoginInfo(ACCOUNT, "wrong", "saved");
        js.notifyAutoLogin("loggedIn");
        // A refused login answers code 0 and stores no cookie.
        assertTrue(jsCall("loggedIn").contains("\"code\":0"));
        assertEquals("", PreferenceUtils.getPrefString(app, "cookie", ""));
    }

    @Test
    public void job05_logoutClearsUser() throws Exception {
        js.saveLoginInfo(ACCOUNT, "123456", "saved");
        js.logout("loggedOut");
        assertEquals("javascript:loggedOut();", jsCall("loggedOut"));
        assertEquals("", PreferenceUtils.getPrefString(app, "account", ""));
        // Logout clears the stored account and stops push.
        assertTrue(JPushInterface.stopped);
    }

    @Test
    public void job06_alertCallsBackOnOk() throws Exception {
        onBridge(() -> js.alert("保存成功", "closed"));
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        // An alert has only an OK button.
        assertNull(dialog.findViewById(android.R.id.button2));
        click(dialog, android.R.id.button1);
        assertEquals("javascript:closed();", jsCall("closed"));
    }

    @Test
    public void job07_confirmCallsBackOnOkOnly() throws Exception {
        onBridge(() -> js.confirm("删除？", "ok"));
        click(waitFor(ShadowDialog::getLatestDialog), android.R.id.button2);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling loads no callback, so the last URL is still the login page.
        assertEquals(APIConstants.LOGIN, shadowWeb.getLastLoadedUrl());
        js.confirm("删除？", "ok");
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals("javascript:ok();", jsCall("ok"));
    }

    @Test
    public void job08_uploadFilesAsksPermissionsSelectsAndUploads() throws Exception {
        js.uploadFiles(2, "uploaded");
        // Uploading first asks for permissions with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permissions);
        // Grant results of 0 mean granted.
        activity.onRequestPermissionsResult(100, permissions, new int[]{0, 0});
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The selector opens with the count the page asked for, here 2.
        assertEquals(2, selector.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(app.getFilesDir(), name);
            // Two picked files copied from the sample image so the upload sends real image bytes.
            Files.copy(Paths.get(SAMPLE), file.toPath());
            paths.add(file.getPath());
        }
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        String call = jsCall("uploaded");
        // The callback must list both uploaded names and code 1.
        assertTrue(call, call.contains("_a.png") && call.contains("_b.png") && call.contains("\"code\":1"));
    }

    @Test
    public void job09_alipayReportsUnpaid() throws Exception {
        js.alipay("order=1", "paid");
        // The callback receives status 6001 as its argument, and a payment-failed Toast is shown.
        assertEquals("javascript:paid(6001);", jsCall("paid"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job10_openBrowserViewsUrl() {
        js.openBrowser("https://example.org/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void job11_pageAlertAndConfirmShowNativeDialogs() {
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        int[] confirms = {0};
        // onJsAlert returns true, meaning the app shows its own dialog, and confirms the JsResult
        // at once, before any button is pressed.
        assertTrue(chrome.onJsAlert(web, APIConstants.LOGIN, "提示", new JsResult(result -> confirms[0]++)));
        assertEquals(1, confirms[0]);
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        JsResult cancelled = new JsResult(result -> confirms[0]++);
        chrome.onJsConfirm(web, APIConstants.LOGIN, "确定？", cancelled);
        click(ShadowDialog.getLatestDialog(), android.R.id.button2);
        // Cancel on a page confirm cancels its JsResult.
        assertTrue(shadowOf(cancelled).wasCancelled());
        chrome.onJsConfirm(web, APIConstants.LOGIN, "确定？", new JsResult(result -> confirms[0]++));
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // Counts the alert's immediate confirm plus the second confirm's OK; the cancelled one
        // adds nothing.
        assertEquals(2, confirms[0]);
    }

    @Test
    public void job12_fileInputOpensImageChooser() {
        ProgressWebView.WebChromeClient chrome = (ProgressWebView.WebChromeClient) shadowWeb.getWebChromeClient();
        Uri[] chosen = {Uri.EMPTY};
        ValueCallback<Uri> callback = uri -> chosen[0] = uri;
        // A file input opens a chooser wrapping a GET_CONTENT intent for the requested type.
        chrome.openFileChooser(callback, "image/*", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0]);
        chrome.openFileChooser(callback, "image/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Cancelling hands null to the callback, clearing the earlier Uri.
        assertNull(chosen[0]);
    }

    @Test
    public void job13_progressShowsWhileLoading() {
        // The progress bar is the web view's first child.
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        shadowWeb.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void job14_backTwiceOnLoginPageExits() {
        // Even when the web view could go back, the login page asks to exit instead.
        shadowWeb.setCanGoBack(true);
        back();
        assertEquals("再点一次返回将退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        // A second back press on the login page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackOnOutsidePagesAndAsksAppPages() throws Exception {
        shadowWeb.setCanGoBack(true);
        web.loadUrl("https://example.org/");
        back();
        // On an outside page, back navigates the web view back once.
        assertEquals(1, shadowWeb.getGoBackInvocations());
        web.loadUrl(APIConstants.BASE_URL + "client/order/list.jsp");
        back();
        // On an app page under BASE_URL, back is handed to the page's androidCallBack function and
        // no exit Toast appears.
        assertEquals("javascript:androidCallBack();", jsCall("androidCallBack"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void job15_openedNotificationShowsMessages() throws Exception {
        // Opening a notification reaches PushReceiver, which starts MainActivity with fromService.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(intent.getBooleanExtra("fromService", false));
        // A running activity given that intent loads the message page.
        controller.newIntent(intent);
        assertEquals(APIConstants.MESSAGE, shadowWeb.getLastLoadedUrl());
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, intent).setup();
        WebView startedWeb = started.get().findViewById(R.id.webview);
        assertEquals(APIConstants.MESSAGE, shadowOf(startedWeb).getLastLoadedUrl());
        startedWeb.loadUrl(APIConstants.HOME);
        // After navigating away, pause and resume must not return to the message page.
        started.pause().resume();
        assertEquals(APIConstants.HOME, shadowOf(startedWeb).getLastLoadedUrl());
    }

    @Test
    public void job16_linksGoToPreviewWebViewOrOutsideApp() {
        WebViewClient client = shadowWeb.getWebViewClient();
        // An image link is taken over and opened in the preview activity.
        assertTrue(client.shouldOverrideUrlLoading(web, IMAGE));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMAGE, preview.getStringExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGE));
        // App pages return false so the web view loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(web, APIConstants.HOME));
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://mclient.alipay.com/gateway.do?order=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here Robolectric fails starts with no matching activity, so the payment link hits
        // the not-installed Toast.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp"));
        assertEquals("未安装支付宝！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job17_loadErrorShowsRetry() {
        String failing = APIConstants.BASE_URL + "client/order/list.jsp";
        // Code -2 with a failing URL shows the error view.
        shadowWeb.getWebViewClient().onReceivedError(web, -2, "net::ERR", failing);
        ViewGroup error = activity.findViewById(R.id.baso_ProgressView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("无法连接网络", ((TextView) error.getChildAt(0)).getText().toString());
        // Retry hides the error view and reloads the URL that failed.
        error.findViewById(android.R.id.button1).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(failing, shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void job18_requestsBindCookieAndAreCached() throws Exception {
        PreferenceUtils.setPrefString(app, "cookie", "JSESSIONID=abc");
        WebResourceResponse response = intercept(IMAGE);
        // The stored cookie is set into CookieManager for the requested URL.
        assertTrue(CookieManager.getInstance().getCookie(IMAGE).contains("JSESSIONID=abc"));
        assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)), response.getData().readAllBytes());
        // The image is served from exactly one file written into the cache directory.
        assertEquals(1, app.getCacheDir().list().length);
        // App pages and outside scripts are not intercepted; null lets the web view load them.
        assertNull(intercept(APIConstants.HOME));
        assertNull(intercept("https://example.org/a.js"));
    }

    @Test
    public void job19_imagePreviewShowsImage() throws Exception {
        ImagePreviewActivity.showImagePrivew(activity, IMAGE);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PhotoView photoView = preview.findViewById(R.id.photoView);
        // Waits until the PhotoView has a loaded drawable.
        assertNotNull(waitFor(photoView::getDrawable));
    }
}
