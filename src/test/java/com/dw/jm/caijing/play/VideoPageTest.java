/*
 * Exercises the video page, opened through PageTest.open with VideoPlayActivity and an id.
 * openVideo waits until the title is filled in, so the page data has arrived before a test reads
 * it. Playback time is advanced with PageTest.play, which idles the main looper. seek shows the
 * controller with a touch and then drives the seek bar's listener directly. The tests cover a free
 * video playing in full, a locked video stopping after its preview, which VIP tier unlocks what,
 * related videos, full screen and back, sensor-driven rotation, the mobile-network prompt and the
 * follow button against the stub server.
 */
package com.dw.jm.caijing.play;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.api.dialog.TwoButtonDialog;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import stub.Catalog;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPageTest extends PageTest {

    private static VideoPlayActivity openVideo(int id) throws Exception {
        VideoPlayActivity page = open(VideoPlayActivity.class, id);
        // An empty avp_name means the page data has not been applied yet; every test that opens a
        // video relies on this wait.
        waitUntil(() -> !text(page, R.id.avp_name).isEmpty());
        return page;
    }

    /** The user taps the video to show the controller, then drags the seek bar to the share. */
    private static void seek(VideoPlayActivity page, int permille) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (10, 10) is sent, with no matching UP; the test relies on it to
        // bring up the controller.
        page.findViewById(R.id.vp_video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Gives the controller 100 ms of looper time before its seek bar is used.
        play(100);
        SeekBar bar = page.findViewById(R.id.vmc_progress);
        // The listener is called directly instead of going through touch events, and fromUser is
        // passed as true, as a real drag would report.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress is given in thousandths, so 800 stands for 80 % of the duration; the first test
        // expects a position of at least 8000 ms after it.
        drag.onProgressChanged(bar, permille, true);
        drag.onStopTrackingTouch(bar);
        // 300 ms after the release lets the seek take effect before callers read the position.
        play(300);
    }

    @Test
    public void availableVideoShowsItsPageAndPlaysInFull() throws Exception {
        login("13800000002");
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayActivity page = openVideo(104);
        assertEquals("均线系统实战", text(page, R.id.avp_name));
        assertTrue(text(page, R.id.avp_intr).startsWith("均线系统实战："));
        assertEquals("2025-12-03", text(page, R.id.avp_time));
        assertEquals("赵老师", text(page, R.id.avp_teacher_name));
        assertEquals("大盘走势解读", text(page, R.id.imv_video_name_01));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imv_video_l_04).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.alp_pay_l).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vp_pay_intr).getVisibility());

        PLVideoTextureView video = page.findViewById(R.id.vp_video);
        waitUntil(video::isPlaying);
        // Four seconds of looper time; the check below leaves up to a second of slack by asking
        // only for more than 3000 ms.
        play(4000);
        assertTrue(video.isPlaying());
        assertTrue(video.getCurrentPosition() > 3000);
        // The preview toast stays hidden for a video this user may watch in full.
        assertEquals(View.GONE, page.findViewById(R.id.vp_toast_rl).getVisibility());
        seek(page, 800);
        assertTrue(video.getCurrentPosition() >= 8000);
    }

    @Test
    public void lockedVideoShowsPayPanelAndStopsAfterPreview() throws Exception {
        login("13800000001");
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayActivity page = openVideo(103);
        assertEquals(View.VISIBLE, page.findViewById(R.id.alp_pay_l).getVisibility());
        assertEquals("¥9.9", text(page, R.id.alp_price));
        assertEquals("普通会员免费看", text(page, R.id.alp_vip_type));
        assertEquals(View.VISIBLE, page.findViewById(R.id.vp_pay_intr).getVisibility());

        PLVideoTextureView video = page.findViewById(R.id.vp_video);
        waitUntil(video::isPlaying);
        seek(page, 500);
        // Seeking to the middle of a locked video is held inside the preview: the position stays
        // under 1000 ms.
        assertTrue(video.getCurrentPosition() < 1000);
        play(3500);
        assertFalse(video.isPlaying());
        // After 3.5 s more the player has stopped below 3300 ms and the toast offers buying or
        // joining, so the preview ends playback.
        assertTrue(video.getCurrentPosition() < 3300);
        assertEquals("观看完整版请购买或开通会员", text(page, R.id.vp_toast));
    }

    @Test
    public void aVipLevelCoversItsOwnTierButNotDiamond() throws Exception {
        login("13800000002");
        network(ConnectivityManager.TYPE_WIFI);
        // The tier of user 1002 covers video 103, whose pay panel is gone, but not 105, which
        // still offers the diamond tier.
        VideoPlayActivity covered = openVideo(103);
        assertEquals(View.GONE, covered.findViewById(R.id.alp_pay_l).getVisibility());
        VideoPlayActivity diamond = openVideo(105);
        assertEquals(View.VISIBLE, diamond.findViewById(R.id.alp_pay_l).getVisibility());
        assertEquals("钻石会员免费看", text(diamond, R.id.alp_vip_type));
        assertEquals(View.VISIBLE, diamond.findViewById(R.id.vp_pay_intr).getVisibility());
    }

    @Test
    public void relatedVideoOpensInPlace() throws Exception {
        login("13800000002");
        VideoPlayActivity page = openVideo(104);
        page.findViewById(R.id.imv_video_l_02).performClick();
        waitUntil(() -> text(page, R.id.avp_name).equals("热点板块轮动"));
        assertEquals("陈老师", text(page, R.id.avp_teacher_name));
        // The related video is loaded into the same activity, which stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void fullScreenAndBackKeepsThePayPanel() throws Exception {
        login("13800000001");
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayActivity page = openVideo(103);
        View player = page.findViewById(R.id.vp_video);
        page.findViewById(R.id.vmc_full).performClick();
        // Full screen requests landscape and takes the bottom panel out of the view hierarchy,
        // while the same player view stays attached.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertNull(page.findViewById(R.id.alp_bottom_rl));
        assertTrue(player.isAttachedToWindow());
        // the device turns the display as the page asked
        shadowOf(page.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // The first back only leaves full screen: portrait again, bottom panel and pay price
        // restored, and the page still open; only the second back finishes it.
        page.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertNotNull(page.findViewById(R.id.alp_bottom_rl));
        assertTrue(player.isAttachedToWindow());
        assertEquals(View.VISIBLE, page.findViewById(R.id.alp_pay_l).getVisibility());
        assertEquals("¥9.9", text(page, R.id.alp_price));
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void turningTheDeviceTurnsThePage() throws Exception {
        // The accelerometer is registered before login and page setup, so it already exists when
        // the page is set up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        login("13800000002");
        VideoPlayActivity page = openVideo(104);
        // gravity along the device's x axis: it is turned on its side
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        // Gravity along x alone turns the page to landscape, with the same layout changes as the
        // full-screen button.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertNull(page.findViewById(R.id.alp_bottom_rl));
        assertTrue(page.findViewById(R.id.vp_video).isAttachedToWindow());
    }

    @Test
    public void mobileNetworkAsksBeforePlaying() throws Exception {
        login("13800000002");
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayActivity page = openVideo(104);
        PLVideoTextureView video = page.findViewById(R.id.vp_video);
        // The prompt is expected to appear during page setup, so the latest dialog is read right
        // away.
        TwoButtonDialog dialog = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前网络为移动网络,是否继续播放？", ((TextView) dialog.findViewById(R.id.da6_content)).getText().toString());
        // Half a second passes without confirming, and the player must not have started.
        idleFor(500);
        assertFalse(video.isPlaying());
        dialog.findViewById(R.id.da6_ok).performClick();
        waitUntil(video::isPlaying);
    }

    @Test
    public void followsFromTheTeacherCard() throws Exception {
        login("13800000001");
        VideoPlayActivity page = openVideo(101);
        assertEquals("关注", text(page, R.id.avp_follow));
        page.findViewById(R.id.avp_follow).performClick();
        assertEquals("已关注", text(page, R.id.avp_follow));
        // The label flips at once, while the follow record on the stub server is polled because it
        // only changes later.
        waitUntil(() -> Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
        page.findViewById(R.id.avp_follow).performClick();
        waitUntil(() -> !Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
    }
}
