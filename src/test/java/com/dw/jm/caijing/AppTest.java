package com.dw.jm.caijing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.z.api.database.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test runs against a fresh stub server on the port the manifest's
 * API_HOST names, and drives the app's own screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start(StubServer.PORT);
    }

    /**
     * Replies still on their way, and the failures of requests the stop cuts off, reach the main
     * looper within this test: one that came after the looper's reset would run while the next
     * test has no application yet. The test's dialogs are then dismissed and its windows closed,
     * so that the app's own threads (the banner's auto-play, the live poll) no longer lay out a
     * screen of this test, and a dialog the app keeps can still be cancelled in the next one.
     */
    @After
    public void stopServer() throws Exception {
        idleFor(200);
        StubServer.stop();
        idleFor(100);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        idleFor(20);
    }

    /**
     * Replies arrive on worker threads and reach the screens through the main looper, so the
     * looper is run until the condition holds; fails after 10 s.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the phone's user in through LoginActivity with the code the stub's SMS gateway sent. */
    public static User login(final String phone) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.al_phone)).setText(phone);
        activity.findViewById(R.id.al_get_code).performClick();
        waitUntil(() -> StubServer.getSmsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.al_code)).setText(StubServer.getSmsCode(phone));
        activity.findViewById(R.id.al_login).performClick();
        waitUntil(() -> User.getCurrentUser() != null && activity.isFinishing());
        // The system destroys a finished activity.
        controller.pause().stop().destroy();
        return User.getCurrentUser();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tt_text);
    }

    /** The most recently started activity's intent (Robolectric gives it first); the others are dropped. */
    public static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return last;
    }
}
