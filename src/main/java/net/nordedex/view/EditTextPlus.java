package net.nordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.R;

import net.nordedex.DLog;

public class EditTextPlus extends AppCompatEditText {

	// Attributes
	public int extraRightPadding;
	/**
	 * This is false by default, so refitText does nothing until a caller turns it on.
	 */
	public boolean autoResize;

	// Internal variables
	public float defaultSize;

	public EditTextPlus(Context context) {
		super(context);
		initialise();
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
		initialise();
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
		initialise();
	}

	/**
	 * Method that sets the custom font to the view based on the font variant value specified as part of xml attributes
	 *
	 * @param ctx the activity context this view is part of
	 * @param attrs the attributes specified as part of the xml
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.EditTextPlus);
		String customFont = typedArray.getString(R.styleable.EditTextPlus_fontVariant);
		setFontVariant(ctx, customFont);
		typedArray.recycle();
	}

	private void initialise() {
		// Captured once, after the font is applied. refitText only changes the displayed size, so
		// this value stays the upper bound for shrinking.
		defaultSize = getTextSize();
	}

	private void refitText(String text, int textWidth) {
		if (!autoResize) return;
		if (textWidth <= 0) return;

		int targetWidth;
		// The width comes from the parent view, not from this view. For example, a 300px parent
		// with paddings of 16 and 16 and an extraRightPadding of 20 leaves 248px.
		targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight() - extraRightPadding;

		Paint testPaint = new Paint();
		testPaint.set(this.getPaint());
		testPaint.setTextSize(defaultSize);

		// Text that fits at full size gets the full size back, so an earlier shrink is undone when
		// the text becomes short again.
		if (testPaint.measureText(text) < targetWidth) {
			DLog.d(this, "not resize " + defaultSize);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
			return;
		}

		// Binary search to find out the font size
		float hi = defaultSize;
		float lo = 2;
		final float threshold = 0.5f; // How close we have to be

		while((hi - lo) > threshold) {
			float size = (hi + lo) / 2;
			testPaint.setTextSize(size);
			if(testPaint.measureText(text) >= targetWidth)
				hi = size; // too wide
			else
				lo = size; // fits
		}

		// Uses lo rather than the midpoint, so the result is never a size already measured as too
		// wide.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	/**
	 * Applies the typeface for the given font variant, if one is available.
	 *
	 * @param ctx the activity context this view is part of
	 * @param asset the font variant name
	 */
	public void setFontVariant(Context ctx, String asset) {
		Typeface tf = CustomFontMgr.getInstance().getTypeface(ctx, asset);
		if (tf != null) {
			setTypeface(tf);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
	                             final int before, final int after) {
		// Until the view is attached there is no parent width to fit against.
		if (this.getParent() == null) return;
		refitText(text.toString(), ((View)this.getParent()).getWidth());
	}
}
