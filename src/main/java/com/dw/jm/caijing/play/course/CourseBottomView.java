/*
 * A panel shown under the course player that displays the course title and intro, its date, a
 * teacher card with a follow toggle, and a horizontal row of other episodes. setTitleAndIntro and
 * bindData are both filled from the same course response. bindData rebuilds the episode row from
 * the "videos" array and passes the clicked item's JSON to the registered ItemClickListener. The
 * follow state is kept in the teacher JSON object that the button's listener captures, so each
 * click reads and flips the value written by the previous one.
 */
package com.dw.jm.caijing.play.course;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.api._ViewInject;
import com.app.api.resources.DateFormatter;
import com.dw.jm.caijing.LoginRequiredClickListener;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.dw.jm.caijing.tearcher.FollowHelper;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseBottomView extends BaseLayout {

    @_ViewInject(R.id.avp_follow)
    TextView followButton;

    @_ViewInject(R.id.avp_time)
    TextView timeText;

    @_ViewInject(R.id.avp_teacher_photo)
    BaseDraweeView teacherPhoto;

    @_ViewInject(R.id.avp_teacher_name)
    TextView teacherName;

    @_ViewInject(R.id.avp_teacher_intr)
    TextView teacherIntro;

    @_ViewInject(R.id.avp_name)
    private TextView nameText;

    @_ViewInject(R.id.avp_intr)
    private TextView introText;

    @_ViewInject(R.id.imv_more_l)
    private View moreLayout;

    @_ViewInject(R.id.imv_more_course_l)
    private LinearLayout courseListLayout;

    private ItemClickListener itemClickListener;

    public CourseBottomView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Sets text, text colour and background together, so the two states never mix; the caller
     * passes the new state, not the old one.
     */
    private void updateFollowButton(TextView button, boolean isFollowed) {
        if (isFollowed) {
            button.setText("已关注");
            button.setTextColor(Color.parseColor("#999999"));
            button.setBackgroundResource(R.drawable.r_00_s1_97_c2);
        } else {
            button.setText("关注");
            button.setTextColor(Color.parseColor("#ffffff"));
            button.setBackgroundResource(R.drawable.r_77b991_c2);
        }
    }


    public void setTitleAndIntro(String title, String intro) {
        nameText.setText(title);
        introText.setText(intro);
    }

    /**
     * Expects "course" with "time", "teacher" with "photo", "nick", "intr", "is_followed" and
     * "userid", and a "videos" array whose items have "photo" and "jid"; a missing key throws
     * JSONException and can leave the panel partly updated.
     */
    public void bindData(JSONObject jsonObject) throws JSONException {
        moreLayout.setVisibility(VISIBLE);
        JSONObject course = jsonObject.getJSONObject("course");
        timeText.setText(DateFormatter.formatDate(course.getLong("time")));

        final JSONObject teacher = jsonObject.getJSONObject("teacher");
        teacherPhoto.setImageURI(teacher.getString("photo"));
        teacherName.setText(teacher.getString("nick"));
        teacherIntro.setText(teacher.getString("intr"));
        // The button shows the server state first; later changes come only from the click listener
        // below.
        updateFollowButton(followButton, teacher.getBoolean("is_followed"));
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button is updated and the flag is stored in the shared JSON object
                    // before the follow request, so repeated clicks alternate true, false, true.
                    boolean toFollow = !teacher.getBoolean("is_followed");
                    updateFollowButton(followButton, toFollow);
                    teacher.put("is_followed", toFollow);
                    FollowHelper.setFollowState(toFollow, teacher.getString("userid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        JSONArray courses = jsonObject.getJSONArray("videos");
        // Clearing first keeps the row from collecting duplicates when bindData runs again for
        // another episode.
        courseListLayout.removeAllViews();
        for (int i = 0; i < courses.length(); i ++) {
            final JSONObject item = courses.getJSONObject(i);
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.item_item_course_simple, null);
            BaseDraweeView picView = (BaseDraweeView) itemView.findViewById(R.id.iics_pic);
            picView.setImageURI(item.getString("photo"));
            TextView titleText = (TextView) itemView.findViewById(R.id.iics_title);
            // The title is built from the item's "jid", so a jid of "3" shows "第3期".
            titleText.setText("第" + item.getString("jid") + "期");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every item gets a 15 dp right margin, and only the first also gets a 15 dp left
            // margin, so spacing stays equal between items and at both ends.
            params.setMargins(i == 0 ? (int) (THApp.oneDpPx * 15) : 0,
                    0, (int) (THApp.oneDpPx * 15), 0);
            itemView.setLayoutParams(params);
            courseListLayout.addView(itemView);
            itemView.setOnClickListener(new LoginRequiredClickListener() {
                @Override
                public void onClickLoggedIn(View v) {
                    // The listener is read at click time, so one registered after bindData still
                    // receives clicks; the item passed is the raw JSON entry, which carries the
                    // "cid" and "jid" the activity reads.
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_bottom_course;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Package-private, so only classes in this package can register for episode clicks.
     */
    interface ItemClickListener{
        public void onItemClick(View v, JSONObject object);
    }
}
