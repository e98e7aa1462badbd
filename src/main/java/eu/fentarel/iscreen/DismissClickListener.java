/*
 * Dialog button handler that dismisses the clicked dialog; used for the help dialog's positive
 * button.
 */
package eu.fentarel.iscreen;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
