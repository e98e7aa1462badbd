/*
 * Posts a notification when a package is newly installed, if the user has turned that option on in
 * CustomCtx. The package name comes from the broadcast's data URI. Its ApplicationInfo supplies
 * the label, package name and target SDK for the expanded text. Tapping the notification opens
 * LaunchAppSettingsDialogActivity, with the package name passed as the extra "app_package_name".
 */
package eu.fentarel.iscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import eu.pyrobytestudio.intelliscreen.full.R;

public class AppInstalledBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is always the CustomCtx instance, so the cached setting decides
		// whether anything is shown.
		if(((CustomCtx)context.getApplicationContext()).getShowNotifOnAppInstall()){
			// Updates are skipped twice over: when the action itself is PACKAGE_REPLACED, and when
			// another broadcast carries EXTRA_REPLACING set to true.
			if(!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if(!replacing){
					String packageName = "";
					try{
						// The data string has the form "package:name", so the part after the first
						// colon is the name. If there is no data or no colon, packageName stays
						// empty.
						packageName = intent.getDataString().split(":")[1];
					}catch(Exception e){
						e.printStackTrace();
					}
					// Starts as a blank ApplicationInfo so that aInf is never null when the lookup
					// below throws NameNotFoundException.
					ApplicationInfo aInf = new ApplicationInfo();
					try {
						aInf = context.getPackageManager().getApplicationInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence text = context.getResources().getString(R.string.notif_title);
					long when = System.currentTimeMillis();
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

					Intent notificationIntent = new Intent(context, LaunchAppSettingsDialogActivity.class);
					notificationIntent.putExtra("app_package_name", packageName);
					// FLAG_CANCEL_CURRENT drops any earlier pending intent for request code 0, so
					// the new package name extra is the one delivered.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					builder.setContentIntent(contentIntent).setAutoCancel(true).setTicker(text).setWhen(when).setSmallIcon(R.drawable.widget_icon_active_green_96).setContentTitle(aInf.loadLabel(context.getPackageManager()) + " " + context.getResources().getString(R.string.installed))
									.setContentText(context.getResources().getString(R.string.notif_text));
					Notification notification;
					NotificationCompat.BigTextStyle nStyle = new NotificationCompat.BigTextStyle();
					nStyle.setBigContentTitle(context.getResources().getString(R.string.notif_title));
					String bigText = "Package: " + aInf.packageName + "\n";
					bigText+="Name: " + aInf.loadLabel(context.getPackageManager());
					bigText+="\nSDK version: " + aInf.targetSdkVersion;
					bigText+="\n\n";
					bigText+=context.getResources().getString(R.string.notif_text);
					nStyle.bigText(bigText);
					nStyle.setSummaryText(context.getResources().getString(R.string.foregroundA));
					builder.setStyle(nStyle);
					notification = builder.build();
					// A fixed id of 0 means each new install notification replaces the previous
					// one instead of stacking.
					nm.notify(0, notification);
				}
			}
		}
	}

}
