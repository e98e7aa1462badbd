/*
 * Negative button of the help dialog: it closes the dialog and opens the more-information list for
 * the same view, so the user can ask for further help.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

final class HelpRetryListener
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  final View view;

  HelpRetryListener(Activity activity, View target)
  {
    this.activity = activity;
    this.view = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    HelpUtil.showMoreInfo(this.activity, this.view);
  }
}
