/*
 * Header notice view that starts hidden, fades in on hideAfter and fades out when a background
 * timer runs down. The timer thread sleeps one delay, then keeps sleeping one more delay while
 * countdown is above zero, decrementing it each time. resetCountdown sets countdown to 1, so a
 * running timer waits one extra period. Fade-out sets the view GONE when its animation ends, which
 * is the state DismissToast checks to choose between starting a timer and resetting one.
 */
package com.app.api.toast;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.z.api.view.BaseLayout;
import com.dw.jm.caijing.R;

// 头部提示布局
public class TitleToastView extends BaseLayout {

    private final Object lock = new Object();
    /**
     * Read by the timer thread and written by resetCountdown; while it is 0 or below, a running
     * timer hides after its current sleep.
     */
    private volatile int countdown = -1;

    public TitleToastView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setVisibility(View.GONE);
    }

    // 显示 倒计时结束后隐藏
    public void hideAfter(final long delay) {
        post(new Runnable() {
            @Override
            public void run() {
                fadeIn();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example with delay 1500 ms: a reset at 1000 ms sets countdown to 1,
                            // the check at 1500 ms drops it to 0 and sleeps again, and fade-out
                            // starts at about 3000 ms.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        while (countdown > 0) {
                            synchronized (lock) {
                                countdown--;
                            }
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        fadeOut();
                    }
                }).start();
            }
        });

    }

    // 动画显示
    public void fadeIn() {
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.toast_show));
    }

    // 动画展示 消失
    public void fadeOut() {
        // Only a visible view fades; the animation work is posted so this can be called from the
        // timer thread.
        if (getVisibility() == View.VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.toast_hide);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(animation);
                }
            });
        }
    }

    // 重置倒计时为 1 延长显示
    public void resetCountdown() {
        synchronized (lock) {
            countdown = 1;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.titletoast;
    }


    // 设置文本
    public void setToast(final CharSequence text) {
        // Posting lets callers on any thread set the text; it applies on the UI thread after
        // earlier posted work.
        post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.toastTv)).setText(text);
            }
        });
    }

    // 背景颜色
    public void setToastBackgroundColor(int color) {
        findViewById(R.id.toastBg).setBackgroundColor(color);
    }

    public void setToastHeight(int height) {
        findViewById(R.id.toastBg).getLayoutParams().height = height;
    }

    public void setToastTextColor(int color) {
        ((TextView) findViewById(R.id.toastTv)).setTextColor(color);
    }

    public void setToastTextSize(float size) {
        ((TextView) findViewById(R.id.toastTv)).setTextSize(size);
    }
}
