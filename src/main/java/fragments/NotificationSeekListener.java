/*
 * Saves the filter opacity while the user drags the seek bar; the other two callbacks do nothing.
 */
package fragments;

import android.widget.SeekBar;

final class NotificationSeekListener implements SeekBar.OnSeekBarChangeListener {

	final NotificationActivity activity;

	NotificationSeekListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes not made by the user are ignored, so setting the bar from code saves nothing.
		// The value is read from filterSeekBar, not from the progress argument.
		if (fromUser) {
			activity.notifCtx.setFilterOpacity(activity.filterSeekBar.getProgress());
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
