package com.app.api;

/**
 * Interface for swipe state providers.
 */
public interface SwipeStateProvider {
	/**
	 * Reports whether swiping is currently enabled for this implementer.
	 */
	boolean isSwipeEnabled();
}
