package fragments;

import android.view.MotionEvent;
import android.view.View;

/** Invoked by the notification activity view. */
final class NotificationTouchListener implements View.OnTouchListener {

	final NotificationActivity activity;

	NotificationTouchListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The help result is ignored. Returning false lets the view still handle the touch, so its
		// click follows.
		activity.showHelpFor(v);
		return false; // we want the view to continue processing
	}
}
