/*
 * Holds fixed storage directories under the cj folder of external storage, looked up by the key
 * constants, and derives per-URL file names from MD5.
 */
package com.app.api.resources;

import android.os.Environment;

import java.util.HashMap;

/**
 * 系统路径配置
 * 
 */
public class PathConfig {

    /**
     * Built once at class load from the external storage directory; every value ends with a slash
     * so a file name can be appended directly.
     */
    private static HashMap<String, String> pathMap = new HashMap<String, String>();

    public static final String ALL = "all";
    public static final String CACHE = "cache";
    public static final String APK_CACHE = "apk";// 下载的apk
    public static final String QI_NIU_CACHE_PATH = "qiNiuCachePath";
    public static final String PIC_PATH = "picPath";
    public static final String XML = "xml";
    public static final String SRC = "src";

    static {
        pathMap.put(PathConfig.ALL, Environment.getExternalStorageDirectory() + "/cj/");
        pathMap.put(CACHE, Environment.getExternalStorageDirectory() + "/cj/cache/");
        pathMap.put(APK_CACHE, Environment.getExternalStorageDirectory() + "/cj/version/");
        pathMap.put(PathConfig.QI_NIU_CACHE_PATH,
                Environment.getExternalStorageDirectory() + "/cj/cache/QiNiuCache/");
        pathMap.put(PathConfig.PIC_PATH,
                Environment.getExternalStorageDirectory() + "/cj/pic/");
        pathMap.put(PathConfig.XML,
                Environment.getExternalStorageDirectory() + "/cj/xml/");
        pathMap.put(PathConfig.SRC,
                Environment.getExternalStorageDirectory() + "/cj/src/");
    }

    /**
     * 获取目录路径
     * 
     * @param key
     *            {@link PathConfig}
     * @return
     */
    public static String getPath(String key) {
        // Returns null for any key not among the constants.
        return pathMap.get(key);
    }

    /**
     * 根据url生成唯一md5文件名
     * 
     * @param url
     * @return
     */
    public static String md5Name(String url) {
        // Deterministic: the same URL always maps to the same 32-character hex name; a null URL
        // gives null.
        return url == null ? null : Md5Util.digestString(url);
    }

}
