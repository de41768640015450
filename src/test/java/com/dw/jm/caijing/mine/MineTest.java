/*
 * Robolectric tests of MainActivity's fourth tab for a guest, a user with no VIP, a regular member
 * and the anchor, against StubServer data. openMineTab opens the tab and waits for its header.
 * Each test then reads header texts and row visibility, and assertOpens clicks a row and compares
 * the screen it starts. AboutTest also uses dialog to read a dialog's message.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.live.push.SWCameraStreamingActivity;
import com.dw.jm.caijing.mine.bought.BoughtActivity;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.tearcher.FollowedTeacherListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: its header and rows for each kind of user, its refresh and where its rows lead. */
public class MineTest extends AppTest {

    static void assertOpens(Class<? extends Activity> screen, Activity activity, int id) {
        // As in HomeTest, the result of this first call is dropped and only the call after the
        // click is compared.
        lastStarted();
        activity.findViewById(id).performClick();
        assertEquals(screen.getName(), lastStarted().getComponent().getClassName());
    }

    /** The message of the latest two-button dialog. */
    static String dialog() {
        // Reads the latest dialog shown, whether or not it is still showing. With no dialog, or
        // one without da6_content, this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.da6_content)).getText().toString();
    }

    static MainActivity openMineTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.am_tab_04).performClick();
        // Waiting until fmine_name can be found means the tab's views are in place before the
        // caller reads them.
        waitUntil(() -> activity.findViewById(R.id.fmine_name) != null);
        return activity;
    }

    @Test
    public void loggedOutShowsDefaultsAndEveryRowOpensLogin() throws Exception {
        MainActivity activity = openMineTab();
        assertEquals("未登录", text(activity, R.id.fmine_name));
        assertEquals("点击登录", text(activity, R.id.fmine_intr));
        // A guest's balance shows as 0, while a logged-in user's shows with a decimal, as 0.0
        // below.
        assertEquals("0", text(activity, R.id.fmine_money));
        // Each of the seven rows, settings and about included, sends a guest to LoginActivity.
        for (int row : new int[]{R.id.fmine_userinfo_l, R.id.fmine_vip_l, R.id.fmine_account_l, R.id.fmine_buy_l,
                R.id.fmine_follow_l, R.id.fmine_set_l, R.id.fmine_about_l}) {
            assertOpens(LoginActivity.class, activity, row);
        }
    }

    @Test
    public void showsTheVipTierAndRedrawsOnPullDown() throws Exception {
        login("13800000001");
        MainActivity activity = openMineTab();
        assertEquals("小明", text(activity, R.id.fmine_name));
        assertEquals("刚开始学投资", text(activity, R.id.fmine_intr));
        assertEquals("VIP会员", text(activity, R.id.fmine_vip_name));
        assertEquals("去开通", text(activity, R.id.fmine_vip_intr));
        assertEquals("0.0", text(activity, R.id.fmine_money));

        // The stored user is changed on StubServer while the tab stays open, so the new values can
        // come only from the refresh below.
        StubServer.findUser("1001").put("vip_level", 101).put("vip_intro", "钻石 至2027").put("money", 88.5);
        // The spinner the pull shows fires the layout's refresh.
        ((GSwipeRefreshLayout) activity.findViewById(R.id.fmine_refresh_layout)).showRefreshing();
        // Level 101 shows as 钻石会员, while vip_intro and money show as stored.
        waitUntil(() -> "钻石会员".equals(text(activity, R.id.fmine_vip_name)));
        assertEquals("钻石 至2027", text(activity, R.id.fmine_vip_intr));
        assertEquals("88.5", text(activity, R.id.fmine_money));
    }

    @Test
    public void regularMemberSeesTheHeaderAndEachRowOpensItsScreen() throws Exception {
        login("13800000002");
        MainActivity activity = openMineTab();
        assertEquals("老张", text(activity, R.id.fmine_name));
        assertEquals("炒股十年", text(activity, R.id.fmine_intr));
        // The photo is checked through its controller's toString containing the image file name.
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.fmine_photo)).getController().toString().contains("photo_user.png"));
        assertEquals("普通会员", text(activity, R.id.fmine_vip_name));
        assertEquals("VIP会员 有效期至2026-12-31", text(activity, R.id.fmine_vip_intr));
        assertEquals("200.0", text(activity, R.id.fmine_money));
        // The live row stays hidden for a member who is not the anchor.
        assertEquals(View.GONE, activity.findViewById(R.id.fmine_live_l).getVisibility());

        assertOpens(UserInfoSetActivity.class, activity, R.id.fmine_userinfo_l);
        assertOpens(VipPayActivity.class, activity, R.id.fmine_vip_l);
        assertOpens(AccountActivity.class, activity, R.id.fmine_account_l);
        assertOpens(BoughtActivity.class, activity, R.id.fmine_buy_l);
        assertOpens(FollowedTeacherListActivity.class, activity, R.id.fmine_follow_l);
        assertOpens(SettingActivity.class, activity, R.id.fmine_set_l);
        assertOpens(AboutActivity.class, activity, R.id.fmine_about_l);
    }

    @Test
    public void anchorSeesOnlyTheLiveRowWhichStartsStreamingWithItsPermissions() throws Exception {
        login("13800000003");
        MainActivity activity = openMineTab();
        assertEquals("王老师", text(activity, R.id.fmine_name));
        for (int row : new int[]{R.id.fmine_vip_l, R.id.fmine_account_l, R.id.fmine_buy_l}) {
            // For the anchor, the VIP, account and bought rows are hidden.
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fmine_live_l).getVisibility());
        // The three permissions are granted before the click, so the live row goes straight to the
        // streaming screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertOpens(SWCameraStreamingActivity.class, activity, R.id.fmine_live_l);
    }
}
