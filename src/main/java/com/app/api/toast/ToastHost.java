/*
 * Base for notice hosts that keep one display view per Context and push each message to all of
 * them or to one. Callers attach a view built by createView and detach it when done. show and
 * showResource use getDuration, while showFor takes an explicit duration.
 */
package com.app.api.toast;

import android.content.Context;
import android.view.View;

import com.app.api.resources.ResStrings;

import java.util.HashMap;
import java.util.Map;

// 抽象类 方法实现的各个容器 展示文本
public abstract class ToastHost<T extends View> {

    // context对应的用来展示的布局容器
    private HashMap<Context, T> viewsByContext = new HashMap<>();

    // 按字符串资源展示通知
    public void showResource(int resId) {
        show(ResStrings.getString(resId));
    }

    // 在指定 context 对应的布局中展示
    public void showIn(Context context, CharSequence message, long duration) {
        // A context with no attached view yields null here, which the subclasses' display methods
        // ignore.
        display(viewsByContext.get(context), message, duration);
    }

    protected abstract void display(T displayView, CharSequence message, long duration);

    // 对应表内的所有的页面布局增加通知
    public void show(CharSequence message) {
        showFor(message, getDuration());
    }

    public void showFor(CharSequence message, long duration) {
        // 可以一个 也可以多个 展示
        for (Map.Entry<Context, T> entry : viewsByContext.entrySet())  {
            showIn(entry.getKey(), message, duration);
        }
    }

    // 默认时长
    protected long getDuration() {
        return 1500;
    }

    // 创建布局
    protected abstract T createView(Context context);

    // 新建布局 并记录到 context 对应表里
    public T attachView(Context context) {
        // The new view is only stored, not added to any layout; a null from createView is not
        // recorded.
        T toastView = createView(context);
        if (toastView != null) {
            viewsByContext.put(context, toastView);
        }
        return toastView;
    }

    // 解除 context 对应的布局
    public void detachView(Context context) {
        viewsByContext.remove(context);
    }

}
