/*
 * Settings screen for app-wide options: start-on-boot and animation checkboxes, backup/restore,
 * device-admin removal, quick setup, in-app purchase, contact, error log and a version label.
 * onActivityCreated wires each button and checkbox to this fragment's onClick. onClick first lets
 * HelpFragment's help mode take the click, and otherwise acts according to which stored field the
 * clicked view is. Checkbox changes are written straight to the application context on each click,
 * and onPause passes the current settings to the service. A SensorMonitor is registered in
 * onActivityCreated and unregistered in onDestroyView.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.DeviceAdmin;
import eu.fentarel.iscreen.ErrorLogActivity;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.ManageInAppActivity;
import eu.fentarel.iscreen.QuickSetupActivity;
import eu.fentarel.iscreen.SensorMonitor;
import eu.fentarel.iscreen.WidgetUtils;

public final class ExtendedSettingsFragment extends HelpFragment implements View.OnClickListener {

	// *******************************************************************************************
	// * FIELDS
	// *******************************************************************************************

	// sensor or animation related fields
	private CheckBox startOnBootBox;
	private CheckBox animationsOffBox;
	/**
	 * onDestroyView unregisters this same instance, so it must not be replaced while the view
	 * exists.
	 */
	SensorMonitor sensorMonitor;

	// info or feedback related fields
	private TextView versionText;
	private Button aboutButton;
	private Button contactButton;
	private Button inAppButton;
	private Button errorReportButton;

	// device manager or application related fields
	private Button removeAdminButton;
	private Button backupRestoreButton;
	private Button quickSetupButton;
	private Activity hostActivity;
	/**
	 * Both are set in onActivityCreated and reused by the remove-admin click. That click checks
	 * again whether the admin is active before removing it.
	 */
	private DevicePolicyManager devicePolicy;
	private ComponentName adminComponent;

	// *******************************************************************************************
	// * METHODS
	// *******************************************************************************************

	/** Inflates the extended settings layout. */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.extendedsettings, container, false);
	}

	/** Initialize view. */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		// The superclass sets activity and wires the help button, so it must run before activity
		// is used below.
		super.onActivityCreated(savedInstanceState);

		// This reference is only used for the starting checkbox states; each click fetches the
		// application context again.
		CustomCtx customContext = (CustomCtx) activity.getApplicationContext();

		// sensor or animation related command fields
		startOnBootBox = (CheckBox) getView().findViewById(R.id.cbStartOnBoot);
		startOnBootBox.setOnClickListener(this);
		// The checkbox starts from the stored value, so after a click isChecked gives the new
		// state to save.
		startOnBootBox.setChecked(customContext.getStartServiceOnBoot());
		animationsOffBox = (CheckBox) getView().findViewById(R.id.cbAnimationsDisabled);
		animationsOffBox.setOnClickListener(this);
		animationsOffBox.setChecked(customContext.getAnimationsDisabled());

		// info or feedback related command fields
		aboutButton = (Button) getView().findViewById(R.id.btAbout);
		aboutButton.setOnClickListener(this);
		backupRestoreButton = (Button) getView().findViewById(R.id.btBackupRestore);
		backupRestoreButton.setOnClickListener(this);
		contactButton = (Button) getView().findViewById(R.id.btContact);
		contactButton.setOnClickListener(this);
		errorReportButton = (Button) getView().findViewById(R.id.btErrorReport);
		errorReportButton.setOnClickListener(this);
		quickSetupButton = (Button) getView().findViewById(R.id.btQuickSetup);
		quickSetupButton.setOnClickListener(this);

		// device manager or application related command fields fields
		removeAdminButton = (Button) getView().findViewById(R.id.btRemoveAdmin);
		removeAdminButton.setOnClickListener(this);
		devicePolicy = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(activity.getApplicationContext(), DeviceAdmin.class);
		// The remove-admin button is shown only while the admin component is active; otherwise it
		// is hidden from the start.
		if (!devicePolicy.isAdminActive(adminComponent)) {
			removeAdminButton.setVisibility(View.GONE);
		}

		// start monitoring the sensors
		sensorMonitor = new SensorMonitor(activity.getApplicationContext());
		sensorMonitor.registerSensors();

		// we also support purchase
		inAppButton = (Button) activity.findViewById(R.id.btInAppPayment);
		inAppButton.setOnClickListener(this);

		// Like inAppButton, this view is found through activity.findViewById, which searches the
		// whole activity window rather than only this fragment's view.
		versionText = (TextView) activity.findViewById(R.id.versionInfo);

		this.hostActivity = activity;
		// If the package lookup throws, this default is kept and the label is still set below.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		versionText.setText("Version: " + version);
	}

	@Override
	public final void onPause() {
		// Reconfigures the service from the current settings before super.onPause() turns help mode off.
		ISService.configure((CustomCtx) activity.getApplicationContext());
		super.onPause();
	}

	@Override
	public final void onDestroyView() {
		// The monitor registered in onActivityCreated stops with the view it was made for.
		((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorMonitor);
		super.onDestroyView();
	}

	/** Triggers actions depending on the selected view on e.g. view selection. */
	@Override
	public final void onClick(View v) {

		// In help mode, a click on a highlighted view shows its help and stops here. For a
		// checkbox, showHelpFor also undoes the toggle, so the stored setting is not changed.
		if (showHelpFor(v)) {
			return;
		}

		// Views are matched by identity against the fields set in onActivityCreated, and the first
		// branch that matches handles the click.
		if (v.equals(startOnBootBox)) {
			((CustomCtx) activity.getApplicationContext()).setStartServiceOnBoot(startOnBootBox.isChecked());

		} else if (v.equals(null)) {

		} else if (v.equals(aboutButton)) {

			SpannableString s = new SpannableString(getResources().getString(R.string.aboutString));
			// Web URLs in the about text become link spans. The LinkMovementMethod set below makes
			// taps on them open the link.
			Linkify.addLinks(s, Linkify.WEB_URLS);

			// Create a TextView to show in the dialog
			TextView tx = new TextView(activity);
			tx.setText(s);
			tx.setMovementMethod(LinkMovementMethod.getInstance());

			// Use that TextView as dialog...
			new AlertDialog.Builder(activity).setTitle("About").setView(tx).setNeutralButton("OK", null).show();

		} else if (v.equals(contactButton)) {

			final Intent contactIntent = new Intent(Intent.ACTION_VIEW);
			contactIntent.setData(Uri.parse("https://docs.google.com/spreadsheet/embeddedform?formkey=YOUR_FORM_KEY"));
			startActivity(contactIntent);

		} else if (v.equals(inAppButton)) {

			startActivity(new Intent(getActivity(), ManageInAppActivity.class));

		} else if (v.equals(errorReportButton)) {

			startActivity(new Intent(activity, ErrorLogActivity.class));

		} else if (v.equals(removeAdminButton)) {

			// The admin may have been deactivated since the view was built, so it is checked again
			// here. The removed dialog is shown either way.
			if (devicePolicy.isAdminActive(adminComponent)) {
				devicePolicy.removeActiveAdmin(adminComponent);
			}
			WidgetUtils.showRemovedDialog(activity);

		} else if (v.equals(animationsOffBox)) {

			((CustomCtx) activity.getApplicationContext()).setAnimationsDisabled(animationsOffBox.isChecked());

		} else if (v.equals(backupRestoreButton)) {

			// Both listeners keep this context for their later confirm and run steps. Neither
			// choice acts until its own second yes/no dialog is accepted.
			final CustomCtx appContext = (CustomCtx) activity.getApplicationContext();
			new AlertDialog.Builder(activity).setTitle(getString(R.string.backupRestore))
				.setPositiveButton(getString(R.string.backup), new BackupConfirmListener(this, appContext))
				.setNegativeButton(getString(R.string.restore), new RestoreConfirmListener(this, appContext)).show();

		} else if (v.equals(quickSetupButton)) {

			startActivity(new Intent(activity, QuickSetupActivity.class));

		}
	}
}
