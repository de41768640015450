/*
 * Shows the four column fragments in a ViewPager, with tabs drawn by the action bar's tab layout
 * and linked to the pager. Tab titles come from the "columns" JSON stored in the "video" prefs.
 * They reach the tabs through the pager adapter, both at setup and on each "columnsUpdate"
 * broadcast.
 */
package com.dw.jm.caijing.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.TabPagerAdapter;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.cache.UserPrefs;
import com.app.api.resources.ActionRegistry;

import org.json.JSONArray;

public class VideoListActivity2 extends SlideBackActivity implements View.OnClickListener {
    private VideoListFragment firstFragment;
    private VideoListFragment secondFragment;
    private VideoListFragment thirdFragment;
    private VideoListFragment fourthFragment;
    @_ViewInject(R.id.av_vp)
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // Reloads the titles only for the column-update action.
        if (ActionRegistry.getAction("columnsUpdate").equals(intent.getAction()))
            loadColumnTitles();
    }

    private void loadColumnTitles() {
        UserPrefs prefs = new UserPrefs("video", true);

        try {
            JSONArray array = new JSONArray(prefs.getPrefs().getString("columns", null));
            // There is one slot per stored column plus the "all" tab at index 0. Each column's
            // name goes into the slot given by its id, so ids 1 to 3 fill slots 1 to 3 when three
            // columns are stored.
            String[] titles = new String[array.length() + 1];
            titles[0] = "全部";

            for (int i = 0; i < array.length(); i++) {
                titles[array.getJSONObject(i).getInt("id")] = array.getJSONObject(i).getString("name");
            }
            // Notifying the adapter makes the pager, and the tabs linked to it, pick up the new
            // titles after a broadcast.
            pagerAdapter.setTitles(titles);
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setTabMode(true);
        getActionBarHelper().setRightVisibility(View.GONE);

        firstFragment = new VideoListFragment();
        firstFragment.setColumnId(0);

        secondFragment = new VideoListFragment();
        secondFragment.setColumnId(1);

        thirdFragment = new VideoListFragment();
        thirdFragment.setColumnId(2);

        fourthFragment = new VideoListFragment();
        fourthFragment.setColumnId(3);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(firstFragment, secondFragment, thirdFragment, fourthFragment);

        // Titles are set before the adapter is attached, so the tabs that setupWithViewPager
        // builds already carry them.
        loadColumnTitles();

        viewPager.setAdapter(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);

        XTabLayout tabLayout = getActionBarHelper().getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(0);
        tabLayout.setPadding(0, 0, 15, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video2;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                ActionRegistry.getAction("columnsUpdate")
        };
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
