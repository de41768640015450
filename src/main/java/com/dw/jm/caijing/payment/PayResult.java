/*
 * Parses a payment result string into its status and result fields; any other field, such as memo,
 * is ignored.
 */
package com.dw.jm.caijing.payment;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult))
			return;
		// result 的内容里可能带有 ";"，所以按 "};" 切分
		for (String param : rawResult.split("\\};")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("result={")) {
				result = getValue(param, "result");
			}
		}
	}

	private String getValue(String param, String key) {
		// key.length() + 2 skips the key and its "={". For "resultStatus={abc" the value starts at
		// index 14, giving abc. Only the last piece still ends in "}", and the next line strips
		// it.
		String value = param.substring(key.length() + 2);
		return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
