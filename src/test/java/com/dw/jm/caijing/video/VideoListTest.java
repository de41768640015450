/*
 * Exercises the video screens. VideoListActivity2 shows one ViewPager page per column under a tab
 * bar titled from the server's columns, and the older VideoListActivity switches the same columns
 * with its own tab views. Each column's RecyclerView is reached through TabPagerAdapter.getItem
 * and that fragment's view, so the tests wait until the pager has built the pages. Paging and
 * tapping reuse CourseListTest's scrollToEnd and tapRow.
 */
package com.dw.jm.caijing.video;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.TabPagerAdapter;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.z.api.cache.UserPrefs;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

import static com.dw.jm.caijing.course.CourseListTest.scrollToEnd;
import static com.dw.jm.caijing.course.CourseListTest.tapRow;
import static org.junit.Assert.assertEquals;

/** The video list: one page a column, paged, and the column names the server sends as tab titles. */
public class VideoListTest extends AppTest {

    private static RecyclerView column(ViewPager pager, int index) {
        // Reaches a column's list through the pager adapter's fragment. It needs that fragment's
        // view to have been created.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.fvl_rv);
    }

    @Test
    public void eachColumnListsItsVideosWithPaging() throws Exception {
        VideoListActivity2 activity = Robolectric.buildActivity(VideoListActivity2.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.av_vp);
        // Column 1 fills with five videos, and column 0 with its first page of ten. Scrolling
        // column 0 to the end loads four more, fourteen in all.
        waitUntil(() -> column(pager, 1) != null && column(pager, 1).getAdapter().getItemCount() == 5);
        RecyclerView all = column(pager, 0);
        waitUntil(() -> all.getAdapter().getItemCount() == 10);
        scrollToEnd(all);
        waitUntil(() -> all.getAdapter().getItemCount() == 14);

        // The fifth row of column 1 opens VideoPlayActivity with id 113 as an int. The default of
        // -1 makes a missing extra fail the check.
        Intent intent = tapRow(column(pager, 1), 4);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(113, intent.getIntExtra("id", -1));
    }

    @Test
    public void aPullDownToAnEmptyColumnClearsItsRows() throws Exception {
        VideoListActivity2 activity = Robolectric.buildActivity(VideoListActivity2.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.av_vp);
        waitUntil(() -> column(pager, 0) != null && column(pager, 0).getAdapter().getItemCount() == 10);
        // Empties the server's videos, then triggers column 0's pull-to-refresh through its
        // GSwipeRefreshLayout parent. An empty reply must clear the old rows rather than keep
        // them.
        StubServer.data().put("videos", new JSONArray());
        ((GSwipeRefreshLayout) column(pager, 0).getParent()).showRefreshing();
        waitUntil(() -> column(pager, 0).getAdapter().getItemCount() == 0);
    }

    @Test
    public void tabTitlesFollowTheColumnsTheServerSends() throws Exception {
        // Stores a cached column list before the screen starts. Tab 1 must then change to the
        // server's column name, so the fresh reply replaces the cached titles.
        new UserPrefs("video", true).edit().putString("columns", "[{\"id\":1,\"name\":\"旧栏目\"}]").apply();
        VideoListActivity2 activity = Robolectric.buildActivity(VideoListActivity2.class).setup().get();
        TabLayout tabs = activity.getActionBarHelper().getTabLayout();
        waitUntil(() -> "大盘解读".equals(String.valueOf(tabs.getTabAt(1).getText())));
        // Tab 0 is 全部 (all), ahead of the server's columns, and tab 3 shows the third column.
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("期货外汇", tabs.getTabAt(3).getText());
        // The bar evens its sides by giving the right box the back button's width.
        assertEquals(activity.findViewById(R.id.actionBarLeftRl).getWidth(),
                activity.findViewById(R.id.actionBarRightRl).getLayoutParams().width);
    }

    @Test
    public void theOlderScreenShowsTheSameColumns() throws Exception {
        // The older screen gets an empty Intent, and its tab text views fill from the same
        // columns. Tapping the fourth tab moves the pager to page 3.
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent()).setup().get();
        waitUntil(() -> "个股分析".equals(((TextView) activity.findViewById(R.id.av_tab_03)).getText().toString()));
        activity.findViewById(R.id.av_tab_04_rl).performClick();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.av_vp)).getCurrentItem());
    }
}
