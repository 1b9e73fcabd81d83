/*
 * Hosts a platform page in a full-screen WebView. onCreate reads the listener id and the URL from
 * the starting intent, wires a JavaScriptInterface to the page, sets the session cookie and loads
 * the URL with the screen size added. The listener id is how the page's answers reach the caller
 * that opened the screen. A static flag records whether a screen of this kind is resumed, and the
 * back key is routed through the bridge instead of closing the activity.
 */
package com.zenvovex.deviceSpecific.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvovex.api.operations.SKApplicationData;

import java.util.UUID;

import unnamed.LoggingChromeClient;

/**
 * A full-screen platform page. Its page calls back into the SDK through the "zenvovex" bridge.
 */
public class SKUIView extends Activity {

    /**
     * This flag is static, so every SKUIView and subclass shares it: resume sets it and pause
     * clears it, and with two screens the order of those calls decides the value.
     */
    private static boolean visible = false;

    protected WebView webView;
    protected JavaScriptInterface jsInterface;
    protected UUID listenerId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView further down, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        listenerId = (UUID) getIntent().getSerializableExtra("listenerId");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new LoggingChromeClient());
        // The platform's pages stay inside this view, with the bridge; others open in the browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return JavaScriptInterface.openInBrowserUnlessPlatformPage(SKUIView.this, url);
            }
        });
        jsInterface = new JavaScriptInterface(this, webView, null, listenerId);
        webView.addJavascriptInterface(jsInterface, "zenvovex");
        setContentView(webView);

        // The cookie is set before loadUrl so that the page's first request already carries the
        // session.
        JavaScriptInterface.setWebViewCookie(this, SKApplicationData.getInstance().getCookie());
        webView.loadUrl(JavaScriptInterface.fixUrlToIncludeExtraParameters(getIntent().getStringExtra("url"),
                SKApplicationData.getInstance().getScreenWidth(), SKApplicationData.getInstance().getScreenHeight()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // The bridge's open-new-window flag is reset each time the screen comes to the front.
        jsInterface.setIsOpenNewWindowWasClicked(false);
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    /**
     * @return whether a platform screen is in front.
     */
    public static boolean isVisible() {
        return visible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here: unless the bridge takes over navigation, the page steps
        // back, and this key never finishes the activity.
        if (!jsInterface.shouldOverrideAndroidNavigationDefualtBehavior()) {
            jsInterface.goBackToPreviousWeb();
        }
        return true;
    }
}
