/*
 * Handles the more-information list. Position 0 opens a feedback web form that carries the view's
 * tag and the app version, position 1 opens a second web page, position 2 closes the list, and any
 * other position does nothing.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

final class MoreInfoListener
  implements DialogInterface.OnClickListener
{
  final View view;
  final Activity activity;

  MoreInfoListener(View view, Activity activity)
  {
    this.view = view;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (which)
    {
    default:
      break;
    case 2:
      dialog.dismiss();
      break;
    case 0:
    {
      String id = (String)this.view.getTag();
      // With no tag and a failed version lookup, the value sent becomes unk--1.
      if (id == null) id = "unk";
      int versionCode = -1;
      try
      {
        PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
        versionCode = pInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
      }
      // The tag and version are joined with a hyphen and appended to the query without encoding.
      String url = "https://docs.google.com/forms/d/YOUR_FORM_ID/viewform?entry.366008245&entry.1594580866&entry.1519850623=" + id + "-" + versionCode;
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      this.activity.startActivity(i);
      break;
    }
    case 1:
    {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse("https://docs.google.com/spreadsheet/embeddedform?formkey=YOUR_FORM_KEY"));
      this.activity.startActivity(i);
    }
    }
  }
}
