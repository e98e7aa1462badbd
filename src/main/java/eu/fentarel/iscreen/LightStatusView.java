/*
 * Text view drawn as a light-level gauge: a black-to-white gradient, a white block at the right
 * end, a green zone covering the first fifth of the width, the current value as centred text, and
 * a marker bitmap at the scaled value.
 */
package eu.fentarel.iscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;

public class LightStatusView extends TextView {

	Paint linePaint = new Paint();
	Paint backgroundPaint = new Paint();
	Paint darkZonePaint = new Paint();
	Paint edgePaint = new Paint();
	Paint markerPaint = new Paint();
	public LightStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		this.linePaint.setColor(Color.WHITE);
		this.linePaint.setStrokeWidth(1);

		this.darkZonePaint.setColor(Color.GREEN);
		this.darkZonePaint.setAlpha(25);
		this.darkZonePaint.setStrokeWidth(1);
		
		
		this.edgePaint.setColor(Color.GREEN);
		this.edgePaint.setStrokeWidth(1);		
		this.edgePaint.setAlpha(70);
		
		this.backgroundPaint.setColor(Color.GRAY);
		this.backgroundPaint.setAlpha(60);

		markerPaint.setColor(Color.rgb(51, 181, 229));
		markerPaint.setStrokeWidth(2);
		markerPaint.setAlpha(80);
		
		markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
	}

	/**
	 * Set by callers. The view redraws only when it is invalidated, so callers must invalidate it
	 * after changing these values.
	 */
	public double value = 0;
	
	public double maxValue = 1;

    Bitmap markerBitmap;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// maxValue is mapped to one fifth of the width, the right edge of the green zone.
		int pixelRelationStep = width /5;
		
		
		// Example: width 500 gives a step of 100. With maxValue 20 and value 10, the marker is at
		// x = 100/20*10 = 50.
		float valueX = (float) ( (float) (pixelRelationStep/maxValue) * value );
		
		// Past the right edge, the marker is clamped 10 px inside. With value 200 in the example
		// above, 1000 becomes 490.
		if ( valueX > width ) {
			valueX = width - 5 - 5;
		}
		
		Paint paint = new Paint();
		// The gradient runs over width-100 px and mirrors beyond that, but the white rectangle
		// drawn next covers the last 100 px.
		paint.setShader(new LinearGradient(0, 0, (width-100), 0,  Color.BLACK, Color.WHITE,
		        Shader.TileMode.MIRROR));

		canvas.drawPaint(paint);

		canvas.drawRect(width-100, 0, width, height, this.linePaint);
		canvas.drawRect(0, 0, pixelRelationStep, height, this.darkZonePaint);
		canvas.drawRect(pixelRelationStep-4, 0, pixelRelationStep, height, this.edgePaint);

		Paint textPaint = new Paint();
		textPaint.setTextSize(canvas.getHeight()/2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		 
		// The value is cast to int for display, so 12.7 shows as 12.
		String text = ""+(int)value;
		canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()/2, textPaint);
		canvas.drawBitmap(markerBitmap,valueX,0,new Paint());
		
	}
	
}
