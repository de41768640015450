/*
 * Robolectric tests for topping up the balance, the bill list, the bought tabs and the VIP screen,
 * run against the StubServer, whose JSON data holds each user and their bills. Each test logs in
 * by phone number, builds activities with Robolectric, taps their views, and waits with waitUntil
 * or idleFor for the asynchronous loads. It then checks both the screen text and the server's
 * data. The helpers drain the queue of started activities, lay out RecyclerView rows, post payment
 * notices to the stub server, and deliver WeChat pay responses. The paid flag that one test sets
 * is reset after every test.
 */
package com.dw.jm.caijing.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.f.a.b_2;
import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.MainActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.bill.BillListActivity;
import com.dw.jm.caijing.mine.bought.BoughtActivity;
import com.dw.jm.caijing.mine.bought.BoughtCourseListFragment;
import com.dw.jm.caijing.mine.bought.BoughtReportListFragment;
import com.dw.jm.caijing.mine.bought.BoughtVideoListFragment;
import com.dw.jm.caijing.mine.vip.SuperVipPayFragment;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.mine.vip.VipPayFragment;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportInfoActivity;
import com.dw.jm.caijing.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.z.api.database.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import stub.Catalog;
import stub.MoneyApi;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up by Alipay and WeChat Pay, the bills, the bought items and the VIP screen. */
public class MoneyTest extends AppTest {

    /**
     * The flag set to true in alipayPaidAddsTheTopUpToTheBalance is put back after every test, so
     * a test that does not set it always starts with false.
     */
    @After
    public void answerUnpaid() {
        b_2.setPaidForTest(false);
    }

