/*
 * Single shared ToastHost that shows each message in every attached TitleToastView, and a tap
 * fades that view out early. A show on a hidden view fades it in and starts its hide timer. A show
 * on a visible view swaps the text and adds one more timer period.
 */
package com.app.api.toast;

import android.content.Context;
import android.view.View;

// 单例
public class DismissToast extends ToastHost {
        private static ToastHost instance;

    // 单例 通知
    public static ToastHost getInstance() {
        if (instance == null) {
            instance = new DismissToast();
        }
        return instance;
    }

    // 构造 TitleToastView
    protected TitleToastView newView(Context context) {
        final TitleToastView toast = new TitleToastView(context);
        // 单击隐藏 toast 布局
        toast.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.fadeOut();
            }
        });
        return toast;
    }

    @Override
    protected void display(View view, CharSequence message, long duration) {
        // ToastHost is extended as a raw type, so this override takes a plain View; the cast holds
        // because createView builds a TitleToastView here.
        showToast((TitleToastView) view, message, duration);
    }

    protected void showToast(final TitleToastView toast, CharSequence message, final long duration) {

        // A null view arrives when showIn is called for a context that was never attached.
        if (toast == null) {
            return;
        }
        // 设置提示文本
        toast.setToast(message);

        // 未显示就显示并计时隐藏 已显示就重置倒计时
        if (toast.getVisibility() == View.GONE)
            toast.hideAfter(duration);
        else
            toast.resetCountdown();

    }

    @Override
    protected View createView(Context context) {
        return newView(context);
    }
}
