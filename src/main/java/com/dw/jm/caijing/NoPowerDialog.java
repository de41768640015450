/*
 * Notice dialog whose text comes from setContent and whose OK view hides it; when built on a
 * BaseActivity other than MainActivity, OK also finishes that activity.
 */
package com.dw.jm.caijing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseActivity;
import com.app.api.BaseApplication;
import com.app.api.dialog.BaseDialog;

public class NoPowerDialog extends BaseDialog {

	public NoPowerDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_no_power;
	}

	@Override
	protected void initContent() {
		// Width is 85% of screen width.
		setWidth((int) (BaseApplication.getScreenWidth() * 0.85f));
		// Sets the listener only once, so running initContent again keeps the first listener.
		if(!findViewById(R.id.da6_ok).hasOnClickListeners())
			findViewById(R.id.da6_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
					// MainActivity is excluded, so pressing OK there only hides the dialog and
					// leaves that screen open.
					if(context instanceof BaseActivity 
							&& !(context instanceof MainActivity)) {
						((BaseActivity) context).finish();
					}
				}
			});
	}
	
	public void setContent(String content) {
		((TextView) findViewById(R.id.da6_content)).setText(content);
	}
}
