/*
 * Text field that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text. Releasing a touch over that icon empties the text. Focus and text-change
 * listeners on itself keep the icon in sync. The touch test checks whether the slot is filled, so
 * the icon's presence doubles as its enabled state.
 */
package com.z.api.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.jm.caijing.R;

/**
 * 带删除按钮的输入框
 */
public class ClearEditText extends AppCompatEditText implements
    TextWatcher, View.OnFocusChangeListener {
    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    //初始化删除按钮
    private void initClearIcon() {
        //获取EditText的DrawableRight
        clearIcon = getCompoundDrawables()[2];
        // An icon set through drawableRight in XML is reused; otherwise a bundled drawable is
        // loaded.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(
                R.mipmap.mi_emotionstore_progresscancelbtn);
        }

        // setCompoundDrawables, unlike the intrinsic-bounds variant, needs bounds set first, or
        // the icon would draw with empty size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
            clearIcon.getIntrinsicHeight());
        //默认隐藏清除图标
        setClearIconVisible(false);

        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus shows the icon only if text is already present.
            setClearIconVisible(getText().length() > 0);

        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom drawables are kept; only the right slot is swapped.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
            right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area spans the icon's width left of the right padding, e.g. width 400,
                // padding 20 and icon 40 give 340 < x < 380. Vertical position is not checked.
                boolean touchable = event.getX() > (getWidth()
                    - getPaddingRight() - clearIcon
                    .getIntrinsicWidth())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
