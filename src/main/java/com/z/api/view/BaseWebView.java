/*
 * WebView that enables JavaScript and DOM storage and registers itself to page scripts under the
 * name a_js, so pages can call its annotated methods. Those calls arrive on a bridge thread, so
 * methods that touch the view or the listener post their work to a Handler created with the view.
 * A page may also toggle a small whitelist of WebSettings methods by name. An optional progress
 * bar can follow page loading.
 */
package com.z.api.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.api.BaseApplication;
import com.app.api.resources.ReflectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 浏览器视图
 * 加入JS交互方法
 */
public class BaseWebView extends WebView {
    private Lifecycle jsListener;
    /**
     * Created in the field initialiser, so it binds to the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    //js可调用的WebSettings设置方法：只限initSettings中设置的各项
    private static final List<String> PAGE_SETTINGS = Arrays.asList(
        "setJavaScriptEnabled", "setDomStorageEnabled", "setBuiltInZoomControls");

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    //初始化视图
    @SuppressLint("AddJavascriptInterface")
    private void initSettings(Context context) {
        WebSettings ws = this.getSettings();
        ws.setJavaScriptEnabled(true);//开启JavaScript支持
        ws.setDomStorageEnabled(true);//开启DOM storage API 功能
        ws.setBuiltInZoomControls(false);//关闭内置缩放控件
        this.setBackgroundColor(Color.TRANSPARENT);//view消除白色
        this.setVisibility(VISIBLE);
        this.requestFocus();//触屏焦点

        //配置浏览器样式
        this.setWebViewClient(new WebViewClient());
        this.setWebChromeClient(new WebChromeClient());
        // Exposes every @JavascriptInterface method of this view to pages as methods of the a_js
        // object.
        this.addJavascriptInterface(this, "a_js");
    }

    //用于js的调用办法
    @JavascriptInterface
    public String getToken() {
        return "";
    }

    //由js按方法名调用WebSettings的设置方法（仅限PAGE_SETTINGS）
    @JavascriptInterface
    public void setWebSettingsEnabled(String params) {
        // Expects JSON like {"methodName":"setDomStorageEnabled","args":[false]}. Names outside
        // PAGE_SETTINGS are ignored, and a missing methodName throws and is only logged.
        try {
            JSONObject jsl = new JSONObject(params);
            final JSONArray args = jsl.optJSONArray("args");
            final String methodName = jsl.getString("methodName");
            if (!PAGE_SETTINGS.contains(methodName)) {
                return;
            }
            // Without args the array stays null, and the no-argument overload is looked up instead
            // of the boolean one.
            final Object[] arg = args != null ? new Object[args.length()] : null;
            if (arg != null) {
                for (int index = 0; index < args.length(); index++) {
                    arg[index] = args.get(index);
                }
            }

            // WebSettings are changed on the handler's thread rather than the bridge thread the
            // call came in on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (arg == null) {
                        ReflectUtil.invokeMethod(WebSettings.class, getSettings(), methodName,
                            new Class[0]);
                    } else {
                        ReflectUtil.invokeMethod(WebSettings.class, getSettings(), methodName,
                            new Class[]{boolean.class},
                            arg);
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    //清楚浏览器缓存（js线程调用，交给主线程执行）
    @JavascriptInterface
    public void clearWebCache() {
        // The true argument asks WebView to clear disk cache files as well as memory.
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearCache(true);
            }
        });
    }

    //js确认时在主线程通知监听器
    @JavascriptInterface
    public void ok() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set the event is dropped silently.
                if (jsListener != null) {
                    jsListener.onJsOk();
                }
            }
        });
    }

    //用于控制浏览器的事件返回（在主线程通知监听器）
    @JavascriptInterface
    public void back() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jsListener != null) {
                    jsListener.onJsBack();
                }
            }
        });
    }

    /**
     * 监听浏览器状态事件
     */
    public void setJsListener(Lifecycle jsListener) {
        this.jsListener = jsListener;
    }

    /**
     * 设置进度条
     */
    public void setProgressBar(final ProgressBar progressBar) {
        if (progressBar != null) {
            // Replaces the chrome client set in initSettings, so a later setWebChromeClient call
            // would drop these progress updates.
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden but keeps its layout space, because INVISIBLE is
                    // used rather than GONE.
                    if (newProgress == 100) {
                        progressBar.setVisibility(INVISIBLE);
                    } else {
                        if (progressBar.getVisibility() != VISIBLE) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
        }
    }

    //显示信息内容
    @JavascriptInterface
    public void showMsg(String msg) {
        BaseApplication.showToast(msg);
    }
}
