/*
 * Robolectric tests of MainActivity's home tab against StubServer. Most tests start through
 * startHome, which waits until the feed has filled the first video tile. They then read tile
 * texts, drive the banner pager, stop and restart the server to see the feed shown at the next
 * start, or click tiles and shortcuts. assertOpens checks which screen a click starts, and follows
 * are checked both on the tile and in Catalog.
 */
package com.dw.jm.caijing.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.api.WebViewActivity;
import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.course.CourseListActivity;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportListActivity;
import com.dw.jm.caijing.search.IndexSearchActivity;
import com.dw.jm.caijing.tearcher.TeacherListActivity;
import com.dw.jm.caijing.video.VideoListActivity2;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Catalog;
import stub.StubServer;

import static org.junit.Assert.assertEquals;

/** The home tab: its feed from getMainInfo, its tiles, banners, follow buttons and shortcuts. */
public class HomeTest extends AppTest {

    private static void assertOpens(Class<? extends Activity> screen, View view) {
        // The result of this first call is discarded; only the call after the click is compared.
        // If that call returns null or an intent with no component, the comparison throws a
        // NullPointerException.
        lastStarted();
        view.performClick();
        assertEquals(screen.getName(), lastStarted().getComponent().getClassName());
    }

    private static MainActivity startHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first video tile's name appearing marks the feed as bound; the other tiles are read
        // from the same load.
        waitUntil(() -> "大盘走势解读".equals(text(activity, R.id.imv_video_name_01)));
        return activity;
    }

    @Test
    public void loadsTheFeedAndStopsTheSpinner() throws Exception {
        MainActivity activity = startHome();
        // Waiting for the spinner to stop checks that the feed load also ends the refresh state.
        waitUntil(() -> !((GSwipeRefreshLayout) activity.findViewById(R.id.fm_refresh_layout)).isRefreshing());
        assertEquals("300", text(activity, R.id.imv_video_read_01));
        assertEquals("均线系统实战", text(activity, R.id.imv_video_name_04));
        View course = activity.findViewById(R.id.imv_course_l_01);
        assertEquals("短线操盘特训营", text(course, R.id.ic_title));
        assertEquals("王老师", text(course, R.id.ic_name));
        assertEquals("第3期", text(course, R.id.ic_num));
        assertEquals("¥19.9", text(activity.findViewById(R.id.imv_report_l_02), R.id.ir_price));
        View teacher = activity.findViewById(R.id.imv_teacher_l_02);
        assertEquals("李老师", text(teacher, R.id.it_name));
        assertEquals("宏观经济研究员", text(teacher, R.id.it_intr));
        assertEquals("860人已关注", text(teacher, R.id.it_follow_count));
        assertEquals("关注", text(teacher, R.id.it_follow));
        // ib_points_l holds three child views here.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ib_points_l)).getChildCount());
    }

    @Test
    public void bannersAdvanceByThemselvesAndWrapToTheFirst() throws Exception {
        MainActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.ib_vp);
        // The first step comes as the banners are bound, the next ones every 5 s.
        waitUntil(() -> pager.getCurrentItem() == 1);
        // Jumping straight to item 2, without animation, sets up the wrap: the next automatic step
        // lands on 0, not 3.
        pager.setCurrentItem(2, false);
        waitUntil(() -> pager.getCurrentItem() != 2);
        assertEquals(0, pager.getCurrentItem());
        // The pager's first child view, when clicked, opens WebViewActivity.
        assertOpens(WebViewActivity.class, pager.getChildAt(0));
    }

    @Test
    public void showsTheCachedFeedAtTheNextStartAndReloadsOnPullDown() throws Exception {
        startHome();
        // With the server stopped, the second MainActivity cannot load, so the texts it shows
        // after 300 ms come from what the first start kept.
        StubServer.stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(300);
        assertEquals("大盘走势解读", text(next, R.id.imv_video_name_01));
        assertEquals("李老师", text(next.findViewById(R.id.imv_teacher_l_02), R.id.it_name));

        StubServer.start(StubServer.PORT);
        // With the server back and its first video renamed, the new name can appear only through a
        // fresh load.
        StubServer.data().getJSONArray("videos").getJSONObject(0).put("name", "大盘走势新解");
        ((GSwipeRefreshLayout) next.findViewById(R.id.fm_refresh_layout)).showRefreshing();
        // The spinner that showRefreshing raises triggers the reload waited for here.
        waitUntil(() -> "大盘走势新解".equals(text(next, R.id.imv_video_name_01)));
    }

    @Test
    public void reloadsAfterALoginWithTheUsersFollowState() throws Exception {
        MainActivity activity = startHome();
        View teacher = activity.findViewById(R.id.imv_teacher_l_02);
        // The tile view is taken before the login and waited on after it, so the reload has to
        // rebind this same view. In the served data, user 13800000002 follows this teacher.
        login("13800000002");
        waitUntil(() -> "已关注".equals(text(teacher, R.id.it_follow)));
    }

    @Test
    public void aTileOpensItsPageAfterALogin() throws Exception {
        MainActivity activity = startHome();
        // A guest's tile click starts LoginActivity in place of the tile's page.
        assertOpens(LoginActivity.class, activity.findViewById(R.id.imv_course_l_01));
        assertOpens(LoginActivity.class, activity.findViewById(R.id.imv_video_l_02));
        login("13800000001");
        assertOpens(CourseInfoActivity.class, activity.findViewById(R.id.imv_course_l_01));
        // assertOpens is not used here because the id extra is needed too. The default of -1 tells
        // a missing extra from a real id.
        lastStarted();
        activity.findViewById(R.id.imv_video_l_02).performClick();
        Intent intent = lastStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("id", -1));
    }

    @Test
    public void followsAndUnfollowsATeacherFromItsTile() throws Exception {
        // Logging in before startHome makes the first load carry this user's follow state.
        login("13800000001");
        MainActivity activity = startHome();
        View teacher = activity.findViewById(R.id.imv_teacher_l_01);
        teacher.findViewById(R.id.it_follow).performClick();
        assertEquals("已关注", text(teacher, R.id.it_follow));
        // The tile count moves from 1280 to 1281 at once, with no wait, and back to 1280 on the
        // second click.
        assertEquals("1281人已关注", text(teacher, R.id.it_follow_count));
        waitUntil(() -> Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
        teacher.findViewById(R.id.it_follow).performClick();
        assertEquals("关注", text(teacher, R.id.it_follow));
        assertEquals("1280人已关注", text(teacher, R.id.it_follow_count));
        waitUntil(() -> !Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
        // The stored count ends at 1280, the value the tile showed before the follow.
        assertEquals(1280, Catalog.find("teachers", "userid", "1003").getInt("fans_num"));
    }

    @Test
    public void shortcutsOpenTheLists() throws Exception {
        // There is no login and no wait for the feed: on a freshly set up activity, the shortcuts
        // open their lists even for a guest, not LoginActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOpens(CourseListActivity.class, activity.findViewById(R.id.fm_top_btn_01));
        assertOpens(VideoListActivity2.class, activity.findViewById(R.id.fm_top_btn_02));
        assertOpens(ReportListActivity.class, activity.findViewById(R.id.fm_top_btn_03));
        assertOpens(TeacherListActivity.class, activity.findViewById(R.id.fm_top_btn_04));
        assertOpens(IndexSearchActivity.class, activity.findViewById(R.id.fm_search_l));
    }
}
