/*
 * Stand-in for PLDroidMediaStreaming's StreamingState (the SDK is served by no registry): the
 * states the MediaStreamingManager stand-in reports.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING,
    READY,
    STREAMING,
    SHUTDOWN,
    CAMERA_SWITCHED
}
