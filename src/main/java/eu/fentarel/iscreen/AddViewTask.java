package eu.fentarel.iscreen;

import android.view.View;

/**
 * AddViewTask class which implements Runnable. This class executes an addView operation on the UI thread.
 */
final class AddViewTask implements Runnable {

	final android.view.WindowManager.LayoutParams params;

	/**
	 * Instantiates a new task.
	 * 
	 * @param inParams
	 *            the layout parameters.
	 */
	AddViewTask(final android.view.WindowManager.LayoutParams inParams) {
		params = inParams;
	}

	@Override
	public final void run() {
		// Reads OverlayManager.overlay when the task runs, not when it was posted, so a later
		// addOverlay changes which view gets added.
		OverlayManager.windowManager.addView(OverlayManager.overlay, params);
		OverlayManager.overlay.setVisibility(View.VISIBLE);
		OverlayManager.overlay.invalidate();
	}
}
