/*
 * Fills a kundli chart screen. It takes a text chart from KundliCalculator, parses it into a list
 * of HouseInfo, and writes each house's number and planets into fixed TextViews picked by the
 * house's position in that list. onViewCreated must read the screen size before it calls
 * populateHouses, because every text size comes from the screen height. After the houses are
 * filled, it sets the chart container's height from the screen width. State is shared through the
 * screenWidth and screenHeight fields and the chartSource field, and a static flag on
 * KundliChartFragment2 is cleared on each fill.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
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

/**
 * Shows the twelve houses of a kundli chart.
 */
public class KundliChartFragment3 extends Fragment {
    /**
     * Replaced with a new KundliCalculator on every populateHouses call, so it only holds the
     * calculator from the latest fill.
     */
    PanchangData chartSource;
    /**
     * Screen width in pixels, set in onViewCreated. Its only use is as the chart container's
     * height, in pixels.
     */
    private int screenWidth;
    /**
     * Screen height in pixels, set in onViewCreated before populateHouses runs. It is the base for
     * every text size in the chart, and it stays 0 until onViewCreated sets it.
     */
    private int screenHeight;
    /**
     * The framework rebuilds fragments through this public no-argument constructor, so no chart
     * data is passed in here; it is all computed when the view is created.
     */
    public KundliChartFragment3() {
        // empty one, needed to ensure automatic recreation.
    }

