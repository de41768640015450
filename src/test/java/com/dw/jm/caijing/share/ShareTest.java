/*
 * Checks that each share channel gets the title, description, page url and thumbnail that the
 * sheet or a page supplies, and that closing the sheet sends nothing. WeChat requests are read
 * back from the started intent through the SDK's own SendMessageToWX.Req constructor. QQ and Weibo
 * requests are caught by the two shadows, which save the argument in a static field and then call
 * the real method. Those static fields outlive a test, so the nothing-sent test clears them first.
 */
package com.dw.jm.caijing.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.dw.jm.caijing.AppTest;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.tearcher.TeacherInfoActivity;
import com.sina.weibo.sdk.a.a.d_2;
import com.sina.weibo.sdk.a.a.e;
import com.sina.weibo.sdk.a.h;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Sharing to WeChat (the real SDK: the WeChat app is not installed, so what it hands on is the
 * intent it starts toward WeChat), Weibo and QQ (their stand-ins, watched by the shadows below,
 * which let them answer), from the share sheet and the pages. Fresco runs without native code
 * and decodes with the platform BitmapFactory into reused bitmaps, which only the native graphics
 * mode honours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShareTest.ShadowTencent.class, ShareTest.ShadowWeiboApi.class})
public class ShareTest extends AppTest {

    // The page url that the sheet passes in, and that the WeChat webpage object and the QQ
    // targetUrl must carry back unchanged.
    private static final String PAGE = "http://127.0.0.1:18089/html/wxhtml/share_report.html?id=1";

    // Starts the share sheet with url, title and description extras. setup() creates, starts and
    // resumes it.
    private static Activity startSheet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("url", PAGE).putExtra("title", "周报").putExtra("description", "本周行情回顾");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** The request the WeChat SDK handed on to the WeChat app. */
    private static SendMessageToWX.Req sentToWeChat() throws Exception {
        // Polls the application's started activities because the request may be sent after the
        // click returns. getNextStartedActivity removes what it returns, so the array slot keeps
        // the found intent for the package check and the parsing.
        Intent[] sent = new Intent[1];
        waitUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return new SendMessageToWX.Req(sent[0].getExtras());
    }

    private static Bitmap thumb(SendMessageToWX.Req req) {
        // Decodes the thumbnail bytes so the tests can compare the thumbnail's pixel size.
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    @Test
    public void sheetSharesToWeChatFriendAndMomentsWithTheIconAndCloses() throws Exception {
        Activity sheet = startSheet();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ashare_tl).getVisibility());
        sheet.findViewById(R.id.ashare_wechat_f_rl).performClick();
        // The sheet must finish on the tap itself.
        assertTrue(sheet.isFinishing());
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("周报", req.message.title);
        assertEquals("本周行情回顾", req.message.description);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Only the width is compared, against the launcher icon decoded from resources.
        Bitmap icon = BitmapFactory.decodeResource(sheet.getResources(), R.mipmap.ic_launcher);
        assertEquals(icon.getWidth(), thumb(req).getWidth());

