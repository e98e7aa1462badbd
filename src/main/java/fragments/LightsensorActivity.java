/*
 * Settings page for sensor-driven screen control, built on one of two layouts depending on whether
 * the light or the proximity sensor is in use. onActivityCreated binds the views and loads their
 * state from the application's CustomCtx. onClick applies premium gates and enable dependencies as
 * the user taps. onPause writes the boxes back, applies a pending sensor switch and calls
 * ISService.configure. In light mode the page shares or creates a SensorMonitor and starts a
 * LightSensorPoller thread.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.sku.BillingManager;
import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.DeviceAdmin;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.LightStatusView;
import eu.fentarel.iscreen.SensorMonitor;
import eu.fentarel.iscreen.WidgetUtils;

public class LightsensorActivity extends HelpFragment implements View.OnClickListener {
    private Button saveButton;
    private Button calibrateButton;
    private RadioButton lightRadio;
    private RadioButton proximityRadio;
    private CheckBox wakeUpBox;
    private CheckBox screenOffBox;
    private CheckBox wakeInitialPosBox;
    private View proximitySpacer;
    private View lightSpacer;

    /** Notify container about data change. */
    Refreshable callbacks;

    LightStatusView lightStatusView;
    CheckBox enableBox;
    private TextView sensorHelpText;
    boolean active = true;
    TextView lightTextView;
    /**
     * Either the service's running monitor or one this page created; onDestroyView tells them
     * apart by identity.
     */
    SensorMonitor sensorMonitor;

    TextView darkText;
    TextView brightText;
    CustomCtx customCtx = null;

    /** Set to true, if sensor changed. */
    private boolean changed = false;


    /** Mark sensor as changed and notify container. */
    private void notifyChanged() {
        // This only records the switch. The stored sensor choice is flipped later in onPause(), and only
        // while changed is true.
        changed = true;
        callbacks.refresh();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set here, because onCreateView runs before onActivityCreated and both read the
        // sensor choice from it.
        customCtx = (CustomCtx) getActivity().getApplicationContext();

        // Picks the layout by the stored sensor choice. A switch made with the radios is stored
        // only in onPause, so the other layout appears the next time the view is created.
        if (customCtx.getUsingLightSensor()) {
            return inflater.inflate(R.layout.lightsensor, container, false);
        } else {
            return inflater.inflate(R.layout.proximitysensor,
                    container, false);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast is done once here so notifyChanged can call refresh on the host; a host of
            // another type fails at attach time with a message naming it.
            callbacks = (Refreshable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Refreshable");
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This branch must match the layout picked in onCreateView. Views looked
        // up only in one branch stay null in the other, which is why screenOffBox is null-checked
        // elsewhere.
        if (customCtx.getUsingLightSensor()) {
            // Light layout: the level views and the calibrate button exist only here and are
            // looked up in the fragment's own view.
            darkText = (TextView) getView()
                    .findViewById(R.id.textDark);
            brightText = (TextView) getView()
                    .findViewById(R.id.textBright);
            lightStatusView = (LightStatusView) getView()
                    .findViewById(R.id.lightStatus);
            lightTextView = (TextView) getView()
                    .findViewById(R.id.lighttextView1b);
            calibrateButton = (Button) getView()
                    .findViewById(R.id.btCalibrateLightSensor);
            calibrateButton.setOnClickListener(this);
            enableBox = (CheckBox) getView().findViewById(
                    R.id.lightEnableS);
            enableBox.setOnClickListener(this);
            enableBox.setChecked(customCtx.getUseLightSensor());

        } else {
            // Proximity layout: these boxes are looked up in the host activity's view tree.
            // screenOffBox is loaded from storage only while the enable box is checked; otherwise
            // it is just disabled.
            enableBox = (CheckBox) activity.findViewById(
                    R.id.cbEnableS);
            enableBox.setOnClickListener(this);
            enableBox.setChecked(customCtx.getUseLightSensor());
            screenOffBox = (CheckBox) activity.findViewById(R.id.cbScreenOff);
            screenOffBox.setOnClickListener(this);
            if (enableBox.isChecked()) {
                screenOffBox.setEnabled(true);
                screenOffBox.setChecked(customCtx.getScreenOffImmediately());
            }
            else {
                screenOffBox.setEnabled(false);
            }

        }

        // Wake-up settings exist in both layouts; the initial-position box can only be changed
        // while wake-up is checked.
        wakeUpBox = (CheckBox) activity.findViewById(R.id.cbWakeUp);
        wakeUpBox.setOnClickListener(this);
        wakeUpBox.setChecked(customCtx.getWakeUp());
        wakeInitialPosBox = (CheckBox) activity
                .findViewById(R.id.cbWakeUpOnlyInInitialPos);
        // this view is not present in every layout
        if (wakeInitialPosBox != null) {
            wakeInitialPosBox.setOnClickListener(this);
            wakeInitialPosBox.setChecked(customCtx
                    .getWakeUpOnlyInInitialPos());
            wakeInitialPosBox.setEnabled(wakeUpBox.isChecked());
        }
        proximitySpacer = getView().findViewById(R.id.subspacer_prox0);
        lightSpacer = getView().findViewById(R.id.subspacer_light1);
        sensorHelpText = (TextView) activity
                .findViewById(R.id.sensorChooseHelp);
        // The save button is looked up in the host activity, not in this fragment's view.
        saveButton = (Button) activity.findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);

        proximityRadio = (RadioButton) getView().findViewById(
                R.id.rbUseProximity);
        lightRadio = (RadioButton) getView().findViewById(
                R.id.rbUseLightSensor);
        proximityRadio.setOnClickListener(this);
        lightRadio.setOnClickListener(this);

        // The sensor radios, help text and proximity spacer are shown only in compatibility mode
        // on a device with a proximity sensor; the radios start on the stored choice.
        if (customCtx.getLightSensorCompatibilityMode()
                && activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            proximityRadio.setVisibility(View.VISIBLE);
            lightRadio.setVisibility(View.VISIBLE);
            sensorHelpText.setVisibility(View.VISIBLE);
            proximitySpacer.setVisibility(View.VISIBLE);
            lightRadio.setChecked(customCtx.getUsingLightSensor());

            proximityRadio.setChecked(!customCtx.getUsingLightSensor());

        } else {
            // Place the light spacer below the proximity spacer
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.BELOW, proximitySpacer.getId());
            lightSpacer.setLayoutParams(rlp);
        }

        if (customCtx.getUsingLightSensor()) {
            // A threshold of 0 hides the enable box, which keeps its loaded checked state.
            if (customCtx.getLightSensorThreshold() == 0) {
                enableBox.setVisibility(View.GONE);
            }
            // The four level views are shown or hidden together, following the enable box as
            // loaded.
            int vis = enableBox.isChecked() ? View.VISIBLE : View.GONE;
            lightStatusView.setVisibility(vis);
            lightTextView.setVisibility(vis);
            brightText.setVisibility(vis);
            darkText.setVisibility(vis);

            // Reuses the service's monitor when the service has one; otherwise creates one on the
            // application context and registers its sensors.
            if (ISService.sensorMonitor == null) {
                sensorMonitor = new SensorMonitor(activity.getApplicationContext());
                sensorMonitor.registerSensors();
            } else {
                sensorMonitor = ISService.sensorMonitor;
            }

            // The poller runs on its own thread and is handed this fragment. onStop() sets active to
            // false when the fragment goes away.
            Runnable lightPoller = new LightSensorPoller(this);
            new Thread(lightPoller).start();
        }

    }

    @Override
    public final void onPause() {

        // Every pause stores the box states, so leaving the page without Save keeps them too.
        customCtx.setUseLightSensor(enableBox.isChecked());
        customCtx.setWakeUp(wakeUpBox.isChecked());

        // screenOffBox and wakeInitialPosBox are null in layouts that lack them, so they are
        // written only when found.
        if (screenOffBox != null)
            customCtx.setScreenOffImmediately(screenOffBox.isChecked());

        if (wakeInitialPosBox != null)
            customCtx
                    .setWakeUpOnlyInInitialPos(wakeInitialPosBox.isChecked());

        if (changed) {
            // toggle value
            customCtx.setUsingLightSensor(!customCtx.getUsingLightSensor());
        }

        // Called last so the service is configured from the values stored just above.
        ISService.configure((CustomCtx) activity.getApplicationContext());

        super.onPause();
    }

    @Override
    public final void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        // A monitor this page registered itself is stopped. The service's monitor keeps running.
        if (sensorMonitor != ISService.sensorMonitor) {
            ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorMonitor);
        }
        super.onDestroyView();
    }

    public void onClick(View v) {
        // When showHelpFor returns true, the tap is not handled as a setting change.
        if (showHelpFor(v))
            return;


        // Each branch compares v with one field; a field that is null in this layout never matches
        // a non-null v.
        if (v.equals(calibrateButton)) {
            // Calibration is premium only. Premium users confirm in a dialog whose positive button
            // runs CalibrationConfirmListener with this fragment; others see the upgrade dialog
            // and have the enable box unchecked.
            if (BillingManager.getInstance().isPremium()) {


                AlertDialog.Builder alert = new AlertDialog.Builder(
                        activity);
                alert.setTitle(getString(R.string.calibrateLightSensor))
                        .setMessage(
                                getString(R.string.mCalibrateLightSensor))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.lightSKalibrieren), new CalibrationConfirmListener(this)).show();


            } else {
               WidgetUtils.showUpgradeDialog(activity);
                enableBox.setChecked(false);
            }
        } else if (v.equals(enableBox)) {
            // Checking the enable box without premium is reverted right away. screenOffBox then
            // follows the final state, so it stays disabled after a revert.
            if(enableBox.isChecked() && !BillingManager.getInstance().isPremium())
            {
                enableBox.setChecked(false);
               WidgetUtils.showUpgradeDialog(activity);
            }

            if (screenOffBox != null) {
                screenOffBox.setEnabled(enableBox.isChecked());
            }

        } else if (v.equals(wakeUpBox)) {
            // Same premium gate for wake-up. Turning wake-up off also disables and unchecks the
            // initial-position box, which onPause then stores as false.
            if(wakeUpBox.isChecked() && !BillingManager.getInstance().isPremium())
            {
                wakeUpBox.setChecked(false);
               WidgetUtils.showUpgradeDialog(activity);
            }

            if (wakeInitialPosBox != null) {
                wakeInitialPosBox.setEnabled(wakeUpBox.isChecked());
                if (!wakeUpBox.isChecked())
                    wakeInitialPosBox.setChecked(false);
            }

        } else if (v.equals(saveButton)) {
            // Ergebnis speichern
            customCtx.setUseLightSensor(enableBox.isChecked());
            // Stores the same values onPause stores, except the screen-off box. Finishing the host
            // pauses the page, and onPause writes everything again.
            customCtx.setWakeUp(wakeUpBox.isChecked());

            // this view is not present in every layout
            if (wakeInitialPosBox != null) {
                customCtx
                        .setWakeUpOnlyInInitialPos(wakeInitialPosBox
                                .isChecked());
            }

            activity.finish();
        } else if (v.equals(lightRadio)) {
            // Notify changed
            if (!customCtx.getUsingLightSensor()) {
                // A change is marked only for a switch away from the stored choice. The stored
                // value is not updated until onPause, so clicks before then are compared against
                // the old choice.
                notifyChanged();
                // CHANGE NOTIFY IF LIGHT SENSOR
                for (int idx = 0; idx < 2; ++idx) {
                    // The same long toast is queued twice in a row, so it is shown twice.
                    Toast.makeText(
                            activity,getResources()
                                    .getString(R.string.changeToastNotify),
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (v.equals(proximityRadio)) {
            // Notify changed
            if (customCtx.getUsingLightSensor()) {
                // Mirror of the light radio: marks a change only when light is the stored choice.
                notifyChanged();
            }
        } else if (v.equals(screenOffBox)) {
            // Checks whether DeviceAdmin is an active device administrator; if not, opens the
            // system request screen for it with an explanation. The box's checked state is kept
            // either way and stored in onPause.
            DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName me =new ComponentName(activity.getApplicationContext(), DeviceAdmin.class );

            if (!dpm.isAdminActive(me)) {
                Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, me);
                i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        "Admin rights are required to lock the screen immediately without user interaction.\n\n" +
                                "Important: Before uninstalling intelliScreen make sure to disable admin permissions in Location & security > Select device admin > Lock Screen. Thanks!");
                startActivity(i);
            }
        }

    }


}
