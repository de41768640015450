/*
 * Starts payments by posting an amount to a server endpoint and handing the reply to a payment
 * SDK. The WeChat path reads signed order fields from the JSON result into a PayReq and sends it
 * through IWXAPI, with no callback to the caller. The Alipay path shows a WaitingDialog until the
 * server replies, passes the reply text to the Alipay object, and reports the parsed status to a
 * PayCallback through the activity's handler.
 */
package com.dw.jm.caijing.payment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.app.api.BaseActivity;
import com.app.api.BaseApplication;
import com.app.api.dialog.WaitingDialog;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.z.api.net.ResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

	public static void payWithWeChat(final Context context, double totalFee) {
		JsonParams params = new JsonParams();
		params.put("totalfee", totalFee);
		HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("wxCreate"));
		task.send(params);
		// The request fields come from the result object; a missing key throws JSONException out
		// of onJsonResult, and when success is false nothing is sent.
		task.setCallback(new JsonResultCallback() {

			@Override
			public void onJsonResult(JSONObject json, boolean success)
					throws JSONException {
				if (success) {
					JSONObject result = json.getJSONObject("result");
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = result.getString("mch_id");
					req.prepayId = result.getString("prepayid");
					req.packageValue = result.getString("package");
					req.nonceStr = result.getString("noncestr");
					req.timeStamp = result.getString("timestamp");
					req.sign = result.getString("sign");

					IWXAPI api = WXAPIFactory.createWXAPI(context,
							"YOUR_WECHAT_APP_ID", false);
					api.registerApp("YOUR_WECHAT_APP_ID");
					api.sendReq(req);
				}
			}
		});
		task.start();
	}

	public static void payWithAlipay(
			final BaseActivity activity,
			double totalFee, final PayCallback callback) {
		final WaitingDialog loadingDialog = new WaitingDialog(
				activity);
		JsonParams params = new JsonParams();
		params.put("subject", "");
		params.put("totalfee", totalFee);
		params.put("body", "");
		HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("alipayCreate"));
		task.send(params);
		task.setCallback(new ResultCallback() {
			@Override
			public void onResult(String url, Intent intent, String data, boolean redirect) {
				loadingDialog.cancel();
				com.alipay.f.a.b_2 alipay = new com.alipay.f.a.b_2(activity);
				final String orderInfo = data;
				final String resultText = alipay.a(orderInfo, true);
				activity.getHandler().post(new Runnable(){
					
					@Override
					public void run() {
						// Status "9000" passes the parsed result to the callback; any other
						// status, including "8000", passes false and null, and only the toast
						// differs.
						PayResult payResult = new PayResult(resultText);
						String resultStatus = payResult.getResultStatus();
						if (TextUtils.equals(resultStatus, "9000")) {
							if (callback != null)
								callback.onResult(true, payResult.getResult());
							BaseApplication.showToast("支付成功");
						} else {
							if (callback != null)
								callback.onResult(false, null);
							if (TextUtils.equals(resultStatus, "8000")) {
								BaseApplication.showToast("支付结果确认中");
							} else {
								BaseApplication.showToast("支付失败");
							}
						}
					}
				});
			}
		});
		task.start();
		// Shown after start and cancelled when the reply arrives.
		loadingDialog.show();
	}

}
