/*
 * Draws a 200-pixel color ring with a center swatch and lets the user pick a color by touch.
 * Touching the ring sets the swatch to the ring color under the finger, blended between
 * neighbouring stops of the colors array. Touching the center arms a selection, and lifting inside
 * the center reports the swatch color to the listener. The pressed and insideCenter flags carry
 * touch state to onDraw, which draws an extra outline while a selection is armed.
 */
package eu.fentarel.iscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

final class ColorWheelView extends View
{
  private Paint ringPaint;
  private Paint centerPaint;
  /**
   * Nine stops with black at both ends, so the sweep closes without a seam and both angle 0 and a
   * full turn pick black.
   */
  private final int[] colors;
  private ColorSelectListener listener;
  private boolean insideCenter;
  private boolean pressed;

  /**
   * Linear blend of one channel; value 0.5 between 0 and 255 gives 128 after rounding.
   */
  private static int interpolate(int argb1, int argb2, float value)
  {
    return Math.round((argb2 - argb1) * value) + argb1;
  }

  ColorWheelView(Context context, ColorSelectListener listener, int centerColor)
  {
    super(context);
    this.listener = listener;
    this.colors = new int[] { Color.BLACK, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
        Color.GREEN, Color.YELLOW, Color.WHITE, Color.BLACK };

    // Centered at the origin, which onDraw moves to the view center by translating the canvas.
    SweepGradient s = new SweepGradient(0.0F, 0.0F, this.colors, null);

    this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.ringPaint.setShader(s);
    this.ringPaint.setStyle(Paint.Style.STROKE);
    this.ringPaint.setStrokeWidth(32.0F);

    this.centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.centerPaint.setColor(centerColor);
    this.centerPaint.setStrokeWidth(5.0F);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Keeps the 32-pixel stroke inside the 200-pixel box: radius 84 puts the ring between 68 and
    // 100.
    float r = 100.0F - this.ringPaint.getStrokeWidth() * 0.5F;
    canvas.translate(100.0F, 100.0F);
    canvas.drawOval(new RectF(-r, -r, r, r), this.ringPaint);
    canvas.drawCircle(0.0F, 0.0F, 32.0F, this.centerPaint);

    // While armed, draws an outline just outside the swatch, opaque if the finger is inside the
    // center and half transparent if not, then restores fill style and color, since setColor also
    // resets the alpha.
    if (this.pressed) {
      int color = this.centerPaint.getColor();
      this.centerPaint.setStyle(Paint.Style.STROKE);

      if (this.insideCenter)
        this.centerPaint.setAlpha(255);
      else {
        this.centerPaint.setAlpha(128);
      }
      canvas.drawCircle(0.0F, 0.0F, 32.0F + this.centerPaint.getStrokeWidth(), this.centerPaint);

      this.centerPaint.setStyle(Paint.Style.FILL);
      this.centerPaint.setColor(color);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(200, 200);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX() - 100.0F;
    float y = event.getY() - 100.0F;
    // Hit test against the 32-pixel center circle, in coordinates shifted to the view center.
    boolean inCenter = Math.sqrt(x * x + y * y) <= 32.0D;

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // A press that starts on the ring leaves pressed false, so the drag keeps picking colors and
      // lifting never reports one.
      this.pressed = inCenter;
      if (inCenter) {
        this.insideCenter = true;
        invalidate();
        break;
      }
      // a press on the ring picks a color just like a move
    case MotionEvent.ACTION_MOVE:
      if (this.pressed) {
        if (this.insideCenter != inCenter) {
          this.insideCenter = inCenter;
          invalidate();
        }
      } else {
        float angle = (float)Math.atan2(y, x);
        // Converts radians to a fraction of a turn. Screen y grows downward, so a touch straight
        // below the center gives 0.25, and negative angles wrap into the range 0 to 1.
        float unit = angle / 6.283185F;
        int color;
        if (unit < 0.0F) {
          unit += 1.0F;
        }

        if (unit <= 0.0F) {
          color = this.colors[0];
        }
        else if (unit >= 1.0F) {
          color = this.colors[(this.colors.length - 1)];
        }
        else {
          // Example: unit 0.25 gives p = 2.0, i = 2 and fraction 0, which is pure magenta; unit
          // 0.3 gives i = 2 and fraction 0.4, a blend from magenta toward blue.
          float p = unit * (this.colors.length - 1);
          int i = (int)p;
          p -= i;

          int c0 = this.colors[i];
          int c1 = this.colors[(i + 1)];
          int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
          int r = interpolate(Color.red(c0), Color.red(c1), p);
          int g = interpolate(Color.green(c0), Color.green(c1), p);
          int b = interpolate(Color.blue(c0), Color.blue(c1), p);
          color = Color.argb(a, r, g, b);
        }
        this.centerPaint.setColor(color);

        invalidate();
      }
      break;
    case MotionEvent.ACTION_UP:
      if (this.pressed) {
        if (inCenter) {
          this.listener.onColorSelected(this.centerPaint.getColor());
        }
        this.pressed = false;
        invalidate();
      }
      break;
    default:
      break;
    }
    return true;
  }
}
