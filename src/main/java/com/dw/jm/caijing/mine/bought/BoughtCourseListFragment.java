package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.course.CourseListFragment;
import com.app.api.resources.ApiPaths;

public class BoughtCourseListFragment extends CourseListFragment {

    @Override
    protected String getApiMethod() {
        return ApiPaths.getUrl("getCourseBoughtList");
    }

    /**
     * Returns true so the base list is treated as login-only.
     */
    @Override
    protected boolean needLogin() {
        return true;
    }
}
