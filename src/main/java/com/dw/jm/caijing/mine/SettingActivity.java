/*
 * Settings screen with one switch, stored as play_network in the switch preferences, and a logout
 * button. Each switch change is written at once. Logout asks for confirmation, then logs out
 * through AppUtils, broadcasts userInfoUpdate, closes this screen and opens LoginActivity.
 */
package com.dw.jm.caijing.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.AppUtils;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.z.api.cache.UserPrefs;

/**
 * 设置界面
 */
public class SettingActivity extends SlideBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @_ViewInject(R.id.as_switch)
    private Switch switchNetwork;

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("设置");
        getActionBarHelper().setBackEnabled(true);
        setOnClickListeners(this,R.id.as_logout);
        // Defaults to off when nothing is stored yet. The listener is attached after setChecked,
        // so restoring the saved state does not trigger a write.
        boolean check = new UserPrefs("switch").getPrefs().getBoolean("play_network",false);
        switchNetwork.setChecked(check);
        switchNetwork.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserPrefs userPrefs = new UserPrefs("switch");
        // apply writes to disk asynchronously; the in-memory preferences reflect the change at
        // once.
        userPrefs.getPrefs().edit().putBoolean("play_network",isChecked).apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.as_logout://退出
                //弹出对话框
                final TwoButtonDialog d = new TwoButtonDialog(this);
                d.setContentText("确认退出登录?");
                d.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.logout();
                        Intent intent = new Intent(ActionRegistry.getAction("userInfoUpdate"));
                        sendBroadcast(intent);
                        //取消对话框
                        d.cancel();
                        //关闭界面
                        finish();
                        Intent intent2 = new Intent(asContext(),LoginActivity.class);
                        startActivity(intent2);
                    }
                });
                d.show();
                break;
        }
    }
}
