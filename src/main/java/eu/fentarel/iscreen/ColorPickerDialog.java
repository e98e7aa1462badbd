/*
 * Dialog that hosts a ColorWheelView. The wheel reports confirmed colors through a
 * ColorPickerAdapter, which passes them to the listener given here and dismisses the dialog.
 */
package eu.fentarel.iscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class ColorPickerDialog extends Dialog
{
  ColorSelectListener listener;
  private int initialColor;

  public ColorPickerDialog(Context context, ColorSelectListener listener)
  {
    super(context);
    this.listener = listener;
    // Fixed starting fill of the wheel's center circle.
    this.initialColor = 12345;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ColorPickerAdapter adapter = new ColorPickerAdapter(this);
    setContentView(new ColorWheelView(getContext(), adapter, this.initialColor));
    setTitle("Pick a Color");
  }
}
