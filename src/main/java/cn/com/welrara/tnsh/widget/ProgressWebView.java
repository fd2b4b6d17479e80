/*
 * A WebView with a thin horizontal ProgressBar drawn across its top, driven by a nested chrome
 * client that shows the bar while loading and hides it at 100. The client reaches the bar through
 * the view it is given, so it works only on a ProgressWebView.
 */
package cn.com.welrara.tnsh.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 带进度条的 WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams are absolute: full width, 6 pixels high, placed at x 0, y 0.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
    }

    public static class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The cast fails with ClassCastException if the client is set on a plain WebView.
            ProgressBar bar = ((ProgressWebView) view).progressbar;
            // 100 means loading finished, so the bar hides; any lower value shows it again, e.g.
            // when a new page starts.
            bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            bar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Has no body in this class; being public and non-final, a subclass can supply the
         * file-picking behaviour.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }
    }
}
