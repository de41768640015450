package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.report.ReportListFragment;
import com.app.api.resources.ApiUrls;

public class BoughtReportListFragment extends ReportListFragment {

    @Override
    protected String getReportListUrl() {
        return ApiUrls.getUrl("getReportBoughtList");
    }

    /**
     * An empty bought list shows the hint.
     */
    @Override
    protected boolean shouldShowEmptyHint() {
        return true;
    }
}
