/*
 * Plays one video, with a pay panel, switching between a portrait and a landscape layout, handling
 * of mobile-network connections, sharing and purchase. The player view and the bottom view are
 * created once and moved into each new layout: detachViews takes them out before setContentView,
 * and attachViews puts them back afterward. Orientation comes from the device sensor, except after
 * the full-screen button requests one: orientationState then blocks sensor-driven changes until
 * the device is physically turned into the requested orientation. loadVideoInfo fetches a video's
 * data and decides on the worker callback whether to show the pay panel, then applies it on the
 * main thread. Selecting a related item, or finishing a purchase, reloads through that same
 * method.
 */
package com.dw.jm.caijing.play.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.payment.PurchaseHelper;
import com.dw.jm.caijing.play.MediaController;
import com.dw.jm.caijing.play.VideoPlayView;
import com.dw.jm.caijing.share.ShareConfig;
import com.dw.jm.caijing.share.WeChatShare;
import com.app.api.BaseActivity;
import com.app.api._ViewInject;
import com.z.api.cache.UserPrefs;
import com.z.api.database.User;
import com.z.api.net.DoneCallback;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.app.api.resources.JsonParams;
import com.app.api.resources.KeyboardResizer;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, MediaController.ControlClickListener
        , VideoPlayView.TopControlListener {
    /**
     * Created once in initViews and moved between layouts rather than rebuilt, so playback
     * survives a change of orientation.
     */
    protected VideoPlayView videoPlayer;
    protected View bottomView;
    protected int videoId;
    protected String title;
    protected String intro;
    /**
     * Replaced in attachViews by the pay container of each new layout, since the injected view
     * belongs to the first layout only.
     */
    @_ViewInject(R.id.alp_pay_l)
    protected LinearLayout payLayout;
    @_ViewInject(R.id.alp_price)
    protected TextView priceText;
    @_ViewInject(R.id.alp_vip_type)
    protected TextView vipTypeText;
    protected int authType;
    protected double price;
    /**
     * Holds the pay panel's content while the layout is swapped; detachViews sets it and
     * attachViews moves it into the new container.
     */
    protected View payView;
    private OrientationListener orientationListener;  //方向感应器
    private boolean allowMobilePlay;
    /**
     * 1 when a mobile connection arrived while nothing was playing; onPlayClick then starts
     * playback. Each connectivity broadcast resets it to 0.
     */
    private int mobilePlayPending = 0;
    /**
     * Set by the full-screen button to say which orientation was requested; computeOrientation
     * resets it to FROM_DEFAULT once the sensor reports that orientation.
     */
    private int orientationState = FROM_DEFAULT;
    private static final int FROM_DEFAULT = 0;
    private static final int FROM_LANDSCAPE_TO_PORTRAINT = 1;
    private static final int FROM_PORTRAINT_TO_LANDSCAPE = 2;

    private void attachViews() {
        ((ViewGroup) findViewById(R.id.alp_player_rl)).addView(videoPlayer);
        // Must run after the player is added, because isFullScreen reads the height of the
        // player's parent.
        videoPlayer.getMediaController().setFullScreenState(isFullScreen());
        if (findViewById(R.id.alp_bottom_rl) != null) {
            ((ViewGroup) findViewById(R.id.alp_bottom_rl)).addView(bottomView);
        }
        if (findViewById(R.id.alp_pay_l) != null && payView != null) {
            ((ViewGroup) findViewById(R.id.alp_pay_l)).removeAllViews();
            ((ViewGroup) findViewById(R.id.alp_pay_l)).addView(payView);
            // The visibility is copied from the old payLayout before the field is pointed at the
            // new container; the reverse order would copy the new view's own default.
            findViewById(R.id.alp_pay_l).setVisibility(payLayout.getVisibility());
            payLayout = (LinearLayout) findViewById(R.id.alp_pay_l);
            // The new layout's views are new objects, so their click listeners are set again.
            setOnClickListeners(this, R.id.alp_vip_type, R.id.alp_buy_l);
        }
    }

    private void detachViews() {
        ((ViewGroup) findViewById(R.id.alp_player_rl)).removeView(videoPlayer);
        if (findViewById(R.id.alp_bottom_rl) != null) {
            ((ViewGroup) findViewById(R.id.alp_bottom_rl)).removeView(bottomView);
        }
        if (findViewById(R.id.alp_pay_l) != null) {
            // Only the first child of the pay container is kept and moved to the next layout.
            payView = ((ViewGroup) findViewById(R.id.alp_pay_l)).getChildAt(0);
            ((ViewGroup) findViewById(R.id.alp_pay_l)).removeView(payView);
        }
    }

    private boolean isFullScreen() {
        // Full screen means either the layout has no bottom container or the player's parent is
        // taller than 230dp; with oneDpPx = 3 the limit is 690 px, and exactly 690 counts as not
        // full screen. The portrait size set in onFullScreenClick is (int)(230 * oneDpPx), so it
        // never passes the limit.
        return findViewById(R.id.alp_bottom_rl) == null
                || ((View) videoPlayer.getParent()).getHeight() > Math.ceil((230.0f * THApp.oneDpPx));
    }

    /**
     * 改变屏幕方向
     */
    @SuppressLint("WrongConstant")
    private void changeOrientation(int orientation) {
        // The views are detached first because an Android View that still has a parent cannot be
        // added to another; setContentView would drop them along with the old layout.
        detachViews();
        setRequestedOrientation(orientation);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(getPortraitLayoutId());
        } else {
            setContentView(getLandscapeLayoutId());
        }
        attachViews();
        // Re-applied after each setContentView because the new layout needs the keyboard resize
        // behavior again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardResizer.attach(this);
    }

    /**
     * 计算视频的屏幕方向
     */
    private int computeOrientation(int orientation) {
        // The sensor angle is mapped to a screen orientation. 226 to 314 gives LANDSCAPE, 45 to
        // 134 gives REVERSE_LANDSCAPE, and 135 to 224 and everything else give PORTRAIT.
        // Everything else includes 225, 315 and the -1 that OrientationEventListener reports when
        // the angle is unknown. For example, 270 gives LANDSCAPE and 180 gives PORTRAIT.
        int result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        if (orientation > 225 && orientation < 315) {  //横屏
            Log.d("DbVersion", "设置横屏");
            // Reaching a landscape range ends the lock set when the button asked for landscape; a
            // lock set for portrait is kept.
            if (orientationState == FROM_PORTRAINT_TO_LANDSCAPE) {
                orientationState = FROM_DEFAULT;
            }
        } else if (orientation >= 45 && orientation < 135) {//反向横屏
            Log.d("DbVersion", "反向横屏");
            if (orientationState == FROM_PORTRAINT_TO_LANDSCAPE) {
                orientationState = FROM_DEFAULT;
            }
            result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 135 && orientation < 225) {//反向竖屏
            Log.d("DbVersion", "反向竖屏");
            if (orientationState == FROM_LANDSCAPE_TO_PORTRAINT) {
                orientationState = FROM_DEFAULT;
            }
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {  //竖屏
            Log.d("DbVersion", "设置竖屏");
            if (orientationState == FROM_LANDSCAPE_TO_PORTRAINT) {
                orientationState = FROM_DEFAULT;
            }
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return result;
    }

    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d("DbVersion","orientation" + orientation);
            int srcOrientation = getScreenRotation();
            int dstOrientation = computeOrientation(orientation);

            // The layout is rebuilt only when no button lock is active and the target differs from
            // the current rotation. getScreenRotation also reports upside-down as PORTRAIT, so a
            // device held upside down gives no repeated change.
            if (orientationState == FROM_DEFAULT && srcOrientation != dstOrientation)
                changeOrientation(dstOrientation);
        }
    }

    protected void loadVideoInfo(int id) {
        JsonParams params = new JsonParams();
        params.put("id", id);
        // The cast needs createBottomView to return a BottomVideoView.
        final BottomVideoView bottomVideoView = (BottomVideoView) bottomView;

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getVideoInfo"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(final JSONObject json, boolean success) throws JSONException {
                if (success) {
                    final JSONObject video = json.getJSONObject("video");
                    final String videoUrl = video.getString("video");
                    final int auth = video.getInt("auth_type");
                    final String priceValue = video.getString("price");
                    final boolean available = video.getBoolean("available");
                    // These fields are set on the callback thread and later read by the buy and
                    // VIP clicks, so both clicks use the last loaded video.
                    videoId = video.getInt("id");
                    price = Double.valueOf(priceValue);
                    authType = auth;

                    // View changes are posted to the activity's handler so they run on the main
                    // thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The video plays without the pay panel if the server marks it
                                // available or the current user has the VIP level or amount;
                                // otherwise the panel shows the price and hint, and the auth type
                                // is passed on to the player.
                                if (available
                                        || User.getCurrentUser().hasVipLevelOrAmount(auth, Double.valueOf(priceValue))) {
                                    payLayout.setVisibility(View.GONE);
                                    videoPlayer.loadVideo(videoUrl, 0);
                                } else {
                                    payLayout.setVisibility(View.VISIBLE);
                                    priceText.setText("¥" + priceValue);
                                    vipTypeText.setText(getVipHint(auth));
                                    videoPlayer.loadVideo(videoUrl, auth);
                                }
                                videoPlayer.startPlayback();
                                title = video.getString("name");
                                intro = video.getString("intr");
                                bottomVideoView.setTitleAndIntro(title, intro);
                                bottomVideoView.bindData(json);
                                bottomVideoView.setOnItemClickListener(new BottomVideoView.VideoClickListener() {
                                    @Override
                                    public void onItemClick(View view, JSONObject object) {
                                        try {
                                            // Choosing a related video reloads through this same
                                            // method, reusing the current player and bottom view.
                                            loadVideoInfo(object.getInt("id"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        task.start();
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobilePlayPending = 0;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Nothing is done when mobile playback is allowed by the "play_network" setting or
                // there is no connection; only a connected mobile network changes playback.
                if (networkInfo.isConnected() && !allowMobilePlay) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.e("DbVersion", "当前WiFi连接可用 ");
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("DbVersion", "当前移动网络连接可用 ");
                        if (videoPlayer.getVideoView() != null
                                && videoPlayer.getVideoView().isPlaying()) {
                            // Playing video is paused and startPlayback is called again; video
                            // that is not playing is marked pending for the next play click.
                            videoPlayer.getVideoView().pause();
                            videoPlayer.startPlayback();
                        } else {
                            mobilePlayPending = 1;
                        }
                    }
                } else {
                    Log.e("DbVersion", "当前没有网络连接，请确保你已经打开网络 ");
                }
            } else {
                Log.e("DbVersion", "当前没有网络连接，请确保你已经打开网络 ");
            }
        }
    }

    @Override
    public boolean onFullScreenClick(View v) {
        boolean wasFullScreen = isFullScreen();
        // Leaving full screen: in portrait the parent is shrunk back to 230dp; otherwise the
        // button locks the sensor and rotates to portrait.
        if (wasFullScreen) {
            if (getScreenRotation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((View) videoPlayer.getParent()).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (230.0f * THApp.oneDpPx)));
            } else {
                orientationState = FROM_LANDSCAPE_TO_PORTRAINT;
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            AppUtils.clearImmersive(this);
        } else {
            // Entering full screen: a video orientation value of 1 just expands the parent in
            // place; any other value locks the sensor and rotates to landscape.
            if (videoPlayer.getVideoOrientation() == 1) {
                ((View) videoPlayer.getParent()).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                orientationState = FROM_PORTRAINT_TO_LANDSCAPE;
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            AppUtils.setImmersive(this);
        }
        // Returns the new state, true when the view is now full screen.
        return !wasFullScreen;
    }

    protected String getVipHint(int type) {
        // Auth types up to and including 100 get the first hint, so 100 gives the first and 101
        // the second.
        if (type <= 100) {
            return "普通会员免费看";
        }
        return "钻石会员免费看";
    }

    @Override
    public boolean onPlayClick(View v) {
        // Returns true only when it started a pending mobile play.
        if (mobilePlayPending == 1) {
            videoPlayer.startPlayback();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackClick(View v) {
        onBackPressed();
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void initViews() {
        // The screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarFontEnabled(false);
        setOnClickListeners(this, R.id.alp_vip_type, R.id.alp_buy_l);

        videoId = getIntent().getIntExtra("id", 0);
        // Read once at startup, so changing the setting later does not affect this activity.
        allowMobilePlay = new UserPrefs("switch").getPrefs().getBoolean("play_network", false);
        videoPlayer = new VideoPlayView(this);
        bottomView = createBottomView();
        videoPlayer.setOnTopControlClickListener(this);
        videoPlayer.getMediaController().setOnControlClickListener(this);
        // Created here but only enabled in onResume and disabled in onPause.
        orientationListener = new OrientationListener(this);
        // Both views must exist before attachViews places them into the first, portrait layout.
        attachViews();

        loadVideoInfo(videoId);
    }

    @Override
    protected int getLayoutId() {
        return getPortraitLayoutId();
    }

    @Override
    protected boolean shouldFinishOnBack() {
        // Back in full screen leaves full screen instead of closing; the return of false means the
        // base class never finishes the activity itself.
        if (isFullScreen()) {
            onFullScreenClick(null);
            videoPlayer.getMediaController().setFullScreenState(false);
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected String[] getActions() {
        return new String[] {
                ConnectivityManager.CONNECTIVITY_ACTION,
        };
    }

    /**
     * Subclasses can supply another bottom view, but loadVideoInfo casts it to BottomVideoView.
     */
    protected View createBottomView() {
        return new BottomVideoView(this);
    }

    /**
     * Subclasses change this to give the content type used by purchases and the share link.
     */
    protected String getContentType() {
        return "video";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alp_vip_type:
                Intent intent = new Intent(this, VipPayActivity.class);
                intent.putExtra("power", authType);
                startActivity(intent);
                break;
            case R.id.alp_buy_l:
                // When the purchase is done the video info is reloaded, so the new purchase
                // decides whether the pay panel is still shown.
                PurchaseHelper.buyProduct(this, getContentType(), videoId, price, new DoneCallback() {
                    @Override
                    public void onDone() {
                        loadVideoInfo(videoId);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.getVideoView().stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.getVideoView().pause();
        // The sensor listener is stopped while paused so no layout change happens in the
        // background.
        orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.startPlayback();
        orientationListener.enable();
        // Immersive mode is applied again after a return, since full screen may still be active.
        if (isFullScreen()) {
            AppUtils.setImmersive(this);
        }
    }

    @Override
    public void onShareClick(View v) {
        // title is set only after loadVideoInfo succeeds, so sharing before then only shows a
        // message.
        if (title != null) {
            // The share URL template is filled with the video id and then the content type, in
            // that order.
            ShareConfig.setShareInfo(String.format(ApiPaths.getUrl("shareVideo")
                    , videoId, getContentType()), title, intro);
            WeChatShare.shareToSession(this);
        } else {
            sendStringMessage("数据未加载");
        }
    }

    /**
     * 横屏布局文件
     */
    protected int getLandscapeLayoutId() {
        return R.layout.activity_video_play_landscape;
    }

    /**
     * 竖屏布局文件
     */
    protected int getPortraitLayoutId() {
        return R.layout.activity_video_play;
    }


    /**
     * 得到屏幕的实际方向，以 ActivityInfo 的屏幕方向常量表示
     */
    public int getScreenRotation() {
        int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // ROTATION_180 has no case and falls back to PORTRAIT, which matches how
        // computeOrientation treats an upside-down device.
        switch (VideoPlayActivity.this.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case Surface.ROTATION_90:
                result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_270:
                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        return result;
    }
}
