/*
 * Shows a twelve-house chart inside a fragment. onCreateView inflates the common_kundli_chart
 * layout. onViewCreated then reads the display size, fills the houses, and makes the chart's
 * parent_ll frame as tall as the screen is wide. fillHouses asks a new KundliCalculator for chart
 * data, turns it into a list of HouseInfo, and walks that list by index, so list position 0 to 11
 * picks the group of views a house lands in. Each house shows its number in a num_tv view and its
 * space-separated planet names over one to five text views, all sized from one value taken from
 * the screen height.
 */
package com.zenrivik.mpanchang.uiview;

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
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

/**
 * The screen size goes from onViewCreated to fillHouses through two fields, and model keeps the
 * calculator used by the last fill.
 */
public class KundliChartFragment11 extends Fragment {
    /**
     * Width of the default display in physical pixels. It is also used as the chart frame's
     * height, so the chart comes out square.
     */
    private int screenWidth;
    /**
     * Height of the default display in pixels. fillHouses derives every text size from it, so it
     * has to be set before fillHouses runs, as onViewCreated does.
     */
    private int screenHeight;
    /**
     * Replaced by a new KundliCalculator on every fillHouses call. The assignment compiles only
     * because a KundliCalculator can be held as a PanchangData.
     */
    PanchangData model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root gets no layout params from this call. The
        // fragment's container supplies them when the view is attached.
        View fragment = inflater.inflate(R.layout.common_kundli_chart, null);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getMetrics fills this object in place; widthPixels and heightPixels are read from it
        // right after.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
        // Both sizes are stored before fillHouses, because fillHouses reads screenHeight to size
        // every text.
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Houses are filled before the frame is resized. Neither step reads the other's result;
        // both depend only on the fields set just above.
        fillHouses(view);
        // keep the chart square: its height follows the screen width
        LinearLayout earthern_frame = (LinearLayout) view.findViewById(R.id.parent_ll);
        // The cast expects parent_ll to sit inside a LinearLayout so that its params are
        // LinearLayout.LayoutParams. Under any other parent this line throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) earthern_frame.getLayoutParams();
        // For example, on a 1080 by 1920 screen the frame becomes 1080 px high, whatever height
        // the layout declares.
        layoutParams.height = screenWidth;
        // Setting the params back makes the view lay itself out again with the new height;
        // changing the field alone does not request that.
        earthern_frame.setLayoutParams(layoutParams);
    }

    /**
     * Fills the twelve houses of the chart. The planets of a house are split over its text views;
     * when there are more planets than views, several names share one view.
     */
    private void fillHouses(View view) {
        // One pixel size is shared by every house view, and the int cast drops the fraction. For
        // example, screenHeight 1920 gives 3.5 * 1920 / 100 = 67.2, stored as 67. Each view passes
        // it through TextSizeUtils.fitTextSize with its own or a neighbour's typeface and applies
        // the result in COMPLEX_UNIT_PX, so the value is taken as pixels and not scaled by density
        // again.
        final int textSizeFiveHouse = (int) ((3.5f * screenHeight) / 100);
        // Cleared at the start of every fill. The flag is a static field of KundliChartFragment2,
        // so any code reading it sees false from this point on.
        KundliChartFragment2.chartLoaded = false;
        // A new calculator is made on each call; the previous model is dropped.
        model = new KundliCalculator();
        // The chart comes back as one string, and getHouseList parses that string into the
        // HouseInfo list walked below.
        String kundliData = model.getChartData(10);
        ArrayList<HouseInfo> houseInfo = model.getHouseList(kundliData);
        // Only positions 0 to 11 match a case, so extra entries are passed over. With fewer than
        // twelve entries, the remaining houses keep the text their layout already has.
        for (int i = 0; i < houseInfo.size(); i++) {
            HouseInfo hi = houseInfo.get(i);
            // Each case looks up its own views by id. Houses with several planet views follow one
            // scheme: split the planets on spaces; if the names fit, give one name per view in
            // list order; otherwise pair names into shared views at fixed indexes.
            switch (i) {
                case 0: {
                    TextView firstHouseNumTv = (TextView) view.findViewById(R.id.first_house_num_tv);
                    TextView firstHousePlFiveTv = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    TextView firstHousePlOne = (TextView) view.findViewById(R.id.first_house_pl_1);
                    TextView firstHousePlTwo = (TextView) view.findViewById(R.id.first_house_pl_2);
                    TextView firstHousePlThree = (TextView) view.findViewById(R.id.first_house_pl_3);
                    // House 1 fills in the order pl_tv, pl_2, pl_1, pl_3. The order of this list,
                    // not the numbers in the ids, decides where each planet appears.
                    ArrayList<TextView> firstHousePlList = new ArrayList<TextView>();
                    firstHousePlList.add(firstHousePlFiveTv);
                    firstHousePlList.add(firstHousePlTwo);
                    firstHousePlList.add(firstHousePlOne);
                    firstHousePlList.add(firstHousePlThree);

                    // The try covers only the planet views, so the house number written after it
                    // still appears if this part throws.
                    try {
                        String planets = hi.getPlanets();
                        // With null or empty planets, none of the four planet views is touched,
                        // and they keep the text they already hold.
                        if (planets != null &&
                                planets.length() != 0) {
                            // split uses each single space as a separator. Two spaces in a row
                            // give an empty entry that counts as a planet, while empty entries at
                            // the end are dropped.
                            String[] firstHousePlanetsArr = planets.split(" ");
                            // Up to four names get one view each. For example, "Su Mo" puts Su in
                            // pl_tv and Mo in pl_2, and blanks pl_1 and pl_3.
                            if (firstHousePlanetsArr.length <= 4) {
                                for (int j = 0; j < firstHousePlList.size(); j++) {
                                    if (j < firstHousePlanetsArr.length) {
                                        firstHousePlList.get(j).setText("" + firstHousePlanetsArr[j]);
                                        // Only views that receive a name are resized here; blanked
                                        // views keep their previous size. Each fit uses pl_tv's
                                        // typeface.
                                        firstHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(firstHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        firstHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five names: the first two share pl_2. For a b c d e the result
                                // is pl_2 "a b", pl_tv "c", pl_1 "d", pl_3 "e".
                                if (firstHousePlanetsArr.length == 5) {
                                    firstHousePlTwo.setText(firstHousePlanetsArr[0] + " " + firstHousePlanetsArr[1]);
                                    firstHousePlFiveTv.setText(firstHousePlanetsArr[2]);
                                    firstHousePlOne.setText(firstHousePlanetsArr[3]);
                                    firstHousePlThree.setText(firstHousePlanetsArr[4]);
                                }
                                // Six names: the fourth and fifth also share a view. For a to f
                                // the result is pl_2 "a b", pl_tv "c", pl_1 "d e", pl_3 "f".
                                if (firstHousePlanetsArr.length == 6) {
                                    firstHousePlTwo.setText(firstHousePlanetsArr[0] + " " + firstHousePlanetsArr[1]);
                                    firstHousePlOne.setText(firstHousePlanetsArr[3] + " " + firstHousePlanetsArr[4]);
                                    firstHousePlFiveTv.setText(firstHousePlanetsArr[2]);
                                    firstHousePlThree.setText(firstHousePlanetsArr[5]);
                                }
                                // Seven names: pl_2 takes three. For a to g the result is pl_2 "a
                                // b c", pl_1 "d e", pl_tv "f", pl_3 "g".
                                if (firstHousePlanetsArr.length == 7) {
                                    firstHousePlTwo.setText(firstHousePlanetsArr[0] + " " + firstHousePlanetsArr[1] + " " + firstHousePlanetsArr[2]);
                                    firstHousePlOne.setText(firstHousePlanetsArr[3] + " " + firstHousePlanetsArr[4]);
                                    firstHousePlFiveTv.setText(firstHousePlanetsArr[5]);
                                    firstHousePlThree.setText(firstHousePlanetsArr[6]);
                                }


                                // More than seven names: the whole planets string goes into pl_2,
                                // and only that view's text is written.
                                if (firstHousePlanetsArr.length > 7) {
                                    firstHousePlTwo.setText("" + planets);
                                }
                                // On this path all four views are resized, whether or not they got
                                // text, using pl_1's typeface for the fit.
                                for (int j = 0; j < firstHousePlList.size(); j++) {
                                    firstHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(firstHousePlOne.getTypeface(), textSizeFiveHouse));
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The house number is sized and written after the planet block, so it shows
                    // even when the planet block is skipped or fails.
                    firstHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(firstHouseNumTv.getTypeface(), textSizeFiveHouse));
                    // The number from getHouseNumber becomes text through string concatenation.
                    firstHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 1: {
                    TextView secondHouseNumTv = (TextView) view.findViewById(R.id.second_house_num_tv);
                    TextView secondHousePlFiveTv = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    TextView secondHousePlTwo = (TextView) view.findViewById(R.id.second_house_pl_2);
                    TextView secondHousePlThree = (TextView) view.findViewById(R.id.second_house_pl_3);
                    TextView secondHousePlFour = (TextView) view.findViewById(R.id.second_house_pl_4);
                    // House 2 fills in the order pl_3, pl_tv, pl_2, pl_4.
                    ArrayList<TextView> secondHousePlList = new ArrayList<TextView>();
                    secondHousePlList.add(secondHousePlThree);
                    secondHousePlList.add(secondHousePlFiveTv);
                    secondHousePlList.add(secondHousePlTwo);
                    secondHousePlList.add(secondHousePlFour);

                    // As in house 1, only the planet views are inside the try, so the number below
                    // is still written if they fail.
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {
                            String[] secondHousePlanetsArr = planets.split(" ");
                            // Up to four names get one view each. For example, "Ma Ra Ke" fills
                            // pl_3, pl_tv and pl_2, and blanks pl_4. The fitted size uses pl_4's
                            // typeface.
                            if (secondHousePlanetsArr.length <= 4) {
                                for (int j = 0; j < secondHousePlList.size(); j++) {
                                    if (j < secondHousePlanetsArr.length) {
                                        secondHousePlList.get(j).setText("" + secondHousePlanetsArr[j]);
                                        secondHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(secondHousePlFour.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        secondHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five names: the first two share pl_tv. For a to e the result is
                                // pl_tv "a b", pl_3 "c", pl_2 "d", pl_4 "e".
                                if (secondHousePlanetsArr.length == 5) {
                                    secondHousePlFiveTv.setText(secondHousePlanetsArr[0] + " " + secondHousePlanetsArr[1]);
                                    secondHousePlThree.setText(secondHousePlanetsArr[2]);
                                    secondHousePlTwo.setText(secondHousePlanetsArr[3]);
                                    secondHousePlFour.setText(secondHousePlanetsArr[4]);
                                }
                                // Six names: the sixth joins the third in pl_3. For a to f the
                                // result is pl_tv "a b", pl_3 "c f", pl_2 "d", pl_4 "e".
                                if (secondHousePlanetsArr.length == 6) {
                                    secondHousePlFiveTv.setText(secondHousePlanetsArr[0] + " " + secondHousePlanetsArr[1]);
                                    secondHousePlThree.setText(secondHousePlanetsArr[2] + " " + secondHousePlanetsArr[5]);
                                    secondHousePlTwo.setText(secondHousePlanetsArr[3]);
                                    secondHousePlFour.setText(secondHousePlanetsArr[4]);
                                }
                                // Seven names: as with six, plus the seventh joins the fourth in
                                // pl_2, giving "d g"; pl_4 keeps only "e".
                                if (secondHousePlanetsArr.length == 7) {
                                    secondHousePlFiveTv.setText(secondHousePlanetsArr[0] + " " + secondHousePlanetsArr[1]);
                                    secondHousePlThree.setText(secondHousePlanetsArr[2] + " " + secondHousePlanetsArr[5]);
                                    secondHousePlTwo.setText(secondHousePlanetsArr[3] + " " + secondHousePlanetsArr[6]);
                                    secondHousePlFour.setText(secondHousePlanetsArr[4]);
                                }


                                // More than seven names: only pl_tv is written, with the whole
                                // planets string.
                                if (secondHousePlanetsArr.length > 7) {
                                    secondHousePlFiveTv.setText("" + planets);
                                }
                                // All four views are resized on this path, using pl_2's typeface
                                // for the fit.
                                for (int j = 0; j < secondHousePlList.size(); j++) {
                                    secondHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(secondHousePlTwo.getTypeface(), textSizeFiveHouse));
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The house number is sized and set after the try, the same as in every
                    // multi-view house.
                    secondHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(secondHouseNumTv.getTypeface(), textSizeFiveHouse));
                    secondHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 2: {
                    // House 3 has a single planet view that shows the unsplit planets string. This
                    // case has no try, so an exception here leaves fillHouses and the later houses
                    // stay unfilled.
                    TextView thirdHouseNumTv = (TextView) view.findViewById(R.id.third_house_num_tv);
                    TextView thirdHousePlFiveTv = (TextView) view.findViewById(R.id.third_house_pl_tv);
                    thirdHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(thirdHouseNumTv.getTypeface(), textSizeFiveHouse));
                    thirdHousePlFiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(thirdHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                    thirdHouseNumTv.setText("" + hi.getHouseNumber());
                    // With no split, any number of planets lands in this one view, separated by
                    // spaces exactly as getPlanets returns them.
                    thirdHousePlFiveTv.setText(hi.getPlanets());
                }
                break;
                case 3: {
                    TextView fourthHouseNumTv = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    TextView fourthHousePlFiveTv = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourthHousePlOne = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    TextView fourthHousePlTwo = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    TextView fourthHousePlThree = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    TextView fourthHousePlFour = (TextView) view.findViewById(R.id.fourth_house_pl_4);
                    // House 4 has five planet views, filled in the order pl_tv, pl_2, pl_3, pl_1,
                    // pl_4, so up to five names fit one per view.
                    ArrayList<TextView> fourthHousePlList = new ArrayList<TextView>();
                    fourthHousePlList.add(fourthHousePlFiveTv);
                    fourthHousePlList.add(fourthHousePlTwo);
                    fourthHousePlList.add(fourthHousePlThree);
                    fourthHousePlList.add(fourthHousePlOne);
                    fourthHousePlList.add(fourthHousePlFour);
                    // Only the planet views are guarded; the number after the try is written in
                    // any case.
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {

                            String[] fourthHousePlanetsArr = planets.split(" ");

                            // For example, "a b c" fills pl_tv, pl_2 and pl_3, and blanks pl_1 and
                            // pl_4. The fit uses pl_tv's typeface.
                            if (fourthHousePlanetsArr.length <= 5) {
                                for (int j = 0; j < fourthHousePlList.size(); j++) {
                                    if (j < fourthHousePlanetsArr.length) {
                                        fourthHousePlList.get(j).setText("" + fourthHousePlanetsArr[j]);
                                        fourthHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(fourthHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        fourthHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Six names: the first two share pl_tv, giving "a b", and c, d, e,
                                // f go to pl_2, pl_3, pl_1, pl_4.
                                if (fourthHousePlanetsArr.length == 6) {
                                    fourthHousePlFiveTv.setText(fourthHousePlanetsArr[0] + " " + fourthHousePlanetsArr[1]);
                                    fourthHousePlTwo.setText(fourthHousePlanetsArr[2]);
                                    fourthHousePlThree.setText(fourthHousePlanetsArr[3]);
                                    fourthHousePlOne.setText(fourthHousePlanetsArr[4]);
                                    fourthHousePlFour.setText(fourthHousePlanetsArr[5]);
                                }
                                // Seven names: as with six, plus the seventh joins the third in
                                // pl_2, giving "c g".
                                if (fourthHousePlanetsArr.length == 7) {
                                    fourthHousePlFiveTv.setText(fourthHousePlanetsArr[0] + " " + fourthHousePlanetsArr[1]);
                                    fourthHousePlTwo.setText(fourthHousePlanetsArr[2] + " " + fourthHousePlanetsArr[6]);
                                    fourthHousePlThree.setText(fourthHousePlanetsArr[3]);
                                    fourthHousePlOne.setText(fourthHousePlanetsArr[4]);
                                    fourthHousePlFour.setText(fourthHousePlanetsArr[5]);
                                }

                                // More than seven names: only pl_tv is written, with the whole
                                // planets string.
                                if (fourthHousePlanetsArr.length > 7) {
                                    fourthHousePlFiveTv.setText("" + planets);
                                }
                                // All five views are resized on this path, using pl_1's typeface
                                // for the fit.
                                for (int j = 0; j < fourthHousePlList.size(); j++) {
                                    fourthHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(fourthHousePlOne.getTypeface(), textSizeFiveHouse));
                                }


                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The number view gets its size from its own typeface and the shared pixel
                    // size.
                    fourthHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fourthHouseNumTv.getTypeface(), textSizeFiveHouse));
                    fourthHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 4: {
                    // House 5, like house 3, shows the unsplit planets string in one view, outside
                    // any try.
                    TextView fiveHouseNumTv = (TextView) view.findViewById(R.id.five_house_num_tv);
                    TextView fiveHousePlFiveTv = (TextView) view.findViewById(R.id.five_house_pl_tv);

                    // The number text is set before its size here, which ends in the same state as
                    // the other cases, where the size comes first.
                    fiveHouseNumTv.setText("" + hi.getHouseNumber());
                    fiveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHouseNumTv.getTypeface(), textSizeFiveHouse));
                    fiveHousePlFiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(fiveHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                    fiveHousePlFiveTv.setText(hi.getPlanets());

                }
                break;
                case 5: {
                    // House 6 has three planet views, the fewest among the houses that split their
                    // planets.
                    TextView sixHouseNumTv = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView sixHousePlFiveTv = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView sixHousePlOne = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView sixHousePlTwo = (TextView) view.findViewById(R.id.six_house_pl_2);
                    // House 6 fills in the order pl_1, pl_2, pl_tv, so up to three names fit one
                    // per view.
                    ArrayList<TextView> sixHousePlList = new ArrayList<TextView>();
                    sixHousePlList.add(sixHousePlOne);
                    sixHousePlList.add(sixHousePlTwo);
                    sixHousePlList.add(sixHousePlFiveTv);
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
        planets.length() != 0) {
                            String[] sixHousePlanetsArr = hi.getPlanets().split(" ");
                            // For example, "Sa" fills pl_1 and blanks pl_2 and pl_tv. The fit uses
                            // pl_tv's typeface.
                            if (sixHousePlanetsArr.length <= 3) {
                                for (int j = 0; j < sixHousePlList.size(); j++) {
                                    if (j < sixHousePlanetsArr.length) {
                                        sixHousePlList.get(j).setText("" + sixHousePlanetsArr[j]);
                                        sixHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sixHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        sixHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Four names: pl_1 "a b", pl_2 "c", pl_tv "d".
                                if (sixHousePlanetsArr.length == 4) {
                                    sixHousePlOne.setText(sixHousePlanetsArr[0] + " " + sixHousePlanetsArr[1]);
                                    sixHousePlTwo.setText(sixHousePlanetsArr[2]);
                                    sixHousePlFiveTv.setText(sixHousePlanetsArr[3]);
                                }
                                // Five names: as with four, plus the fifth joins the third, so
                                // pl_2 shows "c e".
                                if (sixHousePlanetsArr.length == 5) {
                                    sixHousePlOne.setText(sixHousePlanetsArr[0] + " " + sixHousePlanetsArr[1]);
                                    sixHousePlTwo.setText(sixHousePlanetsArr[2] + " " + sixHousePlanetsArr[4]);
                                    sixHousePlFiveTv.setText(sixHousePlanetsArr[3]);
                                }
                                // More than five names: only pl_1 is written, with the whole
                                // planets string.
                                if (sixHousePlanetsArr.length > 5) {
                                    sixHousePlOne.setText("" + planets);
                                }
                                // All three views are resized on this path, using pl_1's typeface
                                // for the fit.
                                for (int j = 0; j < sixHousePlList.size(); j++) {
                                    sixHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sixHousePlOne.getTypeface(), textSizeFiveHouse));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // The number is written after the planet block, so it appears even when that
                    // block is skipped.
                    sixHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sixHouseNumTv.getTypeface(), textSizeFiveHouse));
                    sixHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 6: {
                    TextView sevenHouseNumTv = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView sevenHousePlFiveTv = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView sevenHousePlOne = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView sevenHousePlTwo = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView sevenHousePlThree = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView sevenHousePlFour = (TextView) view.findViewById(R.id.seven_house_pl_4);
                    // House 7 fills in the order pl_1, pl_2, pl_3, pl_4, then pl_tv, five views in
                    // all.
                    ArrayList<TextView> sevenHousePlList = new ArrayList<TextView>();
                    sevenHousePlList.add(sevenHousePlOne);
                    sevenHousePlList.add(sevenHousePlTwo);
                    sevenHousePlList.add(sevenHousePlThree);
                    sevenHousePlList.add(sevenHousePlFour);
                    sevenHousePlList.add(sevenHousePlFiveTv);


                    // Only the planet views are inside the try; the number after it is always
                    // attempted.
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {
                            String[] sevenHousePlanetsArr = planets.split(" ");
                            // Five names a to e land one each in pl_1, pl_2, pl_3, pl_4, pl_tv
                            // with none blanked; fewer names blank the views at the end of the
                            // list.
                            if (sevenHousePlanetsArr.length <= 5) {
                                for (int j = 0; j < sevenHousePlList.size(); j++) {
                                    if (j < sevenHousePlanetsArr.length) {
                                        sevenHousePlList.get(j).setText("" + sevenHousePlanetsArr[j]);
                                        sevenHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sevenHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        sevenHousePlList.get(j).setText("");
                                    }
                                }
                            } else {

                                // Six names: pl_2 "a b", pl_1 "c", pl_3 "d", pl_4 "e", pl_tv "f".
                                if (sevenHousePlanetsArr.length == 6) {
                                    sevenHousePlTwo.setText(sevenHousePlanetsArr[0] + " " + sevenHousePlanetsArr[1]);
                                    sevenHousePlOne.setText(sevenHousePlanetsArr[2]);
                                    sevenHousePlThree.setText(sevenHousePlanetsArr[3]);
                                    sevenHousePlFour.setText(sevenHousePlanetsArr[4]);
                                    sevenHousePlFiveTv.setText(sevenHousePlanetsArr[5]);
                                }
                                // Seven names: as with six, plus the seventh joins the third in
                                // pl_1, giving "c g".
                                if (sevenHousePlanetsArr.length == 7) {
                                    sevenHousePlTwo.setText(sevenHousePlanetsArr[0] + " " + sevenHousePlanetsArr[1]);
                                    sevenHousePlOne.setText(sevenHousePlanetsArr[2] + " " + sevenHousePlanetsArr[6]);
                                    sevenHousePlThree.setText(sevenHousePlanetsArr[3]);
                                    sevenHousePlFour.setText(sevenHousePlanetsArr[4]);
                                    sevenHousePlFiveTv.setText(sevenHousePlanetsArr[5]);
                                }
                                // With eight planets the eighth also joins the fourth in pl_3.
                                // Beyond eight, the whole planets string goes into pl_2.
                                if (sevenHousePlanetsArr.length == 8) {
                                    sevenHousePlTwo.setText(sevenHousePlanetsArr[0] + " " + sevenHousePlanetsArr[1]);
                                    sevenHousePlOne.setText(sevenHousePlanetsArr[2] + " " + sevenHousePlanetsArr[6]);
                                    sevenHousePlThree.setText(sevenHousePlanetsArr[3] + " " + sevenHousePlanetsArr[7]);
                                    sevenHousePlFour.setText(sevenHousePlanetsArr[4]);
                                    sevenHousePlFiveTv.setText(sevenHousePlanetsArr[5]);
                                }
                                if (sevenHousePlanetsArr.length > 8) {
                                    sevenHousePlTwo.setText("" + planets);
                                }
                                // All five views are resized on this path, using pl_tv's typeface
                                // for the fit.
                                for (int j = 0; j < sevenHousePlList.size(); j++) {
                                    sevenHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sevenHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The house number is sized and set after the try, the same way as the other
                    // houses.
                    sevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sevenHouseNumTv.getTypeface(), textSizeFiveHouse));
                    sevenHouseNumTv.setText("" + hi.getHouseNumber());

                }
                break;
                case 7: {
                    TextView eightHouseNumTv = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView eightHousePlFiveTv = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView eightHousePlOne = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView eightHousePlTwo = (TextView) view.findViewById(R.id.eight_house_pl_2);
                    // House 8 fills in the order pl_1, pl_2, pl_tv, so up to three names fit one
                    // per view.
                    ArrayList<TextView> eightHousePlList = new ArrayList<TextView>();
                    eightHousePlList.add(eightHousePlOne);
                    eightHousePlList.add(eightHousePlTwo);
                    eightHousePlList.add(eightHousePlFiveTv);
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {
                            String[] eightHousePlanetsArr = planets.split(" ");
                            // For example, "Me Ve" fills pl_1 and pl_2 and blanks pl_tv. The fit
                            // uses pl_tv's typeface.
                            if (eightHousePlanetsArr.length <= 3) {
                                for (int j = 0; j < eightHousePlList.size(); j++) {
                                    if (j < eightHousePlanetsArr.length) {
                                        eightHousePlList.get(j).setText("" + eightHousePlanetsArr[j]);
                                        eightHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(eightHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        eightHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Four names: pl_2 "a b", pl_1 "c", pl_tv "d".
                                if (eightHousePlanetsArr.length == 4) {
                                    eightHousePlTwo.setText(eightHousePlanetsArr[0] + " " + eightHousePlanetsArr[1]);
                                    eightHousePlOne.setText(eightHousePlanetsArr[2]);
                                    eightHousePlFiveTv.setText(eightHousePlanetsArr[3]);
                                }
                                // Five names: pl_2 "a b", pl_1 "c d", pl_tv "e".
                                if (eightHousePlanetsArr.length == 5) {
                                    eightHousePlTwo.setText(eightHousePlanetsArr[0] + " " + eightHousePlanetsArr[1]);
                                    eightHousePlOne.setText(eightHousePlanetsArr[2] + " " + eightHousePlanetsArr[3]);
                                    eightHousePlFiveTv.setText(eightHousePlanetsArr[4]);
                                }
                                // Six names: pl_2 takes three, giving "a b c", then pl_1 "d e" and
                                // pl_tv "f".
                                if (eightHousePlanetsArr.length == 6) {
                                    eightHousePlTwo.setText(eightHousePlanetsArr[0] + " " + eightHousePlanetsArr[1] + " " + eightHousePlanetsArr[2]);
                                    eightHousePlOne.setText(eightHousePlanetsArr[3] + " " + eightHousePlanetsArr[4]);
                                    eightHousePlFiveTv.setText(eightHousePlanetsArr[5]);
                                }
                                // More than six names: only pl_2 is written, with the whole
                                // planets string.
                                if (eightHousePlanetsArr.length > 6) {
                                    eightHousePlTwo.setText(planets);
                                }
                                // All three views are resized on this path, using pl_tv's typeface
                                // for the fit.
                                for (int j = 0; j < eightHousePlList.size(); j++) {
                                    eightHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(eightHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The number is written after the planet block whatever that block did.
                    eightHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(eightHouseNumTv.getTypeface(), textSizeFiveHouse));
                    eightHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 8: {
                    // House 9 shows the unsplit planets string in one view, outside any try, like
                    // houses 3 and 5.
                    TextView nineHouseNumTv = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    TextView nineHousePlFiveTv = (TextView) view.findViewById(R.id.nine_house_pl_tv);
                    nineHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHouseNumTv.getTypeface(), textSizeFiveHouse));
                    nineHousePlFiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHousePlFiveTv.getTypeface(), textSizeFiveHouse));

                    nineHouseNumTv.setText("" + hi.getHouseNumber());
                    // Any number of planets goes on this one view, spaces kept.
                    nineHousePlFiveTv.setText(hi.getPlanets());
                }
                break;
                case 9: {

                    TextView tenHouseNumTv = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    TextView tenHousePlFiveTv = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    TextView tenHousePlOne = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    TextView tenHousePlTwo = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    TextView tenHousePlThree = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    TextView tenHousePlFour = (TextView) view.findViewById(R.id.ten_house_pl_4);
                    // House 10 fills in the order pl_4, pl_2, pl_tv, pl_3, pl_1, five views in
                    // all.
                    ArrayList<TextView> tenHousePlList = new ArrayList<TextView>();
                    tenHousePlList.add(tenHousePlFour);
                    tenHousePlList.add(tenHousePlTwo);
                    tenHousePlList.add(tenHousePlFiveTv);
                    tenHousePlList.add(tenHousePlThree);
                    tenHousePlList.add(tenHousePlOne);
                    // Only the planet views are guarded; the number after the try is always
                    // attempted.
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {
                            String[] tenHousePlanetsArr = planets.split(" ");

                            // For example, "a b c d e" puts a in pl_4, b in pl_2, c in pl_tv, d in
                            // pl_3 and e in pl_1. The fit uses pl_tv's typeface.
                            if (tenHousePlanetsArr.length <= 5) {
                                for (int j = 0; j < tenHousePlList.size(); j++) {
                                    if (j < tenHousePlanetsArr.length) {
                                        tenHousePlList.get(j).setText("" + tenHousePlanetsArr[j]);
                                        tenHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(tenHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        tenHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Six names: pl_4 "a b", then c, d, e, f go to pl_2, pl_tv, pl_3,
                                // pl_1.
                                if (tenHousePlanetsArr.length == 6) {
                                    tenHousePlFour.setText(tenHousePlanetsArr[0] + " " + tenHousePlanetsArr[1]);
                                    tenHousePlTwo.setText(tenHousePlanetsArr[2]);
                                    tenHousePlFiveTv.setText(tenHousePlanetsArr[3]);
                                    tenHousePlThree.setText(tenHousePlanetsArr[4]);
                                    tenHousePlOne.setText(tenHousePlanetsArr[5]);
                                }
                                // Seven names: as with six, plus the seventh joins the third in
                                // pl_2, giving "c g".
                                if (tenHousePlanetsArr.length == 7) {
                                    tenHousePlFour.setText(tenHousePlanetsArr[0] + " " + tenHousePlanetsArr[1]);
                                    tenHousePlTwo.setText(tenHousePlanetsArr[2] + " " + tenHousePlanetsArr[6]);
                                    tenHousePlFiveTv.setText(tenHousePlanetsArr[3]);
                                    tenHousePlThree.setText(tenHousePlanetsArr[4]);
                                    tenHousePlOne.setText(tenHousePlanetsArr[5]);
                                }
                                // With eight planets the eighth also joins the fourth in pl_tv.
                                // Beyond eight, the whole planets string goes into pl_4.
                                if (tenHousePlanetsArr.length == 8) {
                                    tenHousePlFour.setText(tenHousePlanetsArr[0] + " " + tenHousePlanetsArr[1]);
                                    tenHousePlTwo.setText(tenHousePlanetsArr[2] + " " + tenHousePlanetsArr[6]);
                                    tenHousePlFiveTv.setText(tenHousePlanetsArr[3] + " " + tenHousePlanetsArr[7]);
                                    tenHousePlThree.setText(tenHousePlanetsArr[4]);
                                    tenHousePlOne.setText(tenHousePlanetsArr[5]);
                                }
                                if (tenHousePlanetsArr.length > 8) {
                                    tenHousePlFour.setText("" + planets);
                                }
                                // All five views are resized on this path, using pl_tv's typeface
                                // for the fit.
                                for (int j = 0; j < tenHousePlList.size(); j++) {
                                    tenHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(tenHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The house number is sized and set after the try.
                    tenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(tenHouseNumTv.getTypeface(), textSizeFiveHouse));
                    tenHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
                case 10: {
                    // House 11 shows the unsplit planets string in one view, outside any try.
                    TextView elevenHouseNumTv = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    TextView elevenHousePlFiveTv = (TextView) view.findViewById(R.id.eleven_house_pl_tv);
                    elevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHouseNumTv.getTypeface(), textSizeFiveHouse));
                    elevenHousePlFiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                    elevenHouseNumTv.setText("" + hi.getHouseNumber());
                    // Any number of planets goes on this one view, spaces kept.
                    elevenHousePlFiveTv.setText(hi.getPlanets());
                }
                break;
                case 11: {
                    TextView twelveHouseNumTv = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    TextView twelveHousePlFiveTv = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePlTwo = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePlThree = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePlFour = (TextView) view.findViewById(R.id.twelve_house_pl_4);
                    // House 12 fills in the order pl_2, pl_3, pl_tv, pl_4; this house has no pl_1
                    // view.
                    ArrayList<TextView> twelveHousePlList = new ArrayList<TextView>();
                    twelveHousePlList.add(twelveHousePlTwo);
                    twelveHousePlList.add(twelveHousePlThree);
                    twelveHousePlList.add(twelveHousePlFiveTv);
                    twelveHousePlList.add(twelveHousePlFour);
                    try {
                        String planets = hi.getPlanets();
                        if (planets != null &&
                                planets.length() != 0) {
                            String[] twelveHousePlanetsArr = planets.split(" ");
                            // For example, "a b" fills pl_2 and pl_3, and blanks pl_tv and pl_4.
                            // The fit uses pl_tv's typeface.
                            if (twelveHousePlanetsArr.length <= 4) {
                                for (int j = 0; j < twelveHousePlList.size(); j++) {
                                    if (j < twelveHousePlanetsArr.length) {
                                        twelveHousePlList.get(j).setText("" + twelveHousePlanetsArr[j]);
                                        twelveHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(twelveHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                    } else {
                                        twelveHousePlList.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five names: pl_tv "a b", pl_3 "c", pl_4 "d", pl_2 "e".
                                if (twelveHousePlanetsArr.length == 5) {
                                    twelveHousePlFiveTv.setText(twelveHousePlanetsArr[0] + " " + twelveHousePlanetsArr[1]);
                                    twelveHousePlThree.setText(twelveHousePlanetsArr[2]);
                                    twelveHousePlFour.setText(twelveHousePlanetsArr[3]);
                                    twelveHousePlTwo.setText(twelveHousePlanetsArr[4]);
                                }
                                // Six names: as with five, plus the sixth joins the fourth in
                                // pl_4, giving "d f".
                                if (twelveHousePlanetsArr.length == 6) {
                                    twelveHousePlFiveTv.setText(twelveHousePlanetsArr[0] + " " + twelveHousePlanetsArr[1]);
                                    twelveHousePlThree.setText(twelveHousePlanetsArr[2]);
                                    twelveHousePlFour.setText(twelveHousePlanetsArr[3] + " " + twelveHousePlanetsArr[5]);
                                    twelveHousePlTwo.setText(twelveHousePlanetsArr[4]);
                                }
                                // With seven planets the seventh also joins the third in pl_3:
                                // pl_3 "c g", pl_4 "d f". Beyond seven, the whole planets string
                                // goes into pl_tv.
                                if (twelveHousePlanetsArr.length == 7) {
                                    twelveHousePlFiveTv.setText(twelveHousePlanetsArr[0] + " " + twelveHousePlanetsArr[1]);
                                    twelveHousePlThree.setText(twelveHousePlanetsArr[2] + " " + twelveHousePlanetsArr[6]);
                                    twelveHousePlFour.setText(twelveHousePlanetsArr[3] + " " + twelveHousePlanetsArr[5]);
                                    twelveHousePlTwo.setText(twelveHousePlanetsArr[4]);
                                }
                                if (twelveHousePlanetsArr.length > 7) {
                                    twelveHousePlFiveTv.setText("" + planets);
                                }

                                // All four views are resized on this path, using pl_tv's typeface
                                // for the fit.
                                for (int j = 0; j < twelveHousePlList.size(); j++) {
                                    twelveHousePlList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(twelveHousePlFiveTv.getTypeface(), textSizeFiveHouse));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }


                    // The number view of the last house is sized and set after the planet block,
                    // as in every other house.
                    twelveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(twelveHouseNumTv.getTypeface(), textSizeFiveHouse));
                    twelveHouseNumTv.setText("" + hi.getHouseNumber());
                }
                break;
            }
        }
    }
}
