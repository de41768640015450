/*
 * Robolectric tests with native graphics for changing the avatar and the picture screens behind
 * it. Before each test, the MediaStore authority is served by an in-memory SQLite table. addImage
 * writes real PNG files to external storage and indexes them there, so the picture wall and the
 * crop screen read genuine pixels. The tests follow one path: the profile screen asks for storage
 * permission, then opens the picture wall for result. The chosen image goes to the crop screen,
 * and the crop is saved, shown as the avatar and uploaded to the stub server. Other tests cover a
 * refused upload key, the grid's orientation attribute and zooming in the picture viewer.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.PathConfig;
import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.pic.PicCutActivity;
import com.dw.jm.caijing.mine.pic.PicShowActivity;
import com.dw.jm.caijing.mine.pic.PicWallActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.z.api.database.User;
import com.z.api.net.ImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.zoomableview.BaseZoomableDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;

import stub.StubServer;

import static com.dw.jm.caijing.mine.MineTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the avatar: the storage permission, the picture wall, the crop and the upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTest {

    /**
     * The permission the profile screen requests before it opens the picture wall.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The device's media store, serving the images it has indexed as MediaStore does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created again in every test by installMediaStore, so images indexed in one test are gone
         * in the next.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // Only the columns addImage fills: the row id, the file path and the modification
            // time.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every media query reads the one images table; the caller's
            // projection, selection and sort pass straight through.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the caller's uri; a failed insert yields −1 as the id.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installMediaStore() {
        // Registered under MediaStore.AUTHORITY, so the app's resolver queries for media uris
        // reach the provider above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A camera picture of w x h pixels on the device's storage, indexed by the media store. */
    private static String addImage(String folder, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // Named after its size, such as 400x400.png, so two images of different sizes in one
        // folder get separate files.
        File file = new File(dir, w + "x" + h + ".png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // a 50 px blue band on each side of a wide image
        for (int y = 0; y < h; y++) {
            // The band width is (w − h) / 2: 50 px for 300 x 200. For square or tall images it is
            // 0 or less, so the image stays all red.
            for (int x = 0; x < (w - h) / 2; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
                bitmap.setPixel(w - 1 - x, y, Color.BLUE);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and the pixels read back exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The media store keeps this time in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /**
     * Sets whether the rationale should show, then answers the last permission request as the user
     * would, with one result for its single permission.
     */
    private static void answer(Activity activity, boolean rationale, int result) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void refusedStorageShowsItsToastOrTheSettingsDialog() throws Exception {
        login("13800000001");
        UserInfoSetActivity profile = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        String settings = profile.getString(R.string.permission_dialog_storage);

        // The first tap asks for storage; a refusal while the rationale may still show ends in a
        // toast.
        profile.findViewById(R.id.au_photo_l).performClick();
        answer(profile, true, PackageManager.PERMISSION_DENIED);
        waitUntil(() -> profile.getString(R.string.permission_toast_storage).equals(toast()));

        // Refused before: the reason goes first, in the settings dialog.
        profile.findViewById(R.id.au_photo_l).performClick();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(settings, dialog());

        // Refused for good: only the settings can grant it.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        profile.findViewById(R.id.au_photo_l).performClick();
        answer(profile, false, PackageManager.PERMISSION_DENIED);
        // The settings dialog here is a new one, not the rationale dialog from before, and it
        // carries the same text.
        assertNotSame(rationale, ShadowDialog.getLatestDialog());
        assertEquals(settings, dialog());
    }

    @Test
    public void pickedCropIsShownAndUploadedAsTheNewPhoto() throws Exception {
        // Two folders with one image each: a 400 px square camera picture and a 300 x 200
        // screenshot.
        String camera = addImage("DCIM/Camera", 400, 400);
        addImage("Pictures/Screenshots", 300, 200);
        login("13800000001");
        UserInfoSetActivity profile = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        // With storage already granted, the tap opens the picture wall at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        profile.findViewById(R.id.au_photo_l).performClick();

        PicWallActivity wall = Robolectric.buildActivity(PicWallActivity.class, lastStarted()).setup().get();
        RecyclerView grid = wall.findViewById(R.id.apw_rv);
        // The wall first lists every indexed image, from both folders.
        assertEquals(2, grid.getAdapter().getItemCount());
        wall.findViewById(R.id.s_name).performClick();
        RecyclerView folders = wall.findViewById(R.id.s_rc);
        // s_name opens the folder chooser, which lists three rows for the two folders.
        waitUntil(() -> folders.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            if ("Camera".equals(((TextView) folders.getChildAt(i).findViewById(R.id.islc_name)).getText().toString())) {
                // The Camera row reports its single image, and tapping it narrows the grid to that
                // image.
                assertEquals("1", ((TextView) folders.getChildAt(i).findViewById(R.id.islc_intr)).getText().toString());
                folders.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        assertEquals("Camera", text(wall, R.id.s_name));
        grid.getChildAt(0).performClick();

        // Tapping the image starts the crop screen for result, with the file path in the "uri"
        // extra.
        ShadowActivity.IntentForResult cut = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(camera, cut.intent.getStringExtra("uri"));
        PicCutActivity cutter = Robolectric.buildActivity(PicCutActivity.class, cut.intent).setup().get();
        // Lets the crop screen load and lay out the image before confirming.
        idleFor(1000);
        cutter.findViewById(R.id.actionBarRightRl).performClick();
        assertTrue(cutter.isFinishing());
        // The crop screen's result is passed back to the wall, which closes in response.
        shadowOf(wall).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        assertTrue(wall.isFinishing());

        // The crop is the 400 px image's part under the frame, shown at 0.8 of its size.
        waitUntil(() -> User.getCurrentUser().getAvatar().startsWith("file://"));
        String saved = User.getCurrentUser().getAvatar().substring("file://".length());
        // The saved crop is a local file whose path the avatar view's controller refers to.
        assertEquals(340, BitmapFactory.decodeStream(new FileInputStream(saved)).getWidth());
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.au_photo)).getController().toString().contains(saved));

        // The upload stores the photo under the user's folder on the stub server; after the host
        // swap the stored file is fetched and decoded, and it is the same 340 px square.
        waitUntil(() -> StubServer.findUser("1001").getString("photo").contains("/qiniu/photo/1001/"));
        String url = StubServer.findUser("1001").getString("photo").replace("http://api.example", "http://127.0.0.1:" + StubServer.PORT);
        Bitmap stored = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(340, stored.getWidth());
        assertEquals(340, stored.getHeight());
    }

    @Test
    public void aRefusedUploadKeyEndsTheUploadAsFailed() throws Exception {
        // A guest gets no upload key.
        Robolectric.buildActivity(MainActivity.class).setup();
        ImageUploader uploader = new ImageUploader();
        uploader.setFileSource(addImage("DCIM/Camera", 40, 40), ApiPaths.getUrl("getQNKey"), PathConfig.getPath("qiNiuCachePath"));
        // A one-element array lets the listener record the outcome; it stays null until onComplete
        // runs.
        Boolean[] completed = new Boolean[1];
        uploader.setListener(new UploadListener() {
            public void onProgress(String fileName, double percent, int step, int maxStep) {
            }

            public void onSuccess(String fileName, ResponseInfo respInfo, JSONObject data, int step, int maxStep) {
            }

            public void onComplete(boolean success, JSONArray urls) {
                completed[0] = success;
            }
        });
        uploader.start();
        waitUntil(() -> completed[0] != null);
        assertFalse(completed[0]);
    }

    @Test
    public void aGridDeclaredHorizontalScrollsSideways() {
        // Three columns with listOrientation 0, the value RecyclerView uses for horizontal, must
        // give a layout manager that scrolls only sideways.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.columnCount, "3")
                .addAttribute(R.attr.listOrientation, "0").build();
        GRecyclerView grid = new GRecyclerView(RuntimeEnvironment.getApplication(), attrs);
        assertTrue(grid.getLayoutManager().canScrollHorizontally());
        assertFalse(grid.getLayoutManager().canScrollVertically());
    }

    @Test
    public void frameOutsideTheImageCropsItsCentredSquare() throws Exception {
        // A 300 x 200 image with no frame placed on it is cropped to its centred 200 px square, x
        // 50 to 249 of the original.
        String wide = addImage("DCIM/Camera", 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicCutActivity.class).putExtra("uri", wide);
        PicCutActivity cutter = Robolectric.buildActivity(PicCutActivity.class, intent).setup().get();
        idleFor(1000);
        cutter.findViewById(R.id.actionBarRightRl).performClick();
        // The crop screen broadcasts the saved file's path in the "uri" extra; the test waits for
        // that broadcast.
        waitUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        String saved = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getStringExtra("uri");
        Bitmap crop = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(200, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // The 50 px side bands are left out.
        assertTrue(Color.blue(crop.getPixel(0, 100)) < 64);
        assertTrue(Color.blue(crop.getPixel(199, 100)) < 64);
    }

    @Test
    public void shownImageZoomsOnDoubleTapAndClosesOnTap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class)
                .putExtra("uri", "file://" + addImage("DCIM/Camera", 400, 400));
        PicShowActivity show = Robolectric.buildActivity(PicShowActivity.class, intent).setup().get();
        BaseZoomableDraweeView photo = show.findViewById(R.id.aps_pic);
        idleFor(500);
        // Two taps 100 ms apart make a double tap that zooms to 2x; the pair at 1000 and 1100
        // zooms back to 1x.
        tap(photo, 0);
        tap(photo, 100);
        assertEquals(2f, photo.getScaleFactor(), 0.001f);
        tap(photo, 1000);
        tap(photo, 1100);
        assertEquals(1f, photo.getScaleFactor(), 0.001f);
        assertFalse(show.isFinishing());
        // A lone tap is taken as single only after the double-tap timeout passes, so the looper
        // idles 400 ms before the screen is seen closing.
        tap(photo, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(show.isFinishing());
    }

    private static void tap(View view, long at) {
        // Events are stamped at ms after now without moving the clock; down and up are 20 ms apart
        // at (150, 150).
        long t = SystemClock.uptimeMillis() + at;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 150, 0));
    }
}
