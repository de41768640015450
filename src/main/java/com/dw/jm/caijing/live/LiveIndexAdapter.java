/*
 * Renders each live-broadcast JSON object as an item_live_index row. Each row gets a click handler
 * that sends a logged-out user to LoginActivity and anyone else to LivePlayActivity with the
 * item's id. resolveViewType returns the same layout for every position. All key reads and the
 * holder cast sit in one try, so an error prints a stack trace and leaves the remaining views and
 * the click listener unset for that bind.
 */
package com.dw.jm.caijing.live;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.live.LivePlayActivity;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.v7recyclerview.InterceptRecyclerView;

import org.json.JSONObject;

class LiveIndexAdapter extends BaseRecyclerAdapter{

    LiveIndexAdapter(Context context) {
        super(context);
    }

    @Override
    protected int resolveViewType(int position) {
        return R.layout.item_live_index;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        JSONObject obj = (JSONObject) getItem(position);
        try {
            // The cast sits inside the try, so a holder of another type is caught like a bad key.
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.pic.setImageURI(obj.getString("photo"));
            // The click count is shown as the string form of whatever the server sent.
            viewHolder.read.setText(obj.getString("click"));
            viewHolder.intr.setText(obj.getString("name"));
            viewHolder.teacher_name.setText(obj.getString("teacher_name"));
            viewHolder.teacher_photo.setImageURI(obj.getString("photo_t"));
            // The ing overlay shows only when state is true; read_rl is made visible in both
            // branches.
            if (obj.getBoolean("state")) {
                viewHolder.ing.setVisibility(View.VISIBLE);
                viewHolder.read_rl.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ing.setVisibility(View.GONE);
                viewHolder.read_rl.setVisibility(View.VISIBLE);
            }
            // The title view is hidden for every row.
            viewHolder.title.setVisibility(View.GONE);
            // A missing price or one of 0 or below shows 免费; 19.9 shows "¥19.9".
            if (obj.has("price") && obj.getDouble("price") > 0) {
                viewHolder.vip.setVisibility(View.VISIBLE);
                viewHolder.vip.setText("¥" + obj.getString("price"));
            } else {
                viewHolder.vip.setVisibility(View.VISIBLE);
                viewHolder.vip.setText("免费");
            }
            // The id is copied into a final local so the click listener can capture it.
            final int liveId = obj.getInt("id");
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked when the row is clicked, not when it is bound, so logging
                    // in later needs no rebind.
                    if (User.getCurrentUser() == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LivePlayActivity.class);
                        intent.putExtra("id", liveId);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a nested InterceptRecyclerView for the item_live_index_top layout.
     */
    @_LayoutId(R.layout.item_live_index_top)
    private class ViewHolderTop extends ItemViewHolder {

        @_ViewInject(R.id.ilit_rv)
        InterceptRecyclerView rv;
        public ViewHolderTop(View view) {
            super(view);
        }
    }

    @_LayoutId(R.layout.item_live_index)
    private class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.ili_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.ili_read_rl)
        View read_rl;

        @_ViewInject(R.id.ili_title)
        View title;

        @_ViewInject(R.id.ili_ing_rl)
        View ing;

        @_ViewInject(R.id.ili_ing_read)
        TextView read;

        @_ViewInject(R.id.ili_intr)
        TextView intr;

        @_ViewInject(R.id.ili_teacher_name)
        TextView teacher_name;

        @_ViewInject(R.id.ili_teacher_photo)
        BaseDraweeView teacher_photo;

        @_ViewInject(R.id.ili_vip)
        TextView vip;
        public ViewHolder(View view) {
            super(view);
        }

    }
}
