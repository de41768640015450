/*
 * Drives the report detail and PDF screens under Robolectric against the local test server. A
 * logged-in user whose pay panel stays hidden gets the full text, the audio and the full PDF,
 * while another account gets the preview PDF and the pay panel. Audio timing comes from
 * ShadowMediaPlayer media info, which is registered for the report's audio source before the page
 * creates its player. Each test waits for the page's asynchronous reply before asserting. The
 * helpers login, open, waitUntil, play, text and toast are inherited from PageTest or its parents.
 */
package com.dw.jm.caijing.report;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.play.PageTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportPageTest extends PageTest {

    @Test
    public void coveredUserReadsAndListensToTheFullReport() throws Exception {
        // the device's decoder knows the report's audio: one minute
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/files/report.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Logs in as the account for which the pay panel is asserted GONE below, so the audio and
        // the full PDF are reachable.
        login("13800000002");
        ReportInfoActivity page = open(ReportInfoActivity.class, 302);
        // The title starts empty and is filled only when the detail reply arrives, so this wait
        // orders every later assertion after the load.
        waitUntil(() -> !text(page, R.id.ar_title).isEmpty());
        assertEquals("新能源行业深度报告", text(page, R.id.ar_title));
        assertEquals("2025-12-03", text(page, R.id.ar_time));
        assertTrue(text(page, R.id.ar_intr).startsWith("新能源行业深度报告，"));
        assertEquals("李老师", text(page, R.id.ar_teacher_name));
        assertEquals("已关注", text(page, R.id.ar_follow));
        assertEquals(View.GONE, page.findViewById(R.id.ar_pay_l).getVisibility());

        // The first tap starts playback, and play(1000) advances the media clock so the shadow
        // player is playing and the label shows the pause text. The second tap pauses and restores
        // the start label.
        page.findViewById(R.id.ar_record_play_l).performClick();
        play(1000);
        assertEquals("暂停播放", text(page, R.id.ar_play_text));
        page.findViewById(R.id.ar_record_play_l).performClick();
        assertEquals("开始播放", text(page, R.id.ar_play_text));

        page.findViewById(R.id.ar_look).performClick();
        // Tapping read starts the PDF screen with the full file in the url extra. PDFActivity is
        // then built from that same intent, so it loads exactly what the report page sent.
        Intent look = shadowOf(page).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18089/files/report.pdf", look.getStringExtra("url"));
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, look).setup().get();
        // The loading view turning GONE marks that the download has finished.
        waitUntil(() -> pdf.findViewById(R.id.pdf_loading).getVisibility() == View.GONE);
    }

    @Test
    public void aTapWhileTheAudioPreparesWaitsForItAndLeavingReleasesIt() throws Exception {
        // half a second to prepare; as on a device, a start() before that is an error
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/files/report.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        // This is a one-element array because the lambda may only write into effectively final
        // locals. It receives the player the page creates, and EMULATE makes calls in a wrong
        // state act as on a device.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player[0] = created;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        login("13800000002");
        // Built through an ActivityController rather than open(), so the test can drive pause,
        // stop and destroy itself at the end.
        ActivityController<ReportInfoActivity> controller = Robolectric.buildActivity(ReportInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportInfoActivity.class).putExtra("id", 302)).setup();
        waitUntil(() -> !text(controller.get(), R.id.ar_title).isEmpty());
        // Two taps during the 500 ms preparation must leave the player PREPARING. Once play(1000)
        // passes the preparation, the player is playing and the label shows the pause text.
        controller.get().findViewById(R.id.ar_record_play_l).performClick();
        controller.get().findViewById(R.id.ar_record_play_l).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player[0]).getState());
        play(1000);
        assertTrue(player[0].isPlaying());
        assertEquals("暂停播放", text(controller.get(), R.id.ar_play_text));
        // Tearing the screen down must release the player, which the shadow reports as the END
        // state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void aReportFileThatIsNotThereEndsTheLoadingWithANotice() throws Exception {
        // Opens PDFActivity directly with a file the server lacks. The loading view must still go
        // away, and the failure toast is the only sign of the error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("url", "http://127.0.0.1:18089/files/none.pdf");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        waitUntil(() -> pdf.findViewById(R.id.pdf_loading).getVisibility() == View.GONE);
        assertEquals("加载失败", toast());
    }

    @Test
    public void otherUsersGetThePreviewAndThePayPanel() throws Exception {
        // A different account opening report 304 sees the pay panel. The wait keys on the panel's
        // visibility because the panel appears only after the detail reply.
        login("13800000001");
        ReportInfoActivity page = open(ReportInfoActivity.class, 304);
        waitUntil(() -> page.findViewById(R.id.ar_pay_l).getVisibility() == View.VISIBLE);
        assertEquals("¥9.9", text(page, R.id.ar_price));
        assertEquals("钻石会员免费看", text(page, R.id.ar_vip_type));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ar_pay_intr).getVisibility());

        // Without access, read opens the preview PDF instead of the full file.
        page.findViewById(R.id.ar_look).performClick();
        assertEquals("http://127.0.0.1:18089/files/report_preview.pdf",
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        // The VIP line opens VipPayActivity with power 101 as an int extra. getIntExtra's default
        // of 0 makes a missing extra fail the check.
        page.findViewById(R.id.ar_vip_type).performClick();
        Intent vip = shadowOf(page).getNextStartedActivity();
        assertEquals(VipPayActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(101, vip.getIntExtra("power", 0));
    }
}
