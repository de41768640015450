/*
 * Stand-in for PLDroidMediaStreaming's AVCodecType (the SDK is served by no registry): the encoders
 * a MediaStreamingManager is built with.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
