/*
 * Binds video JSON rows into the item_video2 layout, showing photo, name, view count, introduction
 * and price. It also gives callers each row's numeric id so they can open playback. getItemKey
 * keys rows by their "id" string, and the constructor turns on duplicate replacement.
 */
package com.dw.jm.caijing.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter2 extends BaseRecyclerAdapter {
    VideoListAdapter2(Context context) {
        super(context);

        setReplaceDuplicates(true);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder0, int position) {
        ViewHolder holder = (ViewHolder) holder0;

        JSONObject obj = (JSONObject) getItem(position);

        // A missing field throws at that point, so later fields keep the recycled view's old text.
        try {
            holder.pic.setImageURI(obj.getString("photo"));
            holder.name.setText(obj.getString("name"));
            holder.read.setText(obj.getString("click") + "人看过");
            holder.intr.setText(obj.getString("intr"));
            // A price equal to zero shows the free label. Any other price shows its raw string
            // after the currency sign; 9.9 shows ¥9.9.
            holder.price.setText(obj.getDouble("price") == 0 ? "免费" : "¥" + obj.getString("price"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getItemKey(Object item) {
        JSONObject object = (JSONObject) item;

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
        return R.layout.item_video2;
    }

    public int getVideoId(int position) {
        JSONObject obj = (JSONObject) getItem(position);

        // Returns -1 when the row has no integer "id".
        int id = -1;
        try {
            id = obj.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;
    }

    @_LayoutId(R.layout.item_video2)
    private class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.iv_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.iv_name)
        TextView name;
        @_ViewInject(R.id.iv_intr)
        TextView intr;
        @_ViewInject(R.id.iv_read)
        TextView read;
        @_ViewInject(R.id.iv_price)
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
