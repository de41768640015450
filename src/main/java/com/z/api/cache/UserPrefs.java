/*
 * Hands out SharedPreferences files named after the given key. Unless global is set, the name gets
 * the current user's id as a prefix, so different users read different files. Each open records
 * the resulting file name with a timestamp in one of two registry files, user-scoped or common.
 * clearAll walks that registry to wipe every recorded file, then wipes the registry itself.
 */
package com.z.api.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.api.BaseApplication;
import com.z.api.database.User;

import java.util.Map;

/**
 * 用户个人SharedPreferences管理封装
 * 1、添加用户信息隔离，不同用户来请求相同数据不会造成数据污染
 * 2、设置常驻缓存，key支持由客户自行定义
 */
public class UserPrefs {

    private SharedPreferences prefs;
    private boolean global;

    /**
     * Registry of non-global files; its own name is built once at class load from whichever user
     * is current at that moment.
     */
    private static SharedPreferences userPrefs = BaseApplication.getInstance().getSharedPreferences(
        prefixedKey("user_sp"), Context.MODE_PRIVATE);

    private static SharedPreferences commonPrefs = BaseApplication.getInstance().getSharedPreferences("com_sp",
        Context.MODE_PRIVATE);

    public UserPrefs(String key) {
        open(key, false);
    }

    public UserPrefs(String key, boolean global) {
        open(key, global);
    }

    private void open(String key, boolean global) {
        this.global = global;
        prefs = BaseApplication.getInstance().getSharedPreferences(
            global ? key : prefixedKey(key), Context.MODE_PRIVATE);

        if (global) {
            commonPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
        } else {
            // The registry key is the same prefixed name used as the file name above, which is
            // what lets clearAll reopen each file from its entry key.
            userPrefs.edit().putLong(prefixedKey(key), System.currentTimeMillis()).apply();
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    private static String prefixedKey(final String key) {
        User user = User.getCurrentUser();
        // Key "news" gives "42_news" for user id 42, or "nobady_news" when no user is current.
        return user != null ? user.getUserId() + "_" + key : "nobady_" + key;
    }

    public static void clearAll(boolean global) {
        //清除全部cache，登记的key即文件名（非全局的已带用户前缀）
        Map<String, ?> keys = global ? commonPrefs.getAll() : userPrefs.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            BaseApplication.getInstance().getSharedPreferences(entry.getKey(), Context.MODE_PRIVATE)
                .edit().clear().apply();
        }

        if (global) {
            commonPrefs.edit().clear().apply();
        } else {
            userPrefs.edit().clear().apply();
        }

    }
}
