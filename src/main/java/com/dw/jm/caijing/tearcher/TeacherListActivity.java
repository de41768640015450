/*
 * Shows a paged list of teachers with pull-to-refresh and load-more. initViews builds the adapter,
 * wires the listeners and starts the first load. onRefresh then calls loadTeachers with 0 on a
 * pull-down, or with the current row count on load-more. The callback adds the returned "teachers"
 * rows to the list and posts the new list to the adapter. A tap on a row, once the user is logged
 * in, opens the teacher info screen. Subclasses can change the list URL and turn on the empty
 * hint.
 */
package com.dw.jm.caijing.tearcher;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.LoginRequiredItemClickListener;
import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage.OnRefreshListener;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListActivity extends SlideBackActivity implements OnRefreshListener {
    @_ViewInject(R.id.atl_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.atl_rv)
    private GRecyclerView recyclerView;

    private TeacherAdapter adapter;

    /**
     * count is sent as "count". Callers pass 0 for a fresh list, or the adapter's row count to
     * fetch the next page; with 20 rows shown, a load-more sends 20.
     */
    private void loadTeachers(final int count) {
        JsonParams params = new JsonParams();
        params.put("count", count);

        HttpPostTask task = new HttpPostTask(getListUrl());
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject object, boolean ok) throws JSONException {
                // Runs before the ok check, so the refresh spinner also stops when the request
                // fails.
                stopRefreshing(refreshLayout);
                if (ok) {
                    // The first page builds a new list. Later pages add to a copy of the list
                    // getItems returns.
                    List list = count == 0 ? new ArrayList() : new ArrayList(adapter.getItems());
                    JSONArray array = object.getJSONArray("teachers");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        postMessage(adapter, list);
                    } else {
                        // An empty page shows the message on load-more and empties the list on a
                        // first page. Either way it turns load-more off until a pull-down turns it
                        // back on.
                        if (count > 0)
                            sendStringMessage("没有更多了");
                        else
                            postMessage(adapter, list);
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                    if (shouldShowEmptyHint()) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // list holds the rows after this page was added, so the hint
                                // shows only when there are none at all.
                                if (list.size() == 0)
                                    findViewById(R.id.atl_no_bought_l).setVisibility(View.VISIBLE);
                                else
                                    findViewById(R.id.atl_no_bought_l).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        task.start();
    }

    @Override
    public void onRefresh(SwipeRefreshEvent s) {
        // A pull-down turns load-more back on, since an earlier empty page may have turned it off,
        // and reloads from 0. A load-more passes the row count instead, so 30 loaded rows send 30.
        if (GSwipeRefreshLayout.isRefresh(s)) {
            refreshLayout.setLoadMoreEnabled(true);
            loadTeachers(0);
        } else
            loadTeachers(adapter.getItemCount());
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("名师专区");
        getActionBarHelper().setBackEnabled(true);

        adapter = new TeacherAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new LoginRequiredItemClickListener() {
            @Override
            public void onItemClickLoggedIn(RecyclerView.ViewHolder holder, View v, int position) {
                Intent intent = new Intent(TeacherListActivity.this, TeacherInfoActivity.class);
                // Passes the tapped row's user id, looked up by position in the adapter, as the
                // "userid" extra.
                intent.putExtra("userid", adapter.getUserId(position));
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);

        // Starts the first page at once, without waiting for a pull-down.
        loadTeachers(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_list;
    }

    /**
     * Hook for subclasses: returning true makes each successful load show or hide the
     * atl_no_bought_l view on the handler.
     */
    protected boolean shouldShowEmptyHint() {
        return false;
    }

    /**
     * Hook for subclasses to load from another endpoint; the response must still hold a "teachers"
     * array.
     */
    protected String getListUrl() {
        return ApiPaths.getUrl("getTeachers");
    }
}
