/*
 * Handles check changes of cpuStateBox on the notification page: unless showHelpFor takes the
 * event, it syncs the master box, stores the new state in notifCtx, then calls uncheckMaster.
 */
package fragments;

import android.widget.CompoundButton;

final class CpuStateListener implements CompoundButton.OnCheckedChangeListener {

    final NotificationActivity activity;

    CpuStateListener(
           NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton,
            boolean checked) {
        if (activity.showHelpFor(compoundButton)) {
            return;
        }
        NotificationActivity.refreshMasterBox(activity);
        activity.notifCtx.setPermaHudCpuActive(checked);

        activity.uncheckMaster();
    }
}
