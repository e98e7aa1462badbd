/*
 * Stand-in for the wheel-picker library's numeric adapter (the library is not served by any
 * registry): the numbers 0 to 59 in the given format.
 */
package kankan.wheel.demo;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final String format;

	public NumericWheelAdapter(Context context, String format) {
		super(context);
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The library's numeric adapter takes its minimum and maximum from constructor arguments
		// instead of a fixed count.
		return 60;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.format(format, index);
	}
}
