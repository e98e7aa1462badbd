/*
 * The changed item index is ignored: both wheels are read afresh, so a change on either wheel sets
 * minutes and seconds together, with updating true only during setTimeout.
 */
package eu.fentarel.iscreen;

/**
 * Recomputes the timeout on each change, except while a scroll is in progress.
 */
final class TimeoutWheelChangedListener
  implements kankan.wheel.demo.OnWheelChangedListener
{
  final TimeoutDialog owner;

  TimeoutWheelChangedListener(TimeoutDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onChanged(int item) {
    if (!owner.scrolling) {
      owner.updating = true;
      owner.setTimeout(owner.minutesWheel.getCurrentItem(), owner.secondsWheel.getCurrentItem());
      owner.updating = false;
    }
  }
}
