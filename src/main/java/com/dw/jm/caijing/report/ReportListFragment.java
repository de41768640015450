/*
 * Shows a pull-to-refresh list of reports from getReportsUrl, which a subclass can override along
 * with showEmptyView. bindViews wires up the ReportAdapter and the refresh listener, then loads
 * the first page. A pull-down reloads from offset 0 and turns load-more back on; a pull-up asks
 * for more, using the current item count as the offset. Each reply builds a new list, either empty
 * for a reload or a copy of the current items plus the new page, and hands it to the adapter by
 * message. Once the user is logged in, tapping a row opens ReportInfoActivity with that row's
 * report id.
 */
package com.dw.jm.caijing.report;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.LoginRequiredItemClickListener;
import com.dw.jm.caijing.R;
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

public class ReportListFragment extends BaseFragment implements SwipeRefreshMessage.OnRefreshListener
{
    @_ViewInject(R.id.arl_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.arl_rv)
    private GRecyclerView recyclerView;

    private ReportAdapter adapter;



    /**
     * Overridable source of the list; its reply must carry a "list" array.
     */
    protected String getReportsUrl()
    {
        return ApiPaths.getUrl("getReports");
    }

    /**
     * When this returns true, an empty result shows the arl_no_bought_l view.
     */
    protected boolean showEmptyView()
    {
        return false;
    }

    // An offset of 0 reloads the list, any other offset appends the next page
    private void loadReports(final int offset)
    {
        JsonParams params = new JsonParams();
        // The offset is sent as "count", the number of items already shown; after two pages of 10
        // it is 20.
        params.put("count", offset);

        HttpPostTask task = new HttpPostTask(getReportsUrl());
        task.send(params);
        task.setCallback(new JsonResultCallback()
        {
            @Override
            public void onJsonResult(final JSONObject json, boolean success) throws JSONException
            {
                // The spinner stops before success is checked, so a failed request also ends the
                // refresh.
                stopRefreshing(refreshLayout);

                if (success)
                {
                    // A copy is extended instead of the live list, so the adapter's items change
                    // only when the message is handled.
                    final List items = offset == 0 ? new ArrayList() : (List) adapter.getItems().clone();
                    JSONArray jsonArray = json.getJSONArray("list");

                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            items.add(jsonArray.getJSONObject(i));
                        }
                        // sendMessagePair hands the new list to the adapter through a message
                        // instead of setting it here.
                        sendMessagePair(adapter, items);
                    }
                    else
                    {
                        if (offset > 0)
                        {
                            sendText("没有更多了");
                        }
                        else
                        {
                            // A reload with no reports clears the old ones.
                            sendMessagePair(adapter, items);
                        }
                        // An empty page turns off load-more until the next pull-down turns it back
                        // on.
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                    if (showEmptyView())
                    {
                        // The view change is posted to the message handler; items is empty only
                        // when nothing is left to show.
                        getMessageHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (items.size() == 0)
                                {
                                    ReportListFragment.this.findView(R.id.arl_no_bought_l).setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    ReportListFragment.this.findView(R.id.arl_no_bought_l).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        });
        task.start();
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.frame_report_list;
    }



    @Override
    public void onRefresh(SwipeRefreshEvent direction)
    {
        // A pull-down reloads and re-enables load-more; any other direction continues from the
        // current item count.
        if (GSwipeRefreshLayout.isRefresh(direction))
        {
            loadReports(0);
            refreshLayout.setLoadMoreEnabled(true);
        }
        else
        {
            loadReports(adapter.getItemCount());
        }
    }

    @Override
    protected void bindViews(View v)
    {
        adapter = new ReportAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Clicks go through LoginRequiredItemClickListener; onItemClickLoggedIn passes the row's
        // report id, or -1 if it can't be read, as the "id" extra.
        recyclerView.setOnItemClickListener(new LoginRequiredItemClickListener()
        {
            @Override
            public void onItemClickLoggedIn(RecyclerView.ViewHolder holder, View v, int position)
            {
                Intent intent=new Intent(ReportListFragment.this.getContext(),ReportInfoActivity.class);
                intent.putExtra("id",adapter.getReportId(position));
                ReportListFragment.this.startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The first page loads as soon as the views are bound.
        loadReports(0);
    }


}
