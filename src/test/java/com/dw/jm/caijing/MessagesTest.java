/*
 * Drives the app's screens through server replies that carry messages: a wrong login code, the
 * once-a-day news and activity page, an operator's two-button dialog, an expired login, a guest's
 * call that needs a login, refused rights, and replies that arrive with no screen open. Each test
 * builds screens with Robolectric, taps their views, and lets AppTest's helpers run the main
 * looper until the stub server's reply has been handled. Within a test, ShadowDialog's list keeps
 * every dialog shown so far. For that reason, several tests compare dialog counts against a
 * baseline taken after earlier replies have settled.
 */
package com.dw.jm.caijing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.BaseApplication;
import com.app.api.WebViewActivity;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.dialog.WebViewDialog;
import com.app.api.resources.ApiPaths;
import com.app.api.toast.MarqueeToast;
import com.dw.jm.caijing.play.live.LivePlayActivity;
import com.z.api.database.User;
import com.z.api.net.HttpPostTask;
import com.z.api.view.BaseWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Catalog;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and the messages any server reply may carry, shown through ApiPaths and THApp. */
public class MessagesTest extends AppTest {

    /**
     * Matches with isInstance, so subclasses of the type count too, and dialogs already dismissed
     * still count; the tests wait on this number growing.
     */
    private static long shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /**
     * Walks the whole list and keeps the last match, so with several dialogs of the type the
     * latest one shown is returned; null if there is none.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    @Test
    public void refusesAWrongCodeWithTheServersToast() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.al_phone)).setText("13800000001");
        activity.findViewById(R.id.al_get_code).performClick();
        // The first toast answers the get-code request, so once it is shown the stub has sent the
        // code read next.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        ((EditText) activity.findViewById(R.id.al_code)).setText(StubServer.getSmsCode("13800000001") + "1");
        activity.findViewById(R.id.al_login).performClick();
        // Two toasts: the one from the code request and then the login reply's refusal.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tt_text)).getText());
        assertNull(User.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsTheNewsAndTheActivityPageOnceADay() throws Exception {
        // The main screen is opened before the login so that a screen exists to show the messages
        // the login reply carries.
        Robolectric.buildActivity(MainActivity.class).setup();
        login("13800000001");
        waitUntil(() -> shown(NewsDialog.class) == 1 && shown(WebViewDialog.class) > 0);
        assertEquals("今晚八点王老师直播解盘", text(latest(NewsDialog.class), R.id.da6_content));
        // Idling a second lets any further pages from the login reply arrive, so the baseline
        // below holds all of them.
        idleFor(1000);
        long pages = shown(WebViewDialog.class);

        // The next reply carries them again: both were shown today already.
        User.refreshUserInfo();
        // Idles rather than waits, because what is checked is that no new dialog appears.
        idleFor(1000);
        assertEquals(1, shown(NewsDialog.class));
        assertEquals(pages, shown(WebViewDialog.class));
    }

    @Test
    public void opensTheActionOfTheOperatorsDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        login("13800000001");
        // The operator's two-button dialog comes with the refreshed user info after the login.
        User.refreshUserInfo();
        waitUntil(() -> shown(TwoButtonDialog.class) == 1);
        TwoButtonDialog dialog = latest(TwoButtonDialog.class);
        assertEquals("新用户专享活动已开始", text(dialog, R.id.da6_content));
        // Drains the activities started so far, so the next call returns only what the dialog's
        // button starts.
        lastStarted();
        // The cancel button of this dialog carries the operator's action and opens WebViewActivity
        // with the reply's title and URL.
        dialog.findViewById(R.id.da6_cancel).performClick();
        Intent intent = lastStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("活动详情", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url").endsWith("/files/activity.html"));
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        login("13800000002");
        idleFor(1000);
        // Baseline taken after the login's own dialogs have settled, so the wait below sees only
        // the expiry dialog.
        long before = shown(TwoButtonDialog.class);
        // A restarted server knows no session: the stored token has expired.
        StubServer.stop();
        StubServer.start(StubServer.PORT);
        User.refreshUserInfo();
        waitUntil(() -> shown(TwoButtonDialog.class) == before + 1);
        TwoButtonDialog dialog = latest(TwoButtonDialog.class);
        assertEquals("登录已过期，请重新登录", text(dialog, R.id.da6_content));
        lastStarted();
        // Confirming logs the user out and opens LoginActivity.
        dialog.findViewById(R.id.da6_ok).performClick();
        assertNull(User.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void aGuestIsNotAskedToLogInAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The reply is parsed directly while no user is logged in, so there is no login for it to
        // expire.
        ApiPaths.parseResponse("{\"status\":\"fail\",\"islogout\":true,\"dialog\":\"登录已过期\"}", null);
        idleFor(100);
        assertEquals(0, shown(TwoButtonDialog.class));
    }

    @Test
    public void aGuestCallThatNeedsALoginOpensLoginActivity() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        lastStarted();
        new HttpPostTask(ApiPaths.getUrl("getUserInfo")).start();
        waitUntil(() -> {
            // Peeking leaves the intent in place, so the condition can be checked again on each
            // pass of the loop.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void noPowerClosesTheScreenButNotTheTabs() throws Exception {
        // An anchor writes an explain on another anchor's live: the server refuses for lack of the right.
        login("13800000003");
        ActivityController<LivePlayActivity> live = Robolectric.buildActivity(LivePlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("id", 402)).setup();
        Activity page = live.get();
        // The first tab holds the explain editor; its views exist only once the tab's fragment is
        // laid out, hence the wait.
        page.findViewById(R.id.alp_tab_01_rl).performClick();
        waitUntil(() -> page.findViewById(R.id.fe_write) != null);
        ((EditText) page.findViewById(R.id.fe_write)).setText("收盘点评");
        page.findViewById(R.id.fe_send).performClick();
        waitUntil(() -> shown(NoPowerDialog.class) == 1);
        NoPowerDialog dialog = latest(NoPowerDialog.class);
        assertEquals("只有主播可以发布解盘", text(dialog, R.id.da6_content));
        // Confirming the no-power dialog closes the live screen itself.
        dialog.findViewById(R.id.da6_ok).performClick();
        assertTrue(page.isFinishing());
        // The finished screen is destroyed as the system would.
        live.pause().stop().destroy();

        // The server took the right to delete back after the login; the Q&A tab still offers it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.am_tab_03).performClick();
        waitUntil(() -> main.findViewById(R.id.fa_rv) != null && ((RecyclerView) main.findViewById(R.id.fa_rv)).getChildCount() > 0);
        // The user's type in the stub changes only after the rows have loaded, so the app still
        // offers delete on the rights it got at login.
        StubServer.findUser("1003").put("type", 1);
        ((RecyclerView) main.findViewById(R.id.fa_rv)).getChildAt(0).performLongClick();
        // The long click opens a confirm dialog, and its OK sends the delete request.
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // Two, because the live screen's dialog is still in the list.
        waitUntil(() -> shown(NoPowerDialog.class) == 2);
        assertEquals("无权删除", text(latest(NoPowerDialog.class), R.id.da6_content));
        latest(NoPowerDialog.class).findViewById(R.id.da6_ok).performClick();
        // Unlike on the live screen, this refusal leaves the main screen open, and question 12
        // stays in the stub's catalog.
        assertFalse(main.isFinishing());
        assertNotNull(Catalog.find("questions", "id", 12));
    }

    @Test
    public void messagesWithNoScreenOpenAreDropped() throws Exception {
        // As with the app in the background: no screen is left to show them on.
        while (BaseApplication.getTopContext() != null) {
            // Unregisters contexts until none is left on top.
            BaseApplication.unregisterContext(BaseApplication.getTopContext());
        }
        ApiPaths.parseResponse("{\"status\":\"fail\",\"dialog\":\"无权限\",\"id\":1,\"activity_login\":true}", null);
        idleFor(100);
        assertEquals(0, shown(NoPowerDialog.class));
    }

    @Test
    public void aMarqueeForAClosedScreenShowsNothing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        // No assertion: the test passes as long as showing on a destroyed screen throws nothing.
        MarqueeToast.getInstance().showIn(main.get(), "今晚八点王老师直播解盘", 1000);
    }

    @Test
    public void webViewActivityShowsItsTitleAndPage() throws Exception {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", ApiPaths.getUrl("htmlStatement")).putExtra("title", "免责声明")).setup().get();
        assertEquals("免责声明", ((TextView) activity.findViewById(R.id.actionBarTvTitle)).getText());
        // The statement path resolves to a page on the stub's host and port.
        assertEquals("http://127.0.0.1:18089/html/wxhtml/usage-rule.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // The page's script may switch the settings the view sets itself, and no other.
        BaseWebView web = activity.findViewById(R.id.webView);
        // This setting is not one the view sets itself, so the page's script may not change it;
        // the assertion below checks that it stayed off.
        web.setWebSettingsEnabled("{\"methodName\":\"setJavaScriptCanOpenWindowsAutomatically\",\"args\":[true]}");
        web.setWebSettingsEnabled("{\"methodName\":\"setBuiltInZoomControls\",\"args\":[true]}");
        // Waits because the allowed setting is only applied once the main looper has run.
        waitUntil(() -> web.getSettings().getBuiltInZoomControls());
        assertFalse(web.getSettings().getJavaScriptCanOpenWindowsAutomatically());

        // The page's confirm button calls in on the script's own thread.
        Thread script = new Thread(web::ok);
        script.start();
        // The join makes sure the call has returned before the looper is run for its effect.
        script.join();
        waitUntil(activity::isFinishing);
    }
}
