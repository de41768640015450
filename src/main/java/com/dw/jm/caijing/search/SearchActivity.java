/*
 * Base screen for searching. Text typed in the action bar search box triggers search with offset
 * 0, and a load-more gesture calls it again with the number of items already shown. Subclasses run
 * the query and report back through showResults, which stops the refresh indicator and posts a new
 * list to the adapter, and a tapped row goes to the subclass's openResult. initViews has to run
 * first, because the adapter is null until then.
 */
package com.dw.jm.caijing.search;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.app.api._ViewInject;
import com.app.api.SlideBackActivity;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.dw.jm.caijing.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchActivity extends SlideBackActivity implements TextWatcher,
        View.OnClickListener, SwipeRefreshMessage.OnRefreshListener, OnItemClickListener {
    private BaseSearchAdapter adapter;
    @_ViewInject(R.id.as_refresh_layout)
    GSwipeRefreshLayout swipeRefresh;
    @_ViewInject(R.id.as_rc)
    private GRecyclerView recyclerView;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Each keystroke starts a fresh first-page search for the whole current text, including an
     * empty string once the box is cleared.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();
        search(key, 0);
    }

    @Override
    protected void initViews() {
        setStatusBarFontEnabled(true);
        getActionBarHelper().setBarBackgroundColor(Color.parseColor("#ffffff"));
        getActionBarHelper().setSearchVisible(true);
        getActionBarHelper().addSearchTextWatcher(this);
        getActionBarHelper().setSearchClickListener(this);

        swipeRefresh.setOnRefreshListener(this);

        adapter = new BaseSearchAdapter(this);

        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * The action bar search button closes the screen instead of submitting a query, since
     * searching already runs on every text change.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBarSearchBtn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder v, View view, int position) {
        openResult((SearchResult) adapter.getItem(position));
    }

    // The first page replaces the shown results, later pages are appended.
    public void showResults(List<SearchResult> list, boolean isFirstPage) {
        stopRefreshing(swipeRefresh);
        List<SearchResult> nl;
        if (isFirstPage) {
            nl = new ArrayList<>();
        } else {
            // Copies the current items before appending so the adapter's own list is not changed
            // in place. For example, 20 shown items plus a page of 10 post a new list of 30.
            nl = (List<SearchResult>) adapter.getItems().clone();
        }
        if (list != null && list.size() > 0)
            for (SearchResult r : list)
                nl.add(r);
        postMessage(adapter, nl);
    }

    @Override
    public void onRefresh(SwipeRefreshEvent refreshEvent) {
        // Plain pull-to-refresh events are ignored. Only load-more searches again, using the shown
        // item count as the offset.
        if (GSwipeRefreshLayout.isLoadMore(refreshEvent)) {
            search(getActionBarHelper().getSearchText(), adapter.getItemCount());
        }
    }

    public abstract void openResult(SearchResult searchResult);

    /**
     * An offset of 0 asks for a first page that replaces the list.
     */
    public abstract void search(String key, int offset);
}
