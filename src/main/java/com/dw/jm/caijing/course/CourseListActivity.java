/*
 * Hosts a CourseListFragment in the acl_fl container under an action bar titled 课程精选 with a back
 * button; the fragment does all loading.
 */
package com.dw.jm.caijing.course;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;

public class CourseListActivity extends SlideBackActivity {

    private CourseListFragment courseFragment = new CourseListFragment();

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("课程精选");
        getActionBarHelper().setBackEnabled(true);
        replaceFragment(courseFragment, CourseListFragment.class, R.id.acl_fl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_list;
    }
}
