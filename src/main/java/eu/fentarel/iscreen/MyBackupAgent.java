/*
 * Backup agent that registers two SharedPreferences helpers: the "prefs" file under key prefs and
 * the package's default preferences file under prefs2. These are what the dataChanged call in
 * ISService.configure asks to have backed up.
 */
package eu.fentarel.iscreen;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Custom backup agent for App
 */
public class MyBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
	    BackupHelper prefs_helper = new SharedPreferencesBackupHelper(getApplicationContext(), "prefs");
	    addHelper("prefs", prefs_helper);

	    BackupHelper prefs_helper2 = new SharedPreferencesBackupHelper(getApplicationContext(), "eu.pyrobytestudio.intelliscreen.full_preferences");
	    addHelper("prefs2", prefs_helper2);
	}
}
