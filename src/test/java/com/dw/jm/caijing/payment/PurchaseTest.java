/*
 * Covers buying a locked item from its page. Each test logs in, opens a page through PageTest.open
 * with an item id, waits for the pay panel to become visible and taps buy. assertStarted then
 * reads the next activity the page started. The outcomes checked are the login screen for a
 * logged-out user, a top-up dialog that leads to AccountActivity when the balance is short, and a
 * paid purchase. That purchase hides the panel and updates the balance, purchases and bills on the
 * stub server.
 */
package com.dw.jm.caijing.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.AccountActivity;
import com.dw.jm.caijing.play.PageTest;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportInfoActivity;
import com.z.api.database.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.Catalog;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends PageTest {

    /**
     * Pops the next started intent from the page's shadow, so each call consumes one start; if the
     * page started nothing, the intent is null and getComponent throws.
     */
    private static void assertStarted(Activity page, Class<?> screen) {
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void buyingLoggedOutOpensLogin() throws Exception {
        login("13800000001");
        network(ConnectivityManager.TYPE_WIFI);
        CourseInfoActivity page = open(CourseInfoActivity.class, 204);
        waitUntil(() -> page.findViewById(R.id.alp_pay_l).getVisibility() == View.VISIBLE);
        // The logout happens after the page has loaded as a logged-in user, so the buy tap reaches
        // the logged-out branch of a page that already shows its pay panel.
        User.getCurrentUser().logout();
        page.findViewById(R.id.alp_buy_l).performClick();
        assertStarted(page, LoginActivity.class);
    }

    @Test
    public void balanceBelowThePriceOffersTopUp() throws Exception {
        login("13800000001");
        ReportInfoActivity page = open(ReportInfoActivity.class, 302);
        waitUntil(() -> page.findViewById(R.id.ar_pay_l).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.ar_buy_l).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("余额不足，是否前往充值？", ((TextView) dialog.findViewById(R.id.da6_content)).getText().toString());
        dialog.findViewById(R.id.da6_ok).performClick();
        assertStarted(page, AccountActivity.class);
        // Choosing top-up must not buy anything: user 1001 still lacks report 302 on the stub
        // server.
        assertFalse(Catalog.bought(StubServer.findUser("1001"), "report", 302));
    }

    @Test
    public void purchasePaysFromTheBalanceAndReloadsAsBought() throws Exception {
        login("13800000002");
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayActivity page = open(VideoPlayActivity.class, 105);
        waitUntil(() -> page.findViewById(R.id.alp_pay_l).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.alp_buy_l).performClick();
        waitUntil(() -> page.findViewById(R.id.alp_pay_l).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.vp_pay_intr).getVisibility());
        // The expected 181 together with the bill of -19 below means a starting balance of 181 +
        // 19 = 200 for user 1002.
        waitUntil(() -> User.getCurrentUser().getMoney() == 181);

        JSONObject user = StubServer.findUser("1002");
        assertEquals(181, user.getDouble("money"), 0);
        // Index 1 means the new purchase follows one earlier entry in the purchase list of user
        // 1002.
        assertEquals("{\"type\":\"video\",\"pid\":105}", Catalog.purchases(user).get(1).toString());
        JSONArray bills = StubServer.data().getJSONObject("bills").getJSONArray("1002");
        // The newest bill is taken as the last one in the array, the one this purchase just added.
        JSONObject bill = bills.getJSONObject(bills.length() - 1);
        assertEquals("成交量的秘密", bill.getString("name"));
        assertEquals(-19, bill.getDouble("total_fee"), 0);
        assertEquals("已成功", bill.getString("state_str"));
    }
}
