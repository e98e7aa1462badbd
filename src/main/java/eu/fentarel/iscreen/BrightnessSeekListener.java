/*
 * Applies the brightness seek bar's level through ScreenBrightnessActivity on every change while
 * it moves; touch start and stop do nothing.
 */
package eu.fentarel.iscreen;

import android.widget.SeekBar;

final class BrightnessSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final TimeoutDialog owner;
  final SeekBar seekBar;

  BrightnessSeekListener(TimeoutDialog owner, SeekBar seekBar)
  {
    this.owner = owner;
    this.seekBar = seekBar;
  }

  @Override
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    // Reads the stored bar rather than the callback's progress; progress 5 gives 0.5.
    ScreenBrightnessActivity.setBrightness(seekBar.getProgress() / 10.0F, owner.context, true);
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekbar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekbar) {
  }
}
