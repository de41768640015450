/*
 * Plays a live stream on top of the video player activity. loadVideoInfo fetches getLiveInfo and
 * chooses one of three outcomes: play the stream, show the pay panel, or show that no live is on.
 * When playback starts, a pausable background thread posts getReadPeople every 5 seconds until a
 * reply reports the live as over. The liveEnded flag is shared by that loop, its network callbacks
 * and onDestroy. The loop is paused in onPause and unpaused in onResume.
 */
package com.dw.jm.caijing.play.live;

import android.view.View;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.share.ShareConfig;
import com.dw.jm.caijing.share.WeChatShare;
import com.app.api.PausableThread;
import com.z.api.database.User;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.app.api.resources.ThreadUtil;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayActivity extends VideoPlayActivity {

    /**
     * Volatile because it is set from reply callbacks and onDestroy but read by the polling
     * thread.
     */
    private volatile boolean liveEnded = false;

    // Polls the live state every 5 seconds until the live ends
    private PausableThread pollTask = new PausableThread(new Runnable() {
        // The same params object is built once and reused for every request.
        @Override
        public void run() {
            JsonParams params = new JsonParams();
            params.put("id", getIntent().getIntExtra("id", 0));
            // The flag is checked only between 5-second sleeps, so after it is set the loop leaves
            // when the current sleep ends.
            while (!liveEnded) {
                HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getReadPeople"));
                task.send(params);
                task.setCallback(new JsonResultCallback() {
                    @Override
                    public void onJsonResult(JSONObject object, boolean isContentAvailable) throws JSONException {
                        if (isContentAvailable) {
                            object.getString("click");
                            boolean state = object.getBoolean("state");

                            // A false "state" marks the live as over. The player is stopped
                            // through getHandler() so the view calls are posted to the handler's
                            // thread.
                            if (!state) {
                                liveEnded = true;
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoPlayer.getVideoView().pause();
                                        videoPlayer.getVideoView().stopPlayback();
                                        videoPlayer.setVideoToast("直播结束");
                                    }
                                });
                            }
                        }
                    }
                });
                task.start();
                // Requests are started but not awaited, so a reply slower than 5 seconds can
                // overlap the next request.
                ThreadUtil.sleep(5000L);
            }
        }
    });

    @Override
    protected int getPortraitLayoutId() {
        return R.layout.activity_live_play;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return R.layout.activity_live_play_landscape;
    }

    @Override
    protected void loadVideoInfo(int id) {
        JsonParams params = new JsonParams();
        params.put("id", id);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getLiveInfo"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(final JSONObject object, boolean isContentAvailable) {
                if (isContentAvailable) {
                    // Parsing and every view update run inside the posted Runnable.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject zhibo = object.getJSONObject("zhibo");
                                // The value is stored in the inherited authType field and kept
                                // locally for the VIP hint.
                                int auth_type = authType = zhibo.getInt("auth_type");
                                String price = zhibo.getString("price");
                                // The price string is parsed as a double, so "9.9" becomes 9.9. A
                                // non-numeric price throws and skips the rest of this block, and
                                // the exception is only logged.
                                LivePlayActivity.this.price = Double.valueOf(price);
                                boolean available = zhibo.getBoolean("available");
                                boolean state = zhibo.getBoolean("state");
                                // Only state true with available true starts playback. State true
                                // with available false shows the pay panel, and state false shows
                                // the no-live toast.
                                if (state) {
                                    if (available) {
                                        payLayout.setVisibility(View.GONE);

                                        String url = zhibo.getString("live");
                                        videoPlayer.setLiveEnabled(true);
                                        // Polling starts only on the playable branch, before the
                                        // stream path is set.
                                        pollTask.start();
                                        videoPlayer.getVideoView().setVideoPath(url);
                                        videoPlayer.startPlayback();
                                    } else {
                                        videoPlayer.setLiveEnabled(false);
                                        videoPlayer.setVideoToast("观看直播请购买或开通会员");
                                        payLayout.setVisibility(View.VISIBLE);
                                        // The panel shows the price string exactly as received,
                                        // not the parsed double.
                                        priceText.setText("¥" + price);
                                        vipTypeText.setText(getVipHint(auth_type));
                                    }
                                } else {
                                    videoPlayer.setLiveEnabled(false);
                                    videoPlayer.setVideoToast("当前无直播");
                                }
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
    protected View createBottomView() {
        return new LiveBottomView(this);
    }

    @Override
    protected String getContentType() {
        return "zhibo";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before unpause() so that when the poll loop continues it sees liveEnded
        // and leaves.
        liveEnded = true;
        pollTask.unpause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling halts while the activity is not in the foreground.
        pollTask.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pollTask.unpause();
    }

    @Override
    public void onShareClick(View v) {
        // The share link fills the shareVideo template with the current video id and the "zhibo"
        // content type, and the message includes the current user's nick.
        ShareConfig.setShareInfo(String.format(ApiPaths.getUrl("shareVideo"), videoId, "zhibo"),
                "您的好友" + User.getCurrentUser().getNick() + "邀请你一起来看大咖直播啦！",
                "下载示例app，随时随地了解最新财经资讯！");
        WeChatShare.shareToSession(this);
    }
}