        Activity moments = startSheet();
        moments.findViewById(R.id.ashare_wechat_f_circle_rl).performClick();
        assertTrue(moments.isFinishing());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);
    }

    @Test
    public void teacherPageSharesWithThePhotoDownloadedAsThumbnail() throws Exception {
        // Granting these permissions up front lets the share button send at once instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class).putExtra("userid", "1003");
        Activity page = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
        // Gives the teacher detail and photo download time to finish, because the shared title and
        // thumbnail come from them.
        idleFor(1500);
        page.findViewById(R.id.actionBarRightRl).performClick();

        SendMessageToWX.Req req = sentToWeChat();
        assertEquals("王老师", req.message.title);
        assertEquals("http://127.0.0.1:18089/html/wxhtml/share_teacher.html?userid=1003",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // photo_teacher.png is 32 x 32, within the thumbnail's bounds.
        assertEquals(32, thumb(req).getWidth());
    }

    @Test
    public void largeImageIsScaledIntoTheThumbnailAndAMissingOneSendsNothing() throws Exception {
        // Built with no extras. ShareConfig.setShareInfo then supplies what WeChatShare reads, so
        // this drives the share helpers without the sheet.
        Activity page = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShareConfig.setShareInfo(PAGE, "周报", "本周行情回顾", "http://127.0.0.1:18089/files/banner_1.png");
        WeChatShare.shareToTimeline(page);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // banner_1.png is 375 x 150: scaled by 2/3 to fit 500 x 100.
        assertEquals(250, thumb(req).getWidth());
        assertEquals(100, thumb(req).getHeight());

        // With an image url the server lacks, no intent has been started after the wait, so
        // nothing is sent.
        ShareConfig.setShareInfo(PAGE, "周报", "本周行情回顾", "http://127.0.0.1:18089/files/missing.png");
        WeChatShare.shareToSession(page);
        idleFor(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sheetSharesTheWebPageToWeibo() throws Exception {
        Activity sheet = startSheet();
        sheet.findViewById(R.id.ashare_weibo_rl).performClick();
        assertTrue(sheet.isFinishing());
        // Reads the object the saved request reaches through fields b then a, cast to h, and
        // checks its fields against the sheet's extras.
        h page = (h) ShadowWeiboApi.sent.b.a;
        // Field c must be 32 lowercase hex digits. The other fields must carry the title, the
        // description twice, the page url, and bytes that decode to a bitmap.
        assertTrue(page.c.matches("[0-9a-f]{32}"));
        assertEquals("周报", page.d);
        assertEquals("本周行情回顾", page.e);
        assertEquals("本周行情回顾", page.g);
        assertEquals(PAGE, page.a);
        assertTrue(BitmapFactory.decodeByteArray(page.f, 0, page.f.length) != null);
    }

    @Test
    public void sheetSharesToQqAndTheAnswerReachesTheListener() throws Exception {
        Activity sheet = startSheet();
        sheet.findViewById(R.id.ashare_qq_rl).performClick();
        assertTrue(sheet.isFinishing());
        // Compares the saved Bundle's req_type 1, title, summary, targetUrl, empty imageUrl and
        // app name in one array assertion, so a failure shows every field together.
        Bundle params = ShadowTencent.shared;
        assertArrayEquals(new Object[]{1, "周报", "本周行情回顾", PAGE, "", sheet.getString(R.string.app_name)},
                new Object[]{params.getInt("req_type"), params.getString("title"), params.getString("summary"),
                        params.getString("targetUrl"), params.getString("imageUrl"), params.getString("appName")});

        UiError[] answer = new UiError[1];
        // The assertion right after this call expects onError to have already run with error code
        // -6. The listener must therefore be called before shareToQq returns.
        QqShare.shareToQq(startSheet(), new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
                answer[0] = error;
            }

            @Override
            public void onCancel() {
            }
        });
        assertEquals(-6, answer[0].errorCode);
    }

    @Test
    public void tapOutsideClosesTheSheetWithoutSharing() throws Exception {
        // Clears the shadows' static fields, which keep values from earlier tests, so the null
        // checks below see only this test's sends.
        ShadowTencent.shared = null;
        ShadowWeiboApi.sent = null;
        Activity sheet = startSheet();
        // Tapping the root area closes the sheet. idleFor(300) gives any delayed send time to
        // appear before checking that no channel was reached.
        sheet.findViewById(R.id.ashare_root_rl).performClick();
        assertTrue(sheet.isFinishing());
        idleFor(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowTencent.shared);
        assertNull(ShadowWeiboApi.sent);
    }

    /** Keeps what the QQ stand-in is handed, then lets it answer. */
    @Implements(Tencent.class)
    public static class ShadowTencent {
        /**
         * Static so the test can read it after the call. It holds the last Bundle passed until a
         * test resets it.
         */
        static Bundle shared;
        @RealObject
        Tencent real;

        @Implementation
        protected void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            shared = params;
            // Calls the real shareToQQ through a @Direct reflector, which bypasses this shadow
            // instead of recursing into it, so the real listener callback still happens.
            reflector(TencentReflector.class, real).shareToQQ(activity, params, listener);
        }
    }

    // Robolectric binds this interface to Tencent, and @Direct selects the unshadowed method.
    @ForType(Tencent.class)
    interface TencentReflector {
        @Direct
        void shareToQQ(Activity activity, Bundle params, IUiListener listener);
    }

    /** Keeps the request the Weibo stand-in is sent, then lets it answer. */
    @Implements(d_2.class)
    public static class ShadowWeiboApi {
        /**
         * Holds the last request across tests until a test resets it.
         */
        static e sent;
        @RealObject
        d_2 real;

        @Implementation
        protected boolean a(Activity activity, e request) {
            sent = request;
            // Same call-through as ShadowTencent, returning the real method's boolean unchanged.
            return reflector(WeiboApiReflector.class, real).a(activity, request);
        }
    }

    @ForType(d_2.class)
    interface WeiboApiReflector {
        @Direct
        boolean a(Activity activity, e request);
    }
}
