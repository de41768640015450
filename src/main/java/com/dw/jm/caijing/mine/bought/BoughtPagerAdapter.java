/*
 * Feeds a ViewPager from two lists that are filled through setFragments, addFragments and
 * addTitles, and the page count depends only on the fragment list. startUpdate and finishUpdate
 * run the base class work first. They then pass the container to the update listener when one is
 * set.
 */
package com.dw.jm.caijing.mine.bought;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dw.jm.caijing.PagerUpdateListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pager over a fixed fragment list with optional titles. getItem returns the page at a position and
 * getCount returns the page count.
 */
public class BoughtPagerAdapter extends FragmentPagerAdapter {

	private PagerUpdateListener updateListener = null;

	private ArrayList<Fragment> fragments = new ArrayList<>();

	private ArrayList<String> titles = new ArrayList<>();

	public BoughtPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (updateListener != null) updateListener.onUpdateFinished(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		if (updateListener != null) updateListener.onUpdateStarted(container);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// There can be fewer titles than pages. For example, with three pages and two titles,
		// position 2 falls back to the base class title.
		return position < titles.size() ? titles.get(position) : super.getPageTitle(position);
	}

	/**
	 * Only fragments can be replaced. addTitles just appends, so titles added across several calls
	 * build up in order.
	 */
	public void setFragments(Fragment... fragments) {
		this.fragments.clear();
		addFragments(fragments);
	}

	public void addFragments(Fragment... fragments) {
		Collections.addAll(this.fragments, fragments);
	}

	public void addTitles(String... titles) {
		Collections.addAll(this.titles, titles);
	}

}
