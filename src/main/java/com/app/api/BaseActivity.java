package com.app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.app.api.resources.KeyboardResizer;
import com.z.api.statusbar.StatusBarFontHelper;
import com.app.api.toast.DismissToast;
import com.app.api.toast.MarqueeToast;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.dw.jm.caijing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.loader.autohideime.HideIMEUtil;

/**
 * Base {@code Activity} class
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Guards onWindowFocusChanged so focus listeners run only on the first gain of focus.
     */
    private boolean initialFocusDone = false;
    private boolean statusBarEnabled = true;
    private boolean transitionEnabled = false;//是否重写activity没有动画的关闭效果，默认为false，有动画。
    private boolean backPressEnabled = true;
    private boolean hideImeEnabled = true;
    private boolean statusBarFontEnabled = true;
    /**
     * Read from the theme in loadTransitionAnims. They stay 0 when the theme defines none.
     */
    private int closeEnterAnim, closeExitAnim;//关闭activity的时候自定义的进出动画

    /**
     * action bar wrapper, providing basic actionbar functionality
     */
    private ActionBarHelper actionBar = new ActionBarHelper(this);

    /**
     * Assigned in onCreate before initViews, so subclasses can read it there.
     */
    protected Bundle savedState;

    /**
     * message handler
     */
    private UpdateHandler handler = new UpdateHandler();

    /**
     * broadcast receiver to handle intent broadcast messages
     */
    private ActionReceiver receiver = new ActionReceiver();
    private IntentFilter receiverFilter;

    /**
     * asked in turn on back press, a listener returning false consumes the back press
     */
    private ArrayList<SwipeStateProvider> backListeners = new ArrayList<SwipeStateProvider>();

    /**
     * called when the {@link android.app.Activity#onWindowFocusChanged(boolean)} is called for the first time,
     * so it is suitable for jobs those need window instantly
     */
    private ArrayList<Refreshable> focusListeners = new ArrayList<Refreshable>();

    /**
     * layout-ish views that are added on the activity
     */
    private ArrayList<View> maskViews = new ArrayList<View>();

    /**
     * receiver action definition maps
     */
    private HashMap<String, List<BaseFragment>> actionReceivers = new HashMap<String, List<BaseFragment>>();

    protected int backgroundColor = Color.parseColor("#0d0d0d");


    /**
     * Get the current layout id
     *
     * @return the current content layout id
     */
    protected abstract int getLayoutId();

    /**
     * Override for attach views and so on
     */
    protected abstract void initViews();

    /**
     * Override to deny back press action when needed
     */
    protected boolean shouldFinishOnBack() {
        return true;
    }

    /**
     * An optional ability to use a broadcast receiver to raise events,
     * as a default the receiver is capable of passing the message to fragments
     */
    protected String[] getActions() {
        return null;
    }

    /**
     * A null array adds nothing, leaving an empty filter.
     */
    private void addActions(IntentFilter filter, String[] actions) {
        if (actions == null)
            return;
        for (String action : actions) {
            filter.addAction(action);
        }
    }

    /**
     * Get an instance of the action bar helper,
     * help factory for basic actionbar layout implementations
     *
     * @return the instance of the {@link com.app.api.ActionBarHelper}
     */
    public ActionBarHelper getActionBarHelper() {
        return actionBar;
    }

    /**
     * Get a handler whose associated thread is the main thread, it is usually the best option to do UI operations
     *
     * @return a handler associated with the main thread
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Called when window focus is now feasible to use
     */
    protected void onFocusReady() {
    }

    /**
     * Remove the last added mask view, the newest layer over the whole page
     */
    public void removeLastMaskView() {
        if (maskViews.size() > 0)
            removeMaskView(maskViews.get(maskViews.size() - 1));
    }

    /**
     * Determine whether current page has hovering mask views
     *
     * @return true if mask views exist, false otherwise
     */

    public boolean hasMaskViews() {
        // Drops masks that were detached without removeMaskView. i-- re-checks the index after
        // removal, because the next element has shifted into it.
        for (int i = 0; i < maskViews.size(); i++) {
            View v = maskViews.get(i);
            if (v.getParent() == null) {
                maskViews.remove(v);
                i--;
            }
        }
        return maskViews.size() > 0;
    }

    protected void onPreCreate() {

    }

    protected void onReceiveBroadcast(Context context, Intent intent) {

    }

    /**
     * Replace target fragment with the real fragment
     *
     * @param fragment  should be null when you want to replace it from class
     * @param cls       the replace fragment class
     * @param layoutRes the layout resource id
     */
    protected <T extends Fragment> void replaceFragment(T fragment, Class<T> cls, int layoutRes) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment target;
        // When the class cannot be instantiated (for example, it lacks an accessible no-arg
        // constructor), the exception is swallowed and nothing is replaced.
        if (fragment == null) {
            try {
                target = cls.newInstance();
            } catch (Exception e) {
                return;
            }
        } else {
            target = fragment;
        }
        fragmentTransaction.replace(layoutRes, target);
        fragmentTransaction.commit();
    }

    /**
     * Bind click listener to the views
     *
     * @param listener the click listener to be bound
     * @param ids      ids of the target views
     */
    protected void setOnClickListeners(View.OnClickListener listener, int... ids) {
        if (ids == null)
            return;
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * Bind action receiver for a given fragment
     *
     * @param fragment the caller fragment that register the receiving action
     * @param action   the action to which to bind to the fragment
     */

    public void addActionReceiver(BaseFragment fragment, String action) {
        // receiverFilter is created in onCreate. Calls made before that are dropped, without
        // recording the fragment.
        if (receiverFilter == null)
            return;
        receiverFilter.addAction(action);
        if (actionReceivers.containsKey(action)) {
            // The list is not de-duplicated. A fragment added twice for one action gets
            // handleIntent twice per broadcast.
            actionReceivers.get(action).add(fragment);
        } else {
            List<BaseFragment> fragments = new ArrayList<BaseFragment>();
            fragments.add(fragment);
            actionReceivers.put(action, fragments);
        }
        // Registers the receiver again with the grown filter, so newly added actions start being
        // delivered; the earlier registration goes first, so each broadcast arrives once.
        unregisterReceiver(receiver);
        registerReceiver(receiver, receiverFilter);
    }

    /**
     * You'd rather use {@link #addActionReceiver(BaseFragment, String)}
     *
     * @param actions    the action sequence to add on
     */
    public void addActionReceivers(BaseFragment fragment, String[] actions) {
        for (int i = 0; actions != null && i < actions.length; i++) {
            addActionReceiver(fragment, actions[i]);
        }
    }

    public void addBackListener(SwipeStateProvider listener) {
        backListeners.add(listener);
    }

    public void addFocusListener(Refreshable listener) {
        focusListeners.add(listener);
    }

    /**
     * Send message containing {@link com.z.api.view.v4swiperefresh.SwipeRefreshMessage}
     * to stop its loading indicator after you have finished loading; {@link #showRefreshing(SwipeRefreshMessage)} shows it

     * @param message the {@link com.z.api.view.v4swiperefresh.SwipeRefreshMessage} instance in order to interact with the swipe loading widget
     */
    public void stopRefreshing(SwipeRefreshMessage message) {
        handler.obtainMessage(3, message).sendToTarget();
    }

    /**
     * Utility method to post a message with attached data
     */
    public void postMessage(Object message, Object data) {
        handler.postUpdateWithData(message, data);
    }

    public void addMaskView(View v) {
        // Added after the content, so it draws above it. The newest mask is the last list entry,
        // which removeLastMaskView removes first.
        addContentView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        maskViews.add(v);
    }

    public void removeBackListener(SwipeStateProvider listener) {
        backListeners.remove(listener);
    }

    public void removeFocusListener(Refreshable listener) {
        focusListeners.remove(listener);
    }

    /**
     * Call this method to show the swipe loading indicator
     */
    protected void showRefreshing(SwipeRefreshMessage message) {
        handler.obtainMessage(5, message).sendToTarget();
    }

    public void sendStringMessage(String content) {
        handler.obtainMessage(1, 0, 0, content).sendToTarget();
    }

    /**
     * Enable the custom close transition applied in {@link #finish()}
     *
     * @param value transition value, default is false
     */
    protected void setTransitionEnabled(boolean value) {
        transitionEnabled = value;
    }

    /**
     * Set whether the status bar font is applied on creation
     *
     * @param value value, default is true
     */
    protected void setStatusBarFontEnabled(boolean value) {
        statusBarFontEnabled = value;
    }

    protected void setDecorBackground(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    public void sendStringResMessage(int res) {
        sendStringMessage(getString(res));
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish(), which is where the close transition can still be
        // overridden. Zero ids from an unstyled theme mean no animation.
        if (transitionEnabled)
            overridePendingTransition(closeEnterAnim, closeExitAnim);
    }

    /**
     * Order matters here. Any back listener whose isBackPressEnabled() returns false swallows the
     * press. An open search view closes next, then the topmost mask, and only then may the
     * activity finish.
     */
    @Override
    public final void onBackPressed() {
        if (backPressEnabled) {
            for (SwipeStateProvider provider : backListeners) {
                if (!provider.isBackPressEnabled())
                    return;
            }
            if (getActionBarHelper().hasSearchOption()) {
                getActionBarHelper().removeSearchOption();
                return;
            } else if (hasMaskViews()) {
                removeLastMaskView();
                return;
            }
            if (shouldFinishOnBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        // The layout is set first, so the toast views added below stack on top of it.
        setContentView(getLayoutId());
        addContentView(DismissToast.getInstance().attachView(this),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(MarqueeToast.getInstance().attachView(this),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        savedState = savedInstanceState;
        applyBackground();
        // Views are injected before initViews, so subclasses can use the injected fields there.
        InjectHelper.injectView(this);
        initViews();
        // Loaded during onCreate so finish() has the close animations ready.
        loadTransitionAnims();
        if (BaseApplication.isKitKatOrLater()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActionBarHelper().adjustTitleLayout();
            if (statusBarEnabled)
                KeyboardResizer.attach(this);

        }
        // The filter must exist before addActionReceiver can append to it. Subclass actions from
        // getActions() are included from the start.
        receiverFilter = createReceiverFilter();
        registerReceiver(receiver, receiverFilter);
        BaseApplication.registerContext(this);// add reference
        if (hideImeEnabled)
            HideIMEUtil.wrap(this);
        if (statusBarFontEnabled)
            StatusBarFontHelper.apply(this, true);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        DismissToast.getInstance().detachView(this);
        MarqueeToast.getInstance().detachView(this);
        // Matches the registerReceiver calls made during and after onCreate.
        unregisterReceiver(receiver);
        BaseApplication.unregisterContext(this);// reference clear
        super.onDestroy();
    }

    protected String getPageName() {
        return InjectHelper.getPageName(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(getPageName());
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(getPageName());
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !initialFocusDone) {
            initialFocusDone = true;
            runFocusListeners(focusListeners);
        }
    }

    public void removeMaskView(View v) {
        if (v.getParent() != null && v.getParent() instanceof ViewGroup)
            ((ViewGroup) v.getParent()).removeView(v);
        maskViews.remove(v);
    }

    /**
     * Listeners run before onFocusReady, so subclasses see their work already done.
     */
    private void runFocusListeners(ArrayList<Refreshable> listeners) {
        for (Refreshable refreshable : listeners) {
            refreshable.refresh();
        }
        onFocusReady();
    }

    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        addActions(filter, getActions());
        return filter;
    }

    /**
     * Two lookups. The first finds the theme's window animation style; the second reads that
     * style's close animations. A missing attribute yields resource id 0.
     */
    private void loadTransitionAnims() {
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowAnimationStyle});
        int activityStyle = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();

        styledAttributes = getTheme().obtainStyledAttributes(activityStyle,   //自定义的动画
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr
                        .activityCloseExitAnimation});
        closeEnterAnim = styledAttributes.getResourceId(0, 0);
        closeExitAnim = styledAttributes.getResourceId(1, 0);
        styledAttributes.recycle();
    }

    protected void applyBackground() {
        setDecorBackground(backgroundColor);
    }

    public int getScreenWidth() {
        return BaseApplication.getScreenWidth();
    }

    public int getScreenHeight() {
        return BaseApplication.getScreenHeight();
    }

    protected void setTransparentBackground() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public Context asContext() {
        return this;
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Called for every broadcast, even before the null check below.
            onReceiveBroadcast(context, intent);
            if (intent == null)
                return;
            if (actionReceivers.containsKey(intent.getAction())) {
                List<BaseFragment> receivers = actionReceivers.get(intent.getAction());
                for (int i = 0; i < receivers.size(); i++) {
                    BaseFragment fragment = receivers.get(i);
                    fragment.handleIntent(context, intent);
                }
            }
        }
    }
}
