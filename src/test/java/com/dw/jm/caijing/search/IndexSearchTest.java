/*
 * Types keywords into the search screen and checks the mixed result list. Matching courses and
 * teachers appear as rows with a type label, a tapped teacher row opens that teacher's page, and
 * an unmatched keyword empties the list.
 */
package com.dw.jm.caijing.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.tearcher.TeacherInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.dw.jm.caijing.course.CourseListTest.tapRow;
import static org.junit.Assert.assertEquals;

public class IndexSearchTest extends AppTest {

    /**
     * Reads a TextView from the row bound at the given adapter position. This throws if that row
     * has not been laid out, which is why the test idles before reading.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWhatMatchesTheKeywordAndOpensIt() throws Exception {
        IndexSearchActivity activity = Robolectric.buildActivity(IndexSearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.actionBarSearchEt);
        RecyclerView list = activity.findViewById(R.id.as_rc);
        // Setting the text alone starts the search, with no submit press, and three matches are
        // expected.
        search.setText("期货");
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // idleFor(50) lets the list lay out its new rows, so findViewHolderForAdapterPosition
        // finds them.
        idleFor(50);
        assertEquals("期货交易系统", row(list, 0, R.id.is_text));
        assertEquals("课程", row(list, 0, R.id.is_text2));
        assertEquals("期货入门第一课", row(list, 1, R.id.is_text));
        assertEquals("陈老师", row(list, 2, R.id.is_text));
        // tapRow returns the intent the tap started. The teacher row passes its id as a String
        // extra, not an int.
        Intent intent = tapRow(list, 2);
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2002", intent.getStringExtra("userid"));

        // A keyword with no match must empty the list rather than keep the previous rows.
        search.setText("没有这个词");
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
    }
}
