/*
 * Dialog filling the whole screen with a BaseWebView that loads the given URL over a transparent
 * background.
 */
package com.app.api.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.app.api.BaseApplication;
import com.dw.jm.caijing.R;
import com.z.api.view.BaseWebView;
import com.z.api.view.Lifecycle;

public class WebViewDialog extends Dialog {
    private String url;
    private Lifecycle jsListener;
    public WebViewDialog(Context context, String url) {
        this(context, R.style.style_dialog, url);
    }

    public WebViewDialog(Context context, int theme, String url) {
        super(context, theme);
        this.url = url;
    }

    /**
     * Must be called before the first show, because onCreate passes jsListener to the web view
     * only once.
     */
    public void setJsListener(Lifecycle appListener){
        this.jsListener=appListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width and height are set to BaseApplication's screen dimensions so the dialog window
        // covers the whole screen.
        p.width = BaseApplication.getScreenWidth();
        p.height = BaseApplication.getScreenHeight();
        window.setAttributes(p);

        // The cast requires the dw_web view in dialog_web to be a BaseWebView.
        BaseWebView webView = (BaseWebView) findViewById(R.id.dw_web);
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setJsListener(jsListener);
    }
}
