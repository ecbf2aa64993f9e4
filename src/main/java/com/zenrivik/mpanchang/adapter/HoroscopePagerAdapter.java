/*
 * Shows a fixed set of pages in a ViewPager. Position 0 inflates the horoscope layout, position 1
 * the color-and-number layout, and every other position the prediction layout. Each page view is
 * added to the container when it is created, removed when it is destroyed, and returned as the
 * page's key object. The casts in destroyItem and isViewFromObject need each layout's root view to
 * be a RelativeLayout.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrivik.mpanchang.R;

public class HoroscopePagerAdapter extends PagerAdapter {

    /**
     * Page count returned by getCount, so positions 0, 1 and 2 are the only ones the pager asks
     * for.
     */
    int context = 3;
    private Context context2;

    public HoroscopePagerAdapter(Context cont) {
        context2 = cont;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view;

        // Position 2, or any higher position, falls through to the prediction layout.
        if (position == 0)
            view = LayoutInflater.from(context2).inflate(R.layout.pager_horoscope_tem, container, false);
        else if (position == 1)
            view = LayoutInflater.from(context2).inflate(R.layout.pager_color_num_item, container, false);
        else
            view = LayoutInflater.from(context2).inflate(R.layout.pager_prediction_item, container, false);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view that instantiateItem added, so removing it undoes that
        // addView.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return context;
    }

}
