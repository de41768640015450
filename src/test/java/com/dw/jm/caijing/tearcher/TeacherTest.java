/*
 * Runs the teacher screens against the StubServer catalog, which the tests also edit and read
 * directly. Catalog.items adds rows before a screen loads, and Catalog.isFollowed and fans_num
 * show what a follow tap sent to the server. Rows are read through row, which lays the
 * RecyclerView out by hand at 480 x 800 so view holders exist. scrollToEnd drives the load-more
 * path. Paging is checked by counts: ten items on a first page, then the rest, then a toast when
 * nothing is left.
 */
package com.dw.jm.caijing.tearcher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.share.ShareConfig;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stub.Catalog;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher list, the followed teachers, one teacher's page with its products, intro and share. */
public class TeacherTest extends AppTest {

    private static RecyclerView.Adapter adapter(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /** The row as the list draws it. */
    private static View row(Activity activity, int id, int position) {
        // The list is measured and laid out by hand so it binds rows. The second layout after
        // scrollToPosition binds the rows at the new offset, so the holder for that position
        // exists.
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Copies of the section's first item under new ids, so that its lists take more than a page. */
    private static void addCopies(String section, String idField, int n) throws Exception {
        // Each copy is a deep copy of item 0 made through its JSON text, so setting the id leaves
        // the original alone; ids run 900, 901, up to 900 + n - 1. This only affects the server if
        // Catalog.items returns the live array.
        JSONArray items = Catalog.items(section);
        for (int i = 0; i < n; i++) {
            items.put(new JSONObject(items.getJSONObject(0).toString()).put(idField, 900 + i));
        }
    }

    /** The WeChat SDK registers the app with WeChat as a share starts. */
    private static boolean wechatCalled() {
        // Searches every broadcast the app has sent, so the result stays true once any share in
        // the test has started.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction()));
    }

    /** Scrolls the list down to its end, as the user's fling that asks for more. */
    private static void scrollToEnd(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Lays the list out first so it has rows, then scrolls by a large offset to reach the last
        // row, as a fling would.
        row(activity, id, 0);
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
    }

    private static TeacherInfoActivity startTeacher(String userid) throws Exception {
        // userid is passed as a String extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class).putExtra("userid", userid);
        return Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
    }

    @Test
    public void listPagesLoadsMoreAndEndsWithNoMore() throws Exception {
        // Eight copies make twelve teachers, more than the ten the first page shows.
        addCopies("teachers", "userid", 8);
        TeacherListActivity activity = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        RecyclerView.Adapter adapter = adapter(activity, R.id.atl_rv);
        waitUntil(() -> adapter.getItemCount() == 10);
        assertEquals("王老师", text(row(activity, R.id.atl_rv, 0), R.id.it_name));
        assertEquals("1280人已关注", text(row(activity, R.id.atl_rv, 0), R.id.it_follow_count));

        // The first scroll to the end loads the remaining two. The second finds none and shows the
        // no-more toast, keeping the count at 12.
        scrollToEnd(activity, R.id.atl_rv);
        waitUntil(() -> adapter.getItemCount() == 12);
        // The first row is unchanged after loading more, so the next page is appended rather than
        // replacing the list.
        assertEquals("王老师", text(row(activity, R.id.atl_rv, 0), R.id.it_name));
        scrollToEnd(activity, R.id.atl_rv);
        waitUntil(() -> "没有更多了".equals(toast()));
        assertEquals(12, adapter.getItemCount());

        // A refresh reloads from the first page, so the count drops back to ten.
        activity.onRefresh(SwipeRefreshEvent.REFRESH);
        waitUntil(() -> adapter.getItemCount() == 10);
    }

    @Test
    public void followsAndUnfollowsFromARow() throws Exception {
        login("13800000001");
        TeacherListActivity activity = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        waitUntil(() -> adapter(activity, R.id.atl_rv).getItemCount() == 4);
        View row = row(activity, R.id.atl_rv, 0);
        assertEquals("关注", text(row, R.id.it_follow));

        // The label and the fan count change as soon as the click runs. The wait then confirms
        // that the follow reached the catalog and that the server's fans_num rose from 1280 to
        // 1281.
        row.findViewById(R.id.it_follow).performClick();
        assertEquals("已关注", text(row, R.id.it_follow));
        assertEquals("1281人已关注", text(row, R.id.it_follow_count));
        waitUntil(() -> Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
        assertEquals(1281, Catalog.find("teachers", "userid", "1003").getInt("fans_num"));

        // Tapping again reverses both, returning the row and the catalog to 1280.
        row.findViewById(R.id.it_follow).performClick();
        assertEquals("关注", text(row, R.id.it_follow));
        assertEquals("1280人已关注", text(row, R.id.it_follow_count));
        waitUntil(() -> !Catalog.isFollowed(StubServer.findUser("1001"), "1003"));
        assertEquals(1280, Catalog.find("teachers", "userid", "1003").getInt("fans_num"));
    }

    @Test
    public void aRowOpensTheTeacherAfterLogin() throws Exception {
        TeacherListActivity activity = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        waitUntil(() -> adapter(activity, R.id.atl_rv).getItemCount() == 4);
        lastStarted();
        // A logged-out tap opens LoginActivity instead of the teacher. After login, the same row
        // opens TeacherInfoActivity with the row's userid as a String.
        row(activity, R.id.atl_rv, 1).performClick();
        assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());

        login("13800000001");
        row(activity, R.id.atl_rv, 1).performClick();
        Intent intent = lastStarted();
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("userid"));
    }

    @Test
    public void mineTabListsTheFollowedTeachers() throws Exception {
        login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_04).performClick();
        // The follow entry exists only once the mine tab's view is in the tree, hence the wait for
        // findViewById to return non-null.
        waitUntil(() -> main.findViewById(R.id.fmine_follow_l) != null);
        lastStarted();
        main.findViewById(R.id.fmine_follow_l).performClick();
        Intent intent = lastStarted();
        assertEquals(FollowedTeacherListActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the tab started, so it runs with whatever extras the tab passed.
        Activity activity = Robolectric.buildActivity(FollowedTeacherListActivity.class, intent).setup().get();
        waitUntil(() -> adapter(activity, R.id.atl_rv).getItemCount() == 1);
        assertEquals("李老师", text(row(activity, R.id.atl_rv, 0), R.id.it_name));
        assertEquals("已关注", text(row(activity, R.id.atl_rv, 0), R.id.it_follow));
        // The empty hint stays hidden while at least one followed teacher is listed. The next test
        // checks the reverse.
        assertEquals(View.GONE, activity.findViewById(R.id.atl_no_bought_l).getVisibility());
    }

    @Test
    public void followedTeachersShowTheHintWhenThereAreNone() throws Exception {
        login("13800000001");
        Activity activity = Robolectric.buildActivity(FollowedTeacherListActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.atl_no_bought_l).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(activity, R.id.atl_rv).getItemCount());
    }

