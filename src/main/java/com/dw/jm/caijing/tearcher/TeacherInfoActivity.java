/*
 * Shows one teacher's page: a header built from the teacher object, then that teacher's products
 * under three tabs named course, video and report. loadTeacherInfo fetches the teacher by the
 * userid intent extra and then calls loadProducts(0). loadProducts pages products for the tab that
 * is current when the request is sent, and caches them per tab in courseList, videoList and
 * reportList, each list headed by the teacher object. Switching tabs uses the cache when that
 * tab's list is non-empty. A pull either reloads everything or appends the next page.
 */
package com.dw.jm.caijing.tearcher;

import android.view.View;

import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.share.ShareConfig;
import com.dw.jm.caijing.share.WeChatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoActivity extends PermissionActivity
	implements View.OnClickListener, TeacherInfoAdapter.TabSelectListener, SwipeRefreshMessage.OnRefreshListener
{
	@_ViewInject(R.id.at_rv)
	private GRecyclerView recyclerView;

	@_ViewInject(R.id.at_refresh_l)
	private GSwipeRefreshLayout refreshLayout;

	/**
	 * Null until the first successful teacher request; onTabSelected uses it to choose between
	 * loading the teacher and switching lists.
	 */
	private JSONObject teacherInfo;
	/**
	 * Set only by a successful teacher request; the share click checks teacherNick to know the
	 * data is present.
	 */
	private String teacherNick, teacherIntro, teacherPhoto;

	private List<Object> courseList = new ArrayList<>();
	private List<Object> videoList = new ArrayList<>();
	private List<Object> reportList = new ArrayList<>();

	private TeacherInfoAdapter adapter;

	private void loadTeacherInfo()
	{
		JsonParams params = new JsonParams();
		params.put("userid", getIntent().getStringExtra("userid"));

		HttpPostTask httpPostTask = new HttpPostTask(ApiPaths.getUrl("getTeacherInfo"));
		httpPostTask.send(params);
		httpPostTask.setCallback(new JsonResultCallback()
		{
			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException
			{
				// On success the refresh indicator stays up, and the product reply started here
				// stops it.
				if (success) {
					teacherInfo = result.getJSONObject("teacher");
					// The product request goes out before the nick, intr and photo reads, so it is
					// already sent even if one of those keys is missing and the read throws.
					loadProducts(0);

					teacherNick = teacherInfo.getString("nick");
					teacherIntro = teacherInfo.getString("intr");
					teacherPhoto = teacherInfo.getString("photo");
				} else {
					stopRefreshing(refreshLayout);
				}
			}
		});
		httpPostTask.start();
	}

	// count is the number of products already loaded; 0 reloads the list with the teacher header first
	private void loadProducts(final int count)
	{
		JsonParams params = new JsonParams();
		params.put("userid", getIntent().getStringExtra("userid"));
		// The type is the adapter's current category when the request is sent. The reply is filed
		// under that tab, and shown only if it is still the current one.
		final String type = adapter.getCategory();
		params.put("type", type);
		params.put("count", count);

		HttpPostTask httpPostTask = new HttpPostTask(ApiPaths.getUrl("getTeacherProduct"));
		httpPostTask.send(params);
		httpPostTask.setCallback(new JsonResultCallback()
		{
			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException
			{
				// Stops the indicator on every outcome, including a failed request.
				stopRefreshing(refreshLayout);

				if (success) {
					List<Object> objects = new ArrayList<>();
					// A zero count drops the tab's cache and starts a fresh list headed by the
					// teacher object. A type outside the three leaves objects as a fresh list that
					// is not stored anywhere.
					if (count == 0) {
						if ("course".equals(type)) {
							courseList = new ArrayList<>();
							objects = courseList;
						} else if ("video".equals(type)) {
							videoList = new ArrayList<>();
							objects = videoList;
						} else if ("report".equals(type)) {
							reportList = new ArrayList<>();
							objects = reportList;
						}

						objects.add(teacherInfo);
					} else {
						if ("course".equals(type)) {
							objects = courseList;
						} else if ("video".equals(type)) {
							objects = videoList;
						} else if ("report".equals(type)) {
							objects = reportList;
						}
					}

					JSONArray jsonArray = result.getJSONArray("product");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							objects.add(jsonArray.getJSONObject(i));
						}
					} else if (count > 0) {
						sendStringMessage("没有更多了");
					}

					// A reply for a tab the user has already left is still cached, but it is not
					// shown.
					if (type.equals(adapter.getCategory()))
						postMessage(adapter, objects);
				}
			}
		});
		httpPostTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshEvent direction)
	{
		if (GSwipeRefreshLayout.isRefresh(direction)) {
			loadTeacherInfo();
		} else {
			// The header row is not a product, so the offset is the item count minus one: a header
			// plus 10 products gives a count of 10.
			loadProducts(adapter.getItemCount() - 1);
		}
	}

	@Override
	public void onTabSelected(String type)
	{
		// If the teacher never loaded, a tab switch reloads it. loadTeacherInfo then fetches
		// products for the new tab, because selectTab set the category before calling here.
		if (teacherInfo == null) {
			loadTeacherInfo();
		} else {
			List<Object> objects = new ArrayList<>();
			if ("course".equals(type)) {
				objects = courseList;
			} else if ("video".equals(type)) {
				objects = videoList;
			} else if ("report".equals(type)) {
				objects = reportList;
			}

			// A loaded list always holds the header, so a size of 0 means this tab has no
			// successful first page yet.
			if (objects.size() == 0) {
				loadProducts(0);
			} else {
				adapter.replaceItems(objects);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_teacher;
	}

	@Override
	protected void initViews()
	{
		getActionBarHelper().setTitleContent("名师详情");
		getActionBarHelper().setBackEnabled(true);
		getActionBarHelper().setRightContent(R.mipmap.action_bar_share3);
		getActionBarHelper().setRightClickListener(this);

		refreshLayout.setOnRefreshListener(this);

		// The adapter starts on the course category, so the first product request is for courses.
		adapter = new TeacherInfoAdapter(this, "course");
		adapter.setTabSelectListener(this);
		recyclerView.setAdapter(adapter);

		showRefreshing(refreshLayout);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.actionBarRightRl:
				// Sharing needs the teacher fields. The link is the shareTeacher path with the
				// userid appended, and the camera and storage permission request must succeed
				// before the WeChat share runs.
				if (teacherNick != null) {
					ShareConfig.setShareInfo(ApiPaths.getUrl("shareTeacher") + getIntent().getStringExtra("userid"),
							teacherNick, teacherIntro, teacherPhoto);
					requestCameraStorage(new PermissionActivity.PermissionCallback()
					{
						@Override
						public void proceed()
						{
							WeChatShare.shareToSession(TeacherInfoActivity.this);
						}
					});
				} else {
					sendStringMessage("数据未加载");
				}
				break;
		}
	}
}
