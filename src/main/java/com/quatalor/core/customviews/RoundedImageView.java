/*
 * Image view that draws its drawable as a circle: onDraw copies the bitmap and passes it to
 * getCroppedBitmap, which scales it so its shorter side matches the view width, then masks it to a
 * circle. The view width sets both sides of the output, so the view height does not change the
 * size.
 */
package com.quatalor.core.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Custom Image View that shows rounded image for profile icon
 */
public class RoundedImageView extends AppCompatImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Takes a bitmap and converts it to a circular bitmap
     *
     * @param bitmap source bitmap
     * @param pixels width and height of the result
     * @return Bitmap
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int pixels) {

		// Aspect ratio is kept: a 200x100 bitmap with pixels 50 gives smallest 100 and factor 2,
		// so it becomes 100x50, and since rect covers only 0..50 just the top-left square is
		// drawn.
		if (bitmap.getWidth() != pixels || bitmap.getHeight() != pixels) {
			float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
			float factor = smallest / pixels;
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor), false);
		}

		Bitmap result = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, pixels, pixels);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		// The filled circle acts as a mask; with SRC_IN the bitmap is then kept only where the
		// circle was drawn, leaving the corners transparent.
		canvas.drawCircle(pixels / 2 + 0.7f, pixels / 2.0f + 0.7f, pixels / 2.0f + 0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		// The cast assumes a BitmapDrawable; any other drawable type throws ClassCastException
		// here.
		Bitmap b = (((BitmapDrawable)drawable).getBitmap());
		if (b == null) {
			return;
		}
		
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		
		int w = getWidth(), h = getHeight();

		// Only the width is passed, so the circle's diameter is the view width, and super.onDraw
		// is never called, so this replaces the normal image drawing.
		Bitmap roundBitmap =  getCroppedBitmap(bitmap, w);
		canvas.drawBitmap(roundBitmap, 0,0, null);
	}
}
