/*
 * Stand-in for the wheel-picker library's scrolling listener (the library is not served by any
 * registry).
 */
package kankan.wheel.demo;

/**
 * Unlike the wheel library, these callbacks are given no wheel argument.
 */
public interface OnWheelScrollListener {
	/** A drag on the wheel started. */
	void onScrollingStarted();

	/** The drag ended. */
	void onScrollingFinished();
}
