/*
 * Robolectric test of the live list in MainActivity's second tab, using the helpers of
 * LivePlayTest. It reads three list rows for intro, teacher, live flag and price, and checks that
 * a guest's click starts LoginActivity. It then uses anchor calls to switch live 401 on and off
 * while the list reloads after a login and after a refresh sent straight to LiveIndexFragment.
 */
package com.dw.jm.caijing.live;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.live.LivePlayActivity;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.dw.jm.caijing.live.LivePlayTest.anchor;
import static com.dw.jm.caijing.live.LivePlayTest.row;
import static com.dw.jm.caijing.live.LivePlayTest.rows;
import static com.dw.jm.caijing.live.LivePlayTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The live tab: the list, its reloads, and a row that opens a live after login. */
public class LiveTabTest extends AppTest {

    @Test
    public void listsTheLivesAndOpensOneAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_02).performClick();
        // The tab click makes the list fragment, so the wait first checks that fli_rv exists
        // before counting its three rows.
        waitUntil(() -> main.findViewById(R.id.fli_rv) != null && rows(main, R.id.fli_rv) == 3);
        assertEquals("王老师盘中实战直播", text(row(main, R.id.fli_rv, 0), R.id.ili_intr));
        assertEquals("王老师", text(row(main, R.id.fli_rv, 0), R.id.ili_teacher_name));
        assertEquals(View.GONE, row(main, R.id.fli_rv, 0).findViewById(R.id.ili_ing_rl).getVisibility());
        assertEquals("免费", text(row(main, R.id.fli_rv, 0), R.id.ili_vip));
        // Row 2 is a priced live already on air; row 0 is free and stays off air until the anchor
        // starts it below.
        assertEquals(View.VISIBLE, row(main, R.id.fli_rv, 2).findViewById(R.id.ili_ing_rl).getVisibility());
        assertEquals("¥19", text(row(main, R.id.fli_rv, 2), R.id.ili_vip));

        // A guest is sent to log in first.
        row(main, R.id.fli_rv, 0).performClick();
        assertNotNull(started(LoginActivity.class));

        // The anchor goes on; the list reloads on the login, and again on a pull-down after the end.
        String token = login("13800000003").getToken();
        anchor(token, "startLive", new JSONObject());
        login("13800000002");
        waitUntil(() -> row(main, R.id.fli_rv, 0).findViewById(R.id.ili_ing_rl).getVisibility() == View.VISIBLE);
        anchor(token, "endLive", new JSONObject().put("is_save", false));
        // The fragment is found by type among those the activity holds, and the refresh is called
        // on it directly, as a pull-down would. If none matches, nothing reloads and the wait
        // below times out.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof LiveIndexFragment) {
                ((LiveIndexFragment) tab).onRefresh(SwipeRefreshEvent.REFRESH);
            }
        }
        waitUntil(() -> row(main, R.id.fli_rv, 0).findViewById(R.id.ili_ing_rl).getVisibility() == View.GONE);

        row(main, R.id.fli_rv, 0).performClick();
        // Now that a user is logged in, the same click opens the live, passing its id 401.
        assertEquals(401, started(LivePlayActivity.class).getIntExtra("id", 0));
    }
}
