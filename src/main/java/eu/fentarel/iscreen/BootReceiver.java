/*
 * Starts ISService after boot only when the boot action arrives and the stored start-on-boot
 * setting is true; the application context must be a CustomCtx or the cast fails.
 */
package eu.fentarel.iscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service after boot when the user asked for it.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& ((CustomCtx) context.getApplicationContext()).getStartServiceOnBoot()) {
			context.startService(new Intent(context, ISService.class));
		}
	}
}
