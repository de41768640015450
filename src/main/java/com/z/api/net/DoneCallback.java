/*
 * Callback with one no-argument method, onDone, signalling that work has finished.
 */
package com.z.api.net;

public interface DoneCallback {
	void onDone();
}
