/*
 * Callbacks a pager adapter fires around each update of its container.
 */
package com.dw.jm.caijing;

import android.view.ViewGroup;

public interface PagerUpdateListener {
	
	public void onUpdateStarted(ViewGroup container);
	public void onUpdateFinished(ViewGroup container);

}
