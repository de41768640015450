/*
 * Runs one camera live broadcast against a server session. initViews calls prepareLive, which
 * either resumes an active session or asks, through dialogs, whether to restore or save an
 * interrupted one; both paths end in onLiveReady. onLiveReady stores the live id and publish URL
 * and builds the preview. A READY state from the streaming manager reveals the start button. Start
 * runs a countdown, then startStreaming and startLive, whose success starts the viewer-count
 * poller. The living, paused and prepared flags tie the click handlers, lifecycle callbacks and
 * connectivity broadcasts together, while destroyed is shared with the polling thread.
 */
package com.dw.jm.caijing.live.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.share.ShareConfig;
import com.dw.jm.caijing.share.WeChatShare;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.app.api.BaseActivity;
import com.app.api.PausableThread;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.app.api.dialog.TwoButtonDialog;
import com.app.api.dialog.WaitingDialog;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.AppUtils;
import com.app.api.resources.JsonParams;
import com.app.api.resources.ThreadUtil;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛云直播推流页面：
 * 1、摄像头预览与推流；
 * 2、切换前后摄像头；
 * 3、切换横竖屏。
 */
public class SWCameraStreamingActivity extends BaseActivity implements OnClickListener, StreamingStateChangedListener {

    @_ViewInject(R.id.acs_live_rl)
    private RelativeLayout liveContainer;

    @_ViewInject(R.id.acs_count)
    private TextView countdownText;

    @_ViewInject(R.id.acs_ing_read)
    private TextView readCountText;

    /**
     * 这个是直播的id
     */
    private int liveId;

    /**
     * 直播的推流地址
     */
    private String publishUrl;
    /**
     * A single instance lets the camera button cancel a pending switch with removeCallbacks, so
     * rapid taps collapse into one switch 100 ms after the last tap.
     */
    private SwitchCameraTask switchCameraTask = new SwitchCameraTask();
    private CameraStreamingSetting cameraSetting;
    /**
     * Current position in the device camera list. SwitchCameraTask advances it modulo the camera
     * count.
     */
    private int cameraIndex;
    private MediaStreamingManager streamingManager;

    /**
     * volatile because onDestroy writes it on the UI thread while the polling thread reads it.
     */
    private volatile boolean destroyed = false;
    /**
     * Set only when the start button is tapped. The close dialog checks it to decide whether to
     * ask about saving, and the connectivity broadcast checks it before re-notifying the server.
     */
    private boolean living = false;
    /**
     * Set in onPause and cleared only by the start button, not by onResume. After returning from
     * the background, a network restore therefore skips startLive, and the next READY labels the
     * start button "恢复直播" until the user taps it.
     */
    private boolean paused = false;
    /**
     * True only once startPreview has run to the end without an exception. onPause and onResume
     * touch the manager only when it is set.
     */
    private boolean prepared = false;

