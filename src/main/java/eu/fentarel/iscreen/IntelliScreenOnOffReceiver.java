/*
 * Handles two custom broadcasts that control the service's pause flag. IS_ON_OFF flips the saved
 * pause setting and reapplies it through ISService.configure. It then redraws the on/off
 * home-screen widget with a red (paused) or green icon and binds the icon's tap to send IS_ON_OFF
 * again. IS_OFF sets the pause flag to false and reapplies the configuration.
 */
package eu.fentarel.iscreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eu.pyrobytestudio.intelliscreen.full.R;

public class IntelliScreenOnOffReceiver extends BroadcastReceiver
{
	@Override 
	public void onReceive(Context context, Intent intent)
	{		
	    if ("IS_ON_OFF".equals(intent.getAction())) 
	    {
	    	// Anything other than the app's CustomCtx is only logged, and nothing changes.
	    	if(context.getApplicationContext() instanceof CustomCtx) {

                final CustomCtx customCtx = ((CustomCtx) context
                        .getApplicationContext());

                customCtx.setServicePaused(!customCtx.getServicePaused());
                // configure reads the pause setting back, so it must run after the flag is
                // written.
                ISService.configure(customCtx);

                // Widget updaten
                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(context);
                RemoteViews remoteViews = new RemoteViews(context
                        .getPackageName(),
                        R.layout.widget_layout_intelliscreen_on_off);
                ComponentName widgetComponent = new ComponentName(context,
                        WidgetProviderIntelliScreenActivated.class);

                remoteViews.setImageViewResource(R.id.widget_screen_on_off_img,
                        customCtx.getServicePaused() ? R.drawable.widget_icon_active_red_96 : R.drawable.widget_icon_active_green_96);
                Intent intelliScreenIntent = new Intent(context,
                        IntelliScreenOnOffReceiver.class);
                intelliScreenIntent.setAction("IS_ON_OFF");
                intelliScreenIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        appWidgetManager.getAppWidgetIds(widgetComponent));

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras with the current widget ids.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        0, intelliScreenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_screen_on_off_img,
                        pendingIntent);
                appWidgetManager.updateAppWidget(widgetComponent, remoteViews);


            } else
	    		DebugLog.info( "Error: Context nicht gesetzt, oder keine Instanz vom Typ CustomCtx");
	    }else if ("IS_OFF".equals(intent.getAction()))
        {

            CustomCtx ctx = ((CustomCtx) context.getApplicationContext());
            ctx.setServicePaused(false);

            ISService.configure(ctx);

        }
	    
	}
}
