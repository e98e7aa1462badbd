/*
 * Keeps the on/off widget's icon in line with the service's paused state and routes taps to
 * IntelliScreenOnOffReceiver. When the last widget of this kind is removed, onDisabled unpauses
 * the service and notifies the receiver.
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
 * Widget zum An- und Ausschalten von intelliScreen.
 */
public class WidgetProviderIntelliScreenActivated extends AppWidgetProvider {


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_intelliscreen_on_off);
			// abhängig von screen on or off
			int icon;
			boolean isServicePaused = ((CustomCtx) context.getApplicationContext())
					.getServicePaused();
			// Red shows the paused state, green the running one.
			if (isServicePaused) {
				icon = R.drawable.widget_icon_active_red_96;
			} else {
				icon = R.drawable.widget_icon_active_green_96;
			}
			views.setImageViewResource(R.id.widget_screen_on_off_img, icon);
			Intent intent = new Intent(context, IntelliScreenOnOffReceiver.class);
			intent.setAction("IS_ON_OFF");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent, and each
			// update overwrites its extras with the current id array.
			views.setOnClickPendingIntent(R.id.widget_screen_on_off_img, PendingIntent
					.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        
		// Unpauses first, then broadcasts IS_OFF, so the receiver runs with the service already
		// unpaused.
		final CustomCtx appContext = (CustomCtx) context.getApplicationContext();
		// auch den intelliScreen service "anschalten"
		appContext.setServicePaused(false);
		// den Receiver auch noch ausführen lassen
		final Intent intent = new Intent(context, IntelliScreenOnOffReceiver.class);
		intent.setAction("IS_OFF");
		appContext.sendBroadcast(intent);
    }



}
