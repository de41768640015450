/*
 * Stand-in for the Alipay SDK's pay task (served by no registry), under the names its caller uses.
 * Alipay is a billing service this project does not rebuild: every order is answered unpaid, in
 * Alipay's result format. Only a test's own call to setPaidForTest makes it answer paid; a paid
 * order is then told to the notify_url it names, as Alipay's server tells the merchant's.
 */
package com.alipay.f.a;

import android.app.Activity;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class b_2 {

	private static volatile boolean paidForTest;

	public b_2(Activity activity) {
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	// pay: "resultStatus={..};memo={..};result={..}", status 9000 when paid, 4000 when not.
	public String a(String orderInfo, boolean showLoading) {
		if (paidForTest) {
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}

	// The order string is key="value" pairs joined by "&".
	private static void notifyPaid(String orderInfo) {
		try {
			Map<String, String> order = new HashMap<String, String>();
			for (String pair : orderInfo.split("&")) {
				String[] field = pair.split("=", 2);
				order.put(field[0], field.length > 1 ? field[1].replace("\"", "") : "");
			}
			JSONObject notice = new JSONObject().put("out_trade_no", order.get("out_trade_no"))
					.put("total_fee", order.get("total_fee")).put("trade_status", "TRADE_SUCCESS");
			HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(notice.toString().getBytes("UTF-8"));
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
