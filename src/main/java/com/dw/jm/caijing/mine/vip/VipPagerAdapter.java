package com.dw.jm.caijing.mine.vip;

import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.v;
import android.view.ViewGroup;

import com.dw.jm.caijing.PagerUpdateListener;

import java.util.ArrayList;
import java.util.Collections;

public class VipPagerAdapter extends v {
    private PagerUpdateListener callback;
    private ArrayList<l> fragments;
    private ArrayList<String> titles;

    public VipPagerAdapter(q fragmentManager) {
        super(fragmentManager);
        this.callback = null;
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }

    // fragment shown at the given position
    @Override
    public l a(int position) {
        return this.fragments.get(position);
    }

    @Override
    public void a(ViewGroup container) {
        super.a(container);
        if(this.callback != null) {
            this.callback.onUpdateStarted(container);
        }

    }

    public void setFragments(l... items) {
        this.fragments.clear();
        this.addFragments(items);
    }

    public void setTitles(String... items) {
        Collections.addAll(this.titles, items);
    }

    // number of pages
    @Override
    public int b() {
        return this.fragments.size();
    }

    // page title, falling back to the default one when no title was set
    @Override
    public CharSequence b(int position) {
        return position < this.titles.size()?this.titles.get(position):super.b(position);
    }

    @Override
    public void b(ViewGroup container) {
        super.b(container);
        if(this.callback != null) {
            this.callback.onUpdateFinished(container);
        }

    }

    public void addFragments(l... items) {
        Collections.addAll(this.fragments, items);
    }
}
