/*
 * Checks that TextSizeUtils.fitTextSize lowers a text size so that a taller face's line height
 * matches the default face's height at the requested size. Native graphics mode is used so the
 * fonts have real metrics.
 */
package com.zenrivik.mpanchang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextSizeUtilsTest {

    private static float lineHeight(Typeface typeface, float size) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        // Ascent is negative on Android, so descent minus ascent is the full line height.
        return paint.descent() - paint.ascent();
    }

    @Test
    public void aTallerFaceIsShrunkToTheLineHeightOfTheDefaultFace() {
        // the cursive face has a taller line than the default one at the same size
        Typeface cursive = Typeface.create("cursive", Typeface.NORMAL);
        float fitted = TextSizeUtils.fitTextSize(cursive, 40f);
        assertTrue(fitted < 40f);
        // The fitted cursive line must match the default line at 40 to within 0.5.
        assertEquals(lineHeight(Typeface.DEFAULT, 40f), lineHeight(cursive, fitted), 0.5f);
        assertEquals(40f, TextSizeUtils.fitTextSize(Typeface.DEFAULT, 40), 0f);
        // The default face and a null face both keep the requested size exactly.
        assertEquals(40f, TextSizeUtils.fitTextSize(null, 40f), 0f);
    }
}
