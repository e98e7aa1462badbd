/*
 * Callback that receives the ARGB color a user confirmed on the color wheel.
 */
package eu.fentarel.iscreen;

public abstract interface ColorSelectListener
{
  public abstract void onColorSelected(int paramInt);
}
