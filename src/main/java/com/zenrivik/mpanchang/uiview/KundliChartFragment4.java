/*
 * Shows twelve chart cells for one chart, filling each with a house number and planet text.
 * onCreateView inflates the shared chart layout. onViewCreated then reads the display size in
 * pixels, fills the cells through fillHouses, and sets the chart block's height equal to the
 * screen width. fillHouses gets a chart string from a new KundliCalculator, parses it into house
 * records, and maps list positions 0 to 11 to fixed TextView ids. Cells with several planet slots
 * split the planet text on single spaces and place the tokens by how many there are; one-slot
 * cells show the text unchanged. Every label's text size is fitted from a base of 3.5 percent of
 * screen height, so the screen fields must be set before fillHouses runs.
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
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class KundliChartFragment4 extends Fragment {

    /**
     * Declared as PanchangData but assigned a fresh KundliCalculator on each fillHouses call. It
     * has package access, so other code in this package can reach the last instance.
     */
    PanchangData chartSource;
    /**
     * Display width in pixels, captured in onViewCreated. In this class it is read only to set the
     * chart block's height, so the block is as tall as the screen is wide.
     */
    private int screenWidth;
    /**
     * Display height in pixels, captured in onViewCreated before fillHouses runs. fillHouses
     * derives every label's base text size from it, so if it were read before being set, all sizes
     * would start from zero.
     */
    private int screenHeight;


    /**
     * Inflates the chart layout with no parent, so the view is not attached here and the framework
     * adds the returned view to the container. Without a parent at inflate time, the XML root's
     * own layout attributes are not turned into layout params. The cells are not filled here but
     * in onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.common_kundli_chart, null);
        return view;
    }

    /**
     * Fills every chart cell in the given inflated view. It fetches a chart string, parses it into
     * house records, and for list position i looks up that cell's TextViews by fixed ids, then
     * writes the house number and the planet text. Multi-slot cells split the planet text on
     * single spaces and pick a layout by token count; one-slot cells take the text as is. It needs
     * screenHeight already set, and each looked-up id must exist in common_kundli_chart, or the
     * setText calls outside the try blocks throw.
     */
    private void fillHouses(View view) {
        // The base size is 3.5 percent of the screen height, truncated by the int cast. For a
        // height of 1920 that is 1920 * 3.5 / 100 = 67.2, giving 67 pixels. This one value feeds
        // every fitTextSize call below, for numbers and planets alike.
        int textSize = (int) (screenHeight * 3.5f / 100);

        // A new calculator replaces the field on every call. KundliChartFragment2.chartLoaded is a static
        // field and is set to false before the chart string is requested, so it stays false for
        // any later reader in the process.
        chartSource = new KundliCalculator();
            KundliChartFragment2.chartLoaded = false;
        // The argument 4 is passed as given. The returned string is the only input that all twelve
        // cells below are built from.
        String chartString = chartSource.getChartString(4);
        // Only positions 0 through 11 match a case below, so extra records are skipped. If the
        // list has fewer than twelve records, the later cells keep whatever text the layout gave
        // them.
        ArrayList<HouseInfo> houses = chartSource.parseHouses(chartString);
        // Each house shows its number and its planets spread over several text views
        for (int i = 0; i < houses.size(); i++) {
            HouseInfo houseInfo = houses.get(i);
            // The cell is chosen by list position, while the number shown comes from the record.
            // So the cell for position 0 shows whatever house number the parser put first.
            switch (i) {
                case 0:
                    // Each case looks up its own views on every call. Nothing is cached, so
                    // calling fillHouses again rewrites the same views.
                    TextView firstHouseNum_tv = (TextView) view.findViewById(R.id.first_house_num_tv);

                    TextView firstHouseMainPl_tv = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    TextView firstHousePl1_tv = (TextView) view.findViewById(R.id.first_house_pl_1);
                    TextView firstHousePl2_tv = (TextView) view.findViewById(R.id.first_house_pl_2);
                    TextView firstHousePl3_tv = (TextView) view.findViewById(R.id.first_house_pl_3);

                    // This list's order decides where tokens go when there are at most four. The
                    // first token goes to the main view, the second to pl_2, the third to pl_1 and
                    // the fourth to pl_3.
                    List<TextView> firstHousePlList = new ArrayList<TextView>();
                    firstHousePlList.add(firstHouseMainPl_tv);
                    firstHousePlList.add(firstHousePl2_tv);
                    firstHousePlList.add(firstHousePl1_tv);
                    firstHousePlList.add(firstHousePl3_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        // Null or empty planet text skips every write to the planet views, so they
                        // keep their previous text. The house number is still set after the try.
                        if (plString != null && plString.length() != 0) {
                            // split on one space keeps an empty token between repeated spaces and
                            // drops trailing empty ones. So "A  B" gives three tokens with an
                            // empty middle one, and that empty token takes a slot like any other.
                            String[] pls = plString.split(" ");
                            // With more than four tokens, the first tokens share a view so that
                            // four views can hold five to seven tokens.
                            if (pls.length > 4) {
                                // Five tokens "A B C D E": pl_2 gets "A B", main gets C, pl_1 gets
                                // D and pl_3 gets E.
                                if (pls.length == 5) {
                                    firstHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    firstHouseMainPl_tv.setText(pls[2]);
                                    firstHousePl1_tv.setText(pls[3]);
                                    firstHousePl3_tv.setText(pls[4]);
                                }
                                // Six tokens "A B C D E F": pl_2 gets "A B", main gets C, pl_1
                                // gets "D E" and pl_3 gets F.
                                if (pls.length == 6) {
                                    firstHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    firstHousePl1_tv.setText(pls[3] + " " + pls[4]);
                                    firstHouseMainPl_tv.setText(pls[2]);
                                    firstHousePl3_tv.setText(pls[5]);
                                }
                                // Seven tokens: pl_2 takes the first three, pl_1 the fourth and
                                // fifth, main the sixth and pl_3 the seventh.
                                if (pls.length == 7) {
                                    firstHousePl2_tv.setText(pls[0] + " " + pls[1] + " "+pls[2]);
                                    firstHousePl1_tv.setText(pls[3] + " " + pls[4]);
                                    firstHouseMainPl_tv.setText(pls[5]);
                                    firstHousePl3_tv.setText(pls[6]);
                                }
                                // With more than seven tokens the whole text goes into pl_2, and
                                // the other three views are not written here, so they keep their
                                // current text.
                                if (pls.length > 7) {
                                    firstHousePl2_tv.setText("" + plString);
                                }
                                // After any of the packed cases, all four planet views get one
                                // size, fitted from pl_1's typeface and the base size.
                                for (int x = 0; x < firstHousePlList.size(); x++) {
                                    firstHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(firstHousePl1_tv.getTypeface(), textSize));

                                }
                            } else {
                                // With four or fewer tokens, token x goes to the list view at
                                // index x and gets the fitted size. For "A B", main shows A, pl_2
                                // shows B, and pl_1 and pl_3 are cleared.
                                for (int x = 0; x < firstHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        firstHousePlList.get(x).setText(pls[x] + "");
                                        firstHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(firstHouseMainPl_tv.getTypeface(), textSize));

                                    } else {
                                        // Unused slots are emptied, but their text size is left as
                                        // it was.
                                        firstHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // An exception while filling the planet views is printed and ends only
                        // that part. The number lines below still run.
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The number view is sized and filled outside the try, so it is set even when
                    // the planet text is null, empty or throws.
                    firstHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(firstHouseNum_tv.getTypeface(), textSize));
                    // Appending "" turns the house number into text. This keeps setText from
                    // taking the number as a resource id, if the getter returns an int.
                    firstHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    break;

                case 1:
                    // The second cell has four planet slots. The ids match the first cell except
                    // for pl_4 in place of pl_1.
                    TextView secondHouseNum_tv = (TextView) view.findViewById(R.id.second_house_num_tv);

                    TextView secondHouseMainPl_tv = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    TextView secondHousePl2_tv = (TextView) view.findViewById(R.id.second_house_pl_2);
                    TextView secondHousePl3_tv = (TextView) view.findViewById(R.id.second_house_pl_3);
                    TextView secondHousePl4_tv = (TextView) view.findViewById(R.id.second_house_pl_4);

                    // With up to four tokens in the second cell, the first token goes to pl_3, the
                    // second to main, the third to pl_2 and the fourth to pl_4.
                    List<TextView> secondHousePlList = new ArrayList<TextView>();
                    secondHousePlList.add(secondHousePl3_tv);
                    secondHousePlList.add(secondHouseMainPl_tv);
                    secondHousePlList.add(secondHousePl2_tv);
                    secondHousePlList.add(secondHousePl4_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // The threshold is the same as in the first cell, but here the first
                            // two tokens always share the main view.
                            if (pls.length > 4) {
                                // Five tokens "A B C D E": main gets "A B", pl_3 gets C, pl_2 gets
                                // D and pl_4 gets E.
                                if (pls.length == 5) {
                                    secondHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    secondHousePl3_tv.setText(pls[2]);
                                    secondHousePl2_tv.setText(pls[3]);
                                    secondHousePl4_tv.setText(pls[4]);
                                }
                                // Six tokens append the sixth to pl_3, so pl_3 shows "C F". The
                                // other views match the five-token layout.
                                if (pls.length == 6) {
                                    secondHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    secondHousePl3_tv.setText(pls[2] + " " + pls[5]);
                                    secondHousePl2_tv.setText(pls[3]);
                                    secondHousePl4_tv.setText(pls[4]);
                                }
                                // Seven tokens also append the seventh to pl_2, giving "D G",
                                // while main and pl_4 stay as in the five-token layout.
                                if (pls.length == 7) {
                                    secondHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    secondHousePl3_tv.setText(pls[2] + " " + pls[5]);
                                    secondHousePl2_tv.setText(pls[3] + " " + pls[6]);
                                    secondHousePl4_tv.setText(pls[4]);
                                }
                                // More than seven tokens put the whole text in main, and the other
                                // three views are not written.
                                if (pls.length > 7) {
                                    secondHouseMainPl_tv.setText("" + plString);
                                }

                                // Here the fitted size comes from pl_2's typeface and is applied
                                // to all four views.
                                for (int x = 0; x < secondHousePlList.size(); x++) {
                                    secondHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(secondHousePl2_tv.getTypeface(), textSize));
                                }
                            } else {
                                // With four or fewer tokens, "A B C" puts A in pl_3, B in main and
                                // C in pl_2, and clears pl_4.
                                for (int x = 0; x < secondHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        secondHousePlList.get(x).setText(pls[x] + "");
                                        secondHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(secondHousePl4_tv.getTypeface(), textSize));
                                    } else {
                                        secondHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The number label is sized from its own typeface, the same as in every cell.
                    secondHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(secondHouseNum_tv.getTypeface(), textSize));
                    secondHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    break;

                case 2:
                    // The third cell has one planet view, so the text is shown unsplit, whatever
                    // its token count.
                    TextView thirdHouseNum_tv = (TextView) view.findViewById(R.id.third_house_num_tv);
                    TextView thirdHouseMainPl_tv = (TextView) view.findViewById(R.id.third_house_pl_tv);
                    thirdHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
                            .fitTextSize(thirdHouseNum_tv.getTypeface(), textSize));
                    thirdHouseMainPl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
                            .fitTextSize(thirdHouseMainPl_tv.getTypeface(), textSize));

                    thirdHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    // The planet text is written with no null or empty check, unlike the
                    // multi-slot cells, which skip their writes on empty text.
                    thirdHouseMainPl_tv.setText(houseInfo.getPlanets());
                    break;

                case 3:
                    TextView fourthHouseNum_tv = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    TextView fourthHouseMainPl_tv = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourthHousePl1_tv = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    TextView fourthHousePl2_tv = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    TextView fourthHousePl3_tv = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    TextView fourthHousePl4_tv = (TextView) view.findViewById(R.id.fourth_house_pl_4);

                    // Five slots. With up to five tokens the order is main, pl_2, pl_3, pl_1,
                    // pl_4.
                    List<TextView> fourthHousePlList = new ArrayList<TextView>();
                    fourthHousePlList.add(fourthHouseMainPl_tv);
                    fourthHousePlList.add(fourthHousePl2_tv);
                    fourthHousePlList.add(fourthHousePl3_tv);
                    fourthHousePlList.add(fourthHousePl1_tv);
                    fourthHousePlList.add(fourthHousePl4_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // The fourth cell packs only above five tokens, one more than the
                            // first two cells, since it has five views.
                            if (pls.length > 5) {
                                // Six tokens "A B C D E F": main gets "A B", pl_2 gets C, pl_3
                                // gets D, pl_1 gets E and pl_4 gets F.
                                if (pls.length == 6) {
                                    fourthHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    fourthHousePl2_tv.setText(pls[2]);
                                    fourthHousePl3_tv.setText(pls[3]);
                                    fourthHousePl1_tv.setText(pls[4]);
                                    fourthHousePl4_tv.setText(pls[5]);
                                }
                                // Seven tokens add the seventh to pl_2, giving "C G". The rest
                                // match the six-token layout.
                                if (pls.length == 7) {
                                    fourthHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    fourthHousePl2_tv.setText(pls[2] + " " + pls[6]);
                                    fourthHousePl3_tv.setText(pls[3]);
                                    fourthHousePl1_tv.setText(pls[4]);
                                    fourthHousePl4_tv.setText(pls[5]);
                                }

                                // Any count above seven sends the whole text to main. Exactly
                                // eight tokens also lands here, since this cell has no eight-token
                                // case.
                                if (pls.length > 7) {
                                    fourthHouseMainPl_tv.setText("" + plString);
                                }

                                // All five views share a size fitted from pl_1's typeface.
                                for (int x = 0; x < fourthHousePlList.size(); x++) {
                                    fourthHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(fourthHousePl1_tv.getTypeface(), textSize));
                                }
                            } else {
                                // Up to five tokens go one per view in list order. "A B" fills
                                // main and pl_2 and clears the other three.
                                for (int x = 0; x < fourthHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        fourthHousePlList.get(x).setText(pls[x] + "");
                                        fourthHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(fourthHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        fourthHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    fourthHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fourthHouseNum_tv.getTypeface(), textSize));
                    fourthHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    break;

                case 4:
                    // The fifth cell has one planet view, so the text is unsplit, just as in the
                    // third cell.
                    TextView fiveHouseNum_tv = (TextView) view.findViewById(R.id.five_house_num_tv);
                    TextView fiveHouseMainPl_tv = (TextView) view.findViewById(R.id.five_house_pl_tv);
                    fiveHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    fiveHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHouseNum_tv.getTypeface(), textSize));
                    fiveHouseMainPl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHouseMainPl_tv.getTypeface(), textSize));

                    // As in the other one-slot cells, the text is written without a null or empty
                    // check.
                    fiveHouseMainPl_tv.setText(houseInfo.getPlanets());
                    break;

                case 5:
                    TextView sixHouseNum_tv = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView sixHouseMainPl_tv = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView sixHousePl1_tv = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView sixHousePl2_tv = (TextView) view.findViewById(R.id.six_house_pl_2);

                    // Three slots. With up to three tokens the order is pl_1, pl_2, main.
                    List<TextView> sixHousePlList = new ArrayList<TextView>();
                    sixHousePlList.add(sixHousePl1_tv);
                    sixHousePlList.add(sixHousePl2_tv);
                    sixHousePlList.add(sixHouseMainPl_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = houseInfo.getPlanets().split(" ");
                            // The sixth cell packs from four tokens up, since it has only three
                            // views.
                            if (pls.length > 3) {

                                // Four tokens "A B C D": pl_1 gets "A B", pl_2 gets C and main
                                // gets D.
                                if (pls.length == 4) {
                                    sixHousePl1_tv.setText(pls[0] + " " + pls[1]);
                                    sixHousePl2_tv.setText(pls[2]);
                                    sixHouseMainPl_tv.setText(pls[3]);
                                }
                                // Five tokens: pl_1 gets "A B", pl_2 gets the third and fifth as
                                // "C E", and main gets the fourth.
                                if (pls.length == 5) {
                                    sixHousePl1_tv.setText(pls[0] + " " + pls[1]);
                                    sixHousePl2_tv.setText(pls[2] + " " + pls[4]);
                                    sixHouseMainPl_tv.setText(pls[3]);
                                }
                                // Above five tokens the whole text goes to pl_1, and pl_2 and main
                                // are not written.
                                if (pls.length > 5) {
                                    sixHousePl1_tv.setText("" + plString);
                                }
                                for (int x = 0; x < sixHousePlList.size(); x++) {
                                    sixHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sixHousePl1_tv.getTypeface(), textSize));
                                }
                            } else {
                                // With up to three tokens, "A B" gives pl_1 A and pl_2 B, and main
                                // is emptied.
                                for (int x = 0; x < sixHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        sixHousePlList.get(x).setText(pls[x] + "");
                                        sixHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sixHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        sixHousePlList.get(x).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // In this cell an exception from planet filling is dropped without printing.
                    // The number is still sized and set here.
                    sixHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sixHouseNum_tv.getTypeface(), textSize));
                    sixHouseNum_tv.setText(houseInfo.getHouseNumber() + "");

                    break;

                case 6:
                    TextView sevenHouseNum_tv = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView sevenHouseMainPl_tv = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView sevenHousePl1_tv = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView sevenHousePl2_tv = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView sevenHousePl3_tv = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView sevenHousePl4_tv = (TextView) view.findViewById(R.id.seven_house_pl_4);

                    // Five slots. With up to five tokens the order is pl_1, pl_2, pl_3, pl_4,
                    // main.
                    List<TextView> sevenHousePlList = new ArrayList<TextView>();
                    sevenHousePlList.add(sevenHousePl1_tv);
                    sevenHousePlList.add(sevenHousePl2_tv);
                    sevenHousePlList.add(sevenHousePl3_tv);
                    sevenHousePlList.add(sevenHousePl4_tv);
                    sevenHousePlList.add(sevenHouseMainPl_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // Packing starts above five tokens, and this cell has split layouts
                            // for six, seven and eight.
                            if (pls.length > 5) {
                                // Six tokens "A B C D E F": pl_2 gets "A B", pl_1 gets C, pl_3
                                // gets D, pl_4 gets E and main gets F.
                                if (pls.length == 6) {
                                    sevenHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    sevenHousePl1_tv.setText(pls[2]);
                                    sevenHousePl3_tv.setText(pls[3]);
                                    sevenHousePl4_tv.setText(pls[4]);
                                    sevenHouseMainPl_tv.setText(pls[5]);
                                }
                                // Seven tokens make pl_1 "C G". The rest match the six-token
                                // layout.
                                if (pls.length == 7) {
                                    sevenHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    sevenHousePl1_tv.setText(pls[2] + " " + pls[6]);
                                    sevenHousePl3_tv.setText(pls[3]);
                                    sevenHousePl4_tv.setText(pls[4]);
                                    sevenHouseMainPl_tv.setText(pls[5]);
                                }
                                // Eight tokens also make pl_3 "D H". This is the largest count
                                // that this cell still splits.
                                if (pls.length == 8) {
                                    sevenHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    sevenHousePl1_tv.setText(pls[2] + " " + pls[6]);
                                    sevenHousePl3_tv.setText(pls[3] + " " + pls[7]);
                                    sevenHousePl4_tv.setText(pls[4]);
                                    sevenHouseMainPl_tv.setText(pls[5]);
                                }
                                // Nine or more tokens go whole into pl_2, and the other views keep
                                // their text.
                                if (pls.length > 8) {
                                    sevenHousePl2_tv.setText("" + plString);
                                }

                                // All five views are sized from main's typeface.
                                for (int x = 0; x < sevenHousePlList.size(); x++) {
                                    sevenHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sevenHouseMainPl_tv.getTypeface(), textSize));
                                }
                            } else {
                                // "A B C" fills pl_1, pl_2 and pl_3, and clears pl_4 and main.
                                for (int x = 0; x < sevenHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        sevenHousePlList.get(x).setText(pls[x] + "");
                                        sevenHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sevenHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        sevenHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    sevenHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sevenHouseNum_tv.getTypeface(), textSize));
                    sevenHouseNum_tv.setText(houseInfo.getHouseNumber() + "");

                    break;

                case 7:
                    TextView eightHouseNum_tv = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView eightHouseMainPl_tv = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView eightHousePl1_tv = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView eightHousePl2_tv = (TextView) view.findViewById(R.id.eight_house_pl_2);

                    // Three slots. With up to three tokens the order is pl_1, pl_2, main.
                    List<TextView> eightHousePlList = new ArrayList<TextView>();
                    eightHousePlList.add(eightHousePl1_tv);
                    eightHousePlList.add(eightHousePl2_tv);
                    eightHousePlList.add(eightHouseMainPl_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // Packing starts above three tokens, with split layouts for four, five
                            // and six.
                            if (pls.length > 3) {
                                // Four tokens "A B C D": pl_2 gets "A B", pl_1 gets C and main
                                // gets D.
                                if (pls.length == 4) {
                                    eightHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    eightHousePl1_tv.setText(pls[2]);
                                    eightHouseMainPl_tv.setText(pls[3]);
                                }
                                // Five tokens: pl_2 gets "A B", pl_1 gets "C D" and main gets E.
                                if (pls.length == 5) {
                                    eightHousePl2_tv.setText(pls[0] + " " + pls[1]);
                                    eightHousePl1_tv.setText(pls[2] + " " + pls[3]);
                                    eightHouseMainPl_tv.setText(pls[4]);
                                }
                                // Six tokens: pl_2 takes three as "A B C", pl_1 gets "D E" and
                                // main gets F.
                                if (pls.length == 6) {
                                    eightHousePl2_tv.setText(pls[0] + " " + pls[1] + " " + pls[2]);
                                    eightHousePl1_tv.setText(pls[3] + " " + pls[4]);
                                    eightHouseMainPl_tv.setText(pls[5]);
                                }
                                // Seven or more tokens go whole into pl_2, and pl_1 and main are
                                // not written.
                                if (pls.length > 6) {
                                    eightHousePl2_tv.setText(plString);
                                }

                                for (int x = 0; x < eightHousePlList.size(); x++) {
                                    eightHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(eightHouseMainPl_tv.getTypeface(), textSize));
                                }
                            } else {
                                // With up to three tokens, each goes to one view in list order,
                                // and the rest are emptied.
                                for (int x = 0; x < eightHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        eightHousePlList.get(x).setText(pls[x] + "");
                                        eightHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(eightHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        eightHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    eightHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(eightHouseNum_tv.getTypeface(), textSize));
                    eightHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    break;

                case 8:
                    TextView nineHouseNum_tv = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    // The ninth cell has one planet view and shows the text unsplit.
                    TextView nineHouseMainPl_tv = (TextView) view.findViewById(R.id.nine_house_pl_tv);

                    nineHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHouseNum_tv.getTypeface(), textSize));
                    nineHouseMainPl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHouseMainPl_tv.getTypeface(), textSize));
                    nineHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    nineHouseMainPl_tv.setText(houseInfo.getPlanets());

                    break;

                case 9:
                    TextView tenHouseNum_tv = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    TextView tenHouseMainPl_tv = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    TextView tenHousePl1_tv = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    TextView tenHousePl2_tv = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    TextView tenHousePl3_tv = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    TextView tenHousePl4_tv = (TextView) view.findViewById(R.id.ten_house_pl_4);

                    // Five slots. With up to five tokens the order is pl_4, pl_2, main, pl_3,
                    // pl_1.
                    List<TextView> tenHousePlList = new ArrayList<TextView>();
                    tenHousePlList.add(tenHousePl4_tv);
                    tenHousePlList.add(tenHousePl2_tv);
                    tenHousePlList.add(tenHouseMainPl_tv);
                    tenHousePlList.add(tenHousePl3_tv);
                    tenHousePlList.add(tenHousePl1_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // Packing starts above five tokens, with split layouts for six, seven
                            // and eight.
                            if (pls.length > 5) {
                                // Six tokens "A B C D E F": pl_4 gets "A B", pl_2 gets C, main
                                // gets D, pl_3 gets E and pl_1 gets F.
                                if (pls.length == 6) {
                                    tenHousePl4_tv.setText(pls[0] + " " + pls[1]);
                                    tenHousePl2_tv.setText(pls[2]);
                                    tenHouseMainPl_tv.setText(pls[3]);
                                    tenHousePl3_tv.setText(pls[4]);
                                    tenHousePl1_tv.setText(pls[5]);
                                }
                                // Seven tokens make pl_2 "C G". The rest match the six-token
                                // layout.
                                if (pls.length == 7) {
                                    tenHousePl4_tv.setText(pls[0] + " " + pls[1]);
                                    tenHousePl2_tv.setText(pls[2] + " " + pls[6]);
                                    tenHouseMainPl_tv.setText(pls[3]);
                                    tenHousePl3_tv.setText(pls[4]);
                                    tenHousePl1_tv.setText(pls[5]);
                                }
                                // Eight tokens also make main "D H".
                                if (pls.length == 8) {
                                    tenHousePl4_tv.setText(pls[0] + " " + pls[1]);
                                    tenHousePl2_tv.setText(pls[2] + " " + pls[6]);
                                    tenHouseMainPl_tv.setText(pls[3] + " " + pls[7]);
                                    tenHousePl3_tv.setText(pls[4]);
                                    tenHousePl1_tv.setText(pls[5]);
                                }
                                // Nine or more tokens go whole into pl_4, and the other views keep
                                // their text.
                                if (pls.length > 8) {
                                    tenHousePl4_tv.setText("" + plString);
                                }

                                for (int x = 0; x < tenHousePlList.size(); x++) {
                                    tenHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(tenHouseMainPl_tv.getTypeface(), textSize));

                                }
                            } else {
                                // With up to five tokens, "A B C" sets pl_4 to A, pl_2 to B and
                                // main to C, and clears pl_3 and pl_1.
                                for (int x = 0; x < tenHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        tenHousePlList.get(x).setText(pls[x] + "");
                                        tenHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(tenHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        tenHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tenHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(tenHouseNum_tv.getTypeface(), textSize));
                    tenHouseNum_tv.setText(houseInfo.getHouseNumber() + "");


                    break;

                case 10:
                    TextView elevenHouseNum_tv = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    // The eleventh cell has one planet view and shows the text unsplit.
                    TextView elevenHouseMainPl_tv = (TextView) view.findViewById(R.id.eleven_house_pl_tv);

                    elevenHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHouseNum_tv.getTypeface(), textSize));
                    elevenHouseMainPl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHouseMainPl_tv.getTypeface(), textSize));
                    elevenHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    elevenHouseMainPl_tv.setText(houseInfo.getPlanets());

                    break;

                case 11:
                    TextView twelveHouseNum_tv = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    TextView twelveHouseMainPl_tv = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePl2_tv = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePl3_tv = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePl4_tv = (TextView) view.findViewById(R.id.twelve_house_pl_4);

                    // Four slots. With up to four tokens the order is pl_2, pl_3, main, pl_4.
                    List<TextView> twelveHousePlList = new ArrayList<TextView>();
                    twelveHousePlList.add(twelveHousePl2_tv);
                    twelveHousePlList.add(twelveHousePl3_tv);
                    twelveHousePlList.add(twelveHouseMainPl_tv);
                    twelveHousePlList.add(twelveHousePl4_tv);

                    try {
                        String plString = houseInfo.getPlanets();
                        if (plString != null && plString.length() != 0) {
                            String[] pls = plString.split(" ");
                            // Packing starts above four tokens.
                            if (pls.length > 4) {
                                // Five tokens "A B C D E": main gets "A B", pl_3 gets C, pl_4 gets
                                // D and pl_2 gets E.
                                if (pls.length == 5) {
                                    twelveHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    twelveHousePl3_tv.setText(pls[2]);
                                    twelveHousePl4_tv.setText(pls[3]);
                                    twelveHousePl2_tv.setText(pls[4]);
                                }
                                // Six tokens make pl_4 "D F". The rest match the five-token
                                // layout.
                                if (pls.length == 6) {
                                    twelveHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    twelveHousePl3_tv.setText(pls[2]);
                                    twelveHousePl4_tv.setText(pls[3] + " " + pls[5]);
                                    twelveHousePl2_tv.setText(pls[4]);
                                }
                                // Seven tokens also make pl_3 "C G".
                                if (pls.length == 7) {
                                    twelveHouseMainPl_tv.setText(pls[0] + " " + pls[1]);
                                    twelveHousePl3_tv.setText(pls[2] + " " + pls[6]);
                                    twelveHousePl4_tv.setText(pls[3] + " " + pls[5]);
                                    twelveHousePl2_tv.setText(pls[4]);
                                }
                                // Eight or more tokens go whole into main, and the other views
                                // keep their text.
                                if (pls.length > 7) {
                                    twelveHouseMainPl_tv.setText("" + plString);
                                }
                                for (int x = 0; x < twelveHousePlList.size(); x++) {
                                    twelveHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(twelveHouseMainPl_tv.getTypeface(), textSize));
                                }

                            } else {
                                // With up to four tokens, "A B" sets pl_2 to A and pl_3 to B, and
                                // clears main and pl_4.
                                for (int x = 0; x < twelveHousePlList.size(); x++) {
                                    if (x < pls.length) {
                                        twelveHousePlList.get(x).setText(pls[x] + "");
                                        twelveHousePlList.get(x).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(twelveHouseMainPl_tv.getTypeface(), textSize));
                                    } else {
                                        twelveHousePlList.get(x).setText("");
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Here only the exception's message is read and nothing is printed. The
                        // number below is still written.
                        e.getMessage();
                    }
                    twelveHouseNum_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(twelveHouseNum_tv.getTypeface(), textSize));
                    twelveHouseNum_tv.setText(houseInfo.getHouseNumber() + "");
                    break;

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass call runs first, before the cells are measured and filled.
        super.onViewCreated(view, savedInstanceState);
        // Fills the metrics from the default display of the activity's window manager. widthPixels
        // and heightPixels give the display size in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // fillHouses must come after both screen fields are set, because its text size is derived
        // from screenHeight.
        fillHouses(view);

        LinearLayout mainLinear_ll = (LinearLayout) view.findViewById(R.id.parent_ll);
        // The cast needs parent_ll to carry LinearLayout.LayoutParams, which holds when its parent
        // in the layout is a LinearLayout. Otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLinear_ll.getLayoutParams
                ();
        // The height is set equal to the screen width. On a 1080 by 1920 display the chart block
        // becomes 1080 pixels tall, which is square if it spans the full width.
        layoutParams.height = screenWidth;
        // Setting the params again makes the view request a new layout with the changed height.
        mainLinear_ll.setLayoutParams(layoutParams);
    }
}
