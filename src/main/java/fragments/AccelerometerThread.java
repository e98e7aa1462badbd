/*
 * Creates a sensor monitor from the application context and registers its sensors, then posts an
 * AccelerometerUpdater to the UI thread every 200 ms for as long as threadStarted stays true.
 */
package fragments;

import eu.fentarel.iscreen.SensorMonitor;

final class AccelerometerThread implements Runnable 
{
	final AccelerometerActivity activity;
	
	AccelerometerThread (AccelerometerActivity a) 
	{
		activity = a;
	}
	
	@Override
	public void run() 
	{
		activity.sensorMonitor = new SensorMonitor(activity.activity.getApplicationContext());
		activity.sensorMonitor.registerSensors();
		
		while (activity.threadStarted) 
		{
			activity.activity.runOnUiThread(new AccelerometerUpdater(this));
			
			try 
			{
				// An interrupt only prints its trace and the loop goes on; only clearing
				// threadStarted stops it.
				Thread.sleep(200);
			} 
			
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
