/*
 * Receives download progress as the total byte length and the bytes received so far.
 */
package com.z.api.net;

public interface ProgressListener{
	void onProgress(long total,long current);
}
