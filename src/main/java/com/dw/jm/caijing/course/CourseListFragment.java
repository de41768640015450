/*
 * Loads courses page by page from a POST endpoint into a CourseAdapter. bindViews wires the
 * adapter, the item click and the refresh listener, then loads offset 0. onRefresh picks offset 0
 * for pull-to-refresh or the current row count for load-more. Each response builds the full list,
 * old rows plus the new page, and passes it with the adapter to sendMessagePair. Subclasses can
 * override getCoursesUrl and shouldShowEmptyHint to reuse this paging for another endpoint with an
 * empty-state view.
 */
package com.dw.jm.caijing.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.LoginRequiredItemClickListener;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment extends BaseFragment implements SwipeRefreshMessage.OnRefreshListener{

    @_ViewInject(R.id.acl_rv)
    private GRecyclerView recyclerView;

    @_ViewInject(R.id.acl_refresh_l)
    private GSwipeRefreshLayout refreshLayout;

    private CourseAdapter adapter;

    // offset is the number of items already loaded; 0 reloads the list from the start
    private void loadCourses(final int offset) {
        JsonParams params = new JsonParams();
        // The offset goes out under the key "count"; with 20 rows loaded, load-more sends
        // count=20.
        params.put("count", offset);
        HttpPostTask postTask = new HttpPostTask(getCoursesUrl());
        postTask.send(params);
        postTask.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject response, boolean success) throws JSONException {
                // The spinner stops on failure too, so a failed request leaves the list unchanged
                // but not stuck refreshing.
                stopRefreshing(refreshLayout);
                if (success) {
                    final List<JSONObject> list;
                    if (offset == 0) {
                        list = new ArrayList<JSONObject>();
                    } else {
                        // For load-more, new rows are added to a copy of adapter.getItems()
                        // instead of starting a new one.
                        list = (List) adapter.getItems().clone();
                    }
                    JSONArray jsonArray = response.getJSONArray("list");
                    // An empty page turns load-more off until the next pull-to-refresh turns it
                    // back on. 没有更多了 is shown only when paging; an empty first page empties the list.
                    if (jsonArray.length() > 0) {
                        for (int i=0;i<jsonArray.length(); i++) {
                            list.add(jsonArray.getJSONObject(i));
                        }
                        // The complete list is handed over, not just the new page, so the
                        // adapter's contents are replaced as a whole.
                        sendMessagePair(adapter, list);
                    } else {
                        if (offset > 0) {
                            sendText("没有更多了");
                        } else {
                            sendMessagePair(adapter, list);
                        }
                        // Paging stops on any empty page, including an empty first page.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    // Only subclasses overriding shouldShowEmptyHint toggle the empty view. The posted
                    // runnable reads the size after this page's rows were added.
                    if (shouldShowEmptyHint()) {
                        getMessageHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() == 0) {
                                    findView(R.id.acl_no_bought_l).setVisibility(View.VISIBLE);
                                } else {
                                    findView(R.id.acl_no_bought_l).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        });
        postTask.start();
    }

    protected String getCoursesUrl() {
        return ApiPaths.getUrl("getCourses");
    }

    /**
     * By default the acl_no_bought_l view is never touched.
     */
    protected boolean shouldShowEmptyHint() {return false;}

    @Override
    protected int getLayoutId() {
        return R.layout.frame_course_list;
    }

    @Override
    public void onRefresh(SwipeRefreshEvent refreshMode) {
        if (GSwipeRefreshLayout.isRefresh(refreshMode)) {
            loadCourses(0);
            // Re-enabled right after the reload is requested, so an earlier empty page no longer
            // blocks paging.
            refreshLayout.setLoadMoreEnabled(true);
        } else {
            // Uses the adapter's row count as the offset; with 15 rows shown, the next request
            // sends count=15.
            loadCourses(adapter.getItemCount());
        }
    }

    @Override
    protected void bindViews(View root) {
        adapter = new CourseAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new LoginRequiredItemClickListener() {
            @Override
            public void onItemClickLoggedIn(RecyclerView.ViewHolder holder, View view, int position) {
                Intent intent = new Intent(CourseListFragment.this.getContext(), CourseInfoActivity.class);
                // getCourseId gives -1 when the row has no readable id, and that -1 is still put
                // in the extra.
                intent.putExtra("id", adapter.getCourseId(position));
                CourseListFragment.this.startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // The first page is requested as soon as the views are bound.
        loadCourses(0);
    }
}
