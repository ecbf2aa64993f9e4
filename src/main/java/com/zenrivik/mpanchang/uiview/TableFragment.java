/*
 * Builds a sixteen-row table of house numbers, one row per chart from KundliCalculator, labelled
 * from string resources. Each cell position in a row stands for one entry of
 * AppConfig.planetNames. Rows are inflated first in title order. Then chart i is computed, and
 * each house's planet names are matched against planetNames; the cell at the matching index in row
 * i is set to that house's number.
 */
package com.zenrivik.mpanchang.uiview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;

import java.util.ArrayList;

public class TableFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.table_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.title_top_tv);
        LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);

        // Row titles
        final String[] titleStrings = new String[]{getString(R.string.lagna), getString(R.string.IDS_hora), getString(R.string.IDS_dhreka),
                getString(R.string.IDS_chatumasha), getString(R.string.IDS_saptma), getString(R.string.IDS_navma),
                getString(R.string.IDS_dashma), getString(R.string.IDS_dwadasha), getString(R.string.IDS_shodasha),
                getString(R.string.IDS_vimshamasha), getString(R.string.IDS_charurvims), getString(R.string.IDS_saptvims),
                getString(R.string.IDS_trishma), getString(R.string.IDS_khaveda), getString(R.string.IDS_akshveda), getString(R.string.IDS_shashtimasha)};

        // Fills AppConfig.planetNames. A planet's index in that list is also its cell index in
        // every row.
        AppConfig.loadPlanetNames(getContext());
        ArrayList<String> planatesArrayList = AppConfig.planetNames;
        LinearLayout planetNameLayout = (LinearLayout) view.findViewById(R.id.planate_names);

        for (int i = 0; i < titleStrings.length; i++) {
            // Inflate a row
            final View childView = LayoutInflater.from(getActivity()).inflate(R.layout.table_child_layout, parentLayout, false);
            final LinearLayout horizontal_planet_num = (LinearLayout) childView.findViewById(R.id.table_child_ll);
            final TextView tv = (TextView) childView.findViewById(R.id.tv_table_title);
            tv.setText(titleStrings[i]);
            // Even rows get tab_back and odd rows white, giving alternating stripes.
            horizontal_planet_num.setBackgroundColor(i % 2 == 0 ? getResources().getColor(R.color.tab_back) : getResources().getColor(R.color.white));
            // Add to parent layout as last child
            parentLayout.addView(childView);
        }


        KundliCalculator kc = new KundliCalculator();

        // Chart index i must line up with row i inflated above; 16 matches the number of titles.
        for (int i = 0; i < 16; i++) {
            ArrayList<HouseInfo> result = kc.getHouses(kc.getChart(i));
            for (int k = 0; k < result.size(); k++) {
                HouseInfo h = result.get(k);

                String[] charr = null;
                try {
                    // A house's planets come as a space-separated string. The literal text "null"
                    // marks an empty house; charr then stays null and the house is skipped.
                    if (!h.getPlanets().equalsIgnoreCase("null")) {
                        charr = h.getPlanets().split(" ");
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                if (charr != null) {
                    for (int j = 0; j < charr.length; j++) {
                        for (int l = 0; l < planatesArrayList.size(); l++) {
                            // For example, if house 7 of chart 2 lists "A B" and "B" is
                            // planetNames entry 3, the fourth cell of row 2 is set to "7".
                            if (planatesArrayList.get(l).equalsIgnoreCase(charr[j] + "")) {
                                try {
                                    // A lookup failure for one cell is printed and skipped, so the
                                    // rest of the table still fills.
                                    LinearLayout dashLayout = (LinearLayout) parentLayout.getChildAt(i);
                                    LinearLayout dashHeadLL = (LinearLayout) dashLayout.findViewById(R.id.horizontal_planet_num);
                                    TextView tv2 = (TextView) dashHeadLL.getChildAt(l);
                                    tv2.setText(h.getHouseNumber() + "");
                                } catch (Exception e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
