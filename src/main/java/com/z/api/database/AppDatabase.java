/*
 * A process-wide SQLiteOpenHelper that holds the logged-in user as one JSON row, with an in-memory
 * copy in front of it. init must run before getInstance, which otherwise returns null, and User's
 * static methods reach the data only through that instance. Every method that touches the cache is
 * synchronized on the instance, so a read cannot interleave with a login or logout.
 */
package com.z.api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地SQLite存储，user表保存登录的用户(服务器返回的user json)
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String NAME = "app.db";
    private static final int VERSION = 1;

    private static AppDatabase instance;

    // 内存缓存，reset()后从库中重新读取
    private User currentUser;
    /**
     * loaded true with a null currentUser means the user is known to be logged out, so
     * getCurrentUser does not query again.
     */
    private boolean loaded = false;

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static void init(Context context) {
        instance = new AppDatabase(context);
    }

    public static AppDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userid is the primary key, which makes save's replace update that user's row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE user (userid TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 只清除内存缓存，库中的登录用户保留(登录跨启动有效)
     */
    public synchronized void reset() {
        currentUser = null;
        loaded = false;
    }

    synchronized User getCurrentUser() {
        if (!loaded) {
            Cursor cursor = getReadableDatabase().query("user", new String[]{"data"},
                null, null, null, null, null);
            // Only the first row is read. A row whose data fails to parse leaves the user null and
            // still marks the cache as loaded.
            if (cursor.moveToFirst()) {
                try {
                    currentUser = new User(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            loaded = true;
        }
        return currentUser;
    }

    /**
     * 登录：库中只留这一个用户
     */
    synchronized void login(User user) {
        // Clearing the table first keeps a single row, even when the new user's id differs from
        // the old one.
        getWritableDatabase().delete("user", null, null);
        currentUser = user;
        loaded = true;
        save(user);
    }

    synchronized void save(User user) {
        ContentValues values = new ContentValues();
        values.put("userid", user.getUserId());
        values.put("data", user.toJson());
        getWritableDatabase().replace("user", null, values);
    }

    synchronized void logout() {
        // loaded stays true, so the next read reports null without a query.
        getWritableDatabase().delete("user", null, null);
        currentUser = null;
        loaded = true;
    }
}
