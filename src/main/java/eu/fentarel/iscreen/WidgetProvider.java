/*
 * Builds the navigation widget, where each button opens FragmentContainerActivity with a
 * "targetFragment" extra naming a settings category. onUpdate rebuilds the RemoteViews for every
 * widget id and attaches one PendingIntent per button.
 */
package eu.fentarel.iscreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eu.pyrobytestudio.intelliscreen.full.R;

/**
 * Widget Provider der reinen Navigation. Wird zum Wechseln in die diversen
 * Einstellungsekategorien verwendet.
 */
public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Gives each PendingIntent its own request code. Extras are ignored when the system matches
	 * PendingIntents, so with a shared code the buttons would collapse into one intent and lose
	 * their different extras. Each widget uses seven codes, so the first gets 0 to 6 and the
	 * second 7 to 13; the count restarts with the process.
	 */
	private static int requestCounter = 0;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		DebugLog.log("widget buttons onclick setzen");
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, FragmentContainerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					requestCounter++, intent, 0);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			// jedem Button das pendigIntentzuordnen
			Intent intentAcc = new Intent(context, FragmentContainerActivity.class);
			// The extra value matches the fragment's class name.
			intentAcc.putExtra("targetFragment", "AccelerometerActivity");
			views.setOnClickPendingIntent(R.id.accelerometer, PendingIntent
					.getActivity(context, requestCounter++, intentAcc, 0));

			Intent intentApps = new Intent(context, FragmentContainerActivity.class);
			intentApps.putExtra("targetFragment", "AppListFragment");
			views.setOnClickPendingIntent(R.id.vApps, PendingIntent
					.getActivity(context, requestCounter++, intentApps, 0));

			Intent intentTimeout = new Intent(context, FragmentContainerActivity.class);
			intentTimeout.putExtra("targetFragment", "ScreenTimeoutActivity");
			views.setOnClickPendingIntent(R.id.timeout, PendingIntent
					.getActivity(context, requestCounter++, intentTimeout, 0));

			Intent intentPeripherie = new Intent(context, FragmentContainerActivity.class);
			intentPeripherie.putExtra("targetFragment", "PeripherieFragment");
			views.setOnClickPendingIntent(R.id.peripherie, PendingIntent
					.getActivity(context, requestCounter++, intentPeripherie, 0));

			Intent intentNotif = new Intent(context, FragmentContainerActivity.class);
			intentNotif.putExtra("targetFragment", "NotificationActivity");
			views.setOnClickPendingIntent(R.id.benachrichtigung, PendingIntent
					.getActivity(context, requestCounter++, intentNotif, 0));

			Intent intentLight = new Intent(context, FragmentContainerActivity.class);
			intentLight.putExtra("targetFragment", "LightsensorActivity");
			views.setOnClickPendingIntent(R.id.light, PendingIntent
					.getActivity(context, requestCounter++, intentLight, 0));
			// Widget updaten
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
