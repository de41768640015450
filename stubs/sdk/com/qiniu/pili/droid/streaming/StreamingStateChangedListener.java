/*
 * Stand-in for PLDroidMediaStreaming's StreamingStateChangedListener (the SDK is served by no
 * registry).
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {

    void onStateChanged(StreamingState state, Object extra);
}
