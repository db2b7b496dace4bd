package net.nordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quatalor.core.R;

/**
 * Only the constructor that takes attributes exists, so this view is created by layout inflation.
 */
public class TextViewPlus extends AppCompatTextView {

	/**
	 *
	 * @param context the context to which this view belongs
	 * @param attrs the attributes that are set as part of XML file
	 */
	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);

		// set custom font based on font variant specified as part of XML file
		setCustomFont(context, attrs);
	}

	/**
	 * Method that sets the custom font to the view based on the font variant value specified as part of xml attributes
	 *
	 * @param ctx the activity context this view is part of
	 * @param attrs the attributes specified as part of the xml
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {

		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		// This is null when the layout gives no fontVariant.
		String customFont = typedArray.getString(R.styleable.TextViewPlus_fontVariant);
		setFontVariant(ctx, customFont);
		// Recycled after the value is read, and the array is not used again.
		typedArray.recycle();
	}

	/**
	 * Applies the typeface for the given font variant, if one is available.
	 *
	 * @param ctx the activity context this view is part of
	 * @param asset the font variant name
	 * @return always true
	 */
	public boolean setFontVariant(Context ctx, String asset) {
		Typeface tf = CustomFontMgr.getInstance().getTypeface(ctx, asset);
		// If no typeface is found, the typeface from the style stays in place.
		if (tf != null) {
			setTypeface(tf);
		}

		// The result does not tell whether a typeface was applied.
		return true;
	}

}
