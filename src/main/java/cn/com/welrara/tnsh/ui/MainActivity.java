/*
 * Runs the app inside one WebView: it opens the login or home page, exposes AppFunListener to page
 * scripts as "appJs", and answers them by loading "javascript:<callback>(...)" URLs on the UI
 * thread. Native work asked for by the page (auto-login, multi-image upload, payment) runs on
 * worker threads or Retrofit's async calls. The page's callback name is either kept in callFun or
 * captured per call, and that function is invoked with a status or JSON when the work ends.
 * pageUrl, updated whenever a page starts loading, lets several bridge methods answer only pages
 * under BASE_URL. Image upload follows a fixed chain: uploadFiles asks for permissions,
 * doMultiImageSelector opens the picker, onActivityResult gets the paths, and uploadMany sends
 * them.
 */
package cn.com.welrara.tnsh.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.welrara.kpframe.api.http.ServiceGenerator;
import cn.com.welrara.kpframe.util.BitmapHelper;
import cn.com.welrara.kpframe.util.FileUtils;
import cn.com.welrara.kpframe.util.PreferenceUtils;
import cn.com.welrara.kpframe.util.StringUtils;
import cn.com.welrara.tnsh.R;
import cn.com.welrara.tnsh.app.AppContext;
import cn.com.welrara.tnsh.base.BaseActivity;
import cn.com.welrara.tnsh.ui.entity.HttpResult;
import cn.com.welrara.tnsh.ui.entity.PayResult;
import cn.com.welrara.tnsh.ui.service.MultiImageService;
import cn.com.welrara.tnsh.ui.service.UserService;
import cn.com.welrara.tnsh.ui.web.impl.WebViewClientImpl;
import cn.com.welrara.tnsh.util.PermissionHelper;
import cn.com.welrara.tnsh.util.UpdateManager;
import cn.com.welrara.tnsh.widget.ProgressWebView;

import com.alipay.sdk.app.PayTask;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;

