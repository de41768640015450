/*
 * Routes activity results to child fragments of a host fragment, keyed by request code. A
 * SparseArray maps each request code to an entry that names the child by id or by tag. The
 * constructor restores that array from the saved Bundle, and saveState writes it back under the
 * same "childFragments" key, so the two keys must match. dispatchActivityResult looks up the
 * entry, finds the child through the host's child fragment manager, and hands it the result.
 */
package com.app.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ChildFragmentStore {

	private final android.support.v4.app.Fragment fragment;
	/**
	 * Holds one FragmentEntry per request code. A request code with no entry is ignored on
	 * dispatch.
	 */
	private SparseArray<FragmentEntry> childFragments;

	public ChildFragmentStore(android.support.v4.app.Fragment fragment, Bundle savedInstanceState) {
		this.fragment = fragment;

		if (savedInstanceState != null) {
			// Restored entries are rebuilt through FragmentEntry.CREATOR.
			childFragments = savedInstanceState.getSparseParcelableArray("childFragments");
		} else {
			childFragments = new SparseArray<>();
		}
	}

	public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
		FragmentEntry entry = childFragments.get(requestCode);

		if (entry != null) {
			android.support.v4.app.Fragment fragment = null;

			// The id wins over the tag, which is used only when no id was stored. If neither finds
			// a live child, the result is dropped.
			if (entry.getFragmentId() != null) {
				fragment = this.fragment.getChildFragmentManager().findFragmentById(entry.getFragmentId().intValue());
			}

			else if (entry.getFragmentTag() != null) {
				fragment = this.fragment.getChildFragmentManager().findFragmentByTag(entry.getFragmentTag());
			}

			if (fragment != null) {
				// Passes the entry's stored request code rather than the lookup key, so the child
				// receives the code recorded in its entry.
				fragment.onActivityResult(entry.getRequestCode(), resultCode, intent);
			}
		}
	}

	public void saveState(Bundle outState) {
		outState.putSparseParcelableArray("childFragments", childFragments);
	}

	private static class FragmentEntry implements Parcelable {
		public static final Parcelable.Creator<FragmentEntry> CREATOR = new Parcelable.Creator<FragmentEntry>() {
			@Override
			public FragmentEntry createFromParcel(Parcel in) {
				return new FragmentEntry(in);
			}

			@Override
			public FragmentEntry[] newArray(int size) {
				return new FragmentEntry[size];
			}
		};

		int requestCode;
		/**
		 * Boxed so that "no id" can be stored as null and the lookup can fall back to the tag.
		 */
		Integer fragmentId;
		String fragmentTag;

		/**
		 * Must read in the same order writeToParcel writes: the int, then the nullable Integer
		 * through readValue, then the String.
		 */
		private FragmentEntry(Parcel in) {
			requestCode = in.readInt();
			fragmentId = (Integer)in.readValue(Integer.class.getClassLoader());
			fragmentTag = in.readString();
		}

		public int getRequestCode() {
			return requestCode;
		}

		public Integer getFragmentId() {
			return fragmentId;
		}

		public String getFragmentTag() {
			return fragmentTag;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(requestCode);
			dest.writeValue(fragmentId);
			dest.writeString(fragmentTag);
		}
	}
}
