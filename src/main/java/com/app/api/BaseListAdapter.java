/*
 * Adapter base whose rows live in an ArrayList that subclasses must create. Rows can be filled in
 * bulk from a List or a JSONArray, either in order or reversed by prepending. With uniqueMode on,
 * insertAt replaces an item whose keyOf() string equals the new item's key instead of adding a
 * duplicate.
 */
package com.app.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseListAdapter extends BaseAdapter {
	protected boolean uniqueMode;
	protected ArrayList<Object> items;

	/**
	 * Only the first match is replaced, and it keeps its index.
	 */
	private boolean replaceIfPresent(Object item) {
		for (int i = 0; i < items.size(); i++) {
			if (keyOf(item).equals(keyOf(items.get(i)))) {
				items.remove(i);
				items.add(i, item);
				return true;
			}
		}
		return false;
	}

	protected String keyOf(Object item) {
		return "";
	}

	public void clear() {
		items.clear();
	}

	@SuppressWarnings("rawtypes")
	public void replaceAll(List list) {
		clear();
		for (int i = 0; i < list.size(); i++) {
			insertAt(list.get(i), items.size());
		}
	}

	public void replaceAllFromJson(JSONArray array) {
		clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				// An element that throws is logged and skipped; the remaining elements still load.
				insertAt(array.get(i), items.size());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean insertAt(Object item, int at) {
		// In unique mode an item with the same key replaces the existing one in place
		if (uniqueMode && replaceIfPresent(item)) {
			return false;
		}
		items.add(at, item);
		return true;
	}

    @SuppressWarnings("rawtypes")
	public void prependAll(List list) {
		clear();
		// Each element is inserted at index 0, so [a, b, c] ends up as [c, b, a].
		for (int i = 0; i < list.size(); i++) {
			insertAt(list.get(i), 0);
		}
	}

	public void prependAllFromJson(JSONArray array) {
		clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				insertAt(array.get(i), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
