/*
 * Handles check changes of lightSensorBox on the notification page and puts the checked state
 * behind premium. Otherwise it follows the same steps as the other detail-box listeners: sync the
 * master box, store the flag, then uncheckMaster.
 */
package fragments;

import android.widget.CompoundButton;

import billing.sku.BillingManager;
import eu.fentarel.iscreen.WidgetUtils;

final class LightSensorListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationActivity activity;

    LightSensorListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(
            CompoundButton compoundButton, boolean checked) {
        if (activity.showHelpFor(compoundButton)) {
            return;
        }

        // Same check as refreshMasterBox, done inline.
        activity.permaHudBox.setChecked(activity.accStateBox
                .isChecked()
                || activity.lightSensorBox.isChecked()
                || activity.cpuStateBox.isChecked()
                || activity.vordergrundBox.isChecked());

        if (checked) {
            // Without premium, the flag is stored as false and syncFromPrefs reloads all boxes
            // from storage. That unchecks this box again and re-enters this listener with checked
            // false.
            if (!BillingManager.getInstance().isPremium()) {
               WidgetUtils.showUpgradeDialog(activity.activity);
                activity.notifCtx.setPermaHudLightSActive(!checked);
                activity.syncFromPrefs();
            }else
            activity.notifCtx.setPermaHudLightSActive(checked);
        } else {
            activity.notifCtx
                    .setPermaHudLightSActive(checked);
        }


        activity.uncheckMaster();
    }
}
