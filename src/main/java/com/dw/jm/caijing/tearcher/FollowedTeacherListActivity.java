package com.dw.jm.caijing.tearcher;

import com.app.api.resources.ApiPaths;

/**
 * Same list screen as the parent, but it uses the followed-teachers endpoint as its list
 * URL.
 */
public class FollowedTeacherListActivity extends TeacherListActivity
{
	@Override
	protected void initViews()
	{
		super.initViews();

		getActionBarHelper().setTitleContent("我关注的");
	}

	@Override
	protected String getListUrl()
	{
		return ApiPaths.getUrl("getFollowedTeachers");
	}

	@Override
	protected boolean shouldShowEmptyHint()
	{
		return true;
	}
}
