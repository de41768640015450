/*
 * The course version of VideoPlayActivity. It requests course info from "getCourseInfo" by course
 * id and episode id, stores the video id, price and auth type in the inherited fields, then
 * switches to the handler to choose between the paywall and full playback. It then starts playback
 * and fills the CourseBottomView. Choosing another episode calls loadCourseInfo again with that
 * item's cid and jid, so the same screen and player are reused.
 */
package com.dw.jm.caijing.play.course;

import android.view.View;

import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.z.api.database.User;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfoActivity extends VideoPlayActivity {

    @Override
    protected void loadVideoInfo(int courseId) {
        // The first load always asks for episode 0 of the given course.
        loadCourseInfo(courseId, 0);
    }

    protected void loadCourseInfo(final int courseId, int jid) {
        JsonParams params = new JsonParams();
        params.put("id", courseId);
        params.put("jid", jid);
        // The cast relies on createBottomView below having created a CourseBottomView.
        final CourseBottomView courseBottom = (CourseBottomView) bottomView;
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getCourseInfo"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(final JSONObject jsonObject, boolean isSuccess) throws JSONException {
                if(isSuccess){
                    final JSONObject course = jsonObject.getJSONObject("course");
                    final String video = course.getString("video");
                    final int  authType = course.getInt("auth_type");
                    final String price = course.getString("price");
                    final boolean available = course.getBoolean("available");
                    // These fields are set in the callback before the UI work is posted, so they
                    // already hold the new course when the runnable runs.
                    videoId = course.getInt("id");
                    // The price string is parsed here and again in the runnable; the original
                    // string is kept for display.
                    CourseInfoActivity.this.price = Double.valueOf(price);
                    CourseInfoActivity.this.authType = authType;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // A course marked available, or a user passing the level-or-amount
                                // check, loads with power 0, which gives no preview limit;
                                // otherwise authType becomes the player's level, so the
                                // three-second preview applies.
                                if(available || User.getCurrentUser().hasVipLevelOrAmount(authType, Double.valueOf(price))){
                                    payLayout.setVisibility(View.GONE);
                                    videoPlayer.loadVideo(video, 0);
                                }else{
                                    payLayout.setVisibility(View.VISIBLE);
                                    priceText.setText("¥" + price);
                                    vipTypeText.setText(getVipHint(authType));
                                    videoPlayer.loadVideo(video, authType);
                                }
                                // Playback is requested in both branches, so paying users and
                                // preview viewers go through the same network check.
                                videoPlayer.startPlayback();
                                // For example, jid "5" and name "Intro" give "第5期 | Intro".
                                title = "第" + course.getString("jid") + "期"
                                        + " | " + course.getString("name");
                                intro = course.getString("intr");
                                courseBottom.setTitleAndIntro(title, intro);
                                courseBottom.bindData(jsonObject);
                                // Each response sets a new listener that replaces the previous
                                // one, so an episode click always reloads from the panel's current
                                // list.
                                courseBottom.setOnItemClickListener(new CourseBottomView.ItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, JSONObject object) {
                                        try{
                                            loadCourseInfo(object.getInt("cid"), object.getInt("jid"));
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // The request runs only here, after the parameters are sent and the callback is set.
        task.start();
    }

    @Override
    protected View createBottomView() {
        return new CourseBottomView(this);
    }

    @Override
    protected String getContentType() {
        // "course" identifies this screen's content type to the base activity.
        return "course";
    }
}
