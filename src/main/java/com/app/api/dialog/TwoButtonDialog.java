/*
 * Confirmation dialog with a content text and OK and cancel buttons, sized to 85% of the screen
 * width. Its setters act on the layout inflated in the constructor, so they can be called before
 * show. initContent, run at the first show, gives each button a hide action only if it has no
 * listener yet.
 */
package com.app.api.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseApplication;
import com.dw.jm.caijing.R;

public class TwoButtonDialog extends BaseDialog {
    public TwoButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        // For a screen 1080 pixels wide, this sets the window width to 918 pixels.
        setWidth((int) (BaseApplication.getScreenWidth() * 0.85f));
        // The check keeps listeners a caller set before the first show; subclasses that want their
        // own listeners must set them after calling this method.
        if (!findViewById(R.id.da6_ok).hasOnClickListeners()) {
            findViewById(R.id.da6_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        if (!findViewById(R.id.da6_cancel).hasOnClickListeners()) {
            findViewById(R.id.da6_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
    }

    public void setOkListener(View.OnClickListener listener) {
        findViewById(R.id.da6_ok).setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.da6_cancel).setOnClickListener(listener);
    }

    public void setOkText(CharSequence str) {
        ((TextView) findViewById(R.id.da6_ok)).setText(str);
    }

    public void setCancelText(CharSequence str) {
        ((TextView) findViewById(R.id.da6_cancel)).setText(str);
    }

    public void setCancelVisibility(int viewState) {
        findViewById(R.id.da6_cancel).setVisibility(viewState);
    }

    public void setContentText(String str) {
        ((TextView) findViewById(R.id.da6_content)).setText(str);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_alert_6_0;
    }
}
