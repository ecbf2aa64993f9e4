// Stand-in for the BeerProgressView widget (uk.co.barbuzz:beerprogressview), which no registry
// here serves: a glass that fills from the bottom to the progress set (0 to 100), drawn in the beer
// colour, with a few bubbles in the bubble colour inside the filled part.
package uk.co.barbuzz.beerprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BeerProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int BUBBLE_COUNT = 6;

    private final Paint beerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int beerProgress;

    public BeerProgressView(Context context) {
        this(context, null);
    }

    public BeerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        beerPaint.setColor(Color.rgb(0xEF, 0xB4, 0x2C));
        bubblePaint.setColor(Color.WHITE);
    }

    /** Values outside 0..100 are clamped. */
    public void setBeerProgress(int progress) {
        beerProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setBeerColor(int color) {
        beerPaint.setColor(color);
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || beerProgress == 0) {
            return;
        }
        float bottom = getPaddingTop() + height;
        float level = height * beerProgress / (float) MAX_PROGRESS;
        float top = bottom - level;
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + width, bottom, beerPaint);

        // Bubbles sit in a diagonal row across the filled part, smaller than it is tall.
        float radius = Math.min(width, level) / 20f;
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            float x = getPaddingLeft() + width * (i + 0.5f) / BUBBLE_COUNT;
            float y = bottom - level * (i + 0.5f) / BUBBLE_COUNT;
            canvas.drawCircle(x, y, radius, bubblePaint);
        }
    }
}
