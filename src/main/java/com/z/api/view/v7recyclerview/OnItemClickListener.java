/*
 * Callback that receives the holder, the clicked view and the adapter position.
 */
package com.z.api.view.v7recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
	 void onItemClick(RecyclerView.ViewHolder holder, View v, int position);
}
