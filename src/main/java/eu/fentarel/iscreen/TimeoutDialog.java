/*
 * Builds the per-app settings dialog: a choice of active, customized timeout or ignore, minutes
 * and seconds wheels for the timeout, and an optional brightness level. show inflates the layout,
 * restores saved values from SharedPreferences and wires up the listener classes, which read and
 * write this object's package-private fields. setTimeout turns the wheels' values into
 * timeoutMillis, and because it touches saveButton, show must have run first.
 */
package eu.fentarel.iscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import eu.pyrobytestudio.intelliscreen.full.R;

import kankan.wheel.demo.NumericWheelAdapter;
import kankan.wheel.demo.WheelView;

public final class TimeoutDialog
{
  AppEntry app;
  /**
   * Milliseconds chosen on the wheels, set by setTimeout; SaveClickListener and FadeCheckListener
   * compare it with 1000.
   */
  int timeoutMillis;
  boolean saved = false;
  WheelView secondsWheel;
  WheelView minutesWheel;
  Context context;
  /**
   * True while a drag on the minutes wheel lasts (WheelStateListener);
   * TimeoutWheelChangedListener skips recomputing while it is set.
   */
  boolean scrolling;
  /**
   * True only while WheelStateListener.onScrollingFinished is calling setTimeout.
   */
  boolean updating;
  Button saveButton;
  private View dialogView;

  public TimeoutDialog(Context context, AppEntry app)
  {
    this.context = context;
    this.app = app;
  }

  private void setupWheel(WheelView wheel)
  {
    wheel.addChangingListener(new NoOpWheelListener(this));
  }

  protected final void setTimeout(int mins, int secs)
  {
    // The save button is dimmed to alpha 45 when WidgetUtils.isTrialAllowed returns true, and is
    // fully opaque otherwise.
    boolean enabled = WidgetUtils.isTrialAllowed(mins, secs);

    if (enabled) {
      saveButton.getBackground().setAlpha(45);
    }
    else {
      saveButton.getBackground().setAlpha(255);
    }

    // Example: 2 minutes 30 seconds give 1000 × 150 = 150000.
    this.timeoutMillis = (1000 * (60 * mins + secs));
  }

  public final void show(DialogInterface.OnDismissListener saveListener) {
    final Dialog dialog = new Dialog(context);
    // Private file named prefs; SaveClickListener writes to this same instance.
    final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    dialog.setTitle(app.getLabel());

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dialogView = inflater.inflate(R.layout.app_auswahl_dialog, null);

    dialog.setContentView(dialogView);
    dialog.show();

    minutesWheel = (WheelView)dialogView.findViewById(R.id.mins);
    NumericWheelAdapter minutes = new NumericWheelAdapter(context, "%02d");
    minutes.setItemResource(0);
    minutes.setItemTextResource(R.id.scrollText);
    minutesWheel.setViewAdapter(minutes);
    minutesWheel.setCyclic(true);

    secondsWheel = (WheelView)dialogView.findViewById(R.id.seconds);
    NumericWheelAdapter seconds = new NumericWheelAdapter(context, "%02d");
    seconds.setItemResource(0);
    seconds.setItemTextResource(R.id.scrollText);
    secondsWheel.setViewAdapter(seconds);
    secondsWheel.setCyclic(true);

    // One TimeoutWheelChangedListener instance is shared, so either wheel recomputes timeoutMillis
    // from both wheels' current values.
    setupWheel(minutesWheel);
    setupWheel(secondsWheel);
    TimeoutWheelChangedListener changedListener = new TimeoutWheelChangedListener(this);
    minutesWheel.addChangingListener(changedListener);
    secondsWheel.addChangingListener(changedListener);

    // Attached to the minutes wheel only; the seconds wheel relies on TimeoutWheelChangedListener
    // alone.
    WheelStateListener wsl = new WheelStateListener(this);
    minutesWheel.addScrollingListener(wsl);

    RadioButton active = (RadioButton)dialog.findViewById(R.id.cbAktiv);
    RadioButton customized = (RadioButton)dialog.findViewById(R.id.cbCustomizedT);
    RadioButton ignore = (RadioButton)dialog.findViewById(R.id.cbIgnore);
    final SeekBar brightnessBar = (SeekBar)dialog.findViewById(R.id.sbBrightnessValue);
    brightnessBar.setEnabled(false);
    CheckBox brightnessEnabled = (CheckBox)dialog.findViewById(R.id.cbBrightness);
    saveButton = (Button)dialog.findViewById(R.id.btSave);
    LinearLayout timeChooser = (LinearLayout)dialog.findViewById(R.id.timeChooser);

    ignore.setChecked(true);

    brightnessEnabled.setOnCheckedChangeListener(new BrightnessCheckListener(this, brightnessBar, brightnessEnabled));

    brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, brightnessBar));

    // First tries a key with the process name alone, then one that starts with the package name,
    // which is the form SaveClickListener writes.
    boolean isActive = prefs.getBoolean(app.getProcessName() + "aktiv", false);

    if (!isActive) {
      isActive = prefs.getBoolean(app.getPackageName() + app.getProcessName() + "aktiv", false);
    }

    int currentTimeout = prefs.getInt(app.getProcessName() + "timeout", -1);

    if (currentTimeout == -1) {
      currentTimeout = prefs.getInt(app.getPackageName() + app.getProcessName() + "timeout", -1);
    }

    // Brightness is read only under the key with the package name; -1 means none is stored.
    float brightness = prefs.getFloat(app.getPackageName() + app.getProcessName() + "brightness", -1.0F);

    if (brightness >= 0.0F) {
      // Ticking the box runs BrightnessCheckListener, which for non-premium users shows the
      // upgrade prompt and unticks the box again; setProgress then restores the level, progress 7
      // for a stored 0.7.
      brightnessEnabled.setChecked(true);
      brightnessBar.setProgress((int)(10.0F * brightness));
    }

    // The active flag wins over a stored timeout; with neither, ignore stays chosen.
    if (isActive)
      active.setChecked(true);
    else if (currentTimeout != -1)
      customized.setChecked(true);
    else {
      ignore.setChecked(true);
    }

    // Integer division turns the -1 marker into 0, so the wheels start at 00:00; 150000 becomes
    // 150, which gives 2 minutes and 30 seconds.
    currentTimeout /= 1000;
    int mins = currentTimeout / 60;
    int secs;
    if (mins > 0) {
      secs = currentTimeout - 60 * mins;
    }
    else {
      secs = currentTimeout;
    }

    this.minutesWheel.setCurrentItem(mins);
    this.secondsWheel.setCurrentItem(secs);

    timeChooser.setVisibility(View.VISIBLE);
    if (customized.isChecked())
    {
      // Dimmed when timeoutMillis is a second or less, which matches the rule SaveClickListener
      // enforces.
      saveButton.getBackground().setAlpha(this.timeoutMillis > 1000 ? 255 : 45);
    }
    else
    {
      timeChooser.setVisibility(View.INVISIBLE);
      saveButton.getBackground().setAlpha(255);
    }

    // Attached after the stored mode is applied, so restoring the radio state does not run the
    // fade.
    customized.setOnCheckedChangeListener(new FadeCheckListener(this, customized, timeChooser));

    // The timeout is saved only in customized mode, and the "aktiv" flag follows the active radio.
    saveButton.setOnClickListener(new SaveClickListener(this, customized, prefs, active, brightnessEnabled, brightnessBar, dialog));

    // Fires on every dismiss, including the one SaveClickListener triggers after saving.
    dialog.setOnDismissListener(saveListener);
  }
}
