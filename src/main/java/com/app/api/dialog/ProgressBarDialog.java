/*
 * Modal progress bar whose filled and remaining parts are two weighted views in a linear layout.
 * Progress updates and cancellation are posted to a Handler bound to the thread that built the
 * dialog. So setProgress and cancel can be called from a download worker thread, while the layout
 * change and the real cancel happen on that thread.
 */
package com.app.api.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.app.api._ViewInject;
import com.dw.jm.caijing.R;

public class ProgressBarDialog extends BaseDialog {
    @_ViewInject(R.id.dp_progress)
    private View progressBar;
    @_ViewInject(R.id.dp_progress_left)
    private View progressLeft;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        ProgressBarDialog.super.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    float rate = (float) msg.obj;
                    updateProgress(rate);
                    break;
                default:
                    break;
            }
        }
    };

    public ProgressBarDialog(Context context) {
        super(context);
    }

    /**
     * Gives the bar weight 1 and the rest (1 - rate) / rate, so the bar takes rate of the width:
     * rate 0.25 gives weights 1 and 3, a quarter filled. Rate 0 is handled separately to avoid
     * dividing by zero.
     */
    private void updateProgress(float rate) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) progressLeft.getLayoutParams();
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();

        if (rate == 0) {
            progressParams.weight = 0;
            leftParams.weight = 1;
        } else {
            progressParams.weight = 1;
            leftParams.weight = (1 - rate) / rate;
        }

        progressBar.setLayoutParams(progressParams);
        progressLeft.setLayoutParams(leftParams);
    }

    @Override
    protected void initContent() {
        updateProgress(0);
    }

    public void setProgress(float progress) {
        handler.obtainMessage(1, progress).sendToTarget();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public void cancel() {
        handler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
