/*
 * A video player view built on a PLVideoTextureView, with a media controller, loading indicator,
 * cover, top buttons and a paid-access notice. loadVideo sets the source and the required level,
 * stored in power. startPlayback checks the connection and either starts playback or, on a mobile
 * network, asks the user first. For each rendered video frame, onInfo compares the frame timestamp
 * with a three-second preview limit; for a user whose level check fails, it pauses and shows a
 * toast. Controller show and hide events toggle the top buttons, and size changes record the
 * orientation reported by getVideoOrientation.
 */
package com.dw.jm.caijing.play;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.api._ViewInject;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.resources.ResStrings;
import com.dw.jm.caijing.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.z.api.cache.UserPrefs;
import com.z.api.database.User;
import com.z.api.view.BaseLayout;

public class VideoPlayView extends BaseLayout implements View.OnClickListener, MediaController.OnSpeedAdjustListener,
        MediaController.OnHiddenListener,
        MediaController.OnShownListener,
        PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnCompletionListener,
        PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnInfoListener,
        PLMediaPlayer.OnSeekCompleteListener,
        PLMediaPlayer.OnVideoSizeChangedListener{

    @_ViewInject(R.id.vp_video)
    private PLVideoTextureView videoView;
    @_ViewInject(R.id.vp_mc)
    private MediaController mediaController;
    @_ViewInject(R.id.vp_loading_l)
    private View loadingView;
    @_ViewInject(R.id.vp_cover)
    private View coverView;
    @_ViewInject(R.id.vp_btn_l_top)
    private View topButtonLayout;
    @_ViewInject(R.id.vp_pay_intr)
    private TextView payIntroView;
    /**
     * 0 until the first size callback arrives, then 1 for portrait frames (width < height) and 2
     * for anything else, including square frames.
     */
    private int videoOrientation = 0;
    private TopControlListener topControlListener;
    /**
     * The level given to loadVideo; onInfo checks it on every video frame event to enforce the
     * preview limit, and 0 is passed when the whole video may be watched.
     */
    private int power;

    public VideoPlayView(Context context) {
        super(context);
    }
    /**
     * The dialog is built inside post(), so it is created on the UI thread even when startPlayback
     * is called elsewhere; OK starts playback, and Cancel shows the controller so the user can
     * start later.
     */
    private void showMobileNetworkDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                final TwoButtonDialog dialog = new TwoButtonDialog(getContext());
                dialog.setContentText("当前网络为移动网络,是否继续播放？");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        getVideoView().start();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        mediaController.show();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Acts only while the toast layout is visible, so the frequent calls from onInfo are cheap;
     * the text is cleared so a stale message is not shown again.
     */
    private void hideToast(){
        if(findViewById(R.id.vp_toast_rl).getVisibility() == VISIBLE){
            findViewById(R.id.vp_toast_rl).setVisibility(GONE);
            ((TextView)findViewById(R.id.vp_toast)).setText("");
        }
    }
    @Override
    protected void initViews() {
        setOnClickListeners(this, R.id.vp_back, R.id.vp_share);
        videoView.setBufferingIndicator(loadingView);
        videoView.setCoverView(coverView);
        AVOptions options = new AVOptions();

        // The prepare timeout is given in milliseconds, so 10 * 1000 is ten seconds.
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        // 解码方式:
        // codec＝AVOptions.MEDIA_CODEC_HW_DECODE，硬解
        // codec=AVOptions.MEDIA_CODEC_SW_DECODE，软解
        // codec=AVOptions.MEDIA_CODEC_AUTO，硬解优先，失败后自动切换到软解
        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_AUTO);
        videoView.setAVOptions(options);
        videoView.setDebugLoggingEnabled(true);
        videoView.setScreenOnWhilePlaying(true);
        // 设置视频变速事件的响应函数
        mediaController.setOnClickSpeedAdjustListener(this);
        mediaController.setOnShownListener(this);
        mediaController.setOnHiddenListener(this);
        videoView.setMediaController(mediaController);
        // 设置监听器
        videoView.setOnInfoListener(this);
        videoView.setOnVideoSizeChangedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnSeekCompleteListener(this);
        // The controller starts hidden, so the top buttons only appear after onShown fires or
        // setLiveEnabled is called.
        mediaController.setVisibility(GONE);
    }

    /**
     * The path is set before the level is stored, and the notice is chosen from three cases: if
     * the user passes hasVipLevel(power), it is hidden; otherwise power <= 100 shows the ordinary
     * text and anything higher shows the super text. For example, power 150 for a user without
     * that level shows the super text.
     */
    public void loadVideo(String url, int power){
        getVideoView().setVideoPath(url);
        this.power = power;
        mediaController.setPower(this.power);
        if(User.getCurrentUser().hasVipLevel(power)){
            payIntroView.setVisibility(GONE);
        }else if(power <= 100){
            payIntroView.setVisibility(VISIBLE);
            payIntroView.setText(Html.fromHtml(ResStrings.getString(R.string.try_pay_intr)));
        }else{
            payIntroView.setVisibility(VISIBLE);
            payIntroView.setText(Html.fromHtml(ResStrings.getString(R.string.try_pay_intr_super)));
        }
    }

    @Override
    public void onSpeedAdjust() {
        videoView.setPlaySpeed(0x10001);
    }

    @Override
    public void onHidden() {
        topButtonLayout.setVisibility(GONE);
    }

    @Override
    public void onShown() {
        topButtonLayout.setVisibility(VISIBLE);
    }

    public void startPlayback(){
        // The preference defaults to false, so a missing "play_network" entry means the
        // mobile-network prompt is shown.
        boolean allowMobilePlay = new UserPrefs("switch").getPrefs().getBoolean("play_network", false);
        // 检查是否存在网络

        ConnectivityManager connectivityManager =(ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int type;// 网络标识
        // With no active network, the method only logs and still falls through to start playback.
        if (info == null)
            Log.e("DbVersion","当前没有网络连接，请确保你已经打开网络 ");
        else {
            // When mobile play is allowed or the network is not connected, the type check is
            // skipped and playback starts directly.
            if(!info.isConnected()||allowMobilePlay){
                Log.e("DbVersion","当前没有网络连接，请确保你已经打开网络 ");
            }else{
                type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    Log.e("DbVersion","当前WiFi连接可用 ");
                } else if(type == ConnectivityManager.TYPE_MOBILE){
                    Log.e("DbVersion","当前移动网络连接可用 ");
                    //当前网络状态，提示用户是否要继续播放
                    showMobileNetworkDialog();
                    // Returning here skips the start below; playback then begins only from the
                    // dialog's OK button.
                    return;
                }
            }
        }
        // Any preview-limit toast is removed before playback restarts.
        hideToast();
        getVideoView().start();


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_player;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public int getVideoOrientation() {
        return videoOrientation;
    }

    public PLVideoTextureView getVideoView() {
        return videoView;
    }

    @Override
    public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
        Log.i("player", "onBufferingUpdate: " + percent);
    }

    @Override
    public void onClick(View v) {
        // Both branches end here whatever the listener returns, so the view itself does nothing
        // more on back or share.
        switch (v.getId()) {
            case R.id.vp_back:
                if(topControlListener != null){
                    if(topControlListener.onBackClick(v)){
                        return;
                    }
                }
                break;
            case R.id.vp_share:
                if(topControlListener != null){
                    topControlListener.onShareClick(v);
                }
                break;
            default:
        }
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        Log.i("player", "Play Completed !");
        // The player is stopped when the end is reached rather than left at its last frame.
        plMediaPlayer.stop();

    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
        Log.e("player", "Error happened, errorCode = " + errorCode);
        return false;
    }

    @Override
    public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
        Log.i("player", "OnInfo, what = " + what + ", extra = " + extra);
        switch (what) {
        case 10004:
            Log.i("player", "video frame rendering, ts = " + extra);
            // 非会员只能试看前 3 秒
            if(!User.getCurrentUser().hasVipLevel(power) && extra > 1000 * 3){
                videoView.pause();
                setVideoToast("观看完整版请购买或开通会员");
            }else{
                hideToast();
            }
            break;
        case 802:
            Log.i("player", "Hardware decoding failure, switching software decoding!");
            break;
        case 340:
            Log.i("player", videoView.getMetadata().toString());
            break;
        case 10003:
            Log.i("player", "Gop Time: " + extra);
            break;
        case 200:
            Log.i("player", "Connected !");
            break;
        case 10005:
            Log.i("player", "audio frame rendering, ts = " + extra);
            break;
        case 10002:
            Log.i("player", "First audio render time: " + extra + "ms");
            break;
        case 3:
            Log.i("player", "First video render time: " + extra + "ms");
            break;
        default:
            break;
        }
        // Every info code, handled or not, gets true.
        return true;
    }

    @Override
    public void onSeekComplete(PLMediaPlayer mp) {
        // Hides the loading indicator once a seek finishes, whatever state the buffering indicator
        // left it in.
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
        Log.i("player", "onVideoSizeChanged: width = " + width + ", height = " + height);
        // For example, 720 x 1280 gives 1, while 1280 x 720 or 800 x 800 gives 2.
        if (width < height) {
            videoOrientation = 1;
        } else {
            videoOrientation = 2;
        }
    }
    
    /**
     * Makes the top buttons visible regardless of whether the controller is currently shown.
     */
    public void setLiveEnabled(boolean enable) {
        mediaController.setLiveEnabled(enable);
        topButtonLayout.setVisibility(VISIBLE);
    }

    public void setOnTopControlClickListener(TopControlListener listener){
        topControlListener = listener;
    }

    public interface TopControlListener{
        public boolean onBackClick(View v);
        public void onShareClick(View v);
    }

    /**
     * Shows the message and hides the loading indicator so it does not stay over the toast;
     * hideToast undoes the visibility and text.
     */
    public void setVideoToast(String toast){
        findViewById(R.id.vp_toast_rl).setVisibility(VISIBLE);
        ((TextView)findViewById(R.id.vp_toast)).setText(toast);
        loadingView.setVisibility(GONE);

    }

}
