/*
 * Sleeps the current thread, logging instead of propagating an interruption.
 */
package com.app.api.resources;

public class ThreadUtil {

	public static void sleep(long time_millis) {
		try {
			Thread.sleep(time_millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
