package com.zenrivik.mpanchang.util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Text sizes for setTextSize(TypedValue.COMPLEX_UNIT_PX, ...). The screens work out a pixel size
 * from the screen height; this fits it to the typeface of the view.
 */
public class TextSizeUtils {

    /**
     * Returns the size at which text in the given typeface takes the same line height
     * (descent - ascent) as the default typeface at px, so a face with taller glyph metrics gets a
     * smaller size. A null or default typeface, or one without metrics, keeps px.
     */
    public static float fitTextSize(Typeface typeface, float px) {
        if (typeface == null || typeface.equals(Typeface.DEFAULT)) {
            return px;
        }
        Paint paint = new Paint();
        paint.setTextSize(px);
        float defaultHeight = paint.descent() - paint.ascent();
        paint.setTypeface(typeface);
        float height = paint.descent() - paint.ascent();
        return height > 0 && defaultHeight > 0 ? px * defaultHeight / height : px;
    }
}
