/*
 * Checks the app's start: the main screen opens on the home tab, tab switches hide and reuse
 * fragments rather than replace them, and a login through AppTest returns the stub user with a
 * token and nick.
 */
package com.dw.jm.caijing;

import android.support.v4.app.Fragment;

import com.dw.jm.caijing.main.MainFragment;
import com.dw.jm.caijing.mine.MineFragment;
import com.z.api.database.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startsOnHomeTabAndKeepsTabsAlive() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.am_fl);
        assertTrue(home instanceof MainFragment);
        assertTrue(activity.findViewById(R.id.am_tab_01).isSelected());

        activity.findViewById(R.id.am_tab_04).performClick();
        // Opening the mine tab adds its fragment beside home, which is hidden, not removed.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        assertTrue(home.isHidden());
        activity.findViewById(R.id.am_tab_01).performClick();
        waitUntil(() -> !home.isHidden());
        // The same home instance is still first in the manager, so it was kept, not rebuilt.
        assertSame(home, activity.getSupportFragmentManager().getFragments().get(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof MineFragment);
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        User user = login("13800000002");
        assertNotNull(user.getToken());
        assertEquals("老张", user.getNick());
    }
}
