/*
 * Keeps the screen on while the user's rules say it should, by polling on a background thread and
 * holding a full wake lock when needed. startService obtains the PowerManager, creates the wake
 * lock, applies settings through configure, registers the dock/battery and screen receivers, sets
 * running and starts the thread. Each pass of run sets the lock, the system screen-off timeout,
 * the brightness and the overlay, then sleeps checkInterval ms. Other classes drive the loop
 * through the static fields (paused, dockAllowed, dockMode, sensorMonitor) and their setters.
 * onDestroy clears running so the loop ends, and onCreate arms a restart through AlarmHandler.
 */
package eu.fentarel.iscreen;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class ISService extends Service implements Runnable {

	private KeyguardManager keyguardManager;
	private static PowerManager powerManager;

	/**
	 * Sleep in milliseconds between passes of the loop in run, 2000 until setCheckInterval changes
	 * it.
	 */
	private static int checkInterval = 2000;

	/**
	 * Static so that setCheckInterval can interrupt the current sleep of the running loop.
	 */
	private static Thread workerThread;

	/**
	 * Volatile because onDestroy writes it on the main thread while the worker thread reads it as
	 * its loop condition.
	 */
	private volatile boolean running;

	private DockBroadcastReceiver dockReceiver;
	private ScreenBroadcastReceiver screenReceiver;

	private static CustomCtx appContext;

	public static SensorMonitor sensorMonitor;

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Only stored and returned here, for callers of setTimeout and getTimeout.
	 */
	private static long timeout = 0;
	private static boolean paused = false;
	private static boolean dockAllowed = false;

	public static long getTimeout() {
		return timeout;
	}

	/**
	 * Relies on startService having created workerThread and powerManager. With the screen on, it
	 * creates the sensor monitor if needed and registers its sensors. Otherwise it unregisters
	 * them and drops the wake lock. The interrupt then cuts the current sleep short, so the next
	 * pass starts at once and uses the new interval.
	 */
	public static void setCheckInterval(int interval) {
		// ist der Screen an?
		if (powerManager != null && powerManager.isScreenOn()) {

			// Sensor starten
			if (sensorMonitor == null)
				sensorMonitor = new SensorMonitor(appContext);
			sensorMonitor.registerSensors();
		} else {
			// Sensoren unregistrieren
			if (sensorMonitor != null)
				sensorMonitor.unregisterSensors();

			if (wakeLock != null)
				wakeLock.release();
		}
		checkInterval = interval;
		workerThread.interrupt();
	}

	public static void setTimeout(long timeout) {
		ISService.timeout = timeout;
	}

	/**
	 * Called from startService and again by IntelliScreenOnOffReceiver after the pause flag
	 * changes, so a live service picks up new settings and the paused state. Before startService
	 * has run, powerManager is null, so the sensors are registered without checking the screen.
	 */
	public static void configure(CustomCtx context) {
		ScreenTimeoutSettings.init(context);

		ForegroundProcessChecker.loadAppEntries(context);

		if (sensorMonitor == null)
			sensorMonitor = new SensorMonitor(context);
		else
			sensorMonitor.setThreshold(context.getLightSensorThreshold());

		if (powerManager == null || powerManager.isScreenOn()) {
			sensorMonitor.registerSensors();
		}

		OverlayManager.setup(context, sensorMonitor);
		paused =  context.getServicePaused();
		BackupManager bm = new BackupManager(context);
		// Tells the backup service that settings changed, so the helpers in MyBackupAgent get a
		// chance to back them up.
		bm.dataChanged();
	}

	public static void setDockAllowed(boolean isDockAllowed) {
		dockAllowed = isDockAllowed;
	}

	private void startService() {
		// The running check makes repeat start requests no-ops, so no second thread, wake lock or
		// pair of receivers is created.
		if (!running) {
			DebugLog.verbose("processServiceStart called");

			powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            wakeLock = powerManager
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "IScreen");

			// Not reference counted, so one release fully drops the lock however many times it was
			// acquired, matching the isHeld checks in run.
			wakeLock.setReferenceCounted(false);

			// Applikationscontext merken
			appContext = (CustomCtx) getApplicationContext();

			// Initialisiere IS
			configure(appContext);



			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

			IntentFilter dockIntent = new IntentFilter(Intent.ACTION_DOCK_EVENT);
			dockIntent.addAction(Intent.ACTION_BATTERY_CHANGED);

			registerReceiver(dockReceiver = new DockBroadcastReceiver(), dockIntent);
			registerReceiver(screenReceiver = new ScreenBroadcastReceiver(), filter);
			// running must be true before the thread starts, or run would see false and return at
			// once.
			running = true;
			instance = this;

			workerThread = new Thread(this);
			workerThread.start();
		}
	}

	/**
	 * Last dock state passed to setDockMode. It starts at 0, the value of
	 * Intent.EXTRA_DOCK_STATE_UNDOCKED.
	 */
	private static int dockMode;

	public static void setDockMode(int mode) {
		dockMode = mode;
	}


	/**
	 * Never keeps the screen on while the keyguard restricts input. Otherwise any one of these
	 * keeps it on: periphery always-on, power-connected mode with dockAllowed, or the force
	 * setting for the current dock type. Car dock is tested alone, and every other docked state
	 * uses the desk setting.
	 */
	private boolean shouldScreenStayOn() {
		if (this.keyguardManager.inKeyguardRestrictedInputMode() == false) {
			if (appContext.getPeripheryScreenAlwaysOn()) {
				return true;
			}
			if (appContext.getScreenOnPowerConnected() && dockAllowed) {
				return true;
			}

			if ((dockMode != Intent.EXTRA_DOCK_STATE_UNDOCKED)) {
				if (dockMode == Intent.EXTRA_DOCK_STATE_CAR) {
					if (appContext.getForceScreenAlwaysOnCarDocked()) {
						return true;
					}
				} else {
					if (appContext.getForceScreenAlwaysOnDeskDocked()) {
						return true;
					}
				}
			}

			// Fallback: with the desk, car and power options all off, nothing restricts the
			// screen, so it may stay on. Example: undocked with only the car option on gives
			// false, but undocked with all three off gives true.
			if (!appContext.getForceScreenAlwaysOnDeskDocked()
					&& !appContext.getForceScreenAlwaysOnCarDocked()
					&& !appContext.getScreenOnPowerConnected()) {
				return true;
			}

			return false;
		}
		return false;
	}

	private void scheduleRestart() {

		// On API 19 and above, builds a restart intent marked with the ALARM_RESTART_SERVICE_DIED
		// extra and gives it to AlarmHandler through an immediate message. On older versions
		// nothing is scheduled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Intent restartIntent = new Intent(this, ISService.class);
			restartIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			new AlarmHandler(this, restartIntent, alarmManager).sendEmptyMessageDelayed(0, 0);

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scheduleRestart();
	}

	@Override
	public void onDestroy() {
		// Clearing running ends the loop after its current sleep, and run then releases the wake
		// lock. Both receivers are registered together in startService, so checking dockReceiver
		// covers both.
		super.onDestroy();
		running = false;
		if (dockReceiver != null) {
			unregisterReceiver(dockReceiver);
			unregisterReceiver(screenReceiver);
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		DebugLog.verbose("onStart called");

		startService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.verbose( "onStartCommand called");

		// START_STICKY lets the system recreate the service with a null intent, which skips the
		// extra check and just starts the service.
		if (intent != null) {
			boolean naturalDeath = intent.getBooleanExtra(
					"ALARM_RESTART_SERVICE_DIED", false);

			if (naturalDeath) {
				DebugLog.verbose(
						"onStartCommand after ALARM_RESTART_SERVICE_DIED");

				// A restart alarm that finds the service alive only arms the next restart and does
				// not start it again.
				if (running) {
					DebugLog.verbose(
							"Service already running - return immediately...");

					scheduleRestart();
					return START_STICKY;
				}
			}
		}
		DebugLog.verbose("Service Create");

		startService();

		return START_STICKY;
	}

	public static ISService instance = null;

	@Override
	public void run() {
		while (running) {
			// Ist der Screen ueberhaupt an?
			if (paused || !powerManager.isScreenOn()) {
				if (wakeLock.isHeld()) {
					DebugLog.info("Screen darf ausgehen, wurde durch Pausemodus freigegeben.");
					wakeLock.release();
				}
				if (ScreenTimeoutSettings.getScreenOffTimeout() != appContext.getScreenTimeout())
					ScreenTimeoutSettings.setScreenOffTimeout((int) appContext.getScreenTimeout());
				DebugLog.verbose("Der Service ist momentan pausiert!");
			} else {
				// Pruefen, ob wir den Screen ausgehen lassen duerfen
				boolean state = false;

				// Order of the checks: no active rule, then the sensor monitor asking to lock
				// (dark), then the periphery power/dock rules, then an important foreground app,
				// then the accelerometer position, then force-always-on. The first check that
				// matches decides.
				if (shouldScreenStayOn() == false) {

					DebugLog.info("Alle Regeln inaktiv!");
					state = false;
				} else {

					if (sensorMonitor.shouldLockScreen() == true) {
						DebugLog.verbose("Lichtsensor aktiv : isDark true");
						state = false;
					}
					else {
						// Power- und Dock-Regeln werden nur bei aktivem Periphery-Modus geprueft
						if (appContext.getPeripheryScreenAlwaysOn()) {
							if (appContext.getScreenOnPowerConnected() && dockAllowed) {
								state = true;
							} else if ((dockMode != Intent.EXTRA_DOCK_STATE_UNDOCKED)) {
								if (dockMode == Intent.EXTRA_DOCK_STATE_CAR) {

									if (appContext.getForceScreenAlwaysOnCarDocked()) {
										DebugLog.verbose("CarDock: aktiv");
										state = true;

									}
								} else {

									if (appContext.getForceScreenAlwaysOnDeskDocked()) {
										DebugLog.verbose("DeskDock: aktiv");
										state = true;
									}
								}
							}
						}

						if (!state) {
							if (ForegroundProcessChecker
									.isImportantProcessInForeground(this)) {
								state = true;
							} else if (sensorMonitor.isAccelerometerInRange()) {
								DebugLog.verbose("Sensor: in Initial-Position");
								state = true;
							} else if (appContext.getForceScreenAlwaysOn()) {
								DebugLog.verbose("Screen: immer aktiv");
								state = true;
							}
						}

					}

				}
				// Acquire or release only on a change of state, so the lock is not taken again on
				// every pass.
				if (state) {
					if (!wakeLock.isHeld()) {

						wakeLock.acquire();

						DebugLog.info("Screen bleibt an");
					}
				} else {
					if (wakeLock.isHeld()) {

						DebugLog.info("Screen darf ausgehen");
						wakeLock.release();

					}
				}
				DebugLog.info("Is held "
						+ wakeLock.isHeld());

					if (appContext == null)
						appContext = (CustomCtx) getApplication();

					DebugLog.info("Service:state "
							+ ForegroundProcessChecker.foregroundTimeout
							+ "-timeout "
							+ appContext.getScreenTimeout()+"-current "+ScreenTimeoutSettings.getScreenOffTimeout());

					// A foregroundTimeout of -1 means there is no per-app timeout to apply. Then,
					// or when no stay-on rule holds, the user's configured timeout is written
					// back.
					if (ForegroundProcessChecker.foregroundTimeout != -1 && shouldScreenStayOn()) {

						// When the sensor monitor asks to lock the screen, the user's timeout wins
						// even over the foreground app's timeout.
						if (sensorMonitor.shouldLockScreen()) {
							if (ScreenTimeoutSettings.getScreenOffTimeout() != appContext.getScreenTimeout())
								ScreenTimeoutSettings.setScreenOffTimeout((int) appContext.getScreenTimeout());
						} else {

							if ( ScreenTimeoutSettings.getScreenOffTimeout() !=   ForegroundProcessChecker.foregroundTimeout ) {
								ScreenTimeoutSettings.setScreenOffTimeout(ForegroundProcessChecker.foregroundTimeout);
							}
						}
					} else {
						if ( ScreenTimeoutSettings.getScreenOffTimeout() !=  appContext.getScreenTimeout()) {
							ScreenTimeoutSettings.setScreenOffTimeout((int) appContext.getScreenTimeout());
						}
					}




			// The foreground app's brightness applies only while the stay-on rules hold. Otherwise
			// -1f is passed.
			if (shouldScreenStayOn()) {
				ScreenBrightnessActivity.setBrightness(ForegroundProcessChecker.foregroundBrightness, this, false);
			} else
				ScreenBrightnessActivity.setBrightness(-1f, this, false);

				OverlayManager.refresh();


			}

			// An interrupt from setCheckInterval lands here, and the loop then checks the state
			// again at once.
			try {
				Thread.sleep(checkInterval);
			} catch (InterruptedException e) {
				DebugLog.info("Thread sleep im Service unterbrochen");
			}
		}
		// A destroyed service lets the screen go off again.
		wakeLock.release();
	}
}
