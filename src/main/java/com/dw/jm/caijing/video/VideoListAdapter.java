/*
 * Binds video JSON rows into the item_video layout, showing each row's photo, name and click
 * count. A tap on a row opens the play screen with the row's id. getItemKey keys each row by its
 * "id" string.
 */
package com.dw.jm.caijing.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
class VideoListAdapter extends BaseRecyclerAdapter {
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder0, int position) {
        ViewHolder holder = (ViewHolder) holder0;

        JSONObject obj = (JSONObject) getItem(position);

        try {
            // A missing field throws at that point. Later fields and the click listener then keep
            // whatever the recycled view held before.
            holder.pic.setImageURI(obj.getString("photo"));
            holder.name.setText(obj.getString("name"));
            holder.read.setText(obj.getString("click"));

            // Copied into a final local so the listener opens this row's id, whatever position the
            // holder is later reused for.
            final int id = obj.getInt("id");

            obj.optString("video");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getItemKey(Object item) {
        JSONObject object = (JSONObject) item;

        // An item without "id" falls back to this default key, so all such items share one key.
        String key = "";

        try {
            key = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return key;
    }

    @Override
    protected int resolveViewType(int position) {
        return R.layout.item_video;
    }

    protected VideoListAdapter() {
        super(null);
    }

    @_LayoutId(R.layout.item_video)
    private class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.iv_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.iv_name)
        TextView name;
        @_ViewInject(R.id.iv_read)
        TextView read;
        @_ViewInject(R.id.iv_column)
        TextView column;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
