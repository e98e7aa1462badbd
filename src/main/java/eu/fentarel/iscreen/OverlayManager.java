package eu.fentarel.iscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

	private static boolean screenOn = false;

	private static boolean hasBatteryInfo = false;

    private static boolean chargingState = false;

	private static boolean showTimer = false;

	private static boolean showCounter = false;

	private static boolean showPercent = false;

	/**
	 * Holds -1 until loadPrefs reads the filter opacity; refresh passes it to the view as
	 * background alpha.
	 */
	private static int percentValue = -1;

	private static SensorMonitor settings;

	static CustomCtx context;

	private static CpuUsageReader counter;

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
	 * @param newSettings
	 *            and the Application settings.
	 */
	public static void setup(final Context newContext, final SensorMonitor newSettings) {
		// newContext must be a CustomCtx or the cast throws. A null newSettings keeps the previous
		// SensorMonitor.
		context = (CustomCtx) newContext;
		if (newSettings != null) {
			settings = newSettings;
		}
		// The window manager is looked up once and reused on later calls.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		// Prefs must be loaded before the attach/detach decision, which reads screenOn and
		// showPercent.
		loadPrefs();
		// An overlay is needed while either the HUD or the filter is active. Attaching returns
		// early, so the removal check below is skipped.
		if (!overlayAttached && (screenOn || showPercent)) {
			addOverlay();
			return;
		}
		if (overlayAttached && !screenOn && !showPercent) {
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
		final android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(-1, -1, 2006, 0, -3);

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
			if (hasBatteryInfo) {
				if (settings != null) {
					final float batlevel = settings.getDeviationPercent();
					overlay.batteryLevel = batlevel;
				}
			} else {
				// -1 tells the view to skip the battery circle.
				overlay.batteryLevel = -1.0f;
			}
			if(chargingState) {
				overlay.showTopDot = true;
			}
			else {
				overlay.showTopDot = false;
			}
			if (showTimer) {
				overlay.showBottomDot = true;
				// Green when an important process is in the foreground or a foreground timeout or
				// brightness override is set; -1 and negative values mean none is set.
				overlay.bottomDotGreen = ForegroundProcessChecker.isImportantProcessInForeground(context) ||
						    ForegroundProcessChecker.foregroundTimeout != -1 || ForegroundProcessChecker.foregroundBrightness >= 0;
			}
			else {
				overlay.showBottomDot = false;
			}
			if (settings != null) {
				if (context.getUseLightSensor()) {
					overlay.topDotGreen = settings.shouldLockScreen();
				} else {
					// Without the light sensor, topDotGreen is always true.
					overlay.topDotGreen = true;
				}
			}
			if (showCounter) {
				overlay.textColor = context.getPermaHudCpuTextColor();
				// Created lazily and kept across refreshes.
				if (counter == null) {
					counter = new CpuUsageReader();
				}
				overlay.percentText = counter.getCpuUsage();
			} else {
				// -1 hides the percentage text.
				overlay.percentText = -1;
			}
			if (showPercent) {
				overlay.backgroundAlpha = percentValue;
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

		screenOn = context.getPermaHudActive();
		showCounter = context.getPermaHudCpuActive();
		hasBatteryInfo = context.getPermaHudAccActive();
		showTimer = context.getPermaHudVApp();
		showPercent = context.getFilterActive();
        chargingState = context.getPermaHudLightSActive();
		percentValue = context.getFilterOpacity();
	}
}
