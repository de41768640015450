/*
 * Question screen with a teacher header and two tabs, each hosting a QuestionListFragment (type 1
 * and type 2) in fd_fl. bindViews creates both lists, starts a refresh and opens the first tab;
 * onRefresh then loads the header through getQuestionInfo and reloads both lists. updateTabs
 * relabels the tabs and shows or hides the ask entry depending on the current user's isCurrent().
 * It runs at bind time and on each userInfoUpdate broadcast. Clicks made with no signed-in user go
 * to the login screen.
 */
package com.dw.jm.caijing.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.z.api.database.User;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshMessage.OnRefreshListener {

    @_ViewInject(R.id.fd_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fd_photo)
    private BaseDraweeView teacherPhoto;
    @_ViewInject(R.id.fd_name)
    private TextView teacherName;
    @_ViewInject(R.id.fd_intr)
    private TextView teacherIntro;
    @_ViewInject(R.id.fd_tab_01)
    private TextView tabOneView;
    @_ViewInject(R.id.fd_tab_02)
    private TextView tabTwoView;
    @_ViewInject(R.id.fd_ask_rl)
    private View askLayout;

    /**
     * Holds the view id of the selected tab container. It stays -1 until the first switchTab, so
     * that first call always shows a fragment.
     */
    private int currentTab = -1;
    private QuestionListFragment tabOneFragment;
    private QuestionListFragment tabTwoFragment;

    /**
     * The callback stops the spinner whether or not the request succeeds. On success the header
     * views are set through a post to the message handler; a failed request leaves them as they
     * were.
     */
    private void loadTeacherInfo() {
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getQuestionInfo"));
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean success) throws JSONException {
                stopRefreshing(refreshLayout);
                if (success) {
                    JSONObject teacher = jsonObject.getJSONObject("teacher");
                    final String photo = teacher.getString("photo");
                    final String nick = teacher.getString("nick");
                    final String intro = teacher.getString("intr");
                    getMessageHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            teacherPhoto.setImageURI(photo);
                            teacherName.setText(nick);
                            teacherIntro.setText(intro);
                        }
                    });
                }
            }
        });
        task.start();
    }

    private void updateTabs() {
        // With no user, or a user whose isCurrent() is false, the tabs read 全部点评/我的提问 and the ask
        // entry shows. Otherwise they read 我的点评/未答提问 and the ask entry is hidden.
        if (User.getCurrentUser() == null || !User.getCurrentUser().isCurrent()) {
            tabOneView.setText("全部点评");
            tabTwoView.setText("我的提问");
            askLayout.setVisibility(View.VISIBLE);
        } else {
            tabOneView.setText("我的点评");
            tabTwoView.setText("未答提问");
            askLayout.setVisibility(View.GONE);
        }
    }

    private void switchTab(View v) {
        switch (v.getId()) {
            case R.id.fd_tab_01_rl:
                // Reselecting the current tab skips the fragment swap and restyling. The selected
                // tab gets the visible underline and #13B4FF text; the other tab gets an invisible
                // underline and #999999.
                if (currentTab != v.getId()) {
                    showFragment(tabOneFragment, QuestionListFragment.class, R.id.fd_fl);
                    findView(R.id.fd_tab_02_line).setVisibility(View.INVISIBLE);
                    findView(R.id.fd_tab_01_line).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.fd_tab_02)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findView(R.id.fd_tab_01)).setTextColor(Color.parseColor("#13B4FF"));
                }
                currentTab = v.getId();
                break;
            case R.id.fd_tab_02_rl:
                if (currentTab != v.getId()) {
                    showFragment(tabTwoFragment, QuestionListFragment.class, R.id.fd_fl);
                    findView(R.id.fd_tab_02_line).setVisibility(View.VISIBLE);
                    findView(R.id.fd_tab_01_line).setVisibility(View.INVISIBLE);
                    ((TextView) findView(R.id.fd_tab_01)).setTextColor(Color.parseColor("#999999"));
                    ((TextView) findView(R.id.fd_tab_02)).setTextColor(Color.parseColor("#13B4FF"));
                }
                currentTab = v.getId();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_question;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // A broadcast with "is_login" also reloads the header and both lists; every one updates
        // the tab labels.
        if (intent.getBooleanExtra("is_login", false)) {
            showRefreshing(refreshLayout);
            updateTabs();
        } else {
            updateTabs();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshEvent action) {
        // Only the pull-to-refresh action reloads. Both lists refresh even when one isn't shown,
        // and refreshData does nothing for a list whose views aren't bound yet.
        if (GSwipeRefreshLayout.isRefresh(action)) {
            loadTeacherInfo();
            tabOneFragment.refreshData();
            tabTwoFragment.refreshData();
        }
    }

    @Override
    protected void bindViews(View mainView) {
        getViewHelper().setTitleContent("诊断");
        setClickListeners(this, R.id.fd_tab_01_rl, R.id.fd_tab_02_rl, R.id.fd_ask_rl);
        // Each list sends its type as the type parameter of its requests, so the two tabs request
        // with 1 and 2.
        tabOneFragment = new QuestionListFragment();
        tabOneFragment.setType(1);
        tabTwoFragment = new QuestionListFragment();
        tabTwoFragment.setType(2);
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner, whose refresh (onRefresh) loads the header as the screen opens.
        showRefreshing(refreshLayout);
        updateTabs();
        // Called directly rather than through onClick, so the first tab opens even without a
        // signed-in user.
        switchTab(findView(R.id.fd_tab_01_rl));
    }

    @Override
    protected String[] getActions() {
        return new String[]{ActionRegistry.getAction("userInfoUpdate")};
    }

    @Override
    public void onClick(View v) {
        // With no user, every handled click, the tabs included, opens login instead.
        if (User.getCurrentUser() == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.fd_tab_01_rl:
                case R.id.fd_tab_02_rl:
                    switchTab(v);
                    break;
                case R.id.fd_ask_rl:
                    startActivity(new Intent(getContext(), WriteActivity.class));
                    break;
            }
        }
    }
}
