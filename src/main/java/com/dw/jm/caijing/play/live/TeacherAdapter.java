/*
 * Lists a teacher and their videos. Row 0 is a profile header with a follow toggle. Each later row
 * is a JSON object with a "left" video and an optional "right" one, drawn as two cards that open
 * VideoPlayActivity with the video's id. The row type comes from position alone, and bindItem
 * casts the holder to match, so the two must stay in step.
 */
package com.dw.jm.caijing.play.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.tearcher.FollowHelper;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

class TeacherAdapter extends BaseRecyclerAdapter {

    /**
     * Unlike the other adapters here, this one neither turns on duplicate replacement nor
     * overrides getItemKey.
     */
    TeacherAdapter(Context context) {
        super(context);
    }

    /**
     * Switches the button between its followed and not-followed text, colour and background.
     */
    private void setFollowState(TextView textView, boolean isFollowed) {
        if (isFollowed) {
            textView.setText("已关注");
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setBackgroundResource(R.drawable.r_00_s1_97_c2);
        } else {
            textView.setText("关注");
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setBackgroundResource(R.drawable.r_77b991_c2);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        try {
            final JSONObject item = (JSONObject) getItem(position);
            // Position 0 is always bound as the header, matching resolveViewType. A mismatched
            // holder throws ClassCastException, which is caught and logged below.
            if (position == 0) {
                final ViewHolderTop topHolder = (ViewHolderTop) holder;
                topHolder.photo.setImageURI(item.getString("photo"));
                topHolder.name.setText(item.getString("nick"));
                topHolder.intr.setText(item.getString("intr"));
                setFollowState(topHolder.follow, item.getBoolean("is_followed"));
                // The listener is replaced on every bind and captures this row's item and holder.
                topHolder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The stored flag is flipped; the button is updated first, then the
                            // item, then FollowHelper. For example, true becomes false, so the
                            // button shows the not-followed style.
                            boolean state = !item.getBoolean("is_followed");
                            setFollowState(topHolder.follow, state);
                            // Writing the new state back into the item makes a later rebind of
                            // this row show it.
                            item.put("is_followed", state);
                            FollowHelper.setFollowState(state, item.getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ViewHolderVideo vh = (ViewHolderVideo) holder;

                // Only the first video row shows the title view, so it appears once, above the
                // grid.
                if (position == 1) {
                    vh.title.setVisibility(View.VISIBLE);
                } else {
                    vh.title.setVisibility(View.GONE);
                }

                JSONObject obj;
                obj = item.getJSONObject("left");
                vh.pic_01.setImageURI(obj.getString("photo"));
                vh.name_01.setText(obj.getString("name"));
                vh.read_01.setText(obj.getString("click"));
                // The id is copied into a final local so the click listener can use it after
                // binding.
                final int id1 = obj.getInt("id");
                obj.optString("video");
                vh.layout_01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the context held by the base adapter to open the plain video player
                        // for this id.
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("id", id1);
                        context.startActivity(intent);
                    }
                });

                // A row without "right", such as the last row when the video count is odd, hides
                // the second card with INVISIBLE, which keeps its space in the layout.
                if (item.has("right")) {
                    vh.layout_02.setVisibility(View.VISIBLE);
                    obj = item.getJSONObject("right");
                    vh.pic_02.setImageURI(obj.getString("photo"));
                    vh.name_02.setText(obj.getString("name"));
                    vh.read_02.setText(obj.getString("click"));
                    final int id2 = obj.getInt("id");
                    obj.optString("video");
                    vh.layout_02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            intent.putExtra("id", id2);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    vh.layout_02.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int resolveViewType(int position) {
        // Position 0 uses the header layout and every other position uses the video-row layout;
        // the ids match the @_LayoutId annotations below.
        return position == 0 ? R.layout.item_teacher_top : R.layout.item_teacher_video;
    }

    @_LayoutId(R.layout.item_teacher_top)
    private class ViewHolderTop extends ItemViewHolder {
        @_ViewInject(R.id.itt_follow)
        TextView follow;
        @_ViewInject(R.id.itt_intr)
        TextView intr;
        @_ViewInject(R.id.itt_name)
        TextView name;
        @_ViewInject(R.id.itt_photo)
        BaseDraweeView photo;

        public ViewHolderTop(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_teacher_video)
    private class ViewHolderVideo extends ItemViewHolder {
        @_ViewInject(R.id.imv_video_column_01)
        TextView column_01;
        @_ViewInject(R.id.imv_video_column_02)
        TextView column_02;
        @_ViewInject(R.id.imv_video_l_01)
        View layout_01;
        @_ViewInject(R.id.imv_video_l_02)
        View layout_02;
        @_ViewInject(R.id.imv_video_name_01)
        TextView name_01;
        @_ViewInject(R.id.imv_video_name_02)
        TextView name_02;
        @_ViewInject(R.id.imv_video_pic_01)
        BaseDraweeView pic_01;
        @_ViewInject(R.id.imv_video_pic_02)
        BaseDraweeView pic_02;
        @_ViewInject(R.id.imv_video_read_01)
        TextView read_01;
        @_ViewInject(R.id.imv_video_read_02)
        TextView read_02;
        @_ViewInject(R.id.itv_title)
        View title;

        public ViewHolderVideo(View itemView) {
            super(itemView);
        }
    }
}
