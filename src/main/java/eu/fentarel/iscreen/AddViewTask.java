package eu.fentarel.iscreen;

import android.view.View;
import android.view.WindowManager;

/**
 * AddViewTask class which implements Runnable. This class executes an addView operation on the UI thread.
 */
final class AddViewTask implements Runnable {

	final WindowManager.LayoutParams params;

	final OverlayView view;

	/**
	 * Instantiates a new task.
	 * 
	 * @param inParams
	 *            the layout parameters.
	 * @param inView
	 *            the overlay view to add.
	 */
	AddViewTask(final WindowManager.LayoutParams inParams, final OverlayView inView) {
		params = inParams;
		view = inView;
	}

	@Override
	public final void run() {
		// A removeOverlay or a later addOverlay before this task runs has replaced the view: it is
		// not added.
		if (view != OverlayManager.overlay) {
			return;
		}
		OverlayManager.windowManager.addView(OverlayManager.overlay, params);
		OverlayManager.overlay.setVisibility(View.VISIBLE);
		OverlayManager.overlay.invalidate();
	}
}
