package com.z.api.view.banner;

import android.support.v4.view.aa;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends aa {
    private ArrayList<View> views = new ArrayList<>();

    public ViewListPagerAdapter(ArrayList<View> views) {
        // Keeps the caller's list, not a copy.
        this.views = views;
    }

    @Override
    public int b() {
        return views.size();
    }

    @Override
    public boolean a(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // The position wraps modulo the list size; for example, position 7 with 3 views gives view
        // 1. An empty list throws ArithmeticException.
        View view = views.get(position % views.size());
        container.addView(view);
        return view;
    }

    @Override
    public void a(ViewGroup container, int position, Object arg2) {
        container.removeView(views.get(position % views.size()));
    }


}
