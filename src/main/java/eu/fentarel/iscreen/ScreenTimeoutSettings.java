/*
 * Reads and writes the system screen-off timeout through one shared context, which init must set
 * before either call; a write records the value in effect just before it.
 */
package eu.fentarel.iscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class ScreenTimeoutSettings {

	private static Context context;
	/**
	 * The timeout read just before the last write attempt; newTimeout holds the value that attempt
	 * asked for.
	 */
	private static int originalTimeout = 0; 
	private static int newTimeout = 0;

	public static int getScreenOffTimeout() {
		// 15000 ms is returned when the setting cannot be found.
		int screenoffTimeout = 15000;
		try {
			ContentResolver res = context.getContentResolver();
			screenoffTimeout = Settings.System.getInt(res, Settings.System.SCREEN_OFF_TIMEOUT);			
		} catch (Settings.SettingNotFoundException e) {
			DebugLog.log("Load Timout Setting failed" + e.getMessage());
		}
		return screenoffTimeout; 
	}

	public static void init(Context cntx) {
		// Only the first context is kept; later calls change nothing.
		if (context == null) context = cntx;
	}

	public static boolean setScreenOffTimeout(int timeout) {
		newTimeout = timeout;
		boolean success = false;
		try {
			ContentResolver res = context.getContentResolver();
			// If the setting is absent, the requested timeout itself becomes the recorded
			// original; any exception here or in the write leaves success false.
			originalTimeout = Settings.System.getInt(res, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
			Settings.System.putInt(res, Settings.System.SCREEN_OFF_TIMEOUT, timeout);		
			DebugLog.debug("Setting new Timout" + timeout);
			success = true;
		} catch (Exception e) {
			DebugLog.log("Setting new Timout failed" + e.getMessage());
		}
		return success;
	}

}
