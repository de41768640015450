/*
 * Robolectric tests of AboutActivity against StubServer: the version text, the market link, the
 * disclaimer page, the support call behind a phone permission, and the update check that downloads
 * an APK from the server's files. Dialog text is read through MineTest.dialog, and buttons are
 * pressed on the latest dialog shown. The update tests change the served version data to choose
 * between offering a newer build and saying the installed one is current.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import com.app.api.WebViewActivity;
import com.app.api.dialog.ProgressBarDialog;
import com.app.api.dialog.UpdateDialog;
import com.app.api.resources.PathConfig;
import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import stub.StubServer;

import static com.dw.jm.caijing.mine.MineTest.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About: version, market link, disclaimer, support call and the update check. */
public class AboutTest extends AppTest {

    private static AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsVersionAndOpensTheMarketOrSaysThereIsNone() throws Exception {
        AboutActivity about = open();
        assertEquals("v1.0", text(about, R.id.aa_version));

        // With checkActivities on, Robolectric refuses to start an intent that no known activity
        // resolves, so the market intent fails and the page shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.aa_encourage_l).performClick();
        waitUntil(() -> "未安装市场或其他原因无法跳转,抱歉!".equals(toast()));

        // a market answers
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        about.findViewById(R.id.aa_encourage_l).performClick();
        // The market URI names the app's own package.
        assertEquals("market://details?id=com.dw.jm.caijing", lastStarted().getDataString());
    }

    @Test
    public void opensTheDisclaimerPage() throws Exception {
        AboutActivity about = open();
        about.findViewById(R.id.aa_statement_l).performClick();
        Intent page = lastStarted();
        assertEquals("免责声明", page.getStringExtra("title"));
        // WebViewActivity is built from the very intent the page started, which checks that it
        // loads the url extra it was given.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("http://127.0.0.1:18089/html/wxhtml/usage-rule.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // the page the server serves there
        Scanner served = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A");
        // The \A delimiter makes next() return the whole response body as one token.
        assertTrue(served.next().contains("免责声明"));
    }

    @Test
    public void callsSupportOnceThePhonePermissionIsGranted() throws Exception {
        AboutActivity about = open();
        about.findViewById(R.id.aa_tel_l).performClick();
        assertEquals("确认拨打 4000000000 ?", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // The confirm asks for CALL_PHONE, which the shadow records without any system prompt, so
        // the test answers the request itself.
        ShadowActivity.PermissionsRequest request = shadowOf(about).getLastRequestedPermission();
        shadowOf(about.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // With the rationale flag set and the request denied, the page shows its phone-permission
        // toast.
        about.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> about.getString(R.string.permission_toast_phone).equals(toast()));

        // Once the permission is granted, the confirm starts the call directly, with the dialog's
        // number in the tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.aa_tel_l).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        Intent call = lastStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
        AboutActivity about = open();
        about.findViewById(R.id.aa_version_l).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // The dialog text is built from the served version entry: the version name, the size and
        // the notes.
        assertEquals("发现新版本\n\n最新版本：1.1\n新版本大小：1KB\n\n修复已知问题", dialog());

        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(() -> "开始下载".equals(toast()));
        // The progress dialog is the latest dialog after the toast; when it closes, the download
        // is over.
        ProgressBarDialog progress = (ProgressBarDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(0f, ((LinearLayout.LayoutParams) progress.findViewById(R.id.dp_progress_left).getLayoutParams()).weight, 0f);
        // The cached file lives in the APK_CACHE folder under PathConfig.md5Name of the download
        // URL, and its bytes must equal the served file.
        File apk = new File(PathConfig.getPath(PathConfig.APK_CACHE), PathConfig.md5Name("http://127.0.0.1:18089/files/app-1.1.apk"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app-1.1.apk")), Files.readAllBytes(apk.toPath()));
        // peekNextStartedActivity checks for the install intent without taking it off the queue,
        // so lastStarted can still read it. The APK MIME type is what marks it as an install.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = lastStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionSaysItIsCurrent() throws Exception {
        // Setting the served vercode to 1 makes the check report no newer version, so no
        // UpdateDialog appears and a toast says so.
        StubServer.data().getJSONObject("version").put("vercode", 1);
        AboutActivity about = open();
        about.findViewById(R.id.aa_version_l).performClick();
        waitUntil(() -> "当前已是最新版本".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
