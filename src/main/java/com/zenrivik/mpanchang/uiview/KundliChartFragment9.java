/*
 * Shows a twelve-house chart inside a Fragment that inflates the common_kundli_chart layout,
 * filling it with house numbers and planet names taken from a KundliCalculator. onViewCreated
 * reads the display size into screenWidth and screenHeight, then calls populateHouses, which
 * depends on screenHeight already being set because its font cap is derived from it.
 * populateHouses clears the static KundliChartFragment2.chartLoaded flag and asks a new calculator
 * for house data with the argument 9. It parses that data into HouseInfo entries and writes each
 * entry into the text views of the house slot matching its list position. Last, the chart
 * container's height is set from the screen width.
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
 * Holds no chart data between calls; each populateHouses call rebuilds every house from a fresh
 * calculator, and the two screen fields must be filled before that call.
 */
public class KundliChartFragment9 extends Fragment {

    /**
     * Replaced with a new KundliCalculator on every populateHouses call, so KundliCalculator must
     * be assignable to PanchangData; only getHouseData and parseHouses are used through it here.
     */
    PanchangData calculator;
    /**
     * Display width in pixels, set in onViewCreated; it becomes the chart container's height, so
     * the chart is as tall as the screen is wide.
     */
    private int screenWidth;
    /**
     * Display height in pixels, set in onViewCreated before populateHouses runs; it is 0 until
     * then, which would make maxFontSize 0.
     */
    private int screenHeight;

