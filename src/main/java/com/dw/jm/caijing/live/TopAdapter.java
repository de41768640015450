/*
 * Binds simple items into item_item_live_simple rows, each showing a photo and a name. Clicking a
 * row opens VideoPlayActivity with the item's id, or LoginActivity when no user is logged in. As
 * in the other adapters, a bad key or holder type is caught and printed, and that bind stops early
 * with no new click listener.
 */
package com.dw.jm.caijing.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

class TopAdapter extends BaseRecyclerAdapter{

    @Override
    protected int resolveViewType(int position) {
        return R.layout.item_item_live_simple;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject obj = (JSONObject) getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.pic.setImageURI(obj.getString("photo"));
            viewHolder.name.setText(obj.getString("name"));
            // Copied into a final local so the click listener can capture it.
            final int id = obj.getInt("id");
            obj.optString("video");
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is checked at click time, so the same bound row changes behaviour
                    // after a login.
                    if (User.getCurrentUser() == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("id", id);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @_LayoutId(R.layout.item_item_live_simple)
    private class ViewHolder extends ItemViewHolder {

        @_ViewInject(R.id.ii_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.ii_name)
        TextView name;
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The only constructor passes null to the base adapter instead of a Context.
     */
    protected TopAdapter() {
        super(null);
    }
}
