/*
 * A text view whose constructors each replace the typeface with a font loaded from the app assets,
 * requested in bold.
 */
package com.zenrivik.mpanchang.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
	public CustomTextView(Context context) {
		super(context);
		applyCustomFont();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont();
	}

	public CustomTextView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		applyCustomFont();
	}

	/**
	 * Each call loads the font file again; if the font has no bold face, the bold style is
	 * synthesised.
	 */
	public void applyCustomFont() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/MTCORSVA.TTF"), Typeface.BOLD);
	}
}
