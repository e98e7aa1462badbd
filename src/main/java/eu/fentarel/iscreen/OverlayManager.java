package eu.fentarel.iscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * OverlayManager which keeps a full-screen overlay view attached to the window manager and feeds it the status
 * indicators that are enabled in the settings.
 */
public final class OverlayManager {

	/**
	 * Set to true by addOverlay once an overlay is posted for attachment.
	 */
	public static boolean enabled = false;

	static WindowManager windowManager;

	static OverlayView overlay;

	private static boolean overlayAttached = false;

	private static boolean hudActive = false;

	private static boolean showDeviation = false;

    private static boolean showLightState = false;

	private static boolean showForegroundApp = false;

	private static boolean showCpu = false;

	private static boolean filterActive = false;

	/**
	 * Holds -1 until loadPrefs reads the filter opacity; refresh passes it to the view as
	 * background alpha.
	 */
	private static int filterOpacity = -1;

	private static SensorMonitor sensorMonitor;

	static CustomCtx context;

	private static CpuUsageReader cpuReader;

	/**
	 * Remove the overlay view from the window manager and replace it with a fresh, detached one.
	 */
	public static void removeOverlay() {
		// Only acts when an overlay exists. A failed removeView is logged and the overlay is still
		// replaced, so overlayAttached ends false either way.
		if (overlay != null) {
			try {
				windowManager.removeView(overlay);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			overlay = new OverlayView(context);
			overlayAttached = false;
		}
	}

	/**
	 * Set the minimal data: context and SensorMonitor to be able to determine, if the overlay shall be shown.
	 * 
	 * @param newContext
	 *            the Application Context.
	 * @param newSensorMonitor
	 *            the service's SensorMonitor.
	 */
	public static void setup(final Context newContext, final SensorMonitor newSensorMonitor) {
		// newContext must be a CustomCtx or the cast throws. A null newSensorMonitor keeps the
		// previous SensorMonitor.
		context = (CustomCtx) newContext;
		if (newSensorMonitor != null) {
			sensorMonitor = newSensorMonitor;
		}
		// The window manager is looked up once and reused on later calls.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		// Prefs must be loaded before the attach/detach decision, which reads hudActive and
		// filterActive.
		loadPrefs();
		// An overlay is needed while either the HUD or the filter is active. Attaching returns
		// early, so the removal check below is skipped.
		if (!overlayAttached && (hudActive || filterActive)) {
			addOverlay();
			return;
		}
		if (overlayAttached && !hudActive && !filterActive) {
			removeOverlay();
		}
	}

	/**
	 * Add the overlay view to the window manager.
	 */
	public static void addOverlay() {
		// Creates a new view on every call and stores it in the shared field. AddViewTask adds it
		// only if it is still that field's view when the task runs.
		overlay = new OverlayView(context);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.RIGHT;
		// addView runs later on the main looper, but overlayAttached becomes true right away,
		// before the view is actually added.
		new Handler(Looper.getMainLooper()).post(new AddViewTask(params, overlay));
		overlayAttached = true;
		enabled = true;
	}

	/**
	 * Update all the data on the overlay.
	 */
	public static void refresh() {
		// Prefs are reloaded on every refresh, so toggled settings apply without calling setup
		// again.
		loadPrefs();
		if (overlayAttached && OverlayManager.overlay != null) {
			if (showDeviation) {
				if (sensorMonitor != null) {
					overlay.deviationPercent = sensorMonitor.getDeviationPercent();
				}
			} else {
				// -1 tells the view to skip the deviation circle.
				overlay.deviationPercent = -1.0f;
			}
			if(showLightState) {
				overlay.showTopDot = true;
			}
			else {
				overlay.showTopDot = false;
			}
			if (showForegroundApp) {
				overlay.showBottomDot = true;
				// Green when an important process is in the foreground or a foreground timeout or
				// brightness override is set; -1 and negative values mean none is set.
				overlay.bottomDotGreen = ForegroundProcessChecker.isImportantProcessInForeground(context) ||
						    ForegroundProcessChecker.foregroundTimeout != -1 || ForegroundProcessChecker.foregroundBrightness >= 0;
			}
			else {
				overlay.showBottomDot = false;
			}
			if (sensorMonitor != null) {
				if (context.getUseLightSensor()) {
					overlay.topDotGreen = sensorMonitor.shouldLockScreen();
				} else {
					// Without the light sensor, topDotGreen is always true.
					overlay.topDotGreen = true;
				}
			}
			if (showCpu) {
				overlay.textColor = context.getPermaHudCpuTextColor();
				// Created lazily and kept across refreshes.
				if (cpuReader == null) {
					cpuReader = new CpuUsageReader();
				}
				overlay.cpuPercent = cpuReader.getCpuUsage();
			} else {
				// -1 hides the percentage text.
				overlay.cpuPercent = -1;
			}
			if (filterActive) {
				overlay.backgroundAlpha = filterOpacity;
			} else {
				overlay.backgroundAlpha = -1;
			}
		}
		// postInvalidate may be called off the UI thread. It runs even when the overlay is not
		// attached.
		if (overlay != null) {
			overlay.postInvalidate();
		}
	}

	/**
	 * context must already be set by setup, or every call here throws.
	 */
	private static void loadPrefs() {

		hudActive = context.getPermaHudActive();
		showCpu = context.getPermaHudCpuActive();
		showDeviation = context.getPermaHudAccActive();
		showForegroundApp = context.getPermaHudVApp();
		filterActive = context.getFilterActive();
        showLightState = context.getPermaHudLightSActive();
		filterOpacity = context.getFilterOpacity();
	}
}
