/*
 * Binds course JSON objects into one shared row layout and lets the list screen map a row position
 * back to its course id. bindItem casts the holder to the inner ViewHolder, whose annotated fields
 * hold the row's views. It then reads named keys from the JSONObject at that position and writes
 * them into those views. A missing or mistyped key throws inside the try, so the views after it
 * keep whatever they held before.
 */
package com.dw.jm.caijing.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api.resources.DateFormatter;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class CourseAdapter extends BaseRecyclerAdapter {

    public CourseAdapter(Context context) {
        super(context);
    }

    @Override
    protected int resolveViewType(int position) {
        return R.layout.item_course;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject obj = (JSONObject) getItem(position);
        try {
            viewHolder.pic.setImageURI(obj.getString("photo"));
            viewHolder.content.setText(obj.getString("intr"));
            viewHolder.title.setText(obj.getString("name"));
            viewHolder.name.setText(obj.getString("author_name"));
            viewHolder.date.setText(DateFormatter.formatSmart(obj.getLong("time")));
            // getDouble compares numerically, so "0" or "0.0" both show 免费; any other price is
            // shown as its raw string, e.g. 9.90 becomes "¥9.90".
            viewHolder.price.setText(obj.getDouble("price") == 0 ? "免费" : "¥" + obj.getString("price"));
            // A video_num of 12 becomes "第12期".
            viewHolder.num.setText("第" + obj.getString("video_num") + "期");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns -1 when the item has no readable id
    public int getCourseId(int position) {
        int id = -1;
        // The cast assumes every item is a JSONObject; a failure on getInt leaves id at -1.
        JSONObject obj = (JSONObject) getItem(position);
        try {
            id = obj.getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @_LayoutId(R.layout.item_course)
    private class ViewHolder extends ItemViewHolder{

        @_ViewInject(R.id.ic_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.ic_name)
        TextView name;

        @_ViewInject(R.id.ic_title)
        TextView title;

        @_ViewInject(R.id.ic_num)
        TextView num;

        @_ViewInject(R.id.ic_price)
        TextView price;

        @_ViewInject(R.id.ic_content)
        TextView content;

        @_ViewInject(R.id.ic_date)
        TextView date;
        public ViewHolder(View view) {
            super(view);
        }
    }
}
