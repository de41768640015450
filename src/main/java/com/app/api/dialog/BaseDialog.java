/*
 * Base for dialogs whose layout is inflated in the constructor, so subclasses can look up and
 * change views through findViewById before the dialog is first shown. When the dialog is created,
 * it installs that view, centres the window, runs InjectHelper on the instance and then calls the
 * subclass's initContent, which therefore runs once per dialog, at its first show.
 */
package com.app.api.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.api.InjectHelper;
import com.dw.jm.caijing.R;

public abstract class BaseDialog extends Dialog {
    protected View contentView = null;
    protected Context context;
    protected int styleId;

    public BaseDialog(Context context) {
        this(context, R.style.style_dialog);
    }

    /**
     * The argument becomes styleId, not the theme; the theme stays style_dialog.
     */
    public BaseDialog(Context context, int styleId) {
        this(context, R.style.style_dialog, styleId);
    }

    public BaseDialog(Context context, int theme, int styleId) {
        super(context, theme);
        this.styleId = styleId;
        // getLayoutId is called from the constructor, before subclass field initialisers have run,
        // so it must return a value that depends on no instance field.
        inflateView(context);
    }

    private void inflateView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    }

    protected abstract void initContent();

    protected abstract int getLayoutId();

    protected void setWidth(final int width) {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = width;
        window.setAttributes(p);
    }

    protected void setHeight(final int height) {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = height;
        window.setAttributes(p);
    }

    /**
     * Searches only contentView's tree, which works before onCreate but finds no view outside the
     * inflated layout.
     */
    @Override
    public final View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(p);

        InjectHelper.injectView(this);
        initContent();
    }
}
