/*
 * Checks the settings screen against per-user storage and the logout flow. The mobile-playback
 * switch is read back through UserPrefs under the name "switch" and the key play_network. The
 * tests expect that value to be kept apart for each logged-in user and to be emptied by
 * UserPrefs.clearAll. Logout is followed from the confirm dialog through the cleared current user,
 * the finished settings screen, the started LoginActivity and the mine tab label, and ends with
 * the stub server refusing the old token.
 */
package com.dw.jm.caijing.mine;

import android.widget.Switch;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.z.api.cache.UserPrefs;
import com.z.api.database.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.AccountApi;
import stub.StubServer;

import static com.dw.jm.caijing.mine.MineTest.dialog;
import static com.dw.jm.caijing.mine.MineTest.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings: the mobile-network playback switch and logout. */
public class SettingTest extends AppTest {

    @Test
    public void mobilePlaybackSwitchIsStoredForEachUser() throws Exception {
        login("13800000001");
        Switch mobile = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.as_switch);
        assertFalse(mobile.isChecked());
        mobile.performClick();
        // where the player reads it
        assertTrue(new UserPrefs("switch").getPrefs().getBoolean("play_network", false));

        // Logging in as a second user must show that user's own value, false by default, both in
        // the prefs and in a freshly built settings screen.
        login("13800000002");
        assertFalse(new UserPrefs("switch").getPrefs().getBoolean("play_network", false));
        assertFalse(((Switch) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.as_switch)).isChecked());
    }

    @Test
    public void clearingTheUsersCachesTurnsTheSwitchOff() throws Exception {
        login("13800000001");
        new UserPrefs("switch").edit().putBoolean("play_network", true).commit();
        // clearAll(false) is expected to drop the value committed just before for the current
        // user, so the read falls back to its false default.
        UserPrefs.clearAll(false);
        assertFalse(new UserPrefs("switch").getPrefs().getBoolean("play_network", false));
    }

    @Test
    public void logoutAsksThenLogsOutTellsTheTabsAndOpensLogin() throws Exception {
        // The token is taken before logout so that the server check at the end can still use it
        // after the session is gone.
        String token = login("13800000002").getToken();
        MainActivity main = openMineTab();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.as_logout).performClick();
        assertEquals("确认退出登录?", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();

        assertNull(User.getCurrentUser());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
        waitUntil(() -> "未登录".equals(text(main, R.id.fmine_name)));
        // Polls until the stub server rejects the old token by throwing Refused; a call that
        // succeeds means the logout has not reached the server yet, so the wait continues.
        waitUntil(() -> {
            try {
                AccountApi.getUserInfo(new JSONObject(), token);
                return false;
            } catch (StubServer.Refused ended) {
                return true;
            }
        });
    }
}
