/*
 * Counts down on a background thread, firing once per interval and reporting each tick and the
 * finish to a listener. Calls go through the Handler when one was given, otherwise they run on the
 * worker thread. start spawns a worker only when none is running, and the worker clears the thread
 * field when it ends so start can run again. cancel sets a volatile flag that is checked before
 * each tick, so a cancelled timer still sleeps out its current interval and then calls onFinish.
 */
package com.app.api;

import android.os.Handler;

import com.app.api.resources.ThreadUtil;

/**
 * 倒计时器
 * 用法：
 * <pre>
 *    CountdownTimer timer = new CountdownTimer(handler);
 *    timer.setRemaining(3);
 *    timer.setListener(listener);
 *    timer.start();
 * </pre>
 */
public class CountdownTimer {

    /**
     * 倒计时的数量，默认永远倒计时，一直到 cancel() 方法调用
     */
    private int remaining = -1;
    /**
     * Milliseconds between ticks. No setter exists, so it stays at 1000.
     */
    private int intervalMs = 1000;
    private TimerListener listener;

    private volatile boolean cancelled = false;

    private volatile Thread thread;
    private Handler handler;

    public CountdownTimer(Handler handler)
    {
        this.handler = handler;
    }

    public void start() {
        if (thread == null) {
            cancelled = false;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // A remaining of -1 loops until cancel. Zero or any other negative value skips
                    // the loop and goes straight to onFinish. For example, 3 ticks with 3, 2 and
                    // 1, then finishes.
                    while (!cancelled && (remaining > 0 || remaining == -1)) {
                        if (listener != null) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads remaining when the posted runnable runs, not when
                                        // it was posted, so it can see an already decremented
                                        // value.
                                        listener.onTick(remaining);
                                    }
                                });
                            } else {
                                listener.onTick(remaining);
                            }
                        }
                        ThreadUtil.sleep(intervalMs);
                        remaining--;
                    }

                    if (listener != null) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinish();
                                }
                            });
                        } else {
                            listener.onFinish();
                        }
                    }
                    // Clearing the field lets a later start call launch a new worker.
                    thread = null;
                }
            });
            thread.start();
        }
    }

    public void setRemaining(int sec) {
        this.remaining = sec;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public interface TimerListener {
        void onTick(int remaining);
        void onFinish();
    }
}
