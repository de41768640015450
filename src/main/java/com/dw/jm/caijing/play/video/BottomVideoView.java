/*
 * Shows a video's details below the player: its time, the teacher with a follow button, a title
 * and introduction, and up to four related videos. The @_ViewInject fields are bound from
 * view_bottom_video. initViews gathers the four related-video slots into parallel arrays, and
 * bindData then fills everything from one JSON object. Taps on a related video go to the listener
 * set through setOnItemClickListener. Taps on the follow button flip the follow state in the view,
 * in the bound JSON and through FollowHelper.
 */
package com.dw.jm.caijing.play.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api._ViewInject;
import com.app.api.resources.DateFormatter;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseLayout;
import com.dw.jm.caijing.tearcher.FollowHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomVideoView extends BaseLayout {

    @_ViewInject(R.id.avp_time)
    TextView timeView;
    @_ViewInject(R.id.avp_teacher_photo)
    BaseDraweeView teacherPhoto;
    @_ViewInject(R.id.avp_teacher_name)
    TextView teacherName;
    @_ViewInject(R.id.avp_teacher_intr)
    TextView teacherIntro;
    @_ViewInject(R.id.avp_follow)
    TextView followButton;
    @_ViewInject(R.id.avp_name)
    private TextView titleView;
    @_ViewInject(R.id.avp_intr)
    private TextView introView;
    @_ViewInject(R.id.imv_more_l)
    private View moreLayout;

    @_ViewInject(R.id.imv_video_pic_01)
    BaseDraweeView videoPic1;
    @_ViewInject(R.id.imv_video_name_01)
    TextView videoName1;
    @_ViewInject(R.id.imv_video_column_01)
    TextView videoColumn1;
    @_ViewInject(R.id.imv_video_read_01)
    TextView videoRead1;
    @_ViewInject(R.id.imv_video_l_01)
    View videoLayout1;
    @_ViewInject(R.id.imv_video_pic_02)
    BaseDraweeView videoPic2;
    @_ViewInject(R.id.imv_video_name_02)
    TextView videoName2;
    @_ViewInject(R.id.imv_video_column_02)
    TextView videoColumn2;
    @_ViewInject(R.id.imv_video_read_02)
    TextView videoRead2;
    @_ViewInject(R.id.imv_video_l_02)
    View videoLayout2;
    @_ViewInject(R.id.imv_video_pic_03)
    BaseDraweeView videoPic3;
    @_ViewInject(R.id.imv_video_name_03)
    TextView videoName3;
    @_ViewInject(R.id.imv_video_column_03)
    TextView videoColumn3;
    @_ViewInject(R.id.imv_video_read_03)
    TextView videoRead3;
    @_ViewInject(R.id.imv_video_l_03)
    View videoLayout3;
    @_ViewInject(R.id.imv_video_pic_04)
    BaseDraweeView videoPic4;
    @_ViewInject(R.id.imv_video_name_04)
    TextView videoName4;
    @_ViewInject(R.id.imv_video_column_04)
    TextView videoColumn4;
    @_ViewInject(R.id.imv_video_read_04)
    TextView videoRead4;
    @_ViewInject(R.id.imv_video_l_04)
    View videoLayout4;
    /**
     * Parallel arrays built in initViews: index i in each holds slot i+1's picture, name, column,
     * read count and container, so bindData can fill the slots in one loop.
     */
    BaseDraweeView[] videoPics;
    TextView[] videoNames;
    TextView[] videoColumns;
    TextView[] videoReads;
    View[] videoLayouts;

    /**
     * Null until setOnItemClickListener is called; while it is null, taps on related videos do
     * nothing.
     */
    private VideoClickListener itemClickListener;

    public BottomVideoView(Context context) {
        super(context);
    }

    /**
     * A followed state shows 已关注 in #999999 on the r_00_s1_97_c2 background; an unfollowed state
     * shows 关注 in white on r_77b991_c2.
     */
    private void setFollowState(TextView view, boolean followed) {
        if (followed) {
            view.setText("已关注");
            view.setTextColor(Color.parseColor("#999999"));
            view.setBackgroundResource(R.drawable.r_00_s1_97_c2);
        } else {
            view.setText("关注");
            view.setTextColor(Color.parseColor("#ffffff"));
            view.setBackgroundResource(R.drawable.r_77b991_c2);
        }
    }

    @Override
    protected void initViews() {
        // bindData indexes these arrays by slot, so they must be filled before the first bind. The
        // 1-to-4 order fixes which JSON entry lands in which slot.
        videoPics = new BaseDraweeView[]{videoPic1, videoPic2, videoPic3,
                videoPic4};
        videoNames = new TextView[]{videoName1, videoName2, videoName3,
                videoName4};
        videoColumns = new TextView[]{videoColumn1, videoColumn2, videoColumn3,
                videoColumn4};
        videoReads = new TextView[]{videoRead1, videoRead2, videoRead3,
                videoRead4};
        videoLayouts = new View[]{videoLayout1, videoLayout2, videoLayout3,
                videoLayout4};
    }

    public void setTitleAndIntro(String title, String introduction) {
        titleView.setText(title);
        introView.setText(introduction);
    }

    /**
     * Every key read here is required. A missing one throws JSONException out of this method,
     * leaving the views set before it already updated and the rest as they were.
     */
    public void bindData(JSONObject object) throws JSONException {
        moreLayout.setVisibility(View.VISIBLE);
        JSONObject videoInfo = object.getJSONObject("video");
        timeView.setText(DateFormatter.formatDate(videoInfo.getLong("time")));
        final JSONObject teacher = object.getJSONObject("teacher");
        teacherPhoto.setImageURI(teacher.getString("photo"));
        teacherName.setText(teacher.getString("nick"));
        teacherIntro.setText(teacher.getString("intr"));
        setFollowState(followButton, teacher.getBoolean("is_followed"));
        // The listener keeps the teacher object and rewrites its is_followed, so each tap reads
        // the value the previous tap wrote. Starting from false, the first tap shows 已关注 and
        // stores true, and the second goes back to 关注 and false.
        followButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // toggle the follow state in the UI, the cached JSON and via the helper
                    boolean wasFollowed = teacher.getBoolean("is_followed");
                    setFollowState(followButton, !wasFollowed);
                    teacher.put("is_followed", !wasFollowed);
                    FollowHelper.setFollowState(!wasFollowed,
                            teacher.getString("userid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        JSONArray videos = object.getJSONArray("videos");
        // There are four fixed slots. With 2 videos, slots 0 and 1 are shown and filled and slots
        // 2 and 3 are hidden; entries past the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            if (videos.length() > i) {
                videoLayouts[i].setVisibility(View.VISIBLE);
                // Declared inside the loop, so each slot's click listener captures its own video
                // object.
                final JSONObject video = videos.getJSONObject(i);
                videoPics[i].setImageURI(video.getString("photo"));
                videoNames[i].setText(video.getString("name"));
                videoReads[i].setText(video.getString("click"));
                videoLayouts[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The field is read at tap time, so a listener set after bindData still
                        // receives taps.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, video);
                        }
                    }
                });
            } else {
                videoLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_bottom_video;
    }

    public void setOnItemClickListener(VideoClickListener listener) {
        this.itemClickListener = listener;
    }

    interface VideoClickListener {
        void onItemClick(View v, JSONObject video);
    }
}
