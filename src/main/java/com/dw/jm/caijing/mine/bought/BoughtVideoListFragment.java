/*
 * A video list that loads from the getVideoBoughtList endpoint and returns true from
 * shouldShowEmptyHint, which turns on the base class's empty hint.
 */
package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.video.VideoListFragment;
import com.app.api.resources.ApiPaths;

public class BoughtVideoListFragment extends VideoListFragment {

    @Override
    protected String getVideoListUrl() {
        return ApiPaths.getUrl("getVideoBoughtList");
    }

    @Override
    protected boolean shouldShowEmptyHint() {
        return true;
    }

}
