package com.app.api;

/**
 * Interface for swipe state providers.
 */
public interface SwipeStateProvider {
	/**
	 * Reports whether a back press may go on for this implementer.
	 */
	boolean isBackPressEnabled();
}
