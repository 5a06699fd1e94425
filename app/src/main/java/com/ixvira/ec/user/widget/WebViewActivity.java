/*
 * Shows a web page whose title and URL come from the launching intent's extras under KEY_TITLE and
 * KEY_URL. A loading dialog is shown just before the load and dismissed in onPageFinished, and
 * every link click is passed to FFViewUtils.reloadURL, which decides whether the WebView loads the
 * link itself.
 */
package com.ixvira.ec.user.widget;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvira.ec.R;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.mb.commons.widget.PreloadDialog;

public class WebViewActivity extends BaseActivity {
    public final static String KEY_TITLE = "title";
    public final static String KEY_URL = "url";

    private PreloadDialog preloadDialog;
    String url, title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        showBackInTitle();


        title = mExtras.getString(KEY_TITLE);
        url = mExtras.getString(KEY_URL);

        init();
    }

    private void init() {
        preloadDialog = new PreloadDialog(this);
        webView = (WebView) findViewById(R.id.apply_webview);
        setTitle(title);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(true);

        // Points the WebView's app cache at the application's web cache directory.
        setting.setAppCachePath(mContext.getWebCacheDir().getAbsolutePath());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link; reloadURL returns true
                // only for recognised ruhang links (login, or article/<number>), so other links
                // load here as usual.
                return FFViewUtils.reloadURL(url, WebViewActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                preloadDialog.dismiss();
            }

        });
        // The dialog is shown before loadUrl so that onPageFinished has a visible dialog to
        // dismiss.
        preloadDialog.show();
        webView.loadUrl(url);
    }
}
