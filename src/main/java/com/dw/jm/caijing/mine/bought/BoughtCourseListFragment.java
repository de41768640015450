/*
 * A course list that loads from the getCourseBoughtList endpoint and returns true from
 * shouldShowEmptyHint, which turns on the base class's empty hint.
 */
package com.dw.jm.caijing.mine.bought;

import com.dw.jm.caijing.course.CourseListFragment;
import com.app.api.resources.ApiPaths;

public class BoughtCourseListFragment extends CourseListFragment {

    @Override
    protected String getCoursesUrl() {
        return ApiPaths.getUrl("getCourseBoughtList");
    }

    @Override
    protected boolean shouldShowEmptyHint() {
        return true;
    }
}
