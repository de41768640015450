/*
 * A report list that loads from the getReportBoughtList endpoint and returns true from
 * showEmptyView, which turns on the base class's empty view.
 */
package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.report.ReportListFragment;
import com.app.api.resources.ApiPaths;

public class BoughtReportListFragment extends ReportListFragment {

    @Override
    protected String getReportsUrl() {
        return ApiPaths.getUrl("getReportBoughtList");
    }

    @Override
    protected boolean showEmptyView() {
        return true;
    }
}
