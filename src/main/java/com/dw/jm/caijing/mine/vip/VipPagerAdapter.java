/*
 * Holds an ordered list of page fragments and an optional list of titles for a ViewPager. Position
 * i maps to the i-th fragment, and the page count is the fragment count. Titles may be fewer than
 * pages, and then the default title is used. The start and finish of each update are passed on to
 * a PagerUpdateListener when one is held.
 */
package com.dw.jm.caijing.mine.vip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dw.jm.caijing.PagerUpdateListener;

import java.util.ArrayList;
import java.util.Collections;

public class VipPagerAdapter extends FragmentPagerAdapter {
    private PagerUpdateListener callback;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    /**
     * Starts with no listener and empty lists, so getCount is 0 until fragments are set.
     */
    public VipPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.callback = null;
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }

    // fragment shown at the given position
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * The superclass update runs first, then the listener is told, when one is held.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if(this.callback != null) {
            this.callback.onUpdateStarted(container);
        }

    }

    /**
     * Replaces every fragment, while addFragments appends to the current list.
     */
    public void setFragments(Fragment... items) {
        this.fragments.clear();
        this.addFragments(items);
    }

    /**
     * Appends without clearing, so a second call adds titles after the earlier ones instead of
     * replacing them.
     */
    public void setTitles(String... items) {
        Collections.addAll(this.titles, items);
    }

    // number of pages
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    // page title, falling back to the default one when no title was set
    @Override
    public CharSequence getPageTitle(int position) {
        return position < this.titles.size()?this.titles.get(position):super.getPageTitle(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if(this.callback != null) {
            this.callback.onUpdateFinished(container);
        }

    }

    public void addFragments(Fragment... items) {
        Collections.addAll(this.fragments, items);
    }
}
