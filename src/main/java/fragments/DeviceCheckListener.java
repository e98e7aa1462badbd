/*
 * Makes the device checkbox a master switch: checking it enables and checks the car dock, desk
 * dock and power boxes, and unchecking it disables and clears all three.
 */
package fragments;

import android.widget.CompoundButton;

final class DeviceCheckListener implements CompoundButton.OnCheckedChangeListener 
{
	final PeripherieFragment fragment;
	
	DeviceCheckListener (PeripherieFragment f) 
	{
		fragment = f;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		fragment.carDockCheckBox.setEnabled(isChecked);
		fragment.carDockCheckBox.setChecked(isChecked);
		fragment.dockCheckBox.setEnabled(isChecked);
		fragment.dockCheckBox.setChecked(isChecked);
		fragment.powerCheckBox.setEnabled(isChecked);
		fragment.powerCheckBox.setChecked(isChecked);
	}
}
