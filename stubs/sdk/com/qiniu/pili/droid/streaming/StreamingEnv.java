/*
 * Stand-in for PLDroidMediaStreaming's StreamingEnv (the SDK is served by no registry). The SDK
 * loads its native capture and encoding libraries here; the stand-in has none to load.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    public static void init(Context context) {
    }
}
