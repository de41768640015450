/*
 * Tests the anchor's side of a live broadcast: the mine tab's live row asking for storage, camera
 * and audio permissions, and the push screen's preview, rotation, camera switch, start, viewer
 * count and end. It also covers a live left on from before, an unreachable server, and the push
 * test screen. LivePlayTest's helpers find dialogs by their text and activities by the intent that
 * started them. Catalog reads the stub's stored live 401 and its videos. Code run while holding
 * StubServer's class lock keeps the stub's reply back until the lock is released; one test relies
 * on this to make both taps land before the preview is prepared.
 */
package com.dw.jm.caijing.live;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.live.push.LivePushActivity;
import com.dw.jm.caijing.live.push.SWCameraStreamingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.Catalog;
import stub.LiveApi;
import stub.StubServer;

import static com.dw.jm.caijing.live.LivePlayTest.anchor;
import static com.dw.jm.caijing.live.LivePlayTest.dialog;
import static com.dw.jm.caijing.live.LivePlayTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor's broadcast: the mine tab's live row, its permissions, and the push screens. */
public class LiveBroadcastTest extends AppTest {

    /**
     * The order matters: assertArrayEquals compares it with the order the app requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** The anchor taps the mine tab's live row. */
    private static MainActivity tapLiveRow() throws Exception {
        // This phone logs in as the anchor, whose stub user id is 1003.
        login("13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_04).performClick();
        // The live row appears only once the mine tab has loaded and shown it, so both its
        // presence and its visibility are awaited.
        waitUntil(() -> main.findViewById(R.id.fmine_live_l) != null
                && main.findViewById(R.id.fmine_live_l).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fmine_live_l).performClick();
        idleFor(100);
        return main;
    }

    /** The broadcast screen once its preview is ready to start. */
    private static ActivityController<SWCameraStreamingActivity> ready(ActivityController<SWCameraStreamingActivity> controller) throws Exception {
        // The start button turns visible when the preview is ready.
        waitUntil(() -> controller.get().findViewById(R.id.acs_start).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static boolean on() throws Exception {
        // True while live 401 is on in the stub.
        return Catalog.find("lives", "id", 401).getBoolean("state");
    }

    @Test
    public void theLiveRowAsksForThePermissionsAndExplainsARefusal() throws Exception {
        MainActivity main = tapLiveRow();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Refused while the system would still ask again: the toast.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale still allowed, a refusal only shows a toast.
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        idleFor(100);
        assertEquals(main.getString(R.string.permission_toast_live), toast());

        // Refused for good: the dialog that leads to the settings.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Tapping again makes a new request, whose code the result below must carry.
        main.findViewById(R.id.fmine_live_l).performClick();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, PERMISSIONS, denied);
        // With the rationale no longer allowed, the refusal leads to the settings dialog and no
        // broadcast screen starts.
        assertNotNull(dialog(main.getString(R.string.permission_dialog_live)));
        assertNull(started(SWCameraStreamingActivity.class));

        // Granted: the broadcast screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Once the permissions are granted, the tap starts the broadcast screen without asking.
        main.findViewById(R.id.fmine_live_l).performClick();
        assertNotNull(started(SWCameraStreamingActivity.class));
    }

    @Test
    public void theAnchorRotatesStartsSwitchesAndEndsALive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        tapLiveRow();
        ActivityController<SWCameraStreamingActivity> controller =
                ready(Robolectric.buildActivity(SWCameraStreamingActivity.class, started(SWCameraStreamingActivity.class)).setup());
        SWCameraStreamingActivity page = controller.get();

        // The manifest's portrait, which the device applies and Robolectric does not.
        page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        page.findViewById(R.id.acs_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // Rotating leaves the preview container with a single child, so no second preview is
        // added.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.acs_live_rl)).getChildCount());

        page.findViewById(R.id.acs_start).performClick();
        // Start shows a countdown from 3 before the live state layout appears.
        assertEquals("3", text(page, R.id.acs_count));
        waitUntil(() -> page.findViewById(R.id.acs_ing_l).getVisibility() == View.VISIBLE);
        waitUntil(() -> "0".equals(text(page, R.id.acs_ing_read)));
        assertTrue(on());

        // A viewer comes; the next poll shows it.
        synchronized (StubServer.class) {
            LiveApi.getLiveInfo(new JSONObject().put("id", 401), "");
        }
        // The screen's next poll of the live info shows the new viewer count.
        waitUntil(() -> "1".equals(text(page, R.id.acs_ing_read)));

        // After the button's 100 ms debounce.
        page.findViewById(R.id.acs_transform).performClick();
        // Advances the main looper's clock past the debounce so the switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Field setting = SWCameraStreamingActivity.class.getDeclaredField("cameraSetting");
        setting.setAccessible(true);
        // The camera's facing is read by reflection from the screen's cameraSetting field, since
        // nothing else shows it; one switch turns it to the front camera.
        Field facing = setting.getType().getDeclaredField("cameraFacingId");
        facing.setAccessible(true);
        assertEquals("CAMERA_FACING_FRONT", facing.get(setting.get(page)).toString());

        page.findViewById(R.id.acs_close).performClick();
        // Ending asks for confirmation, then whether to save the recording; saving stores a video
        // row under the anchor's id.
        dialog("确认结束直播？").findViewById(R.id.da6_ok).performClick();
        dialog("是否保存直播录像？").findViewById(R.id.da6_ok).performClick();
        assertTrue(page.isFinishing());
        // The stub turns the live off once the end request has been handled.
        waitUntil(() -> !on());
        assertEquals("1003", Catalog.find("videos", "name", "王老师盘中实战直播").getString("userid"));
        controller.pause().stop().destroy();
    }

    @Test
    public void rotatingOrSwitchingBeforeThePreviewWaitsForIt() throws Exception {
        login("13800000003");
        ActivityController<SWCameraStreamingActivity> controller;
        // The server answers the prepare request only after both taps.
        synchronized (StubServer.class) {
            // Both taps and the debounce run while the stub's reply is held back.
            controller = Robolectric.buildActivity(SWCameraStreamingActivity.class).setup();
            controller.get().findViewById(R.id.acs_orientation).performClick();
            controller.get().findViewById(R.id.acs_transform).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ready(controller);
        // After the preview comes up, the rotation done before it has still added no second
        // preview.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.acs_live_rl)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLiveLeftOnIsResumedOrDropped() throws Exception {
        String token = login("13800000003").getToken();
        // Starts the live directly through the stub's API with the anchor's token, as if a
        // previous broadcast had been left on.
        anchor(token, "startLive", new JSONObject());

        ActivityController<SWCameraStreamingActivity> controller = Robolectric.buildActivity(SWCameraStreamingActivity.class).setup();
        waitUntil(() -> dialog("上次直播异常退出，是否恢复上次直播？") != null);
        dialog("上次直播异常退出，是否恢复上次直播？").findViewById(R.id.da6_ok).performClick();
        ready(controller).pause().stop().destroy();
        // Resuming keeps the live on after the screen closes.
        assertTrue(on());

        controller = Robolectric.buildActivity(SWCameraStreamingActivity.class).setup();
        waitUntil(() -> dialog("上次直播异常退出，是否恢复上次直播？") != null);
        dialog("上次直播异常退出，是否恢复上次直播？").findViewById(R.id.da6_cancel).performClick();
        // Declining to resume and declining to save turns the live off, and no video is stored.
        dialog("是否保存上次直播？").findViewById(R.id.da6_cancel).performClick();
        ready(controller).pause().stop().destroy();
        assertFalse(on());
        assertNull(Catalog.find("videos", "name", "王老师盘中实战直播"));
    }

    @Test
    public void offersToReconnectWhenTheServerCannotBeReached() throws Exception {
        login("13800000003");
        ActivityController<SWCameraStreamingActivity> controller = ready(Robolectric.buildActivity(SWCameraStreamingActivity.class).setup());
        StubServer.stop();
        try {
            controller.get().findViewById(R.id.acs_start).performClick();
            waitUntil(() -> dialog("链接服务器失败，是否重连？") != null);
        } finally {
            // Restarted in finally so the port is served again for the teardown even if the wait
            // times out.
            StubServer.start(StubServer.PORT);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void thePushTestScreenTakesItsStreamFromTheStreamHost() throws Exception {
        LivePushActivity page = Robolectric.buildActivity(LivePushActivity.class).setup().get();
        page.findViewById(R.id.start).performClick();
        // The lambda can only assign to an effectively final local, so the intent is caught in a
        // one-element array.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(SWCameraStreamingActivity.class)) != null);
        assertTrue(new JSONObject(next[0].getStringExtra("stream_json_str")).getString("publish").startsWith("rtmp://"));
    }
}
