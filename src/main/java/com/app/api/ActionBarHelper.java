/*
 * Drives a custom action bar layout held by an Activity, a View or a BaseFragment. Every method
 * resolves a fixed view id against the host through findView, then shows, hides, fills or wires
 * that view, and does nothing when the id is not found. The left button remembers its last icon
 * and text, so applyLeftContent and setBackEnabled can put them back; the right slot, title, tabs
 * and search row are set directly. Back clicks are routed to the host activity's onBackPressed.
 * adjustTitleLayout moves the bar below the status bar and installs a lasting listener that keeps
 * the title centred.
 */
package com.app.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.api.resources.KeyboardUtil;
import com.dw.jm.caijing.R;

/**
 * Custom action bar wrapper class
 */

public class ActionBarHelper {
    /**
     * Shared by every instance and set once here. applyLeftContent switches on it to choose which
     * remembered left content to show.
     */
    private static ButtonMode leftMode = ButtonMode.PIC;

    /**
     * Pairs a drawable resource with a label, so setLeftContent can show an icon and text
     * together.
     */
    private class ActionBarItem {
        public int iconRes;
        public String text;

        ActionBarItem(int res, String text) {
            this.iconRes = res;
            this.text = text;
        }
    }

    private int searchMode = 3;
    private boolean showBackground = true;
    /**
     * The defaults come from the application context and the back icon. leftItem is built from
     * these starting values only, so later changes to leftIcon or leftText do not reach it.
     */
    private String leftText = BaseApplication.getContext().getString(R.string.back);
    private int leftIcon = R.mipmap.action_bar_back_u;
    private ActionBarItem leftItem = new ActionBarItem(leftIcon, leftText);

    /**
     * can be one of Activity, View, Fragment
     */
    private Object host = null;

    public ActionBarHelper(Object host) {
        this.host = host;
    }

    private ActionBarSearchOption searchView;

    /**
     * Picks the lookup by host type; a BaseFragment goes through its own findView. Any other host
     * yields null, and then every public method here does nothing.
     */
    private View findView(int id) {
        if (host instanceof Activity) {
            return ((Activity) host).findViewById(id);
        } else if (host instanceof View) {
            return ((View) host).findViewById(id);
        } else if( host instanceof BaseFragment) {
            return ((BaseFragment) host).findView(id);
        }
        return null;
    }

    private void setViewVisibility(int id, int visibility) {
        View currentView = findView(id);
        if (currentView != null)
            currentView.setVisibility(visibility);
    }

    private enum ButtonMode {
        PIC, WORD, BOTH
    }

