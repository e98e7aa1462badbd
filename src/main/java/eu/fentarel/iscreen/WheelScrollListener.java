package eu.fentarel.iscreen;

final class WheelScrollListener implements kankan.wheel.demo.OnWheelScrollListener {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelScrollListener(ScreenOffWidgetConfigActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * pendingFlag stays true from the start of a drag until it ends.
	 */
	@Override
	public final void onScrollingStarted() {
		activity.pendingFlag = true;
	}

	@Override
	public final void onScrollingFinished() {
		activity.pendingFlag = false;
	}
}
