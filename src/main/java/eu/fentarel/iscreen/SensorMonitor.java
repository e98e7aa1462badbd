/*
 * Wakes the screen through the light or proximity sensor while it is off, and judges from light
 * and device position whether the screen may lock. registerSensors loads the sensors, the
 * threshold and two stored target positions, vertical and horizontal, from the "prefs" file.
 * onSensorChanged keeps currentValues and lightLevel up to date and holds the screen on with a
 * 5-second wake lock. When wake-up is limited to the initial position, a light event only sets
 * checkPending, and the next accelerometer event decides. unregisterSensors needs registerSensors
 * to have run first, since sensorManager is set there.
 */
package eu.fentarel.iscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public final class SensorMonitor implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor lightSensor;
	
	private Context context;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	CustomCtx appContext;
	private RandomAccessFile lightFile;
	private float lightLevel = 0;
	private float[] currentValues = new float[3];
	private float[] verticalTargetPos = new float[3];
	private float[] horizontalTargetPos = new float[3];
	private int vSensitivity = 3;
	private int hSensitivity = 3;
	/**
	 * Static, so the dark-phase state is shared by all instances and cleared through
	 * resetLightTriggered.
	 */
	private static boolean lightTriggered = false;
	private int threshold = 0;
	private boolean checkPending = false;

	public SensorMonitor(Context ctx) {
		context = ctx;
		appContext = (CustomCtx)context.getApplicationContext();
		powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup");
		// Not reference-counted, so one release undoes any number of acquires.
		wakeLock.setReferenceCounted(false);		
	}

	public static void resetLightTriggered() {
		lightTriggered = false;
	}
	
	private void acquireWakeLock() {
		// Releasing first makes each call start a fresh 5000 ms hold.
		if (wakeLock.isHeld())
			wakeLock.release();
		wakeLock.acquire(5000);		
	}
	
	public final void registerSensors() {		
		if (sensorManager == null) {
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);	
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);			
		}

		if (appContext.getUseLightSensor() || appContext.getWakeUp()) {  
			// Altes Listener deregistrieren
			if(lightSensor != null) sensorManager.unregisterListener(this, lightSensor); 
			if (appContext.getUsingLightSensor()) {
				lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			} else {
				lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			}			
			sensorManager.registerListener(this, lightSensor,SensorManager.SENSOR_DELAY_NORMAL);        	       	
		} else {
			if (lightSensor != null) sensorManager.unregisterListener(this, lightSensor);
		}
		
		DebugLog.log("Sensor Listener Registrieren... Lichtsensor: " + appContext.getUsingLightSensor());
		// The accelerometer is registered on every call, whatever the light settings.
		sensorManager.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_NORMAL);

		// Here the context passed to the constructor, not its application context, must be a
		// CustomCtx.
		threshold = ((CustomCtx)context).getLightSensorThreshold();
		
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Missing keys keep the current values, which start at 0.
		verticalTargetPos[0] = prefs.getFloat("initPos0v", verticalTargetPos[0]);
		verticalTargetPos[1] = prefs.getFloat("initPos1v", verticalTargetPos[1]);
		verticalTargetPos[2] = prefs.getFloat("initPos2v", verticalTargetPos[2]);
		vSensitivity = prefs.getInt("sensitivityv", 3);

		if(!prefs.getBoolean("accelerometerv", false)) {
			// A disabled position gets an x target of -100 and zero tolerance, so its range check
			// only passes for an x reading of exactly -100.
			verticalTargetPos[0] = -100;
			vSensitivity = 0;
		}

		horizontalTargetPos[0] = prefs.getFloat("initPos0h", horizontalTargetPos[0]);
		horizontalTargetPos[1] = prefs.getFloat("initPos1h", horizontalTargetPos[1]);
		horizontalTargetPos[2] = prefs.getFloat("initPos2h", horizontalTargetPos[2]);
		hSensitivity = prefs.getInt("sensitivityh", 3);

		if(!prefs.getBoolean("accelerometerh", false)) {
			horizontalTargetPos[0] = -100;
			hSensitivity = 0;
		}
	}

	public final void setThreshold(int threshold) {
		this.threshold = threshold;
	}	

	// Beschleunigungssensor abmelden
	public final void unregisterSensors() {
		DebugLog.log("Sensoren deaktivieren...");
		sensorManager.unregisterListener(this, accelerometer);
	}

	public final boolean isAccelerometerInRange() { 
		// True when every axis lies within ±sensitivity of either stored position; e.g. with
		// target (0, 9.8, 0) and sensitivity 3, reading (1, 8, -2) is in range, while x = 4 is
		// not.
		return ( (currentValues[0] - vSensitivity <= verticalTargetPos[0] && 
				currentValues[0] + vSensitivity >= verticalTargetPos[0] &&  
				currentValues[1] - vSensitivity <= verticalTargetPos[1] &&  
				currentValues[1] + vSensitivity >= verticalTargetPos[1] &&
				currentValues[2] - vSensitivity <= verticalTargetPos[2] &&
				currentValues[2] + vSensitivity >= verticalTargetPos[2]) 
				||
				(currentValues[0] - hSensitivity <= horizontalTargetPos[0] && 
				currentValues[0] + hSensitivity >= horizontalTargetPos[0] &&  
				currentValues[1] - hSensitivity <= horizontalTargetPos[1] &&  
				currentValues[1] + hSensitivity >= horizontalTargetPos[1] &&
				currentValues[2] - hSensitivity <= horizontalTargetPos[2] &&
				currentValues[2] + hSensitivity >= horizontalTargetPos[2]));
	}

	/**
	 * Measures how far the reading is from the nearer stored position, as the largest axis
	 * deviation in percent of that position's sensitivity; a position with any axis out of range
	 * scores 100, and the smaller of the two results is returned.
	 */
	public final float getDeviationPercent() {
		float deviationInPercent[] = new float[2];
		float abw1 = 0;
		float abw2 = 0;
		float abwd1 = 0;
		float abwd2 = 0;
				
		for (int i = 0; i < 2; i++) {
			float[] tempTargetPos;
			if (i == 0)
				tempTargetPos = verticalTargetPos;
			else
				tempTargetPos = horizontalTargetPos;
			for (int j = 0; j < 3; j++) { 
				float abwx = 0;
				boolean found = true;
				// An axis out of range marks the whole position as 100 and stops checking its
				// other axes.
				if ((i == 0) ? (currentValues[j] - vSensitivity <= tempTargetPos[j]) : (currentValues[j] - hSensitivity <= tempTargetPos[j])) 
					if ((i == 0) ? (currentValues[j] + vSensitivity >= tempTargetPos[j]) : (currentValues[j] + hSensitivity >= tempTargetPos[j])) {
						if (i == 1) abwx = Math.abs(currentValues[j] - tempTargetPos[j]);
						else abwx = Math.abs(tempTargetPos[j] - currentValues[j]);
						if(i == 0) {
							if(abwx > abwd1) abwd1 = abwx;
						}
						else {
							if(abwx > abwd2) abwd2 = abwx;
						}
					}
					else 
						found = false;
					else 
						found = false;					
				if (found == false) deviationInPercent[i] = 100;
				if(deviationInPercent[i] >= 100) break;
			}
			if(deviationInPercent[i] >= 100) continue;
			// abw1 and abw2 stay 0, so this keeps the largest axis deviation, or 0.
			if((i == 0 ? abwd1 : abwd2) > ((i == 0 ? abw1 : abw2)))
				deviationInPercent[i] = (i == 0 ? abwd1 : abwd2 );
			else
				deviationInPercent[i] = ((i == 0 ? abw1 : abw2));				
			if(i == 0) {
				// Example: sensitivity 3 and a largest deviation of 1.5 give 1.5 * 100 / 3 = 50.
				deviationInPercent[i] *= 100;
				deviationInPercent[i] /= vSensitivity;					
			} 
			else {
				deviationInPercent[i] *= 100;
				deviationInPercent[i] /= hSensitivity;										
			}
		}
		if(deviationInPercent[0] > deviationInPercent[1]) return deviationInPercent[1];
		return deviationInPercent[0];		
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// muss da sein sonst grollt die IDE
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if(event.sensor.equals(accelerometer)) {
			currentValues = event.values;
			// checkPending is set by the light branch; registerSensors reloads the settings, the
			// position check runs on this fresh reading, and the accelerometer is dropped again if
			// the screen is still off.
			if(checkPending) {
				registerSensors();
				if (isAccelerometerInRange())
					acquireWakeLock();
				checkPending = false;
				if (!powerManager.isScreenOn())
					unregisterSensors();
			}
		} else if (event.sensor.equals(lightSensor)) {
			// Light events only act while the screen is off and wake-up is on; lightLevel below is
			// still updated on every event.
			if (!powerManager.isScreenOn() && appContext.getWakeUp())  {
				boolean allowLightSensor = true;
				if (appContext.getUsingLightSensor()) {
					// In light-sensor mode a wake needs darkness first: with threshold 10,
					// readings 50, 5, 30 set lightTriggered at 5 and allow the wake at 30.
					if(!lightTriggered && event.values[0] <= threshold) {
						lightTriggered = true;
					}				

					allowLightSensor= event.values[0] > threshold && lightTriggered;
				}

				// A wake needs a reading above the previous one and more than 2000 ms past the
				// time from ISService.getTimeout(); in proximity mode allowLightSensor stays true,
				// so only the rise matters.
				if (event.values[0] > lightLevel && allowLightSensor && (System.currentTimeMillis() - ISService.getTimeout() > 2000)) {			
					if(!powerManager.isScreenOn()) {
						if(appContext.getWakeUpOnlyInInitialPos()) {			
							// The wake decision moves to the next accelerometer event, which
							// checks the device position first.
							checkPending = true;
							registerSensors();				
						} else {
							acquireWakeLock();
						}
					}

					// Cleared after each wake, so the next one again needs a dark phase.
					lightTriggered = false;				
				}
			}

			lightLevel = event.values[0];
		}
	}

	public final boolean shouldLockScreen() {
		DebugLog.debug("Light Sensor: " + appContext.getUseLightSensor() + " - " + appContext.getUsingLightSensor() + " - " + this.lightLevel + " - " + threshold + " - " + appContext.getLightSensorFileExists());
		// Returns false to keep the screen on: in light mode after a file read is tried, when the
		// level is above the threshold; in proximity mode when the reading is 1 or more; and in
		// both modes whenever the light sensor option is off.
		if (appContext.getUsingLightSensor()) {
			// Wenn Wert nicht über Schwelle war bis Bildschirm ausgeschaltet wird: Bildschirm nicht an lassen
			this.readLightSensor();
			if(lightLevel > threshold || !appContext.getUseLightSensor()) {
				return false;
			}
		}
		else
		{
			if(lightLevel >= 1 || !appContext.getUseLightSensor()) {
				return false;
			}

			// Only the proximity path can lock at once, and only while DeviceAdmin holds device
			// admin rights.
			if (appContext.getScreenOffImmediately()) {        		
				DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);			
				if (policyManager.isAdminActive(new ComponentName(context, DeviceAdmin.class)))
					policyManager.lockNow();
				else {						
					DebugLog.log("Error, can not create lock! Missing admin rights");
				}
			}
		}
		return true;
	}

	public final int getLightLevel() {
		return (int)lightLevel;
	}

	public final void readLightSensor() {

		// Nothing is read while the screen is off or without a configured file, so lightLevel
		// keeps its last value.
		if(!appContext.getLightSensorFileExists() || appContext.getLightSensorFile() == null || !powerManager.isScreenOn()) return;  

		if(lightFile == null) {

			try {
				// The file stays open across calls; if opening fails, lightFile stays null, the
				// seek below throws and is caught, and the next call tries again.
				lightFile = new RandomAccessFile(appContext.getLightSensorFile(), "r");
			} catch (FileNotFoundException e) {
				DebugLog.log("Cant open light sensor file!");
			}

		}
		try {        
			// A failed read or parse leaves lightLevel unchanged. seek(0) makes every read,
			// also the one after a failed parse, start at the beginning.
			/* Start lesen am Anfang */
			lightFile.seek(0);
			lightLevel = Float.valueOf(lightFile.readLine());
		} catch (Exception e) {
			DebugLog.log("Error reading file or parsing" +  e);
		}

	}
}
