/*
 * Shows the live index list. bindViews sets the title to 直播, wires the refresh listener and the
 * adapter, then calls showRefreshing. Data loads only through onRefresh in refresh mode, which
 * posts to getLiveIndex and replaces the adapter's items with the "zhibos" array. There is no
 * paging. handleIntent calls showRefreshing again when an intent carries is_login set to true.
 */
package com.dw.jm.caijing.live;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.jm.caijing.R;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveIndexFragment extends BaseFragment implements SwipeRefreshMessage.OnRefreshListener{

    @_ViewInject(R.id.fli_rv)
    private GRecyclerView recyclerView;

    @_ViewInject(R.id.fli_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    private LiveIndexAdapter adapter;

    private void loadLiveIndex() {
        HttpPostTask postTask = new HttpPostTask(ApiPaths.getUrl("getLiveIndex"));
        postTask.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject response, boolean success) throws JSONException {
                // The spinner stops whether or not the request succeeded.
                stopRefreshing(refreshLayout);
                if (success) {
                    // The list is rebuilt from scratch each time, so a refresh replaces rather
                    // than appends.
                    List list = new ArrayList();
                    JSONArray array = response.getJSONArray("zhibos");
                    for (int i=0;i<array.length();i++) {
                        list.add(array.getJSONObject(i));
                    }
                    sendMessagePair(adapter, list);
                }
            }
        });
        postTask.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_live_index;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Intents without the extra default to false and change nothing.
        boolean login = intent.getBooleanExtra("is_login", false);
        if (login) {
            showRefreshing(refreshLayout);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshEvent refreshMode) {
        // Load-more events fall through and are ignored.
        if (GSwipeRefreshLayout.isRefresh(refreshMode)) {
            loadLiveIndex();
        }
    }

    @Override
    protected void bindViews(View root) {
        getViewHelper().setTitleContent("直播");
        refreshLayout.setOnRefreshListener(this);
        adapter = new LiveIndexAdapter(getContext());
        recyclerView.setAdapter(adapter);
        showRefreshing(refreshLayout);
    }

    @Override
    protected String[] getActions() {
        // The only action listed is the one ActionRegistry maps to userInfoUpdate.
        return new String[]{ActionRegistry.getAction("userInfoUpdate")};
    }
}
