/*
 * Robolectric tests of LivePlayActivity, run against StubServer, using login, waitUntil, idleFor,
 * text and toast, which it inherits from AppTest. Each test logs in as a viewer or as the anchor
 * and opens a live through open. It then drives the page by clicks and by direct calls on the
 * shown tab fragment, and checks views, started screens and records in Catalog. The anchor's
 * server calls go through anchor by reflection, so a test can start or end a live while the page
 * stays open. LiveTabTest also imports the static helpers here.
 */
package com.dw.jm.caijing.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.play.live.LivePlayActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.Catalog;
import stub.LiveApi;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a live: its three outcomes, the end poll, and the explain, comment and teacher tabs. */
public class LivePlayTest extends AppTest {

    /**
     * Builds the activity with the live id as the "id" extra and takes it through setup, so it is
     * created, started and resumed before it returns. The network shadow is set before the build,
     * so the page already sees a connected Wi-Fi network when it is created.
     */
    static ActivityController<LivePlayActivity> open(int id) {
        // On a mobile network the player asks first.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
    }

    /** The anchor's own call to the server, as the broadcast screen makes it. */
    static void anchor(String token, String key, JSONObject body) throws Exception {
        // Holding the StubServer class lock keeps this call from running at the same time as other
        // code that synchronizes on that class. The static LiveApi method named by key is looked
        // up with a (JSONObject, String) signature, so key must name such a method, such as
        // startLive or endLive. Any exception that method throws arrives wrapped in an
        // InvocationTargetException.
        synchronized (StubServer.class) {
            LiveApi.class.getMethod(key, JSONObject.class, String.class).invoke(null, body, token);
        }
    }

    /**
     * Counts the adapter's items, not the laid-out children, so rows off screen are included. The
     * list must already be inflated and have an adapter, or this throws.
     */
    static int rows(Activity page, int list) {
        return ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount();
    }

    static View row(Activity page, int list, int position) throws Exception {
        RecyclerView view = page.findViewById(list);
        // A view holder exists only once its row is laid out, so the list is scrolled and the
        // looper idled for 100 ms first. A position the adapter lacks leaves the holder null, and
        // the call fails.
        view.scrollToPosition(position);
        idleFor(100);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown two-button dialog that asks this, or null. */
    static Dialog dialog(String content) {
        Dialog found = null;
        // Every dialog shown so far is scanned, closed ones included. Only a showing one whose
        // da6_content text matches exactly is kept, and a later match in the list replaces an
        // earlier one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(R.id.da6_content);
            if (dialog.isShowing() && view != null && content.equals(view.getText().toString())) {
                found = dialog;
            }
        }
        return found;
    }

