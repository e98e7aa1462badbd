/*
 * Builds the screen-off home widgets, each a tappable image that broadcasts to ScreenOffReceiver,
 * and gives up device admin rights once the last widget is removed.
 */
package eu.fentarel.iscreen;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eu.pyrobytestudio.intelliscreen.full.R;

public class WidgetProviderScreenOff extends AppWidgetProvider {
	@Override
	public void onDisabled(Context context) {
		// onDisabled runs when the last instance of this widget is removed, so the admin rights
		// used for locking go with it.
		super.onDisabled(context);
		
		DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName compName = new ComponentName(context.getApplicationContext(), DeviceAdmin.class);
		
		if (policyManager.isAdminActive(compName))
			policyManager.removeActiveAdmin(compName);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), 
	                R.layout.widget_layout_screen_off);
			Intent lockScreenIntent = new Intent(context, ScreenOffReceiver.class);
			lockScreenIntent.setAction("Screen_Off_Intent");
			lockScreenIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent,
			// whose extras hold the full id list from this update.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, lockScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_screen_off_img, pendingIntent);
            // The views returned by WidgetUtils.applyIcon, not the plain ones, are pushed to this
            // widget id.
            appWidgetManager.updateAppWidget(widgetId, WidgetUtils.applyIcon(context, widgetId, views));
		}
	}
}
