/*
 * Shows a share panel that copies the url, title and description from its launching intent into
 * ShareConfig. It then hands the chosen target to the WeChat, Weibo or QQ helper, each of which
 * reads that shared state. Tapping the root layout closes the panel without sharing.
 */
package com.dw.jm.caijing.share;

import android.view.View;

import com.app.api.BaseActivity;
import com.app.api._PageName;
import com.dw.jm.caijing.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

@_PageName(value = "分享页面")
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        setTransparentBackground();
        setTransitionEnabled(true);
        setOnClickListeners(this, R.id.ashare_root_rl, R.id.ashare_wechat_f_circle_rl, R.id.ashare_wechat_f_rl, R.id.ashare_weibo_rl, R.id.ashare_qq_rl);
        findViewById(R.id.ashare_tl).setVisibility(View.VISIBLE);
        // Has to run before any share button is tapped, because every helper reads the ShareConfig
        // fields. The three-argument form also clears imageUrl, so WeChat uses the app icon as the
        // thumbnail.
        ShareConfig.setShareInfo(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"), getIntent().getStringExtra("description"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ashare_root_rl:
                finish();
                // Returns so that finish is called only once. The share branches break and reach
                // the finish below, which closes the panel right after handing off.
                return;

            case R.id.ashare_wechat_f_rl:
                WeChatShare.shareToSession(this);
                break;

            case R.id.ashare_wechat_f_circle_rl:
                WeChatShare.shareToTimeline(this);
                break;

            case R.id.ashare_weibo_rl:
                WeiboShare.shareToWeibo(this);
                break;

            case R.id.ashare_qq_rl:
                QqShare.shareToQq(this, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
        finish();
    }
}
