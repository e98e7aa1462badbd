/*
 * Removes the overlay when the installer starts and, when it stops, rebuilds it through setup with
 * OverlayManager's stored context and null.
 */
package eu.fentarel.iscreen;

/**
 * The package installer refuses taps while an overlay covers it, so the overlay is taken down
 * while the installer is in front and put back as the settings say once it is gone.
 */
final class PackageInstallerMonitor {

	static void onInstallerStarted() {
		OverlayManager.removeOverlay();
	}

	static void onInstallerStopped() {
		OverlayManager.setup(OverlayManager.context, null);
	}
}