    /**
     * Reads the platform dimension named status_bar_height. Returns 0 below KitKat or when the
     * resource is absent, which leaves the top margin in adjustTitleLayout at 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = BaseApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = BaseApplication.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * An Activity host gets its own onBackPressed. A support Fragment forwards to its activity,
     * but only while it is attached. With a View host the click does nothing.
     */
    private View.OnClickListener createBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host instanceof Activity) {
                    ((Activity) host).onBackPressed();
                } else if( host instanceof android.support.v4.app.Fragment) {
                    if (((android.support.v4.app.Fragment) host).getActivity() != null)
                        ((android.support.v4.app.Fragment) host).getActivity().onBackPressed();
                }
            }
        };
    }

    public void adjustTitleLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View root = getRootChild();
            int statusBarHeight = ActionBarHelper.getStatusBarHeight();
            if (root != null) {
                // The cast requires the root child to sit in a RelativeLayout. Its top margin
                // equals the status bar height, so the bar clears a translucent status bar.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                root.setLayoutParams(params);
            }
        }
        View titleLayout = findView(R.id.actionBarTitleRl);
        if (titleLayout != null) {
            titleLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Widens one side slot so the title stays centred; a title whose left plus
                    // right equals the screen width needs nothing. On a 1080 screen with the title
                    // at left 200 and right 800, the left edge is 340 from the centre and the
                    // right edge 260, so the left slot gets 1080 - 800 = 280. With the title at
                    // left 300 and right 900 the right edge is farther out, so the right slot gets
                    // width 300.
                    if (left + right == BaseApplication.getScreenWidth())
                        return;
                    View leftOption = findView(R.id.actionBarLeftRl);
                    View rightOption = findView(R.id.actionBarRightRl);
                    if (BaseApplication.getScreenWidth() / 2 - left > right - BaseApplication.getScreenWidth() / 2) {
                        if (leftOption != null && leftOption.getLayoutParams() != null) {
                            leftOption.getLayoutParams().width = BaseApplication.getScreenWidth() - right;
                        }
                    } else {
                        if (rightOption != null && rightOption.getLayoutParams() != null) {
                            rightOption.getLayoutParams().width = left;
                        }
                    }
                }
            });
        }
    }

    /**
     * Colours the bar's parent container and clears the root child's own colour, so the new colour
     * shows through. Nothing changes when the bar cannot be found.
     */
    public void setBarBackgroundColor(int color) {
        View bar = getBarView();
        if (bar != null) {
            bar.setBackgroundColor(color);
            View root = getRootChild();
            if (root != null) {
                root.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Casts the search field to EditText. Watchers are added, not replaced, so repeated calls
     * stack them.
     */
    public void addSearchTextWatcher(TextWatcher watcher) {
        View currentView = findView(R.id.actionBarSearchEt);
        if (currentView != null) {
            ((EditText) currentView).addTextChangedListener(watcher);
        }
    }

    /**
     * A null listener also drops the press background, so a disabled button looks flat. A real
     * listener gets the c_action_bar background only while showBackground holds.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        View currentView = findView(R.id.actionBarLeftRl);
        if (currentView != null) {
            if (listener == null)
                currentView.setBackgroundResource(0);
            else {
                if (showBackground)
                    currentView.setBackgroundResource(R.drawable.c_action_bar);
            }
            currentView.setOnClickListener(listener);
        }
    }

    /**
     * An Integer is a drawable resource and is stored as leftIcon. A CharSequence is text and is
     * stored as leftText. An ActionBarItem sets both and becomes leftItem. Any other value, null
     * included, hides both views.
     */
    public void setLeftContent(Object content) {
        int textViewId = R.id.actionBarTvLeft;
        int imageViewId = R.id.actionBarIvLeft;
        if (content instanceof Integer) {
            View iv = findView(imageViewId);
            if (iv != null) {
                ((ImageView) iv).setImageResource((Integer) content);
                leftIcon = (Integer) content;
                if (iv.getVisibility() != View.VISIBLE)
                    iv.setVisibility(View.VISIBLE);
            }
            // Zeroing the id of the view just filled keeps it out of the hiding pass at the end.
            // For example, passing text zeroes textViewId, so only the icon gets hidden.
            imageViewId = 0;
        } else if (content instanceof CharSequence) {
            View tv = findView(textViewId);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                leftText = content.toString();
                if (tv.getVisibility() != View.VISIBLE)
                    tv.setVisibility(View.VISIBLE);
            }
            textViewId = 0;
        } else if (content instanceof ActionBarItem) {
            View iv = findView(imageViewId);
            if (iv != null) {
                ((ImageView) iv).setImageResource(((ActionBarItem) content).iconRes);
                if (iv.getVisibility() != View.VISIBLE)
                    iv.setVisibility(View.VISIBLE);
            }
            View tv = findView(textViewId);
            if (tv != null) {
                ((TextView) tv).setText(((ActionBarItem) content).text);
                if (tv.getVisibility() != View.VISIBLE)
                    tv.setVisibility(View.VISIBLE);
            }
            leftItem = (ActionBarItem) content;
            textViewId = imageViewId = 0;
        } else {
            View iv = findView(imageViewId);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
            View tv = findView(textViewId);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        // Only ids still nonzero reach here, meaning views this call did not fill; hiding them
        // leaves just the chosen content visible.
        if (textViewId != 0) {
            View tv = findView(textViewId);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
        if (imageViewId != 0) {
            View iv = findView(imageViewId);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enabling restores the remembered left content before wiring the back action. Disabling
     * clears the listener and the background but leaves the content visible.
     */
    public void setBackEnabled(boolean enabled) {
        if (enabled) {
            applyLeftContent();
            setLeftClickListener(createBackListener());
        } else {
            setLeftClickListener(null);
        }
    }

    public void setRightVisibility(int visibility) {
        View currentView = findView(R.id.actionBarRightRl);
        if (currentView != null)
            currentView.setVisibility(visibility);
    }

    /**
     * Same background rule as setLeftClickListener, applied to the right slot.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        View currentView = findView(R.id.actionBarRightRl);
        if (currentView != null) {
            if (listener == null)
                currentView.setBackgroundResource(0);
            else {
                if (showBackground)
                    currentView.setBackgroundResource(R.drawable.c_action_bar);
            }
            currentView.setOnClickListener(listener);
        }
    }

    /**
     * Unlike setLeftContent, showing an icon leaves any text visible, and showing text leaves any
     * icon. Only null hides both, and types other than Integer and CharSequence are ignored.
     */
    public void setRightContent(Object content) {
        if (content == null) {
            View currentView = findView(R.id.actionBarIvRight);
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            View tv = findView(R.id.actionBarTvRight);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } else if (content instanceof Integer) {
            View currentView = findView(R.id.actionBarIvRight);
            if (currentView != null) {
                ((ImageView) currentView).setImageResource((Integer) content);
                if (currentView.getVisibility() != View.VISIBLE)
                    currentView.setVisibility(View.VISIBLE);
            }
        } else if (content instanceof CharSequence) {
            View tv = findView(R.id.actionBarTvRight);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                if (tv.getVisibility() != View.VISIBLE)
                    tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the tabs show, the titles go INVISIBLE rather than GONE, so they keep their space and
     * the bar layout stays put. Leaving tab mode removes the tabs from layout entirely.
     */
    public void setTabMode(boolean enabled) {
        View currentView;
        if (enabled) {
            currentView = findView(R.id.actionBarTabs);
            if (currentView != null)
                currentView.setVisibility(View.VISIBLE);
            currentView = findView(R.id.actionBarTvTitle);
            if (currentView != null)
                currentView.setVisibility(View.INVISIBLE);
            currentView = findView(R.id.actionBarIvTitle);
            if (currentView != null)
                currentView.setVisibility(View.INVISIBLE);
        } else {
            currentView = findView(R.id.actionBarTabs);
            if (currentView != null)
                currentView.setVisibility(View.GONE);
            currentView = findView(R.id.actionBarTvTitle);
            if (currentView != null)
                currentView.setVisibility(View.VISIBLE);
            currentView = findView(R.id.actionBarIvTitle);
            if (currentView != null)
                currentView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBar() {
        View bar = getBarView();
        if (bar != null)
            bar.setVisibility(View.GONE);
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        View currentView = findView(R.id.actionBarSearchBtn);
        if (currentView != null)
            currentView.setOnClickListener(listener);
    }

    /**
     * Here an Integer is a string resource for the title text, not a drawable as on the sides. A
     * Bitmap goes to the title image, and other non-null types are ignored.
     */
    public void setTitleContent(Object content) {
        if (content == null) {
            View currentView = findView(R.id.actionBarIvTitle);
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } else if (content instanceof Integer) {
            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                ((TextView) tv).setText(((Integer) content).intValue());
                if (tv.getVisibility() != View.VISIBLE)
                    tv.setVisibility(View.VISIBLE);
            }
        } else if (content instanceof Bitmap) {
            View currentView = findView(R.id.actionBarIvTitle);
            if (currentView != null) {
                ((ImageView) currentView).setImageBitmap((Bitmap) content);
                if (currentView.getVisibility() != View.VISIBLE)
                    currentView.setVisibility(View.VISIBLE);
            }
        } else if (content instanceof CharSequence) {
            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                if (tv.getVisibility() != View.VISIBLE)
                    tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps the button row for the search layout. The search back button gets the same back action
     * as the left button.
     */
    public void setSearchVisible(boolean enabled) {
        if (enabled) {
            setViewVisibility(R.id.actionBarBtnRl, View.GONE);
            setViewVisibility(R.id.actionBarSearchL, View.VISIBLE);
            View currentView = findView(R.id.actionBarSearchBackRl);
            if (currentView != null)
                currentView.setOnClickListener(createBackListener());
        } else {
            setViewVisibility(R.id.actionBarBtnRl, View.VISIBLE);
            setViewVisibility(R.id.actionBarSearchL, View.GONE);
        }
    }

    /**
     * The bar is taken to be the direct parent of the root child. Returns null when the root child
     * is missing or its parent is not a View.
     */
    public View getBarView() {
        View root = getRootChild();
        if (root != null && root.getParent() != null && (root.getParent()) instanceof View)
            return (View) root.getParent();
        return null;
    }

    public View getRootChild() {
        return findView(R.id.actionBarRootChild);
    }

    /**
     * With leftMode at PIC this shows leftIcon. BOTH would pass leftItem, which keeps its initial
     * icon and text.
     */
    public void applyLeftContent() {
        switch (leftMode) {
            case WORD:
                setLeftContent(leftText);
                break;
            case PIC:
                setLeftContent(leftIcon);
                break;
            case BOTH:
                setLeftContent(leftItem);
                break;
        }
    }

    /**
     * Returns -1, which matches none of the View visibility constants, when the right slot cannot
     * be found.
     */
    public int getRightVisibility() {
        View rightView = findView(R.id.actionBarRightRl);
        if (rightView != null) {
            return rightView.getVisibility();
        } else return -1;
    }

    public XTabLayout getTabLayout() {
        return (XTabLayout) findView(R.id.actionBarTabs);
    }

    /**
     * Falls back to an empty result when no search field exists.
     */
    public String getSearchText() {
        View v = findView(R.id.actionBarSearchEt);
        if (v != null) {
            return ((EditText) v).getText().toString();
        } else return "";
    }

    /**
     * Takes the search view out of the container that holds the bar, then hides the soft keyboard
     * through the host activity. The field is cleared only when that container exists.
     */
    public void removeSearchOption() {
        View v;
        if (hasSearchOption() && (v = getBarView()) != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(searchView);
                searchView = null;
                if (host instanceof Activity) {
                    KeyboardUtil.hideKeyboard((Activity) host);
                } else if (host instanceof BaseFragment) {
                    KeyboardUtil.hideKeyboard(((BaseFragment) host).getActivity());
                }
            }
        }
    }

    /**
     * False when there is no search view. Otherwise it is true only if the view is a child of the
     * bar's container, and also true when the bar or its container cannot be found.
     */
    public boolean hasSearchOption() {
        if (searchView == null) return false;
        View v = getBarView();
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                return ((ViewGroup) parent).indexOfChild(searchView) >= 0;
            }
        }
        return true;
    }
}
