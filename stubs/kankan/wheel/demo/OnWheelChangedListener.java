/*
 * Stand-in for the wheel-picker library's change listener (the library is not served by any
 * registry). Told of every change of the current item.
 */
package kankan.wheel.demo;

/**
 * The library's listener is also given the wheel and the old value.
 */
public interface OnWheelChangedListener {
	/** The current item changed to item. */
	void onChanged(int item);
}
