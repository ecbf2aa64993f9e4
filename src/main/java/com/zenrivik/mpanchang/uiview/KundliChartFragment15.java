/*
 * Builds a chart screen of up to twelve house cells from calculated chart data and sizes it to the
 * display. When the view is created, onViewCreated reads the display's pixel size into screenWidth
 * and screenHeight. drawChart then derives one base text size from the height, asks a
 * KundliCalculator for the chart string and its house list, and writes each house's number and
 * planet tokens into that cell's TextViews by list position. After drawing, the chart layout's
 * height is set to the screen width. The screen size fields must be filled before drawChart runs,
 * because every text size depends on screenHeight.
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

public class KundliChartFragment15 extends Fragment {
    /**
     * Display width in pixels, set in onViewCreated; it also becomes the chart layout's height.
     */
    private int screenWidth;
    /**
     * Display height in pixels; drawChart takes 3.5 percent of it as the base text size for every
     * cell.
     */
    private int screenHeight;
    /**
     * Holds the calculator built in drawChart; each call to drawChart replaces it with a new
     * instance.
     */
    PanchangData panchang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflated without a parent, so the view isn't attached here; the fragment framework adds
        // the returned view to the container itself.
        view = inflater.inflate(R.layout.common_kundli_chart, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        // getActivity() is dereferenced directly, so the fragment must be attached when its view
        // is created.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Must follow the two assignments above: with the int fields still at their default of 0,
        // the base text size would be 0 too.
        drawChart( view);

        // Make the chart square: its height follows the screen width
        LinearLayout parent_ll = view.findViewById(R.id.parent_ll);
        // The cast requires parent_ll's parent in the inflated layout to be a LinearLayout, since
        // the params type follows the parent; any other parent would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)parent_ll.getLayoutParams();
        layoutParams.height = screenWidth;
        // Passing the params back through setLayoutParams is what makes the new height take
        // effect; editing the field alone does not request a new layout.
        parent_ll.setLayoutParams(layoutParams);
    }

    /**
     * Fills every house cell in one pass: list index i picks the cell, 0 the first through 11 the
     * twelfth, while the number shown comes from the HouseInfo itself. Entries past index 11 match
     * no case and are skipped, and cells with no entry keep their inflated content. Cells with
     * several TextViews spread the space-separated planet tokens over them, one per view, and pack
     * tokens two or three to a view once there are more tokens than views.
     */
    private void drawChart(View view) {
        // Base size in pixels, truncated to int: a 1920 px tall screen gives 1920 * 3.5 / 100 =
        // 67.2, so 67. Each view passes it to TextSizeUtils.fitTextSize along with a typeface.
        int basicTextSize = (int) (screenHeight * 3.5F / 100.0F);
        // Resets a static flag kept on KundliChartFragment2 before this chart is built.
        KundliChartFragment2.chartLoaded = false;
        // A fresh calculator for each draw; the field is typed as PanchangData, so only methods
        // visible on that type are called through it.
        panchang = new KundliCalculator();
        // The chart string returned for this argument is passed straight to getHouses, which
        // yields the ordered house list used below.
        String boxSequence = panchang.getChartData(13);

        ArrayList<HouseInfo> houseList = panchang.getHouses(boxSequence);
        for (int i = 0; i < houseList.size(); i++) {
            HouseInfo house = houseList.get(i);
            // Each case looks up its own view ids. The case index, not getHouseNumber(), decides
            // which cell a house lands in.
            switch (i) {
                case 0: {
                    TextView hsNumTV = view.findViewById(R.id.first_house_num_tv);
                    TextView signTV = view.findViewById(R.id.first_house_pl_tv);
                    TextView plane1 = view.findViewById(R.id.first_house_pl_1);
                    TextView plane2 = view.findViewById(R.id.first_house_pl_2);
                    TextView plane3 = view.findViewById(R.id.first_house_pl_3);
                    // The list order, not the id numbering, sets placement: token 0 goes to the
                    // sign view, 1 to pl_2, 2 to pl_1 and 3 to pl_3.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(signTV);
                    tvCollection.add(plane2);
                    tvCollection.add(plane1);
                    tvCollection.add(plane3);

                    // Any exception while parsing or filling is printed and swallowed, so the
                    // house number below is still set for this cell.
                    try {
                        String planetsStr = house.getPlanets();
                        // With null or empty planet text, none of the four views is touched; only
                        // the house number changes.
                        if (planetsStr != null && planetsStr.length() != 0) {
                            // Splits on single spaces, so "A B C" gives three tokens.
                            String[] planets = planetsStr.split(" ");
                            // With four or fewer tokens, each token gets its own view in list
                            // order and any views left over are cleared. For example, three tokens
                            // fill the sign view, pl_2 and pl_1, and blank pl_3.
                            if (planets.length <= 4) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        // Only views that receive a token are resized here;
                                        // cleared views keep whatever size they already had.
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // From five tokens up, neighbours share a view. With five, pl_2
                                // shows tokens 0 and 1, the sign view token 2, pl_1 token 3 and
                                // pl_3 token 4.
                                if (planets.length == 5) {
                                    plane2.setText(planets[0] + " " + planets[1]);
                                    signTV.setText(planets[2]);
                                    plane1.setText(planets[3]);
                                    plane3.setText(planets[4]);
                                }
                                // With six, tokens 3 and 4 share pl_1 and token 5 moves to pl_3.
                                if (planets.length == 6) {
                                    plane2.setText(planets[0] + " " + planets[1]);
                                    plane1.setText(planets[3] + " " + planets[4]);
                                    signTV.setText(planets[2]);
                                    plane3.setText(planets[5]);
                                }
                                // With seven, pl_2 takes three tokens (0 to 2), pl_1 takes two (3
                                // and 4), the sign view takes token 5 and pl_3 takes token 6.
                                if (planets.length == 7) {
                                    plane2.setText(planets[0] + " " + planets[1] + " " + planets[2]);
                                    plane1.setText(planets[3] + " " + planets[4]);
                                    signTV.setText(planets[5]);
                                    plane3.setText(planets[6]);
                                }
                                // Past seven tokens, the whole unsplit string goes into pl_2 and
                                // the other three views are not written in this pass.
                                if (planets.length > 7) {
                                    plane2.setText("" + planetsStr);
                                }

                                // In this branch every view in the list is resized, including any
                                // that were not written above.
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(plane1.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    // Set after the try block so the number appears even when planet parsing
                    // throws.
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    // Concatenating with an empty string turns the int into a String;
                    // TextView.setText(int) would instead treat the number as a string resource
                    // id.
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                case 1: {
                    TextView hsNumTV = view.findViewById(R.id.second_house_num_tv);
                    TextView signTV2 = view.findViewById(R.id.second_house_pl_tv);
                    TextView pl2_1 = view.findViewById(R.id.second_house_pl_2);
                    TextView pl3_1 = view.findViewById(R.id.second_house_pl_3);
                    TextView pl4_1 = view.findViewById(R.id.second_house_pl_4);

                    // Fill order for this cell: token 0 goes to pl_3, 1 to the sign view, 2 to
                    // pl_2 and 3 to pl_4.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(pl3_1);
                    tvCollection.add(signTV2);
                    tvCollection.add(pl2_1);
                    tvCollection.add(pl4_1);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 4) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pl4_1.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Five tokens: the sign view holds tokens 0 and 1, then pl_3, pl_2
                                // and pl_4 take tokens 2, 3 and 4.
                                if (planets.length == 5) {
                                    signTV2.setText(planets[0] + " " + planets[1]);
                                    pl3_1.setText(planets[2]);
                                    pl2_1.setText(planets[3]);
                                    pl4_1.setText(planets[4]);
                                }
                                // With six, token 5 joins token 2 in pl_3 instead of getting a
                                // view of its own.
                                if (planets.length == 6) {
                                    signTV2.setText(planets[0] + " " + planets[1]);
                                    pl3_1.setText(planets[2] + " " + planets[5]);
                                    pl2_1.setText(planets[3]);
                                    pl4_1.setText(planets[4]);
                                }
                                // With seven, token 6 also doubles up, joining token 3 in pl_2.
                                if (planets.length == 7) {
                                    signTV2.setText(planets[0] + " " + planets[1]);
                                    pl3_1.setText(planets[2] + " " + planets[5]);
                                    pl2_1.setText(planets[3] + " " + planets[6]);
                                    pl4_1.setText(planets[4]);
                                }
                                // More than seven tokens: the full string is shown in the sign
                                // view.
                                if (planets.length > 7) {
                                    signTV2.setText("" + planetsStr);
                                }

                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pl2_1.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                // This cell has a single planet view, so the planet string is shown whole, with no
                // splitting or packing.
                case 2: {
                    TextView hsNumTV = view.findViewById(R.id.third_house_num_tv);
                    TextView signTV = view.findViewById(R.id.third_house_pl_tv);
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    signTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));

                    hsNumTV.setText("" + house.getHouseNumber());
                    signTV.setText(house.getPlanets());
                    break;
                }
                case 3: {
                    TextView hsNumTV = view.findViewById(R.id.fourth_house_num_tv);
                    TextView signTV4 = view.findViewById(R.id.fourth_house_pl_tv);
                    TextView pl1_4 = view.findViewById(R.id.fourth_house_pl_1);
                    TextView pl2_4 = view.findViewById(R.id.fourth_house_pl_2);
                    TextView pl3_4 = view.findViewById(R.id.fourth_house_pl_3);
                    TextView pl4_4 = view.findViewById(R.id.fourth_house_pl_4);

                    // Five views here, so up to five tokens go one per view, in the order sign,
                    // pl_2, pl_3, pl_1, pl_4.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(signTV4);
                    tvCollection.add(pl2_4);
                    tvCollection.add(pl3_4);
                    tvCollection.add(pl1_4);
                    tvCollection.add(pl4_4);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 5) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV4.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Six tokens: tokens 0 and 1 share the sign view, and tokens 2 to
                                // 5 follow one per view in list order.
                                if (planets.length == 6) {
                                    signTV4.setText(planets[0] + " " + planets[1]);
                                    pl2_4.setText(planets[2]);
                                    pl3_4.setText(planets[3]);
                                    pl1_4.setText(planets[4]);
                                    pl4_4.setText(planets[5]);
                                }
                                // Seven: as for six, with token 6 appended to pl_2 after token 2.
                                if (planets.length == 7) {
                                    signTV4.setText(planets[0] + " " + planets[1]);
                                    pl2_4.setText(planets[2] + " " + planets[6]);
                                    pl3_4.setText(planets[3]);
                                    pl1_4.setText(planets[4]);
                                    pl4_4.setText(planets[5]);
                                }
                                // More than seven: the full string goes to the sign view.
                                if (planets.length > 7) {
                                    signTV4.setText("" + planetsStr);
                                }

                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pl1_4.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                // Another single-view cell; the planet string is shown unsplit.
                case 4: {
                    TextView hsNumTV = view.findViewById(R.id.five_house_num_tv);
                    TextView signTV = view.findViewById(R.id.five_house_pl_tv);
                    hsNumTV.setText("" + house.getHouseNumber());
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    signTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                    signTV.setText(house.getPlanets());
                    break;
                }
                case 5: {
                    TextView hsNumTV = view.findViewById(R.id.six_house_num_tv);
                    TextView signTV = view.findViewById(R.id.six_house_pl_tv);
                    TextView plane3 = view.findViewById(R.id.six_house_pl_1);
                    TextView plane5 = view.findViewById(R.id.six_house_pl_2);
                    // Only three views: token 0 goes to pl_1, 1 to pl_2 and 2 to the sign view.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(plane3);
                    tvCollection.add(plane5);
                    tvCollection.add(signTV);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = house.getPlanets().split(" ");
                            // Up to three tokens fit one per view; with fewer, the trailing views
                            // are cleared.
                            if (planets.length <= 3) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Four tokens: pl_1 takes tokens 0 and 1, pl_2 token 2 and the
                                // sign view token 3.
                                if (planets.length == 4) {
                                    plane3.setText(planets[0] + " " + planets[1]);
                                    plane5.setText(planets[2]);
                                    signTV.setText(planets[3]);
                                }
                                // Five: token 4 is appended to pl_2 after token 2.
                                if (planets.length == 5) {
                                    plane3.setText(planets[0] + " " + planets[1]);
                                    plane5.setText(planets[2] + " " + planets[4]);
                                    signTV.setText(planets[3]);
                                }
                                // More than five: the whole string is shown in pl_1.
                                if (planets.length > 5) {
                                    plane3.setText("" + planetsStr);
                                }

                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(plane3.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                    }
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                case 6: {
                    TextView hsNumTV = view.findViewById(R.id.seven_house_num_tv);
                    TextView signTV7 = view.findViewById(R.id.seven_house_pl_tv);
                    TextView pl2_7 = view.findViewById(R.id.seven_house_pl_1);
                    TextView pl3_7 = view.findViewById(R.id.seven_house_pl_2);
                    TextView pl4_7 = view.findViewById(R.id.seven_house_pl_3);
                    TextView pl5_7 = view.findViewById(R.id.seven_house_pl_4);
                    // Fill order for up to five tokens: pl_1, pl_2, pl_3, pl_4, then the sign view
                    // last.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(pl2_7);
                    tvCollection.add(pl3_7);
                    tvCollection.add(pl4_7);
                    tvCollection.add(pl5_7);
                    tvCollection.add(signTV7);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 5) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV7.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Six tokens: pl_2 takes 0 and 1, pl_1 token 2, pl_3 token 3, pl_4
                                // token 4 and the sign view token 5.
                                if (planets.length == 6) {
                                    pl3_7.setText(planets[0] + " " + planets[1]);
                                    pl2_7.setText(planets[2]);
                                    pl4_7.setText(planets[3]);
                                    pl5_7.setText(planets[4]);
                                    signTV7.setText(planets[5]);
                                }
                                // Seven: token 6 joins token 2 in pl_1.
                                if (planets.length == 7) {
                                    pl3_7.setText(planets[0] + " " + planets[1]);
                                    pl2_7.setText(planets[2] + " " + planets[6]);
                                    pl4_7.setText(planets[3]);
                                    pl5_7.setText(planets[4]);
                                    signTV7.setText(planets[5]);
                                }
                                // Eight: token 7 also joins token 3 in pl_3, so this cell packs up
                                // to eight tokens before falling back to the whole string.
                                if (planets.length == 8) {
                                    pl3_7.setText(planets[0] + " " + planets[1]);
                                    pl2_7.setText(planets[2] + " " + planets[6]);
                                    pl4_7.setText(planets[3] + " " + planets[7]);
                                    pl5_7.setText(planets[4]);
                                    signTV7.setText(planets[5]);
                                }
                                // Above eight: the whole string goes into pl_2.
                                if (planets.length > 8) {
                                    pl3_7.setText("" + planetsStr);
                                }
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV7.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                case 7: {
                    TextView hsNumTV = view.findViewById(R.id.eight_house_num_tv);
                    TextView signTV = view.findViewById(R.id.eight_house_pl_tv);
                    TextView plane4 = view.findViewById(R.id.eight_house_pl_1);
                    TextView plane5 = view.findViewById(R.id.eight_house_pl_2);

                    // Three views, filled in the order pl_1, pl_2, sign view.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(plane4);
                    tvCollection.add(plane5);
                    tvCollection.add(signTV);
                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 3) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Four tokens: pl_2 takes 0 and 1, pl_1 token 2 and the sign view
                                // token 3.
                                if (planets.length == 4) {
                                    plane5.setText(planets[0] + " " + planets[1]);
                                    plane4.setText(planets[2]);
                                    signTV.setText(planets[3]);
                                }
                                // Five: pl_1 takes tokens 2 and 3 and the sign view token 4.
                                if (planets.length == 5) {
                                    plane5.setText(planets[0] + " " + planets[1]);
                                    plane4.setText(planets[2] + " " + planets[3]);
                                    signTV.setText(planets[4]);
                                }
                                // Six: pl_2 takes three tokens, pl_1 two, and the sign view the
                                // last one.
                                if (planets.length == 6) {
                                    plane5.setText(planets[0] + " " + planets[1] + " " + planets[2]);
                                    plane4.setText(planets[3] + " " + planets[4]);
                                    signTV.setText(planets[5]);
                                }
                                // Above six: the whole string goes into pl_2.
                                if (planets.length > 6) {
                                    plane5.setText(planetsStr);
                                }

                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                // Single-view cell; the planet string is shown unsplit.
                case 8: {
                    TextView hsNumTV = view.findViewById(R.id.nine_house_num_tv);
                    TextView signTV = view.findViewById(R.id.nine_house_pl_tv);
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    signTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    signTV.setText(house.getPlanets());
                    break;
                }
                case 9: {
                    TextView hsNumTV = view.findViewById(R.id.ten_house_num_tv);
                    TextView signTV10 = view.findViewById(R.id.ten_house_pl_tv);
                    TextView pl1_10 = view.findViewById(R.id.ten_house_pl_1);
                    TextView pl2_10 = view.findViewById(R.id.ten_house_pl_2);
                    TextView pl3_10 = view.findViewById(R.id.ten_house_pl_3);
                    TextView pl4_10 = view.findViewById(R.id.ten_house_pl_4);

                    // Five views, filled in the order pl_4, pl_2, sign view, pl_3, pl_1.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(pl4_10);
                    tvCollection.add(pl2_10);
                    tvCollection.add(signTV10);
                    tvCollection.add(pl3_10);
                    tvCollection.add(pl1_10);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 5) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV10.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Six tokens: pl_4 holds tokens 0 and 1, then tokens 2 to 5 go one
                                // each to pl_2, the sign view, pl_3 and pl_1.
                                if (planets.length == 6) {
                                    pl4_10.setText(planets[0] + " " + planets[1]);
                                    pl2_10.setText(planets[2]);
                                    signTV10.setText(planets[3]);
                                    pl3_10.setText(planets[4]);
                                    pl1_10.setText(planets[5]);
                                }
                                // Seven: token 6 is appended to pl_2.
                                if (planets.length == 7) {
                                    pl4_10.setText(planets[0] + " " + planets[1]);
                                    pl2_10.setText(planets[2] + " " + planets[6]);
                                    signTV10.setText(planets[3]);
                                    pl3_10.setText(planets[4]);
                                    pl1_10.setText(planets[5]);
                                }
                                // Eight: token 7 is also appended to the sign view.
                                if (planets.length == 8) {
                                    pl4_10.setText(planets[0] + " " + planets[1]);
                                    pl2_10.setText(planets[2] + " " + planets[6]);
                                    signTV10.setText(planets[3] + " " + planets[7]);
                                    pl3_10.setText(planets[4]);
                                    pl1_10.setText(planets[5]);
                                }
                                // Above eight: the whole string goes into pl_4.
                                if (planets.length > 8) {
                                    pl4_10.setText("" + planetsStr);
                                }
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV10.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
                // Single-view cell; the planet string is shown unsplit.
                case 10: {
                    TextView hsNumTV = view.findViewById(R.id.eleven_house_num_tv);
                    TextView signTV = view.findViewById(R.id.eleven_house_pl_tv);
                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    signTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    signTV.setText(house.getPlanets());
                    break;
                }
                case 11: {
                    TextView hsNumTV = view.findViewById(R.id.twelve_house_num_tv);
                    TextView signTV12 = view.findViewById(R.id.twelve_house_pl_tv);
                    TextView pl2_12 = view.findViewById(R.id.twelve_house_pl_2);
                    TextView pl3_12 = view.findViewById(R.id.twelve_house_pl_3);
                    TextView pl4_12 = view.findViewById(R.id.twelve_house_pl_4);

                    // Four views, filled in the order pl_2, pl_3, sign view, pl_4.
                    ArrayList<TextView> tvCollection = new ArrayList<>();
                    tvCollection.add(pl2_12);
                    tvCollection.add(pl3_12);
                    tvCollection.add(signTV12);
                    tvCollection.add(pl4_12);

                    try {
                        String planetsStr = house.getPlanets();
                        if (planetsStr != null && planetsStr.length() != 0) {
                            String[] planets = planetsStr.split(" ");
                            if (planets.length <= 4) {
                                for (int l = 0; l < tvCollection.size(); l++) {
                                    if (l < planets.length) {
                                        tvCollection.get(l).setText("" + planets[l]);
                                        tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV12.getTypeface(), basicTextSize));
                                    } else {
                                        tvCollection.get(l).setText("");
                                    }
                                }
                            } else {
                                // Five tokens: the sign view holds 0 and 1, pl_3 token 2, pl_4
                                // token 3 and pl_2 token 4.
                                if (planets.length == 5) {
                                    signTV12.setText(planets[0] + " " + planets[1]);
                                    pl3_12.setText(planets[2]);
                                    pl4_12.setText(planets[3]);
                                    pl2_12.setText(planets[4]);
                                }
                                // Six: token 5 is appended to pl_4.
                                if (planets.length == 6) {
                                    signTV12.setText(planets[0] + " " + planets[1]);
                                    pl3_12.setText(planets[2]);
                                    pl4_12.setText(planets[3] + " " + planets[5]);
                                    pl2_12.setText(planets[4]);
                                }
                                // Seven: token 6 is also appended to pl_3.
                                if (planets.length == 7) {
                                    signTV12.setText(planets[0] + " " + planets[1]);
                                    pl3_12.setText(planets[2] + " " + planets[6]);
                                    pl4_12.setText(planets[3] + " " + planets[5]);
                                    pl2_12.setText(planets[4]);
                                }
                                // Above seven: the whole string goes into the sign view.
                                if (planets.length > 7) {
                                    signTV12.setText("" + planetsStr);
                                }

                                for (int l = 0; l < tvCollection.size(); l++) {
                                    tvCollection.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTV12.getTypeface(), basicTextSize));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.getMessage();
                    }

                    hsNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hsNumTV.getTypeface(), basicTextSize));
                    hsNumTV.setText("" + house.getHouseNumber());
                    break;
                }
            }
        }
    }

}
