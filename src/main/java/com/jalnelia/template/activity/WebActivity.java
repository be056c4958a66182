/*
 * Hosts a WebView with JavaScript enabled. TITLE and URL are the intent extra keys, and the base
 * class's initView sets the title and installs activity_web before the WebView is looked up. The
 * title-bar back button and the hardware back key share the same history rule, and onDestroy
 * destroys the WebView.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * Shows the page at extra URL under the title bar with extra TITLE. Back goes back through the
 * page history before closing the screen.
 */
public class WebActivity extends BaseActivity {

    public static final String TITLE = "title";
    public static final String URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before findViewById, because it installs the layout that contains
        // web_view.
        initView(getIntent().getStringExtra(TITLE), R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links open in this page, not in a browser
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        String url = getIntent().getStringExtra(URL);
        // With no URL, the view stays blank rather than loading an empty or null address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void leftClick() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            // Returning true consumes the key, so the activity stays open while history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes leftClick and onKeyDown skip the destroyed view if they run
            // afterwards.
            webView = null;
        }
        super.onDestroy();
    }
}
