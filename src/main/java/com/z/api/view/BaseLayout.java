/*
 * Base RelativeLayout whose constructors inflate the subclass layout into itself, run
 * InjectHelper, then call initViews, so child views are ready there. It also swaps fragments into
 * a container and gives many child views one click listener.
 */
package com.z.api.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.api.InjectHelper;

/**
 * Base layout that inflates {@link #getLayoutResId()}, injects views and then calls {@link #initViews()}.
 */
public abstract class BaseLayout extends RelativeLayout {
    protected Context context;
    public BaseLayout(Context context) {
        this(context, null);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // getLayoutResId is called from inside the superclass constructor, so it must not depend
        // on subclass fields; inflating with this as root attaches the children directly.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);

        InjectHelper.injectView(this);
        // initViews runs before the subclass's field initializers, so a field both assigned here
        // and initialized in its declaration ends up with the declared value.
        initViews();

    }
    
    protected abstract void initViews();

    protected abstract int getLayoutResId();

    /**
     * Puts the given fragment into holdId, creating one of fragmentClass when it is null.
     */
    protected <T extends Fragment> void switchFragment(T current, Class<T> fragmentClass, int holdId) {
        // The context must be a FragmentActivity, or the cast throws ClassCastException.
        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        if (current == null) {
            try {
                current = fragmentClass.newInstance();
            }
            catch (Exception e) {
                return;
            }
        }

        transaction.replace(holdId, current);
        // For a freshly created fragment getTag() is null, so the back-stack name becomes the
        // string "null".
        transaction.addToBackStack(current.getTag() + "");
        transaction.commit();
    }

    /**
     * 将ids设置为onClick属性,方便子类实现ui布局中的控件自由拼装时能够直接实现各个view的点击响应逻辑
     */
    protected void setOnClickListeners(OnClickListener listener, int... viewIds) {
        if (viewIds != null) {
            View view;
            for (int v = 0; v < viewIds.length; v++) {
                view = findViewById(viewIds[v]);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

}
