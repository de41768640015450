/*
 * Hosts four video list fragments, for columns 0 to 3, in a ViewPager under a row of four fixed
 * tabs. A tap on a tab's container moves the pager to that tab's fragment. Scrolling slides an
 * underline under the tabs, and selecting a page recolors the tab texts. The titles of tabs two to
 * four come from the "columns" JSON stored in the "video" prefs. They are read once at setup and
 * again each time the "columnsUpdate" broadcast arrives.
 */
package com.dw.jm.caijing.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.TabPagerAdapter;
import com.dw.jm.caijing.THApp;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.cache.UserPrefs;
import com.app.api.resources.ActionRegistry;

import org.json.JSONArray;

@Deprecated
public class VideoListActivity extends SlideBackActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private VideoListFragment firstFragment;
    private VideoListFragment secondFragment;
    private VideoListFragment thirdFragment;
    private VideoListFragment fourthFragment;
    @_ViewInject(R.id.av_vp)
    private ViewPager viewPager;
    @_ViewInject(R.id.av_line_selected)
    private View selectedLine;
    @_ViewInject(R.id.av_tab_01)
    private TextView tab01Text;
    @_ViewInject(R.id.av_tab_02)
    private TextView tab02Text;
    @_ViewInject(R.id.av_tab_03)
    private TextView tab03Text;
    @_ViewInject(R.id.av_tab_04)
    private TextView tab04Text;
    private TextView[] tabTexts;
    private TabPagerAdapter pagerAdapter;

    /**
     * Scans the adapter's fragments for f and moves to its index only if the pager is not already
     * there. A fragment that is not in the adapter leaves the pager unchanged.
     */
    private void selectFragment(Fragment f) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (!pagerAdapter.getItem(i).equals(f))
                continue;
            if (viewPager.getCurrentItem() != i)
                viewPager.setCurrentItem(i);
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedLine.getLayoutParams();

        int itemWidth = getScreenWidth() / tabTexts.length;
        int lineToLeft = (itemWidth - selectedLine.getWidth()) / 2;

        // The left margin is (position + offset) × tab width plus the centering inset. For
        // example, a 1080 px screen gives 270 px tabs, and a 60 px line gets an inset of 105.
        // Halfway from page 0 to page 1, the line sits at 0.5 × 270 + 105 = 240.
        params.setMargins((int) ((position + positionOffset) * itemWidth + lineToLeft), 0, 0, 0);
        selectedLine.setLayoutParams(params);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int position) {
        highlightTab(position);
    }

    private void highlightTab(int position) {
        // The selected tab gets the accent color and every other tab gets gray, so only one tab
        // looks highlighted.
        tabTexts[position].setTextColor(Color.parseColor("#13B4FF"));
        for (int i = 0; i < tabTexts.length; i++)
            if (i != position)
                tabTexts[i].setTextColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // Only the column-update action reloads the titles; other broadcasts go to the superclass
        // alone.
        if (ActionRegistry.getAction("columnsUpdate").equals(intent.getAction()))
            loadColumnTitles();
    }

    private void loadColumnTitles() {
        UserPrefs prefs = new UserPrefs("video", true);

        try {
            // Any failure to read or parse the stored JSON is caught below and leaves the tab
            // titles as they were.
            JSONArray array = new JSONArray(prefs.getPrefs().getString("columns", null));

            for (int i = 0; i < array.length(); i++) {
                // Ids 1, 2 and 3 name the second, third and fourth tabs. Any other id is ignored,
                // and the first tab keeps the text from the layout.
                if (array.getJSONObject(i).getInt("id") == 1)
                    tab02Text.setText(array.getJSONObject(i).getString("name"));
                else if (array.getJSONObject(i).getInt("id") == 2)
                    tab03Text.setText(array.getJSONObject(i).getString("name"));
                else if (array.getJSONObject(i).getInt("id") == 3)
                    tab04Text.setText(array.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("视频专区");
        getActionBarHelper().setBackEnabled(true);

        firstFragment = new VideoListFragment();
        firstFragment.setColumnId(0);

        secondFragment = new VideoListFragment();
        secondFragment.setColumnId(1);

        thirdFragment = new VideoListFragment();
        thirdFragment.setColumnId(2);

        fourthFragment = new VideoListFragment();
        fourthFragment.setColumnId(3);

        // The order matches the fragments and pager pages, so a page index is also the index of
        // its tab text.
        tabTexts = new TextView[]{tab01Text, tab02Text, tab03Text, tab04Text};

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(firstFragment, secondFragment, thirdFragment, fourthFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 with four pages keeps every fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // Sets the underline width to 20 dp; onPageScrolled uses the line's width to center it
        // under a tab.
        selectedLine.getLayoutParams().width = (int) (20 * THApp.oneDpPx);

        setOnClickListeners(this, R.id.av_tab_01_rl, R.id.av_tab_02_rl, R.id.av_tab_03_rl, R.id.av_tab_04_rl);

        viewPager.setCurrentItem(0);
        // Highlights the first tab directly instead of relying on a page-change callback.
        onPageSelected(0);

        loadColumnTitles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected String[] getActions() {
        // Registers for the same column-update action that onReceiveBroadcast checks.
        return new String[]{
                ActionRegistry.getAction("columnsUpdate")
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.av_tab_01_rl:
                selectFragment(firstFragment);
                break;
            case R.id.av_tab_02_rl:
                selectFragment(secondFragment);
                break;
            case R.id.av_tab_03_rl:
                selectFragment(thirdFragment);
                break;
            case R.id.av_tab_04_rl:
                selectFragment(fourthFragment);
                break;
        }
    }
}
