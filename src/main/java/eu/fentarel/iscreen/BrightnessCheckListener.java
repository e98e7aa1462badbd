/*
 * Reacts to the brightness checkbox of TimeoutDialog. For premium users it enables the seek bar
 * and applies its level; for everyone else it shows the upgrade prompt and unticks the box.
 */
package eu.fentarel.iscreen;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import billing.sku.BillingManager;

final class BrightnessCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final TimeoutDialog owner;
  final SeekBar seekBar;
  final CheckBox checkBox;

  BrightnessCheckListener(TimeoutDialog owner, SeekBar seekBar, CheckBox checkBox)
  {
    this.owner = owner;
    this.seekBar = seekBar;
    this.checkBox = checkBox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (BillingManager.getInstance().isPremium()) {
      seekBar.setEnabled(isChecked);
      // Progress is scaled by a tenth, so progress 7 applies 0.7, and unticking passes -1.
      ScreenBrightnessActivity.setBrightness(isChecked ? seekBar.getProgress() / 10.0F : -1.0F, owner.context, true);
    }
    else {
      WidgetUtils.showUpgradeDialog(owner.context);
      checkBox.setChecked(false);
    }
  }
}
