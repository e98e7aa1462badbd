/*
 * Saves the per-app choices from TimeoutDialog into the AppEntry and into SharedPreferences, under
 * keys built from the package name, the process name and a suffix, then closes the dialog.
 */
package eu.fentarel.iscreen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Persists the dialog state.
 */
final class SaveClickListener
  implements View.OnClickListener
{
  final TimeoutDialog owner;
  final RadioButton customizedButton;
  final SharedPreferences preferences;
  final RadioButton activeButton;
  final CheckBox brightnessBox;
  final SeekBar brightnessBar;
  final Dialog dialog;

  SaveClickListener(TimeoutDialog owner, RadioButton customizedButton, SharedPreferences preferences, RadioButton activeButton, CheckBox brightnessBox, SeekBar brightnessBar, Dialog dialog)
  {
    this.owner = owner;
    this.customizedButton = customizedButton;
    this.preferences = preferences;
    this.activeButton = activeButton;
    this.brightnessBox = brightnessBox;
    this.brightnessBar = brightnessBar;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // Reduces to: customizedButton unchecked, or timeoutMillis above 1000. A timeout of one second
    // or less is never saved while customizedButton is checked.
    if ((!customizedButton.isChecked()) || ((customizedButton.isChecked()) && (owner.timeoutMillis > 1000))) {
      SharedPreferences.Editor e = preferences.edit();

      owner.app.setActive(activeButton.isChecked());
      // The key is the package name, then the process name, then aktiv; TimeoutDialog.show reads
      // the same key.
      e.putBoolean(owner.app.getPackageName() + owner.app.getProcessName() + "aktiv", activeButton.isChecked());

      // -1 marks no custom timeout; TimeoutDialog.show reads -1 back as not customized.
      int timeout = customizedButton.isChecked() ? owner.timeoutMillis : -1;
      owner.app.setTimeout(timeout);
      e.putInt(owner.app.getPackageName() + owner.app.getProcessName() + "timeout", timeout);

      // -1 when the brightness box is unticked; progress 7 is saved as 0.7.
      owner.app.setBrightness(brightnessBox.isChecked() ? brightnessBar.getProgress() / 10.0F : -1.0F);
      e.putFloat(owner.app.getPackageName() + owner.app.getProcessName() + "brightness", owner.app.getBrightness());
      // commit writes synchronously, before the dismiss below fires the dismiss listener given to
      // TimeoutDialog.show.
      e.commit();

      // Set only here, on a successful save.
      owner.saved = true;
      dialog.dismiss();
    }
  }
}
