/*
 * Receives a payment outcome: success flag and result text, null on failure in PayHelper.
 */
package com.dw.jm.caijing.payment;

public interface PayCallback {

	public void onResult(boolean success, String result);
	
}
