/*
 * Links ColorWheelView to ColorPickerDialog: it passes the confirmed color to the dialog's
 * listener, then closes the dialog.
 */
package eu.fentarel.iscreen;

final class ColorPickerAdapter
  implements ColorSelectListener
{
  final ColorPickerDialog dialog;

  ColorPickerAdapter(ColorPickerDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onColorSelected(int color) {
    dialog.listener.onColorSelected(color);
    dialog.dismiss();
  }
}