    /**
     * 轮询直播观看人数的线程，页面不可见时暂停
     */
    private PausableThread readPeopleLoop = new PausableThread(new Runnable() {

        @Override
        public void run() {
            // The parameters are built once, so the poller keeps sending the liveId that was
            // current when the thread began.
            JsonParams params = new JsonParams();
            params.put("id", liveId);
            // The loop exits only through destroyed. A paused loop has to be resumed before it can
            // see the flag, which is why onDestroy calls unpause().
            while (!destroyed) {
                // 每隔5秒获取一次观看人数，页面销毁后循环结束
                HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getReadPeople"));
                task.send(params);
                task.setCallback(new JsonResultCallback() {

                    @Override
                    public void onJsonResult(JSONObject result, boolean succeed) throws JSONException {
                        if (succeed) {
                            // The view updates are posted to the activity handler rather than run
                            // in the callback, like the other UI changes in this class.
                            final String click = result.getString("click");
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // The count's container is revealed the first time a
                                    // successful count arrives.
                                    if (((View) readCountText.getParent()).getVisibility() != View.VISIBLE) {
                                        ((View) readCountText.getParent()).setVisibility(View.VISIBLE);
                                    }
                                    readCountText.setText(click);
                                }
                            });
                        }
                    }
                });
                task.start();
                ThreadUtil.sleep(5000);
            }
        }
    });

    private void onLiveReady(int id, String publish) {
        liveId = id;
        publishUrl = publish.replace("\\u0026", "&");
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                startPreview();
            }
        });
    }

    /**
     * 继续点击网络异常中止的直播
     *
     * @param is_continue 是否继续上次没有完成的直播
     * @param is_save     异常退出没有来得及完成的直播是否已经保存的入库
     */
    private void continueLive(boolean is_continue, boolean is_save) {
        // The three callers cover the dialog choices: (true, true) restores the old live, (false,
        // true) keeps it as a recording, and (false, false) discards it.
        final WaitingDialog dialog = new WaitingDialog(this);
        JsonParams params = new JsonParams();
        params.put("continue", is_continue);
        params.put("is_save", is_save);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("continueLive"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {

            @Override
            public void onJsonResult(JSONObject result, boolean succeed) throws JSONException {
                if (succeed) {
                    // 进入直播状态
                    String publish = result.getJSONObject("zhibo").getString("publish");
                    int id = result.getJSONObject("zhibo").getInt("id");
                    // Even when not continuing, the reply's "zhibo" object supplies the id and URL
                    // for a new preview. The waiting dialog is cancelled whether or not the
                    // request succeeded.
                    onLiveReady(id, publish);
                }
                dialog.cancel();
            }
        });
        task.start();
    }

    /**
     * 结束直播
     *
     * @param is_save 是否保存为视频回放
     */
    private void endLive(boolean is_save) {
        // Sent without a callback, so its outcome is not checked; both callers call finish() right
        // after starting it.
        JsonParams params = new JsonParams();
        params.put("is_save", is_save);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("endLive"));
        task.send(params);
        task.start();
    }

    // 通知服务器开始直播，失败时提示重连
    private void startLive() {
        // Sends no parameters. It is called after the countdown and again by the connectivity
        // broadcast and the reconnect button.
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("startLive"));
        task.setCallback(new JsonResultCallback() {

            @Override
            public void onJsonResult(JSONObject result, boolean succeed) {
                if (!succeed) {
                    // The dialog is built on the UI thread, not on the request's worker thread.
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                    final TwoButtonDialog dialog = new TwoButtonDialog(asContext());
                    dialog.setContentText("链接服务器失败，是否重连？");
                    dialog.setOkText("重连");
                    dialog.setOkListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Reconnect simply repeats the whole request. Each failure shows
                            // another dialog, and success starts the poller.
                            startLive();
                        }
                    });
                    dialog.show();
                        }
                    });
                } else {
                    // 开启轮循
                    readPeopleLoop.start();
                }
            }
        });
        task.start();
    }

    /**
     * 对是否是点击准备直播过的，直播是否异常中断过，是否还在直播过程中进行处理，恢复直播效果
     */
    private void prepareLive() {
        // Called once from initViews. Every path that leads to streaming passes through this
        // reply, either directly or through continueLive.
        final WaitingDialog dialog = new WaitingDialog(this);

        // 准备直播，获取是否有断流过需要继续的直播
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("prepareLive"));

        task.setCallback(new JsonResultCallback() {

            @Override
            public void onJsonResult(JSONObject result, boolean succeed) {
                // A missing field throws inside the try block, so the waiting dialog is still
                // cancelled below instead of being left open.
                try {
                    // When is_done is true, the server's session is used at once. Otherwise the
                    // user chooses between restoring, saving or discarding the interrupted live.
                    if (result.getBoolean("is_done")) {
                        String publish = result.getJSONObject("zhibo").getString("publish");
                        int id = result.getJSONObject("zhibo").getInt("id");
                        onLiveReady(id, publish);
                    } else {

                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                final TwoButtonDialog restoreDialog = new TwoButtonDialog(SWCameraStreamingActivity.this);
                                restoreDialog.setContentText("上次直播异常退出，是否恢复上次直播？");
                                restoreDialog.setOkText("恢复");
                                restoreDialog.setCancelText("放弃");
                                restoreDialog.setOkListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        restoreDialog.cancel();
                                        continueLive(true, true);
                                    }
                                });

                                restoreDialog.setCancelListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        restoreDialog.cancel();
                                        // 放弃恢复时询问是否保存上次直播
                                        final TwoButtonDialog saveDialog = new TwoButtonDialog(SWCameraStreamingActivity.this);
                                        saveDialog.setContentText("是否保存上次直播？");
                                        saveDialog.setOkText("保存");
                                        saveDialog.setOkListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                saveDialog.cancel();
                                                continueLive(false, true);
                                            }
                                        });
                                        saveDialog.setCancelListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                saveDialog.cancel();
                                                continueLive(false, false);
                                            }
                                        });
                                        saveDialog.show();
                                    }
                                });
                                restoreDialog.show();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        task.start();
    }

    /**
     * Needs publishUrl to be set first, since the profile copies it. Each call creates a new
     * frame, surface and manager and adds them to liveContainer, so callers must clear the
     * container and destroy the old manager before calling again, as the orientation handler does.
     */
    private void startPreview() {
        try {
            StreamingProfile mProfile = new StreamingProfile();
            mProfile.setVideoQuality(20)
                    .setAudioQuality(11)
                    .setEncodingSizeLevel(1)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setPublishUrl(publishUrl);

            AspectFrameLayout afl = new AspectFrameLayout(this);
            afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
            GLSurfaceView cameraPreviewFrameView = new GLSurfaceView(this);
            // The black background is cleared in the READY handler once frames are ready.
            cameraPreviewFrameView.setBackgroundColor(Color.BLACK);
            afl.addView(cameraPreviewFrameView);
            liveContainer.addView(afl);

            cameraSetting = new CameraStreamingSetting();
            // Reset on every rebuild, so a switched camera returns to the back camera after an
            // orientation change.
            cameraIndex = 0;
            cameraSetting.setCameraFacingId(CAMERA_FACING_ID.CAMERA_FACING_BACK)
                    .setContinuousFocusModeEnabled(true)
                    .setBuiltInFaceBeautyEnabled(true)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

            // Both video and audio use software codecs.
            streamingManager = new MediaStreamingManager(this, afl, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            streamingManager.prepare(cameraSetting, mProfile);
            streamingManager.setStreamingStateListener(this);
            streamingManager.resume();

            // Reached only if every step above succeeded. After an exception the flag keeps its
            // previous value.
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // 监听连接设备的广播,用于网络检测
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A null active network counts as disconnected and shows the error view.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                findViewById(R.id.acs_network_error).setVisibility(View.GONE);
                // The server is re-notified only for a started live while the page is not flagged
                // as paused.
                if (!paused && living) {
                    // 开始恢复直播，notify到服务器
                    startLive();
                    sendStringMessage("直播已恢复");
                }
            } else {
                findViewById(R.id.acs_network_error).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {
        // Keeps the screen on during capture, and prepareLive then starts the server handshake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarFontEnabled(false);
        setOnClickListeners(this, R.id.acs_close, R.id.acs_back, R.id.acs_share, R.id.acs_start, R.id.acs_transform,
                R.id.acs_orientation, R.id.acs_screen_rl);
        prepareLive();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_streaming;
    }

    @Override
    protected boolean shouldFinishOnBack() {
        // Back goes through the close button's confirmation, and false is returned instead of
        // finishing directly.
        findViewById(R.id.acs_close).callOnClick();
        return false;
    }

    @Override
    protected String[] getActions() {
        // 设置需要监听的广播
        return new String[]{ConnectivityManager.CONNECTIVITY_ACTION};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acs_screen_rl:
                AppUtils.setImmersive(this);
                break;
            case R.id.acs_back:
                // The back button is visible only before start, so leaving here never calls
                // endLive.
                finish();
                break;
            case R.id.acs_close:
                final TwoButtonDialog dialog = new TwoButtonDialog(this);
                dialog.setContentText("确认结束直播？");
                dialog.setOkListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击结束直播
                        dialog.cancel();
                        // Before start there is no server live to end, so the page just closes.
                        // After start the user chooses whether endLive saves a recording.
                        if (living) {
                            final TwoButtonDialog saveDialog = new TwoButtonDialog(asContext());
                            saveDialog.setContentText("是否保存直播录像？");
                            saveDialog.setOkText("保存");
                            saveDialog.setCancelText("放弃");
                            saveDialog.setOkListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    saveDialog.cancel();
                                    endLive(true);
                                    finish();
                                }
                            });
                            saveDialog.setCancelListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    saveDialog.cancel();
                                    endLive(false);
                                    finish();
                                }
                            });
                            saveDialog.show();
                        } else {
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.acs_transform:
                // 切换直播视角
                view.removeCallbacks(switchCameraTask);
                // Debounces camera switching: each tap cancels the pending task and schedules it
                // again.
                view.postDelayed(switchCameraTask, 100);
                break;
            case R.id.acs_share:
                // The share URL is built by filling the "shareVideo" format with liveId and
                // "zhibo", and the message includes the current user's nickname.
                ShareConfig.setShareInfo(String.format(ApiPaths.getUrl("shareVideo"), liveId, "zhibo"), "您的好友" + User.getCurrentUser().getNick() + "邀请你一起来看大咖直播啦！",
                        "下载看牛财经app，随时随地了解最新财经资讯！");
                WeChatShare.shareToSession(this);
                break;
            case R.id.acs_orientation:
                // 横屏切换
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ((ImageView) view).setImageResource(R.mipmap.live_portrait);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((ImageView) view).setImageResource(R.mipmap.live_landscape);
                }
                // Before the prepare reply there is no preview yet; onLiveReady builds it in the new
                // orientation.
                if (streamingManager == null) {
                    break;
                }
                //先停止预览，在销毁，在重新开启预览
                streamingManager.pause();
                streamingManager.destroy();
                liveContainer.removeAllViews();
                startPreview();
                break;
            case R.id.acs_start:
                // 开始直播
                living = true;
                paused = false;
                view.setVisibility(View.GONE);
                findViewById(R.id.acs_back).setVisibility(View.GONE);
                findViewById(R.id.acs_close).setVisibility(View.VISIBLE);
                findViewById(R.id.acs_orientation).setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText("3");
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Worked trace: i becomes 2, 1, 0, then -1, with a 1 s sleep before each
                        // post. The label goes from the initial "3" to "2", "1" and "0", and at
                        // about 4 s it is hidden and the live indicator is shown. The loop then
                        // ends because -1 > -1 is false.
                        for (int i = 3; i > -1; ) {
                            --i;
                            ThreadUtil.sleep(1000);
                            final int secondsLeft = i;
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    if (secondsLeft < 0) {
                                        countdownText.setVisibility(View.GONE);
                                        findViewById(R.id.acs_ing_l).setVisibility(View.VISIBLE);
                                    } else {
                                        countdownText.setText("" + secondsLeft);
                                    }
                                }
                            });
                        }
                        // Without a built preview, the countdown finishes but neither streaming
                        // nor startLive runs.
                        if (streamingManager != null) {
                            streamingManager.startStreaming();

                            // 开始直播 或者 恢复直播 开始调用
                            startLive();
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before unpause() so the woken polling thread sees it and leaves its loop.
        destroyed = true;
        readPeopleLoop.unpause();// 保证轮训线程结束
        // A manager exists only if a preview was built; it is released here after the poller has
        // been told to exit.
        if (streamingManager != null) {
            streamingManager.pause();
            streamingManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when preview setup failed, since the manager may be in an unknown state.
        if (streamingManager != null && prepared) {
            streamingManager.pause();
        }
        paused = true;
        // Stops viewer polling while the page is hidden, and onResume resumes it.
        readPeopleLoop.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is reapplied each time the page returns, and the camera and poller
        // resume.
        AppUtils.setImmersive(this);
        if (streamingManager != null && prepared) {
            streamingManager.resume();
        }
        readPeopleLoop.unpause();
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        // Only READY is acted on; every other state is ignored.
        switch (state) {
            case READY:
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 控件可见，显示在上层
                        findViewById(R.id.acs_start).setVisibility(View.VISIBLE);
                        findViewById(R.id.acs_start).bringToFront();
                        if (paused) {
                            ((TextView) findViewById(R.id.acs_start)).setText("恢复直播");
                        }
                        // The first child of the container is the frame added by startPreview, and
                        // its first child is the preview surface. Its black background is replaced
                        // with color 0 once frames are ready.
                        if (liveContainer.getChildCount() > 0 && ((ViewGroup) liveContainer.getChildAt(0)).getChildCount() > 0) {
                            ((ViewGroup) liveContainer.getChildAt(0)).getChildAt(0).setBackgroundColor(0);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private class SwitchCameraTask implements Runnable {

        @Override
        public void run() {
            // Before the preview exists there is no camera to switch.
            if (streamingManager == null) {
                return;
            }
            // Cycles through indices 0 to n-1, e.g. with 2 cameras 0→1→0. startPreview sets
            // cameraIndex to 0, which matches the back camera it opens, so the next tap selects 1.
            cameraIndex = (cameraIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            // The new index is matched against the enum ordinals. Any index beyond the back and
            // front ordinals maps to CAMERA_FACING_3RD.
            CAMERA_FACING_ID facingId;
            if (cameraIndex == CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (cameraIndex == CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }
            // Logged with an empty tag before the manager switches cameras.
            Log.i("", "switchCamera:" + facingId);
            streamingManager.switchCamera(facingId);
        }
    }


}
