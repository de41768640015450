/*
 * Binds explanation entries from the live stream to rows with the author's nick, photo, text and a
 * short date-time. Items are JSON objects keyed by "id", and the constructor turns on duplicate
 * replacement in the base adapter. Rows come from one layout whose views are injected into
 * ViewHolder.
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
import com.app.api.resources.DateFormatter;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

class ExplainAdapter extends BaseRecyclerAdapter {

    ExplainAdapter(Context context) {
        super(context);
        setReplaceDuplicates(true);
    }

    @Override
    protected String getItemKey(Object item) {
        // Items without "id" all share the same fallback key; an item that is not a JSONObject
        // throws ClassCastException uncaught.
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
        // Fields are filled in this order and any failure is only logged. If "time" is missing,
        // nick and content are already updated, but the date and photo keep the values of the
        // row's previous binding.
        try {
            JSONObject object = (JSONObject) getItem(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.name.setText(object.getString("nick"));
            vh.content.setText(object.getString("content"));
            // "time" must be a number (or numeric string) for getLong; the value goes unchanged to
            // DateFormatter.formatShortDateTime.
            vh.date.setText(DateFormatter.formatShortDateTime(object.getLong("time")));
            vh.photo.setImageURI(object.getString("photo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int resolveViewType(int position) {
        // One layout for every position; it matches the @_LayoutId on ViewHolder.
        return R.layout.item_explain;
    }

    @_LayoutId(R.layout.item_explain)
    private class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.ie_content)
        TextView content;
        @_ViewInject(R.id.ie_date)
        TextView date;
        @_ViewInject(R.id.ie_name)
        TextView name;
        @_ViewInject(R.id.ie_photo)
        BaseDraweeView photo;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
