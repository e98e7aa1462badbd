package eu.fentarel.iscreen;

import android.content.DialogInterface;

/**
 * Closes the help dialog after a successful answer.
 */
final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
