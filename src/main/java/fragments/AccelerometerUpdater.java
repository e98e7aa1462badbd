/*
 * Runs on the UI thread and shows the accelerometer status in statusText.
 */
package fragments;

import android.graphics.Color;

import eu.pyrobytestudio.intelliscreen.full.R;

final class AccelerometerUpdater implements Runnable 
{
	final AccelerometerThread thread;
	
	AccelerometerUpdater (AccelerometerThread t) 
	{
		thread = t;
	}
	
	@Override
	public void run() 
	{
		if (thread.activity.sensorMonitor.isAccelerometerInRange()) 
		{
			// In range: a translucent green background (alpha 86 of 255) and the active text plus
			// the deviation percent.
			thread.activity.statusText.setBackgroundColor(Color.argb(86, 0,255,0));
			thread.activity.statusText.setTextColor(Color.WHITE);
			thread.activity.statusText.setText(R.string.accmActive);
			// Reads back the text that the line above set, so this order is needed. Math.floor
			// returns a double, so 42.7 shows as "42.0 %".
			thread.activity.statusText.setText(thread.activity.statusText.getText() + " (" + 
					(Math.floor(thread.activity.sensorMonitor.getDeviationPercent())) + " %)");
		}
		
		else 
		{
			thread.activity.statusText.setBackgroundColor(Color.argb(86, 255,0,0));
			thread.activity.statusText.setTextColor(Color.WHITE);
			thread.activity.statusText.setText(R.string.accmInactive);
		}
	}
}
