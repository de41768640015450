/*
 * Buys a product by type and pid after two local checks: with no current user it opens
 * LoginActivity, and a balance below price offers a dialog leading to AccountActivity. Otherwise
 * it posts the purchase while a WaitingDialog shows.
 */
package com.dw.jm.caijing.payment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.mine.AccountActivity;
import com.z.api.database.User;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.dialog.WaitingDialog;
import com.z.api.net.DoneCallback;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;

import org.json.JSONObject;

public class PurchaseHelper {
	
	public static void buyProduct(final Context context, String type, int pid, final double price, final DoneCallback callback) {
		if(User.getCurrentUser() == null) {
			context.startActivity(new Intent(context, LoginActivity.class));
		} else if(User.getCurrentUser().getMoney() < price) {
			final TwoButtonDialog dialog = new TwoButtonDialog(context);
			dialog.setContentText("余额不足，是否前往充值？");
			dialog.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent(context, AccountActivity.class);
					context.startActivity(intent);
				}
			});
			dialog.show();
		} else {
			final WaitingDialog loadingDialog = new WaitingDialog(context);
			JsonParams params = new JsonParams();
			params.put("type", type);
			params.put("pid", pid);
			HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("buy"));
			task.send(params);
			task.setCallback(new JsonResultCallback() {
				
				@Override
				public void onJsonResult(JSONObject json, boolean success) {
					loadingDialog.cancel();
					// User info is refreshed only on success, while callback.onDone runs on
					// success and failure alike.
					if(success) {
						User.refreshUserInfo();
					}
					if(callback != null) {
						callback.onDone();
					}
				}
			});
			task.start();
			loadingDialog.show();
		}
	}

}
