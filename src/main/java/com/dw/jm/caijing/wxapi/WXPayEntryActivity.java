/*
 * The WeChat SDK opens this screen with a response. Each intent, whether on create or when the
 * running instance is reused, is handed to IWXAPI.handleIntent, which calls back onReq or onResp
 * on this activity. onResp finishes in every case, so the screen never stays open after a
 * response.
 */
package com.dw.jm.caijing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.api.resources.ActionRegistry;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后回到这里，支付成功时发出 wxPaySuccess 广播
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Both the pay command type and ERR_OK are required; cancelled or failed payments close
		// the screen without a broadcast.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(ActionRegistry.getAction("wxPaySuccess")));
		}
		finish();
	}
}
