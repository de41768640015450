/*
 * Binds live-stream comment JSON objects to rows that show the commenter's nick and the comment
 * text. Each item is keyed by its "id" string, and the constructor turns on the base adapter's
 * duplicate replacement, which uses that key.
 */
package com.dw.jm.caijing.play.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

class CommentAdapter extends BaseRecyclerAdapter {

    CommentAdapter(Context context) {
        super(context);
        setReplaceDuplicates(true);
    }

    @Override
    protected String getItemKey(Object item) {
        // Every item must be a JSONObject; any other type throws ClassCastException here, which is
        // not caught.
        JSONObject object = (JSONObject) item;
        String key;
        try {
            key = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            key = "";
        }
        return key;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // A missing field or a holder of the wrong class is only logged. Fields are set in order,
        // so with "nick" present and "content" missing, the name updates while the content keeps
        // whatever the recycled row showed before.
        try {
            JSONObject object = (JSONObject) getItem(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.name.setText(object.getString("nick"));
            vh.content.setText(object.getString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int resolveViewType(int position) {
        // There is a single view type: the layout id serves as the type and matches the @_LayoutId
        // on ViewHolder below.
        return R.layout.item_comment;
    }

    @_LayoutId(R.layout.item_comment)
    private class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.ic_content)
        TextView content;
        @_ViewInject(R.id.ic_name)
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