import id.gits.baso.BasoProgressView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static cn.com.welrara.tnsh.app.APIConstants.BASE_URL;
import static cn.com.welrara.tnsh.app.APIConstants.HOME;
import static cn.com.welrara.tnsh.app.APIConstants.LOGIN;
import static cn.com.welrara.tnsh.app.APIConstants.MESSAGE;
import static cn.com.welrara.tnsh.app.APIConstants.NETWORK_ERROR;

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    private WebView webView;
    private BasoProgressView basoProgressView;
    private boolean isLogin;
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods, which the WebView
     * calls on its own background thread. volatile makes the latest value visible there.
     */
    private volatile String pageUrl;
    /**
     * A single request code serves both the multi-image selector and the web file chooser.
     * onActivityResult therefore runs both of its handlers for this code.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending file-input callback from the page. openFileChooser sets it, and onActivityResult
     * clears it after passing on a result.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Message code used by the payment thread so mHandler can recognise the payment result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * JavaScript function name for the most recent upload or payment. Both features share it, so a
     * newer request replaces the name kept for an earlier one that is still pending.
     */
    private String callFun;
    private String orderId;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    private PermissionHelper mPermissionHelper;
    //权限
    private static final int CAMERA_RESULT_CODE = 12;
    /**
     * Image limit the page asked for; doMultiImageSelector passes it to the selector as its
     * maximum.
     */
    private int uploadNum;

    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Bound to the main looper because it is created on the UI thread. It receives the payment
     * result from the pay thread, so the toast and the WebView call run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the result map that payV2 returned on the pay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    final String resultStatus = payResult.getResultStatus();
                    // Only the exact status string "9000" gives the success toast. Any other
                    // value, including null, gives the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    // The status is inserted unquoted as the argument. For example, callFun
                    // "onPay" with status "9000" loads javascript:onPay(9000);.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callFun + "(" + resultStatus + ");");
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A true "isLogin" extra opens HOME; false or absent opens LOGIN (see the load at the end
        // of onCreate).
        isLogin = this.getIntent().getBooleanExtra("isLogin", false);
        webView = (WebView) findViewById(R.id.webview);
        basoProgressView = (BasoProgressView) findViewById(R.id.baso_ProgressView);
        // Starts hidden. WebViewClientImpl is given a reference to it, and onKeyDown treats it
        // being visible as a reason to use the exit path rather than navigate back.
        basoProgressView.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        // 设置缩放工具
        webSettings.setBuiltInZoomControls(false);
        // 设置是否支持HTML5的“本地存储的对象”
        webSettings.setDomStorageEnabled(true);
        // 启用Web SQL数据库
        webSettings.setDatabaseEnabled(true);
        // 启用HTML5应用程序缓存
        webSettings.setAppCacheEnabled(true);
        // 设置双击页面可变大小,存在与自适应屏幕冲突的问题,故设为false
        webSettings.setUseWideViewPort(false);
        // 设置加载的页面自适应手机屏幕(缩放至屏幕的大小)
        webSettings.setLoadWithOverviewMode(true);
        // 设置Web视图支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用WebView内容访问Android的文件系统
        webSettings.setAllowFileAccess(true);
        // 启用WebView对页面进行放大和缩小的功能
        webSettings.setSupportZoom(false);
        // 设置H5缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置滚动条样式
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置 WebView 的背景颜色
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Js接口
        webView.addJavascriptInterface(new AppFunListener(), "appJs");
        // 进度、上传
        webView.setWebChromeClient(new MyWebChromeClient());
        // 网页拦截
        webView.setWebViewClient(new WebViewClientImpl(this, basoProgressView) {
            // Records the URL as soon as a page starts loading. fromApp then judges bridge calls
            // by the page now loading rather than the last one that finished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }
        });

        webView.loadUrl(isLogin ? HOME : LOGIN);

        mPermissionHelper = new PermissionHelper(this);

        // The update check is posted to run two seconds later; see checkVersion.
        checkVersion();
    }


    /**
     * Handles a notification tap that launched the activity fresh. The flag is in the launching
     * intent, so it is read here after onCreate has already started the login or home load.
     * Removing it stops a later resume from reloading the message page.
     */
    @Override
    protected void onResume() {
        //点击状态栏，而且应用之前处于未运行状态
        if (getIntent().getBooleanExtra("fromService", false)) {
            Log.v("点击状态栏，而且应用之前处于未运行状态", "!!!!");
            webView.loadUrl(MESSAGE);
            getIntent().removeExtra("fromService");
        }
        super.onResume();
    }

    /**
     * When the activity is already running, the notification intent arrives here. getIntent() is
     * not replaced, so onResume's check never sees this flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //点击状态栏，而且应用处于打开状态
        if (intent.getBooleanExtra("fromService", false)) {
            Log.v("点击状态栏，而且应用处于打开状态", "!!!!");
            webView.loadUrl(MESSAGE);
        }
    }


    // 版本升级
    private void checkVersion() {
        // The handler is created on the main thread, so the runnable runs there 2000 ms later,
        // after onCreate has returned and the first page load has been requested.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UpdateManager manager = new UpdateManager(MainActivity.this, false);
                manager.checkUpdate();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Custom handling applies only to the back key while the WebView has history. Everything
        // else, including back on the first page, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // On the login page, on any URL starting with HOME, on the offline page, or while the
            // progress view is visible, back does not navigate and falls through to the
            // double-press exit.
            if (webView.getUrl().equals(LOGIN)
                    || webView.getUrl().startsWith(HOME)
                    || webView.getUrl().equals(NETWORK_ERROR)
                    || basoProgressView.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                // app原生功能
                if (!webView.getUrl().startsWith(BASE_URL)) {
                    // Pages outside BASE_URL use the WebView's own history.
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    // The app's own pages decide what back means: the page's androidCallBack()
                    // function is called instead of goBack().
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:androidCallBack();");
                        }
                    });
                }
            }
            // Consumes the key in every branch above, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the activity. With a toast at t=10000, a press at
        // 11500 (difference 1500) finishes; a press at 13000 (difference 3000) shows the toast
        // again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再点一次返回将退出系统", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Routes results by request code. Both handlers below use FILECHOOSER_RESULTCODE, so they run
     * in sequence.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 多图片上传
        if (resultCode == RESULT_OK && requestCode == FILECHOOSER_RESULTCODE) {
            // Result from doMultiImageSelector. A null or empty path list uploads nothing.
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            Log.e(TAG, "=======" + path);
            if (path != null && path.size() != 0) { //多图选择路径不为空
                uploadMany(path);
            }
        }

        // 网页文件选择
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Result for the page's file input. With no pending callback it returns. Otherwise it
            // passes the picked Uri, or null when cancelled or when no data came back, and clears
            // the callback so it answers only once.
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * 多图片上传
     *
     * @param paths
     */
    public void uploadMany(final List<String> paths) {
        // Shows a non-cancelable dialog, compresses the images on a new thread, then sends them
        // all in one multipart Retrofit call from the UI thread. The response callback and the
        // failure callback both dismiss the dialog. Only a response calls the page's callFun, with
        // the body as JSON.
        final ProgressDialog diag = ProgressDialog.show(MainActivity.this, "", "正在上传文件...", true,
                false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keyed by part header. Images whose paths give the same file name share one key,
                // so only the last of them stays in the map.
                final Map<String, RequestBody> photos = new HashMap<>();
                for (int i = 0; i < paths.size(); i++) {
                    // Each image gets its own temp file from FileUtils as the compression target;
                    // that file, not the original, is uploaded.
                    File outFile = FileUtils.createTmpFile(MainActivity.this);

                    BitmapHelper.compressFile(paths.get(i), outFile.getPath(), 256);

                    // The key carries both the field name and the file name. The part header then
                    // reads name="file"; filename="<name>", with the name taken from the original
                    // path and the body from the compressed temp file.
                    photos.put(
                            "file\"; filename=\"" + FileUtils.getFileName(paths
                                    .get(i)), RequestBody
                                    .create(MediaType
                                            .parse("multipart/form-data"), outFile));
                }

                // Retrofit's enqueue on Android delivers callbacks on the main thread, which is
                // why the dialog can be dismissed directly in them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MultiImageService service = ServiceGenerator.createSerivce(MultiImageService.class);
                        Call<HttpResult<List<String>>> stringCall = service.uploadImage(photos);

                        stringCall.enqueue(new Callback<HttpResult<List<String>>>() {
                            @Override
                            public void onResponse(Call<HttpResult<List<String>>> call, Response<HttpResult<List<String>>> response) {
                                diag.dismiss();

                                // body() is null for a non-2xx response. Gson then produces
                                // "null", and the page's callback receives null.
                                HttpResult<List<String>> result = response.body();

                                final String msg = new Gson().toJson(result);

                                Log.e(TAG, "上传图片返回结果:" + msg);

                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + callFun + "(" + msg + ");");
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<HttpResult<List<String>>> call, Throwable t) {
                                diag.dismiss();
                                Log.e(TAG, "onFailure() 上传图片失败");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 自动登录
     */
    private void login(final String callFun) {
        // Logs in again with the account and password saved by saveUser. It stores the response's
        // Set-Cookie header and calls the page's callFun with the body as JSON. With no stored
        // account it only closes the dialog and returns without calling the page.
        final ProgressDialog diag = ProgressDialog.show(MainActivity.this, "", "正在自动登录...", true, false);
        String account = PreferenceUtils.getPrefString(this, "account", "");
        if (StringUtils.isEmpty(account)) {
            diag.dismiss();
            return;
        }
        // An empty string is the default when no password was saved.
        final String pwd = PreferenceUtils.getPrefString(this, "pwd", "");

        UserService service = ServiceGenerator.createSerivce(UserService.class);
        Call<HttpResult> stringCall = service.login(account, pwd);

        stringCall.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                diag.dismiss();
                // headers().get yields one value, the last Set-Cookie header, so only one cookie
                // string is kept when the server sends several.
                PreferenceUtils.setPrefString(MainActivity.this, "cookie", response.headers().get("Set-Cookie"));
                HttpResult result = response.body();

                Log.e(TAG, "onResponse() 自动登录成功");
                // The callback receives the body as a JSON literal. A null body becomes null, as
                // in uploadMany.
                final String msg = new Gson().toJson(result);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callFun + "(" + msg + ");");
                    }
                });
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                diag.dismiss();
                Log.e(TAG, "onFailure() 自动登录失败");
            }
        });
    }

    // h5调用java代码（webview支付）
    public class AppFunListener {

        // 只应答本站的页面
        private boolean fromApp() {
            // Tests the URL from the last onPageStarted with BASE_URL as a prefix. Before any page
            // has started, pageUrl is null, the check fails, and guarded methods return without
            // doing anything.
            return pageUrl != null && pageUrl.startsWith(BASE_URL);
        }

        /**
         * 用户登录
         *
         * @param account  账号
         * @param password 密码
         * @param fun      回调方法
         */
        // 使用JavascriptInterface修饰Js函数来实现跟Js的交互
        @JavascriptInterface
        public void saveLoginInfo(String account, String password, final String fun) {
            // Saves the credentials and binds the push alias through AppContext.saveUser. It then
            // calls fun with no arguments, posted to the UI thread because this method runs on the
            // bridge thread.
            if (!fromApp()) return;
            Log.e(TAG, "==account:" + account);
            AppContext.getInstance().saveUser(account, password);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fun + "();");
                }
            });
        }

        /**
         * 自动登录
         *
         * @param callFun 回调方法
         */
        @JavascriptInterface
        public void notifyAutoLogin(final String callFun) {
            // login shows a ProgressDialog and touches the WebView, so the call is moved from the
            // bridge thread to the UI thread.
            if (!fromApp()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login(callFun);
                }
            });
        }

        /**
         * 清除登录信息
         *
         * @param fun 回调方法
         */
        @JavascriptInterface
        public void logout(final String fun) {
            // Runs AppContext.logout, then calls fun with no arguments on the UI thread.
            if (!fromApp()) return;
            Log.e(TAG, "==logout:" + fun);
            AppContext.getInstance().logout();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fun + "();");
                }
            });
        }

        /**
         * 弹出框
         *
         * @param message 提示信息
         * @param fun     回调方法
         */
        @JavascriptInterface
        public void alert(final String message, final String fun) {
            // Non-cancelable one-button dialog. fun runs only after the button is pressed, posted
            // to the WebView.
            Log.e(TAG, "==alert:" + fun);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final NormalDialog dialog = new NormalDialog(MainActivity.this);
                    dialog.setCancelable(false);
                    dialog.content(message)
                            .contentGravity(Gravity.CENTER)
                            .isTitleShow(false)
                            .btnNum(1)
                            .btnText("确定")
                            .setOnBtnClickL(new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:" + fun + "();");
                                        }
                                    });
                                }
                            });
                    dialog.show();
                }
            });
        }

        /**
         * 确认框
         *
         * @param message   提示信息
         * @param fun       回调方法
         */
        @JavascriptInterface
        public void confirm(final String message, final String fun) {
            // Two-button dialog. The first button ("确定") dismisses it and calls fun; the second
            // only dismisses, so the page gets no callback on cancel.
            Log.e(TAG, "==confirm:" + fun);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final NormalDialog dialog = new NormalDialog(MainActivity.this);
                    dialog.setCancelable(false);
                    dialog.content(message)
                            .contentGravity(Gravity.CENTER)
                            .isTitleShow(false)
                            .btnNum(2)
                            .btnText("确定", "取消")
                            .setOnBtnClickL(new OnBtnClickL() {
                                                @Override
                                                public void onBtnClick() {
                                                    dialog.dismiss();
                                                    webView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            webView.loadUrl("javascript:" + fun + "();");
                                                        }
                                                    });
                                                }
                                            },
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            dialog.dismiss();
                                        }
                                    });
                    dialog.show();
                }
            });
        }

        /**
         * 多图片上传
         *
         * @param num     上传数量
         * @param fun     回调方法
         */
        @JavascriptInterface
        public void uploadFiles(int num, String fun) {
            // Saves the callback name and image limit, then requests camera and storage
            // permissions with code 100. PermissionGen calls doMultiImageSelector, which carries
            // the matching @PermissionSuccess code, only when permission is granted; on denial
            // this class calls nothing back.
            callFun = fun;
            uploadNum = num;

            PermissionGen.with(MainActivity.this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ).request();
        }

        /**
         * 支付宝支付
         *
         * @param orderInfo 支付凭证
         * @param fun       回调方法
         *
         */
        @JavascriptInterface
        public void alipay(final String orderInfo, String fun) {
            // The payment call runs on a new thread, and its result map goes to mHandler under
            // SDK_PAY_FLAG. The handler toasts and calls callFun with the status.
            if (!fromApp()) return;
            callFun = fun;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Posting through the handler moves the result from this worker thread to the
                    // UI thread.
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        /**
         * 打开外部链接
         *
         * @param url  链接页面
         *
         */
        @JavascriptInterface
        public void openBrowser(String url) {
            // Passes the URL to whichever app handles ACTION_VIEW for it, so the page opens
            // outside this WebView. If no app can handle it, startActivity throws
            // ActivityNotFoundException.
            if (!fromApp()) return;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // 选择多图片上传
    @PermissionSuccess(requestCode = 100)
    public void doMultiImageSelector() {
        // Picks come back to onActivityResult under FILECHOOSER_RESULTCODE, and from there go to
        // uploadMany.
        MultiImageSelector.create(MainActivity.this)
                .showCamera(true) // 是否显示相机
                .count(uploadNum) // 最大选择图片数量
                .multi() // 多选模式
                .start(MainActivity.this, FILECHOOSER_RESULTCODE);
    }

    /** 运行时权限处理 */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's answer to PermissionGen, which finds the annotated method for code
        // 100. Without this forwarding, doMultiImageSelector would not be called.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Detaches child views before destroy. Any Throwable from destroy is ignored, and the field is
     * nulled to drop the reference.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                // no-op
            }
            webView = null;
        }
    }


    /**
     * Adds the page's file input and native alert and confirm dialogs to ProgressWebView's chrome
     * client. The three openFileChooser overloads differ only in signature. Each stores the
     * callback and opens a system picker, and onActivityResult answers the stored callback.
     */
    protected class MyWebChromeClient extends ProgressWebView.WebChromeClient {

        //The undocumented magic method override
        //Eclipse will swear at you if you try to put @Override here
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker is limited to images whatever acceptType the page asked for.
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Returning true replaces the WebView's own alert. result.confirm() runs right after
         * show(), so the page's script continues while the dialog is still open.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            final NormalDialog dialog = new NormalDialog(view.getContext());
            dialog.setCancelable(false);
            dialog.content(message)
                    .contentGravity(Gravity.CENTER)
                    .isTitleShow(false)
                    .btnNum(1)
                    .btnText("确定")
                    .setOnBtnClickL(new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            result.confirm();

            return true;
        }

        /**
         * Holds the page's confirm() until a button is pressed: the first button resolves it as
         * true through confirm(), the second as false through cancel(). The dialog is not
         * cancelable, so only a button settles the result.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            final NormalDialog dialog = new NormalDialog(MainActivity.this);
            dialog.setCancelable(false);
            dialog.content(message)
                    .contentGravity(Gravity.CENTER)
                    .isTitleShow(false)
                    .btnNum(2)
                    .btnText("确定", "取消")
                    .setOnBtnClickL(new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            dialog.dismiss();
                                            result.confirm();
                                        }
                                    },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    result.cancel();
                                }
                            });
            dialog.show();
            return true;
        }
    }
}
