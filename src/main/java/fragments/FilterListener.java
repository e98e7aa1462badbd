/*
 * Handles NotificationActivity's filter check box. A click that showHelpFor consumes stores
 * nothing. Otherwise the new state is stored through setFilterActive, with turning on gated by
 * premium, and uncheckMaster runs last.
 */
package fragments;

import android.widget.CompoundButton;

import billing.sku.BillingManager;
import eu.fentarel.iscreen.WidgetUtils;

final class FilterListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationActivity activity;

    FilterListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton,
            boolean checked) {
        if (activity.showHelpFor(compoundButton)) {
            return;
        }
        // Attached to filterHudBox. Turning the filter on is premium-only. For other users false
        // is stored and syncFromPrefs unchecks the box again.
        if (checked) {
            if (!BillingManager.getInstance().isPremium()) {
               // The upgrade dialog opens on the NotificationActivity's activity field, and the
               // store below still runs at once, without waiting for the dialog.
               WidgetUtils.showUpgradeDialog(activity.activity);
                activity.notifCtx
                        .setFilterActive(!checked);
                activity.syncFromPrefs();
            } else {
                activity.notifCtx
                        .setFilterActive(checked);
            }
        } else {
            activity.notifCtx
                    .setFilterActive(checked);


        }

        // uncheckMaster looks only at the four detail boxes, so the filter state never affects the
        // master box.
        activity.uncheckMaster();

    }
}
