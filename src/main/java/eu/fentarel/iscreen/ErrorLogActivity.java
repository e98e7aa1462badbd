/*
 * Screen with one button that toggles error logging. Turning logging on records a snapshot of the
 * current settings into DebugLog. Turning it off opens the collected log as an HTML page in a
 * browser, built from a template with "${value}" replaced by the log text. The button label is
 * recomputed after every click from the stored setting in CustomCtx.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.net.URLEncoder;

public class ErrorLogActivity extends Activity implements View.OnClickListener{

	private Button reportButton;
	private CustomCtx settings;
	/**
	 * The label shows the action the next click will take: activate while logging is off, submit
	 * while it is on.
	 */
	private int activateLabelRes = R.string.activateErrorLogging;
	private int submitLabelRes = R.string.submitErrorLog;

	/**
	 * Reads the persisted flag instead of keeping a local copy, so the label matches the setting
	 * even if it was changed elsewhere.
	 */
	private void updateButtonText(){
		reportButton.setText(settings.getErrorLoggingActive() ? submitLabelRes : activateLabelRes);
	}

	@Override
	public void onClick(View view) {
		// Only the report button is wired to this listener, but the check keeps other views from
		// toggling the setting.
		if(reportButton.equals(view)){
			if(settings.getErrorLoggingActive()){ //Wenn der Logging Modus momentan mit dem Klick deaktiviert werden soll...
				settings.setErrorLoggingActive(false); //Nun Logging speichern

				Intent i = new Intent();
				// Three fixed browser components are tried in turn. Each failure is logged and the
				// next is started, and a toast is shown only if all three fail.
				i.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));

				i.setAction(Intent.ACTION_VIEW);

				String template = WidgetUtils.readErrorTemplate(getApplicationContext());

				template = template.replace("${value}", DebugLog.getLog());

				// URLEncoder turns spaces into '+', which a data URI would keep literally, so each
				// '+' becomes %20. A literal plus in the log was already encoded as %2B, so only
				// spaces change: "a b" becomes "a+b" and then "a%20b".
				i.setData(Uri.parse("data:text/html,"+URLEncoder.encode(template).replaceAll("\\+", "%20")));

				try {
					startActivity(i); //Im Standardbrowser öffnen
				} catch (Exception e) {
					DebugLog.log("Browser konnte nicht gestartet werden!");
					i.setComponent(new ComponentName("com.google.android.browser", "com.android.browser.BrowserActivity"));
					try {
						startActivity(i);
					} catch (Exception e2) {
						DebugLog.log("Browser konnte nicht gestartet werden!");
						//chrome?
						i.setComponent(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"));
						try {
							startActivity(i); //in chrome?
						} catch (Exception e3) {
							DebugLog.log("Kein kompatibler Browser gefunden!");
							// Uses the application context for the toast, so it does not depend on
							// this activity's window.
							Toast.makeText(settings, "Error occurred: Code 500. Please contact support via Mail (support@vendor.example) or the contact page at the extended settings dialog at IntelliScreen. Thanks!", Toast.LENGTH_LONG).show();
						}
					}
				}
			}else{
				// Logging is switched on first, so that the settings snapshot written below goes
				// into the now active log.
				settings.setErrorLoggingActive(true);
				String tempString = "";
				tempString+="PermaHudAccActive=" + settings.getPermaHudAccActive() + " \n";
				tempString+="PermaHudActive=" + settings.getPermaHudActive() + " \n";
				tempString+="PermaHudCpuActive=" + settings.getPermaHudCpuActive() + " \n";
				tempString+="PermaHudLightSActive=" + settings.getPermaHudLightSActive() + " \n";
				tempString+="PermaHudVAppActive=" + settings.getPermaHudVApp() + " \n";
				tempString+="UsingLightSensor=" + settings.getUsingLightSensor() + " \n";
				tempString+="AccelerometerActive=" + settings.getAccelerometerActive() + " \n";
				// This getter also calls ForegroundProcessChecker.loadAppEntries before returning
				// the count, so the snapshot reflects freshly loaded entries.
				tempString+="AmountOfAppSpecificSettings=" + settings.getAppSpecificSettingsAmount() + " \n";
				tempString+="BildschirmSofortAus=" + settings.getScreenOffImmediately() + " \n";
				tempString+="LightSGrenzwert=" + settings.getLightSensorThreshold() + " \n";
				tempString+="pForceScreenAlwaysOn=" + settings.getForceScreenAlwaysOn() + " \n";
				tempString+="pForceScreenAlwaysOnCarDockedState=" + settings.getForceScreenAlwaysOnCarDocked() + " \n";
				tempString+="pForceScreenAlwaysOnDeskDockedState=" + settings.getForceScreenAlwaysOnDeskDocked() + " \n";
				tempString+="pPeripherieScreenAlwaysOn=" + settings.getPeripheryScreenAlwaysOn() + " \n";
				tempString+="SensitivityLightSensor=" + settings.getLightSensorSensitivity() + " \n";
				tempString+="WakeUp=" + settings.getWakeUp() + " \n";
				tempString+="UseLightS=" + settings.getUseLightSensor() + " \n";
				tempString+="PscreenTimeOut=" + settings.getScreenTimeout() + " \n";
				tempString+="StartServiceOnBoot=" + settings.getStartServiceOnBoot() + " \n";
				DebugLog.logSettings(tempString);
			}
		}
		// Runs after either branch, so the label flips to match the setting that was just saved.
		updateButtonText();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_report);

		reportButton = (Button) this.findViewById(R.id.errorBtn);
		reportButton.setOnClickListener(this);

		settings = (CustomCtx)this.getApplicationContext();
		updateButtonText();
	}

}
