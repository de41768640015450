package com.app.api;

import android.view.View;

/**
 * Base holder class that exposes a single View through getView.
 */
public class ViewHolderBase {


	private View view;

	public View getView() {
		return view;
	}

}
