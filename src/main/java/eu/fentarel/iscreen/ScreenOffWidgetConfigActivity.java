/*
 * Configures a lock-screen widget: it needs device admin rights and lets the user pick the widget
 * icon on a wheel. Admin rights are requested as soon as the screen opens, and again on save if
 * they are still missing. Saving with a pro icon and no premium unlock shows the upgrade dialog
 * instead. A successful save wires the widget image to broadcast "Screen_Off_Intent" to
 * ScreenOffReceiver, stores the chosen icon per widget id, updates the widget and returns
 * RESULT_OK.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import billing.sku.BillingManager;

import eu.pyrobytestudio.intelliscreen.full.R;

import kankan.wheel.demo.WheelView;

public class ScreenOffWidgetConfigActivity extends Activity implements View.OnClickListener {
    private Button saveButton;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    TextView upgradeText;
    /**
     * Stays 0 when the intent has no extras; with extras but no id it becomes
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    private int widgetId = 0;
    boolean pendingFlag = false;
    private boolean adminActive = false;
    /**
     * Index of the icon chosen on the wheel. Index 0 is the icon allowed without premium; any
     * higher index needs the unlock.
     */
    int selectedIcon = 0;
    boolean premiumUnlocked = false;

    /**
     * Hinweis und Upgrade-Link nur ohne Freischaltung bei einem Pro-Icon anzeigen.
     */
    static void updateUpgradeHint(ScreenOffWidgetConfigActivity activity) {
        // Does nothing once premium is unlocked, so the hint and link keep whatever visibility
        // they had.
        if (!activity.premiumUnlocked) {
            if (activity.selectedIcon > 0) {
                ((TextView) activity.findViewById(R.id.socProHint)).setVisibility(View.VISIBLE);
                activity.upgradeText.setVisibility(View.VISIBLE);
            } else {
                ((TextView) activity.findViewById(R.id.socProHint)).setVisibility(View.GONE);
                activity.upgradeText.setVisibility(View.GONE);
            }
        }
    }

    private boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    private void requestDeviceAdmin() {
        Intent activateDeviceAdminIntent = new Intent(
                android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // wichtig ist hier die ComponentName bzw. die cls Klasse
        activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                           adminComponent);
        activateDeviceAdminIntent
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        "Important: Before uninstalling intelliScreen make sure to disable admin permissions " +
                                "in Location & security > Select device admin > Lock Screen Widget. Otherwise " +
                                "remove all intelliScreen widgets at the homescreen. Thanks!");
        // Opens the system screen for granting device admin; the result comes back under request
        // code 123.
        startActivityForResult(activateDeviceAdminIntent, 123);
    }

    @Override
    public void onClick(View v) {
        if (saveButton.equals(v)) {

            // A pro icon without the unlock stops the save here.
            if (!premiumUnlocked && selectedIcon > 0) {
                WidgetUtils.showUpgradeDialog(this);
                return;
            }
            if (isAdminActive()) {
                AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(this);
                RemoteViews remoteviews = new RemoteViews(this.getPackageName(),
                                                          R.layout.widget_layout_screen_off);
                Intent intent = new Intent(this.getBaseContext(), ScreenOffReceiver.class);
                intent.setAction("Screen_Off_Intent");
                // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent for
                // every widget of this kind. That works because the broadcast intent carries no
                // per-widget data.
                remoteviews.setOnClickPendingIntent(R.id.widget_screen_off_img,
                                                    PendingIntent
                                                            .getBroadcast(this.getBaseContext(), 0,
                                                                          intent,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT));
                // bild an die Komfiguration uebergeben
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs",
                                                                                       Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // The icon is stored per widget under "icon_id" plus the id, for example
                // "icon_id42", and committed before applyIcon is handed the same widget id.
                edit.putInt("icon_id" + widgetId, selectedIcon);
                edit.commit();
                remoteviews = WidgetUtils.applyIcon(getApplicationContext(), widgetId, remoteviews);
                appwidgetmanager.updateAppWidget(widgetId, remoteviews);
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", widgetId);
                // RESULT_OK with the widget id completes the widget setup. Without admin rights
                // the save asks for admin again, and this screen stays open.
                setResult(RESULT_OK, resultValue);
                finish();
            } else {
                requestDeviceAdmin();
            }
        } else if (upgradeText.equals(v)) {
            startActivity(new Intent(this, ManageInAppActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout laden
        setContentView(R.layout.screen_off_configuration);
        saveButton = (Button) findViewById(R.id.socSave);
        saveButton.setOnClickListener(this);
        upgradeText = (TextView) findViewById(R.id.socUpgradeNow);
        upgradeText.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                     AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        premiumUnlocked = BillingManager.getInstance().isPremium();
        // ab hier wird admin rechte benoetigt.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), DeviceAdmin.class);
        if (!isAdminActive()) {
            // device admin ist nicht aktiv, also aktiv lassen
            requestDeviceAdmin();
        } else {
            adminActive = true;

        }
        WheelView pickIcon = (WheelView) findViewById(R.id.lockIcons);
        // The wheel shows three icons at a time, its change and scroll listeners receive this
        // activity, and it starts on the free icon 0.
        pickIcon.setVisibleItems(3);
        pickIcon.setViewAdapter(new LockIconAdapter(this, this));
        pickIcon.addChangingListener(new WheelChangeListener(this));
        pickIcon.addScrollingListener(new WheelScrollListener(this));
        pickIcon.setCurrentItem(0);
    }
}
