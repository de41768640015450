/*
 * Grid adapter for photo maps whose "photoUri" is either a file path String or an Integer. Each
 * cell is sized as a square, a third of the screen width after margins. getPhotoUri reads that
 * value back for a tapped position.
 */
package com.dw.jm.caijing.mine.pic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.app.api.BaseActivity;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import java.util.HashMap;

class PicWallAdapter extends BaseRecyclerAdapter {

	PicWallAdapter(Context context) {
		super(context);
	}

	@Override
	protected int resolveViewType(int position) {
		return R.layout.item_pic_wall;
	}

	@SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
	@Override
	protected void bindItem(RecyclerView.ViewHolder _holder, int position) {
		ViewHolder holder = (ViewHolder) _holder;
		HashMap<String,Object> hashMap = (HashMap<String,Object>)items.get(position);

		// three square cells per row, minus the margins
		int width = (int) Math.ceil((((BaseActivity) context).getScreenWidth() - THApp.oneDpPx * 2.0f * 2.0f - THApp.oneDpPx * 2.0f - THApp.oneDpPx * 2.0f) / 3.0f);
		holder.pic.getLayoutParams().width = width;
		holder.pic.getLayoutParams().height = width;
		holder.pic.setLayoutParams(holder.pic.getLayoutParams());
		Object uri = hashMap.get("photoUri");
		if (uri instanceof String) {
			holder.pic.setAdaptationImageURI("file://" + uri);
		} else if (uri instanceof Integer) {
			holder.pic.setAdaptationImageURI("drawable://" + uri);
		}
	}

	@SuppressWarnings("unchecked")
	Object getPhotoUri(int position) {
		Object uri = null;
		// A negative position, such as RecyclerView.NO_POSITION (-1), returns null instead of
		// reading an item.
		if (position >= 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
			uri = map.get("photoUri");
		}
		return uri;
	}

	@_LayoutId(R.layout.item_pic_wall)
	private class ViewHolder extends ItemViewHolder {

		@_ViewInject(R.id.ipw_pic)
		BaseDraweeView pic;

		public ViewHolder(View itemView) {
			super(itemView);
		}


	}
}
