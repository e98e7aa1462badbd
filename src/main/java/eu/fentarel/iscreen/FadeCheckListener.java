/*
 * Shows or hides the timeout chooser with a half-second fade when the customized radio button
 * changes, and sets the save button's opacity to match.
 */
package eu.fentarel.iscreen;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

final class FadeCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final TimeoutDialog owner;
  final RadioButton customizedButton;
  final LinearLayout layout;

  FadeCheckListener(TimeoutDialog owner, RadioButton customizedButton, LinearLayout layout)
  {
    this.owner = owner;
    this.customizedButton = customizedButton;
    this.layout = layout;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    AlphaAnimation fadeAnimation;
    if (customizedButton.isChecked()) {
      layout.setVisibility(View.VISIBLE);

      AlphaAnimation a = new AlphaAnimation(0.0F, 1.0F);
      // setFillAfter keeps the final alpha after the animation ends.
      a.setFillAfter(true);
      a.setDuration(500L);
      layout.startAnimation(a);
      // Dims the save button to alpha 45 when the timeout is a second or less, since
      // SaveClickListener refuses to save such a timeout in customized mode.
      owner.saveButton.getBackground().setAlpha(owner.timeoutMillis > 1000 ? 255 : 45);
    } else {
      layout.setVisibility(View.INVISIBLE);

      fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
      fadeAnimation.setFillAfter(true);
      fadeAnimation.setDuration(500L);
      layout.startAnimation(fadeAnimation);
      owner.saveButton.getBackground().setAlpha(255);
    }
  }
}
