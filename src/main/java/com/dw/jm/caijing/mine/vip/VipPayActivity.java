/*
 * Hosts the normal and super VIP pay fragments as two tabs. initViews builds the adapter with both
 * fragments in that order, attaches it to the pager and links the action-bar tab layout to the
 * same pager.
 */
package com.dw.jm.caijing.mine.vip;

import com.androidkun.xtablayout.XTabLayout;
import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.view.v4swiperefresh.GViewPager;

public class VipPayActivity extends SlideBackActivity {

    @_ViewInject(R.id.av_vp)
    private GViewPager viewPager;
    private VipPagerAdapter adapter;
    private VipPayFragment normalFragment;
    private SuperVipPayFragment superFragment;

    /**
     * Both fragments are created once for each activity instance, before initViews hands them to
     * the adapter.
     */
    public VipPayActivity() {
        normalFragment = new VipPayFragment();
        superFragment = new SuperVipPayFragment();
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setTabMode(true);
        adapter = new VipPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(normalFragment, superFragment);
        adapter.setTitles("", "");
        viewPager.setAdapter(adapter);
        XTabLayout tabLayout = getActionBarHelper().getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        // An intent extra "power" of 1000 or more passes 1, and anything lower passes 0; a missing
        // extra defaults to 0, so 999 and absent both give 0.
        tabLayout.setxTabDisplayNum(getIntent().getIntExtra("power", 0) >= 1000 ? 1 : 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }
}
