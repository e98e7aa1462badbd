/*
 * Shows the main screen of seven setting rows, each with a status line, and opens the matching
 * settings fragment when a row is tapped. In a two-pane layout, recognised by the presence of
 * detail_fragment_container, the fragment is swapped into that container and the tapped row is
 * highlighted. In a single-pane layout the rows slide out instead, and the choice is kept in the
 * static currentFragment. onCreate binds the rows, fills the status texts from the application
 * context and prefs, counts launches for the quick setup and the rating dialog, and sets up
 * billing. onResume makes sure the background service runs, reconfigures it, slides the rows back
 * in and refreshes the texts.
 */
package eu.fentarel.iscreen;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import billing.sku.BillingManager;

import eu.pyrobytestudio.intelliscreen.full.R;

import fragments.AccelerometerActivity;
import fragments.AppListFragment;
import fragments.ExtendedSettingsFragment;
import fragments.LightsensorActivity;
import fragments.NotificationActivity;
import fragments.PeripherieFragment;
import fragments.Refreshable;
import fragments.ScreenTimeoutActivity;

/**
 * Hauptoberflaeche mit den Einstellungskategorien.
 */
public class ProjectIntelliScreenActivity extends FragmentActivity implements View.OnClickListener, Refreshable {
    /**
     * Slide duration in milliseconds. onResume overwrites it with 0 when animations are disabled
     * and with 500 otherwise, so the 250 only holds until the first onResume.
     */
    int animationDuration = 250;
    TableRow accelerometerRow;
    TableRow appListRow;
    TableRow screenTimeoutRow;
    TableRow extendedSettingsRow;
    TableRow peripherieRow;
    TableRow notificationRow;
    TableRow lightSensorRow;
    private CustomCtx appContext;
    /**
     * The seven rows in display order, built in onCreate and walked by highlightMainRow; it stays
     * null until onCreate has run.
     */
    private TableRow[] mainRows;

    /**
     * Static, so it outlives a single instance and is shared by every instance of this activity;
     * it holds the fragment chosen by the last row click.
     */
    public static Fragment currentFragment;

    /**
     * alle Labels mit Text zu füllen
     */
    private void updateStatusTexts() {
        // Any lookup that returns null, such as a layout without one of the status labels, ends in
        // the NullPointerException catch below. That catch silently leaves the label being filled
        // and all later labels untouched.
        try {
            TextView[] statusTexts = {
                    (TextView) findViewById(R.id.status1),
                    (TextView) findViewById(R.id.status2),
                    (TextView) findViewById(R.id.status3),
                    (TextView) findViewById(R.id.status4),
                    (TextView) findViewById(R.id.status5),
                    (TextView) findViewById(R.id.status6),
                    (TextView) findViewById(R.id.status7)
            };
            // Texte ändern
            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // The accelerometer counts as active when either of the two prefs flags is set; both
            // default to false when missing.
            boolean accelerometerHvActive = prefs.getBoolean("accelerometerv", false) || prefs
                    .getBoolean("accelerometerh", false);
            statusTexts[0].setText(accelerometerHvActive ? R.string.acceleromterActive :
                    R.string.acceleromterInactive); // Umschalten zwischen Aktiv/Deaktiv
            // Text der App Specific Settings

            statusTexts[1].setText(appContext.getAppSpecificSettingsAmount() + " " +
                    loadString(R.string.appSpecifigSettingsMsg));
            // The timeout is stored in milliseconds and shown with integer division: 30000 shows
            // "30" and 1500 shows "1".
            statusTexts[2].setText((appContext.getScreenTimeout() / 1000) + " " + loadString(
                    R.string.seconds));
            statusTexts[3].setText(appContext
                    .getStartServiceOnBoot() ? loadString(
                    R.string.startOnBootActive) : loadString(
                    R.string.startOnBootInactive));
            // Umschalten des Textes
            // je nach Peripherietyp wird der Text ermittelt
            byte peripherieActive = 0;
            // Counts how many of the three dock and power options are on, giving 0 to 3; for
            // example, only desk dock on yields "1" followed by the label.
            peripherieActive += (appContext.getForceScreenAlwaysOnDeskDocked() ? 1 : 0);
            peripherieActive += (appContext.getForceScreenAlwaysOnCarDocked() ? 1 : 0);
            peripherieActive += (appContext.getScreenOnPowerConnected() ? 1 : 0);
            statusTexts[4].setText(peripherieActive + " " + loadString(
                    R.string.peripherieSettingsActive));
            // notif stuff
            statusTexts[5].setText(
                    (appContext.getPermaHudActive() ? loadString(R.string.hudActiveInfo)
                            : loadString(R.string.hudInactiveInfo)) + ", "
                            + (appContext.getFilterActive() ? loadString(R.string.filterActiveInfo)
                            : loadString(R.string.filterInactiveInfo)) + ", "
                            + loadString(R.string.newApp) + " "
                            + (appContext.getShowNotifOnAppInstall() ? loadString(R.string.aktiv)
                            : loadString(R.string.inaktiv)));
            // ls stuff
            statusTexts[6].setText(
                    (appContext.getUseLightSensor() ? loadString(R.string.lightSActive)
                            : loadString(R.string.lightSInactive)) + ", "
                            + (appContext.getWakeUp() ? loadString(R.string.aufwecken) + " " + loadString(
                            R.string.aktiv)
                            : loadString(R.string.aufwecken) + " " + loadString(
                            R.string.inaktiv)));
        } catch (NullPointerException e) {
            // fehlende Views werden ignoriert
        }
    }

