/*
 * Routes and intercepts a WebView's traffic: image links open a preview screen, http and https
 * links load in place, and any other scheme is first offered to the Alipay SDK as an H5 payment
 * and otherwise handed to an external app. On API 21 and later, each resource request passes
 * through shouldInterceptRequest, which writes the saved cookie for the app server's host and
 * registers script and image files under its app path in a URL cache. It then returns the cache's
 * answer for the URL. Load errors switch the optional progress view into an error state with a
 * retry button.
 */
package cn.com.welrara.tnsh.ui.web.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.welrara.kpframe.util.PreferenceUtils;
import cn.com.welrara.kpframe.util.StringUtils;
import cn.com.welrara.kpframe.util.ToastUtil;
import cn.com.welrara.tnsh.ui.ImagePreviewActivity;
import cn.com.welrara.tnsh.ui.web.util.UrlCache;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.orhanobut.logger.Logger;

import id.gits.baso.BasoProgressView;

import java.util.Arrays;
import java.util.List;

public class WebViewClientImpl extends WebViewClient {

    /**
     * Pipe-separated extensions eligible for caching, split once into cacheSuffixs; matching is
     * exact and case-sensitive, so "PNG" or "jpeg" is not cached.
     */
    public static final String SUFFIXS = "js|png|jpg|gif|icon";

    private Activity activity = null;

    private BasoProgressView basoProgressView;

    private UrlCache urlCache = null;

    private List<String> cacheSuffixs = Arrays.asList(SUFFIXS.split("\\|"));

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
        urlCache = new UrlCache(activity);
    }


    /**
     * With the one-argument constructor the progress view stays null and onReceivedError does
     * nothing.
     */
    public WebViewClientImpl(Activity activity, BasoProgressView basoProgressView) {
        this(activity);
        this.basoProgressView = basoProgressView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // The image check runs before the scheme check, so an image URL that also starts with http
        // is previewed rather than loaded in the WebView.
        if (StringUtils.isImgUrl(url)) {
            ImagePreviewActivity.showImagePrivew(view.getContext(), url);
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // Returning false lets the WebView load ordinary web URLs itself.
            return false;
        } else {
            // 处理支付宝支付
            final PayTask task = new PayTask(activity);
            // A non-empty order string means the URL is treated as a payment link; an empty one
            // falls through to the external-app intent.
            final String ex = task.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(ex)) {
                System.out.println("paytask:::::" + url);

                // The payment call runs off the UI thread, and its return URL is loaded back
                // through runOnUiThread because WebView methods must be called on the UI thread.
                new Thread(new Runnable() {

                    public void run() {
                        System.out.println("payTask:::" + ex);
                        final H5PayResultModel result = task.h5Pay(ex, true);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    view.loadUrl(result.getReturnUrl());
                                }
                            });
                        }

                    }
                }).start();
                return true;
            } else {
                // Other schemes go to whatever app handles ACTION_VIEW; if starting it throws, for
                // example when no handler exists, a toast says Alipay is not installed.
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShortMsg(activity, "未安装支付宝！");
                }
            }

            // Every non-web branch reports the URL as handled, so the WebView does not try to load
            // the custom scheme itself.
            return true;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        // Without a progress view, this method does nothing.
        if (basoProgressView != null) {
            basoProgressView.setVisibility(View.VISIBLE);
            basoProgressView.stopAndError("无法连接网络");
            // Retry hides the error view again and reloads the URL that failed.
            basoProgressView.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    basoProgressView.setVisibility(View.GONE);
                    view.loadUrl(failingUrl);
                }
            });
            // Replaces the WebView's content with an empty page while the error view is showing.
            view.loadData("", "text/html", "utf-8");

        }
    }

    /**
     * This overload exists only from API 21, and the WebView calls it on a background thread for
     * each resource request.
     */
    @Override
    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://www.appserver.example:8080/")) {
            bindCookies(url);
        }
        Logger.e("webResourceResponse ==== " + url);
        // A dot is required, and the extension is everything after the last dot: ".../xmkj/app.js"
        // gives "js" and is registered, while "app.js?v=2" gives "js?v=2" and is not.
        if (url.startsWith("http://www.appserver.example:8080/xmkj/")&& url.indexOf(".") > -1) {
            String urlSuffix = url.substring(url.lastIndexOf(".") + 1);
            if (cacheSuffixs.contains(urlSuffix)) {
                // The URL serves as both key and source, with the MIME type looked up from the
                // extension; registration repeats on every matching request, just before load is
                // asked for the same URL.
                urlCache.register(url, url, MimeTypeMap.getSingleton().getMimeTypeFromExtension(urlSuffix), "UTF-8", 900000L);
            }
        }
        // Every URL, cacheable suffix or not, goes to the cache's load, and its result is returned
        // to the WebView unchanged.
        return urlCache.load(url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    /**
     * 将本地保存的cookie写入WebView
     */
    public void bindCookies(String url) {
        // Reads the string saved under the "cookie" preference key; an empty value leaves the
        // WebView's cookies untouched.
        String cookie = PreferenceUtils.getPrefString(activity, "cookie", "");
        if (!StringUtils.isEmpty(cookie)) {
            // createInstance must run before CookieSyncManager.getInstance is used, and the syncs
            // around setCookie flush cookie changes on older platforms.
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(activity);
            cookieSyncManager.sync();
            CookieManager cookieManager = CookieManager
                    .getInstance();
            cookieManager.setAcceptCookie(true);
            // The whole saved string is set as the cookie value for the request URL.
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        }
    }
}
