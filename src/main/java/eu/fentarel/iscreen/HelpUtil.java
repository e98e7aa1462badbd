/*
 * Runs the help mode. helpIds maps view ids to help message strings, collectHighlights walks a
 * layout and tints each enabled view that has an entry, and showHelpDialog shows that view's
 * message. The dialog's negative button leads to showMoreInfo through HelpRetryListener.
 * highlightedViews is shared static state: collectHighlights fills it, isHighlighted reads it and
 * clearHighlights resets the colors of the views in it.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.util.ArrayList;
import java.util.List;

public final class HelpUtil
{
  private static final int highlightColor = Color.rgb(122, 216, 255);
  /**
   * Keys are view ids and values are string resource ids; two radio buttons share one message.
   */
  private static SparseArray<Integer> helpIds = new SparseArray<Integer>(20);
  private static List<View> highlightedViews;

  public static Toast showHelpToast(Activity activity)
  {
    LayoutInflater inflater = activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.helptoast, (ViewGroup)activity.findViewById(R.id.toast_layout));

    Toast toast = new Toast(activity);

    // Spans the screen width at the top and stays for the long duration.
    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    toast.show();

    return toast;
  }

  public static void clearHighlights() {
    // Restores the colors but keeps the list, so isHighlighted still reports these views until
    // collectHighlights runs again.
    for (View view : highlightedViews) {
      setHighlight(view, false);
    }
  }

  public static void showHelpDialog(Activity activity, View target)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Falls back to -1 when the view has no help entry.
    int messageId = helpIds.indexOfKey(target.getId()) >= 0 ? helpIds.get(target.getId()) : -1;
    builder.setMessage(messageId).setTitle(R.string.help);
    builder.setPositiveButton(R.string.helpSuccess, new DismissClickListener());
    builder.setNegativeButton(R.string.helpFailed, new HelpRetryListener(activity, target))
      .create()
      .show();
  }

  /**
   * layout must be a ViewGroup; the list is emptied first, so repeated calls do not pile up
   * entries.
   */
  public static void collectHighlights(View layout) {
    highlightedViews.clear();
    collectChildren((ViewGroup)layout);
  }

  private static void setHighlight(View view, boolean on) {
    // Turning a highlight off sets white text or a transparent background, not the view's earlier
    // color.
    int color = on ? highlightColor : Color.WHITE;

    // Checks run in order and the first match wins; a SeekBar gets a translucent background in the
    // highlight hue instead of a text color.
    if (view instanceof Button) {
      ((Button)view).setTextColor(color);
    } else if (view instanceof TextView) {
      ((TextView)view).setTextColor(color);
    } else if (view instanceof CheckBox) {
      ((CheckBox)view).setTextColor(color);
    } else if (view instanceof SeekBar) {
      ((SeekBar)view).setBackgroundColor(on ? Color.argb(100, 122, 216, 255) : Color.TRANSPARENT);
    }
  }

  private static void collectChildren(ViewGroup parent) {
    // Recurses into nested groups. Groups themselves are never highlighted; only leaf views that
    // have a help entry and are enabled are.
    for (int i = 0; i < parent.getChildCount(); i++)
      if (parent.getChildAt(i) instanceof ViewGroup) {
        collectChildren((ViewGroup)parent.getChildAt(i));
      }
      else if (parent.getChildAt(i) != null)
      {
        View view = parent.getChildAt(i);

        if (helpIds.indexOfKey(view.getId()) < 0) continue; if (!view.isEnabled()) continue;

        setHighlight(view, true);
        highlightedViews.add(view);
      }
  }

  public static void showMoreInfo(Activity activity, View target)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // MoreInfoListener handles item clicks by list position.
    builder.setTitle(R.string.moreInformationsTitle)
      .setItems(R.array.moreHelpOptions, new MoreInfoListener(target, activity))
      .setNegativeButton(R.string.cancel, new CloseClickListener())
      .create()
      .show();
  }

  public static boolean isHighlighted(View v) {
    return highlightedViews.contains(v);
  }

  /**
   * Runs after helpIds is created, since static initializers run in text order, and creates the
   * shared list before any method can use it.
   */
  static
  {
    helpIds.put(R.id.btCalibrateS, R.string.helpMsgAccCalibrate);
    helpIds.put(R.id.cbEnableAccS, R.string.helpMsgAccEnable);
    helpIds.put(R.id.tvSeek, R.string.helpMsgAccSensitivity);
    helpIds.put(R.id.rbActivateAllRulesOnly, R.string.helpMsgPeripherieOptionBoxes);
    helpIds.put(R.id.rbPeripherieScreenAlwaysOn, R.string.helpMsgPeripherieOptionBoxes);
    helpIds.put(R.id.cbPower, R.string.helpMsgPeripherieCharger);
    helpIds.put(R.id.cbDisableScreenOfDock, R.string.helpMsgPeripherieDeskDock);
    helpIds.put(R.id.cbDisableScreenOfCarDock, R.string.helpMsgPeripherieCarDock);
    helpIds.put(R.id.cbActivatePermaHud, R.string.helpMsgNotificationPermaHud);
    helpIds.put(R.id.cbActivateAccState, R.string.helpMsgNotificationAccState);
    helpIds.put(R.id.cbActivateCpuState, R.string.helpMsgNotificationCpuState);
    helpIds.put(R.id.cbActivateLightS, R.string.helpMsgNotificationLightState);
    helpIds.put(R.id.cbVordergrundApp, R.string.helpMsgNotificationForegroundState);
    helpIds.put(R.id.cbActivateFilterHud, R.string.helpMsgNotificationFilter);
    helpIds.put(R.id.cbShowAppNotif, R.string.helpMsgNotificationAppNotification);
    helpIds.put(R.id.cbEnableS, R.string.helpMsgProximityAutoOff);
    helpIds.put(R.id.cbWakeUp, R.string.helpMsgProximityAutoOn);
    helpIds.put(R.id.cbScreenOff, R.string.cbScreenOffHelp);
    helpIds.put(R.id.cbStartOnBoot, R.string.helpMsgExtendedSettingStartOnBoot);
    helpIds.put(R.id.cbAnimationsDisabled, R.string.helpMsgExtendedSettingAnimations);

    highlightedViews = new ArrayList<View>();
  }
}
