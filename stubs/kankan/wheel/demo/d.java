/*
 * Stand-in for the wheel-picker library's numeric adapter (the library is not served by any
 * registry): the numbers 0 to 59 in the given format.
 */
package kankan.wheel.demo;

import android.content.Context;

public class d extends b {
	private final String format;

	public d(Context context, String format) {
		super(context);
		this.format = format;
	}

	@Override
	public int a() {
		return 60;
	}

	@Override
	protected CharSequence a(int index) {
		return String.format(format, index);
	}
}
