/*
 * Wheel change listener that ignores every change; TimeoutDialog attaches one to each wheel.
 */
package eu.fentarel.iscreen;

final class NoOpWheelListener
  implements kankan.wheel.demo.OnWheelChangedListener
{
  final TimeoutDialog owner;

  NoOpWheelListener(TimeoutDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onChanged(int item)
  {
  }
}
