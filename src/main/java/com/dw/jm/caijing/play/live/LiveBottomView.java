/*
 * Three-tab bar under the live player that swaps explanation, comment and teacher fragments into
 * the alp_fl container. It remembers the selected tab's view id. Tapping a new tab switches the
 * fragment and moves the underline and highlight colour to it; tapping the selected tab again
 * refreshes that fragment instead. The teacher tab is selected when the views are initialised.
 */
package com.dw.jm.caijing.play.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.z.api.view.BaseLayout;

public class LiveBottomView extends BaseLayout implements View.OnClickListener {

    /**
     * Each fragment is created once with the view, and the same instance is passed to every switch
     * and refresh call.
     */
    private ExplainFragment explainFragment = new ExplainFragment();
    private LiveCommentFragment commentFragment = new LiveCommentFragment();
    private TeacherFragment teacherFragment = new TeacherFragment();
    /**
     * -1 matches no view id, so the first click on any tab takes the switch branch, not the
     * refresh branch.
     */
    private int selectedTabId = -1;

    public LiveBottomView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setOnClickListeners(this,
                R.id.alp_tab_01_rl, R.id.alp_tab_02_rl, R.id.alp_tab_03_rl);
        // This goes through the normal click path so the teacher tab gets its fragment, underline
        // and colour. Because selectedTabId is still -1, it switches rather than calling
        // refresh().
        onClick(findViewById(R.id.alp_tab_03_rl));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_bottom_live;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alp_tab_01_rl:
                // A second tap on the tab already shown reloads its content without switching
                // fragments again.
                if (selectedTabId == v.getId()) {
                    explainFragment.refresh();
                } else {
                    switchFragment(explainFragment, ExplainFragment.class, R.id.alp_fl);
                    findViewById(R.id.alp_tab_03_line).setVisibility(View.INVISIBLE);
                    findViewById(R.id.alp_tab_02_line).setVisibility(View.INVISIBLE);
                    // Underlines are made INVISIBLE, not GONE, so the hidden ones keep their space
                    // and the tab widths do not shift.
                    findViewById(R.id.alp_tab_01_line).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.alp_tab_03)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_02)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_01)).setTextColor(Color.parseColor("#13B4FF"));

                }
                // The id is recorded in both branches, so later taps on this tab count as repeats.
                selectedTabId = v.getId();
                break;
            case R.id.alp_tab_02_rl: //评论
                if (selectedTabId == v.getId()) {
                    // reloadComments() re-enables load-more and fetches from offset 0. It does
                    // nothing if the fragment's views are not bound yet.
                    commentFragment.reloadComments();
                } else {
                    switchFragment(commentFragment, LiveCommentFragment.class, R.id.alp_fl);
                    findViewById(R.id.alp_tab_02_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.alp_tab_01_line).setVisibility(View.INVISIBLE);
                    findViewById(R.id.alp_tab_03_line).setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.alp_tab_03)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_01)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_02)).setTextColor(Color.parseColor("#13B4FF"));
                }
                selectedTabId = v.getId();
                break;
            case R.id.alp_tab_03_rl: //老师
                if (selectedTabId == v.getId()) {
                    teacherFragment.refresh();
                } else {
                    switchFragment(teacherFragment, TeacherFragment.class, R.id.alp_fl);
                    findViewById(R.id.alp_tab_02_line).setVisibility(View.INVISIBLE);
                    findViewById(R.id.alp_tab_01_line).setVisibility(View.INVISIBLE);
                    findViewById(R.id.alp_tab_03_line).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.alp_tab_01)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_02)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findViewById(R.id.alp_tab_03)).setTextColor(Color.parseColor("#13B4FF"));
                }
                // After the initial call from initViews, this holds the teacher tab's id.
                selectedTabId = v.getId();
                break;
        }
    }
}
