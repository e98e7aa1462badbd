/*
 * Notification settings page with a master checkbox, four detail checkboxes, a filter box with an
 * opacity bar and a text color picker, all stored in the application's CustomCtx.
 * onActivityCreated binds the views, loads them with syncFromPrefs and only then attaches the
 * listener classes. Those listeners write each change back and keep the master box consistent
 * through refreshMasterBox and uncheckMaster. onPause passes the stored settings to
 * ISService.configure.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import billing.sku.BillingManager;
import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.ColorPickerDialog;
import eu.fentarel.iscreen.ColorSelectListener;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationActivity extends HelpFragment implements View.OnClickListener {

    /**
     * One listener object per checkbox, created once per fragment instance and attached in
     * onActivityCreated.
     */
    private CompoundButton.OnCheckedChangeListener masterListener;
    private CompoundButton.OnCheckedChangeListener accListener;
    private CompoundButton.OnCheckedChangeListener lightListener;
    private CompoundButton.OnCheckedChangeListener vordergrundListener;
    private CompoundButton.OnCheckedChangeListener cpuListener;
    private CompoundButton.OnCheckedChangeListener filterListener;
    CheckBox lightSensorBox;
    private Button saveButton;
    CheckBox accStateBox;
    TextView colorText;
    CustomCtx notifCtx;
    SeekBar filterSeekBar;
    private CheckBox showAppBox;
    /**
     * The four detail boxes that drive the master box; the filter box is not among them.
     */
    CheckBox[] allBoxes;
    CheckBox permaHudBox;
    CheckBox cpuStateBox;
    private CheckBox filterHudBox;
    CheckBox vordergrundBox;

    Map listenerMap = new HashMap(8);

    {
        // Each listener keeps a reference to this fragment and reads its box fields when called,
        // so it can be made before the views exist.
        masterListener = new MasterCheckListener(this);
        accListener = new AccStateListener(this);
        lightListener = new LightSensorListener(this);
        vordergrundListener = new VordergrundListener(this);
        cpuListener = new CpuStateListener(this);
        filterListener = new FilterListener(this);
    }

    {
        listenerMap.put(masterListener, permaHudBox);
        listenerMap.put(accListener, accStateBox);
        listenerMap.put(lightListener, lightSensorBox);
        listenerMap.put(vordergrundListener, vordergrundBox);
        listenerMap.put(cpuListener, cpuStateBox);
        listenerMap.put(filterListener, filterHudBox);
    }

    /** Checks the master box if any of the detail boxes is checked, unchecks it otherwise. */
    static void refreshMasterBox(NotificationActivity activity) {
        activity.permaHudBox.setChecked(activity.accStateBox
                .isChecked()
                || activity.lightSensorBox.isChecked()
                || activity.cpuStateBox.isChecked()
                || activity.vordergrundBox.isChecked());
    }

    // ========================================================================
    // Optionen
    // ========================================================================

    final void syncFromPrefs() {
        // Loads every control from stored values. Once the listeners are attached, each setChecked
        // that changes a box fires that box's listener, which writes the value back.
        permaHudBox
                .setChecked(notifCtx.getPermaHudActive());
        accStateBox.setChecked(notifCtx.getPermaHudAccActive());
        lightSensorBox.setChecked(notifCtx
                .getPermaHudLightSActive());
        cpuStateBox.setChecked(notifCtx.getPermaHudCpuActive());
        filterHudBox.setChecked(notifCtx.getFilterActive());
        vordergrundBox.setChecked(notifCtx.getPermaHudVApp());
        filterSeekBar.setProgress(notifCtx
                .getFilterOpacity());
        colorText.setTextColor(notifCtx
                .getPermaHudCpuTextColor());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application object is the CustomCtx shared with the listener classes through
        // notifCtx.
        notifCtx = (CustomCtx) activity.getApplication();

        permaHudBox = (CheckBox) getView()
                .findViewById(R.id.cbActivatePermaHud);
        accStateBox = (CheckBox) getView()
                .findViewById(R.id.cbActivateAccState);
        lightSensorBox = (CheckBox) getView()
                .findViewById(R.id.cbActivateLightS);
        vordergrundBox = (CheckBox) getView().findViewById(R.id.cbVordergrundApp);

        cpuStateBox = (CheckBox) getView()
                .findViewById(R.id.cbActivateCpuState);
        // Looked up in the host activity, not in the page's view.
        saveButton = (Button) activity.findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);
        filterHudBox = (CheckBox) getView()
                .findViewById(R.id.cbActivateFilterHud);
        colorText = (TextView) getView()
                .findViewById(R.id.textAccColor);
        colorText.setOnClickListener(this);
        permaHudBox.setOnClickListener(this);
        filterSeekBar = (SeekBar) getView().findViewById(R.id.sbFilter);
        // Sets the filter bar range to 0 through 150 before syncFromPrefs sets its progress.
        filterSeekBar.setMax(150);
        showAppBox = (CheckBox) getView().findViewById(R.id.cbShowAppNotif);
        showAppBox.setOnClickListener(this);
        // showAppBox has no check listener; its state is stored on click in onClick.
        showAppBox.setChecked(notifCtx.getShowNotifOnAppInstall());
        allBoxes = new CheckBox[]{accStateBox, cpuStateBox, lightSensorBox, vordergrundBox};

        // Runs before any check listener is attached, so loading the stored state does not trigger
        // the write-back and master logic.
        syncFromPrefs();

        permaHudBox.setOnCheckedChangeListener(masterListener);
        permaHudBox.setOnClickListener(this);

        accStateBox.setOnCheckedChangeListener(accListener);
        accStateBox.setOnClickListener(this);

        vordergrundBox.setOnCheckedChangeListener(vordergrundListener);
        // vordergrundBox gets a touch listener in place of the click listener the other boxes get.
        vordergrundBox.setOnTouchListener(new NotificationTouchListener(this));
        lightSensorBox.setOnCheckedChangeListener(lightListener);
        lightSensorBox.setOnClickListener(this);

        cpuStateBox.setOnCheckedChangeListener(cpuListener);
        cpuStateBox.setOnClickListener(this);


        filterHudBox.setOnCheckedChangeListener(filterListener);
        filterHudBox.setOnClickListener(this);
        filterSeekBar
                .setOnSeekBarChangeListener(new NotificationSeekListener(this)
                );

    }

    @Override
    public final void onPause() {
        // Passes the stored settings to the service each time the page pauses.
        ISService.configure((CustomCtx) activity.getApplicationContext());

        super.onPause();
    }



    public void onClick(View v) {
        if (showHelpFor(v)) {
            return;
        }

        if (v.equals(colorText)) {
            // The picker is built before the premium check; without premium only the upgrade
            // dialog appears. A chosen color goes to TextColorListener.
            ColorSelectListener clist = new TextColorListener(this);

            ColorPickerDialog p = new ColorPickerDialog(activity, clist);
            if (!BillingManager.getInstance().isPremium()) {
               WidgetUtils.showUpgradeDialog(activity);
            } else {
                p.show();
            }
        } else if (v.equals(saveButton)) {
            // Finishing the host pauses the page, and onPause then configures the service.
            activity.finish();
        } else if (v.equals(showAppBox)) {
            CustomCtx ctx = (CustomCtx) activity.getApplicationContext();
            // Stored directly on each click.
            ctx.setShowNotifOnAppInstall(showAppBox.isChecked());
        }

    }

    /**
     * Called by the detail-box listeners after refreshMasterBox, as a second pass that can only
     * clear the master.
     */
    public final void uncheckMaster() {
        // anyChecked ends up true if any detail box is checked. The master box is cleared only
        // when all four are unchecked.
        boolean anyChecked = false;
        for (CheckBox aBox : allBoxes) {
            anyChecked = anyChecked || aBox.isChecked();

        }
        // The master box is never checked here; refreshMasterBox does that.
        if (!anyChecked) {
            permaHudBox.setChecked(false);
        }
    }

}
