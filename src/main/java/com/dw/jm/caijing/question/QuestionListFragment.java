/*
 * Paged list of questions fetched from getMoreQuestion with this fragment's type and shown through
 * AskAdapter. loadQuestions(0) replaces the list, while a load-more pull asks from the current
 * item count and appends the result. An empty page turns load-more off until the next refreshData.
 * Broadcasts for posted questions and answers also trigger refreshData. A long press lets a user
 * of type 2 delete an item through delQuestion.
 */
package com.dw.jm.caijing.question;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.R;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.z.api.database.User;
import com.app.api.dialog.TwoButtonDialog;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFragment extends BaseFragment implements SwipeRefreshMessage.OnRefreshListener, OnItemLongClickListener {

    @_ViewInject(R.id.fa_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fa_rv)
    private GRecyclerView recyclerView;
    private AskAdapter adapter;
    /**
     * Set by the host before use and sent with every page request.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.frame_ask;
    }

    public void refreshData() {
        // refreshLayout is null until the views are bound, so an earlier refresh request does
        // nothing; bindViews does the first load itself.
        if (refreshLayout != null) {
            // Turns load-more back on in case an earlier empty page switched it off.
            refreshLayout.setLoadMoreEnabled(true);
            loadQuestions(0);
        }
    }

    /**
     * Any broadcast from getActions reloads from the start.
     */
    @Override
    public void handleIntent(Context context, Intent intent) {
        refreshData();
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder vh, View view, final int position) {
        // Only a user whose getType() is 2 can delete; anyone else's long press does nothing.
        if (User.getCurrentUser() == null || User.getCurrentUser().getType() != 2) {
            return;
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(getContext());
        dialog.setContentText("删除评论？");
        dialog.setOkText("删除");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    // position was captured at the long press, so the item deleted is whichever
                    // sits at that index when OK is tapped.
                    JSONObject item = (JSONObject) adapter.getItem(position);
                    JsonParams params = new JsonParams();
                    params.put("id",item.getInt("id"));
                    HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("delQuestion"));
                    task.send(params);
                    task.setCallback(new JsonResultCallback() {
                        @Override
                        public void onJsonResult(JSONObject jsonObject, boolean success) {
                            if (success) {
                                // On success the same index is removed locally instead of
                                // reloading the list.
                                adapter.removeItem(position);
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
    public void onRefresh(SwipeRefreshEvent action) {
        if (GSwipeRefreshLayout.isLoadMore(action)) {
            // The offset is the number of items already shown: with 20 loaded, the request carries
            // count 20.
            loadQuestions(adapter.getItemCount());
        }
    }

    private void loadQuestions(final int count) {
        JsonParams params = new JsonParams();
        params.put("type", type);
        params.put("count", count);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getMoreQuestion"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean success) throws JSONException {
                // Stops the spinner on success and failure alike; a failure leaves the list
                // unchanged.
                stopRefreshing(refreshLayout);
                if (success) {
                    JSONArray array = jsonObject.getJSONArray("questions");
                    // A count of 0 means a first page or a refresh, so the array replaces the
                    // whole list.
                    if (count == 0) {
                        sendMessagePair(adapter, array);
                    } else {
                        // Appending goes to a copy, so the adapter's own list is untouched until
                        // UpdateHandler hands it over.
                        ArrayList<Object> items = (ArrayList<Object>) adapter.getItems().clone();
                        // An empty page means there is nothing more to fetch, so load-more is
                        // turned off.
                        if (items == null || array.length() <= 0) {
                            refreshLayout.setLoadMoreEnabled(false);
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                items.add(array.getJSONObject(i));
                            }
                            sendMessagePair(adapter, items);

                        }

                    }
                }
            }
        });
        task.start();
    }

    @Override
    protected void bindViews(View mainView) {
        refreshLayout.setOnRefreshListener(this);
        adapter = new AskAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemLongClickListener(this);
        loadQuestions(0);
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                ActionRegistry.getAction("postQuestionSuccess"),
                ActionRegistry.getAction("postAnswerSuccess")};
    }

    public void setType(int type) {
        this.type = type;
    }
}
