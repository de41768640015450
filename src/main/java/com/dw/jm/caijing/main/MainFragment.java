/*
 * Builds a home screen from one JSON object: a row of banners, up to four videos, three courses,
 * two reports and two teachers, all inside a pull-to-refresh layout. When the view is created it
 * binds the last response stored under key data in UserPrefs main, then fetches getMainInfo; a
 * successful response is saved back to that key and bound through the message handler. bindData
 * fills the sections in a fixed order, and the first missing key or bad value stops the sections
 * after it. A background PausableThread, one per instance, advances registered banner pagers every
 * five seconds. It is paused in onPause, unpaused in onResume and when a pager is added, and ended
 * in onDestroyView.
 */
package com.dw.jm.caijing.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.LoginRequiredClickListener;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.dw.jm.caijing.course.CourseListActivity;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportInfoActivity;
import com.dw.jm.caijing.report.ReportListActivity;
import com.dw.jm.caijing.search.IndexSearchActivity;
import com.dw.jm.caijing.tearcher.FollowHelper;
import com.dw.jm.caijing.tearcher.TeacherInfoActivity;
import com.dw.jm.caijing.tearcher.TeacherListActivity;
import com.dw.jm.caijing.video.VideoListActivity2;
import com.app.api.BaseApplication;
import com.app.api.BaseFragment;
import com.app.api.PausableThread;
import com.app.api._ViewInject;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.DateFormatter;
import com.app.api.resources.ThreadUtil;
import com.z.api.cache.UserPrefs;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.ViewPagerFixed;
import com.z.api.view.banner.ViewListPagerAdapter;
import com.z.api.view.banner.AdBannerLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the top buttons, the more links and the search bar, and receives
 * pull-to-refresh events from refreshLayout.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshMessage.OnRefreshListener {

    /**
     * The spinner is shown before each load, and the network callback stops it whether or not the
     * request succeeded.
     */
    @_ViewInject(R.id.fm_refresh_layout)
    protected GSwipeRefreshLayout refreshLayout;

    /**
     * A new adapter is set on each bindBanners, and the pager joins auto-play unless the data sets
     * play to false.
     */
    @_ViewInject(R.id.ib_vp)
    ViewPagerFixed bannerPager;

    /**
     * Holds one dot per banner. The dot at the selected page uses the on drawable and every other
     * dot uses the off drawable.
     */
    @_ViewInject(R.id.ib_points_l)
    LinearLayout pointLayout;

    @_ViewInject(R.id.imv_more_video)
    View moreVideoView;

    @_ViewInject(R.id.imv_video_pic_01)
    BaseDraweeView videoPic1;

    @_ViewInject(R.id.imv_video_name_01)
    TextView videoName1;

    @_ViewInject(R.id.imv_video_column_01)
    TextView videoColumn1;

    @_ViewInject(R.id.imv_video_read_01)
    TextView videoRead1;

    @_ViewInject(R.id.imv_video_l_01)
    View videoLayout1;

    @_ViewInject(R.id.imv_video_pic_02)
    BaseDraweeView videoPic2;

    @_ViewInject(R.id.imv_video_name_02)
    TextView videoName2;

    @_ViewInject(R.id.imv_video_column_02)
    TextView videoColumn2;

    @_ViewInject(R.id.imv_video_read_02)
    TextView videoRead2;

    @_ViewInject(R.id.imv_video_l_02)
    View videoLayout2;

    @_ViewInject(R.id.imv_video_pic_03)
    BaseDraweeView videoPic3;

    @_ViewInject(R.id.imv_video_name_03)
    TextView videoName3;

    @_ViewInject(R.id.imv_video_column_03)
    TextView videoColumn3;

    @_ViewInject(R.id.imv_video_read_03)
    TextView videoRead3;

    @_ViewInject(R.id.imv_video_l_03)
    View videoLayout3;

    @_ViewInject(R.id.imv_video_pic_04)
    BaseDraweeView videoPic4;

    @_ViewInject(R.id.imv_video_name_04)
    TextView videoName4;

    @_ViewInject(R.id.imv_video_column_04)
    TextView videoColumn4;

    @_ViewInject(R.id.imv_video_read_04)
    TextView videoRead4;

    @_ViewInject(R.id.imv_video_l_04)
    View videoLayout4;

    /**
     * bindVideos fills these from the four numbered field groups, so slot i of each array refers
     * to the same video card. They stay null until the first bind.
     */
    BaseDraweeView videoPics[];
    TextView videoNames[];
    TextView videoColumns[];
    TextView videoReads[];
    View videoLayouts[];
    /**
     * Started once in bindViews. pause and unpause from the lifecycle hooks and addAutoPlayPager
     * decide whether its loop waits.
     */
    private PausableThread autoPlayer;
    /**
     * Once true, the auto-play loop exits. It is set only in onDestroyView and never reset.
     */
    private boolean autoPlayStopped = false;
    /**
     * The pagers the auto-play loop rotates. addAutoPlayPager adds them without duplicates, and
     * the loop drops any that is hidden or has no children.
     */
    private ArrayList<ViewPager> pagers = new ArrayList<>();

    {
        // Advances every visible pager to its next page every 5 seconds
        autoPlayer = new PausableThread(new Runnable() {
            @Override
            public void run() {
                while (!autoPlayStopped) {
                    // With nothing to rotate, the thread parks itself until addAutoPlayPager,
                    // onResume or onDestroyView unpauses it.
                    if (pagers.size() == 0) {
                        autoPlayer.pause();
                    }
                    autoPlayer.awaitIfPaused();
                    // Removing at i and then stepping i back keeps the next pager from being
                    // skipped. Removing index 1 of three moves the old index 2 into slot 1, which
                    // the next pass reads.
                    for (int i = 0; i < pagers.size(); i++) {
                        final ViewPager pager = pagers.get(i);
                        // Only pagers that are shown and have children advance. Any other pager is
                        // removed and rotates again only if a later bindBanners adds it back.
                        if (pager.isShown() && pager.getChildCount() > 0) {
                            // Wraps to the first page after the last. With 3 pages on item 2:
                            // (2 + 1) % 3 = 0.
                            final int next = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
                            // The target page is computed before posting, and the change is posted
                            // to the pager itself so setCurrentItem runs on that view's thread.
                            pager.post(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setCurrentItem(next, true);
                                }
                            });
                        } else {
                            pagers.remove(i);
                            i--;
                        }
                    }
                    // Sets the period between page advances, and it runs after every pass through
                    // the list.
                    ThreadUtil.sleep(5000L);
                }
            }
        });
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Only an intent whose is_login extra is true shows the refresh spinner; a missing extra
        // counts as false.
        if (intent.getBooleanExtra("is_login", false)) {
            showRefreshing(refreshLayout);
        }
    }

    @Override
    public void onRefresh(SwipeRefreshEvent event) {
        // The data load happens only for events that isRefresh accepts.
        if (GSwipeRefreshLayout.isRefresh(event)) {
            loadMainInfo();
        }
    }

    @Override
    protected void bindViews(View view) {
        // Each listed id is routed to onClick below, which maps it to a list or search screen.
        getViewHelper().setTitleContent(R.string.app_name);
        setClickListeners(this, R.id.fm_top_btn_01,
                R.id.fm_top_btn_02,
                R.id.fm_top_btn_03,
                R.id.fm_top_btn_04,
                R.id.imv_more_teacher,
                R.id.imv_more_class,
                R.id.imv_more_video,
                R.id.imv_more_report,
                R.id.fm_search_l
        );
        refreshLayout.setOnRefreshListener(this);

        // The cached response is bound right after the spinner appears, so the last saved data is
        // visible while a refresh is pending. With no cache, every section keeps its layout
        // defaults.
        showRefreshing(refreshLayout);
        loadCachedData();

        // The thread starts after the cache is bound. If no banner pager was registered yet, the
        // loop pauses itself on its first pass.
        autoPlayer.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_main2;
    }

    /**
     * Returns a one-element array holding the action registered under userInfoUpdate.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                ActionRegistry.getAction("userInfoUpdate")
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto-play resumes whenever this hook runs and pauses in onPause. The loop still re-parks
        // itself if no pager is registered.
        autoPlayer.unpause();
    }

    @Override
    public void onPause() {
        super.onPause();

        autoPlayer.pause();
    }

    /**
     * Posts to the getMainInfo URL. The callback always stops the spinner, and a failed request
     * leaves the current views and the cache as they were.
     */
    private void loadMainInfo() {
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getMainInfo"));
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(final JSONObject result, boolean success) {

                stopRefreshing(refreshLayout);
                if (success) {
                    UserPrefs prefs = new UserPrefs("main");
                    // The response is saved before binding, so the next loadCachedData sees it
                    // even if binding it throws. Later in-memory edits, such as follow toggles or
                    // the banner index, are not written here.
                    prefs.edit().putString("data", "" + result).apply();
                    getMessageHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            bindData(result);
                        }
                    });
                }
            }
        });

        task.start();
    }

    /**
     * Reads the same main/data entry that loadMainInfo writes. Absent data binds nothing, and text
     * that does not parse is logged and ignored.
     */
    private void loadCachedData() {
        UserPrefs prefs = new UserPrefs("main");
        String data = prefs.getPrefs().getString("data", null);
        if (data != null) {
            try {
                bindData(new JSONObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A linear equals scan keeps each pager in the list at most once, so rebinding the same banner
     * pager does not make it advance twice per cycle. Only a newly added pager unpauses the loop,
     * which wakes it if it had parked on an empty list.
     */
    private void addAutoPlayPager(ViewPager pager) {
        for (int i = 0; i < pagers.size(); i++) {
            if (pager.equals(pagers.get(i))) {
                return;
            }
        }
        pagers.add(pager);

        autoPlayer.unpause();
    }

    /**
     * Sections bind in the order banners, videos, courses, reports, teachers. Any exception is
     * only logged and skips the rest, so a response without banners leaves every later section
     * showing its previous content.
     */
    private void bindData(JSONObject object) {
        try {
            bindBanners(object);
            bindVideos(object);
            bindCourses(object);
            bindReports(object);
            bindTeachers(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindBanners(final JSONObject object) throws JSONException {
        JSONArray banners = object.getJSONArray("banners");


        ArrayList<View> views = new ArrayList<>();
        // The dot size is 4.5 dp in pixels, truncated; with oneDpPx at 3.0 that is 13.5, stored as
        // 13.
        final int pointSize = (int) (THApp.oneDpPx * 4.5f);
        int index = 0;
        // A stored index picks the starting page and the lit dot; without one, page 0 is used.
        // onPageSelected writes the current page back into this same object.
        if (object.has("index")) {
            index = object.getInt("index");
        }
        pointLayout.removeAllViews();
        int bannerWidth = 0, bannerHeight = 0;
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            AdBannerLayout bannerView = new AdBannerLayout(getContext());

            // Width and height are reset for each banner, so after the loop they hold only the
            // last banner's values, and those size the pager below.
            bannerWidth = 0;
            bannerHeight = 0;
            if (banner.has("width")) {
                bannerWidth = banner.getInt("width");
            }
            if (banner.has("height")) {
                bannerHeight = banner.getInt("height");
            } else {
                // A banner without a height gets the pager's current layout height instead.
                bannerHeight = bannerPager.getLayoutParams().height;
            }

            bannerView.bindAd(banner.getString("photo"), bannerWidth, bannerHeight, banner);
            views.add(bannerView);

            View point = new View(getContext());
            point.setBackgroundResource((index == i) ? R.drawable.c_point_on : R.drawable.c_point_off);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
            // A margin of one dot size on each side leaves two dot widths between neighbouring
            // dots.
            params.setMargins(pointSize, 0, pointSize, 0);
            point.setLayoutParams(params);
            pointLayout.addView(point);
        }

        ViewListPagerAdapter bannerAdapter = new ViewListPagerAdapter(views);
        // The pager takes the last banner's aspect ratio at full screen width. A 750 by 300 banner
        // on a 1080 px screen gives a height of (300 / 750) * 1080 = 432. A zero width or height,
        // including an empty banner list, leaves the layout params as they were.
        if (bannerWidth != 0 && bannerHeight != 0) {
            bannerPager.setLayoutParams(new RelativeLayout.LayoutParams(BaseApplication.getScreenWidth(), (int) (((float) bannerHeight / bannerWidth) * BaseApplication.getScreenWidth())));
        }
        bannerPager.setAdapter(bannerAdapter);
        // ViewPager clamps the item to the adapter's range, so an index past the last banner
        // selects the last page.
        bannerPager.setCurrentItem(index);

        // A rebind drops the listener of the banners bound before.
        bannerPager.clearOnPageChangeListeners();
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the selected page in the JSON object, then repaints every dot so only
                // the one at the new page is lit.
                try {
                    object.put("index", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < pointLayout.getChildCount(); j++) {
                    pointLayout.getChildAt(j).setBackgroundResource((i == j) ? R.drawable.c_point_on : R.drawable.c_point_off);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Passes true only when the pager is idle, and false while it is dragging or
                // settling.
                bannerPager.setParentEnabled(bannerPager, i == ViewPager.SCROLL_STATE_IDLE);
            }
        });


        // Because && binds tighter than ||, this reads as: there is no play key, or play is true.
        // Only an explicit false keeps the banner pager out of auto-play.
        if (!object.has("play") || object.has("play") && object.getBoolean("play"))
            addAutoPlayPager(bannerPager);
    }

    /**
     * The four parallel slot arrays are rebuilt on each bind. Then one card is filled per video,
     * up to four; extra videos are ignored and unused cards are hidden.
     */
    private void bindVideos(JSONObject object) throws JSONException {

        videoPics = new BaseDraweeView[]{
                videoPic1,
                videoPic2,
                videoPic3,
                videoPic4
        };

        videoNames = new TextView[]{
                videoName1,
                videoName2,
                videoName3,
                videoName4
        };

        videoColumns = new TextView[]{
                videoColumn1,
                videoColumn2,
                videoColumn3,
                videoColumn4
        };

        videoReads = new TextView[]{
                videoRead1,
                videoRead2,
                videoRead3,
                videoRead4
        };

        videoLayouts = new View[]{
                videoLayout1,
                videoLayout2,
                videoLayout3,
                videoLayout4
        };

        // Without a current user this opens login, otherwise the video list. Setting it replaces
        // any earlier click listener on this view.
        moreVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getCurrentUser() == null) {
                    Intent intent = new Intent(MainFragment.this.getContext(), LoginActivity.class);
                    MainFragment.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(MainFragment.this.getContext(), VideoListActivity2.class);
                    MainFragment.this.startActivity(intent);
                }
            }
        });

        JSONArray videos = object.getJSONArray("videos");
        for (int i = 0; i < 4; i++) {
            if (videos.length() > i) {
                videoLayouts[i].setVisibility(View.VISIBLE);
                JSONObject video = videos.getJSONObject(i);
                videoPics[i].setImageURI(video.getString("photo"));
                videoNames[i].setText(video.getString("name"));
                videoReads[i].setText(video.getString("click"));
                // Each card's listener captures the id of its own slot and passes it as the id
                // extra. With no current user, the login screen opens instead.
                int id = video.getInt("id");
                videoLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (User.getCurrentUser() == null) {
                            Intent intent = new Intent(MainFragment.this.getContext(), LoginActivity.class);
                            MainFragment.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(MainFragment.this.getContext(), VideoPlayActivity.class);
                            intent.putExtra("id", id);
                            MainFragment.this.startActivity(intent);
                        }
                    }
                });
            } else {
                videoLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills up to three course cards found by id in the fragment view. Each card is a ViewGroup
     * whose children share the ic_ ids, and the course time goes through
     * DateFormatter.formatShortDateTime.
     */
    private void bindCourses(JSONObject object) throws JSONException {
        JSONArray courses = object.getJSONArray("courses");

        int layoutIds[] = new int[]{
                R.id.imv_course_l_01,
                R.id.imv_course_l_02,
                R.id.imv_course_l_03,
        };

        for (int i = 0; i < 3; i++) {
            ViewGroup layout = (ViewGroup) findView(layoutIds[i]);
            if (i < courses.length()) {
                layout.setVisibility(View.VISIBLE);
                JSONObject course = courses.getJSONObject(i);
                // The id is read before the listener is set, so a course without an id throws here
                // and leaves this card and the later ones unset.
                final int id = course.getInt("id");
                layout.setOnClickListener(new LoginRequiredClickListener() {
                    @Override
                    public void onClickLoggedIn(View v) {
                        Intent intent = new Intent(MainFragment.this.getContext(), CourseInfoActivity.class);
                        intent.putExtra("id", id);
                        MainFragment.this.startActivity(intent);
                    }
                });
                ((BaseDraweeView) layout.findViewById(R.id.ic_pic)).setImageURI(course.getString("photo"));
                ((TextView) layout.findViewById(R.id.ic_content)).setText(course.getString("intr"));
                ((TextView) layout.findViewById(R.id.ic_title)).setText(course.getString("name"));
                ((TextView) layout.findViewById(R.id.ic_name)).setText(course.getString("author_name"));
                ((TextView) layout.findViewById(R.id.ic_date)).setText(DateFormatter.formatShortDateTime(course.getLong("time")));
                ((TextView) layout.findViewById(R.id.ic_num)).setText("第" + course.getString("video_num") + "期");
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills two report cards the same way as courses. A price that reads as zero shows a fixed
     * label; any other price shows its text after a yuan sign, so 12.5 becomes ¥12.5. A price that
     * is not a number throws, and the teachers section is then skipped.
     */
    private void bindReports(JSONObject object) throws JSONException {
        JSONArray reports = object.getJSONArray("reports");
        int layoutIds[] = new int[]{
                R.id.imv_report_l_01,
                R.id.imv_report_l_02,
        };

        for (int i = 0; i < 2; i++) {
            ViewGroup layout = (ViewGroup) findView(layoutIds[i]);
            if (i < reports.length()) {
                layout.setVisibility(View.VISIBLE);
                JSONObject report = reports.getJSONObject(i);
                final int id = report.getInt("id");
                layout.setOnClickListener(new LoginRequiredClickListener() {
                    @Override
                    public void onClickLoggedIn(View v) {
                        Intent intent = new Intent(MainFragment.this.getContext(), ReportInfoActivity.class);
                        intent.putExtra("id", id);
                        MainFragment.this.startActivity(intent);
                    }
                });

                ((BaseDraweeView) layout.findViewById(R.id.ir_pic)).setImageURI(report.getString("photo"));
                ((TextView) layout.findViewById(R.id.ir_content)).setText(report.getString("intr"));
                ((TextView) layout.findViewById(R.id.ir_title)).setText(report.getString("name"));
                ((TextView) layout.findViewById(R.id.ir_price)).setText(report.getDouble("price") == 0 ? "免费" : "¥" + report.getString("price"));
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills two teacher cards. Each card has a follow button that updates the label, the fan count
     * and FollowHelper in place, without a reload.
     */
    private void bindTeachers(final JSONObject object) throws JSONException {
        JSONArray teachers = object.getJSONArray("teachers");
        int layoutIds[] = new int[]{
                R.id.imv_teacher_l_01,
                R.id.imv_teacher_l_02,
        };

        for (int i = 0; i < 2; i++) {
            ViewGroup layout = (ViewGroup) findView(layoutIds[i]);
            if (i < teachers.length()) {
                final JSONObject teacher = teachers.getJSONObject(i);
                layout.setVisibility(View.VISIBLE);
                final String userId = teacher.getString("userid");
                layout.setOnClickListener(new LoginRequiredClickListener() {
                    @Override
                    public void onClickLoggedIn(View v) {
                        Intent intent = new Intent(MainFragment.this.getContext(), TeacherInfoActivity.class);
                        intent.putExtra("userid", userId);
                        MainFragment.this.startActivity(intent);
                    }
                });

                ((BaseDraweeView) layout.findViewById(R.id.it_photo)).setImageURI(teacher.getString("teacher_photo"));
                ((TextView) layout.findViewById(R.id.it_name)).setText(teacher.getString("nick"));
                ((TextView) layout.findViewById(R.id.it_intr)).setText(teacher.getString("teacher_desc"));
                ((TextView) layout.findViewById(R.id.it_content)).setText(teacher.getString("intr"));
                ((TextView) layout.findViewById(R.id.it_follow_count)).setText(teacher.getString("fans_num") + "人已关注");
                final TextView followButton = (TextView) layout.findViewById(R.id.it_follow);

                // The button's first state comes from is_followed. The click handler reads and
                // writes this same teacher object, so later toggles work from the last stored
                // flag.
                setFollowButton(followButton, teacher.getBoolean("is_followed"));

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each toggle flips the stored flag, sets the button, tells
                            // FollowHelper, and then moves the count by one. With fans_num at 10,
                            // a follow shows 11 and the next click, an unfollow, shows 10 again.
                            boolean followed = !teacher.getBoolean("is_followed");
                            setFollowButton(followButton, followed);
                            teacher.put("is_followed", followed);

                            FollowHelper.setFollowState(followed, userId);
                            teacher.put("fans_num", teacher.getInt("fans_num") + (followed ? 1 : -1));

                            ((TextView) layout.findViewById(R.id.it_follow_count)).setText(teacher.getString("fans_num") + "人已关注");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Followed sets one label with grey text and one background. Not followed sets another label
     * with white text and another background.
     */
    private void setFollowButton(TextView followButton, boolean followed) {
        if (followed) {
            followButton.setText("已关注");
            followButton.setTextColor(Color.parseColor("#999999"));
            followButton.setBackgroundResource(R.drawable.r_00_s1_97_c2);
        } else {
            followButton.setText("关注");
            followButton.setTextColor(Color.parseColor("#ffffff"));
            followButton.setBackgroundResource(R.drawable.r_77b991_c2);
        }
    }

    /**
     * Each top button shares a destination with one more link. Course and teacher lists start
     * through the context, the others through the fragment's startActivity, and an id not listed
     * here does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fm_top_btn_01:
            case R.id.imv_more_class:
                Intent intent = new Intent(getContext(), CourseListActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.fm_top_btn_02:
            case R.id.imv_more_video:
                startActivity(new Intent(getContext(), VideoListActivity2.class));
                break;
            case R.id.fm_top_btn_03:
            case R.id.imv_more_report:
                startActivity(new Intent(getContext(), ReportListActivity.class));
                break;
            case R.id.fm_top_btn_04:
            case R.id.imv_more_teacher:
                Intent intent4 = new Intent(getContext(), TeacherListActivity.class);
                getContext().startActivity(intent4);
                break;
            case R.id.fm_search_l:
                Intent intent5 = new Intent(getContext(), IndexSearchActivity.class);
                getContext().startActivity(intent5);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the auto-play loop; resuming lets a waiting thread see the flag
        autoPlayStopped = true;
        autoPlayer.unpause();
    }
}
