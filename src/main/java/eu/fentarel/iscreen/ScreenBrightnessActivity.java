package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Hilfsactivity, um den Bildschirm z.B. vom receiver zu dimmen.
 *
 */
public class ScreenBrightnessActivity extends Activity {
    /**
     * Static state lives for the process and is shared by all callers. It resets to 0 and false
     * when the process restarts.
     */
    private static long lastChangeTime = 0;
    private static boolean brightnessApplied = false;

    /**
     * Setzt die Systemhelligkeit (negativer Wert = automatischer Modus) und
     * startet diese Activity, um den Wert auf das Fenster anzuwenden.
     *
     * @param context der aktuelle Context
     */
    public static void setBrightness(float brightnessValue, Context context, boolean ignoreTimeout) {
        // -1 means "return to automatic". Until a manual value has been applied, this request is
        // ignored, so the user's own mode is left alone.
        if (brightnessValue == -1f && !brightnessApplied) {
            // beim ersten Mal wird die Helligkeit NIEMALS zurückgesetzt!
            return;
        }
        // Changes are throttled to one per 5000 ms unless ignoreTimeout is set.
        if (lastChangeTime + 5000 > System.currentTimeMillis() && !ignoreTimeout) {
            // innerhalb von 5 Sekunden nach der letzten Aenderung wird nichts geaendert
            return;
        }
        // Converts a 0 to 1 fraction to the 0 to 255 system scale, so 0.5 becomes 127. Values of 0
        // or below are raised to 1 so the screen never goes fully dark.
        int brightness = (int) (brightnessValue * 255);
        try {
            if (brightness <= 0) {
                brightness = 1;
            }
            ContentResolver resolver = context.getContentResolver();
            // pruefen, ob sich tatsächlich was geändert hat
            if (Settings.System
                    .getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // automatic mode
                if (brightnessValue == -1) {
                    return; // bereits im automatischen Modus
                }
            } else {
                // manual mode
                if (Settings.System
                        .getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
                    != brightness || brightnessValue == -1) {
                } else {
                    return; // bereits der gleiche brightness wert
                }
            }
            // The timestamp and flag are updated only when a change is actually written.
            lastChangeTime = System.currentTimeMillis();
            brightnessApplied = true;
            if (brightnessValue < 0) {
                // automatisches Modus
                Settings.System.putInt(resolver,
                                                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                // After returning to automatic, a further -1 is ignored again until a manual value
                // is set.
                brightnessApplied = false;
            } else {
                // manueel, festen Wert setzen
                Settings.System.putInt(resolver,
                                                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(resolver,
                                                        Settings.System.SCREEN_BRIGHTNESS,
                                                        brightness);
            }
            // The activity is started so the value also reaches a window at once. NEW_TASK is
            // required because the caller may be a receiver or service context.
            Intent i = new Intent(context, ScreenBrightnessActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(BRIGHTNESS_VALUE, brightnessValue);
            context.startActivity(i);
        } catch (Exception e) {

            DebugLog.log("Fehler in Screen Brightness activity!!" + e.getMessage());
        }
    }

    private static final String BRIGHTNESS_VALUE = "brightness_value";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler hand = new Handler();
        // Defaults to 0 if the extra is missing. A negative value such as -1 makes the window
        // follow the system brightness.
        float screenBrightness = getIntent().getFloatExtra(BRIGHTNESS_VALUE, 0);
        // die Helligkeit auf das Fenster anwenden
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = screenBrightness;
        getWindow().setAttributes(params);
        // The posted runnable runs 1 ms later, after the window attributes above have been
        // applied.
        hand.postDelayed(new ScreenBrightnessFinisher(this), 1);
    }
}
