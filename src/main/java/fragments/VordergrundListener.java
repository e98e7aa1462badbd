/*
 * Handles vordergrundBox: unless showHelpFor takes the click, it calls refreshMasterBox, stores
 * the checked state with setPermaHudVApp, then calls uncheckMaster, with no premium check.
 */
package fragments;

import android.widget.CompoundButton;

final class VordergrundListener implements CompoundButton.OnCheckedChangeListener{
    final NotificationActivity activity;

    VordergrundListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton,
            boolean checked) {
        // A help click returns early, so neither the stored value nor the master box changes.
        if (activity.showHelpFor(compoundButton)) {
            return;
        }
        // Attached to vordergrundBox, whose state is stored with setPermaHudVApp. The master box
        // is recomputed before the value is stored.
        NotificationActivity.refreshMasterBox(activity);
        activity.notifCtx
                .setPermaHudVApp(checked);
        activity.uncheckMaster();

    }
}
