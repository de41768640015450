/*
 * Pages through ReportListActivity. The test waits for the first 10 reports and checks that a
 * pull-down refresh stops after its reply with the same 10. It then scrolls to the end to load 2
 * more. Finally it taps the last row with the CourseListTest helpers and checks the
 * ReportInfoActivity intent and the row's price.
 */
package com.dw.jm.caijing.report;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.dw.jm.caijing.course.CourseListTest.scrollToEnd;
import static com.dw.jm.caijing.course.CourseListTest.tapRow;
import static org.junit.Assert.assertEquals;

public class ReportListTest extends AppTest {

    @Test
    public void pagesThroughTheReportsAndOpensARow() throws Exception {
        login("13800000001");
        ReportListActivity activity = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.arl_rv);
        GSwipeRefreshLayout refresh = activity.findViewById(R.id.arl_refresh_l);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // The spinner of a pull-down stops with the reply.
        refresh.showRefreshing();
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && !refresh.isRefreshing());
        // Position 11 is the twelfth and last row, whose report id is expected to be 312.
        Intent intent = tapRow(list, 11);
        assertEquals(ReportInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(312, intent.getIntExtra("id", -1));
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this read
        // relies on the list still being scrolled to its end.
        assertEquals("¥9.9", ((TextView) list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.ir_price)).getText());
    }
}
