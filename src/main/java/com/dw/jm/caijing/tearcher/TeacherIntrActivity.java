/*
 * Shows the full teacher introduction, passed in the data intent extra, as plain text under a
 * title bar with back navigation enabled.
 */
package com.dw.jm.caijing.tearcher;

import android.widget.TextView;

import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.dw.jm.caijing.R;

public class TeacherIntrActivity extends SlideBackActivity
{
	@_ViewInject(R.id.ati_content)
	private TextView contentView;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_teacher_intr;
	}

	@Override
	protected void initViews()
	{
		getActionBarHelper().setTitleContent("导师简介");
		getActionBarHelper().setBackEnabled(true);

		// An absent extra leaves the text view empty.
		contentView.setText(getIntent().getStringExtra("data"));
	}
}
