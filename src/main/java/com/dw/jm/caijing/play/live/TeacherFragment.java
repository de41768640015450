/*
 * Shows a live session's teacher followed by that teacher's videos laid out two per row, with
 * paging through pull-down and load-more. Each adapter item is a JSONObject: index 0 holds the
 * teacher, and every later item is a row with a "left" video and, when filled, a "right" one. A
 * new page is first used to complete a half-filled last row, and the rest of it is paired into new
 * rows. onRefresh turns the row count back into a video offset for the next request.
 */
package com.dw.jm.caijing.play.live;

import android.view.View;

import com.dw.jm.caijing.R;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFragment extends BaseFragment implements SwipeRefreshMessage.OnRefreshListener  {

    @_ViewInject(R.id.ft_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ft_rv)
    private GRecyclerView recyclerView;
    private TeacherAdapter adapter;

    /**
     * count is a video offset, not a row count; 0 starts a fresh list headed by the "teacher"
     * object from the response.
     */
    private void loadTeacherVideos(final int count) {
        JsonParams params = new JsonParams();
        params.put("zhibo_id", getHostIntent().getIntExtra("id", 0));
        params.put("count", count);

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getTeacherVideos"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // Stopped before checking success, so a failed request still ends the spinner.
                stopRefreshing(refreshLayout);
                if (success) {
                    JSONArray array = json.getJSONArray("videos");
                    ArrayList arrayList;
                    if (count == 0) {
                        arrayList = new ArrayList();
                        arrayList.add(json.getJSONObject("teacher"));
                    } else {
                        // Shallow copy, so the adapter's list changes only through sendMessagePair.
                        arrayList = (ArrayList) adapter.getItems().clone();
                    }
                    if (array.length() > 0) {
                        // videos are shown two per row; a half-filled last row is completed first
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object;
                            // size() > 1 keeps the teacher at index 0 from being treated as a row,
                            // so a first page never tries to fill the header.
                            if (i == 0 && arrayList.size() > 1
                                    && !((JSONObject)arrayList.get(arrayList.size()-1)).has("right")) {
                                object = ((JSONObject)arrayList.get(arrayList.size()-1));
                                object.put("right", array.getJSONObject(i));
                                // The completed row is already in the list.
                                continue;
                            } else {
                                object = new JSONObject();
                                object.put("left", array.getJSONObject(i));
                                // The extra increment, together with the loop's own, takes two
                                // videos per row; with an odd count the last row has only "left".
                                ++i;
                                if (i < array.length()) {
                                    object.put("right", array.getJSONObject(i));
                                }
                            }
                            arrayList.add(object);
                        }
                    } else {
                        // With an empty page the list is still sent, so a first page with no
                        // videos shows just the teacher.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    sendMessagePair(adapter, arrayList);
                }
            }
        });
        task.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_teacher;
    }

    public void refresh() {
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnabled(true);
            loadTeacherVideos(0);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshEvent event) {
        if (GSwipeRefreshLayout.isLoadMore(event)) {
            // The offset counts videos, not rows: two a row after the teacher header, one in a
            // half-filled last row.
            int rows = adapter.getItemCount() - 1;
            // Worked example: 5 videos fill rows {v0,v1},{v2,v3},{v4} for 4 items; rows = 3, the
            // last row lacks "right", so the offset is 3*2-1 = 5. When rows is 0 the check
            // short-circuits and the teacher item is never cast or inspected.
            loadTeacherVideos(rows * 2 - (rows > 0 && !((JSONObject) adapter.getItem(rows)).has("right") ? 1 : 0));
        } else {
            // A pull-down reloads from the first page.
            refresh();
        }
    }

    @Override
    protected void bindViews(View view) {
        refreshLayout.setOnRefreshListener(this);
        adapter = new TeacherAdapter(getContext());
        recyclerView.setAdapter(adapter);

        loadTeacherVideos(0);
    }
}
