/*
 * Shows three lists of purchased content in a tabbed pager. The three fragments are created
 * together with the activity and handed to a BoughtPagerAdapter in the same order as the tab
 * titles. The action bar's tab layout is then bound to the pager, so tabs and pages stay in step.
 */
package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.view.v4swiperefresh.GViewPager;

public class BoughtActivity extends SlideBackActivity {

    private BoughtCourseListFragment courseFragment = new BoughtCourseListFragment();
    private BoughtReportListFragment reportFragment = new BoughtReportListFragment();
    private BoughtVideoListFragment videoFragment = new BoughtVideoListFragment();

    @_ViewInject(R.id.ab_vp)
    private GViewPager viewPager;
    private BoughtPagerAdapter pagerAdapter;

    @Override
    protected void initViews() {
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setTabMode(true);

        pagerAdapter = new BoughtPagerAdapter(getSupportFragmentManager());
        // Fragment order must match the title order on the next line, because getPageTitle reads
        // titles by the same position index.
        pagerAdapter.setFragments(courseFragment, reportFragment, videoFragment);
        pagerAdapter.addTitles("系列课程", "研究报告", "直播视频");
        viewPager.setAdapter(pagerAdapter);
        getActionBarHelper().getTabLayout().setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bought;
    }

}
