/*
 * Shows a list of name/value pairs, each row with the name, the value as a date interval and an
 * arrow, and reports a tap on a row's name or arrow to the IndexListener. The listener's current
 * index decides both whether arrows show and whether taps act. At 5 the arrows are hidden, and
 * only below 5 does a tap set the static PanchangDetails.hasAdhik flag and pass the tapped
 * position on. Rows alternate between two background colours.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.IndexListener;
import com.zenrivik.mpanchang.model.panchang.NamedValue;
import com.zenrivik.mpanchang.model.panchang.PanchangDetails;

import java.util.ArrayList;

public class DashaAdapter extends ArrayAdapter<NamedValue> {
    Context context;
    ArrayList<NamedValue> items;
    View.OnClickListener clickListener;
    IndexListener listener;

    public DashaAdapter(Context context,
                        ArrayList<NamedValue> items, IndexListener listener) {
        super(context, R.layout.custom_view_dasha, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DashaViewHolder {
        private TextView planetName;
        private TextView dateInterval;
        private ImageView arrowImage;
        private LinearLayout container;
        private LinearLayout lastContainer;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DashaViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its holder in its tag, so the findViewById lookups run once per
        // inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_view_dasha, parent, false);
            holder = new DashaViewHolder();
            holder.planetName = (TextView) view
                    .findViewById(R.id.planet_name);
            holder.dateInterval = (TextView) view.findViewById(R.id.date_interval);
            holder.arrowImage = (ImageView) view.findViewById(R.id.right_arrow_img);
            holder.container = (LinearLayout) view.findViewById(R.id.yogini_dasha_ll);
            holder.lastContainer = (LinearLayout) view.findViewById(R.id.last_ll);
            view.setTag(holder);
        } else {
            holder = (DashaViewHolder) view.getTag();
        }

        NamedValue namedValue = items.get(position);

        holder.planetName.setText(namedValue.getName());
        holder.dateInterval.setText(namedValue.getValue());

        // Both branches set a colour because a recycled row still carries the colour from its last
        // bind.
        if (position % 2 == 0) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.horoscope_back));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }

        // The clickable flag is set again on every other row, since a recycled view keeps it from
        // the first row.
        if (position == 0) {
            holder.container.setClickable(false);
        } else {
            holder.container.setClickable(true);
            holder.container.setOnClickListener(clickListener);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift at
        // index 5.
        if (listener.getIndex() == 5) {
            holder.arrowImage.setVisibility(View.INVISIBLE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
        }

        // New listeners are made on every bind so each captures the row's current position, not
        // the one a recycled view was first bound to.
        holder.planetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasAdhik is set before onIndexChanged runs, so it is already true during that
                // call.
                if (listener.getIndex() < 5) {
                    PanchangDetails.hasAdhik = true;
                    listener.onIndexChanged(position);
                }
            }
        });

        holder.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.getIndex() < 5) {
                    PanchangDetails.hasAdhik = true;
                    listener.onIndexChanged(position);
                }
            }
        });

        return view;
    }
}
