// Stand-in for the FeatureCoverFlow widget (it.moondroid.coverflow), which no registry here
// serves: shows every item of its adapter as a cover of the set size, in one row across the view.
// When the covers do not fit side by side they overlap, each later cover on top of the one before;
// a tap on a cover reaches the item click listener with that cover's position and id.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FeatureCoverFlow extends AdapterView<Adapter> {

    private Adapter adapter;
    private int coverWidth;
    private int coverHeight;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };

    public FeatureCoverFlow(Context context) {
        super(context);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
        requestLayout();
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
        requestLayout();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillFromAdapter();
    }

    /** Covers are tapped, not selected. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillFromAdapter() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                final View cover = adapter.getView(i, null, this);
                cover.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(cover, position, adapter.getItemId(position));
                    }
                });
                addViewInLayout(cover, -1, new ViewGroup.LayoutParams(coverWidth, coverHeight), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(coverWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(coverHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int cover = coverWidth();
        int coverH = coverHeight();
        // Side by side when they fit, else spread evenly so the last cover ends at the right edge.
        int step = count > 1 ? Math.min(cover, Math.max(0, width - cover) / (count - 1)) : 0;
        int rowWidth = cover + step * (count - 1);
        int x = getPaddingLeft() + Math.max(0, (width - rowWidth) / 2);
        int y = getPaddingTop() + Math.max(0, (bottom - top - getPaddingTop() - getPaddingBottom() - coverH) / 2);
        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(x, y, x + cover, y + coverH);
            x += step;
        }
    }

    /** Until a size is set, a cover is as tall as the view and two thirds as wide. */
    private int coverHeight() {
        return coverHeight > 0 ? coverHeight
                : Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int coverWidth() {
        return coverWidth > 0 ? coverWidth : coverHeight() * 2 / 3;
    }
}
