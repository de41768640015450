/*
 * Binds each bill record, a JSONObject taken from the adapter's items, into one item_bill row
 * showing pay type, formatted time, state text and amount. resolveViewType gives every position
 * the same layout, and ViewHolder declares that layout and its four text views.
 */
package com.dw.jm.caijing.mine.bill;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.resources.DateFormatter;

import org.json.JSONObject;

public class BillAdapter extends BaseRecyclerAdapter {

	public BillAdapter(Context context) {
		super(context);
	}

	@Override
	protected int resolveViewType(int position) {
		return R.layout.item_bill;
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder _holder, int position) {
		JSONObject jo = (JSONObject) getItem(position);
		ViewHolder holder = (ViewHolder) _holder;
		try {
			// A missing key makes these getters throw JSONException, which is caught below. A
			// recycled row then keeps the text and color it had before, from the point where
			// binding stopped.
			holder.content.setText(jo.getString("pay_type_"));
			holder.time.setText(DateFormatter.formatShortDateTime(jo.getLong("time")));
			holder.state.setText(jo.getString("state_str"));
			holder.money.setText(jo.getString("total_fee"));
			if ("已成功".equals(jo.getString("state_str"))) {
				holder.state.setTextColor(Color.parseColor("#FF13B4FF"));
				if (jo.getDouble("total_fee") > 0) holder.money.setText("+" + holder.money.getText());
			} else holder.state.setTextColor(Color.parseColor("#FFFDAB22"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@_LayoutId(R.layout.item_bill)
	private class ViewHolder extends ItemViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@_ViewInject(R.id.ib_content)
		TextView content;

		@_ViewInject(R.id.ib_time)
		TextView time;

		@_ViewInject(R.id.ib_money)
		TextView money;

		@_ViewInject(R.id.ib_state)
		TextView state;

	}

}
