/*
 * Top-up screen that shows the current balance, six fixed amounts and a choice between Alipay and
 * WeChat Pay, then starts the payment through PayHelper. selectedIndex and payMethod are the
 * shared state: the amount rows and the payment rows set them, and the pay button reads both.
 * Alipay reports back through a PayCallback, and WeChat through the registered wxPaySuccess
 * broadcast. Either path refreshes the user info on a background thread after a two-second sleep
 * and closes the screen.
 */
package com.dw.jm.caijing.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ThreadUtil;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.bill.BillListActivity;
import com.dw.jm.caijing.payment.PayCallback;
import com.dw.jm.caijing.payment.PayHelper;
import com.z.api.database.User;

/**
 * 我的账户
 */
public class AccountActivity extends SlideBackActivity implements View.OnClickListener {

    @_ViewInject(R.id.aa_money)
    private TextView moneyText;
    @_ViewInject(R.id.aa_pay)
    private TextView payText;
    @_ViewInject(R.id.aa_alipay_pic)
    private ImageView alipayPic;
    @_ViewInject(R.id.aa_wxpay_pic)
    private ImageView wxpayPic;

    /**
     * amounts and rowIds are parallel arrays: row i shows and pays amounts[i]. For example, index
     * 2 is ¥200. Both arrays must keep the same length.
     */
    private int[] amounts = {10,100,200,500,1000,10000};
    private int[] rowIds = {R.id.fvp_s_rl_01,R.id.fvp_s_rl_02,R.id.fvp_s_rl_03,R.id.fvp_s_rl_04,R.id.fvp_s_rl_05,R.id.fvp_s_rl_06};
    /**
     * Index into amounts; it starts at 0, so ¥10 is preselected.
     */
    private int selectedIndex = 0;
    /**
     * 0 means Alipay and 1 means WeChat Pay; the pay button tests only for 1, so any other value
     * pays through Alipay.
     */
    private int payMethod = 0;
    //更新充值点选中效果
    private void updateSelection(int index) {
        ViewGroup alphaRl, linearLayout;
        TextView alphaText;
        ImageView alphaPic;
        // Each row must hold a ViewGroup whose first child is the amount text, with the check
        // image as the row's second child; a different layout makes these casts fail.
        for (int i = 0; i < rowIds.length; i++) {
            alphaRl = (ViewGroup) findViewById(rowIds[i]);
            linearLayout = (ViewGroup) alphaRl.getChildAt(0);
            alphaText = (TextView) linearLayout.getChildAt(0);
            alphaPic = (ImageView) alphaRl.getChildAt(1);
            if (i == index) {
                alphaRl.setBackgroundResource(R.drawable.r_00_s1_13b4ff_c2);
                alphaText.setTextColor(Color.parseColor("#13B4FF"));
                alphaPic.setVisibility(View.VISIBLE);
                // The pay button label is set only from the selected row. For example, index 3
                // gives 确认支付 ¥500.
                payText.setText("确认支付 ¥" + amounts[index]);
            } else {
                alphaRl.setBackgroundResource(R.drawable.r_00_s1_97_c2);
                alphaText.setTextColor(Color.parseColor("#979797"));
                alphaPic.setVisibility(View.INVISIBLE);
            }
        }
    }

    //添加点击监听
    private void setUpAmountRows() {
        ViewGroup alphaRl, linearLayout;
        TextView alphaText;
        for (int i = 0; i < rowIds.length; i++) {
            alphaRl = (ViewGroup) findViewById(rowIds[i]);
            linearLayout = (ViewGroup) alphaRl.getChildAt(0);
            alphaText = (TextView) linearLayout.getChildAt(0);
            alphaText.setText("¥" + amounts[i]);
            //设置监听器
            final int index = i;
            alphaRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    updateSelection(index);
                }
            });
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        //微信支付成功
        if (ActionRegistry.getAction("wxPaySuccess").equals(intent.getAction()))
        {
            // The refresh runs off the UI thread after a two-second sleep; finish below runs at
            // once without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.sleep(2000);
                    User.refreshUserInfo();
                }
            }).start();

            finish();
        }
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("我的账户");
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setRightContent("充值记录");
        getActionBarHelper().setRightClickListener(this);
        //设置监听器
        setOnClickListeners(this,R.id.aa_pay,R.id.aa_wxpay_l,R.id.aa_alipay_l);
        //设置我的余额
        moneyText.setText(User.getCurrentUser().getMoney() + "元");
        //设置监听器
        setUpAmountRows();
        //更新充值点选中效果
        updateSelection(selectedIndex);

        // Simulates a tap on the Alipay row so the icons and payMethod start out in the Alipay
        // state.
        onClick(findViewById(R.id.aa_alipay_l));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected String[] getActions() {
        // Registering this action is what makes onReceiveBroadcast fire when WeChat reports
        // success.
        return new String[]{ActionRegistry.getAction("wxPaySuccess")};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl://充值记录
                Intent intent = new Intent(this, BillListActivity.class);
                startActivity(intent);
                break;
            case R.id.aa_alipay_l://支付宝支付
                alipayPic.setImageResource(R.mipmap.pay_choose_on);
                wxpayPic.setImageResource(R.mipmap.pay_choose_off);
                payMethod = 0;
                break;
            case R.id.aa_wxpay_l://微信支付
                alipayPic.setImageResource(R.mipmap.pay_choose_off);
                wxpayPic.setImageResource(R.mipmap.pay_choose_on);
                payMethod = 1;
                break;
            case R.id.aa_pay://确认充值
                if (payMethod == 1) {
                    // No callback is passed for WeChat; its success arrives only as the
                    // wxPaySuccess broadcast handled above.
                    PayHelper.payWithWeChat(this, amounts[selectedIndex]);
                } else {
                    PayHelper.payWithAlipay(this, amounts[selectedIndex], new PayCallback() {
                        @Override
                        public void onResult(boolean isFinish, String retMsg) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ThreadUtil.sleep(2000);
                                    User.refreshUserInfo();
                                }
                            }).start();
                            finish();
                        }
                    });
                }
                break;
        }
    }
}
