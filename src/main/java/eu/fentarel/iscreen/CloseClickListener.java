/*
 * Dialog button handler that dismisses the clicked dialog; used for the more-info cancel button.
 */
package eu.fentarel.iscreen;

import android.content.DialogInterface;

final class CloseClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
