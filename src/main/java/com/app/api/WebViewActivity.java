/*
 * A web page activity whose webView and progressBar fields are filled through _ViewInject. These
 * fields must be set before initViews runs. initViews sets up the action bar from the intent
 * extras "title", "url" and "isShareEnabled", loads the url, and links the progress bar. The
 * lifecycle callbacks pass pause, resume and destroy on to the web view, while the JavaScript
 * callbacks either finish the activity or act as the back key.
 */
package com.app.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dw.jm.caijing.R;
import com.z.api.view.BaseWebView;
import com.z.api.view.Lifecycle;

public class WebViewActivity extends SlideBackActivity implements View.OnClickListener, Lifecycle {

    @_ViewInject(R.id.webView)
    private BaseWebView webView;

    @_ViewInject(R.id.web_pro)
    private ProgressBar progressBar;

    @Override
    public void onJsBack() {
        // Finishes directly, whereas onJsOk goes through onBackPressed, so any back handling in
        // the superclasses applies only to the latter.
        finish();
    }

    @Override
    public void onJsOk() {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        // A missing or empty title falls back to hideBar().
        if (getIntent().getStringExtra("title") != null && !"".equals(getIntent().getStringExtra("title"))) {
            getActionBarHelper().setBackEnabled(true);
            getActionBarHelper().setTitleContent(getIntent().getStringExtra("title"));
        } else {
            getActionBarHelper().hideBar();
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setJsListener(this);
        //设置webview进度条
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.web_pro_color));
        webView.setProgressBar(progressBar);

        // The right "more" button appears only when the url contains "canOpenOutside=true" or the
        // isShareEnabled extra is true. A null url skips this block.
        if (getIntent().getStringExtra("url") != null && (getIntent().getStringExtra("url").contains("canOpenOutside=true") ||getIntent().getBooleanExtra("isShareEnabled", false))) {
            getActionBarHelper().setRightContent(Integer.valueOf(R.mipmap.more));
            getActionBarHelper().setRightClickListener(this);
            getActionBarHelper().setSearchMode(Gravity.CENTER);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }


    @Override
    public void onClick(View v) {
        // Only the right action-bar container is handled. A tap removes the search option if one
        // is showing.
        switch (v.getId()) {

            case R.id.actionBarRightRl:
                if (getActionBarHelper().hasSearchOption()) {
                    getActionBarHelper().removeSearchOption();
                }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
