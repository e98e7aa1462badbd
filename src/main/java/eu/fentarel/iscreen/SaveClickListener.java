package eu.fentarel.iscreen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Persists the dialog state. Field names reflect the constructor slots, not which radio
 * TimeoutDialog puts in them.
 */
final class SaveClickListener
  implements View.OnClickListener
{
  final TimeoutDialog owner;
  final RadioButton activeButton;
  final SharedPreferences preferences;
  final RadioButton customButton;
  final CheckBox brightnessBox;
  final SeekBar brightnessBar;
  final Dialog dialog;

  SaveClickListener(TimeoutDialog timeoutdialog, RadioButton activeButton, SharedPreferences preferences, RadioButton customButton, CheckBox brightnessBox, SeekBar brightnessBar, Dialog dialog)
  {
    this.owner = timeoutdialog;
    this.activeButton = activeButton;
    this.preferences = preferences;
    this.customButton = customButton;
    this.brightnessBox = brightnessBox;
    this.brightnessBar = brightnessBar;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // Reduces to: activeButton unchecked, or timeoutMillis above 1000. A timeout of one second or
    // less is never saved while activeButton is checked.
    if ((!activeButton.isChecked()) || ((activeButton.isChecked()) && (owner.timeoutMillis > 1000))) {
      SharedPreferences.Editor e = preferences.edit();

      owner.settings.setActive(customButton.isChecked());
      e.putBoolean(owner.settings.getPackageName() + owner.settings.getProcessName() + "aktiv", customButton.isChecked());

      // -1 marks "no custom timeout", the same sentinel that show() tests for.
      int timeout = activeButton.isChecked() ? owner.timeoutMillis : -1;
      owner.settings.setTimeout(timeout);
      e.putInt(owner.settings.getPackageName() + owner.settings.getProcessName() + "timeout", timeout);

      // Unchecked box stores -1; otherwise progress / 10.
      owner.settings.setBrightness(brightnessBox.isChecked() ? brightnessBar.getProgress() / 10.0F : -1.0F);
      e.putFloat(owner.settings.getPackageName() + owner.settings.getProcessName() + "brightness", owner.settings.getBrightness());
      // commit() writes synchronously, so the values are on disk before the dismiss listener runs.
      e.commit();

      // Must be set before dismiss() so the dismiss listener can read it.
      owner.saved = true;
      dialog.dismiss();
    }
  }
}
