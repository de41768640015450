/*
 * Pager adapter whose pages are the fragments list in order and whose tab titles come from the
 * titles list; setFragments and setTitles replace each list, and the start and finish of each
 * update go to updateListener, when one is set, after the superclass runs.
 */
package com.dw.jm.caijing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();
	private PagerUpdateListener updateListener = null;

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public void addFragments(Fragment... list) {
		Collections.addAll(fragments, list);
	}

	/**
	 * Clears before adding, so positions restart at 0.
	 */
	public void setFragments(Fragment... list) {
		fragments.clear();
		addFragments(list);
	}

	public void setTitles(String... list) {
		titles.clear();
		Collections.addAll(titles, list);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// updateListener hears onUpdateFinished after super.finishUpdate(container) runs.
		if(updateListener != null) updateListener.onUpdateFinished(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		if(updateListener != null) updateListener.onUpdateStarted(container);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles may be shorter than fragments: with 3 fragments and 2 titles, position 2 falls
		// back to the superclass title.
		return position < titles.size() ? titles.get(position) : super.getPageTitle(position);
	}

}
