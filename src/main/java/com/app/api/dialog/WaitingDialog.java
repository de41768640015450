/*
 * Spinner dialog that dismisses itself after about 30 seconds unless it is cancelled first. show
 * starts a background thread that sleeps one second at a time while polling the cancelled flag.
 * Both cancel and the timeout post to a Handler on the creating thread, which runs the real Dialog
 * cancel there.
 */
package com.app.api.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import com.dw.jm.caijing.R;

public class WaitingDialog extends BaseDialog {
    interface OnTimeoutListener{

        void onTimeout();

    }

    private OnTimeoutListener timeoutListener=null;
    private Thread timerThread=null;
    private boolean cancelled = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                WaitingDialog.super.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public WaitingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        findViewById(R.id.dw_icon).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.refresh_anim));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_waiting;
    }

    /**
     * Sets the flag before posting so the timer thread stops at its next check and does not fire
     * the timeout.
     */
    @Override
    public void cancel() {
        cancelled=true;
        handler.obtainMessage().sendToTarget();
    }

    @Override
    public void show() {
        super.show();
        if (timerThread == null) {
            cancelled = false;
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Thirty one-second sleeps; the flag is checked between sleeps, so a cancel is
                    // noticed within about a second.
                    int timeout = 300 / 10;
                    while (!cancelled) {
                        if(timeout-- > 0){
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else{
                            break;
                        }
                    }
                    timerThread = null;
                    if (!cancelled) {
                        handler.obtainMessage().sendToTarget();
                        // The timeout listener runs on this timer thread, not the UI thread, and
                        // only when the wait ran out.
                        if(timeoutListener != null){
                            timeoutListener.onTimeout();
                        }
                    }
                }
            });
            timerThread.start();
        }
    }
}
