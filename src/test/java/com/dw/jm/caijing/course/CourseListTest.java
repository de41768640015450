package com.dw.jm.caijing.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The course list: its pages by the "count" offset, pull-down and rows; its helpers serve the other lists' tests. */
public class CourseListTest extends AppTest {

    /** Scrolls a user's way to the end of the list, where the next page is asked for. */
    public static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollBy(0, -100000);
        idleFor(50);
        list.scrollBy(0, 100000);
    }

    /** Taps a row and returns the screen it started. */
    public static Intent tapRow(RecyclerView list, int position) throws Exception {
        lastStarted();
        list.scrollToPosition(position);
        idleFor(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return lastStarted();
    }

    @Test
    public void pagesThroughTheCoursesUntilAnEmptyPage() throws Exception {
        login("13800000001");
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acl_rv);
        GSwipeRefreshLayout refresh = activity.findViewById(R.id.acl_refresh_l);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && !refresh.isRefreshing());
        Intent intent = tapRow(list, 11);
        assertEquals(CourseInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(212, intent.getIntExtra("id", -1));

        // The third page is empty: it says so, and the end of the list asks no more.
        scrollToEnd(list);
        waitUntil(() -> ShadowToast.getLatestToast() != null && !refresh.isRefreshing());
        assertEquals("没有更多了", toast());
        scrollToEnd(list);
        assertFalse(refresh.isRefreshing());
        assertEquals(12, list.getAdapter().getItemCount());

        // A pull-down starts again from the first page and lets the end load more.
        refresh.showRefreshing();
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }
}
