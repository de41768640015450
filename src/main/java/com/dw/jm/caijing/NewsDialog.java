/*
 * Shows news text from setContent in the dialog_news layout, sized from screen width, with a close
 * view that cancels it.
 */
package com.dw.jm.caijing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseApplication;
import com.app.api.dialog.BaseDialog;

public class NewsDialog extends BaseDialog {

	public NewsDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_news;
	}

	@Override
	protected void initContent() {
		int width = (int) (BaseApplication.getScreenWidth() * 0.8f);
		setWidth(width);
		// Height is width divided by 0.618, so a 1080 px screen gives width 864 and height 1398
		// after truncation.
		setHeight((int) (width / 0.618));
		findViewById(R.id.da6_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	public void setContent(String content) {
		((TextView) findViewById(R.id.da6_content))
			.setText(content);
	}

}
