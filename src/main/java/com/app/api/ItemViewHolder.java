/*
 * RecyclerView view holder that keeps its item view and calls InjectHelper.injectView on itself
 * after super has stored that view. Both getters return the same view.
 */
package com.app.api;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private View convertView;

    public ItemViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
        InjectHelper.injectView(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getDefineView() {
        return convertView;
    }
}
