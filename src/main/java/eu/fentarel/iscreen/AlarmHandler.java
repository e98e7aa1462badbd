/*
 * Keeps a service-start alarm pushed into the future for as long as this handler keeps receiving
 * its repeating message. Nothing is scheduled until a first message arrives, and once the messages
 * stop, the last alarm fires two minutes later.
 */
package eu.fentarel.iscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class AlarmHandler extends Handler {

	final ISService service;

	final Intent intent;

	final AlarmManager alarmManager;

	AlarmHandler(final ISService service, final Intent intent, final AlarmManager manager) {
		this.service = service;
		this.intent = intent;
		alarmManager = manager;
	}

	@Override
	public final void handleMessage(final Message msg) {
		final PendingIntent pendingIntent = PendingIntent.getService(service.getApplicationContext(), 0, intent, 0);
		// Setting an alarm for the same PendingIntent replaces the previous one. The message
		// repeats every 60 s, so while messages keep running, the 120 s deadline is never reached.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 120000L, pendingIntent);
		sendEmptyMessageDelayed(0, 60000L);
	}
}
