/*
 * Hosts a ReportListFragment in the arl_fl container under an action bar with a title and a back
 * button; all list loading happens in the fragment.
 */
package com.dw.jm.caijing.report;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;

public class ReportListActivity extends SlideBackActivity
{
    private ReportListFragment reportFragment = new ReportListFragment();

    @Override
    protected void initViews()
    {
        getActionBarHelper().setTitleContent("研究报告");
        getActionBarHelper().setBackEnabled(true);

        replaceFragment(reportFragment, ReportListFragment.class, R.id.arl_fl);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_report_list;
    }
}
