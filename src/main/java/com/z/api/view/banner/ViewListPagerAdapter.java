/*
 * PagerAdapter that shows a caller-supplied list of views, each page keyed by its own view.
 */
package com.z.api.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {
    private ArrayList<View> views = new ArrayList<>();

    public ViewListPagerAdapter(ArrayList<View> views) {
        // Keeps the caller's list by reference, so later changes to that list show up after
        // notifyDataSetChanged.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With getCount equal to the size, the modulo leaves each position unchanged.
        View view = views.get(position % views.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position % views.size()));
    }


}
