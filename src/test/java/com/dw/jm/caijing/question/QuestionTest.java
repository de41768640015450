/*
 * Drives the Q&A tab of MainActivity through helpers that open the tab, read the list's adapter
 * and rows, switch between the two sub-tabs, pop the next started activity from the application,
 * and fill in and submit a WriteActivity. Each test changes the stub catalog or the UI, then polls
 * with waitUntil until the list reflects the change. The tests cover the header and labels for
 * each user role, pull-down and pull-up loading, asking, answering, a refused answer and deletion
 * by long press. The counts asserted follow from the question set in the class comment and a first
 * page of 10.
 */
package com.dw.jm.caijing.question;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.api.resources.ActionRegistry;
import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Q&A tab of MainActivity against the stub server's questions: 12 answered (ids 1-12, askers
 * 1001 and 1002 in turn) and 2 open (13 by 1002, 14 by 1001), newest first.
 */
public class QuestionTest extends AppTest {

    private MainActivity openQaTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.am_tab_03).performClick();
        // Waits for both the header name and at least one list item, so callers can read either
        // right away.
        waitUntil(() -> text(activity, R.id.fd_name).equals("王老师") && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.fa_rv);
    }

    private static int count(MainActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    private static JSONObject item(MainActivity activity, int position) {
        // Assumes the adapter is an AskAdapter whose items are JSONObjects; for any other adapter
        // the cast throws.
        return (JSONObject) ((AskAdapter) list(activity).getAdapter()).getItem(position);
    }

    private static void switchTab(MainActivity activity, int id, int count) throws Exception {
        activity.findViewById(id).performClick();
        // Waits for the exact count rather than for any change, so a list still showing the
        // previous tab only ends the wait if its count happens to match.
        waitUntil(() -> list(activity) != null && count(activity) == count);
    }

    private static Intent nextStarted() {
        // Each call pops one intent and returns null when nothing is queued, which the check on a
        // plain user's tap relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Writes the text in the WriteActivity the intent starts and taps "完成". */
    private static WriteActivity write(Intent intent, String text) {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        View done = write.findViewById(R.id.actionBarRightRl);
        // Done starts invisible and must turn visible once text is entered, so the form cannot be
        // submitted empty from the UI.
        assertEquals(View.INVISIBLE, done.getVisibility());
        ((EditText) write.findViewById(R.id.aw_edit)).setText(text);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        return write;
    }

    @Test
    public void tabLoadsHeaderAndListsSwitchesAndReloadsOnPullDown() throws Exception {
        login("13800000001");
        MainActivity activity = openQaTab();
        assertEquals("证券分析师，专注A股短线", text(activity, R.id.fd_intr));
        assertEquals("全部点评", text(activity, R.id.fd_tab_01));
        assertEquals("我的提问", text(activity, R.id.fd_tab_02));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fd_ask_rl).getVisibility());
        // All answered ones, one page.
        assertEquals(10, count(activity));
        waitUntil(() -> list(activity).getChildCount() > 0);
        View row = list(activity).getChildAt(0);
        assertEquals("老张", text(row, R.id.ia_name));
        assertEquals("高股息策略适合现在吗？", text(row, R.id.ia_content));
        assertEquals("王老师", text(row, R.id.ia_teacher));
        assertEquals("利率下行期间高股息仍有吸引力。", text(row, R.id.ia_content_a));

        // The user's own: 6 answered and the open 14.
        switchTab(activity, R.id.fd_tab_02_rl, 7);
        // Newest first: the open question 14 by user 1001 heads the seven, which are six answered
        // ones plus this open one.
        assertEquals(14, item(activity, 0).getInt("id"));
        assertFalse(item(activity, 0).getBoolean("is_ans"));

        // Answered meanwhile elsewhere: a pull-down reloads the lists.
        JSONObject question = Catalog.find("questions", "id", 14);
        // Answering 14 straight in the catalog means only a reload can show it, and the first tab
        // starting with 14 afterwards shows that the pull-down refetched both tabs.
        question.put("answer", "可以小仓位参与。").put("time_a", 1765000000).put("userid_t", "1003");
        ((GSwipeRefreshLayout) activity.findViewById(R.id.fd_refresh_layout)).showRefreshing();
        waitUntil(() -> item(activity, 0).getBoolean("is_ans"));
        switchTab(activity, R.id.fd_tab_01_rl, 10);
        assertEquals(14, item(activity, 0).getInt("id"));
    }

    @Test
    public void aRangeUpdateRedrawsItsRows() throws Exception {
        MainActivity activity = openQaTab();
        waitUntil(() -> list(activity).getChildCount() > 0);
        item(activity, 0).put("question", "高股息策略还适合吗？");
        // Posts the adapter with the range {0, 1}; row 0 is then expected to show the question
        // text just changed in its item.
        activity.postMessage(list(activity).getAdapter(), new int[]{0, 1});
        idleFor(200);
        assertEquals("高股息策略还适合吗？", text(list(activity).getChildAt(0), R.id.ia_content));
    }

    @Test
    public void loggedOutTapsOpenLoginAndLabelsFollowTheUser() throws Exception {
        MainActivity activity = openQaTab();
        // Logged out, both the second sub-tab and the ask button start LoginActivity instead of
        // acting.
        activity.findViewById(R.id.fd_tab_02_rl).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.fd_ask_rl).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("13800000003");
        // Logging in as user 1003 while the screen is open relabels both tabs and hides the ask
        // button.
        waitUntil(() -> text(activity, R.id.fd_tab_01).equals("我的点评"));
        assertEquals("未答提问", text(activity, R.id.fd_tab_02));
        assertEquals(View.GONE, activity.findViewById(R.id.fd_ask_rl).getVisibility());
    }

    @Test
    public void askingStoresTheQuestionAndReloadsTheList() throws Exception {
        login("13800000001");
        MainActivity activity = openQaTab();
        switchTab(activity, R.id.fd_tab_02_rl, 7);
        // A plain user's tap on an open question does nothing, and a long press offers no delete.
        waitUntil(() -> list(activity).getChildCount() > 0);
        list(activity).getChildAt(0).performClick();
        assertNull(nextStarted());
        Dialog shown = ShadowDialog.getLatestDialog();
        list(activity).getChildAt(0).performLongClick();
        // The latest dialog is the same object before and after the long press, so no new dialog
        // was opened.
        assertSame(shown, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.fd_ask_rl).performClick();
        WriteActivity write = write(nextStarted(), "现在适合定投吗？");
        waitUntil(write::isFinishing);
        assertEquals("提交成功", toast());
        // Seven becomes eight once the new question joins the user's list.
        waitUntil(() -> count(activity) == 8);
        // The screen takes the broadcast once, though its tabs listen to several actions.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ActionRegistry.getAction("postQuestionSuccess"))).size());
        assertEquals("现在适合定投吗？", item(activity, 0).getString("question"));
        assertEquals("小明", item(activity, 0).getString("nick"));
        // The stored question gets id 15, one past the highest existing id, and is first in the
        // catalog's list.
        assertEquals(15, Catalog.items("questions").getJSONObject(0).getInt("id"));
    }

    @Test
    public void teacherAnswersAnOpenQuestion() throws Exception {
        login("13800000003");
        MainActivity activity = openQaTab();
        assertEquals(View.GONE, activity.findViewById(R.id.fd_ask_rl).getVisibility());
        // The open ones of all users.
        switchTab(activity, R.id.fd_tab_02_rl, 2);
        waitUntil(() -> list(activity).getChildCount() > 0);
        list(activity).getChildAt(0).performClick();
        Intent intent = nextStarted();
        // The tapped row is the newest open question, so the editor is started for id 14.
        assertEquals(14, intent.getIntExtra("id", 0));
        WriteActivity write = write(intent, "可以小仓位参与。");
        waitUntil(write::isFinishing);
        assertEquals("提交成功", toast());
        // Answering 14 leaves one open question.
        waitUntil(() -> count(activity) == 1);

        switchTab(activity, R.id.fd_tab_01_rl, 10);
        JSONObject answered = item(activity, 0);
        assertEquals(14, answered.getInt("id"));
        assertTrue(answered.getBoolean("is_ans"));
        assertEquals("可以小仓位参与。", answered.getString("answer"));
        // The answer carries the name shown in the tab header.
        assertEquals("王老师", answered.getString("nick_t"));
    }

    @Test
    public void answerToAnAnsweredQuestionIsRefusedAndThePageStays() throws Exception {
        login("13800000003");
        // Question 12 already has an answer, and the editor is started for it straight from an
        // intent.
        WriteActivity write = write(new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("id", 12), "再补充一句。");
        waitUntil(() -> "该问题已回答".equals(toast()));
        // A further 300 ms gives a late finish the chance to show before the check.
        idleFor(300);
        assertFalse(write.isFinishing());
        // The stored answer is unchanged.
        assertEquals("利率下行期间高股息仍有吸引力。", Catalog.find("questions", "id", 12).getString("answer"));
    }

    /** Scrolls up a little and then down past the end of the list, as a pull-up does. */
    private static boolean pullUp(MainActivity activity) {
        list(activity).scrollBy(0, -100);
        list(activity).scrollBy(0, 100000);
        // The refresh state is read right after the scrolls, with no idling, so it tells whether
        // the pull-up started a load.
        return ((GSwipeRefreshLayout) activity.findViewById(R.id.fa_refresh_l)).isRefreshing();
    }

    @Test
    public void loadMoreAppendsThenAnEmptyPageStopsIt() throws Exception {
        login("13800000001");
        MainActivity activity = openQaTab();
        GSwipeRefreshLayout refresh = activity.findViewById(R.id.fa_refresh_l);
        assertTrue(pullUp(activity));
        waitUntil(() -> count(activity) == 12 && !refresh.isRefreshing());
        // The second page adds two, 12 in all; ids fall from 12 to 1, so position 10 holds
        // question 2.
        assertEquals(2, item(activity, 10).getInt("id"));
        // The next page is empty: no further pull-up asks again.
        assertTrue(pullUp(activity));
        waitUntil(() -> !refresh.isRefreshing());
        // Once an empty page has come back, a pull-up no longer starts refreshing and the count
        // stays at 12.
        assertFalse(pullUp(activity));
        assertEquals(12, count(activity));
    }

    @Test
    public void typeTwoUserDeletesByLongPress() throws Exception {
        login("13800000003");
        MainActivity activity = openQaTab();
        waitUntil(() -> list(activity).getChildCount() > 0);
        // The top row is question 12; confirming the delete dialog removes it from the list and
        // the catalog, leaving 9 rows with 11 on top.
        list(activity).getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除评论？", text(dialog.getWindow().getDecorView(), R.id.da6_content));
        dialog.findViewById(R.id.da6_ok).performClick();
        waitUntil(() -> count(activity) == 9);
        assertEquals(11, item(activity, 0).getInt("id"));
        assertNull(Catalog.find("questions", "id", 12));
    }
}
