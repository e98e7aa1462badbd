/*
 * Passes dock events and battery broadcasts to ISService. The dock state goes through as is, or as
 * undocked when the extra is missing. Any nonzero plugged value counts as a charger, whatever the
 * plug type, and a missing plugged extra reads as 0, so no charger.
 */
package eu.fentarel.iscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the dock state and whether a charger is connected to the service.
 */
final class DockBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction())) {
			ISService.setDockMode(intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			ISService.setDockAllowed(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
		}
	}
}
