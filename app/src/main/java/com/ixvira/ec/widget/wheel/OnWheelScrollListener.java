package com.ixvira.ec.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts the scrolling.
 * The onScrollingFinished() method is called when the wheel stops scrolling.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method is called when wheel starts scrolling
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method is called when wheel stops scrolling
	 */
	void onScrollingFinished(WheelView wheel);
}
