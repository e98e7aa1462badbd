/*
 * Tracks drags on the minutes wheel and, when a drag ends, recomputes the timeout from both wheels
 * through TimeoutDialog.setTimeout.
 */
package eu.fentarel.iscreen;

final class WheelStateListener
  implements kankan.wheel.demo.OnWheelScrollListener
{
  final TimeoutDialog owner;

  WheelStateListener(TimeoutDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onScrollingStarted()
  {
    owner.scrolling = true;
  }

  @Override
  public final void onScrollingFinished()
  {
    // Cleared before setTimeout so later changes are handled by TimeoutWheelChangedListener again.
    owner.scrolling = false;
    // updating is set only around the setTimeout call.
    owner.updating = true;
    owner.setTimeout(owner.minutesWheel.getCurrentItem(), owner.secondsWheel.getCurrentItem());
    owner.updating = false;
  }
}
