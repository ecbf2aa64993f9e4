/*
 * Builds a chart screen and fills up to twelve houses with a house number and planet text.
 * onViewCreated first reads the display size into fields, then calls fillChart, then sets the
 * chart container's height. fillChart gets house data from a new KundliCalculator and writes each
 * entry into fixed TextViews of the common_kundli_chart layout, chosen by the entry's index in the
 * list. Each planet string is split on spaces and spread over that house's slots, except in houses
 * with one slot, which show the string whole. Every text size comes from
 * TextSizeUtils.fitTextSize, fed a value derived from the stored screen height.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

/**
 * Fragment that shows one chart; all of its state is the calculator and the two display
 * dimensions, refreshed each time the view is created.
 */
public class KundliChartFragment12 extends Fragment {

    /**
     * Holds the KundliCalculator created by the latest fillChart call, so it is replaced on every
     * call rather than reused.
     */
    PanchangData calculator;

    /**
     * Display height in pixels, set in onViewCreated just before fillChart; until then it is 0,
     * which would make every computed text size start from 0.
     */
    private int screenHeight;
    /**
     * Display width in pixels; used only to size the chart container after the houses are filled.
     */
    private int screenWidth;

    // Fills every house of the chart with its number and the planets placed in it.
    private void fillChart(View view){
        // Size hint for every TextView: 3.5 percent of the screen height, truncated to an int.
        // With a 1920 px high display, 1920 * 3.5 = 6720, / 100 = 67.2, so 67 is passed to
        // fitTextSize.
        int screenPercent = (int) (screenHeight * 3.5f / 100);
        // This is a static field, so clearing it here affects every reader of the flag, not
        // only this chart. It is cleared before the chart data is computed.
        KundliChartFragment2.chartLoaded = false;
        // A fresh calculator is built on each fill, so nothing carries over from an earlier chart.
        calculator = new KundliCalculator();
        // The chart string is passed unchanged to parseHouses, which turns it into the ordered
        // house list.
        String ascendentSignNum = calculator.getChartString(6);

        // The position of each HouseInfo in this list, not its house number, picks the block of
        // views it is written into.
        ArrayList<HouseInfo> houses = calculator.parseHouses(ascendentSignNum);
        // Index 0 through 11 each has a case; any entry from index 12 on matches no case and is
        // skipped, and if the list is shorter than twelve the views of the missing houses keep
        // whatever text the layout gave them.
        for (int i = 0; i < houses.size(); i++) {
            final HouseInfo houseInfo = houses.get(i);
            switch (i) {
                // Index 0 has four planet slots plus a number view.
                case 0 :
                    TextView firstHouseNumTV = (TextView) view.findViewById(R.id.first_house_num_tv);
                    TextView firstHousePLTV = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    TextView firstHousePL1 = (TextView) view.findViewById(R.id.first_house_pl_1);
                    TextView firstHousePL2 = (TextView) view.findViewById(R.id.first_house_pl_2);
                    TextView firstHousePL3 = (TextView) view.findViewById(R.id.first_house_pl_3);
                    // This list order fixes which slot receives which token when there are four
                    // tokens or fewer: the first token goes to PLTV, the second to PL2, then PL1,
                    // then PL3.
                    ArrayList<TextView> firstHouseTextViews = new ArrayList<TextView>();
                    firstHouseTextViews.add(firstHousePLTV);
                    firstHouseTextViews.add(firstHousePL2);
                    firstHouseTextViews.add(firstHousePL1);
                    firstHouseTextViews.add(firstHousePL3);

                    // Only the slot filling sits inside the try, so the house number below is
                    // still written if anything here throws.
                    try {
                        String text = houseInfo.getPlanets();
                        // A null or empty planet string writes nothing, so the slots keep their
                        // earlier text and size.
                        if (text != null && text.length() != 0) {
                            // Splitting on a single space yields an empty token for each extra
                            // space between words or for a leading space; trailing empty tokens
                            // are dropped by String.split.
                            String [] holders = text.split(" ");
                            // With more tokens than the four slots, tokens are grouped into shared
                            // slots by fixed layouts for five, six and seven tokens.
                            if (holders.length > 4) {
                                // Five tokens a b c d e give PL2 "a b", PLTV "c", PL1 "d", PL3
                                // "e".
                                if (holders.length == 5) {
                                    firstHousePL2.setText(holders[0] + " " + holders[1]);
                                    firstHousePLTV.setText(holders[2]);
                                    firstHousePL1.setText(holders[3]);
                                    firstHousePL3.setText(holders[4]);
                                }
                                // Six tokens a b c d e f give PL2 "a b", PLTV "c", PL1 "d e", PL3
                                // "f".
                                if (holders.length == 6) {
                                    firstHousePL2.setText(holders[0] + " " + holders[1]);
                                    firstHousePL1.setText(holders[3] + " " + holders[4]);
                                    firstHousePLTV.setText(holders[2]);
                                    firstHousePL3.setText(holders[5]);

                                }
                                // Seven tokens a b c d e f g give PL2 "a b c", PL1 "d e", PLTV
                                // "f", PL3 "g".
                                if (holders.length == 7) {
                                    firstHousePL2.setText(holders[0] + " " + holders[1] + " " + holders[2]);
                                    firstHousePL1.setText(holders[3] + " " + holders[4]);
                                    firstHousePLTV.setText(holders[5]);
                                    firstHousePL3.setText(holders[6]);

                                }
                                // Eight or more tokens put the whole original string in PL2; the
                                // other three slots are not written in this case.
                                if (holders.length > 7) {
                                    firstHousePL2.setText("" + text);
                                }

                                // All four slots get the same pixel size, computed from PL1's
                                // typeface, whether or not they received text.
                                for (TextView textView : firstHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(firstHousePL1.getTypeface(), screenPercent));
                                }

                            } else {
                                // For one to four tokens, token j goes to the j-th view of the
                                // list and the rest are set to empty. For example, "a b" puts "a"
                                // in PLTV and "b" in PL2 and clears PL1 and PL3; only the filled
                                // views are resized.
                                for (int j = 0; j < firstHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        firstHouseTextViews.get(j).setText("" + holders[j]);
                                        firstHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(firstHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        firstHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // The exception is printed and the loop goes on to the house number and
                        // then the next house.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    // The number view is sized and filled for every entry at this index, whatever
                    // happened to the planet slots.
                    firstHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(firstHouseNumTV.getTypeface(), screenPercent));
                    // Concatenating with "" makes setText take a String. If getHouseNumber() yields an int,
                    // passing it directly would pick the overload that treats the value as a
                    // string resource id.
                    firstHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 1 has four planet slots plus a number view, with its own grouping layouts.
                case 1:
                    TextView secondHouseNumTV = (TextView) view.findViewById(R.id.second_house_num_tv);
                    TextView secondHousePLTV = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    TextView secondHousePL2 = (TextView) view.findViewById(R.id.second_house_pl_2);
                    TextView secondHousePL3 = (TextView) view.findViewById(R.id.second_house_pl_3);
                    TextView secondHousePL4 = (TextView) view.findViewById(R.id.second_house_pl_4);
                    // Order used for four tokens or fewer: PL3, PLTV, PL2, PL4. The grouped
                    // layouts below instead start with PLTV, so the first token can land in
                    // different slots depending on the count.
                    ArrayList<TextView> secondHouseTextViews = new ArrayList<TextView>();
                    secondHouseTextViews.add(secondHousePL3);
                    secondHouseTextViews.add(secondHousePLTV);
                    secondHouseTextViews.add(secondHousePL2);
                    secondHouseTextViews.add(secondHousePL4);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String [] holders = text.split(" ");
                            // More than four tokens triggers grouping, the same threshold as index
                            // 0.
                            if (holders.length > 4) {
                                if (holders.length == 5) {
                                    // Five tokens a b c d e give PLTV "a b", PL3 "c", PL2 "d", PL4
                                    // "e".
                                    secondHousePLTV.setText(holders[0] + " " + holders[1]);
                                    secondHousePL3.setText(holders[2]);
                                    secondHousePL2.setText(holders[3]);
                                    secondHousePL4.setText(holders[4]);
                                }
                                // Six tokens a b c d e f give PLTV "a b", PL3 "c f", PL2 "d", PL4
                                // "e"; the sixth token is joined to the third rather than placed
                                // next to it.
                                if (holders.length == 6) {
                                    secondHousePLTV.setText(holders[0] + " " + holders[1]);
                                    secondHousePL3.setText(holders[2] + " " + holders[5]);
                                    secondHousePL2.setText(holders[3]);
                                    secondHousePL4.setText(holders[4]);
                                }
                                // Seven tokens a to g give PLTV "a b", PL3 "c f", PL2 "d g", PL4
                                // "e".
                                if (holders.length == 7) {
                                    secondHousePLTV.setText(holders[0] + " " + holders[1]);
                                    secondHousePL3.setText(holders[2] + " " + holders[5]);
                                    secondHousePL2.setText(holders[3] + " " + holders[6]);
                                    secondHousePL4.setText(holders[4]);
                                }
                                // Eight or more tokens put the full string in PLTV and leave the
                                // other slots as they were.
                                if (holders.length > 7) {
                                    secondHousePLTV.setText("" + text);
                                }

                                // Size for all four slots comes from PL2's typeface.
                                for (TextView textView : secondHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(secondHousePL2.getTypeface(), screenPercent));
                                }

                            } else {
                                // One to four tokens fill the list order PL3, PLTV, PL2, PL4 and
                                // clear the unused ones; for example, three tokens leave PL4
                                // empty.
                                for (int j = 0; j < secondHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        secondHouseTextViews.get(j).setText("" + holders[j]);
                                        secondHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(secondHousePL4.getTypeface(), screenPercent));
                                    } else {
                                        secondHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed and skipped; the house number below is still set.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    secondHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(secondHouseNumTV.getTypeface(), screenPercent));
                    secondHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 2 has a single planet view, so the planet string is shown whole with no
                // split, count check or try block.
                case 2:
                    TextView thirdHouseNumTV = (TextView) view.findViewById(R.id.third_house_num_tv);
                    TextView thirdHousePLTV = (TextView) view.findViewById(R.id.third_house_pl_tv);
                    thirdHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(thirdHouseNumTV.getTypeface(), screenPercent));
                    thirdHousePLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(thirdHousePLTV.getTypeface(), screenPercent));
                    thirdHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    // The string is passed as it is, so a null planet value reaches setText
                    // directly.
                    thirdHousePLTV.setText(houseInfo.getPlanets());
                    break;

                // Index 3 has five planet slots plus a number view, so grouping starts only above
                // five tokens.
                case 3:
                    TextView fourthHouseNumTV = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    TextView fourthHousePLTV = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourthHousePL1 = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    TextView fourthHousePL2 = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    TextView fourthHousePL3 = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    TextView fourthHousePL4 = (TextView) view.findViewById(R.id.fourth_house_pl_4);

                    // Order used for five tokens or fewer: PLTV, PL2, PL3, PL1, PL4.
                    ArrayList<TextView> fourthHouseTextViews = new ArrayList<TextView>();
                    fourthHouseTextViews.add(fourthHousePLTV);
                    fourthHouseTextViews.add(fourthHousePL2);
                    fourthHouseTextViews.add(fourthHousePL3);
                    fourthHouseTextViews.add(fourthHousePL1);
                    fourthHouseTextViews.add(fourthHousePL4);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String[] holders = text.split(" ");
                            // More than five tokens triggers grouping; only six and seven have
                            // layouts of their own.
                            if (holders.length > 5) {
                                if (holders.length == 6) {
                                    // Six tokens a to f give PLTV "a b", PL2 "c", PL3 "d", PL1
                                    // "e", PL4 "f".
                                    fourthHousePLTV.setText(holders[0] + " " + holders[1]);
                                    fourthHousePL2.setText(holders[2]);
                                    fourthHousePL3.setText(holders[3]);
                                    fourthHousePL1.setText(holders[4]);
                                    fourthHousePL4.setText(holders[5]);
                                }
                                if (holders.length == 7) {
                                    // Seven tokens a to g give PLTV "a b", PL2 "c g", PL3 "d", PL1
                                    // "e", PL4 "f".
                                    fourthHousePLTV.setText(holders[0] + " " + holders[1]);
                                    fourthHousePL2.setText(holders[2] + " " + holders[6]);
                                    fourthHousePL3.setText(holders[3]);
                                    fourthHousePL1.setText(holders[4]);
                                    fourthHousePL4.setText(holders[5]);
                                }
                                // Eight or more tokens, including exactly eight, put the full
                                // string in PLTV alone.
                                if (holders.length > 7) {
                                    fourthHousePLTV.setText("" + text);
                                }

                                // Size for all five slots comes from PL1's typeface.
                                for (TextView textView : fourthHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(fourthHousePL1.getTypeface(), screenPercent));
                                }
                            } else {
                                // One to five tokens fill PLTV, PL2, PL3, PL1, PL4 in that order
                                // and clear the rest.
                                for (int j = 0; j < fourthHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        fourthHouseTextViews.get(j).setText("" + holders[j]);
                                        fourthHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(fourthHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        fourthHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed and skipped; the number is still filled.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    fourthHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fourthHouseNumTV.getTypeface(), screenPercent));
                    fourthHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 4 has one planet view that takes the whole string; here the number is set
                // before the sizes, an order that has no effect on the result.
                case 4:
                    TextView fiveHouseNumTV = (TextView) view.findViewById(R.id.five_house_num_tv);
                    TextView fiveHousePLTV = (TextView) view.findViewById(R.id.five_house_pl_tv);

                    fiveHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    fiveHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHouseNumTV.getTypeface(), screenPercent));
                    fiveHousePLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHousePLTV.getTypeface(), screenPercent));
                    fiveHousePLTV.setText(houseInfo.getPlanets());

                    break;

                // Index 5 has three planet slots plus a number view, so grouping starts above
                // three tokens.
                case 5:
                    TextView sixHouseNumTV = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView sixHousePLTV = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView sixHousePL1 = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView sixHousePL2 = (TextView) view.findViewById(R.id.six_house_pl_2);

                    // Order used for three tokens or fewer: PL1, PL2, PLTV.
                    ArrayList<TextView> sixHouseTextViews = new ArrayList<TextView>();
                    sixHouseTextViews.add(sixHousePL1);
                    sixHouseTextViews.add(sixHousePL2);
                    sixHouseTextViews.add(sixHousePLTV);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            // The split runs on a second getPlanets() call instead of the already
                            // checked text.
                            String[] holders = houseInfo.getPlanets().split(" ");
                            if (holders.length > 3) {
                                // Four tokens a b c d give PL1 "a b", PL2 "c", PLTV "d".
                                if (holders.length == 4) {
                                    sixHousePL1.setText(holders[0] + " " + holders[1]);
                                    sixHousePL2.setText(holders[2]);
                                    sixHousePLTV.setText(holders[3]);
                                }
                                // Five tokens a to e give PL1 "a b", PL2 "c e", PLTV "d".
                                if (holders.length == 5) {
                                    sixHousePL1.setText(holders[0] + " " + holders[1]);
                                    sixHousePL2.setText(holders[2] + " " + holders[4]);
                                    sixHousePLTV.setText(holders[3]);
                                }
                                // Six or more tokens put the full string in PL1 and leave PL2 and
                                // PLTV unchanged.
                                if (holders.length > 5) {
                                    sixHousePL1.setText("" + text);
                                }

                                // Size for all three slots comes from PL1's typeface.
                                for (TextView textView : sixHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sixHousePL1.getTypeface(), screenPercent));
                                }
                            } else {
                                // One to three tokens fill PL1, PL2, PLTV in order; for example,
                                // "a" fills PL1 and clears PL2 and PLTV.
                                for (int j = 0; j < sixHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        sixHouseTextViews.get(j).setText("" + holders[j]);
                                        sixHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sixHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        sixHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // ignored
                    }

                    // At this index a failure in the slot filling is dropped without being
                    // printed, and the number is still written.
                    sixHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sixHouseNumTV.getTypeface(), screenPercent));
                    sixHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 6 has five planet slots plus a number view, with grouped layouts for six,
                // seven and eight tokens.
                case 6:
                    TextView sevenHouseNumTV = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView sevenHousePLTV = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView sevenHousePL1 = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView sevenHousePL2 = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView sevenHousePL3 = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView sevenHousePL4 = (TextView) view.findViewById(R.id.seven_house_pl_4);

                    // Order used for five tokens or fewer: PL1, PL2, PL3, PL4, PLTV; the grouped
                    // layouts start with PL2 instead.
                    ArrayList<TextView> sevenHouseTextViews = new ArrayList<TextView>();
                    sevenHouseTextViews.add(sevenHousePL1);
                    sevenHouseTextViews.add(sevenHousePL2);
                    sevenHouseTextViews.add(sevenHousePL3);
                    sevenHouseTextViews.add(sevenHousePL4);
                    sevenHouseTextViews.add(sevenHousePLTV);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String[] holders = text.split(" ");
                            if (holders.length > 5) {
                                // Six tokens a to f give PL2 "a b", PL1 "c", PL3 "d", PL4 "e",
                                // PLTV "f".
                                if (holders.length == 6) {
                                    sevenHousePL2.setText(holders[0] + " " + holders[1]);
                                    sevenHousePL1.setText(holders[2]);
                                    sevenHousePL3.setText(holders[3]);
                                    sevenHousePL4.setText(holders[4]);
                                    sevenHousePLTV.setText(holders[5]);
                                }
                                // Seven tokens add the seventh to PL1, giving "c g".
                                if (holders.length == 7) {
                                    sevenHousePL2.setText(holders[0] + " " + holders[1]);
                                    sevenHousePL1.setText(holders[2] + " " + holders[6]);
                                    sevenHousePL3.setText(holders[3]);
                                    sevenHousePL4.setText(holders[4]);
                                    sevenHousePLTV.setText(holders[5]);
                                }
                                // Eight tokens a to h also add the eighth to PL3, giving PL2 "a
                                // b", PL1 "c g", PL3 "d h", PL4 "e", PLTV "f".
                                if (holders.length == 8) {
                                    sevenHousePL2.setText(holders[0] + " " + holders[1]);
                                    sevenHousePL1.setText(holders[2] + " " + holders[6]);
                                    sevenHousePL3.setText(holders[3] + " " + holders[7]);
                                    sevenHousePL4.setText(holders[4]);
                                    sevenHousePLTV.setText(holders[5]);
                                }
                                // Nine or more tokens put the full string in PL2 only.
                                if (holders.length > 8) {
                                    sevenHousePL2.setText("" + text);
                                }

                                // Size for all five slots comes from PLTV's typeface.
                                for (TextView textView : sevenHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sevenHousePLTV.getTypeface(), screenPercent));
                                }
                            } else {

                                // One to five tokens fill PL1, PL2, PL3, PL4, PLTV in order and
                                // clear the rest.
                                for (int j = 0; j < sevenHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        sevenHouseTextViews.get(j).setText("" + holders[j]);
                                        sevenHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sevenHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        sevenHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed and skipped; the number is still filled.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    sevenHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sevenHouseNumTV.getTypeface(), screenPercent));

                    sevenHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 7 has three planet slots plus a number view; unlike the other houses, its
                // grouped layouts join consecutive tokens.
                case 7:
                    TextView eightHouseNumTV = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView eightHousePLTV = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView eightHousePL1 = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView eightHousePL2 = (TextView) view.findViewById(R.id.eight_house_pl_2);

                    // Order used for three tokens or fewer: PL1, PL2, PLTV.
                    ArrayList<TextView> eightHouseTextViews = new ArrayList<TextView>();
                    eightHouseTextViews.add(eightHousePL1);
                    eightHouseTextViews.add(eightHousePL2);
                    eightHouseTextViews.add(eightHousePLTV);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String[] holders = text.split(" ");
                            if (holders.length > 3) {
                                if (holders.length == 4) {
                                    // Four tokens a b c d give PL2 "a b", PL1 "c", PLTV "d".
                                    eightHousePL2.setText(holders[0] + " " + holders[1]);
                                    eightHousePL1.setText(holders[2]);
                                    eightHousePLTV.setText(holders[3]);
                                }
                                if (holders.length == 5) {
                                    // Five tokens a to e give PL2 "a b", PL1 "c d", PLTV "e".
                                    eightHousePL2.setText(holders[0] + " " + holders[1]);
                                    eightHousePL1.setText(holders[2] + " " + holders[3]);
                                    eightHousePLTV.setText(holders[4]);
                                }
                                if (holders.length == 6) {
                                    // Six tokens a to f give PL2 "a b c", PL1 "d e", PLTV "f".
                                    eightHousePL2.setText(holders[0] + " " + holders[1] + " " + holders[2]);
                                    eightHousePL1.setText(holders[3] + " " + holders[4]);
                                    eightHousePLTV.setText(holders[5]);
                                }
                                // Seven or more tokens put the full string in PL2 alone.
                                if (holders.length > 6) {
                                    eightHousePL2.setText(text);
                                }

                                // Size for all three slots comes from PLTV's typeface.
                                for (TextView textView : eightHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(eightHousePLTV.getTypeface(), screenPercent));
                                }
                            } else {

                                // One to three tokens fill PL1, PL2, PLTV in order and clear the
                                // rest.
                                for (int j = 0; j < eightHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        eightHouseTextViews.get(j).setText("" + holders[j]);
                                        eightHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(eightHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        eightHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed and skipped; the number is still filled.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    eightHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(eightHouseNumTV.getTypeface(), screenPercent));

                    eightHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 8 has one planet view that takes the whole string unsplit and without a
                // try block.
                case 8:
                    TextView nineHouseNumTV = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    TextView nineHousePLTV = (TextView) view.findViewById(R.id.nine_house_pl_tv);

                    nineHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHouseNumTV.getTypeface(), screenPercent));
                    nineHousePLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHousePLTV.getTypeface(), screenPercent));

                    nineHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    nineHousePLTV.setText(houseInfo.getPlanets());
                    break;

                // Index 9 has five planet slots plus a number view, with grouped layouts for six,
                // seven and eight tokens.
                case 9:
                    TextView tenHouseNumTV = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    TextView tenHousePLTV = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    TextView tenHousePL1 = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    TextView tenHousePL2 = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    TextView tenHousePL3 = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    TextView tenHousePL4 = (TextView) view.findViewById(R.id.ten_house_pl_4);

                    // Order used for five tokens or fewer: PL4, PL2, PLTV, PL3, PL1; the grouped
                    // layouts also start with PL4.
                    ArrayList<TextView> tenHouseTextViews = new ArrayList<TextView>();
                    tenHouseTextViews.add(tenHousePL4);
                    tenHouseTextViews.add(tenHousePL2);
                    tenHouseTextViews.add(tenHousePLTV);
                    tenHouseTextViews.add(tenHousePL3);
                    tenHouseTextViews.add(tenHousePL1);

                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String [] holders = text.split(" ");
                            if (holders.length > 5) {
                                if (holders.length == 6) {
                                    // Six tokens a to f give PL4 "a b", PL2 "c", PLTV "d", PL3
                                    // "e", PL1 "f".
                                    tenHousePL4.setText(holders[0] + " " + holders[1]);
                                    tenHousePL2.setText(holders[2]);
                                    tenHousePLTV.setText(holders[3]);
                                    tenHousePL3.setText(holders[4]);
                                    tenHousePL1.setText(holders[5]);
                                }
                                if (holders.length == 7) {
                                    // Seven tokens add the seventh to PL2, giving "c g".
                                    tenHousePL4.setText(holders[0] + " " + holders[1]);
                                    tenHousePL2.setText(holders[2] + " " + holders[6]);
                                    tenHousePLTV.setText(holders[3]);
                                    tenHousePL3.setText(holders[4]);
                                    tenHousePL1.setText(holders[5]);
                                }
                                if (holders.length == 8) {
                                    // Eight tokens a to h give PL4 "a b", PL2 "c g", PLTV "d h",
                                    // PL3 "e", PL1 "f".
                                    tenHousePL4.setText(holders[0] + " " + holders[1]);
                                    tenHousePL2.setText(holders[2] + " " + holders[6]);
                                    tenHousePLTV.setText(holders[3] + " " + holders[7]);
                                    tenHousePL3.setText(holders[4]);
                                    tenHousePL1.setText(holders[5]);
                                }
                                if (holders.length > 8) {
                                    // Nine or more tokens put the full string in PL4 only.
                                    tenHousePL4.setText("" + text);
                                }
                                // Size for all five slots comes from PLTV's typeface.
                                for (TextView textView : tenHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(tenHousePLTV.getTypeface(), screenPercent));
                                }
                            } else {
                                // One to five tokens fill PL4, PL2, PLTV, PL3, PL1 in order and
                                // clear the rest.
                                for (int j = 0; j < tenHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        tenHouseTextViews.get(j).setText("" + holders[j]);
                                        tenHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(tenHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        tenHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed and skipped; the number is still filled.
                        ThrowableExtension.printStackTrace(ex);
                    }

                    tenHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(tenHouseNumTV.getTypeface(), screenPercent));
                    tenHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;

                // Index 10 has one planet view that takes the whole string unsplit and without a
                // try block.
                case 10:
                    TextView elevenHouseNumTV = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    TextView elevenHousePLTV = (TextView) view.findViewById(R.id.eleven_house_pl_tv);

                    elevenHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHouseNumTV.getTypeface(), screenPercent));
                    elevenHousePLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHousePLTV.getTypeface(), screenPercent));

                    elevenHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    elevenHousePLTV.setText(houseInfo.getPlanets());
                    break;

                // Index 11 has four planet slots plus a number view and groups tokens above four.
                case 11:
                    TextView twelveHouseNumTV = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    TextView twelveHousePLTV = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePL2 = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePL3 = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePL4 = (TextView) view.findViewById(R.id.twelve_house_pl_4);

                    // Order used for four tokens or fewer: PL2, PL3, PLTV, PL4; the grouped
                    // layouts start with PLTV instead.
                    ArrayList<TextView> twelveHouseTextViews = new ArrayList<TextView>();
                    twelveHouseTextViews.add(twelveHousePL2);
                    twelveHouseTextViews.add(twelveHousePL3);
                    twelveHouseTextViews.add(twelveHousePLTV);
                    twelveHouseTextViews.add(twelveHousePL4);
                    try {
                        String text = houseInfo.getPlanets();
                        if (text != null && text.length() != 0) {
                            String [] holders = text.split(" ");
                            if (holders.length > 4) {
                                if (holders.length == 5) {
                                    // Five tokens a to e give PLTV "a b", PL3 "c", PL4 "d", PL2
                                    // "e".
                                    twelveHousePLTV.setText(holders[0] + " " + holders[1]);
                                    twelveHousePL3.setText(holders[2]);
                                    twelveHousePL4.setText(holders[3]);
                                    twelveHousePL2.setText(holders[4]);

                                }
                                if (holders.length == 6) {
                                    // Six tokens add the sixth to PL4, giving "d f".
                                    twelveHousePLTV.setText(holders[0] + " " + holders[1]);
                                    twelveHousePL3.setText(holders[2]);
                                    twelveHousePL4.setText(holders[3] + " " + holders[5]);
                                    twelveHousePL2.setText(holders[4]);
                                }
                                if (holders.length == 7) {
                                    // Seven tokens a to g give PLTV "a b", PL3 "c g", PL4 "d f",
                                    // PL2 "e".
                                    twelveHousePLTV.setText(holders[0] + " " + holders[1]);
                                    twelveHousePL3.setText(holders[2] + " " + holders[6]);
                                    twelveHousePL4.setText(holders[3] + " " + holders[5]);
                                    twelveHousePL2.setText(holders[4]);
                                }
                                // Eight or more tokens put the full string in PLTV only.
                                if (holders.length > 7) {
                                    twelveHousePLTV.setText("" + text);
                                }
                                // Size for all four slots comes from PLTV's typeface.
                                for (TextView textView : twelveHouseTextViews) {
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(twelveHousePLTV.getTypeface(), screenPercent));
                                }
                            } else {
                                // One to four tokens fill PL2, PL3, PLTV, PL4 in order and clear
                                // the rest.
                                for (int j = 0; j < twelveHouseTextViews.size(); j++) {
                                    if (j < holders.length) {
                                        twelveHouseTextViews.get(j).setText("" + holders[j]);
                                        twelveHouseTextViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(twelveHousePLTV.getTypeface(), screenPercent));
                                    } else {
                                        twelveHouseTextViews.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // The message is read and discarded, so a failure here leaves no output;
                        // the number below is still written.
                        ex.getMessage();
                    }

                    twelveHouseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(twelveHouseNumTV.getTypeface(), screenPercent));
                    twelveHouseNumTV.setText("" + houseInfo.getHouseNumber());
                    break;
            }
        }
    }

    /**
     * Returns the chart layout; filling happens later in onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root, the layout_* attributes of the layout's root element are not applied
        // during inflation.
        return inflater.inflate(R.layout.common_kundli_chart, null);
    }
    /**
     * Reads the display size, fills the chart, then sizes its container, in that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The display metrics give the screen size in pixels, which both the text sizing and the
        // container height depend on.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Must run after screenHeight is set, because fillChart derives every text size from it.
        fillChart(view);

        // Looks up the chart container inside the inflated view and changes its height after the
        // houses are filled.
        LinearLayout mainLayout = (LinearLayout)view. findViewById(R.id.parent_ll);;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mainLayout.getLayoutParams();
        // The height is set to the screen's pixel width; on a 1080 by 1920 display the container
        // becomes 1080 px high.
        params.height = screenWidth;
        // Reassigning the params makes the view apply the new height.
        mainLayout.setLayoutParams(params);
    }
}
