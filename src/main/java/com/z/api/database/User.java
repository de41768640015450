/*
 * Wraps the server's user JSON and reads fields with opt getters, so a missing field yields an
 * empty string, 0 or false instead of throwing. Changes made through putField live only in memory
 * until save writes the JSON back through AppDatabase. login replaces the stored user and logout
 * deletes it. refreshUserInfo pulls server data into the stored copy, and syncUserInfo pushes nick
 * and intro back to the server.
 */
package com.z.api.database;

import android.content.Intent;

import com.app.api.BaseApplication;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户，包装服务器返回的user json，保存在AppDatabase中
 */
public class User {

    /**
     * The same object passed to the constructor; putField mutates it in place.
     */
    private JSONObject json;

    User(JSONObject json) {
        this.json = json;
    }

    /**
     * 当前登录用户，未登录返回null
     */
    public static User getCurrentUser() {
        return AppDatabase.getInstance().getCurrentUser();
    }

    /**
     * 登录成功后保存为当前用户
     */
    public static void login(JSONObject user) {
        AppDatabase.getInstance().login(new User(user));
    }

    public String getUserId() {
        return json.optString("userid");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getNick() {
        return json.optString("nick");
    }

    public String getIntro() {
        return json.optString("intr");
    }

    public String getAvatar() {
        return json.optString("photo");
    }

    public String getSmallPhoto() {
        return json.optString("photo_s");
    }

    /**
     * 1 普通用户，2 主播/老师
     */
    public int getType() {
        return json.optInt("type");
    }

    /**
     * 余额
     */
    public double getMoney() {
        return json.optDouble("money", 0);
    }

    /**
     * 0 非会员，1~100 普通会员，100以上 钻石会员
     */
    public int getVipLevel() {
        return json.optInt("vip_level");
    }

    public String getVipIntro() {
        return json.optString("vip_intro");
    }

    /**
     * 是否为问答的答题老师
     */
    public boolean isCurrent() {
        return json.optBoolean("is_current");
    }

    /**
     * power不大于0时无需会员
     */
    public boolean hasVipLevel(int power) {
        // power 0 always passes. With power 50, level 30 fails and level 100 passes.
        return power <= 0 || getVipLevel() >= power;
    }

    /**
     * 会员等级够或者免费
     */
    public boolean hasVipLevelOrAmount(int authType, double price) {
        // authType is used as the required level, so an item with authType 0 passes even when
        // priced, and a free item passes at any level.
        return hasVipLevel(authType) || price <= 0;
    }

    public void putField(String key, Object value) {
        // A JSONException here, for example from a NaN double, is only logged, and the field is
        // left unchanged.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        AppDatabase.getInstance().save(this);
    }

    public void logout() {
        AppDatabase.getInstance().logout();
    }

    String toJson() {
        return json.toString();
    }

    /**
     * 从服务器重新获取用户信息，合并保存后广播userInfoUpdate
     */
    public static void refreshUserInfo() {
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getUserInfo"));
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject js, boolean success) throws JSONException {
                // The current user is read when the response arrives, so a logout in between
                // leaves nothing to update.
                User user = getCurrentUser();
                if (success && user != null) {
                    JSONObject info = js.getJSONObject("user");
                    // Each server key overwrites the local one, and local keys the server omits
                    // are kept.
                    Iterator<String> keys = info.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        user.putField(key, info.get(key));
                    }
                    user.save();
                    BaseApplication.getContext().sendBroadcast(
                        new Intent(ActionRegistry.getAction("userInfoUpdate")));
                }
            }
        });
        task.start();
    }

    /**
     * 把本地的昵称和简介同步到服务器
     */
    public static void syncUserInfo() {
        JsonParams params = new JsonParams();
        // Precondition: a user is logged in, since getCurrentUser is dereferenced directly.
        params.put("nick", getCurrentUser().getNick());
        params.put("intr", getCurrentUser().getIntro());

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("updateUserInfo"));
        // No callback is set, so the outcome of the update is not reported.
        task.send(params);
        task.start();
    }
}
