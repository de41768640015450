/*
 * Shows a paged list of explanation entries for a live session, plus a send box for posting one.
 * Both the list request and the post send the session id taken from the host intent's "id" extra
 * (0 if absent). A count of 0 replaces the list, and any other count is an offset that appends a
 * page. A successful post calls refresh(), so a new entry shows up by reloading from the first
 * page. Load-more is turned off once a page comes back empty and turned back on by each refresh().
 */
package com.dw.jm.caijing.play.live;

import android.view.View;
import android.widget.EditText;

import com.dw.jm.caijing.R;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.database.User;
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

public class ExplainFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshMessage.OnRefreshListener {

    @_ViewInject(R.id.fe_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fe_rv)
    private GRecyclerView recyclerView;
    @_ViewInject(R.id.fe_write_rl)
    private View writeLayout;
    @_ViewInject(R.id.fe_write)
    private EditText writeInput;
    private ExplainAdapter adapter;

    /**
     * count is both the request offset and the mode switch: 0 replaces the whole list, while any
     * other value appends the returned entries to the ones already shown.
     */
    private void loadExplain(final int count) {
        JsonParams params = new JsonParams();
        params.put("zhibo_id", getHostIntent().getIntExtra("id", 0));
        params.put("count", count);

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getExplain"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // The refresh indicator is stopped before checking success, so a failed request
                // still ends the spinner.
                stopRefreshing(refreshLayout);
                if (success) {
                    JSONArray array = json.getJSONArray("dianpings");
                    if (count == 0) {
                        // On the first page the JSONArray itself goes to the adapter, with no copy
                        // into an ArrayList.
                        sendMessagePair(adapter, array);
                    } else {
                        if (array.length() > 0) {
                            // Builds a shallow copy and appends to it, so the adapter's own list
                            // is only changed through sendMessagePair.
                            ArrayList arrayList = (ArrayList) adapter.getItems().clone();
                            for (int i = 0; i < array.length(); i++) {
                                arrayList.add(array.getJSONObject(i));
                            }
                            sendMessagePair(adapter, arrayList);
                        } else {
                            // An empty page stops further load-more events until refresh() turns
                            // them back on.
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                    }
                }
            }
        });
        task.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_explain;
    }

    public void refresh() {
        // refreshLayout is null until bindViews has injected the views, so an early call does
        // nothing at all, not even a request.
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnabled(true);
            loadExplain(0);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshEvent event) {
        if (GSwipeRefreshLayout.isLoadMore(event)) {
            // The number of rows already shown is the offset, so with 20 entries loaded the next
            // request asks from count 20.
            loadExplain(adapter.getItemCount());
        } else {
            // A pull-down reloads from the first page.
            refresh();
        }
    }

    @Override
    protected void bindViews(View view) {
        setClickListeners(this, R.id.fe_send);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ExplainAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // The send area is shown only to a logged-in user whose type is 2; everyone else keeps the
        // layout's default visibility.
        if (User.getCurrentUser() != null && User.getCurrentUser().getType() == 2) {
            writeLayout.setVisibility(View.VISIBLE);
        }

        loadExplain(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fe_send:
                // An empty input is rejected before any request is built.
                if (writeInput.getText().length() == 0) {
                    sendText("解盘内容不能为空");
                    return;
                }
                JsonParams params = new JsonParams();
                params.put("zhibo_id", getHostIntent().getIntExtra("id",0));
                params.put("content", writeInput.getText().toString());

                HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("postExplain"));
                task.send(params);
                task.setCallback(new JsonResultCallback() {
                    @Override
                    public void onJsonResult(JSONObject json, boolean success) {
                        if (success) {
                            sendText("发布成功");
                            // A successful post reloads from offset 0 and re-enables load-more.
                            refresh();
                        }
                    }
                });
                task.start();
                // The input is cleared as soon as the request starts, before its result is known,
                // so a failed post loses the typed text.
                writeInput.setText("");
                break;
        }

    }
}
