/*
 * Base fragment that inflates its layout once and keeps the root view when the view is recreated.
 * When the host is a BaseActivity, it also hooks into that activity's focus, back and action
 * listeners. Subclasses supply getLayoutId() and bindViews(). onActivityResult and
 * onSaveInstanceState forward to a ChildFragmentStore built in onCreateView. Text, refresh and
 * update messages all go through one UpdateHandler: sendText sends what 1, stopRefreshing what 3,
 * and showRefreshing what 5. onResume and onPause report page start and end to MobclickAgent under
 * the same page name.
 */
package com.app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.api.resources.ActivityUtil;
import com.app.api.resources.ResStrings;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;

public abstract class BaseFragment extends Fragment implements SwipeStateProvider, Refreshable {

    protected abstract int getLayoutId();

    protected abstract void bindViews(View rootView);

    private ChildFragmentStore childFragmentStore;

    protected View rootView;
    protected Bundle savedState;
    protected ActionBarHelper viewHelper = new ActionBarHelper(this);
    protected FragmentAttachListener attachListener;
    protected UpdateHandler messageHandler = new UpdateHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new store is built from savedInstanceState on every onCreateView, even when rootView
        // is reused. onActivityResult and onSaveInstanceState dereference it, so they rely on
        // onCreateView having run.
        childFragmentStore = new ChildFragmentStore(this, savedInstanceState);

        // Registration only happens when the host is a BaseActivity; onDestroyView() removes the focus and
        // back listeners registered here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addFocusListener(this);
            ((BaseActivity) getActivity()).addBackListener(this);
            ((BaseActivity) getActivity()).addActionReceivers(this, getActions());
        }

        // Runs on every onCreateView, so the listener is notified again each time the view is
        // recreated.
        if (attachListener != null) attachListener.onAttachFragment(this);

        // The root view is inflated once and reused when the view is recreated
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // Captured only on first inflation; later view recreations keep this first bundle.
            savedState = savedInstanceState;

            // adjustTitleLayout, injectView and bindViews run only for the first inflation, in
            // this order. On reuse, onViewInflated is the only hook called.
            getViewHelper().adjustTitleLayout();
            InjectHelper.injectView(this);

            bindViews(rootView);
        } else {
            onViewInflated(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        childFragmentStore.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception from the store is printed and swallowed, so it never propagates out of
        // state saving.
        try {
            childFragmentStore.saveState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call and the one in onPause() both use getPageName(), so the two names always match.
        com.umeng.analytics.MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(getPageName());
        ActivityUtil.onActivityPause(getActivity());
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeFocusListener(this);
            ((BaseActivity) getActivity()).removeBackListener(this);
        }
        super.onDestroyView();
    }

    public void handleIntent(Context context, Intent intent) {
    }

    /**
     * Uses object when it is given; otherwise it creates clazz through its no-argument
     * constructor. If that instantiation fails, no transaction is committed and the method returns
     * silently. The new child is put on the child back stack, so back navigation restores the
     * previous child.
     */
    protected <T extends Fragment> void showFragment(T object, Class<T> clazz, int id) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment;
        if (object == null) {
            try {
                fragment = clazz.newInstance();
            } catch (Exception e) {
                return;
            }
        } else {
            fragment = object;
        }
        // replace() is given no tag, so a freshly created fragment still has a null tag below and
        // its back-stack name becomes the string "null".
        transaction.replace(id, fragment);
        // The back-stack entry name is fragment.getTag() turned into a string.
        transaction.addToBackStack("" + fragment.getTag());
        transaction.commit();
    }

    /**
     * A null id array is ignored. Ids with no matching view, including every id before rootView
     * exists, are skipped.
     */
    protected void setClickListeners(View.OnClickListener listener, int... id) {
        if (id == null) return;
        for (int anId : id) {
            View view = findView(anId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Posts the SwipeRefreshMessage as the message object, so UpdateHandler handles it on its own
     * thread rather than on the caller's.
     */
    protected void stopRefreshing(SwipeRefreshMessage msg) {
        messageHandler.obtainMessage(3, msg).sendToTarget();
    }

    /**
     * text is converted with toString() before posting, so a null text throws NullPointerException
     * here.
     */
    protected void sendText(CharSequence text) {
        messageHandler.obtainMessage(1, text.toString()).sendToTarget();
    }

    public void sendMessage(Object msg) {
        messageHandler.postUpdate(msg);
    }

    public void sendMessagePair(Object msg, Object extra) {
        messageHandler.postUpdateWithData(msg, extra);
    }

    @Override
    public void refresh() {
    }

    protected String getPageName() {
        return InjectHelper.getPageName(this);
    }

    public ActionBarHelper getViewHelper() {
        return viewHelper;
    }

    public Intent getHostIntent() {
        // Null when the fragment is not attached to an activity.
        return getActivity() == null ? null : getActivity().getIntent();
    }

    @Override
    public boolean isBackPressEnabled() {
        return true;
    }

    protected Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Default null. Subclasses return the action names that onCreateView passes to
     * addActionReceivers.
     */
    protected String[] getActions() {
        return null;
    }

    protected void onViewInflated(View rootView) {
    }

    /**
     * Searches only inside rootView, and returns null before onCreateView has inflated it.
     */
    public View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    protected void showStringResource(int id) {
        sendText(getStringResource(id));
    }

    protected void showRefreshing(SwipeRefreshMessage msg) {
        messageHandler.obtainMessage(5, msg).sendToTarget();
    }

    public String getStringResource(int id) {
        // Falls back to ResStrings when getActivity() returns null.
        return getActivity() == null ? ResStrings.getString(id) : getString(id);
    }
}
