/*
 * Handles check changes of the master box on the notification page: stores the master flag and,
 * when it is turned off, clears the detail boxes.
 */
package fragments;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class MasterCheckListener  implements CompoundButton
        .OnCheckedChangeListener {
    final NotificationActivity activity;

    MasterCheckListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(
            CompoundButton compoundButton,
            boolean checked) {
        if (activity.showHelpFor(compoundButton)) {
            return;
        }

        activity.notifCtx.setPermaHudActive(checked);

        // Attached to permaHudBox, whose state equals checked here, so the loop runs only when
        // unchecking and clears every detail box.
        if (!activity.permaHudBox.isChecked()) {
            // Master box unchecked: apply the state to all detail boxes
            for (CheckBox aBox : activity.allBoxes) {
                aBox.setChecked(checked);
            }
        }

    }
}