    /**
     * Gives each house in the parsed list its number and planet text, and sizes the text. For most
     * positions the planets string is split on spaces and spread over several views: up to a
     * threshold there is one token per view, and above it tokens are joined in pairs or triples so
     * they still fit. Past a higher limit the whole string goes into one view.
     */
    private void populateHouses(View view) {
        // The base text size is 3.5% of the screen height in pixels, truncated to an int. For
        // example, a height of 1920 gives 3.5 * 1920 / 100 = 67.2, which becomes 67. If
        // screenHeight were still 0, this would be 0.
        int defaultSize = (int) (3.5f * screenHeight / 100);
        // The field's declared type is PanchangData, so KundliCalculator must be a PanchangData
        // subtype for this assignment to compile.
        chartSource = new KundliCalculator();
        String kundli_text = chartSource.calculate(5);
        // A static flag owned by KundliChartFragment2 is cleared here, before parsing, on every
        // fill of this chart.
        KundliChartFragment2.chartLoaded = false;
        // The raw text from calculate is parsed straight into the list that the switch below
        // walks. Any exception from calculate or parseHouses is not caught here and leaves the
        // whole method.
        ArrayList<HouseInfo> houses = chartSource.parseHouses(kundli_text);
        // Few planets go one per view; longer lists are grouped into the house's views.
        for (int i = 0; i < houses.size(); i++) {
            HouseInfo houseInfo = houses.get(i);
            // The list index alone picks which house views are filled, so entry 0 goes to the
            // first-house views and so on. Indices above 11 match no case and are skipped. If the
            // list has fewer than twelve entries, the remaining houses keep their layout text.
            switch (i) {
                case 0:
                    // 1st house
                    final TextView housesHouseOne = (TextView) view.findViewById(R.id.first_house_num_tv);
                    final TextView planetHouseOne = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    final TextView planetHouseOne1 = (TextView) view.findViewById(R.id.first_house_pl_1);
                    final TextView planetHouseOne2 = (TextView) view.findViewById(R.id.first_house_pl_2);
                    final TextView planetHouseOne3 = (TextView) view.findViewById(R.id.first_house_pl_3);
                    // The order of this list decides which view gets which token in the
                    // one-per-view path: the views are pl_tv, pl_2, pl_1 and pl_3 in turn. For
                    // example, tokens A B C put A in pl_tv, B in pl_2 and C in pl_1, and blank
                    // pl_3.
                    ArrayList<TextView> ptemp = new ArrayList();
                    ptemp.add(planetHouseOne);
                    ptemp.add(planetHouseOne2);
                    ptemp.add(planetHouseOne1);
                    ptemp.add(planetHouseOne3);
                    try {
                        String s_ = houseInfo.getPlanets();
                        // A null or empty planets string skips all planet views, so they keep
                        // their earlier text. The house number below is still set.
                        if (s_ != null && s_.length() != 0) {
                            // split on a single space counts every gap. Two spaces in a row make
                            // an empty token that counts toward the length checks below, while
                            // trailing spaces add no tokens.
                            String[] planet_house = s_.split(" ");
                            // With four or fewer tokens, token j goes into view j of the list and
                            // the rest are blanked. Text size is set only on the views that get a
                            // token.
                            if (planet_house.length <= 4) {
                                for (int j = 0; j < ptemp.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp.get(j).setText(planet_house[j] + "");
                                        ptemp.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseOne.getTypeface(), defaultSize));
                                    } else {
                                        ptemp.get(j).setText("");
                                    }
                                }
                            } else {
                                // With five tokens, pl_2 takes tokens 0 and 1 joined by a space.
                                // pl_tv, pl_1 and pl_3 then take tokens 2, 3 and 4.
                                if (planet_house.length == 5) {
                                    planetHouseOne2.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseOne.setText(planet_house[2] + "");
                                    planetHouseOne1.setText(planet_house[3] + "");
                                    planetHouseOne3.setText(planet_house[4] + "");
                                }
                                // With six tokens, tokens 0 and 1 share pl_2 and tokens 3 and 4
                                // share pl_1. pl_tv takes token 2 and pl_3 takes token 5.
                                if (planet_house.length == 6) {
                                    planetHouseOne2.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseOne1.setText(planet_house[3] + " " + planet_house[4]);
                                    planetHouseOne.setText(planet_house[2] + "");
                                    planetHouseOne3.setText(planet_house[5] + "");
                                }
                                // With seven tokens, pl_2 takes tokens 0 to 2 and pl_1 takes
                                // tokens 3 and 4. pl_tv takes token 5 and pl_3 takes token 6.
                                if (planet_house.length == 7) {
                                    planetHouseOne2.setText(planet_house[0] + " " + planet_house[1] + " " + planet_house[2]);
                                    planetHouseOne1.setText(planet_house[3] + " " + planet_house[4]);
                                    planetHouseOne.setText(planet_house[5] + "");
                                    planetHouseOne3.setText(planet_house[6] + "");
                                }
                                // Past seven tokens, the whole string goes into pl_2. The other
                                // three views are not touched, so they keep whatever text they had
                                // before.
                                if (planet_house.length > 7) {
                                    planetHouseOne2.setText("" + s_);
                                }
                                // In the packed path, all four views are sized, whether or not
                                // they received text.
                                for (int j = 0; j < ptemp.size(); j++) {
                                    ptemp.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseOne1.getTypeface(), defaultSize));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These lines come after the try block, so the house number is set even when
                    // the planets are empty or their layout threw.
                    housesHouseOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseOne.getTypeface(), defaultSize));
                    housesHouseOne.setText(houseInfo.getHouseNumber() + "");
                    break;
                case 1:
                    // second
                    final TextView housesHouseTwo = (TextView) view.findViewById(R.id.second_house_num_tv);
                    final TextView planetHouseTwo = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    final TextView planetHouseTwo2 = (TextView) view.findViewById(R.id.second_house_pl_2);
                    final TextView planetHouseTwo3 = (TextView) view.findViewById(R.id.second_house_pl_3);
                    final TextView planetHouseTwo4 = (TextView) view.findViewById(R.id.second_house_pl_4);
                    // In the one-per-view path, tokens fill pl_3, pl_tv, pl_2 and pl_4 in that
                    // order.
                    ArrayList<TextView> ptemp1 = new ArrayList();
                    ptemp1.add(planetHouseTwo3);
                    ptemp1.add(planetHouseTwo);
                    ptemp1.add(planetHouseTwo2);
                    ptemp1.add(planetHouseTwo4);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            // For example, tokens A B put A in pl_3 and B in pl_tv, and blank pl_2
                            // and pl_4.
                            if (planet_house.length <= 4) {
                                for (int j = 0; j < ptemp1.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp1.get(j).setText(planet_house[j] + "");
                                        ptemp1.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseTwo4.getTypeface(), defaultSize));
                                    } else {
                                        ptemp1.get(j).setText("");
                                    }
                                }
                            } else {
                                // With five tokens, pl_tv takes tokens 0 and 1, and pl_3, pl_2 and
                                // pl_4 take tokens 2, 3 and 4. Six tokens add token 5 after token
                                // 2 in pl_3, and seven also add token 6 after token 3 in pl_2.
                                if (planet_house.length == 5) {
                                    planetHouseTwo.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwo3.setText(planet_house[2] + "");
                                    planetHouseTwo2.setText(planet_house[3] + "");
                                    planetHouseTwo4.setText(planet_house[4] + "");
                                }
                                if (planet_house.length == 6) {
                                    planetHouseTwo.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwo3.setText(planet_house[2] + " " + planet_house[5]);
                                    planetHouseTwo2.setText(planet_house[3] + "");
                                    planetHouseTwo4.setText(planet_house[4] + "");
                                }
                                if (planet_house.length == 7) {
                                    planetHouseTwo.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwo3.setText(planet_house[2] + " " + planet_house[5]);
                                    planetHouseTwo2.setText(planet_house[3] + " " + planet_house[6]);
                                    planetHouseTwo4.setText(planet_house[4] + "");
                                }
                                // Past seven tokens, the whole string goes into pl_tv and the
                                // other three views keep their earlier text.
                                if (planet_house.length > 7) {
                                    planetHouseTwo.setText("" + s_);
                                }
                                for (int j = 0; j < ptemp1.size(); j++) {
                                    ptemp1.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseTwo2.getTypeface(), defaultSize));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    housesHouseTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseTwo.getTypeface(), defaultSize));
                    housesHouseTwo.setText("" + houseInfo.getHouseNumber());
                    break;
                case 2:
                    // third house.
                    final TextView housesHouseThr = (TextView) view.findViewById(R.id.third_house_num_tv);
                    // This house has one planet view, so the planets string is shown as it is,
                    // with no splitting.
                    final TextView planetHouseThr = (TextView) view.findViewById(R.id.third_house_pl_tv);
                    housesHouseThr.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseThr.getTypeface(), defaultSize));
                    planetHouseThr.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseThr.getTypeface(), defaultSize));
                    housesHouseThr.setText(houseInfo.getHouseNumber() + "");
                    planetHouseThr.setText(houseInfo.getPlanets());
                    break;
                case 3:
                    final TextView housesHouseFou = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    final TextView planetHouseFour = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    final TextView planetHouseFour1 = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    final TextView planetHouseFour2 = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    final TextView planetHouseFour3 = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    final TextView planetHouseFour4 = (TextView) view.findViewById(R.id.fourth_house_pl_4);
                    // This house uses five planet views, so the one-per-view path can hold five
                    // tokens. They go to pl_tv, pl_2, pl_3, pl_1 and pl_4 in that order.
                    ArrayList<TextView> ptemp2 = new ArrayList();
                    ptemp2.add(planetHouseFour);
                    ptemp2.add(planetHouseFour2);
                    ptemp2.add(planetHouseFour3);
                    ptemp2.add(planetHouseFour1);
                    ptemp2.add(planetHouseFour4);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            // The threshold here is five tokens, one higher than for the first two
                            // houses, to match the five views.
                            if (planet_house.length <= 5) {
                                for (int j = 0; j < ptemp2.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp2.get(j).setText(planet_house[j] + "");
                                        ptemp2.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseFour.getTypeface(), defaultSize));
                                    } else {
                                        ptemp2.get(j).setText("");
                                    }
                                }
                            } else {
                                // With six tokens, pl_tv takes tokens 0 and 1, and pl_2, pl_3,
                                // pl_1 and pl_4 take tokens 2 to 5.
                                if (planet_house.length == 6) {
                                    planetHouseFour.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFour2.setText(planet_house[2] + "");
                                    planetHouseFour3.setText(planet_house[3] + "");
                                    planetHouseFour1.setText(planet_house[4] + "");
                                    planetHouseFour4.setText(planet_house[5] + "");
                                }
                                // With seven tokens, token 6 is joined after token 2 in pl_2. The
                                // rest are laid out as in the six-token case.
                                if (planet_house.length == 7) {
                                    planetHouseFour.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFour2.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseFour3.setText(planet_house[3] + "");
                                    planetHouseFour1.setText(planet_house[4] + "");
                                    planetHouseFour4.setText(planet_house[5] + "");
                                }
                                // Past seven tokens, the whole string goes into pl_tv and the
                                // other four views keep their earlier text.
                                if (planet_house.length > 7) {
                                    planetHouseFour.setText("" + s_);
                                }
                                for (int j = 0; j < ptemp2.size(); j++) {
                                    ptemp2.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseFour1.getTypeface(), defaultSize));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    housesHouseFou.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseFou.getTypeface(), defaultSize));
                    housesHouseFou.setText("" + houseInfo.getHouseNumber());

                    break;
                case 4:
                    // One planet view, filled with the unsplit planets string. Setting the number
                    // before its size has no effect on the result.
                    final TextView hHouseFife = (TextView) view.findViewById(R.id.five_house_num_tv);
                    final TextView pHouseFifth = (TextView) view.findViewById(R.id.five_house_pl_tv);
                    hHouseFife.setText("" + houseInfo.getHouseNumber());
                    hHouseFife.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hHouseFife.getTypeface(), defaultSize));
                    pHouseFifth.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pHouseFifth.getTypeface(), defaultSize));
                    pHouseFifth.setText(houseInfo.getPlanets());
                    break;
                case 5:
                    // sixth house
                    TextView housesHouseSix = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView planetHouseSix = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView planetHouseFifth1 = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView planetHouseFifth2 = (TextView) view.findViewById(R.id.six_house_pl_2);

                    // This house has three planet views, filled in the order pl_1, pl_2, pl_tv.
                    ArrayList<TextView> ptemp3 = new ArrayList();
                    ptemp3.add(planetHouseFifth1);
                    ptemp3.add(planetHouseFifth2);
                    ptemp3.add(planetHouseSix);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = houseInfo.getPlanets().split(" ");
                            // The test is the reverse of the earlier houses: the packed layout is
                            // handled first for more than three tokens, and the one-per-view path
                            // is the else branch.
                            if (planet_house.length > 3) {

                                // With four tokens, pl_1 takes tokens 0 and 1, pl_2 takes token 2
                                // and pl_tv takes token 3. Five tokens also add token 4 after
                                // token 2 in pl_2.
                                if (planet_house.length == 4) {
                                    planetHouseFifth1.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth2.setText(planet_house[2] + "");
                                    planetHouseSix.setText(planet_house[3] + "");
                                }
                                if (planet_house.length == 5) {
                                    planetHouseFifth1.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth2.setText(planet_house[2] + " " + planet_house[4]);
                                    planetHouseSix.setText(planet_house[3] + "");
                                }
                                // Past five tokens, the whole string goes into pl_1 and the other
                                // two views keep their earlier text.
                                if (planet_house.length > 5) {
                                    planetHouseFifth1.setText("" + s_);
                                }
                                for (int l = 0; l < ptemp3.size(); l++) {
                                    ptemp3.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseFifth1.getTypeface(), defaultSize));
                                }

                            } else {
                                // For three or fewer tokens, token j goes into view j. For
                                // example, tokens A B put A in pl_1 and B in pl_2, and blank
                                // pl_tv.
                                for (int j = 0; j < ptemp3.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp3.get(j).setText(planet_house[j] + "");
                                        ptemp3.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseSix.getTypeface(), defaultSize));
                                    } else {
                                        ptemp3.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Any exception in the planet layout above ends it early with nothing printed.
                    // The house number is still set here.
                    housesHouseSix.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseSix.getTypeface(), defaultSize));

                    housesHouseSix.setText("" + houseInfo.getHouseNumber());
                    break;
                case 6:
                    // seven house
                    TextView housesHousesev = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView planetHouseseven = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView planetHouseFifth1sev = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView planetHouseFifth2sev = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView planetHouseFifth3sev = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView planetHouseFifth4sev = (TextView) view.findViewById(R.id.seven_house_pl_4);

                    // Five planet views, filled in the order pl_1, pl_2, pl_3, pl_4, pl_tv in the
                    // one-per-view path.
                    ArrayList<TextView> ptemp4 = new ArrayList();
                    ptemp4.add(planetHouseFifth1sev);
                    ptemp4.add(planetHouseFifth2sev);
                    ptemp4.add(planetHouseFifth3sev);
                    ptemp4.add(planetHouseFifth4sev);
                    ptemp4.add(planetHouseseven);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            // Up to five tokens take one view each; the packed layouts start at
                            // six tokens.
                            if (planet_house.length > 5) {

                                // With six tokens, pl_2 takes tokens 0 and 1, and pl_1, pl_3, pl_4
                                // and pl_tv take tokens 2 to 5.
                                if (planet_house.length == 6) {
                                    planetHouseFifth2sev.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth1sev.setText(planet_house[2] + "");
                                    planetHouseFifth3sev.setText(planet_house[3] + "");
                                    planetHouseFifth4sev.setText(planet_house[4] + "");
                                    planetHouseseven.setText(planet_house[5] + "");
                                }
                                // With seven tokens, token 6 is added after token 2 in pl_1.
                                if (planet_house.length == 7) {
                                    planetHouseFifth2sev.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth1sev.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseFifth3sev.setText(planet_house[3] + "");
                                    planetHouseFifth4sev.setText(planet_house[4] + "");
                                    planetHouseseven.setText(planet_house[5] + "");
                                }
                                // With eight tokens, token 6 also goes after token 2 in pl_1, and
                                // token 7 goes after token 3 in pl_3.
                                if (planet_house.length == 8) {
                                    planetHouseFifth2sev.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth1sev.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseFifth3sev.setText(planet_house[3] + " " + planet_house[7]);
                                    planetHouseFifth4sev.setText(planet_house[4] + "");
                                    planetHouseseven.setText(planet_house[5] + "");
                                }
                                // Past eight tokens, the whole string goes into pl_2 and the other
                                // views keep their earlier text.
                                if (planet_house.length > 8) {
                                    planetHouseFifth2sev.setText("" + s_);
                                }
                                for (int l = 0; l < ptemp4.size(); l++) {
                                    ptemp4.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseseven.getTypeface(), defaultSize));
                                }

                            } else {
                                // For example, tokens A B C fill pl_1, pl_2 and pl_3, and blank
                                // pl_4 and pl_tv.
                                for (int j = 0; j < ptemp4.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp4.get(j).setText(planet_house[j] + "");
                                        ptemp4.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseseven.getTypeface(), defaultSize));
                                    } else {
                                        ptemp4.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    housesHousesev.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHousesev.getTypeface(), defaultSize));

                    housesHousesev.setText("" + houseInfo.getHouseNumber());
                    break;
                case 7:
                    TextView housesHouseeigh = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView planetHouseeigh = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView planetHouseFifth1eigh = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView planetHouseFifth2eigh = (TextView) view.findViewById(R.id.eight_house_pl_2);

                    // Three planet views, filled in the order pl_1, pl_2, pl_tv in the
                    // one-per-view path.
                    ArrayList<TextView> ptemp5 = new ArrayList();
                    ptemp5.add(planetHouseFifth1eigh);
                    ptemp5.add(planetHouseFifth2eigh);
                    ptemp5.add(planetHouseeigh);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            // More than three tokens takes the packed layout; three or fewer go
                            // one per view in the else branch.
                            if (planet_house.length > 3) {

                                // With four tokens, pl_2 takes tokens 0 and 1, pl_1 takes token 2
                                // and pl_tv takes token 3.
                                if (planet_house.length == 4) {
                                    planetHouseFifth2eigh.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth1eigh.setText(planet_house[2] + "");
                                    planetHouseeigh.setText(planet_house[3] + "");
                                }
                                // With five tokens, pl_2 takes tokens 0 and 1, pl_1 takes tokens 2
                                // and 3, and pl_tv takes token 4.
                                if (planet_house.length == 5) {
                                    planetHouseFifth2eigh.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseFifth1eigh.setText(planet_house[2] + " " + planet_house[3]);
                                    planetHouseeigh.setText(planet_house[4] + "");
                                }
                                // With six tokens, pl_2 takes three tokens, which is why this
                                // house's whole-string fallback starts at seven.
                                if (planet_house.length == 6) {
                                    planetHouseFifth2eigh.setText(planet_house[0] + " " + planet_house[1] + " " + planet_house[2]);
                                    planetHouseFifth1eigh.setText(planet_house[3] + " " + planet_house[4]);
                                    planetHouseeigh.setText(planet_house[5] + "");
                                }
                                // Past six tokens, pl_2 gets the whole string and the other two
                                // views keep their earlier text.
                                if (planet_house.length > 6) {
                                    planetHouseFifth2eigh.setText(s_);
                                }
                                for (int l = 0; l < ptemp5.size(); l++) {
                                    ptemp5.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseeigh.getTypeface(), defaultSize));
                                }

                            } else {
                                for (int j = 0; j < ptemp5.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp5.get(j).setText(planet_house[j] + "");
                                        ptemp5.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseeigh.getTypeface(), defaultSize));
                                    } else {
                                        ptemp5.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    housesHouseeigh.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseeigh.getTypeface(), defaultSize));

                    housesHouseeigh.setText("" + houseInfo.getHouseNumber());

                    break;
                case 8:
                    // One planet view, holding the unsplit planets string.
                    final TextView hHouseNine = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    final TextView pHouseNine = (TextView) view.findViewById(R.id.nine_house_pl_tv);
                    hHouseNine.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hHouseNine.getTypeface(), defaultSize));
                    pHouseNine.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pHouseNine.getTypeface(), defaultSize));
                    hHouseNine.setText("" + houseInfo.getHouseNumber());
                    pHouseNine.setText(houseInfo.getPlanets());
                    break;
                case 9:
                    final TextView housesHouseten = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    final TextView planetHouseten = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    final TextView planetHousetenone = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    final TextView planetHousetentwo = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    final TextView planetHousetenthree = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    final TextView planetHousetenfour = (TextView) view.findViewById(R.id.ten_house_pl_4);
                    // Five planet views, filled in the order pl_4, pl_2, pl_tv, pl_3, pl_1 in the
                    // one-per-view path.
                    ArrayList<TextView> ptemp6 = new ArrayList();
                    ptemp6.add(planetHousetenfour);
                    ptemp6.add(planetHousetentwo);
                    ptemp6.add(planetHouseten);
                    ptemp6.add(planetHousetenthree);
                    ptemp6.add(planetHousetenone);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            if (planet_house.length <= 5) {
                                for (int j = 0; j < ptemp6.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp6.get(j).setText(planet_house[j] + "");
                                        ptemp6.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseten.getTypeface(), defaultSize));
                                    } else {
                                        ptemp6.get(j).setText("");
                                    }
                                }
                            } else {
                                // With six tokens, pl_4 takes tokens 0 and 1, and pl_2, pl_tv,
                                // pl_3 and pl_1 take tokens 2 to 5.
                                if (planet_house.length == 6) {
                                    planetHousetenfour.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHousetentwo.setText(planet_house[2] + "");
                                    planetHouseten.setText(planet_house[3] + "");
                                    planetHousetenthree.setText(planet_house[4] + "");
                                    planetHousetenone.setText(planet_house[5] + "");
                                }
                                // With seven tokens, token 6 is added after token 2 in pl_2.
                                if (planet_house.length == 7) {
                                    planetHousetenfour.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHousetentwo.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseten.setText(planet_house[3] + "");
                                    planetHousetenthree.setText(planet_house[4] + "");
                                    planetHousetenone.setText(planet_house[5] + "");
                                }
                                // With eight tokens, token 7 is also added after token 3 in pl_tv.
                                if (planet_house.length == 8) {
                                    planetHousetenfour.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHousetentwo.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseten.setText(planet_house[3] + " " + planet_house[7]);
                                    planetHousetenthree.setText(planet_house[4] + "");
                                    planetHousetenone.setText(planet_house[5] + "");
                                }
                                // Past eight tokens, the whole string goes into pl_4 and the other
                                // views keep their earlier text.
                                if (planet_house.length > 8) {
                                    planetHousetenfour.setText("" + s_);
                                }
                                for (int j = 0; j < ptemp6.size(); j++) {
                                    ptemp6.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetHouseten.getTypeface(), defaultSize));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    housesHouseten.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(housesHouseten.getTypeface(), defaultSize));
                    housesHouseten.setText("" + houseInfo.getHouseNumber());

                    break;
                case 10:
                    // One planet view, holding the unsplit planets string.
                    final TextView hHouseEleven = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    final TextView pHouseEleven = (TextView) view.findViewById(R.id.eleven_house_pl_tv);
                    hHouseEleven.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hHouseEleven.getTypeface(), defaultSize));
                    pHouseEleven.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pHouseEleven.getTypeface(), defaultSize));
                    hHouseEleven.setText("" + houseInfo.getHouseNumber());
                    pHouseEleven.setText(houseInfo.getPlanets());
                    break;
                case 11:
                    final TextView hHouseTwelve = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    final TextView pHouseTwleve = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    final TextView planetHouseTwleve1 = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    final TextView planetHouseTwleve2 = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    final TextView planetHouseTwleve3 = (TextView) view.findViewById(R.id.twelve_house_pl_4);

                    // Four planet views, filled in the order pl_2, pl_3, pl_tv, pl_4 in the
                    // one-per-view path.
                    ArrayList<TextView> ptemp7 = new ArrayList();
                    ptemp7.add(planetHouseTwleve1);
                    ptemp7.add(planetHouseTwleve2);
                    ptemp7.add(pHouseTwleve);
                    ptemp7.add(planetHouseTwleve3);
                    try {
                        String s_ = houseInfo.getPlanets();
                        if (s_ != null && s_.length() != 0) {
                            String[] planet_house = s_.split(" ");
                            if (planet_house.length > 4) {

                                // With five tokens, pl_tv takes tokens 0 and 1, and pl_3, pl_4 and
                                // pl_2 take tokens 2, 3 and 4.
                                if (planet_house.length == 5) {
                                    pHouseTwleve.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwleve2.setText(planet_house[2]);
                                    planetHouseTwleve3.setText(planet_house[3]);
                                    planetHouseTwleve1.setText(planet_house[4]);
                                }
                                // With six tokens, token 5 is added after token 3 in pl_4.
                                if (planet_house.length == 6) {
                                    pHouseTwleve.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwleve2.setText(planet_house[2]);
                                    planetHouseTwleve3.setText(planet_house[3] + " " + planet_house[5]);
                                    planetHouseTwleve1.setText(planet_house[4]);
                                }
                                // With seven tokens, token 6 is also added after token 2 in pl_3.
                                if (planet_house.length == 7) {
                                    pHouseTwleve.setText(planet_house[0] + " " + planet_house[1]);
                                    planetHouseTwleve2.setText(planet_house[2] + " " + planet_house[6]);
                                    planetHouseTwleve3.setText(planet_house[3] + " " + planet_house[5]);
                                    planetHouseTwleve1.setText(planet_house[4]);
                                }
                                // Past seven tokens, pl_tv gets the whole string and the other
                                // views keep their earlier text.
                                if (planet_house.length > 7) {
                                    pHouseTwleve.setText("" + s_);
                                }
                                for (int l = 0; l < ptemp7.size(); l++) {
                                    ptemp7.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pHouseTwleve.getTypeface(), defaultSize));
                                }

                            } else {
                                // For example, tokens A B C fill pl_2, pl_3 and pl_tv, and blank
                                // pl_4.
                                for (int j = 0; j < ptemp7.size(); j++) {
                                    if (j < planet_house.length) {
                                        ptemp7.get(j).setText(planet_house[j] + "");
                                        ptemp7.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(pHouseTwleve.getTypeface(), defaultSize));
                                    } else {
                                        ptemp7.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // The house number is set after the try block, so it shows even if the planet
                    // layout above failed.
                    hHouseTwelve.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(hHouseTwelve.getTypeface(), defaultSize));
                    hHouseTwelve.setText("" + houseInfo.getHouseNumber());
                    break;
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the house views are filled later in onViewCreated, once the
        // screen size is known.
        View view = inflater.inflate(R.layout.common_kundli_chart, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the default display's metrics through the WindowManager service. This needs the
        // fragment to be attached to an activity.
        Display d = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        d.getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Must come after screenHeight is set, since every text size in populateHouses is derived
        // from it.
        populateHouses(view);
        // the chart is as high as the screen is wide
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.parent_ll);
        // This cast only works when parent_ll's layout params are LinearLayout.LayoutParams, which
        // holds when its parent is a LinearLayout.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        ll.height = screenWidth;
        // The changed params are set back on the view so that the new height is used in the next
        // layout pass.
        linearLayout.setLayoutParams(ll);
    }
}
