/*
 * Fills a kundali chart made of text cells and sets its height to 40% of the screen. onViewCreated
 * reads the display size and then calls fillChart. fillChart asks a new KundliCalculator for chart
 * string 1, turns it into houses and keeps those with a non-empty name. It uses only the first
 * two: the higher sign number and its name go to the "under" cells, the lower to the "uper" cells.
 * Each name is split on spaces, its words go one per cell in a fixed cell order, and text size
 * comes from a fraction of the screen height.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

public class KundaliChartFragment extends Fragment {
    /**
     * Filled from the default display's metrics in onViewCreated, which must happen before
     * fillChart because the font size comes from screenHeight.
     */
    private int screenWidth, screenHeight;
    PanchangData chartModel;
    private void fillChart(View view) {
        // 3.5% of the screen height, truncated: a 1920 px screen gives 67.2, so 67 px is passed to
        // fitTextSize.
        int fontSize = (int) (3.5f * screenHeight / 100);
        ArrayList<String> arrList = new ArrayList<>();
        ArrayList<Integer> arrSign = new ArrayList<>();
        KundliChartFragment2.chartLoaded = false;
        chartModel = new KundliCalculator();
        String panchang = chartModel.getChartString(1);
        ArrayList<HouseInfo> houseList = chartModel.getHouseList(panchang);
        // arrList and arrSign grow together, so index i in one matches index i in the other; a
        // house with a null or empty name is skipped and takes no index.
        for (int i = 0; i < houseList.size(); i++) {
            HouseInfo houseInfo = houseList.get(i);
            String name = houseInfo.getName();
            if (name != null && name.length() != 0) {
                arrList.add(name);
                arrSign.add(houseInfo.getSign());
            }
        }
        final TextView uperTxt1 = (TextView) view.findViewById(R.id.uper_txt_1);
        final TextView uperTxt2 = (TextView) view.findViewById(R.id.uper_txt_2);
        final TextView uperTxt3 = (TextView) view.findViewById(R.id.uper_txt_3);
        final TextView uperTxt4 = (TextView) view.findViewById(R.id.uper_txt_4);
        final TextView uperTxt5 = (TextView) view.findViewById(R.id.uper_txt_5);
        final TextView uperTxt6 = (TextView) view.findViewById(R.id.uper_txt_6);

        final TextView uper1Txt1 = (TextView) view.findViewById(R.id.uper1_txt_1);
        final TextView uper1Txt2 = (TextView) view.findViewById(R.id.uper1_txt_2);
        final TextView uper1Txt3 = (TextView) view.findViewById(R.id.uper1_txt_3);
        final TextView uper1Txt4 = (TextView) view.findViewById(R.id.uper1_txt_4);
        final TextView uper1Txt5 = (TextView) view.findViewById(R.id.uper1_txt_5);
        final TextView uper1Txt6 = (TextView) view.findViewById(R.id.uper1_txt_6);

        final TextView uper2Txt1 = (TextView) view.findViewById(R.id.uper2_txt_1);
        final TextView uper2Txt2 = (TextView) view.findViewById(R.id.uper2_txt_2);
        final TextView uper2Txt3 = (TextView) view.findViewById(R.id.uper2_txt_3);
        final TextView uper2Txt4 = (TextView) view.findViewById(R.id.uper2_txt_4);
        final TextView uper2Txt5 = (TextView) view.findViewById(R.id.uper2_txt_5);
        final TextView uper2Txt6 = (TextView) view.findViewById(R.id.uper2_txt_6);

        // Seventeen cells take the words of the upper name in this order. uper1Txt1 is left out
        // because it holds the sign number, and reordering the list moves the words to other
        // cells.
        ArrayList<TextView> uperArray = new ArrayList<TextView>();

        uperArray.add(uper1Txt5);
        uperArray.add(uper1Txt3);
        uperArray.add(uper2Txt5);
        uperArray.add(uper2Txt3);
        uperArray.add(uperTxt3);
        uperArray.add(uperTxt6);
        uperArray.add(uper1Txt6);
        uperArray.add(uperTxt4);
        uperArray.add(uper2Txt6);
        uperArray.add(uper1Txt2);
        uperArray.add(uper2Txt2);
        uperArray.add(uperTxt5);
        uperArray.add(uperTxt1);
        uperArray.add(uper1Txt4);
        uperArray.add(uper2Txt4);
        uperArray.add(uperTxt2);
        uperArray.add(uper2Txt1);

        final TextView underTxt1 = (TextView) view.findViewById(R.id.under_txt_1);
        final TextView underTxt2 = (TextView) view.findViewById(R.id.under_txt_2);
        final TextView underTxt3 = (TextView) view.findViewById(R.id.under_txt_3);
        final TextView underTxt4 = (TextView) view.findViewById(R.id.under_txt_4);
        final TextView underTxt5 = (TextView) view.findViewById(R.id.under_txt_5);
        final TextView underTxt6 = (TextView) view.findViewById(R.id.under_txt_6);

        final TextView under1Txt1 = (TextView) view.findViewById(R.id.under1_txt_1);
        final TextView under1Txt2 = (TextView) view.findViewById(R.id.under1_txt_2);
        final TextView under1Txt3 = (TextView) view.findViewById(R.id.under1_txt_3);
        final TextView under1Txt4 = (TextView) view.findViewById(R.id.under1_txt_4);
        final TextView under1Txt5 = (TextView) view.findViewById(R.id.under1_txt_5);
        final TextView under1Txt6 = (TextView) view.findViewById(R.id.under1_txt_6);

        final TextView under2Txt1 = (TextView) view.findViewById(R.id.under2_txt_1);
        final TextView under2Txt2 = (TextView) view.findViewById(R.id.under2_txt_2);
        final TextView under2Txt3 = (TextView) view.findViewById(R.id.under2_txt_3);
        final TextView under2Txt4 = (TextView) view.findViewById(R.id.under2_txt_4);
        final TextView under2Txt5 = (TextView) view.findViewById(R.id.under2_txt_5);
        final TextView under2Txt6 = (TextView) view.findViewById(R.id.under2_txt_6);

        // Same order as uperArray, with under1Txt1 left out for the sign number; keep both orders
        // matched so the two names are laid out alike.
        ArrayList<TextView> underArray = new ArrayList<TextView>();

        underArray.add(under1Txt5);
        underArray.add(under1Txt3);
        underArray.add(under2Txt5);
        underArray.add(under2Txt3);
        underArray.add(underTxt3);
        underArray.add(underTxt6);
        underArray.add(under1Txt6);
        underArray.add(underTxt4);
        underArray.add(under2Txt6);
        underArray.add(under1Txt2);
        underArray.add(under2Txt2);
        underArray.add(underTxt5);
        underArray.add(underTxt1);
        underArray.add(under1Txt4);
        underArray.add(under2Txt4);
        underArray.add(underTxt2);
        underArray.add(under2Txt1);

        // At least two named houses are needed, or get(1) throws IndexOutOfBoundsException.
        int under1int = arrSign.get(0);
        int uper1int = arrSign.get(1);
        String under1 = arrList.get(0);
        String uper1 = arrList.get(1);

        // Puts the larger sign number and its name in the under cells. Signs 3 and 7 from houses 0
        // and 1 become under 7 and uper 3; equal signs keep house 0 under.
        if (under1int < uper1int) {
            int temp = under1int;
            under1int = uper1int;
            uper1int = temp;

            String tempString = under1;
            under1 = uper1;
            uper1 = tempString;
        }
        uper1Txt1.setText(uper1int + " ");
        under1Txt1.setText(under1int + " ");

        // The two sign cells are sized with their own typefaces, while every word cell below uses
        // the typeface of uperTxt1 or underTxt1.
        Typeface uperType = under1Txt1.getTypeface();

        under1Txt1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtils.fitTextSize(
                        uperType
                        ,
                        (fontSize)));

        Typeface uperType1 = uper1Txt1.getTypeface();

        uper1Txt1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtils.fitTextSize(
                        uperType1
                        ,
                        (fontSize)));

        // split(" ") breaks on each single space, so two spaces in a row give an empty word that
        // still takes a cell, and trailing spaces add nothing. "Sun Moon Mars" puts "Sun " in
        // uper1Txt5, "Moon " in uper1Txt3, "Mars " in uper2Txt5 and two spaces in the other 14
        // cells; words after the 17th are dropped.
        String[] removeWhite = uper1.split(" ");
        for (int a = 0; a < uperArray.size(); a++) {
            if (a < removeWhite.length) {
                uperArray.get(a).setText(removeWhite[a] + " ");
                Typeface uperTypeface = uperTxt1.getTypeface();
                uperArray.get(a).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(
                                uperTypeface
                                ,
                                (fontSize)));
            } else {
                // Cells without a word get two spaces instead of empty text and keep their current
                // text size.
                uperArray.get(a).setText("  ");
            }
        }

        // Same placement for the lower name; the cell count, not the word count, bounds the loop.
        String[] removeWhitespace = under1.split(" ");
        for (int b = 0; b < underArray.size(); b++) {
            if (b < removeWhitespace.length) {
                underArray.get(b).setText(removeWhitespace[b] + " ");
                Typeface underTypeface = underTxt1.getTypeface();
                underArray.get(b).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(
                                underTypeface
                                ,
                                (fontSize)));
            } else {
                underArray.get(b).setText("  ");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so nothing is attached to a container here.
        View view = inflater.inflate(R.layout.kundali_chart_new, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are for the whole default display, so both font size and chart height follow the
        // screen size, not the space given to this fragment.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        fillChart(view);
        LinearLayout lt = (LinearLayout) view.findViewById(R.id.parent_lout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lt.getLayoutParams();
        // Multiplying before dividing keeps precision in integer math: a 1921 px screen gives
        // 76840 / 100 = 768, while dividing first would give 19 * 40 = 760.
        int chartHeight = 40 * screenHeight;
        params.height = chartHeight/100;
        lt.setLayoutParams(params);
    }
}
