/*
 * Lists the videos of one column with pull-to-refresh and load-more, paging by row offset. The
 * host activity sets the column id before the fragment is shown. bindViews wires the adapter and
 * listeners and shows the spinner, and onRefresh calls loadVideos with 0 or the current row count.
 * Every successful response may also carry the column list. That list is cached in the "video"
 * prefs and broadcast as "columnsUpdate" when it changes, so the video activities can retitle
 * their tabs. A tap on a row opens the player for that row's id.
 */
package com.dw.jm.caijing.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.cache.UserPrefs;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage.OnRefreshListener;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends BaseFragment implements OnRefreshListener, OnItemClickListener {
    @_ViewInject(R.id.fvl_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fvl_rv)
    private GRecyclerView recyclerView;
    private VideoListAdapter2 adapter;

    /**
     * Sent as "id" with every request; it stays 0 unless setColumnId is called.
     */
    private int columnId = 0;

    /**
     * An offset of 0 starts over; otherwise it is the current row count.
     */
    private void loadVideos(final int offset) {
        JsonParams params = new JsonParams();
        params.put("id", columnId);
        // The offset is sent as "count"; with 20 rows shown, a load-more sends 20.
        params.put("count", offset);

        HttpPostTask task = new HttpPostTask(getVideoListUrl());
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject object, boolean ok) throws JSONException {
                // Runs before the ok check, so a failed request also stops the spinner.
                stopRefreshing(refreshLayout);
                if (ok) {
                    // Later pages extend a shallow clone of the adapter's list, so the list the
                    // adapter holds is not changed in place. The cast needs getItems to return an
                    // ArrayList.
                    List list = offset == 0 ? new ArrayList() : (ArrayList) adapter.getItems().clone();
                    JSONArray array = object.getJSONArray("list");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        sendMessagePair(adapter, list);
                    } else {
                        // An empty page shows the message on load-more and empties the list on a
                        // first page, and turns load-more off until the next pull-down.
                        if (offset > 0)
                            sendText("没有更多了");
                        else
                            sendMessagePair(adapter, list);
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                    // The JSON text is compared with the stored string, so only a changed column
                    // list is saved and broadcast. The same content written in a different form
                    // still counts as a change.
                    if (object.has("columns")) {
                        JSONArray cArray = object.getJSONArray("columns");
                        UserPrefs prefs = new UserPrefs("video", true);
                        String columnsString = prefs.getPrefs().getString("columns", null);
                        String newString = cArray + "";
                        if (columnsString == null || !columnsString.equals(newString)) {
                            prefs.edit().putString("columns", newString).apply();
                            Intent intent = new Intent(ActionRegistry.getAction("columnsUpdate"));
                            // Both video list activities reload their tab titles when this
                            // broadcast arrives.
                            getContext().sendBroadcast(intent);
                        }
                    }

                    if (shouldShowEmptyHint()) {
                        getMessageHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() == 0)
                                    findView(R.id.fvl_no_bought_l).setVisibility(View.VISIBLE);
                                else
                                    findView(R.id.fvl_no_bought_l).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        task.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_video_list;
    }

    protected String getVideoListUrl() {
        return ApiPaths.getUrl("getVideoList");
    }

    /**
     * Hook for subclasses: returning true makes each successful load show or hide fvl_no_bought_l.
     */
    protected boolean shouldShowEmptyHint() {
        return false;
    }

    @Override
    public void onRefresh(SwipeRefreshEvent s) {
        if (GSwipeRefreshLayout.isRefresh(s)) {
            // A pull-down turns load-more back on, since an empty page may have turned it off, and
            // reloads from offset 0.
            refreshLayout.setLoadMoreEnabled(true);
            loadVideos(0);
        } else
            loadVideos(adapter.getItemCount());
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        // The adapter gives -1 here when the row has no integer "id".
        intent.putExtra("id", adapter.getVideoId(position));
        startActivity(intent);
    }

    @Override
    protected void bindViews(View root) {
        refreshLayout.setOnRefreshListener(this);

        adapter = new VideoListAdapter2(getActivity());

        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);

        showRefreshing(refreshLayout);
    }

    /**
     * loadVideos reads this on every request, so it has to be set before the first load; both
     * activities set it right after creating the fragment.
     */
    public void setColumnId(int id) {
        columnId = id;
    }
}
