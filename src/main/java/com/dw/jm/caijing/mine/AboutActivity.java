/*
 * Shows the about screen: the app version, a link to rate the app in a market app, a disclaimer
 * web page, a customer service phone number and an update check, all handled by one click handler.
 * Calling the number first shows a confirm dialog. AboutActivityPermissions then either calls
 * callPhone directly, shows the rationale dialog, or asks the system. The system's answer comes
 * back through onRequestPermissionsResult into the same helper, which picks callPhone,
 * onCallPhoneDenied or onCallPhoneNeverAskAgain.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.app.api.SlideBackActivity;
import com.app.api.WebViewActivity;
import com.app.api._ViewInject;
import com.app.api.dialog.AppSettingsDialog;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.dw.jm.caijing.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 关于我们
 */
@RuntimePermissions
public class AboutActivity extends SlideBackActivity implements View.OnClickListener{

    /**
     * Filled once in initViews with the version name prefixed by v.
     */
    @_ViewInject(R.id.aa_version)
    private TextView versionText;
    /**
     * Holds the number shown on screen; both the confirm dialog and callPhone read this view's
     * text, so the dialed number is whatever it displays.
     */
    @_ViewInject(R.id.aa_tel)
    private TextView telText;

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("关于我们");
        getActionBarHelper().setBackEnabled(true);
        //设置监听器
        setOnClickListeners(this,R.id.aa_encourage_l,R.id.aa_statement_l,R.id.aa_tel_l,R.id.aa_version_l);
        //设置版本号
        versionText.setText("v"+AppUtils.getVersionName(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    /**
     * Reached only once CALL_PHONE is granted, either straight from the helper or after the system
     * grant. ACTION_CALL places the call at once rather than opening the dialer, so the user's
     * confirmation has to happen in onClick before this runs.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + telText.getText().toString());
        intent.setData(data);
        startActivity(intent);
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void onCallPhoneDenied() {
        sendStringResMessage(R.string.permission_toast_phone);
    }

    /**
     * Shown by the helper when the system says a rationale is due; it opens the same settings
     * dialog as the never-ask-again case.
     */
    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForCallPhone(PermissionRequest request) {
        new AppSettingsDialog(this, getString(R.string.permission_dialog_phone)).show();
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void onCallPhoneNeverAskAgain() {
        new AppSettingsDialog(this, getString(R.string.permission_dialog_phone)).show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aa_encourage_l://给个鼓励
                // On a device with no app that handles market: URIs, startActivity throws; the
                // catch turns that into a toast instead of a crash.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW,uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendStringMessage("未安装市场或其他原因无法跳转,抱歉!");
                }
                break;
            case R.id.aa_statement_l://免责声明
                Intent i = new Intent(this,WebViewActivity.class);
                i.putExtra("title","免责声明");
                i.putExtra("url",ApiPaths.getUrl("htmlStatement"));
                startActivity(i);
                break;
            case R.id.aa_tel_l://客服电话
                // Final so the anonymous OK listener can dismiss this dialog after starting the
                // permission flow.
                final TwoButtonDialog d = new TwoButtonDialog(this);
                d.setContentText("确认拨打 " + telText.getText().toString() + " ?");
                d.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拨打电话
                        AboutActivityPermissions.requestCallPhone(AboutActivity.this);
                        d.cancel();
                    }
                });
                d.show();
                break;
            case R.id.aa_version_l://版本更新
                sendStringResMessage(R.string.update_checking);
                AppUtils.checkUpdate(this, false);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to the helper, which ignores any request code other
        // than its own.
        AboutActivityPermissions.onCallPhonePermissionResult(this, requestCode, grantResults);
    }

}
