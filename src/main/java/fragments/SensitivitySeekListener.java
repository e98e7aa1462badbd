/*
 * Stores the sensitivity chosen on AccelerometerActivity's seek bar in the "prefs" shared
 * preferences, one value per axis picked by the horizontal radio button. It then re-registers the
 * sensors so the monitor loads the new value.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

final class SensitivitySeekListener
        implements SeekBar.OnSeekBarChangeListener {
    final AccelerometerActivity activity;

    SensitivitySeekListener(
            AccelerometerActivity accelerometerActivity) {
        activity=accelerometerActivity;

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
            int progress, boolean fromUser) {
        // Ignores changes made in code.
        if (fromUser) {
            char axis = activity.horizontalRadio.isChecked() ? 'h'
                    : 'v';

            SharedPreferences settings = activity.activity.getSharedPreferences(
                    "prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editable = settings.edit();
            // The key is "sensitivityh" or "sensitivityv", and the value is progress plus 1, so
            // progress 0 is stored as 1. commit writes synchronously.
            editable.putInt("sensitivity" + axis, activity.sensitivitySeek.getProgress() + 1);
            editable.commit();
            // Null until the page's polling thread makes the monitor, which then loads this value.
            if (activity.sensorMonitor != null)
                activity.sensorMonitor.registerSensors();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
