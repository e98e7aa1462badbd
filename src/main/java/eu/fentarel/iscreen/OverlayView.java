/*
 * Draws up to five status indicators on a transparent view: an optional black tint, a coloured
 * circle in the top-left corner for deviation, a CPU percentage text, and two dots at the right
 * edge, one at the top and one at the bottom. Its public fields are written from outside and only
 * take effect on the next draw, so callers must invalidate the view after changing them.
 */
package eu.fentarel.iscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

/**
 * OverlayView class, extends ViewGroup, this class draws the status indicators on the screen.
 * 
 */
final class OverlayView extends ViewGroup {

	/**
	 * -1 in deviationPercent, cpuPercent and backgroundAlpha means that element is not drawn.
	 */
	public float deviationPercent = -1f;

	/**
	 * The top-right dot is drawn only when showTopDot is true. It is green when topDotGreen is
	 * set, otherwise red.
	 */
	public boolean showTopDot = false;

	public boolean topDotGreen = false;

	public boolean showBottomDot = false;

	public boolean bottomDotGreen = false;

	public int cpuPercent = -1;

	/**
	 * Alpha of the black tint, from 0 to 255 as Color.argb expects.
	 */
	public int backgroundAlpha = -1;

	public int textColor = Color.WHITE;

	private Paint arcPaint = new Paint();

	private Paint topDotPaint = new Paint();

	private Paint bottomDotPaint = new Paint();

	private Paint textPaint = new Paint();

	/**
	 * 20 colours, one for each 5-point band of deviationPercent.
	 */
	private String[] levelColors = { "#39983d", "#39984d", "#3a9b4e", "#3da453", "#3da453", "#3da453", "#42b159", "#44b85d", "#4bc865", "#4fd46b",
			"#94d46b", "#bdd46b", "#d7d46b", "#edd46b", "#edbc6b", "#eda36b", "#ed826b", "#ed6857", "#e14c39", "#e1261e" };

	private boolean drawing = false;

	/**
	 * Instantiates a new overlay view and sets up its paints.
	 * 
	 * @param context
	 *            the parent Context.
	 */
	public OverlayView(final Context context) {
		super(context);
		arcPaint.setColor(Color.MAGENTA);
		arcPaint.setStrokeWidth(2.0f);
		arcPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setShadowLayer(8.0f, 0.0f, 0.0f, Color.BLUE);
		textPaint.setTextSize(15.0f);
		topDotPaint.setColor(Color.RED);
		topDotPaint.setStrokeWidth(2.0f);
		topDotPaint.setAntiAlias(true);
		// ViewGroup skips onDraw by default, so without this line nothing would be drawn.
		setWillNotDraw(false);
	}

	@Override
	protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// not needed
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (backgroundAlpha != -1) {
			canvas.drawColor(Color.argb(backgroundAlpha, 0, 0, 0));
		}
		if (drawing) {
			drawing = false;
		}
		if (deviationPercent != -1.0f) {
			// The cast runs before the integer division, so 37.5 gives 37 / 5 = band 7. A value of
			// 100 gives 20 and is clamped to 19, and negative values are clamped to 0.
			int arc = (int) deviationPercent / 5;
			if (arc < 0) {
				arc = 0;
			}
			if (arc > 19) {
				arc = 19;
			}
			arcPaint.setColor(Color.parseColor(levelColors[arc]));
			// The circle is centred on the top-left corner, so only a quarter of it is visible.
			canvas.drawCircle(0, 0, 8, arcPaint);
		}
		if (cpuPercent != -1) {
			textPaint.setColor(textColor);
			// A baseline at y = 30 leaves room above the text, which has size 15.
			canvas.drawText(cpuPercent + "%", 0.0f, 30.0f, textPaint);
		}
		if (showTopDot) {
			if (topDotGreen) {
				topDotPaint.setColor(Color.GREEN);
			} else {
				topDotPaint.setColor(Color.RED);
			}

			canvas.drawCircle(canvas.getWidth() - 3, 0, 8, topDotPaint);
		}
		if (showBottomDot) {
			if (bottomDotGreen) {
				bottomDotPaint.setColor(Color.GREEN);
			} else {
				bottomDotPaint.setColor(Color.RED);
			}
			canvas.drawCircle(canvas.getWidth() - 3, canvas.getHeight() - 3, 8, bottomDotPaint);
		}
	}
}
