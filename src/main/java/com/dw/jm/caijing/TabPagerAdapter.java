package com.dw.jm.caijing;

import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.v;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves the fragments and optional titles in the order they were added.
 */
public class TabPagerAdapter extends v {

	private ArrayList<l> fragments = new ArrayList<l>();
	private ArrayList<String> titles = new ArrayList<String>();
	private PagerUpdateListener updateListener = null;

	public TabPagerAdapter(q fm) {
		super(fm);
	}

	@Override
	public int b() {
		return fragments.size();
	}

	@Override
	public l a(int position) {
		return fragments.get(position);
	}

	public void addFragments(l... list) {
		Collections.addAll(fragments, list);
	}

	public void setFragments(l... list) {
		fragments.clear();
		addFragments(list);
	}

	public void setTitles(String... list) {
		// Appends without clearing, so a second call adds after the first titles.
		Collections.addAll(titles, list);
	}

	@Override
	public void a(ViewGroup container) {
		super.a(container);
		// updateListener hears onUpdateFinished after super.a(container) runs.
		if(updateListener != null) updateListener.onUpdateFinished(container);
	}

	@Override
	public void b(ViewGroup container) {
		super.b(container);
		if(updateListener != null) updateListener.onUpdateStarted(container);
	}

	@Override
	public CharSequence b(int position) {
		// Positions beyond the title list fall back to the superclass result.
		return position < titles.size() ? titles.get(position) : super.b(position);
	}

}
