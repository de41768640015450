/*
 * Stand-in for PLDroidPlayer 2.0.x's AVOptions (the SDK is served by no registry): the options a
 * PLMediaPlayer is opened with. The stand-in reads the prepare timeout; it decodes nothing, so the
 * codec choice is only kept.
 */
package com.pili.pldroid.player;

import java.util.HashMap;

public class AVOptions {

    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final int MEDIA_CODEC_AUTO = 2;

    private final HashMap<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    int getInteger(String key, int defaultValue) {
        Integer value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
