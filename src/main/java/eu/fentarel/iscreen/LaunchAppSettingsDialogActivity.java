/*
 * Invisible activity, opened from a shortcut, that shows the per-app timeout dialog for the
 * package named in the app_package_name extra. It looks the package up through PackageManager,
 * builds an AppEntry from its name, icon, label and process name, and shows a TimeoutDialog. An
 * ActivityFinishListener for this activity is passed to show.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class LaunchAppSettingsDialogActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        String apppackageName = null;

        // A missing extras bundle, a null package name or an unknown package ends up here: the
        // trace is printed and the activity closes.
        try {
            Intent launchedFromShortCutIntent = getIntent();
            Bundle bundle = launchedFromShortCutIntent.getExtras();
            apppackageName = bundle
                    .getString("app_package_name");

            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    apppackageName, 0);

            AppEntry entry = new AppEntry(info.packageName,
                    info.loadIcon(pm), info.loadLabel(pm)
                    .toString(), info.processName

            );

            new TimeoutDialog(this, entry).show(new ActivityFinishListener(
                    this));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }
}
