/*
 * Callback that receives the holder, the long-pressed view and the adapter position.
 */
package com.z.api.view.v7recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemLongClickListener {
	 void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position);
}