    /** The last screen of the type that was started since the last call, or null. */
    private static Intent started(Class<?> type) {
        // Each call drains the application's whole queue of started activities, so intents of
        // other types are dropped, and a second call for the same screen returns null unless that
        // screen was started again.
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Keeps the latest match: for a queue of [Account, Bills, Account] and type Account,
            // the third intent is returned.
            last = type.getName().equals(next.getComponent().getClassName()) ? next : last;
        }
        return last;
    }

    /** The row as the list draws it. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at a fixed 480 x 800 first; without this findViewHolderForAdapterPosition finds no
        // holder and itemView cannot be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's orders and purchases on the server, the first made first. */
    private static JSONArray bills(String userid) throws Exception {
        // org.json's getJSONArray throws when the user id has no bills entry, so callers read this
        // only after an order is known to exist.
        return StubServer.data().getJSONObject("bills").getJSONArray(userid);
    }

    /**
     * login sets the current user first, so the account screen loads that user's balance when
     * setup() runs it through onCreate, onStart and onResume.
     */
    private static AccountActivity openAccount(String phone) throws Exception {
        login(phone);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /** A payment service's notice that the order is paid, to the notify url of the orders; the reply's status. */
    private static String notifyPaid(JSONObject order) throws Exception {
        // The notify url names the public host; swapping in the local port sends the notice to the
        // StubServer.
        String url = MoneyApi.NOTIFY_URL.replace("http://api.example", "http://127.0.0.1:" + StubServer.PORT);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        // Asking for the output stream turns the request into a POST whose JSON body carries the
        // order number, the amount and TRADE_SUCCESS.
        connection.getOutputStream().write(new JSONObject().put("out_trade_no", order.getString("out_trade_no"))
                .put("total_fee", order.getDouble("total_fee")).put("trade_status", "TRADE_SUCCESS").toString().getBytes("UTF-8"));
        // The buffer is sized from the reply's Content-Length and filled exactly by readFully, so
        // the stub's reply must declare its length.
        byte[] reply = new byte[connection.getContentLength()];
        new DataInputStream(connection.getInputStream()).readFully(reply);
        // The tests expect "success" when the notice matches a stored order and amount, and "fail"
        // otherwise.
        return new JSONObject(new String(reply, "UTF-8")).getString("status");
    }

    /** WeChat's answer to the pay request, handed to the app as the WeChat app hands it. */
    private static WXPayEntryActivity answerFromWeChat(int errCode) {
        // The response is serialized into a Bundle the way the SDK does, and the token pair is
        // added alongside it; MMessageActV2.send then starts WXPayEntryActivity with that bundle
        // as extras.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The intent that send started is built into a real activity, so the entry screen's
        // lifecycle runs with WeChat's extras.
        return Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup().get();
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        // User 1001 starts at 0; the default option costs ¥10, and option 03 switches the amount
        // to ¥200.
        AccountActivity activity = openAccount("13800000001");
        assertEquals("0.0元", text(activity, R.id.aa_money));
        assertEquals("确认支付 ¥10", text(activity, R.id.aa_pay));
        activity.findViewById(R.id.fvp_s_rl_03).performClick();
        assertEquals("确认支付 ¥200", text(activity, R.id.aa_pay));

        // Alipay is the default method; with the paid flag false the payment ends in 支付失败 and the
        // screen closes, yet the order is already on the server as 待支付.
        activity.findViewById(R.id.aa_pay).performClick();
        waitUntil(() -> "支付失败".equals(toast()));
        assertTrue(activity.isFinishing());
        JSONObject order = bills("1001").getJSONObject(0);
        assertEquals("支付宝充值", order.getString("pay_type_"));
        assertEquals(200, order.getDouble("total_fee"), 0);
        assertEquals("待支付", order.getString("state_str"));

        // A notice of another amount or of no order pays nothing.
        assertEquals("fail", notifyPaid(new JSONObject(order.toString()).put("total_fee", 0.01)));
        assertEquals("fail", notifyPaid(new JSONObject(order.toString()).put("out_trade_no", "1")));
        assertEquals("待支付", order.getString("state_str"));
        assertEquals(0, StubServer.findUser("1001").getDouble("money"), 0);
        // The screen's refresh, 2 s after the answer, ends within this test.
        idleFor(3000);
    }

    @Test
    public void alipayPaidAddsTheTopUpToTheBalance() throws Exception {
        // With the flag true the Alipay step reports success; option 02 is the ¥100 choice, as the
        // balance check below shows.
        b_2.setPaidForTest(true);
        AccountActivity activity = openAccount("13800000001");
        activity.findViewById(R.id.fvp_s_rl_02).performClick();
        activity.findViewById(R.id.aa_pay).performClick();
        waitUntil(() -> "支付成功".equals(toast()));
        assertTrue(activity.isFinishing());
        // The balance is refreshed from the server after the screen closes, so the check polls
        // until the cached user holds 100.
        waitUntil(() -> User.getCurrentUser().getMoney() == 100);
        assertEquals("已成功", bills("1001").getJSONObject(0).getString("state_str"));
    }

    @Test
    public void weChatPayHandsTheRequestToWeChatAndItsAnswerClosesTheScreen() throws Exception {
        // aa_wxpay_l switches the method to WeChat Pay before paying.
        AccountActivity activity = openAccount("13800000001");
        activity.findViewById(R.id.aa_wxpay_l).performClick();
        activity.findViewById(R.id.aa_pay).performClick();
        // The SDK logs the request type once the request's fields pass its check; WeChat is not
        // installed here, so it hands the request to no pay screen.
        waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("sendReq, req type = " + ConstantsAPI.COMMAND_PAY_BY_WX)));
        JSONObject order = bills("1001").getJSONObject(0);
        assertEquals("微信充值", order.getString("pay_type_"));
        assertEquals("待支付", order.getString("state_str"));

        // WeChat Pay tells the server, and tells it again; the top-up counts once.
        assertEquals("success", notifyPaid(order));
        assertEquals("success", notifyPaid(order));
        // 10 is the default ¥10 amount, counted once although two notices arrived.
        assertEquals(10, StubServer.findUser("1001").getDouble("money"), 0);
        assertEquals("已成功", order.getString("state_str"));

        // A cancelled payment leaves the screen open; a paid one closes it and refreshes the balance.
        assertTrue(answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        // Gives the account screen time to react to the cancel before checking that it is still
        // open.
        idleFor(100);
        assertFalse(activity.isFinishing());
        assertTrue(answerFromWeChat(BaseResp.ErrCode.ERR_OK).isFinishing());
        // The balance of 10 comes from the notices above; the ERR_OK answer only closes the screen
        // and triggers the refresh.
        waitUntil(activity::isFinishing);
        waitUntil(() -> User.getCurrentUser().getMoney() == 10);
    }

    @Test
    public void billsListTheOrdersWithAmountDateAndState() throws Exception {
        // User 1002 already has two bills: a +299 top-up and a −99 balance purchase, and 299 − 99
        // gives the 200.0 shown. The WeChat order makes a third.
        AccountActivity account = openAccount("13800000002");
        assertEquals("200.0元", text(account, R.id.aa_money));
        account.findViewById(R.id.aa_wxpay_l).performClick();
        account.findViewById(R.id.aa_pay).performClick();
        waitUntil(() -> bills("1002").length() == 3);
        // The action bar's right button opens the bill list.
        account.findViewById(R.id.actionBarRightRl).performClick();
        BillListActivity activity = Robolectric.buildActivity(BillListActivity.class, started(BillListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.abl_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        // The new unpaid order is the top row; its amount has no sign, while the paid top-up shows
        // +299 and the purchase −99.
        View unpaid = row(list, 0);
        assertEquals("微信充值", text(unpaid, R.id.ib_content));
        assertEquals("10", text(unpaid, R.id.ib_money));
        assertEquals("待支付", text(unpaid, R.id.ib_state));
        // The state text colour differs between the unpaid row and the paid one.
        assertEquals(0xFFFDAB22, ((TextView) unpaid.findViewById(R.id.ib_state)).getCurrentTextColor());
        View bought = row(list, 1);
        assertEquals("余额购买", text(bought, R.id.ib_content));
        assertEquals("-99", text(bought, R.id.ib_money));
        View paid = row(list, 2);
        assertEquals("+299", text(paid, R.id.ib_money));
        assertEquals("已成功", text(paid, R.id.ib_state));
        assertEquals(0xFF13B4FF, ((TextView) paid.findViewById(R.id.ib_state)).getCurrentTextColor());
        // The expected time is formatted in the JVM's default zone with the same MM-dd HH:mm
        // pattern, so the check holds whatever zone the test runs in.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1764999999000L)), text(paid, R.id.ib_time));
        assertEquals(View.GONE, activity.findViewById(R.id.abl_no_l).getVisibility());
    }

    @Test
    public void billsShowTheHintWhenThereAreNone() throws Exception {
        // User 1001 has no bills before any order, so the empty hint becomes visible once the list
        // has loaded.
        login("13800000001");
        BillListActivity activity = Robolectric.buildActivity(BillListActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.abl_no_l).getVisibility() == View.VISIBLE);
    }

    /**
     * Matches the exact class, not subclasses, and fails the test with the class name when no such
     * fragment is attached.
     */
    private static <T extends Fragment> T fragment(BoughtActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The mine tab's layout appears asynchronously, so the buy entry is awaited before it is
     * tapped.
     */
    private static BoughtActivity openBought(String phone) throws Exception {
        login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_04).performClick();
        waitUntil(() -> main.findViewById(R.id.fmine_buy_l) != null);
        main.findViewById(R.id.fmine_buy_l).performClick();
        BoughtActivity activity = Robolectric.buildActivity(BoughtActivity.class, started(BoughtActivity.class)).setup().get();
        // Moving to the last page makes the pager create the third fragment; the wait then ensures
        // all three tab fragments exist before tests look them up.
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.ab_vp).setCurrentItem(2);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        return activity;
    }

    @Test
    public void boughtTabsListThePurchasesAndOpenTheirPages() throws Exception {
        // A report and a video are added to user 1002's purchases before the screen loads, so each
        // tab lists exactly one row; the course row is the course this user already owns.
        JSONArray purchases = Catalog.purchases(StubServer.findUser("1002"));
        purchases.put(new JSONObject().put("type", "report").put("pid", 302));
        purchases.put(new JSONObject().put("type", "video").put("pid", 103));
        BoughtActivity activity = openBought("13800000002");
        // Each row pairs a tab's fragment with its list, its title view, the expected title, the
        // page a tap opens, and the id that page must receive.
        Object[][] tabs = {{BoughtCourseListFragment.class, R.id.acl_rv, R.id.ic_title, "价值投资必修课", CourseInfoActivity.class, 202},
                {BoughtReportListFragment.class, R.id.arl_rv, R.id.ir_title, "新能源行业深度报告", ReportInfoActivity.class, 302},
                {BoughtVideoListFragment.class, R.id.fvl_rv, R.id.iv_name, "K线形态入门", VideoPlayActivity.class, 103}};
        for (Object[] tab : tabs) {
            View root = fragment(activity, (Class<Fragment>) tab[0]).getView();
            RecyclerView list = root.findViewById((int) tab[1]);
            waitUntil(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(tab[3], text(row(list, 0), (int) tab[2]));
            row(list, 0).performClick();
            // Tapping the row starts the detail page with the item's pid as its "id" extra.
            assertEquals(tab[5], started((Class) tab[4]).getIntExtra("id", 0));
        }
    }

    @Test
    public void boughtTabsShowTheirHintsWhenNothingIsBought() throws Exception {
        // User 1001 has bought nothing; hints[i] is the empty hint of tabs[i].
        BoughtActivity activity = openBought("13800000001");
        int[] hints = {R.id.acl_no_bought_l, R.id.arl_no_bought_l, R.id.fvl_no_bought_l};
        Class[] tabs = {BoughtCourseListFragment.class, BoughtReportListFragment.class, BoughtVideoListFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View hint = fragment(activity, (Class<Fragment>) tabs[i]).getView().findViewById(hints[i]);
            waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void vipTabsLoadTheirPricesAndATapSelectsAnOption() throws Exception {
        login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_04).performClick();
        waitUntil(() -> main.findViewById(R.id.fmine_vip_l) != null);
        main.findViewById(R.id.fmine_vip_l).performClick();
        VipPayActivity activity = Robolectric.buildActivity(VipPayActivity.class, started(VipPayActivity.class)).setup().get();
        View normal = null, vipSuper = null;
        // The super check comes first, so a SuperVipPayFragment is never taken as the normal tab
        // even if it extends VipPayFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperVipPayFragment) {
                vipSuper = fragment.getView();
            } else if (fragment instanceof VipPayFragment) {
                normal = fragment.getView();
            }
        }
        // In each option, the first child holds the duration label at index 0 and the price at
        // index 1.
        TextView normalPrice = (TextView) ((ViewGroup) ((ViewGroup) normal.findViewById(R.id.fvp_s_rl_01)).getChildAt(0)).getChildAt(1);
        TextView superPrice = (TextView) ((ViewGroup) ((ViewGroup) vipSuper.findViewById(R.id.fvp_s_rl_06)).getChildAt(0)).getChildAt(1);
        // Both tabs load their prices from the server; 30 is the normal tab's first option and
        // 2298 the super tab's option 06.
        waitUntil(() -> "30".equals(normalPrice.getText().toString()) && "2298".equals(superPrice.getText().toString()));
        assertEquals("老张", text(normal, R.id.fvp_name));
        assertEquals("老张", text(vipSuper, R.id.fvp_name));
        assertEquals("1个月", ((TextView) ((ViewGroup) normalPrice.getParent()).getChildAt(0)).getText().toString());

        // A tap gives option 03 the selected background and puts option 01 back to the plain one;
        // backgrounds are compared by the resource they were inflated from.
        View option = normal.findViewById(R.id.fvp_s_rl_03);
        option.performClick();
        assertEquals(R.drawable.r_00_s1_13b4ff_c2, shadowOf(option.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.r_00_s1_97_c2, shadowOf(normal.findViewById(R.id.fvp_s_rl_01).getBackground()).getCreatedFromResId());
    }
}
