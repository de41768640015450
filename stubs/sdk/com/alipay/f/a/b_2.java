/*
 * Stand-in for the Alipay SDK's pay task (served by no registry), under the names its caller uses.
 * Alipay is a billing service this project does not rebuild: every order is answered unpaid, in
 * Alipay's result format. Only a test's own call to setPaidForTest makes it answer paid.
 */
package com.alipay.f.a;

import android.app.Activity;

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
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
