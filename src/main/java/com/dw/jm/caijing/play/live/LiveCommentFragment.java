/*
 * Shows, pages, posts and deletes comments for the live stream whose id comes from the host
 * intent's "id" extra. Lists load in pages through getComment, where count is the offset: 0
 * replaces the list and anything else appends. Posting a comment reloads from the start, and a
 * successful delete removes the row locally. Pull-to-refresh and load-more from the swipe layout
 * route through onRefresh.
 */
package com.dw.jm.caijing.play.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dw.jm.caijing.R;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.app.api.dialog.TwoButtonDialog;
import com.z.api.database.User;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommentFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshMessage.OnRefreshListener, OnItemLongClickListener {

    @_ViewInject(R.id.fc_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fc_rv)
    private GRecyclerView recyclerView;
    @_ViewInject(R.id.fc_write)
    private EditText writeInput;

    /**
     * Created in bindViews; the load and delete callbacks all go through this instance.
     */
    private CommentAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frame_comment;
    }

    @Override
    protected void bindViews(View rootView) {
        setClickListeners(this, R.id.fc_send);
        // The fragment handles both pull-down and load-more events in onRefresh.
        refreshLayout.setOnRefreshListener(this);

        adapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Long-press handling for deletion is defined in onItemLongClick below.
        adapter.setItemLongClickListener(this);

        // The first page is requested as soon as the views are bound.
        loadComments(0);
    }

    public void reloadComments() {
        // refreshLayout is null until views are bound. A call from the tab bar before that point
        // does nothing, and bindViews does the first load itself.
        if (refreshLayout != null) {
            // Re-enables load-more, which an empty appended page switches off.
            refreshLayout.setLoadMoreEnabled(true);
            loadComments(0);
        }
    }

    // count 0 reloads the list, otherwise the loaded comments are appended
    private void loadComments(final int count) {
        JsonParams params = new JsonParams();
        // Without an "id" extra, 0 is sent as the live id.
        params.put("zhibo_id", getHostIntent().getIntExtra("id", 0));
        params.put("count", count);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getComment"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject object, boolean isContentAvailable) throws JSONException {
                // The spinner stops on every reply, including ones without content.
                stopRefreshing(refreshLayout);
                if (isContentAvailable) {
                    JSONArray results = object.getJSONArray("comments");
                    if (count == 0) {
                        // On a reload, the JSONArray itself is passed on as the new item list.
                        sendMessagePair(adapter, results);
                    } else if (results.length() > 0) {

                        @SuppressWarnings({"unchecked", "Convert2Diamond"})
                        ArrayList<Object> temp = (ArrayList<Object>) adapter.getItems().clone();
                        for (int i = 0; i < results.length(); i++) {
                            temp.add(results.getJSONObject(i));
                        }
                        sendMessagePair(adapter, temp);
                    } else {
                        // An empty page turns off load-more until reloadComments turns it back on.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                }
            }
        });
        task.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fc_send:
                // Only an empty field is rejected; whitespace-only text has a nonzero length and
                // is posted.
                if (writeInput.getText().length() == 0) {
                    sendText("评论内容不能为空");
                } else {
                    JsonParams params = new JsonParams();
                    params.put("zhibo_id", getHostIntent().getIntExtra("id", 0));
                    params.put("content", writeInput.getText().toString());
                    HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("postComment"));
                    task.send(params);
                    task.setCallback(new JsonResultCallback() {
                        @Override
                        public void onJsonResult(JSONObject object, boolean isContentAvailable) {
                            if (isContentAvailable) {
                                sendText("评论成功");
                                // After a successful post, the list reloads from offset 0, so the
                                // new comment shows up in its server-side order.
                                reloadComments();
                            }
                        }
                    });
                    task.start();
                    // The field is cleared as soon as the request starts, without waiting for the
                    // reply.
                    writeInput.setText("");
                }
                break;
        }
    }

    // Only users of type 2 may delete comments
    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View v, final int position) {
        // A signed-out user or any user type other than 2 gets no dialog.
        if (User.getCurrentUser() == null || User.getCurrentUser().getType() != 2) {
            return;
        }

        final TwoButtonDialog dialog = new TwoButtonDialog(getContext());
        dialog.setContentText("删除评论？");
        dialog.setOkText("删除");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent.
                dialog.cancel();
                try {
                    // The position captured at long-press time looks up the comment; the reply
                    // removes that comment object, so a reload in between takes no other row.
                    final JSONObject object = (JSONObject) adapter.getItem(position);
                    JsonParams params = new JsonParams();
                    // The comment's "id" must be an int; if it is missing, the exception below is
                    // logged and no request is made.
                    params.put("id", object.getInt("id"));
                    HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("delComment"));
                    task.send(params);
                    task.setCallback(new JsonResultCallback() {
                        @Override
                        public void onJsonResult(JSONObject result, boolean isContentAvailable) {
                            if (isContentAvailable) {
                                // Removal matches the same object instance read at confirm time.
                                // If the list has been replaced since then, nothing is removed.
                                adapter.getItems().remove(object);
                                // The adapter is told to redraw after the in-place removal.
                                sendMessage(adapter);
                            }
                        }
                    });
                    task.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRefresh(SwipeRefreshEvent event) {
        // Load-more appends the next page; a pull-down reloads from the first page.
        if (GSwipeRefreshLayout.isLoadMore(event)) {
            // The offset is the number of rows already shown; with 20 rows, the next request sends
            // count 20.
            loadComments(adapter.getItemCount());
        } else {
            reloadComments();
        }
    }
}
