/*
 * TAB_IDS and fragments are parallel arrays: tab i's view selects fragments[i], and all four
 * fragments are created with the activity. selectTab adds a fragment to am_fl on its first visit
 * and afterwards only shows it, hiding the previous one in the same transaction.
 */
package com.dw.jm.caijing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.app.api.BaseActivity;
import com.dw.jm.caijing.live.LiveIndexFragment;
import com.dw.jm.caijing.main.MainFragment;
import com.dw.jm.caijing.mine.MineFragment;
import com.dw.jm.caijing.question.DiagnosisFragment;

/**
 * Launcher screen hosting the home, live, Q&A and mine tabs. Tabs are shown and hidden, never
 * replaced, so each fragment keeps its views and threads across tab switches.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.am_tab_01, R.id.am_tab_02, R.id.am_tab_03, R.id.am_tab_04};

    private Fragment[] fragments = {new MainFragment(), new LiveIndexFragment(), new DiagnosisFragment(), new MineFragment()};
    /**
     * -1 means no tab has been shown yet, so the first selectTab hides nothing.
     */
    private int selectedTab = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        setOnClickListeners(this, TAB_IDS);
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId())
                selectTab(i);
        }
    }

    private void selectTab(int index) {
        // Tapping the current tab does nothing.
        if (index == selectedTab)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (selectedTab >= 0)
            transaction.hide(fragments[selectedTab]);
        // Going from tab 0 to tab 2 for the first time hides fragments[0] and adds fragments[2];
        // returning to tab 2 later only shows it.
        if (fragments[index].isAdded())
            transaction.show(fragments[index]);
        else
            transaction.add(R.id.am_fl, fragments[index]);
        transaction.commit();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Exactly one tab view ends up marked selected: the one at index.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        selectedTab = index;
    }
}