    @Test
    public void teacherPageKeepsEachTabsProducts() throws Exception {
        login("13800000001");
        TeacherInfoActivity activity = startTeacher("1003");
        RecyclerView.Adapter adapter = adapter(activity, R.id.at_rv);
        // Position 0 is the header with the name, intro and a two-image album. Positions 1 to 3
        // are the first tab's products.
        waitUntil(() -> adapter.getItemCount() == 4);
        View header = row(activity, R.id.at_rv, 0);
        assertEquals("王老师", text(header, R.id.iti_name));
        assertEquals("十五年A股实战经验，擅长短线题材", text(header, R.id.iti_intr));
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.iti_album_l)).getChildCount());
        assertEquals("短线操盘特训营", text(row(activity, R.id.at_rv, 1), R.id.ic_title));
        assertEquals("第3期", text(row(activity, R.id.at_rv, 1), R.id.ic_num));

        // Following from the header updates its label at once and the server's record afterwards.
        header.findViewById(R.id.iti_follow).performClick();
        assertEquals("已关注", text(header, R.id.iti_follow));
        waitUntil(() -> Catalog.isFollowed(StubServer.findUser("1001"), "1003"));

        // The second tab shows five rows, the header plus four videos. Switching back shows four
        // at once without a wait, because the first tab's rows are kept.
        header.findViewById(R.id.iti_tab_02_rl).performClick();
        waitUntil(() -> adapter.getItemCount() == 5);
        assertEquals("大盘走势解读", text(row(activity, R.id.at_rv, 1), R.id.iv_name));
        row(activity, R.id.at_rv, 0).findViewById(R.id.iti_tab_01_rl).performClick();
        assertEquals(4, adapter.getItemCount());

        lastStarted();
        // A product row opens CourseInfoActivity with the product's id as an int extra, here 201.
        row(activity, R.id.at_rv, 1).performClick();
        Intent intent = lastStarted();
        assertEquals(CourseInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, intent.getIntExtra("id", 0));
    }

    @Test
    public void aTabsLateProductsStayInItsOwnList() throws Exception {
        TeacherInfoActivity activity = startTeacher("1003");
        RecyclerView.Adapter adapter = adapter(activity, R.id.at_rv);
        waitUntil(() -> adapter.getItemCount() == 4);
        // Back to the courses before the videos' reply comes.
        View header = row(activity, R.id.at_rv, 0);
        header.findViewById(R.id.iti_tab_02_rl).performClick();
        header.findViewById(R.id.iti_tab_01_rl).performClick();
        // After idling past the videos' late reply, the courses tab must still show four rows. A
        // reply for a tab that is no longer selected must not land in the shown list.
        idleFor(1000);
        assertEquals(4, adapter.getItemCount());
        // Selecting videos again shows five rows at once, so the late reply was kept for its own
        // tab.
        row(activity, R.id.at_rv, 0).findViewById(R.id.iti_tab_02_rl).performClick();
        assertEquals(5, adapter.getItemCount());
        assertEquals("大盘走势解读", text(row(activity, R.id.at_rv, 1), R.id.iv_name));
    }

    @Test
    public void productsPageByTheCountBehindTheHeader() throws Exception {
        // Eight copies make twelve videos. The first page shows ten plus the header, eleven rows,
        // and loading more adds two, making thirteen.
        addCopies("videos", "id", 8);
        TeacherInfoActivity activity = startTeacher("1003");
        RecyclerView.Adapter adapter = adapter(activity, R.id.at_rv);
        waitUntil(() -> adapter.getItemCount() == 4);
        row(activity, R.id.at_rv, 0).findViewById(R.id.iti_tab_02_rl).performClick();
        waitUntil(() -> adapter.getItemCount() == 11);

        scrollToEnd(activity, R.id.at_rv);
        waitUntil(() -> adapter.getItemCount() == 13);
        scrollToEnd(activity, R.id.at_rv);
        waitUntil(() -> "没有更多了".equals(toast()));
        assertEquals(13, adapter.getItemCount());

        // A refresh returns to the first page, eleven rows including the header.
        activity.onRefresh(SwipeRefreshEvent.REFRESH);
        waitUntil(() -> adapter.getItemCount() == 11);
    }

    @Test
    public void moreOpensTheFullIntro() throws Exception {
        TeacherInfoActivity activity = startTeacher("2001");
        waitUntil(() -> adapter(activity, R.id.at_rv).getItemCount() == 4);
        lastStarted();
        // The header's more link starts TeacherIntrActivity. That screen is built from the started
        // intent, and the full text is read from its decor view.
        row(activity, R.id.at_rv, 0).findViewById(R.id.iti_more_content).performClick();
        Intent intent = lastStarted();
        Activity intr = Robolectric.buildActivity(TeacherIntrActivity.class, intent).setup().get();
        assertEquals("李老师，经济学博士，长期跟踪宏观政策，擅长大类资产配置。", text(intr.getWindow().getDecorView(), R.id.ati_content));
    }

    @Test
    public void sharesAfterThePermissionsAndNotBeforeTheData() throws Exception {
        // An unknown userid produces a load-failure toast. The share button then only warns that
        // the data has not loaded, instead of starting a share.
        TeacherInfoActivity missing = startTeacher("9999");
        waitUntil(() -> "老师不存在".equals(toast()));
        missing.findViewById(R.id.actionBarRightRl).performClick();
        waitUntil(() -> "数据未加载".equals(toast()));

        TeacherInfoActivity activity = startTeacher("1003");
        waitUntil(() -> adapter(activity, R.id.at_rv).getItemCount() == 4);
        activity.findViewById(R.id.actionBarRightRl).performClick();
        // Before the permissions are granted, the share button only requests CAMERA and
        // WRITE_EXTERNAL_STORAGE, and WeChat registration has not happened.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        assertFalse(wechatCalled());

        // Granting in the shadow and then calling onRequestPermissionsResult by hand reproduces
        // the system's answer. Only after that does the WeChat SDK register and ShareConfig hold
        // the teacher's share page and name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(wechatCalled());
        assertTrue(ShareConfig.targetUrl.endsWith("/html/wxhtml/share_teacher.html?userid=1003"));
        assertEquals("王老师", ShareConfig.title);
    }
}
