/*
 * Extends SwipeRefreshLayout with a second event. Pulling down reports REFRESH through the wrapped
 * base listener, and scrolling the first RecyclerView inside to its bottom reports LOAD_MORE to
 * the same listener. Both paths turn the indicator on. The listener's owner must turn it off with
 * setRefreshing(false) when loading ends, since no load-more starts while the indicator is
 * showing.
 */
package com.z.api.view.v4swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新（REFRESH），列表滚到底部时加载更多（LOAD_MORE）
 */
public class GSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshMessage {
    private SwipeRefreshMessage.OnRefreshListener listener;
    // Set from worker threads too.
    private volatile boolean loadMoreEnabled = true;
    /**
     * Whether the list was at its bottom after the previous scroll; this is how the move onto the
     * end is detected.
     */
    private boolean atEnd;

    public GSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isRefresh(SwipeRefreshEvent event) {
        return event == SwipeRefreshEvent.REFRESH;
    }

    public static boolean isLoadMore(SwipeRefreshEvent event) {
        return event == SwipeRefreshEvent.LOAD_MORE;
    }

    public void setOnRefreshListener(SwipeRefreshMessage.OnRefreshListener listener) {
        this.listener = listener;
        // The base callback fires only on a user pull-down and is translated to REFRESH. The
        // stored listener also receives LOAD_MORE from the scroll listener.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GSwipeRefreshLayout.this.listener.onRefresh(SwipeRefreshEvent.REFRESH);
            }
        });
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void showRefreshing() {
        setRefreshing(true);
        if (listener != null) {
            // Unlike setRefreshing(true), this also starts a REFRESH load.
            listener.onRefresh(SwipeRefreshEvent.REFRESH);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The search runs once, after inflation, so only a RecyclerView present among the inflated
        // children is watched.
        RecyclerView list = findList(this);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires once each time a scroll down reaches the end.
                    boolean end = !recyclerView.canScrollVertically(1);
                    // Scrolling down onto the last item sets end while atEnd is false, so one
                    // LOAD_MORE fires. Further downward scrolls at the end see atEnd true and do
                    // nothing, and scrolling back up clears atEnd. dy > 0 excludes upward scrolls
                    // and the zero-offset calls made after layout.
                    if (end && !atEnd && dy > 0 && loadMoreEnabled && listener != null && !isRefreshing()) {
                        setRefreshing(true);
                        listener.onRefresh(SwipeRefreshEvent.LOAD_MORE);
                    }
                    atEnd = end;
                }
            });
        }
    }

    /**
     * Searches depth-first and returns the first RecyclerView in child order, or null when there
     * is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
