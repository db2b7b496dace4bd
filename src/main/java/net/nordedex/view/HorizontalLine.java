/*
 * Draws a dashed light-grey line across the middle of the view on a software layer, with one paint
 * built on first draw and shared by all instances.
 */
package net.nordedex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalLine extends View {

	/**
	 * Shared by all instances, so the stroke width is the width of whichever view draws first.
	 */
	static Paint 	dotPaint;

	public HorizontalLine(Context context) {
		super(context);
		turnOffHardwareAcceleration();
		// Without this a plain View skips onDraw.
		setWillNotDraw(false);
	}

	public HorizontalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		turnOffHardwareAcceleration();
		setWillNotDraw(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void turnOffHardwareAcceleration() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void setupDrawingTools() {
		if (dotPaint == null) {
			dotPaint = new Paint();
			dotPaint.setARGB(255, 238, 238, 238);
			dotPaint.setStyle(Paint.Style.STROKE);
			dotPaint.setPathEffect(new DashPathEffect(new float[] { dpToPx(2), dpToPx(2) }, 0));
			dotPaint.setStrokeWidth(getWidth());
		}
	}

	private int dpToPx(int dp) {
		Resources r = getResources();
		// Rounds to the nearest pixel: at density 1.5, 2 dp gives 3.0 + 0.5, truncated to 3.
		return (int) ((dp * r.getDisplayMetrics().density) + 0.5);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		setupDrawingTools();

		// Height is integer-divided, so a height of 5 puts the line at y 2.
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, dotPaint);
	}
}
