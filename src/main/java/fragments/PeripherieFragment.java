/*
 * Edits when the screen should stay on for attached devices (desk dock, car dock, power) and
 * switches between an always-on mode and a rules-only mode. Settings are read from the application
 * context as CustomCtx during setup, and saveSettings writes them back on save or pause; onPause
 * then passes them to ISService.configure. The device checkbox drives the three device boxes
 * through DeviceCheckListener and unchecks itself once all three are cleared. Switching mode fades
 * the radios out, and FadeAnimationListener swaps their labels and fades them back in.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.ISService;

/**
 * 
 * Configures the modes where the display should stay always on.
 * 
 */
public final class PeripherieFragment extends HelpFragment implements View.OnClickListener
{
	/**
	 * Master box, checked during setup when any device option is saved as on.
	 */
	private CheckBox deviceCheckBox;
	CheckBox dockCheckBox, powerCheckBox, carDockCheckBox;
	private Button saveButton;
	private CustomCtx settings;
	/**
	 * The current mode; it flips on each always-on radio click and is saved as the periphery
	 * setting.
	 */
	private boolean alwaysOn;
	RadioButton alwaysOnRadio, activateRulesRadio;

	
	/**
	 * Unchecks the device checkbox when the power, car dock and desk dock
	 * checkboxes are all unchecked.
	 */
	private void updateDeviceCheck() 
	{
		// Called after a device box is clicked; it only ever clears the master box and never
		// checks it.
		if (!powerCheckBox.isChecked() && !carDockCheckBox.isChecked() && !dockCheckBox.isChecked()) 
		{
			deviceCheckBox.setChecked(false);
		}
	}
	

	/**
	 * Swaps the texts of the "always on" and the "activate rules only" radio buttons
	 * and updates the device checkbox label to match the current mode.
	 */
	void swapRadioTexts () 
	{
		// The labels swap in place, so two calls bring back the original order.
		String s = activateRulesRadio.getText().toString();
		activateRulesRadio.setText(alwaysOnRadio.getText());
		alwaysOnRadio.setText(s);
		
		// Reads alwaysOn at call time; after a click it has already flipped, so the label matches
		// the new mode.
		deviceCheckBox.setText(getString(alwaysOn ? R.string.peripherieB3 : R.string.peripherieB4));
	}
	
	
	/**
	 * Saves the currently selected peripheral configuration to the configuration variable.
	 */
	private void saveSettings() 
	{	
		settings.setForceScreenAlwaysOnDeskDocked(dockCheckBox.isChecked());
		settings.setForceScreenAlwaysOnCarDocked(carDockCheckBox.isChecked());
		settings.setScreenOnPowerConnected(powerCheckBox.isChecked());
		settings.setPeripheryScreenAlwaysOn(alwaysOn);
		
		// Forces the screen always on only in always-on mode with no device condition: alwaysOn
		// true and the device box unchecked give true, and a checked device box gives false.
		if (!deviceCheckBox.isChecked() && alwaysOn) 
		{
			settings.setForceScreenAlwaysOn(true);
		}
		else 
		{
			settings.setForceScreenAlwaysOn(false);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.peripherie, container, false);
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		settings = (CustomCtx) activity.getApplicationContext();
		
		deviceCheckBox = (CheckBox) getView().findViewById(R.id.cbIfTheDeviceIs);
		dockCheckBox = (CheckBox) getView().findViewById(R.id.cbDisableScreenOfDock);
		powerCheckBox = (CheckBox) activity.findViewById(R.id.cbPower);
		carDockCheckBox = (CheckBox) getView().findViewById(R.id.cbDisableScreenOfCarDock);
		
		// The listener is attached before setChecked so that the master's change reaches the three
		// boxes, which are then set again from their own saved values. With only power saved on,
		// the master is checked, the listener checks all three, and dock and car dock are then set
		// back to false.
		deviceCheckBox.setOnCheckedChangeListener(new DeviceCheckListener(this));
		deviceCheckBox.setChecked(settings.getScreenOnPowerConnected() || 
									settings.getForceScreenAlwaysOnCarDocked() || 
									settings.getForceScreenAlwaysOnDeskDocked());
		
		dockCheckBox.setOnClickListener(this);
		dockCheckBox.setChecked(settings.getForceScreenAlwaysOnDeskDocked());
		
		powerCheckBox.setOnClickListener(this);
		powerCheckBox.setChecked(settings.getScreenOnPowerConnected());
		
		carDockCheckBox.setOnClickListener(this);
		carDockCheckBox.setChecked(settings.getForceScreenAlwaysOnCarDocked());
		
		alwaysOnRadio = (RadioButton) activity.findViewById(R.id.rbPeripherieScreenAlwaysOn);
		activateRulesRadio = (RadioButton) activity.findViewById(R.id.rbActivateAllRulesOnly);
		
		alwaysOnRadio.setOnClickListener(this);
		activateRulesRadio.setOnClickListener(this);
		
		alwaysOn = settings.getPeripheryScreenAlwaysOn();
		
		// Swaps the labels to match a saved always-on mode, as a click would.
		if (alwaysOn) 
		{
			swapRadioTexts();
		}
		
		// Unchecked after every setup and swap, so the always-on radio acts as a toggle and not as
		// a selection.
		alwaysOnRadio.setChecked(false); 
		
		
		saveButton = (Button) activity.findViewById(R.id.btSavePer);
		saveButton.setOnClickListener(this);
	}

	
	@Override
	public void onPause() 
	{
		saveSettings();
		ISService.configure((CustomCtx) activity.getApplicationContext());
		super.onPause();
	}

	
	@Override
	public void onClick(View v) 
	{
		// If showHelpFor handles the click, nothing else happens.
		if (!showHelpFor(v)) 
		{
			if (v.equals(dockCheckBox)) 
			{
				updateDeviceCheck();
			}
			
			else if (v.equals(carDockCheckBox)) 
			{
				updateDeviceCheck();
			}
			
			else if (v.equals(powerCheckBox)) 
			{
				updateDeviceCheck();
			}
			
			else if (v.equals(activateRulesRadio)) 
			{
				// do nothing
			}
			
			else if (v.equals(alwaysOnRadio)) 
			{
				// Flipped before the fade starts; the labels are only swapped when the fade-out
				// ends.
				alwaysOn = !alwaysOn;
				
				AlphaAnimation fade = new AlphaAnimation(1,0);
				fade.setDuration(500);
				fade.setFillAfter(true);
				activateRulesRadio.startAnimation(fade);
				alwaysOnRadio.startAnimation(fade);

				// Set right after startAnimation, while the 500 ms fade has not yet ended, so the
				// listener still gets its end callback.
				fade.setAnimationListener(new FadeAnimationListener(this));
			}
			
			else if (v.equals(saveButton)) 
			{
				// Saves before finishing; the pause that follows saves again and reconfigures the
				// service.
				saveSettings();
				activity.finish();
			}
		}
	}
}
