/*
 * Handles check changes of accStateBox on the notification page: unless showHelpFor takes the
 * event, it syncs the master box, stores the new state in notifCtx, then calls uncheckMaster.
 */
package fragments;

import android.widget.CompoundButton;

final class AccStateListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationActivity activity;

    AccStateListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(
            CompoundButton compoundButton, boolean checked) {
        if (activity.showHelpFor(compoundButton)) {
            return;
        }

        NotificationActivity.refreshMasterBox(activity);
        activity.notifCtx.setPermaHudAccActive(checked);
        activity.uncheckMaster();
    }
}
