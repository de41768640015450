package com.z.api.view.v4swiperefresh;

/**
 * 下拉刷新控件的消息接口，UpdateHandler 通过它隐藏或显示刷新指示器
 */
public interface SwipeRefreshMessage {
    void setRefreshing(boolean refreshing);

    /**
     * Shows the indicator and fires the listener with REFRESH.
     */
    void showRefreshing();

    interface OnRefreshListener {
        void onRefresh(SwipeRefreshEvent event);
    }
}