    /**
     * Resolves a string resource through this activity's resources; used to assemble the mixed
     * number-and-text status lines.
     */
    private String loadString(int id) {
        return getResources().getString(id);
    }

    /**
     * Event, wenn eine Reihe geklickt wurde
     */
    @Override
    public void onClick(View v) {
        Fragment toLoad = null; // das Fragment das anschließend geladen wird
        if (v.equals(accelerometerRow)) {
            toLoad = new AccelerometerActivity();
        } else if (v.equals(appListRow)) {
            toLoad= new AppListFragment();
        } else if (v.equals(screenTimeoutRow)) {
            toLoad= new ScreenTimeoutActivity();
        } else if (v.equals(extendedSettingsRow)) {
            toLoad= new ExtendedSettingsFragment();
        } else if (v.equals(peripherieRow)) {
            toLoad= new PeripherieFragment();
        } else if (v.equals(notificationRow)) {
            toLoad= new NotificationActivity();
        } else if (v.equals(lightSensorRow)) {
            toLoad= new LightsensorActivity();
        }
        // das Hauptfragment in den Container dieser Activity laden
        if (findViewById(R.id.detail_fragment_container) != null) {
            // Two-pane layout: the new fragment replaces whatever is in the detail container right
            // away, and the tapped row is highlighted.
            currentFragment = toLoad;
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container,
                                                                   toLoad).commit();
            highlightMainRow(v);
        } else {
            // Single-pane layout: nothing is loaded here. While a slide is running, further taps
            // are dropped; otherwise the choice is stored and the rows slide with the tapped row
            // first.
            if (animating) {
                // animation is currently running, ignore clicking click events
                return;
            }
            currentFragment = toLoad;
            // slideRows treats its first argument as the row to push right and the other six as
            // rows to push left, so each branch lists the tapped row first followed by the
            // remaining six.
            if (v.equals(accelerometerRow)) {
                slideRows(accelerometerRow, appListRow, screenTimeoutRow, extendedSettingsRow,
                          peripherieRow, notificationRow, lightSensorRow);
            } else if (v.equals(appListRow)) {
                slideRows(appListRow, accelerometerRow, screenTimeoutRow, extendedSettingsRow,
                          peripherieRow, notificationRow, lightSensorRow);
            } else if (v.equals(screenTimeoutRow)) {
                slideRows(screenTimeoutRow, accelerometerRow, appListRow, extendedSettingsRow,
                          peripherieRow, notificationRow, lightSensorRow);
            } else if (v.equals(extendedSettingsRow)) {
                slideRows(extendedSettingsRow, accelerometerRow, appListRow, screenTimeoutRow,
                          peripherieRow, notificationRow, lightSensorRow);
            } else if (v.equals(peripherieRow)) {
                slideRows(peripherieRow, accelerometerRow, appListRow, screenTimeoutRow,
                          extendedSettingsRow, notificationRow, lightSensorRow);
            } else if (v.equals(notificationRow)) {
                slideRows(notificationRow, accelerometerRow, appListRow, screenTimeoutRow,
                          extendedSettingsRow, peripherieRow, lightSensorRow);
            } else if (v.equals(lightSensorRow)) {
                slideRows(lightSensorRow, accelerometerRow, appListRow, screenTimeoutRow,
                          extendedSettingsRow, peripherieRow, notificationRow);
            }
        }
    }

    /**
     * die Reihe in der Hauptoberfläche hervorheben und andere diese dezent unscheinbar machen
     */
    public void highlightMainRow(View v) {
        // View.setAlpha exists only from API level 11, so older devices get no highlighting. The
        // tapped row goes to full opacity and every other row to half; for example, tapping the
        // third row leaves it at 1.0 and the other six at 0.5.
        if (Build.VERSION.SDK_INT >= 11) {
            // diese Wiedererkennung gibt es erst ab Android ver. 3.0
            for (TableRow row : mainRows) {
                if (!row.equals(v)) {
                    row.setAlpha(0.5f);
                } else {
                    row.setAlpha(1.0f);
                }
            }
        }
    }

    /* Callback fuer Returning vom Billing Dialog */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the billing manager unfiltered, whatever its request code.
        BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the same RGBA_8888 format and dithering flag as onCreate, again once the window is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pixelformat und Dithering setzen
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Guards onClick against taps during a slide and is reset to false in onResume. It is
     * package-private, so classes in this package can change it.
     */
    boolean animating = false;


    /**
     * Die gewaehlte Reihe wird nach rechts geschoben, die anderen Reihen
     * werden nach links aus dem Layout geschoben.
     */
    private void slideRows(TableRow... rows) {
        // Distances come from accelerometerRow alone, so all rows are assumed to share its left
        // and right edges. showSlide moves the clicked row right by its width: with left=0 and
        // right=720 it goes from 0 to 720, while hideSlide moves the others from 0 to -720.
        TranslateAnimation showSlide = new TranslateAnimation(accelerometerRow.getLeft(),
                                                         accelerometerRow.getRight(),
                                                         0.0f, 0.0f);
        // Ends one row width left of the start. All six non-tapped rows share the single hideSet
        // built from this, so they move in step.
        TranslateAnimation hideSlide = new TranslateAnimation(accelerometerRow.getLeft(),
                                                          accelerometerRow.getLeft()
                                                          - accelerometerRow.getRight(), // to
                                                          0.0f, 0.0f);
        // die Dauer bestimmen
        showSlide.setDuration(animationDuration);
        // Fill-after keeps each row at its end position when the slide finishes, so rows stay off
        // screen instead of snapping back.
        showSlide.setFillAfter(true);
        hideSlide.setDuration(animationDuration);
        hideSlide.setFillAfter(true);
        // verschiedene set für hiden oder show
        AnimationSet showSet = new AnimationSet(true);
        showSet.setFillAfter(true);
        showSet.addAnimation(showSlide);
        AnimationSet hideSet = new AnimationSet(true);
        hideSet.addAnimation(hideSlide);
        hideSet.setFillAfter(true);
        // die Animation jetzt tatsächlich starten
        rows[0].startAnimation(showSet);
        rows[1].startAnimation(hideSet);
        rows[2].startAnimation(hideSet);
        rows[3].startAnimation(hideSet);
        rows[4].startAnimation(hideSet);
        rows[5].startAnimation(hideSet);
        rows[6].startAnimation(hideSet);
        // The listener goes on the tapped row's slide, so its callbacks follow that row's
        // animation; it is given this activity to act on.
        showSlide.setAnimationListener(new ProjectAnimationListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixelformat und Dithering setzen
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // das Layout laden
        setContentView(R.layout.main);
        // In the two-pane layout the accelerometer fragment is shown from the start, matching the
        // row highlighted further down.
        if (findViewById(R.id.detail_fragment_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_fragment_container, new AccelerometerActivity()).commit();
        }
        // die Reihen entsprechend verbinden mit den Variablen
        accelerometerRow = (TableRow) findViewById(R.id.row1);
        // Every row reports to onClick, which tells the rows apart by comparing the clicked view
        // with these fields.
        accelerometerRow.setOnClickListener(this);
        appListRow = (TableRow) findViewById(R.id.row2);
        appListRow.setOnClickListener(this);
        screenTimeoutRow = (TableRow) findViewById(R.id.row3);
        screenTimeoutRow.setOnClickListener(this);
        extendedSettingsRow = (TableRow) findViewById(R.id.row4);
        extendedSettingsRow.setOnClickListener(this);
        peripherieRow = (TableRow) findViewById(R.id.row5);
        peripherieRow.setOnClickListener(this);
        notificationRow = (TableRow) findViewById(R.id.row6);
        notificationRow.setOnClickListener(this);
        lightSensorRow = (TableRow) findViewById(R.id.row7);
        lightSensorRow.setOnClickListener(this);
        mainRows = new TableRow[]{accelerometerRow,
                appListRow,
                screenTimeoutRow,
                extendedSettingsRow,
                peripherieRow,
                notificationRow,
                lightSensorRow,};
        if (findViewById(R.id.detail_fragment_container) != null) {
            // tablet oder so landscape mode
            highlightMainRow(accelerometerRow);
            // standardmäßig bekommt das erste Element den Fokus
        }
        // The application object must be a CustomCtx or this cast throws. It is assigned before
        // updateStatusTexts, which reads from it.
        appContext = (CustomCtx) getApplicationContext();
        // Status (Aktiv etc.) der aktuellen Einstellungen darstellen
        updateStatusTexts();
        // Startzaehler fuer Quick Setup und Bewertungsdialog
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The launch counter starts at 1 when absent. The first launch reads 1, opens quick setup
        // and stores 2. The fifth launch reads 5, shows the rating dialog and stores 6. After that
        // the count is above 5, so nothing shows and the value is no longer written.
        int count = prefs.getInt("bewertungsCount", 1);
        if (count == 1) {
            // erster start!
            startActivity(new Intent(this, QuickSetupActivity.class));
        } else if (count == 5) {
            // Bitte Bewerte mich 
            new AlertDialog.Builder(this).setMessage(getString(
                    R.string.bewerten)).setNegativeButton(getString(R.string.neinDanke), null) // kein Klick
                    .setPositiveButton(getString(
                            R.string.yesGooglePlay), new RateDialogClickListener(this))
                    .show();
        }
        if (count <= 5) {
            SharedPreferences.Editor edit = prefs.edit();
            count++;
            edit.putInt("bewertungsCount", count);
            // commit writes synchronously, so the new count is saved before onCreate goes on.
            edit.commit();
        }
        // kleiner Delay
        new Handler().postDelayed(new AnimateViewsRunnable(this), 25);
        // Listener fuer das Billing System
        BillingManager.getInstance().setup(this, new ProjectActivityListener(this));
    }

    @Override
    protected void onDestroy() {
        // Releases the billing manager that was set up at the end of onCreate.
        super.onDestroy();
        // Service fuer das Billing System...
        BillingManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        // den Service starten, falls dieser noch nicht läuft
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Running services are scanned by class name so that ISService is started only when
        // absent. configure runs either way, so changed settings reach the service.
        boolean serviceAlreadyRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("eu.fentarel.iscreen.ISService".equals(service.service.getClassName())) {
                // service ist schon am laufen
                serviceAlreadyRunning = true;
                break;
            }
        }
        if (!serviceAlreadyRunning) {
            startService(new Intent(this, ISService.class));
        }
        // den Service neu konfigurieren
        ISService.configure((CustomCtx) getApplicationContext());
        // optionale Animationsgeschwindigkeit laden
        if (appContext.getAnimationsDisabled()) {
            // A zero duration makes the slides below, and later slides in slideRows, jump straight
            // to their end state.
            animationDuration = 0;
        } else {
            // die Hauptreihen wieder einfahren
            animationDuration = 500;
        }
        // Reverses the exit slides. With left=0 and right=720, showSlide goes from 720 back to 0
        // and hideSlide from -720 to 0, so every row lands at its layout position.
        TranslateAnimation showSlide = new TranslateAnimation(accelerometerRow.getRight(), // from
                                                         accelerometerRow.getLeft(), // to
                                                         0.0f, 0.0f);
        TranslateAnimation hideSlide = new TranslateAnimation(accelerometerRow.getLeft()
                                                          - accelerometerRow.getRight(),
                                                          // from
                                                          accelerometerRow.getLeft(), // to
                                                          0.0f, 0.0f);
        // die Dauer bestimmen
        showSlide.setDuration(animationDuration);
        showSlide.setFillAfter(true);
        hideSlide.setDuration(animationDuration);
        hideSlide.setFillAfter(true);
        // verschiedene Set für hiden oder show
        AnimationSet showSet = new AnimationSet(true);
        showSet.addAnimation(showSlide);
        showSet.setFillAfter(true);
        AnimationSet hideSet = new AnimationSet(true);
        hideSet.addAnimation(hideSlide);
        hideSet.setFillAfter(true);
        // die Animation jetzt tatsächlich starten
        accelerometerRow.startAnimation(showSet);
        // Sets alternate here whichever row was tapped. Accelerometer, screen timeout,
        // notification and extended settings slide in from the right; the other three come in from
        // the left.
        appListRow.startAnimation(hideSet);
        screenTimeoutRow.startAnimation(showSet);
        peripherieRow.startAnimation(hideSet);
        notificationRow.startAnimation(showSet);
        lightSensorRow.startAnimation(hideSet);
        extendedSettingsRow.startAnimation(showSet);
        updateStatusTexts();
        // Clears the tap guard so rows accept clicks again after returning to this screen.
        animating = false;
        super.onResume();
        // Usage stats access is checked from API 21 on. Without it, a toast explains the need and
        // the system usage access settings open, on every resume until access is granted.
        if (Build.VERSION.SDK_INT >= 21 && !WidgetUtils.hasUsageStatsAccess(this)) {
            // usage stats access fehlt
            // -> Hinweis und direkt zu den Einstellungen
            Toast.makeText(this, getString(R.string.permissionUsageStat), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @Override
    public final void refresh() {
        // Acts only in the two-pane layout, replacing the detail pane with a new light sensor
        // fragment; in single-pane it does nothing.
        if (findViewById(R.id.detail_fragment_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_fragment_container, new LightsensorActivity()).commit();
        }
    }

}
