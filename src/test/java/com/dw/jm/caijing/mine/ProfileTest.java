/*
 * Drives the profile editor end to end under Robolectric. edit() clicks a profile row and takes
 * the start-for-result request the click recorded. It builds the ReviseActivity from that intent,
 * types the text and taps save. When the editor finishes, it hands the editor's result back to the
 * profile screen. The test then checks the empty-nick refusal, the 15-character cut and an emptied
 * signature against the profile screen, the MainActivity mine tab and the stub server's stored
 * user.
 */
package com.dw.jm.caijing.mine;

import android.widget.EditText;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

import static com.dw.jm.caijing.mine.MineTest.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The profile: nick and signature edited in ReviseActivity, saved, sent and shown in the mine tab. */
public class ProfileTest extends AppTest {

    /** Opens the editor from the row as the profile does, types the text and saves. */
    private static ReviseActivity edit(UserInfoSetActivity profile, int row, String typed) {
        profile.findViewById(row).performClick();
        // In Robolectric the row click only records the start-for-result and launches nothing, so
        // the request's intent is taken here and used to build the editor by hand.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class, request.intent).setup().get();
        ((EditText) revise.findViewById(R.id.etRevise)).setText(typed);
        revise.findViewById(R.id.actionBarRightRl).performClick();
        // Only a finished editor has a result to deliver; a refused save leaves it open, so
        // receiveResult is skipped and the profile keeps its old text.
        if (revise.isFinishing()) {
            shadowOf(profile).receiveResult(request.intent, shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
        }
        return revise;
    }

    @Test
    public void editedNickAndSignatureAreSavedSentAndShownInTheMineTab() throws Exception {
        login("13800000001");
        MainActivity main = openMineTab();
        UserInfoSetActivity profile = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        assertEquals("小明", text(profile, R.id.au_name));
        assertEquals("刚开始学投资", text(profile, R.id.au_intr));

        // The nick may not be empty and keeps at most 15 characters.
        ReviseActivity refused = edit(profile, R.id.au_name_l, "");
        assertFalse(refused.isFinishing());
        waitUntil(() -> "修改不能为空".equals(toast()));
        // Seventeen characters are typed; the assertions below expect the first 15 to be kept and
        // the counter of characters left to show 0.
        ReviseActivity cut = edit(profile, R.id.au_name_l, "一二三四五六七八九十甲乙丙丁戊己庚");
        assertEquals("0", text(cut, R.id.tvLeftLength));
        assertEquals("一二三四五六七八九十甲乙丙丁戊", text(profile, R.id.au_name));
        waitUntil(() -> "一二三四五六七八九十甲乙丙丁戊".equals(text(main, R.id.fmine_name)));

        // The signature may be emptied.
        edit(profile, R.id.au_intr_l, "");
        assertEquals("", text(profile, R.id.au_intr));
        // The server write is polled rather than asserted, and the nick check after it shows that
        // saving the signature left the earlier nick of user 1001 unchanged.
        waitUntil(() -> "".equals(StubServer.findUser("1001").getString("intr")));
        assertEquals("一二三四五六七八九十甲乙丙丁戊", StubServer.findUser("1001").getString("nick"));
        waitUntil(() -> "".equals(text(main, R.id.fmine_intr)));
    }
}
