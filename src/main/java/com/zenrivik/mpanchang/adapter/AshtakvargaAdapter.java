/*
 * Supplies the rows of a ListView. Each row shows a label and twelve integers taken from one inner
 * list of ashtakvargaData. The labels come from a fixed list of eight string resources, matched to
 * rows by position. Row views are reused through a view holder kept in the view's tag, and every
 * row's background is reset on each bind.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;

import java.util.ArrayList;

public class AshtakvargaAdapter extends BaseAdapter {
    /**
     * Each inner list needs at least twelve entries, because getView reads indices 0 to 11.
     */
    ArrayList<ArrayList<Integer>> ashtakvargaData;
    Context context;
    /**
     * Indexed by row position, so only the first eight rows have a label.
     */
    ArrayList<String> menuItems;

    public AshtakvargaAdapter(Context context, ArrayList<ArrayList<Integer>> arrayList) {
        this.context = context;
        this.ashtakvargaData = arrayList;
        initMenuItems();
    }

    // row labels, one per row of the data
    private void initMenuItems() {
        // Labels are added in a fixed order that does not follow the resource numbers; position 7
        // is the total row.
        this.menuItems = new ArrayList<>();
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_2));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_5));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_1));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_4));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_7));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_3));
        this.menuItems.add(this.context.getString(R.string.IDS_Menu_Shubhhora_6));
        this.menuItems.add(this.context.getString(R.string.total));
    }

    @Override
    public int getCount() {
        // The row count comes from the data, not from the labels. A ninth row makes the label
        // lookup throw.
        return this.ashtakvargaData.size();
    }

    @Override
    public Object getItem(int i) {
        return this.ashtakvargaData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        AshtakvargaViewHolder ashtakvargaViewHolder;
        LinearLayout linearLayout;
        int color;
        ArrayList<Integer> arrayList = this.ashtakvargaData.get(i);
        // A new row is inflated and its views are looked up only when there is no view to recycle.
        // Otherwise the holder stored in the tag is reused.
        if (view == null) {
            rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.ashtakvargaitemlayout, null);
            ashtakvargaViewHolder = new AshtakvargaViewHolder();
            ashtakvargaViewHolder.planetName = (TextView) rowView.findViewById(R.id.varga_planet_name);
            ashtakvargaViewHolder.index1Text = (TextView) rowView.findViewById(R.id.varg_index1t);
            ashtakvargaViewHolder.index2Text = (TextView) rowView.findViewById(R.id.varg_index2t);
            ashtakvargaViewHolder.index3Text = (TextView) rowView.findViewById(R.id.varg_index3t);
            ashtakvargaViewHolder.index4Text = (TextView) rowView.findViewById(R.id.varg_index4t);
            ashtakvargaViewHolder.index5Text = (TextView) rowView.findViewById(R.id.varg_index5t);
            ashtakvargaViewHolder.index6Text = (TextView) rowView.findViewById(R.id.varg_index6t);
            ashtakvargaViewHolder.index7Text = (TextView) rowView.findViewById(R.id.varg_index7t);
            ashtakvargaViewHolder.index8Text = (TextView) rowView.findViewById(R.id.varg_index8t);
            ashtakvargaViewHolder.index9Text = (TextView) rowView.findViewById(R.id.varg_index9t);
            ashtakvargaViewHolder.index10Text = (TextView) rowView.findViewById(R.id.varg_index10t);
            ashtakvargaViewHolder.index11Text = (TextView) rowView.findViewById(R.id.varg_index11t);
            ashtakvargaViewHolder.index12Text = (TextView) rowView.findViewById(R.id.varg_index12t);
            ashtakvargaViewHolder.containerLayout = (LinearLayout) rowView.findViewById(R.id.asthka_varga_ll);
            rowView.setTag(ashtakvargaViewHolder);
        } else {
            rowView = view;
            ashtakvargaViewHolder = (AshtakvargaViewHolder) view.getTag();
        }
        try {
            // The constructor already fills the labels, so this only rebuilds them if they have
            // been cleared.
            if (this.menuItems == null) {
                initMenuItems();
            }
            ashtakvargaViewHolder.planetName.setText(this.menuItems.get(i));
            // Concatenating with an empty string turns each Integer into its decimal text; a null
            // entry shows as null.
            ashtakvargaViewHolder.index1Text.setText(arrayList.get(0) + "");
            ashtakvargaViewHolder.index2Text.setText(arrayList.get(1) + "");
            ashtakvargaViewHolder.index3Text.setText(arrayList.get(2) + "");
            ashtakvargaViewHolder.index4Text.setText(arrayList.get(3) + "");
            ashtakvargaViewHolder.index5Text.setText(arrayList.get(4) + "");
            ashtakvargaViewHolder.index6Text.setText(arrayList.get(5) + "");
            ashtakvargaViewHolder.index7Text.setText(arrayList.get(6) + "");
            ashtakvargaViewHolder.index8Text.setText(arrayList.get(7) + "");
            ashtakvargaViewHolder.index9Text.setText(arrayList.get(8) + "");
            ashtakvargaViewHolder.index10Text.setText(arrayList.get(9) + "");
            ashtakvargaViewHolder.index11Text.setText(arrayList.get(10) + "");
            ashtakvargaViewHolder.index12Text.setText(arrayList.get(11) + "");
            // alternating row background
            if (i % 2 == 0) {
                // For example, row 0 gets horoscope_back and row 1 gets white. Both branches set a
                // color because a recycled row keeps its old one.
                linearLayout = ashtakvargaViewHolder.containerLayout;
                color = this.context.getResources().getColor(R.color.horoscope_back);
            } else {
                linearLayout = ashtakvargaViewHolder.containerLayout;
                color = this.context.getResources().getColor(R.color.color_white);
            }
            linearLayout.setBackgroundColor(color);
        } catch (Exception e) {
            // Any failure, such as a missing label or a short inner list, is only logged. The row
            // is then returned with the fields set before the failure and old text left in the
            // rest.
            ThrowableExtension.printStackTrace(e);
        }
        return rowView;
    }

    /**
     * Holds the row's views after inflation, so getView does not look them up again for recycled
     * rows.
     */
    class AshtakvargaViewHolder {
        private LinearLayout containerLayout;
        private TextView index10Text;
        private TextView index11Text;
        private TextView index12Text;
        private TextView index1Text;
        private TextView index2Text;
        private TextView index3Text;
        private TextView index4Text;
        private TextView index5Text;
        private TextView index6Text;
        private TextView index7Text;
        private TextView index8Text;
        private TextView index9Text;
        private TextView planetName;
    }
}