    // Fills each house of the chart; a house's planets are spread over its text views,
    // and when there are more planets than views some of them share a view.
    private void populateHouses(View v) {
        // The cap is 3.5 percent of the screen height; other values here scale every house label
        // together.
        float FONT_SIZE_PERCENTAGE = (float)3.5;
        // Worked example: a 1920-pixel-high display gives 1920 * 3.5 / 100 = 67.2, truncated by
        // the int cast to 67 pixels, which is passed as the limit to every
        // TextSizeUtils.fitTextSize call below.
        int maxFontSize = (int)((float)screenHeight * FONT_SIZE_PERCENTAGE/100);

        // KundliChartFragment2.chartLoaded is a static field, so clearing it here affects every reader of
        // the flag, not only this fragment. It is cleared before the calculator is created
        // and queried.
        KundliChartFragment2.chartLoaded = false;
        // A new calculator is made on each call, so repeated calls never reuse an earlier
        // calculator's data.
        calculator= new KundliCalculator();
        // The argument 9 is passed unchanged; the returned string is handed straight to the same
        // calculator's parseHouses, so the two calls must stay paired on one object.
        String st = calculator.getHouseData(9);
        // Each list position maps to one fixed house slot in the layout, so the list order decides
        // which slot shows which house number.
        ArrayList<HouseInfo> housesList = calculator.parseHouses(st);
        // Position 0 goes to the first-house views, 1 to the second, up to 11 for the twelfth;
        // entries past 11 match no case and are ignored, and if the list is shorter the remaining
        // slots keep their layout text.
        for (int i = 0; i < housesList.size(); i++) {
            HouseInfo h = housesList.get(i);
            // Positions 2, 4, 8 and 10 have a single planet view that gets the whole planet
            // string; every other position splits the string on spaces and spreads the tokens over
            // several views.
            switch (i) {
                case 0:
                    // The views are looked up on every call and outside the try block, so a
                    // missing id would fail at the house-number lines that follow the try.
                    TextView first_house_num_tv = (TextView) v.findViewById(R.id.first_house_num_tv);
                    TextView first_house_pl_tv = (TextView) v.findViewById(R.id.first_house_pl_tv);
                    TextView first_house_pl_1 = (TextView) v.findViewById(R.id.first_house_pl_1);
                    TextView first_house_pl_2 = (TextView) v.findViewById(R.id.first_house_pl_2);
                    TextView first_house_pl_3 = (TextView) v.findViewById(R.id.first_house_pl_3);

                    // The order of this list, not the view names, decides which view gets which
                    // token: token 0 goes to pl_tv, token 1 to pl_2, token 2 to pl_1, token 3 to
                    // pl_3.
                    ArrayList<View> alFirst=new ArrayList<>();
                    alFirst.add(first_house_pl_tv);
                    alFirst.add(first_house_pl_2);
                    alFirst.add(first_house_pl_1);
                    alFirst.add(first_house_pl_3);

                    try {
                        String planets = h.getPlanets();
                        // A null or empty planet string skips all planet views, which keep their
                        // current text; the house number below is still written.
                        if (planets != null && planets.length() != 0) {
                            // String.split drops trailing empty tokens, but a leading or doubled
                            // space yields an empty token that still takes a view slot and counts
                            // toward the length checks.
                            String[] planets1 = planets.split(" ");
                            // Up to four tokens fit one per view, matching the four views in
                            // alFirst.
                            if (planets1.length <= 4) {
                                // Example with tokens A and B: pl_tv shows A, pl_2 shows B, and
                                // pl_1 and pl_3 are cleared. Only filled views get a new text
                                // size; cleared ones keep their old size.
                                for (int s = 0; s < alFirst.size(); s++) {
                                    if (s < planets1.length) {
                                        ((TextView)alFirst.get(s)).setText(planets1[s] + "");
                                        ((TextView)alFirst.get(s)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(first_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)alFirst.get(s)).setText("");
                                    }
                                }
                            }else {
                                // With five tokens A B C D E: pl_2 shows "A B", pl_tv C, pl_1 D
                                // and pl_3 E, so the first two share one view.
                                if (planets1.length == 5) {
                                    first_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    first_house_pl_tv.setText(planets1[2]);
                                    first_house_pl_1.setText(planets1[3]);
                                    first_house_pl_3.setText(planets1[4]);

                                }
                                // With six tokens A B C D E F: pl_2 shows "A B", pl_tv C, pl_1 "D
                                // E" and pl_3 F.
                                if (planets1.length == 6) {
                                    first_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    first_house_pl_1.setText(planets1[3] + " " + planets1[4]);
                                    first_house_pl_tv.setText(planets1[2]);
                                    first_house_pl_3.setText(planets1[5]);
                                }
                                // With seven tokens A to G: pl_2 shows "A B C", pl_1 "D E", pl_tv
                                // F and pl_3 G.
                                if (planets1.length == 7) {
                                    first_house_pl_2.setText(planets1[0] + " " + planets1[1] + " " + planets1[2]);
                                    first_house_pl_1.setText(planets1[3] + " " + planets1[4]);
                                    first_house_pl_tv.setText(planets1[5]);
                                    first_house_pl_3.setText(planets1[6]);
                                }
                                // Beyond seven tokens no split is attempted: pl_2 gets the
                                // original unsplit string, and only pl_2 is written in this
                                // branch.
                                if (planets1.length > 7) {
                                    first_house_pl_2.setText("" + planets);
                                }
                                // In the overflow branch all four views are resized, filled or
                                // not, using pl_1's typeface as the basis.
                                for (int j = 0; j < alFirst.size(); j++) {
                                    ((TextView)alFirst.get(j)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(first_house_pl_1.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The exception is printed and the switch continues, so one house's
                        // failure leaves that house partly filled but does not stop the later
                        // houses.
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Runs after the try block, so the house number is shown even when planet
                    // layout failed or was skipped.
                    first_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(first_house_num_tv.getTypeface(), maxFontSize));
                    first_house_num_tv.setText("" +
                            h.getHouseNumber());
                    break;
                case 1:
                    TextView second_house_num_tv = (TextView) v.findViewById(R.id.second_house_num_tv);
                    TextView second_house_pl_tv = (TextView) v.findViewById(R.id.second_house_pl_tv);
                    TextView second_house_pl_2 = (TextView) v.findViewById(R.id.second_house_pl_2);
                     TextView second_house_pl_3 = (TextView) v.findViewById(R.id.second_house_pl_3);
                    TextView second_house_pl_4 = (TextView) v.findViewById(R.id.second_house_pl_4);

                    // Fill order for the second house: token 0 to pl_3, token 1 to pl_tv, token 2
                    // to pl_2, token 3 to pl_4.
                    ArrayList<View> alScndHouse=new ArrayList<>();
                    alScndHouse.add(second_house_pl_3);
                    alScndHouse.add(second_house_pl_tv);
                    alScndHouse.add(second_house_pl_2);
                    alScndHouse.add(second_house_pl_4);
                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // Four views give room for up to four tokens, one each; extra views
                            // are cleared.
                            if (planets1.length <= 4) {
                                for (int g = 0; g < alScndHouse.size(); g++) {
                                    if (g < planets1.length) {
                                        ((TextView)alScndHouse.get(g)).setText(planets1[g] + "");
                                        ((TextView)alScndHouse.get(g)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(second_house_pl_4.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)alScndHouse.get(g)).setText("");
                                    }
                                }
                            }else {
                                // With five tokens A to E: pl_tv "A B", pl_3 C, pl_2 D, pl_4 E.
                                if (planets1.length == 5) {
                                    second_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    second_house_pl_3.setText(planets1[2]);
                                    second_house_pl_2.setText(planets1[3]);
                                    second_house_pl_4.setText(planets1[4]);
                                }
                                // With six tokens A to F: pl_tv "A B", pl_3 "C F", pl_2 D, pl_4 E.
                                // The sixth token is appended to pl_3 rather than opening a new
                                // view.
                                if (planets1.length == 6) {
                                    second_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    second_house_pl_3.setText(planets1[2] + " " + planets1[5]);
                                    second_house_pl_2.setText(planets1[3]);
                                    second_house_pl_4.setText(planets1[4]);
                                }
                                // With seven tokens A to G: as for six, plus G joins pl_2, giving
                                // pl_tv "A B", pl_3 "C F", pl_2 "D G", pl_4 E.
                                if (planets1.length == 7) {
                                    second_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    second_house_pl_3.setText(planets1[2] + " " + planets1[5]);
                                    second_house_pl_2.setText(planets1[3] + " " + planets1[6]);
                                    second_house_pl_4.setText(planets1[4]);
                                }
                                // More than seven tokens puts the original string in pl_tv alone;
                                // the other views are not written in this branch.
                                if (planets1.length > 7) {
                                    second_house_pl_tv.setText("" + planets);
                                }
                                // All four second-house planet views are resized here, using
                                // pl_2's typeface.
                                for (int g = 0; g < alScndHouse.size(); g++) {
                                    ((TextView)alScndHouse.get(g)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(second_house_pl_2.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Set outside the try, so the second house number appears even if planet
                    // layout threw.
                    second_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(second_house_num_tv.getTypeface(), maxFontSize));
                    second_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                // The third house has one planet view, so no splitting happens: the full string,
                // spaces included, goes into third_house_pl_tv.
                case 2:
                    TextView third_house_num_tv = (TextView) v.findViewById(R.id.third_house_num_tv);
                    TextView third_house_pl_tv = (TextView) v.findViewById(R.id.third_house_pl_tv);

                    third_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(third_house_num_tv.getTypeface(), maxFontSize));
                    third_house_pl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(third_house_pl_tv.getTypeface(), maxFontSize));
                    third_house_num_tv.setText("" +
                            h.getHouseNumber());
                    third_house_pl_tv.setText(h.getPlanets());
                    break;
                case 3:
                    TextView fourth_house_num_tv = (TextView) v.findViewById(R.id.fourth_house_num_tv);
                    TextView fourth_house_pl_tv = (TextView) v.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourth_house_pl_1 = (TextView) v.findViewById(R.id.fourth_house_pl_1);
                    TextView fourth_house_pl_2 = (TextView) v.findViewById(R.id.fourth_house_pl_2);
                    TextView fourth_house_pl_3 = (TextView) v.findViewById(R.id.fourth_house_pl_3);
                    TextView fourth_house_pl_4 = (TextView) v.findViewById(R.id.fourth_house_pl_4);

                    // Fill order for the fourth house, which has five planet views: pl_tv, pl_2,
                    // pl_3, pl_1, pl_4.
                    ArrayList<View> alFourthHouse=new ArrayList<>();
                    alFourthHouse.add(fourth_house_pl_tv);
                    alFourthHouse.add(fourth_house_pl_2);
                    alFourthHouse.add(fourth_house_pl_3);
                    alFourthHouse.add(fourth_house_pl_1);
                    alFourthHouse.add(fourth_house_pl_4);
                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // Up to five tokens fit one per view here, one more than in the first
                            // and second houses.
                            if (planets1.length <= 5) {
                                for (int r = 0; r < alFourthHouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)alFourthHouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)alFourthHouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourth_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)alFourthHouse.get(r)).setText("");
                                    }
                                }}else {
                                // With six tokens A to F: pl_tv "A B", pl_2 C, pl_3 D, pl_1 E,
                                // pl_4 F.
                                if (planets1.length == 6) {
                                    fourth_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    fourth_house_pl_2.setText(planets1[2]);
                                    fourth_house_pl_3.setText(planets1[3]);
                                    fourth_house_pl_1.setText(planets1[4]);
                                    fourth_house_pl_4.setText(planets1[5]);

                                }
                                // With seven tokens A to G: as for six, but G is appended to pl_2,
                                // giving "C G".
                                if (planets1.length == 7) {
                                    fourth_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    fourth_house_pl_2.setText(planets1[2] + " " + planets1[6]);
                                    fourth_house_pl_3.setText(planets1[3]);
                                    fourth_house_pl_1.setText(planets1[4]);
                                    fourth_house_pl_4.setText(planets1[5]);
                                }
                                // Above seven tokens, pl_tv gets the original string and no other
                                // view is written.
                                if (planets1.length > 7) {
                                    fourth_house_pl_tv.setText("" + planets);
                                }
                                for (int e = 0; e < alFourthHouse.size(); e++) {
                                    ((TextView)alFourthHouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourth_house_pl_1.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Printed and ignored; the fourth house number below is still set.
                        ThrowableExtension.printStackTrace(e);
                    }
                    fourth_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourth_house_num_tv.getTypeface(), maxFontSize));
                    fourth_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                case 4:
                    // The fifth house, like the third, shows its whole planet string in one view.
                    TextView five_house_num_tv = (TextView) v.findViewById(R.id.five_house_num_tv);
                    TextView five_house_pl_tv = (TextView) v.findViewById(R.id.five_house_pl_tv);
                    five_house_num_tv.setText("" +
                            h.getHouseNumber());

                    // Sizing happens after the text is set here, unlike the third house; only size
                    // and text are applied, so the order has no visible effect.
                    five_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(five_house_num_tv.getTypeface(), maxFontSize));
                    five_house_pl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(five_house_pl_tv.getTypeface(), maxFontSize));
                    five_house_pl_tv.setText(h.getPlanets());
                    break;
                case 5:
                    TextView six_house_num_tv = (TextView) v.findViewById(R.id.six_house_num_tv);
                    TextView six_house_pl_tv = (TextView) v.findViewById(R.id.six_house_pl_tv);
                    TextView six_house_pl_1 = (TextView) v.findViewById(R.id.six_house_pl_1);
                    TextView six_house_pl_2 = (TextView) v.findViewById(R.id.six_house_pl_2);

                    // Fill order for the sixth house, which has three planet views: pl_1, pl_2,
                    // pl_tv.
                    ArrayList<View> alsixhouse=new ArrayList<>();
                    alsixhouse.add(six_house_pl_1);
                    alsixhouse.add(six_house_pl_2);
                    alsixhouse.add(six_house_pl_tv);

                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            // Reads the planets from h again rather than reusing the local string;
                            // both come from the same getter on the same object.
                            String[] planets1 = h.getPlanets().split(" ");
                            // At most three tokens fit one per view.
                            if (planets1.length <= 3) {
                                for (int r = 0; r < alsixhouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)alsixhouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)alsixhouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(six_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)alsixhouse.get(r)).setText("");
                                    }
                                }
                            }else {
                                // With four tokens A to D: pl_1 "A B", pl_2 C, pl_tv D.
                                if (planets1.length == 4) {
                                    six_house_pl_1.setText(planets1[0] + " " + planets1[1]);
                                    six_house_pl_2.setText(planets1[2]);
                                    six_house_pl_tv.setText(planets1[3]);
                                }
                                // With five tokens A to E: pl_1 "A B", pl_2 "C E", pl_tv D.
                                if (planets1.length == 5) {
                                    six_house_pl_1.setText(planets1[0] + " " + planets1[1]);
                                    six_house_pl_2.setText(planets1[2] + " " + planets1[4]);
                                    six_house_pl_tv.setText(planets1[3]);
                                }
                                // Above five tokens, pl_1 shows the original string and the other
                                // two views are not written.
                                if (planets1.length > 5) {
                                    six_house_pl_1.setText("" + planets);
                                }
                                for (int e = 0; e < alsixhouse.size(); e++) {
                                    ((TextView)alsixhouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(six_house_pl_1.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // The catch just above discards exceptions without printing them; the sixth
                    // house number is set regardless.
                    six_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(six_house_num_tv.getTypeface(), maxFontSize));
                    six_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                case 6:
                    TextView seven_house_num_tv = (TextView) v.findViewById(R.id.seven_house_num_tv);
                    TextView seven_house_pl_tv = (TextView) v.findViewById(R.id.seven_house_pl_tv);
                    TextView seven_house_pl_1 = (TextView) v.findViewById(R.id.seven_house_pl_1);
                    TextView seven_house_pl_2 = (TextView) v.findViewById(R.id.seven_house_pl_2);
                    TextView seven_house_pl_3 = (TextView) v.findViewById(R.id.seven_house_pl_3);
                    TextView seven_house_pl_4 = (TextView) v.findViewById(R.id.seven_house_pl_4);
                    // Fill order for the seventh house, which has five planet views: pl_1, pl_2,
                    // pl_3, pl_4, pl_tv.
                    ArrayList<View> alsevenhouse=new ArrayList<>();
                    alsevenhouse.add(seven_house_pl_1);
                    alsevenhouse.add(seven_house_pl_2);
                    alsevenhouse.add(seven_house_pl_3);
                    alsevenhouse.add(seven_house_pl_4);
                    alsevenhouse.add(seven_house_pl_tv);

                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // Up to five tokens fit one per view.
                            if (planets1.length <= 5) {
                                for (int r = 0; r < alsevenhouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)alsevenhouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)alsevenhouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(seven_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)alsevenhouse.get(r)).setText("");
                                    }
                                }
                            }else {
                                // With six tokens A to F: pl_2 "A B", pl_1 C, pl_3 D, pl_4 E,
                                // pl_tv F.
                                if (planets1.length == 6) {
                                    seven_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    seven_house_pl_1.setText(planets1[2]);
                                    seven_house_pl_3.setText(planets1[3]);
                                    seven_house_pl_4.setText(planets1[4]);
                                    seven_house_pl_tv.setText(planets1[5]);
                                }
                                // With seven tokens A to G: as for six, but pl_1 becomes "C G".
                                if (planets1.length == 7) {
                                    seven_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    seven_house_pl_1.setText(planets1[2] + " " + planets1[6]);
                                    seven_house_pl_3.setText(planets1[3]);
                                    seven_house_pl_4.setText(planets1[4]);
                                    seven_house_pl_tv.setText(planets1[5]);
                                }
                                // With eight tokens A to H: as for seven, and pl_3 becomes "D H";
                                // this house handles one more token than houses one to four before
                                // overflowing.
                                if (planets1.length == 8) {
                                    seven_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    seven_house_pl_1.setText(planets1[2] + " " + planets1[6]);
                                    seven_house_pl_3.setText(planets1[3] + " " + planets1[7]);
                                    seven_house_pl_4.setText(planets1[4]);
                                    seven_house_pl_tv.setText(planets1[5]);

                                }
                                // Above eight tokens, pl_2 gets the original string and nothing
                                // else is written.
                                if (planets1.length > 8) {
                                    seven_house_pl_2.setText("" + planets);
                                }
                                // Every seventh-house view is resized, with pl_tv's typeface as
                                // the basis.
                                for (int e = 0; e < alsevenhouse.size(); e++) {
                                    ((TextView)alsevenhouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(seven_house_pl_tv.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Runs after the try so the seventh house number is always written.
                    seven_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(seven_house_num_tv.getTypeface(), maxFontSize));
                    seven_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                case 7:
                    TextView eight_house_num_tv = (TextView) v.findViewById(R.id.eight_house_num_tv);
                    TextView eight_house_pl_tv = (TextView) v.findViewById(R.id.eight_house_pl_tv);
                    TextView eight_house_pl_1 = (TextView) v.findViewById(R.id.eight_house_pl_1);
                    TextView eight_house_pl_2 = (TextView) v.findViewById(R.id.eight_house_pl_2);
                    // Fill order for the eighth house, which has three planet views: pl_1, pl_2,
                    // pl_tv.
                    ArrayList<View> aleightHouse=new ArrayList<>();
                    aleightHouse.add(eight_house_pl_1);
                    aleightHouse.add(eight_house_pl_2);
                    aleightHouse.add(eight_house_pl_tv);

                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // At most three tokens fit one per view.
                            if (planets1.length <= 3) {
                                for (int r = 0; r < aleightHouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)aleightHouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)aleightHouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eight_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)aleightHouse.get(r)).setText("");
                                    }
                                }
                            }else {
                                // With four tokens A to D: pl_2 "A B", pl_1 C, pl_tv D.
                                if (planets1.length == 4) {
                                    eight_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    eight_house_pl_1.setText(planets1[2]);
                                    eight_house_pl_tv.setText(planets1[3]);
                                }
                                // With five tokens A to E: pl_2 "A B", pl_1 "C D", pl_tv E.
                                if (planets1.length == 5) {
                                    eight_house_pl_2.setText(planets1[0] + " " + planets1[1]);
                                    eight_house_pl_1.setText(planets1[2] + " " + planets1[3]);
                                    eight_house_pl_tv.setText(planets1[4]);
                                }
                                // With six tokens A to F: pl_2 "A B C", pl_1 "D E", pl_tv F.
                                if (planets1.length == 6) {
                                    eight_house_pl_2.setText(planets1[0] + " " + planets1[1] + " " + planets1[2]);
                                    eight_house_pl_1.setText(planets1[3] + " " + planets1[4]);
                                    eight_house_pl_tv.setText(planets1[5]);
                                }
                                // Above six tokens, pl_2 gets the original string; the other views
                                // are not written.
                                if (planets1.length > 6) {
                                    eight_house_pl_2.setText(planets);
                                }
                                for (int e = 0; e < aleightHouse.size(); e++) {
                                    ((TextView)aleightHouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eight_house_pl_tv.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The eighth house number is written after planet handling, whatever its
                    // outcome.
                    eight_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eight_house_num_tv.getTypeface(), maxFontSize));
                    eight_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                case 8:
                    // The ninth house has a single planet view and shows the whole string, like
                    // the third, fifth and eleventh.
                    TextView nine_house_num_tv = (TextView) v.findViewById(R.id.nine_house_num_tv);
                    TextView nine_house_pl_tv = (TextView) v.findViewById(R.id.nine_house_pl_tv);

                    nine_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nine_house_num_tv.getTypeface(), maxFontSize));
                    nine_house_pl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nine_house_pl_tv.getTypeface(), maxFontSize));
                    nine_house_num_tv.setText("" +
                            h.getHouseNumber());
                    nine_house_pl_tv.setText(h.getPlanets());
                    break;
                case 9:
                    // The tenth house has five planet views, one more than the twelfth.
                    TextView ten_house_num_tv = (TextView) v.findViewById(R.id.ten_house_num_tv);
                    TextView ten_house_pl_tv = (TextView) v.findViewById(R.id.ten_house_pl_tv);
                    TextView ten_house_pl_1 = (TextView) v.findViewById(R.id.ten_house_pl_1);
                    TextView ten_house_pl_2 = (TextView) v.findViewById(R.id.ten_house_pl_2);
                    TextView ten_house_pl_3 = (TextView) v.findViewById(R.id.ten_house_pl_3);
                    TextView ten_house_pl_4 = (TextView) v.findViewById(R.id.ten_house_pl_4);
                    // Fill order for the tenth house: pl_4, pl_2, pl_tv, pl_3, pl_1.
                    ArrayList<View> altenHouse=new ArrayList<>();
                    altenHouse.add(ten_house_pl_4);
                    altenHouse.add(ten_house_pl_2);
                    altenHouse.add(ten_house_pl_tv);
                    altenHouse.add(ten_house_pl_3);
                    altenHouse.add(ten_house_pl_1);

                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // Up to five tokens fit one per view.
                            if (planets1.length <= 5) {
                                for (int r = 0; r < altenHouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)altenHouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)altenHouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ten_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)altenHouse.get(r)).setText("");
                                    }
                                }
                            }else {
                                // With six tokens A to F: pl_4 "A B", pl_2 C, pl_tv D, pl_3 E,
                                // pl_1 F.
                                if (planets1.length == 6) {
                                    ten_house_pl_4.setText(planets1[0] + " " + planets1[1]);
                                    ten_house_pl_2.setText(planets1[2]);
                                    ten_house_pl_tv.setText(planets1[3]);
                                    ten_house_pl_3.setText(planets1[4]);
                                    ten_house_pl_1.setText(planets1[5]);
                                }
                                // With seven tokens A to G: as for six, but pl_2 becomes "C G".
                                if (planets1.length == 7) {
                                    ten_house_pl_4.setText(planets1[0] + " " + planets1[1]);
                                    ten_house_pl_2.setText(planets1[2] + " " + planets1[6]);
                                    ten_house_pl_tv.setText(planets1[3]);
                                    ten_house_pl_3.setText(planets1[4]);
                                    ten_house_pl_1.setText(planets1[5]);
                                }
                                // With eight tokens A to H: as for seven, and pl_tv becomes "D H".
                                if (planets1.length == 8) {
                                    ten_house_pl_4.setText(planets1[0] + " " + planets1[1]);
                                    ten_house_pl_2.setText(planets1[2] + " " + planets1[6]);
                                    ten_house_pl_tv.setText(planets1[3] + " " + planets1[7]);
                                    ten_house_pl_3.setText(planets1[4]);
                                    ten_house_pl_1.setText(planets1[5]);

                                }
                                // Above eight tokens, pl_4 gets the original string and no other
                                // view is written.
                                if (planets1.length > 8) {
                                    ten_house_pl_4.setText("" + planets);
                                }
                                for (int e = 0; e < altenHouse.size(); e++) {
                                    ((TextView)altenHouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ten_house_pl_tv.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Set after the try so the tenth house number shows even on failure.
                    ten_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ten_house_num_tv.getTypeface(), maxFontSize));
                    ten_house_num_tv.setText(h.getHouseNumber() + "" +
                            "");
                    break;
                case 10:
                    // The eleventh house shows its whole planet string in one view, with no
                    // splitting.
                    TextView eleven_house_num_tv = (TextView) v.findViewById(R.id.eleven_house_num_tv);
                    TextView eleven_house_pl_tv = (TextView) v.findViewById(R.id.eleven_house_pl_tv);

                    eleven_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eleven_house_num_tv.getTypeface(), maxFontSize));
                    eleven_house_pl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eleven_house_pl_tv.getTypeface(), maxFontSize));
                    eleven_house_num_tv.setText("" +
                            h.getHouseNumber());
                    eleven_house_pl_tv.setText(h.getPlanets());
                    break;
                case 11:
                    // The twelfth house has four planet views and shares the four-token limit of
                    // the first and second houses.
                    TextView twelve_house_num_tv = (TextView) v.findViewById(R.id.twelve_house_num_tv);
                    TextView twelve_house_pl_tv = (TextView) v.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelve_house_pl_2 = (TextView) v.findViewById(R.id.twelve_house_pl_2);
                    TextView twelve_house_pl_3 = (TextView) v.findViewById(R.id.twelve_house_pl_3);
                    TextView twelve_house_pl_4 = (TextView) v.findViewById(R.id.twelve_house_pl_4);
                    // Fill order: pl_2, pl_3, pl_tv, pl_4. In the overflow cases below, pl_tv is
                    // the view that receives the first two tokens.
                    ArrayList<View> altwelveHouse=new ArrayList<>();
                    altwelveHouse.add(twelve_house_pl_2);
                    altwelveHouse.add(twelve_house_pl_3);
                    altwelveHouse.add(twelve_house_pl_tv);
                    altwelveHouse.add(twelve_house_pl_4);

                    try {
                        String planets = h.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            String[] planets1 = planets.split(" ");
                            // Up to four tokens fit one per view.
                            if (planets1.length <= 4) {
                                for (int r = 0; r < altwelveHouse.size(); r++) {
                                    if (r < planets1.length) {
                                        ((TextView)altwelveHouse.get(r)).setText(planets1[r] + "");
                                        ((TextView)altwelveHouse.get(r)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelve_house_pl_tv.getTypeface(), maxFontSize));
                                    } else {
                                        ((TextView)altwelveHouse.get(r)).setText("");
                                    }
                                }
                            }else {
                                // With five tokens A to E: pl_tv "A B", pl_3 C, pl_4 D, pl_2 E.
                                if (planets1.length == 5) {
                                    twelve_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    twelve_house_pl_3.setText(planets1[2]);
                                    twelve_house_pl_4.setText(planets1[3]);
                                    twelve_house_pl_2.setText(planets1[4]);
                                }
                                // With six tokens A to F: as for five, but pl_4 becomes "D F".
                                if (planets1.length == 6) {
                                    twelve_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    twelve_house_pl_3.setText(planets1[2]);
                                    twelve_house_pl_4.setText(planets1[3] + " " + planets1[5]);
                                    twelve_house_pl_2.setText(planets1[4]);
                                }
                                // With seven tokens A to G: as for six, and pl_3 becomes "C G".
                                if (planets1.length == 7) {
                                    twelve_house_pl_tv.setText(planets1[0] + " " + planets1[1]);
                                    twelve_house_pl_3.setText(planets1[2] + " " + planets1[6]);
                                    twelve_house_pl_4.setText(planets1[3] + " " + planets1[5]);
                                    twelve_house_pl_2.setText(planets1[4]);
                                }
                                // Above seven tokens, pl_tv gets the original string; the other
                                // views are not written.
                                if (planets1.length > 7) {
                                    twelve_house_pl_tv.setText("" + planets);
                                }
                                for (int e = 0; e < altwelveHouse.size(); e++) {
                                    ((TextView)altwelveHouse.get(e)).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelve_house_pl_tv.getTypeface(), maxFontSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The message is fetched and not used, so an exception here leaves no
                        // trace and processing moves on to the house number.
                        e.getMessage();
                    }
                    // Runs regardless of the catch above, so the twelfth house number is always
                    // written.
                    twelve_house_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelve_house_num_tv.getTypeface(), maxFontSize));
                    twelve_house_num_tv.setText("" +
                            h.getHouseNumber());
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view is not attached here; the returned view becomes the
        // fragment's view, and onViewCreated receives it.
        View parentView = inflater.inflate(R.layout.common_kundli_chart, null);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calls the Fragment implementation first; everything after depends on the view passed in
        // being the inflated common_kundli_chart layout.
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getActivity is used while the view is being created, when the fragment is attached, to
        // reach the window service.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Fills displayMetrics with the default display's size in pixels; widthPixels and
        // heightPixels are copied next.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Must follow the two assignments above, because maxFontSize inside populateHouses is
        // computed from screenHeight.
        populateHouses(view);

        // The chart is made square: its height equals the screen width
        LinearLayout parentLl = (LinearLayout)view.findViewById(R.id.parent_ll);
        // The cast requires parent_ll's parent to be a LinearLayout, since only then are its
        // layout params LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)parentLl.getLayoutParams();
        int perfectWidth = screenWidth;

        // Worked example: on a 1080-pixel-wide screen the container gets a height of 1080 pixels;
        // its width is left as the layout defines it.
        layoutParams.height = perfectWidth;
        parentLl.setLayoutParams(layoutParams);
    }
}
