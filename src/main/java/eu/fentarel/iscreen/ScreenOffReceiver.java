package eu.fentarel.iscreen;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Empfaengt einen Impuls, um das Device zu sperren (screen off). Also ein
 * Widget Receiver, um benutzerdefiniertes Icon zu haben oder mit klassischem
 * Button
 */
public class ScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		DebugLog.log("Widget Receiver got " + intent.getAction());
		// Only the action set by ScreenOffWidgetConfigActivity's PendingIntent triggers the lock.
		// Other actions are only logged.
		if ("Screen_Off_Intent".equals(intent.getAction())) {
			// das Device sperren
			DebugLog.log("Switch Screen Off");
			final DevicePolicyManager dpm = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			// lockNow throws SecurityException without active device admin, so this check must
			// come first.
			if (dpm.isAdminActive(new ComponentName(context, DeviceAdmin.class))) {
				dpm.lockNow();
			} else {
				// keine admin berechtigungen, so nicht moeglich
				DebugLog.log("Error, can not create lock! Missing admin rights");
			}
		}
	}

}