    /** The next screen of this class that the app started, or null. */
    static Intent started(Class<?> type) {
        Intent next;
        // Started intents are taken off the queue one by one, so any of another class, or with no
        // component, are dropped for good. When the queue runs out the result is null.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    /**
     * Sends LOAD_MORE straight to the fragment held in alp_fl, whichever tab that is, in place of
     * a scroll. That fragment must implement OnRefreshListener or the cast fails.
     */
    static void loadMore(LivePlayActivity page) {
        ((SwipeRefreshMessage.OnRefreshListener) page.getSupportFragmentManager().findFragmentById(R.id.alp_fl))
                .onRefresh(SwipeRefreshEvent.LOAD_MORE);
    }

    /** A pull-down on a tab's list as its layout ends one: the spinner shows and the tab is told. */
    static GSwipeRefreshLayout pullDown(LivePlayActivity page, int layout) {
        GSwipeRefreshLayout view = page.findViewById(layout);
        // A disabled layout takes no pull.
        assertTrue(view.isEnabled());
        // The layout is returned so the caller can wait for isRefreshing to turn false, which
        // marks the reload as finished.
        view.showRefreshing();
        return view;
    }

    @Test
    public void showsTheNoticeWhenTheAnchorIsNotLive() throws Exception {
        login("13800000002");
        // No startLive is sent in this test, so live 401 is off when the page opens.
        ActivityController<LivePlayActivity> controller = open(401);
        waitUntil(() -> "当前无直播".equals(text(controller.get(), R.id.vp_toast)));
        assertFalse(((PLVideoTextureView) controller.get().findViewById(R.id.vp_video)).isPlaying());
        // Running the rest of the lifecycle takes the page down so it does not keep running into
        // the next test; every test here ends this way.
        controller.pause().stop().destroy();
    }

    @Test
    public void playsAnAvailableLiveUntilTheAnchorEndsIt() throws Exception {
        // The anchor logs in only to get a token for anchor; the viewer's login follows before
        // open.
        String anchorToken = login("13800000003").getToken();
        anchor(anchorToken, "startLive", new JSONObject());
        login("13800000002");
        ActivityController<LivePlayActivity> controller = open(401);
        LivePlayActivity page = controller.get();
        PLVideoTextureView video = page.findViewById(R.id.vp_video);
        waitUntil(video::isPlaying);
        assertEquals(View.GONE, page.findViewById(R.id.alp_pay_l).getVisibility());
        // A single open of the page raises the live's click count in Catalog to 1.
        assertEquals(1, Catalog.find("lives", "id", 401).getInt("click"));

        // Nothing touches the page after this call, so the notice waited for below comes from the
        // page noticing the end itself.
        anchor(anchorToken, "endLive", new JSONObject().put("is_save", false));
        waitUntil(() -> "直播结束".equals(text(page, R.id.vp_toast)));
        assertFalse(video.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsThePayPanelOfALiveTheUserMayNotWatch() throws Exception {
        login("13800000001");
        // For user 13800000001, live 403 is the case where neither its price nor the user's VIP
        // level lets them watch, so the pay panel and its toast replace playback.
        ActivityController<LivePlayActivity> controller = open(403);
        LivePlayActivity page = controller.get();
        waitUntil(() -> page.findViewById(R.id.alp_pay_l).getVisibility() == View.VISIBLE);
        assertEquals("¥19", text(page, R.id.alp_price));
        assertEquals("普通会员免费看", text(page, R.id.alp_vip_type));
        assertEquals("观看直播请购买或开通会员", text(page, R.id.vp_toast));
        assertFalse(((PLVideoTextureView) page.findViewById(R.id.vp_video)).isPlaying());

        // The live's price is checked against the balance (0) before buying, its VIP level goes to the VIP page.
        page.findViewById(R.id.alp_buy_l).performClick();
        assertTrue(dialog("余额不足，是否前往充值？") != null);
        page.findViewById(R.id.alp_vip_type).performClick();
        // power carries the VIP level the live needs; 0 is only the default, so 1 shows the extra
        // was set.
        assertEquals(1, started(VipPayActivity.class).getIntExtra("power", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorPagesAndWritesExplains() throws Exception {
        login("13800000003");
        ActivityController<LivePlayActivity> controller = open(401);
        LivePlayActivity page = controller.get();
        page.findViewById(R.id.alp_tab_01_rl).performClick();
        // The explain fragment is made on the tab click, so the wait first checks that fe_rv
        // exists and then that the first page of ten has loaded.
        waitUntil(() -> page.findViewById(R.id.fe_rv) != null && rows(page, R.id.fe_rv) == 10);
        loadMore(page);
        // Eleven explains in all: the next page adds the one left, at position 10.
        waitUntil(() -> rows(page, R.id.fe_rv) == 11);
        assertEquals("早盘观点：指数缩量震荡，控制仓位", text(row(page, R.id.fe_rv, 10), R.id.ie_content));
        assertEquals("王老师", text(row(page, R.id.fe_rv, 10), R.id.ie_name));
        // A pull-down reloads from page one, so the count falls back to the ten of the first page.
        GSwipeRefreshLayout pull = pullDown(page, R.id.fe_refresh_layout);
        waitUntil(() -> rows(page, R.id.fe_rv) == 10 && !pull.isRefreshing());

        // The write box shows because the anchor is the logged-in user.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fe_write_rl).getVisibility());
        page.findViewById(R.id.fe_send).performClick();
        // An empty send is refused with a toast; the idle lets the toast post before it is read.
        idleFor(100);
        assertEquals("解盘内容不能为空", toast());
        ((EditText) page.findViewById(R.id.fe_write)).setText("收盘点评：明日看反弹");
        page.findViewById(R.id.fe_send).performClick();
        waitUntil(() -> "收盘点评：明日看反弹".equals(text(row(page, R.id.fe_rv, 0), R.id.ie_content)));
        // The new explain sits on top, yet the count stays 10, so the list is not just the old ten
        // with one more added.
        assertEquals(10, rows(page, R.id.fe_rv));
        controller.pause().stop().destroy();
    }

    @Test
    public void aUserCommentsAndOnlyTheAnchorDeletes() throws Exception {
        login("13800000002");
        ActivityController<LivePlayActivity> controller = open(401);
        LivePlayActivity page = controller.get();
        page.findViewById(R.id.alp_tab_02_rl).performClick();
        // Paging works as on the explain tab: ten on the first page, an eleventh from the next,
        // and a pull-down back to ten.
        waitUntil(() -> page.findViewById(R.id.fc_rv) != null && rows(page, R.id.fc_rv) == 10);
        loadMore(page);
        waitUntil(() -> rows(page, R.id.fc_rv) == 11);
        assertEquals("老师讲得好", text(row(page, R.id.fc_rv, 10), R.id.ic_content));
        GSwipeRefreshLayout pull = pullDown(page, R.id.fc_refresh_layout);
        waitUntil(() -> rows(page, R.id.fc_rv) == 10 && !pull.isRefreshing());

        page.findViewById(R.id.fc_send).performClick();
        idleFor(100);
        assertEquals("评论内容不能为空", toast());
        ((EditText) page.findViewById(R.id.fc_write)).setText("跟上节奏");
        page.findViewById(R.id.fc_send).performClick();
        waitUntil(() -> "跟上节奏".equals(text(row(page, R.id.fc_rv, 0), R.id.ic_content)));
        // The new comment shows on top under the name of the logged-in viewer.
        assertEquals("老张", text(row(page, R.id.fc_rv, 0), R.id.ic_name));

        // A plain user's long press does nothing; the anchor's asks and deletes.
        row(page, R.id.fc_rv, 0).performLongClick();
        assertNull(dialog("删除评论？"));
        // The user changes while the same page stays open, and the next long press is judged
        // against the new user.
        login("13800000003");
        row(page, R.id.fc_rv, 0).performLongClick();
        // Confirming with da6_ok deletes the comment; afterwards the next comment moves into the
        // top row.
        dialog("删除评论？").findViewById(R.id.da6_ok).performClick();
        waitUntil(() -> "收藏了".equals(text(row(page, R.id.fc_rv, 0), R.id.ic_content)));
        // Catalog no longer holds the comment, so the delete reached the server and did not just
        // leave the list.
        assertNull(Catalog.find("live_comments", "content", "跟上节奏"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theTeacherTabFollowsAndPagesTheTeachersVideos() throws Exception {
        String anchorToken = login("13800000003").getToken();
        login("13800000002");
        ActivityController<LivePlayActivity> controller = open(401);
        LivePlayActivity page = controller.get();
        // No tab is clicked, so the teacher tab is the one shown at open. Its three rows are the
        // teacher header and four videos at two a row.
        waitUntil(() -> page.findViewById(R.id.ft_rv) != null && rows(page, R.id.ft_rv) == 3);
        View header = row(page, R.id.ft_rv, 0);
        assertEquals("王老师", text(header, R.id.itt_name));
        assertEquals("关注", text(header, R.id.itt_follow));
        header.findViewById(R.id.itt_follow).performClick();
        // The label is checked right after the click with no wait, while the follow in Catalog is
        // waited for, so the label changes without waiting for the server.
        assertEquals("已关注", text(header, R.id.itt_follow));
        waitUntil(() -> Catalog.isFollowed(StubServer.findUser("1002"), "1003"));

        // Four videos, two a row; the next page starts after the four, so it is empty.
        View videos = row(page, R.id.ft_rv, 1);
        assertEquals("大盘走势解读", text(videos, R.id.imv_video_name_01));
        assertEquals(View.VISIBLE, videos.findViewById(R.id.imv_video_l_02).getVisibility());
        loadMore(page);
        // There is no change to wait for, so the test idles a fixed second and checks that the
        // count stayed 3.
        idleFor(1000);
        assertEquals(3, rows(page, R.id.ft_rv));

        videos.findViewById(R.id.imv_video_l_01).performClick();
        // The left video of the first video row opens by its id.
        assertEquals(101, started(VideoPlayActivity.class).getIntExtra("id", 0));

        // A saved live: a pull-down shows it alone in a last row, which the next saved one completes.
        anchor(anchorToken, "endLive", new JSONObject().put("is_save", true));
        // With the saved live there are five videos: two full rows and a third row holding one,
        // which makes four rows with the header.
        GSwipeRefreshLayout pull = pullDown(page, R.id.ft_refresh_layout);
        waitUntil(() -> rows(page, R.id.ft_rv) == 4 && !pull.isRefreshing());
        // A sixth video, loaded as the next page, fills the empty second slot of row 3 in place of
        // a new row, so the count stays 4.
        anchor(anchorToken, "endLive", new JSONObject().put("is_save", true));
        loadMore(page);
        waitUntil(() -> row(page, R.id.ft_rv, 3).findViewById(R.id.imv_video_l_02).getVisibility() == View.VISIBLE);
        assertEquals(4, rows(page, R.id.ft_rv));
        controller.pause().stop().destroy();
    }
}
