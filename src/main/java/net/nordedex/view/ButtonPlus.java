package net.nordedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.quatalor.core.R;

/**
 * Button whose typeface is chosen by the fontVariant XML attribute. It has only the constructors
 * that take attributes, so it is created by layout inflation.
 */
public class ButtonPlus extends AppCompatButton {

	public ButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	/**
	 * Method that sets the custom font to the view based on the font variant value specified as part of xml attributes
	 *
	 * @param ctx the activity context this view is part of
	 * @param attrs the attributes specified as part of the xml
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {

		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.ButtonPlus);
		// This is null when the layout sets no fontVariant, and the null is passed on to the font
		// manager unchanged.
		String customFont = typedArray.getString(R.styleable.ButtonPlus_fontVariant);
		setFontVariant(ctx, customFont);
		// Recycled only after the string has been read, because a recycled TypedArray must not be
		// used again.
		typedArray.recycle();
	}

	/**
	 * Applies the typeface for the given font variant, if one is available.
	 *
	 * @param ctx the activity context this view is part of
	 * @param asset the font variant name
	 */
	public void setFontVariant(Context ctx, String asset) {
		Typeface tf = CustomFontMgr.getInstance().getTypeface(ctx, asset);
		// If no typeface is found, the button keeps the one from its theme or style.
		if (tf != null) {
			setTypeface(tf);
		}
	}

}
