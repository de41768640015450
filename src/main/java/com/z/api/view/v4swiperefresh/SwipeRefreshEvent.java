package com.z.api.view.v4swiperefresh;

/**
 * REFRESH is the pull-down at the top, LOAD_MORE the pull-up at the end of the list.
 */
public enum SwipeRefreshEvent {
    REFRESH, LOAD_MORE
}
