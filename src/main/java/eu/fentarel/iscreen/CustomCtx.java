/*
 * Application object that caches every user setting in fields, loads them from the default shared
 * preferences in onCreate, and writes each change back through one shared editor. Other components
 * cast getApplicationContext() to this class to read the settings, as the receiver and activities
 * here do. loadSettings also migrates stored values when the installed version code changes, and
 * fills an unset screen timeout from the system. backup and restore copy the default preferences,
 * plus the preferences file named "prefs", to and from one text file on external storage, guarded
 * by a sum of character codes.
 */
package eu.fentarel.iscreen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class CustomCtx extends Application {

	private long screenTimeout;
	private File lightSensorFile;
	private boolean startServiceOnBoot;
	private boolean showNotifOnAppInstall;
	private boolean useLightSensor;
	private boolean screenOffImmediately;
	private boolean wakeUp;
	private boolean wakeUpOnlyInInitialPos;
	private int lightSensorThreshold;
	private boolean accelerometerActive;
	private boolean forceScreenAlwaysOn;
	private boolean forceScreenAlwaysOnDeskDocked;
	private boolean peripheryScreenAlwaysOn;
	private boolean screenOnPowerConnected;
	private boolean forceScreenAlwaysOnCarDocked;
	private boolean permaHudActive;
	private boolean permaHudAccActive;
	private boolean permaHudVApp;
	private boolean permaHudLightSActive;
	private boolean permaHudCpuActive;
	private boolean filterActive;
	private int permaHudCpuTextColor;
	private int filterOpacity;
	private boolean errorLoggingActive;
	private boolean animationsDisabled;

	/**
	 * Same default as loadSettings uses when the key is absent, so the value is 4 even before
	 * loading.
	 */
	private int lightSensorSensitivity=4;

	/**
	 * Not persisted. It only changes through setAppSpecificSettingsAmount and reads -1 until
	 * something calls that.
	 */
	private int appSpecificSettingsAmount=-1;

	private boolean lightSensorFileExists=false;

	private boolean servicePaused=false;

	private boolean usingLightSensor=true;

	/**
	 * The field starts false, but loadSettings reads the stored key with a default of true, so a
	 * fresh install ends up in compatibility mode.
	 */
	private boolean lightSensorCompatibilityMode=false;

	/**
	 * Both prefs and editor are set in onCreate before loadSettings runs; every setter and
	 * loadSettings rely on them being non-null.
	 */
	private SharedPreferences prefs;

	/**
	 * One editor is reused by all setters, and each setter calls commit(), so every change is
	 * written to disk synchronously before the setter returns.
	 */
	private SharedPreferences.Editor editor;


	/**
	 * Preference keys. These strings also appear as the keys in the backup file, so renaming one
	 * orphans existing stored values and backups.
	 */
	private static final String preference_screen_timeout = "screenTimeout";
	private static final String preference_start_app_on_boot = "serviceStartingOnBoot";
	private static final String preference_show_notification_on_app_install = "pShowNotifOnAppInstall";
	private static final String preference_use_light_sensor = "useLightS";
	private static final String preference_screen_off_immediately = "pBildschirmSofortAus";
	private static final String preference_wake_up = "wakeUp";
	private static final String preference_wake_up_only_in_initial_pos = "wakeUpOnlyInInitialPos";
	private static final String preference_light_sensor_threshold = "pLightSGrenzwert";
	private static final String preference_accelerometer_active = "accelerometer";
	private static final String preference_force_screen_alway_on = "forceScreenAlwaysOn";
	private static final String preference_force_screen_alway_on_desk_docked = "forceScreenAlwaysOnDeskDockedState";
	private static final String preference_periphery_screen_always_on = "pPeripherieScreenAlwaysOn";
	private static final String preference_force_screen_always_on_car_docked = "forceScreenAlwaysOnCarDockedState";
	private static final String preference_screen_on_power_connected = "screenOnPowerConnected";
	private static final String preference_permaHudActive = "pPermaHudActive";
	private static final String preference_permaHudAccActive = "pPermaHudAccActive";
	private static final String preference_permaHudVApp = "pPermaHudVApp";
	private static final String preference_permaHudLightSActive = "pPermaHudLightSActive";
	private static final String preference_permaHudCpuActive = "pPermaHudCpuActive";
	private static final String preference_permaHudCpuTextColor = "pPermaHudCpuTextColor";
	private static final String preference_filterActive = "pFilterActive";
	private static final String preference_filterOpacity = "pFilterOpacity";
	private static final String preference_errorLoggingActive = "pErrorLoggingActive";
	private static final String preference_animationsDisabled = "pAnimationsDisabled";
	private static final String preference_installedVersionCode = "pInstalledIntelliVersion";
	private static final String preference_lightSensorSensitivity = "pLightSensorSensitivity";
	private static final String preference_compatibility_mode = "pLightSensorCompatibilityMode";
	private static final String preference_using_light_sensor="usingLightSensor";

	private static final String preference_servicePaused = "pServicePaused";

	/**
	 * Rereads every cached field from prefs, overwriting in-memory values. restore calls it
	 * afterwards so the fields match what was just committed.
	 */
	private void loadSettings(){
		screenTimeout = prefs.getLong(CustomCtx.preference_screen_timeout, -1);
		startServiceOnBoot = prefs.getBoolean(CustomCtx.preference_start_app_on_boot, false);
		showNotifOnAppInstall = prefs.getBoolean(CustomCtx.preference_show_notification_on_app_install, false);
		useLightSensor = prefs.getBoolean(CustomCtx.preference_use_light_sensor, false);
		screenOffImmediately = prefs.getBoolean(CustomCtx.preference_screen_off_immediately, false);
		wakeUp = prefs.getBoolean(CustomCtx.preference_wake_up, false);
		wakeUpOnlyInInitialPos = prefs.getBoolean(CustomCtx.preference_wake_up_only_in_initial_pos, false);
		lightSensorThreshold = prefs.getInt(CustomCtx.preference_light_sensor_threshold, 0);
		accelerometerActive = prefs.getBoolean(CustomCtx.preference_accelerometer_active, false);
		forceScreenAlwaysOn = prefs.getBoolean(CustomCtx.preference_force_screen_alway_on, false);
		forceScreenAlwaysOnDeskDocked = prefs.getBoolean(CustomCtx.preference_force_screen_alway_on_desk_docked, false);
		peripheryScreenAlwaysOn = prefs.getBoolean(CustomCtx.preference_periphery_screen_always_on, false);
		forceScreenAlwaysOnCarDocked = prefs.getBoolean(CustomCtx.preference_force_screen_always_on_car_docked, false);
		screenOnPowerConnected = prefs.getBoolean(CustomCtx.preference_screen_on_power_connected, false);
		permaHudActive = prefs.getBoolean(CustomCtx.preference_permaHudActive, false);
		permaHudAccActive = prefs.getBoolean(CustomCtx.preference_permaHudAccActive, false);
		permaHudVApp = prefs.getBoolean(CustomCtx.preference_permaHudVApp, false);
		permaHudLightSActive = prefs.getBoolean(CustomCtx.preference_permaHudLightSActive, false);
		permaHudCpuActive = prefs.getBoolean(CustomCtx.preference_permaHudCpuActive, false);
		permaHudCpuTextColor = prefs.getInt(CustomCtx.preference_permaHudCpuTextColor, Color.WHITE);
		filterActive = prefs.getBoolean(CustomCtx.preference_filterActive, false);
		filterOpacity = prefs.getInt(CustomCtx.preference_filterOpacity, 0);
		errorLoggingActive = prefs.getBoolean(CustomCtx.preference_errorLoggingActive, false);
		animationsDisabled = prefs.getBoolean(CustomCtx.preference_animationsDisabled, false);
		lightSensorSensitivity = prefs.getInt(CustomCtx.preference_lightSensorSensitivity, 4);
		lightSensorCompatibilityMode = prefs.getBoolean(CustomCtx.preference_compatibility_mode, true);
		usingLightSensor = prefs.getBoolean(CustomCtx.preference_using_light_sensor, false);
		servicePaused = prefs.getBoolean(CustomCtx.preference_servicePaused, false);

		//Check vorgang
		int versionCode = prefs.getInt(CustomCtx.preference_installedVersionCode, 11);
		// Stays 0 if the own package cannot be looked up, and then 0 is what gets stored as the
		// installed code.
		int realCode = 0;
		try {
			realCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// A stored code of 11 (also the default when none is stored) that differs from the
		// installed one runs the only migration case: if useLightSensor was on, compatibility mode
		// and usingLightSensor are both switched on. Any other mismatch just records the new code,
		// so the migration runs at most once per version change.
		if(versionCode!=realCode){
			switch (versionCode){
				case 11:
					if(this.useLightSensor){
						enableLightSensorCompatibility();
						this.setUsingLightSensor(true);
					}
			}
			//Versionscode nun aktualisieren
			editor.putInt(CustomCtx.preference_installedVersionCode, realCode);
			editor.commit();
		}
		// -1 is the default when no timeout is stored. The current system timeout is then read
		// through ScreenTimeoutSettings and saved, so later loads skip this step.
		if(this.screenTimeout==-1){
			ScreenTimeoutSettings.init(getApplicationContext());
			this.setScreenTimeout(ScreenTimeoutSettings.getScreenOffTimeout());
		}

	}

	/**
	 * Sets the field and persists it at once, so the mode survives restarts even if no setter is
	 * called later.
	 */
	private void enableLightSensorCompatibility(){
		lightSensorCompatibilityMode=true;
		editor.putBoolean(CustomCtx.preference_compatibility_mode, true);
		editor.commit();
	}

	/**
	 * Sums the char codes of the string: "a=1" gives 97 + 61 + 49 = 207. The sum ignores order, so
	 * lines swapped within the file still match.
	 */
	private static int checksum(String input){
		int x=0;
		for(int j=0;j<input.length();j++){
			x+=input.charAt(j);
		}
		return x;
	}

	public int getLightSensorSensitivity(){
		return lightSensorSensitivity;
	}

	/**
	 * Writes all default-preference entries, one "key=value" line each, then a line with only ";",
	 * then the entries of the "prefs" file, and finally "#:" followed by the sum of checksum()
	 * over every entry line. The file is overwritten each time.
	 */
	@SuppressWarnings("resource")
	public void backup() throws IOException{
		// Reloading first also runs any pending version migration and timeout initialisation, so
		// those values are committed before they are read for the file.
		this.loadSettings();
		SharedPreferences p2 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/intelliscreen.backup");

		DebugLog.log("Backup Speicherort: " + f.getAbsolutePath());
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		try{
			// Each entry is written in its toString form, which restore splits at the first '='
			// back into key and value.
			Set<? extends Map.Entry<String, ?>> allEntries = prefs.getAll().entrySet();
			Set<? extends Map.Entry<String, ?>> allEntries2 = p2.getAll().entrySet();
			long prüfsumme=0;
			for(Map.Entry<String, ?> entry : allEntries){
				prüfsumme+=CustomCtx.checksum(entry.toString());
				bw.write(entry.toString());
				bw.newLine();
			}
			bw.write(";");

			bw.newLine();
			for(Map.Entry<String, ?> entry : allEntries2){
				prüfsumme+=CustomCtx.checksum(entry.toString());

				bw.write(entry.toString());
				bw.newLine();
			}
			// No newline follows the checksum line; restore recognises it by its "#:" prefix,
			// wherever it appears.
			bw.write("#:" + prüfsumme);
		}finally{
			bw.close();
		}
	}


	/**
	 * Reads the file written by backup, rebuilds typed preference values from the text, and
	 * commits only when the recomputed sum equals the stored one. A missing file, a missing or
	 * wrong checksum line, or a read error all throw IOException, leaving stored preferences
	 * untouched.
	 */
	public void restore() throws IOException{
		SharedPreferences p2 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		final File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/intelliscreen.backup");
		if(!f.exists()){
			throw new IOException();
		}
		BufferedReader br = new BufferedReader(new FileReader(f));
		String line="";
		// Local editors: the field keeps saving to the default file, and nothing is written
		// before the checksum has matched.
		SharedPreferences.Editor editor=prefs.edit();
		// Keeps the default-preferences editor, because editor is reassigned to the "prefs" file's
		// editor once the separator is reached.
		SharedPreferences.Editor ersterEditor=editor;
		long prüfsumme=0;
		String gelesenePrüfsumme="";
		// clear() is only staged here. On commit, Android applies the clear before the puts, so
		// the result holds exactly the restored keys.
		editor.clear();//Altes löschen
		while((line = br.readLine())!=null){
			if(line.startsWith("#:")){
				gelesenePrüfsumme=line.substring(2);
			} else if(line.contains(";")){
				editor = p2.edit();
				editor.clear();
			}else{
				// The sum covers the same lines that backup summed: the entries only, without the
				// separator or the checksum line.
				prüfsumme+=CustomCtx.checksum(line);
				// The limit of 2 keeps values that contain '=' whole. A line with no '=' has no
				// second part, so the next line throws ArrayIndexOutOfBoundsException out of
				// restore with nothing committed.
				String[] datensätze = line.split("=", 2);
				String inhalt = datensätze[1];
				String schlüssel = datensätze[0];
				// Booleans are recognised by their exact text first, so "true" never falls through
				// to the string case.
				if(inhalt.equals("true")){
					editor.putBoolean(schlüssel, true);
					continue;
				}else if(inhalt.equals("false")){
					editor.putBoolean(schlüssel, false);
					continue;
				}else if(schlüssel.equals("screenTimeout")){
					editor.putLong(schlüssel, Long.parseLong(inhalt));
					continue;
				}
				// Numbers are tried as int first, then float, and the first type that parses wins.
				// "42" becomes an int, "0.5" fails int and becomes a float, and "abc" fails every
				// parse and is kept as a string.
				boolean stored=false;
				try{
					int x = Integer.parseInt(inhalt);
					editor.putInt(schlüssel, x);
					stored=true;
				}catch(NumberFormatException e){
				}
				try{
					float x2 = Float.parseFloat(inhalt);
					if(!stored){
						editor.putFloat(schlüssel, x2);
						stored=true;
					}
				}catch(NumberFormatException e){
				}
				try{
					long x3 = Long.parseLong(inhalt);
					if(!stored){
						editor.putLong(schlüssel, x3);
						stored=true;
					}
				}catch(NumberFormatException e){
				}
				if(!stored){
					editor.putString(schlüssel, inhalt);
				}
			}

		}
		br.close();
		DebugLog.log("Backup Wiederherstellen, Pruefsumme"+prüfsumme);
		// The stored sum is compared as text. If no "#:" line was read, the expected value stays
		// empty and never matches.
		if(!String.valueOf(prüfsumme).equals(gelesenePrüfsumme)){
			// Reload drops nothing here, because nothing was committed; it just keeps the fields
			// in line with the untouched preferences.
			this.loadSettings();
			throw new IOException();
		}

		// The default preferences are committed before the "prefs" file, and loadSettings then
		// refreshes every cached field from the restored values.
		ersterEditor.commit();
		editor.commit();
		this.loadSettings();
	}

	public boolean getLightSensorFileExists(){
		return lightSensorFileExists;
	}

	public File getLightSensorFile(){
		return this.lightSensorFile;
	}

	public boolean getUsingLightSensor(){
		return usingLightSensor;
	}

	public boolean getLightSensorCompatibilityMode(){
		return this.lightSensorCompatibilityMode;
	}

	public long getScreenTimeout(){
		return screenTimeout;
	}

	/**
	 * Like every setter below, this updates the cached field and commits the shared editor
	 * immediately, so getters and stored values stay equal.
	 */
	public void setLightSensorThreshold(int threshold){
		lightSensorThreshold = threshold;
		editor.putInt(preference_light_sensor_threshold, lightSensorThreshold);
		editor.commit();
	}

	public void setScreenTimeout(long timeout){
		screenTimeout = timeout;
		editor.putLong(preference_screen_timeout, this.screenTimeout);
		editor.commit();
	}

	public void setServicePaused(boolean pause){
		servicePaused = pause;
		editor.putBoolean(preference_servicePaused, servicePaused);
		editor.commit();
	}

	public void setAppSpecificSettingsAmount(int x){
		appSpecificSettingsAmount = x;
	}

	public void setStartServiceOnBoot(boolean start){
		startServiceOnBoot = start;
		editor.putBoolean(preference_start_app_on_boot, startServiceOnBoot);
		editor.commit();
	}

	public boolean getStartServiceOnBoot(){
		return startServiceOnBoot;
	}

	public void setPermaHudCpuTextColor(int color){
		permaHudCpuTextColor = color;
		editor.putInt(preference_permaHudCpuTextColor, permaHudCpuTextColor);
		editor.commit();
	}

	public void setShowNotifOnAppInstall(boolean show){
		showNotifOnAppInstall = show;
		editor.putBoolean(preference_show_notification_on_app_install, showNotifOnAppInstall);
		editor.commit();
	}

	public boolean getServicePaused(){
		return servicePaused;
	}

	public void setFilterOpacity(int opacity){
		filterOpacity = opacity;

		editor.putInt(preference_filterOpacity, filterOpacity);
		editor.commit();
	}

	public void setUseLightSensor(boolean use){
		useLightSensor = use;
		editor.putBoolean(preference_use_light_sensor, useLightSensor);
		editor.commit();
	}



	public boolean getShowNotifOnAppInstall(){
		return showNotifOnAppInstall;
	}

	public void setScreenOffImmediately(boolean immediately){
		screenOffImmediately = immediately;
		editor.putBoolean(preference_screen_off_immediately, screenOffImmediately);
		editor.commit();
	}

	public boolean getUseLightSensor(){
		return useLightSensor;
	}

	public void setWakeUp(boolean wakeUp){
		this.wakeUp = wakeUp;
		editor.putBoolean(preference_wake_up, this.wakeUp);
		editor.commit();
	}

	public boolean getScreenOffImmediately(){
		return screenOffImmediately;
	}

	public void setWakeUpOnlyInInitialPos(boolean only){
		wakeUpOnlyInInitialPos = only;
		editor.putBoolean(preference_wake_up_only_in_initial_pos, wakeUpOnlyInInitialPos);
		editor.commit();
	}

	public boolean getWakeUp(){
		return wakeUp;
	}

	public void setForceScreenAlwaysOn(boolean always){
		forceScreenAlwaysOn = always;
		editor.putBoolean(preference_force_screen_alway_on, always);
		editor.commit();
	}

	public boolean getWakeUpOnlyInInitialPos(){
		return wakeUpOnlyInInitialPos;
	}

	public int getLightSensorThreshold(){
		return lightSensorThreshold;
	}

	public void setForceScreenAlwaysOnDeskDocked(boolean always){
		forceScreenAlwaysOnDeskDocked = always;
		editor.putBoolean(preference_force_screen_alway_on_desk_docked, always);
		editor.commit();
	}

	public void setPeripheryScreenAlwaysOn(boolean periphery){
		peripheryScreenAlwaysOn = periphery;
		editor.putBoolean(preference_periphery_screen_always_on, periphery);
		editor.commit();
	}

	public boolean getAccelerometerActive(){
		return accelerometerActive;
	}

	/**
	 * Calls ForegroundProcessChecker.loadAppEntries before returning the cached count. The count
	 * itself only changes through setAppSpecificSettingsAmount.
	 */
	public int getAppSpecificSettingsAmount(){
		ForegroundProcessChecker.loadAppEntries(this.getApplicationContext());
		return appSpecificSettingsAmount;
	}

	public void setForceScreenAlwaysOnCarDocked(boolean always){
		forceScreenAlwaysOnCarDocked = always;
		editor.putBoolean(preference_force_screen_always_on_car_docked, always);
		editor.commit();
	}

	public void setScreenOnPowerConnected(boolean on){
		screenOnPowerConnected = on;
		editor.putBoolean(preference_screen_on_power_connected, on);
		editor.commit();
	}

	public boolean getForceScreenAlwaysOn(){
		return forceScreenAlwaysOn;
	}

	public void setPermaHudActive(boolean active){
		permaHudActive = active;
		editor.putBoolean(preference_permaHudActive, active);
		editor.commit();
	}

	public boolean getForceScreenAlwaysOnDeskDocked(){
		return forceScreenAlwaysOnDeskDocked;
	}

	public void setPermaHudCpuActive(boolean active){
		permaHudCpuActive = active;
		editor.putBoolean(preference_permaHudCpuActive, active);
		editor.commit();
	}

	public boolean getPeripheryScreenAlwaysOn(){
		return peripheryScreenAlwaysOn;
	}

	public void setPermaHudAccActive(boolean active){
		permaHudAccActive = active;
		editor.putBoolean(preference_permaHudAccActive, active);
		editor.commit();
	}

	public boolean getForceScreenAlwaysOnCarDocked(){
		return forceScreenAlwaysOnCarDocked;
	}

	/**
	 * The order matters: prefs and editor must exist before loadSettings, and logging is
	 * configured only after errorLoggingActive has been loaded.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		loadSettings();
		// DebugLog writes into the app's private files directory, and its switch follows the
		// stored logging setting from startup on.
		DebugLog.directory = getFilesDir().getPath()+"/";
		DebugLog.loggingActive = errorLoggingActive;
		// Only the existence of this sysfs node is recorded; the File object is kept for callers
		// through getLightSensorFile.
		File f = new File ("/sys/devices/virtual/lightsensor/switch_cmd/lightsensor_file_state");
		lightSensorFileExists = f.exists();
		lightSensorFile = f;
		// Without a proximity sensor, compatibility mode and light-sensor use are forced on and
		// persisted at every start, whatever the stored values were.
		if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)){
			enableLightSensorCompatibility();
			this.setUsingLightSensor(true);
		}

	}

	public void setPermaHudVApp(boolean always){
		permaHudVApp = always;
		editor.putBoolean(preference_permaHudVApp, always);
		editor.commit();
	}

	public boolean getScreenOnPowerConnected(){
		return screenOnPowerConnected;
	}

	public void setPermaHudLightSActive(boolean always){
		permaHudLightSActive = always;
		editor.putBoolean(preference_permaHudLightSActive, always);
		editor.commit();
	}

	public boolean getPermaHudActive(){
		return permaHudActive;
	}

	public void setFilterActive(boolean active){
		filterActive = active;
		editor.putBoolean(preference_filterActive, filterActive);
		editor.commit();
	}

	public boolean getPermaHudCpuActive(){
		return permaHudCpuActive;
	}

	/**
	 * Also flips DebugLog's static switch, so logging starts or stops at once, not just after the
	 * next restart.
	 */
	public void setErrorLoggingActive(boolean active){
		errorLoggingActive = active;
		DebugLog.loggingActive = errorLoggingActive;
		editor.putBoolean(preference_errorLoggingActive, errorLoggingActive);
		editor.commit();
	}

	public boolean getPermaHudAccActive(){
		return permaHudAccActive;
	}

	public void setAnimationsDisabled(boolean disabled){
		animationsDisabled = disabled;
		editor.putBoolean(preference_animationsDisabled, animationsDisabled);
		editor.commit();
	}

	public boolean getPermaHudVApp(){
		return permaHudVApp;
	}

	public void setUsingLightSensor(boolean using){
		usingLightSensor = using;
		editor.putBoolean(preference_using_light_sensor, usingLightSensor);
		editor.commit();
	}
	public boolean getPermaHudLightSActive(){
		return permaHudLightSActive;
	}

	public int getPermaHudCpuTextColor(){
		return permaHudCpuTextColor;
	}

	public boolean getFilterActive(){
		return filterActive;
	}

	public int getFilterOpacity(){
		return filterOpacity;
	}

	public boolean getErrorLoggingActive(){
		return errorLoggingActive;
	}

	public boolean getAnimationsDisabled(){
		return animationsDisabled;
	}

}
