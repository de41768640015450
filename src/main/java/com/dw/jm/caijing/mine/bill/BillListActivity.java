/*
 * Shows the user's bill list. initViews sets up the action bar, attaches a BillAdapter, turns off
 * pull-to-refresh and sends one request to the getBills endpoint. A successful response with
 * entries is handed to the adapter through postMessage. An empty list makes the no-data layout
 * visible instead.
 */
package com.dw.jm.caijing.mine.bill;

import android.view.View;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListActivity extends SlideBackActivity {

	@_ViewInject(R.id.abl_refresh_l)
	private GSwipeRefreshLayout refreshLayout;

	@_ViewInject(R.id.abl_rv)
	private GRecyclerView recyclerView;

	@_ViewInject(R.id.abl_no_l)
	private View noDataLayout;

	private BillAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bill_list;
	}

	@Override
	protected void initViews() {
		getActionBarHelper().setTitleContent("充值记录");
		getActionBarHelper().setBackEnabled(true);

		adapter = new BillAdapter(this);
		recyclerView.setAdapter(adapter);
		// With refresh disabled, loadBills runs only once, from initViews. Nothing on this page
		// reloads the list.
		refreshLayout.setEnabled(false);
		loadBills();

	}

	private void loadBills() {
		HttpPostTask httpPostTask = new HttpPostTask(ApiPaths.getUrl("getBills"));
		httpPostTask.setCallback(new JsonResultCallback() {
			@Override
			public void onJsonResult(JSONObject jo, boolean success) throws JSONException {
				if (success) {
					JSONArray ja = jo.getJSONArray("list");
					if (ja.length() > 0) {
						postMessage(adapter, ja);
					} else {
						// The visibility change is posted to the activity's handler, so it runs
						// there rather than directly inside the network callback.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								noDataLayout.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		});
		httpPostTask.start();
	}

}
