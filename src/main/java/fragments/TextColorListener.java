/*
 * Applies a color chosen in the picker to colorText and stores it through setPermaHudCpuTextColor.
 */
package fragments;

import eu.fentarel.iscreen.ColorSelectListener;

final class TextColorListener implements
        ColorSelectListener {
    final NotificationActivity activity;

    TextColorListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorSelected(int color) {
        activity.colorText.setTextColor(color);
        activity.notifCtx.setPermaHudCpuTextColor(color);
    }
}
