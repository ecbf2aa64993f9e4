/*
 * Draws a twelve-house chart inside a Fragment. It inflates a fixed layout, reads the display
 * size, builds the house list from a KundliCalculator, and writes each house's number and body
 * names into that house's TextViews. onViewCreated must record the screen width and height before
 * drawHouses runs: the text size comes from the height, and the chart container's height is then
 * set to the width. drawHouses shifts the raw data string and the shared AppConfig.planetNames
 * list by two places together, gets the houses, restores the list, then walks the houses by index
 * with one switch case per house. Houses with several slots spread space-separated names over
 * those slots and pair names up once the slots run out, while single-slot houses show the whole
 * string.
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
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads no fragment arguments or saved state. Each time onViewCreated runs, the chart is rebuilt
 * from a new KundliCalculator, so a recreated view is redrawn from scratch.
 */
public class KundliChartFragment2 extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restore.
     */
    public KundliChartFragment2() {
    }

    /**
     * Static, so one value is shared by every instance and outlives any single fragment. It starts
     * false, and drawHouses sets it true; nothing in this class sets it back to false.
     */
    public static boolean chartLoaded = false;
    /**
     * Pixel width of the default display, filled in onViewCreated. It stays 0 until then, so the
     * container resize below depends on that call order.
     */
    private int screenWidth;
    /**
     * Pixel height of the default display. drawHouses derives its text size from it, so it must be
     * set before drawHouses runs, or every text size would be computed from 0.
     */
    private int screenHeight;
    /**
     * Declared as PanchangData but holds the KundliCalculator that drawHouses creates on each
     * call.
     */
    PanchangData dataModel;

    /**
     * Returns the chart layout unfilled; all house text is written later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView=null;
        // Inflating with a null root means the layout_ attributes on the XML root are not applied
        // during inflation; the fragment manager attaches the returned view to the container
        // afterwards.
        rootView = inflater.inflate(R.layout.common_kundli_chart, null);
        return rootView;
    }

    /**
     * Runs once the view exists. The order is: measure the screen, fill the houses, then resize
     * the chart container.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getActivity() is non-null here because the fragment is attached while its view is being
        // created.
        WindowManager windowManager = (WindowManager) getActivity().
                getSystemService(Context.WINDOW_SERVICE);
        // getMetrics writes into the DisplayMetrics object passed in, so both dimensions are read
        // from that object afterwards.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080 by 1920 pixel display gives screenWidth 1080 and screenHeight 1920.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Called only after screenHeight is set, because drawHouses sizes every TextView from it.
        drawHouses(view);
        //heigth of parent layout of chart should be equal to width of parent
        LinearLayout parentImageLl = (LinearLayout) view.findViewById(R.id.parent_ll);
        LinearLayout.LayoutParams parms;
        // The cast holds only while parent_ll sits inside a LinearLayout; under any other parent
        // type getLayoutParams returns a different class and the cast throws ClassCastException.
        parms = (LinearLayout.LayoutParams) parentImageLl.getLayoutParams();
        // With a 1080 px wide screen the container becomes 1080 px tall, which makes the chart
        // square when the container spans the full width.
        parms.height = screenWidth ;
        // Setting the params back asks the view to lay itself out again, so the new height takes
        // effect.
        parentImageLl.setLayoutParams(parms);
    }

    /**
     * Fills all twelve houses in one pass. It computes one text size, gets the house list from the
     * calculator, and then, for each index, looks up that house's views and writes its body names
     * and house number.
     */
    private void drawHouses(View view) {
        // These locals are reused by every case. Each case assigns the views it uses before
        // reading them, which satisfies Java's definite-assignment rule across the switch.
        TextView houseNumTv;
        TextView housePlanetsTv;
        TextView housePlanets1;
        TextView housePlanets2;
        TextView housePlanets3;
        TextView housePlanets4;
        // Slot list for the current house. Each multi-slot case clears it and refills it, and the
        // order of views in the list is the order in which tokens fill the slots.
        ArrayList<TextView> housePlanetsTvList = new ArrayList<>();

        // Three and a half percent of the screen height, truncated to an int. For example, 1920 *
        // 3.5 / 100 = 67.2, which becomes 67.
        int textSize = (int) (((float) screenHeight) * 3.5f / 100);
        // A new calculator on every call, so no house data carries over from an earlier draw.
        dataModel = new KundliCalculator();
        // Set before any data is read, so the flag is already true even if a later step throws.
        chartLoaded = true;

        // getRawData is called with index 0.
        String rawData = dataModel.getRawData(0);
        // rawData needs at least two characters: with fewer, substring(0, 2) throws
        // StringIndexOutOfBoundsException. With exactly two characters, this part is empty and the
        // string comes out unchanged.
        String tmp = rawData.substring(2, rawData.length());
        // Moves the first two characters to the end. For example, "ABCDEFGHI" becomes "CDEFGHIAB".
        rawData = tmp + rawData.substring(0, 2);

        // The body names are rotated with the string, so each body keeps its own name.
        Collections.rotate(AppConfig.planetNames, -2);
        ArrayList<HouseInfo> housesInfo = dataModel.getHouses(rawData);
        // Rotating by +2 restores the original order. This matters because AppConfig.planetNames
        // is shared static state that other code reads. The restore runs only when getHouses
        // returns normally.
        Collections.rotate(AppConfig.planetNames, 2);
        // Index i picks the house: 0 is the first house and 11 is the twelfth. Extra entries
        // beyond twelve reach the default branch and are skipped. If fewer than twelve come back,
        // the later houses' views keep whatever text the layout gave them.
        for (int i = 0; i < housesInfo.size(); i++) {
            HouseInfo houseObj = housesInfo.get(i);
            // Every case ends by moving to the next loop iteration. The last case does so by
            // falling into default.
            switch (i) {
                // First house: four slots, filled in the order pl_tv, pl_2, pl_1, pl_3.
                case 0:
                    houseNumTv = (TextView) view.findViewById(R.id.first_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.first_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.first_house_pl_2);
                    housePlanets3 = (TextView) view.findViewById(R.id.first_house_pl_3);
                    // Clearing drops the views of the previous multi-slot house; without it,
                    // tokens would be written into another house's slots.
                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanetsTv);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanets3);

                    try {
                        String planetsStr = houseObj.getPlanets();
                        // A null or empty string leaves all four slots untouched; the house number
                        // below is still written.
                        if(planetsStr != null && planetsStr.length() !=0) {
                            // Splits on single spaces. Two spaces in a row produce an empty token,
                            // which still takes a slot, while trailing empty tokens are dropped by
                            // String.split.
                            String arr0[] = planetsStr.split(" ");
                            // Four or fewer tokens fit one per slot.
                            if((arr0.length) <= 4) {
                                // For "Su Mo Ma": pl_tv gets Su, pl_2 gets Mo, pl_1 gets Ma, and
                                // pl_3 is blanked. Only filled slots get a new text size.
                                for (int pos = 0; pos < housePlanetsTvList.size(); pos++) {
                                    if (pos < arr0.length) {
                                        housePlanetsTvList.get(pos).setText("" + arr0[pos]);
                                        // The size from TextSizeUtils.fitTextSize is read as
                                        // pixels because of COMPLEX_UNIT_PX, and it is based on
                                        // pl_tv's typeface.
                                        housePlanetsTvList.get(pos).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(
                                                        housePlanetsTv.getTypeface(), textSize));
                                        // Skips the blanking below for slots that just received a
                                        // token.
                                        continue;
                                    }
                                    housePlanetsTvList.get(pos).setText("");
                                }
                            }
                            else  { // planet count > 4
                                // Five tokens a0 to a4: pl_2 shows "a0 a1", pl_tv shows a2, pl_1
                                // shows a3, pl_3 shows a4.
                                if(arr0.length==5){
                                    housePlanets2.setText(arr0[0] +" "+ arr0[1]);
                                    housePlanetsTv.setText(arr0[2]);
                                    housePlanets1.setText(arr0[3]);
                                    housePlanets3.setText(arr0[4]);
                                }
                                // Six tokens: pl_2 shows "a0 a1", pl_tv shows a2, pl_1 shows "a3
                                // a4", pl_3 shows a5.
                                if(arr0.length==6){
                                    housePlanets2.setText(arr0[0] +" "+ arr0[1]);
                                    housePlanets1.setText(arr0[3] +" " +arr0[4]);
                                    housePlanetsTv.setText(arr0[2]);
                                    housePlanets3.setText(arr0[5]);
                                }
                                // Seven tokens: pl_2 shows "a0 a1 a2", pl_1 shows "a3 a4", pl_tv
                                // shows a5, pl_3 shows a6.
                                if(arr0.length==7){
                                    housePlanets2.setText(arr0[0] +" "+ arr0[1] +" "+ arr0[2]);
                                    housePlanets1.setText(arr0[3] +" "+ arr0[4]);
                                    housePlanetsTv.setText(arr0[5]);
                                    housePlanets3.setText(arr0[6]);
                                }
                                // More than seven: the whole string goes into pl_2, and the other
                                // three slots keep whatever text they already had.
                                if (arr0.length > 7) {
                                    housePlanets2.setText("" + planetsStr);
                                }
                                // In this branch all four slots are resized, whether or not they
                                // received text.
                                for (int y = 0; y < housePlanetsTvList.size(); y++) {
                                    housePlanetsTvList.get(y).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(housePlanets1.getTypeface(),
                                                    textSize));
                                    continue;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Printed through the desugar runtime helper. Once this is caught, slot
                        // filling stops but the house number below is still written.
                        ThrowableExtension.printStackTrace(ex);
                    }
                    // Runs whether or not the body-name block threw, so the house number is always
                    // shown.
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));

                    // Concatenating with "" turns the number into text; an int passed straight to
                    // TextView.setText(int) would be looked up as a string resource id instead.
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Second house: four slots, filled in the order second_house_pl_3, pl_tv, pl_2,
                // second_house_pl_4.
                case 1:

                    houseNumTv = (TextView) view.findViewById(R.id.second_house_num_tv);


                    housePlanetsTv = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    housePlanets2 = (TextView) view.findViewById(R.id.second_house_pl_2);
                    // Here housePlanets1 holds the view with id second_house_pl_3 and
                    // housePlanets3 the one with id second_house_pl_4; the local names do not
                    // match the ids.
                    housePlanets1 = (TextView) view.findViewById(R.id.second_house_pl_3);
                    housePlanets3 = (TextView) view.findViewById(R.id.second_house_pl_4);

                    housePlanetsTvList.clear();

                    // The slot order starts with the view bound to second_house_pl_3, so the first
                    // token lands there rather than in pl_tv.
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanetsTv);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanets3);

                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr4[] = planetsStr.split(" ");
                            // For four or fewer tokens, "Su Mo" puts Su in the second_house_pl_3
                            // view and Mo in pl_tv, and blanks the other two.
                            if ((arr4.length) <= 4) {

                                for (int j = 0; j < housePlanetsTvList.size(); j++) {
                                    if (j < arr4.length) {
                                        housePlanetsTvList.get(j).setText("" + arr4[j]);

                                        housePlanetsTvList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(housePlanets3.getTypeface(),
                                                        textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(j).setText("");
                                }
                            } else {
                                // Five tokens: pl_tv shows "a0 a1", housePlanets1 shows a2, pl_2
                                // shows a3, housePlanets3 shows a4.
                                if (arr4.length == 5) {
                                    housePlanetsTv.setText(arr4[0] +" "+ arr4[1]);
                                    housePlanets1.setText(arr4[2]);
                                    housePlanets2.setText(arr4[3]);
                                    housePlanets3.setText(arr4[4]);
                                }
                                // Six tokens: like five, but a5 is appended to housePlanets1,
                                // giving "a2 a5".
                                if (arr4.length == 6) {
                                    housePlanetsTv.setText(arr4[0] +" "+ arr4[1]);
                                    housePlanets1.setText(arr4[2] +" "+ arr4[5]);
                                    housePlanets2.setText(arr4[3]);
                                    housePlanets3.setText(arr4[4]);
                                }
                                // Seven tokens: as six, and a6 is appended to pl_2, giving "a3
                                // a6"; housePlanets3 still shows a4.
                                if (arr4.length == 7) {
                                    housePlanetsTv.setText(arr4[0] +" "+ arr4[1]);
                                    housePlanets1.setText(arr4[2] +" "+ arr4[5]);
                                    housePlanets2.setText(arr4[3] +" "+ arr4[6]);
                                    housePlanets3.setText(arr4[4]);
                                }
                                // More than seven: the whole string goes into pl_tv, and the other
                                // slots keep their previous text.
                                if (arr4.length > 7) {
                                    housePlanetsTv.setText("" + planetsStr);
                                }

                                // All four slots are resized here, using pl_2's typeface.
                                for (int j = 0; j < housePlanetsTvList.size(); j++) {
                                    housePlanetsTvList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(
                                                    housePlanets2.getTypeface(), textSize));
                                    continue;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Third house has one slot, so the raw string is shown as is: no split, no try
                // block, no empty check.
                case 2:
                    houseNumTv = (TextView) view.findViewById(R.id.third_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.third_house_pl_tv);

                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    housePlanetsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(), textSize));

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    // Whatever getPlanets returns, spaces included, goes straight into the one
                    // view.
                    housePlanetsTv.setText(houseObj.getPlanets());


                    continue;
                // Fourth house: five slots, filled in the order pl_tv, pl_2, pl_3, pl_1, pl_4.
                case 3:
                    houseNumTv = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    housePlanets3 = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    housePlanets4 = (TextView) view.findViewById(R.id.fourth_house_pl_4);

                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanetsTv);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanets3);
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanets4);


                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr6[] = planetsStr.split(" ");
                            // Up to five tokens fit one per slot. For example, "Su Mo Ma Me Ju"
                            // fills pl_tv, pl_2, pl_3, pl_1 and pl_4 with Su, Mo, Ma, Me and Ju in
                            // that order.
                            if ((arr6.length) <= 5) {
                                for (int i3 = 0; i3 < housePlanetsTvList.size(); i3++) {
                                    // The if/else here does the same job as the continue used in
                                    // other houses: fill the slot or blank it.
                                    if (i3 < arr6.length) {
                                        housePlanetsTvList.get(i3).setText("" + arr6[i3]);
                                        housePlanetsTvList.get(i3).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils
                                                        .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                    } else {
                                        housePlanetsTvList.get(i3).setText("");
                                    }
                                }
                            } else {
                                // Six tokens: pl_tv shows "a0 a1", then pl_2, pl_3, pl_1 and pl_4
                                // show a2, a3, a4 and a5.
                                if (arr6.length == 6) {
                                    housePlanetsTv.setText(arr6[0] +" "+ arr6[1]);
                                    housePlanets2.setText(arr6[2]);
                                    housePlanets3.setText(arr6[3]);
                                    housePlanets1.setText(arr6[4]);
                                    housePlanets4.setText(arr6[5]);
                                }
                                // Seven tokens: as six, and a6 is appended to pl_2, giving "a2
                                // a6".
                                if (arr6.length == 7) {
                                    housePlanetsTv.setText(arr6[0] +" "+ arr6[1]);
                                    housePlanets2.setText(arr6[2] +" "+ arr6[6]);
                                    housePlanets3.setText(arr6[3]);
                                    housePlanets1.setText(arr6[4]);
                                    housePlanets4.setText(arr6[5]);
                                }
                                // More than seven: the whole string goes into pl_tv.
                                if (arr6.length > 7) {
                                    housePlanetsTv.setText("" + planetsStr);

                                }
                                // All five slots are resized, using pl_1's typeface.
                                for (int i3 = 0; i3 < housePlanetsTvList.size(); i3++) {
                                    housePlanetsTvList.get(i3).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils
                                                    .fitTextSize(housePlanets1.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Fifth house has one slot, held in its own local housePlanetsTv5 rather than the
                // shared housePlanetsTv. Writing the number before sizing it has the same result
                // as the reverse order used elsewhere.
                case 4:
                    houseNumTv = (TextView) view.findViewById(R.id.five_house_num_tv);
                    TextView housePlanetsTv5 = (TextView) view.findViewById(R.id.five_house_pl_tv);

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    housePlanetsTv5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(housePlanetsTv5.getTypeface(), textSize));

                    // The raw string is shown unsplit, as in the other single-slot houses.
                    housePlanetsTv5.setText(houseObj.getPlanets());
                    continue;
                // Sixth house: three slots, filled in the order pl_1, pl_2, pl_tv.
                case 5:
                    houseNumTv = (TextView) view.findViewById(R.id.six_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.six_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.six_house_pl_2);
                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanetsTv);

                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            // Splits a second call to getPlanets rather than planetsStr.
                            String arr5[] = houseObj.getPlanets().split(" ");
                            // Up to three tokens fit one per slot. For example, "Su Mo" puts Su in
                            // pl_1 and Mo in pl_2, and blanks pl_tv.
                            if ((arr5.length) <= 3) {
                                for (int k = 0; k < housePlanetsTvList.size(); k++) {
                                    if (k < arr5.length) {
                                        housePlanetsTvList.get(k).setText("" + arr5[k]);

                                        housePlanetsTvList.get(k).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(),
                                                        textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(k).setText("");
                                }
                            } else {
                                // Four tokens: pl_1 shows "a0 a1", pl_2 shows a2, pl_tv shows a3.
                                if (arr5.length == 4) {
                                    housePlanets1.setText(arr5[0] +" "+ arr5[1]);
                                    housePlanets2.setText(arr5[2]);
                                    housePlanetsTv.setText(arr5[3]);
                                }
                                // Five tokens: pl_1 shows "a0 a1", pl_2 shows "a2 a4", pl_tv shows
                                // a3.
                                if (arr5.length == 5) {
                                    housePlanets1.setText(arr5[0] +" "+ arr5[1]);
                                    housePlanets2.setText(arr5[2]+" "+arr5[4]);
                                    housePlanetsTv.setText(arr5[3]);
                                }
                                // More than five: the whole string goes into pl_1.
                                if (arr5.length > 5) {
                                    housePlanets1.setText("" + planetsStr);
                                }
                                for (int k = 0; k < housePlanetsTvList.size(); k++) {
                                    housePlanetsTvList.get(k).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils
                                                    .fitTextSize(housePlanets1.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Reached whether or not the block above threw. In this house a caught
                    // exception produces no output, unlike most houses, which print a stack trace.
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Five slots, filled in the order pl_1, pl_2, pl_3, pl_4, pl_tv.
                case 6:               // 7th house
                    houseNumTv = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    housePlanets3 = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    housePlanets4 = (TextView) view.findViewById(R.id.seven_house_pl_4);

                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanets3);
                    housePlanetsTvList.add(housePlanets4);
                    housePlanetsTvList.add(housePlanetsTv);


                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr1[] = planetsStr.split(" ");
                            // Up to five tokens fit one per slot; unused trailing slots are
                            // blanked.
                            if ((arr1.length) <= 5) {
                                for (int l = 0; l < housePlanetsTvList.size(); l++) {
                                    if (l < arr1.length) {
                                        housePlanetsTvList.get(l).setText("" + arr1[l]);

                                        housePlanetsTvList.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils
                                                        .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(l).setText("");
                                }
                            } else {
                                // Six tokens: pl_2 shows "a0 a1", pl_1 shows a2, pl_3 shows a3,
                                // pl_4 shows a4, pl_tv shows a5.
                                if (arr1.length == 6) {
                                    housePlanets2.setText(arr1[0] +" "+ arr1[1]);
                                    housePlanets1.setText(arr1[2]);
                                    housePlanets3.setText(arr1[3]);
                                    housePlanets4.setText(arr1[4]);
                                    housePlanetsTv.setText(arr1[5]);
                                }
                                // Seven tokens: as six, and a6 is appended to pl_1, giving "a2
                                // a6".
                                if (arr1.length == 7) {
                                    housePlanets2.setText(arr1[0] +" "+ arr1[1]);
                                    housePlanets1.setText(arr1[2] +" "+ arr1[6]);
                                    housePlanets3.setText(arr1[3]);
                                    housePlanets4.setText(arr1[4]);
                                    housePlanetsTv.setText(arr1[5]);
                                }
                                // Eight tokens: as seven, and a7 is appended to pl_3, giving "a3
                                // a7".
                                if (arr1.length == 8) {
                                    housePlanets2.setText(arr1[0] +" "+ arr1[1]);
                                    housePlanets1.setText(arr1[2] +" "+ arr1[6]);
                                    housePlanets3.setText(arr1[3] +" "+ arr1[7]);
                                    housePlanets4.setText(arr1[4]);
                                    housePlanetsTv.setText(arr1[5]);
                                }
                                // More than eight: the whole string goes into pl_2.
                                if (arr1.length > 8) {
                                    housePlanets2.setText("" + planetsStr);
                                }

                                // All five slots are resized, using pl_tv's typeface.
                                for (int l = 0; l < housePlanetsTvList.size(); l++) {
                                    housePlanetsTvList.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils
                                                    .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Three slots, filled in the order pl_1, pl_2, pl_tv.
                case 7://8th house
                    houseNumTv = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.eight_house_pl_2);
                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanets1);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanetsTv);

                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr7[] = planetsStr.split(" ");
                            // Up to three tokens fit one per slot.
                            if ((arr7.length) <= 3) {
                                for (int l = 0; l < housePlanetsTvList.size(); l++) {
                                    if (l < arr7.length) {
                                        housePlanetsTvList.get(l).setText("" + arr7[l]);

                                        housePlanetsTvList.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(),
                                                        textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(l).setText("");
                                }
                            } else {
                                // Four tokens: pl_2 shows "a0 a1", pl_1 shows a2, pl_tv shows a3.
                                if (arr7.length == 4) {
                                    housePlanets2.setText(arr7[0] +" "+ arr7[1]);
                                    housePlanets1.setText(arr7[2]);
                                    housePlanetsTv.setText(arr7[3]);
                                }

                                // Five tokens: pl_2 shows "a0 a1", pl_1 shows "a2 a3", pl_tv shows
                                // a4.
                                if (arr7.length == 5) {
                                    housePlanets2.setText(arr7[0] +" "+ arr7[1]);
                                    housePlanets1.setText(arr7[2] +" "+ arr7[3]);
                                    housePlanetsTv.setText(arr7[4]);
                                }
                                // Six tokens: pl_2 shows "a0 a1 a2", pl_1 shows "a3 a4", pl_tv
                                // shows a5.
                                if (arr7.length == 6) {
                                    housePlanets2.setText(arr7[0] +" "+ arr7[1] +" "+ arr7[2]);
                                    housePlanets1.setText(arr7[3] +" "+ arr7[4]);
                                    housePlanetsTv.setText(arr7[5]);
                                }

                                // More than six: the whole string goes into pl_2.
                                if (arr7.length > 6) {
                                    housePlanets2.setText("" + planetsStr);
                                }
                                for (int l = 0; l < housePlanetsTvList.size(); l++) {
                                    housePlanetsTvList.get(l).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils
                                                    .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Ninth house has one slot and shows the raw string.
                case 8:
                    houseNumTv = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.nine_house_pl_tv);

                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    housePlanetsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(), textSize));

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    housePlanetsTv.setText(houseObj.getPlanets());
                    continue;
                // Five slots, filled in the order pl_4, pl_2, pl_tv, pl_3, pl_1.
                case 9://10th house
                    houseNumTv = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    housePlanets1 = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    housePlanets2 = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    housePlanets3 = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    housePlanets4 = (TextView) view.findViewById(R.id.ten_house_pl_4);

                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanets4);
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanetsTv);
                    housePlanetsTvList.add(housePlanets3);
                    housePlanetsTvList.add(housePlanets1);


                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr11[] = planetsStr.split(" ");
                            // Up to five tokens fit one per slot. For example, "Su Mo" puts Su in
                            // pl_4 and Mo in pl_2, and blanks the rest.
                            if ((arr11.length) <= 5) {
                                for (int n = 0; n < housePlanetsTvList.size(); n++) {
                                    if (n < arr11.length) {
                                        housePlanetsTvList.get(n).setText("" + arr11[n]);
                                        housePlanetsTvList.get(n).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils
                                                        .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(n).setText("");
                                }
                            } else {
                                // Six tokens: pl_4 shows "a0 a1", then pl_2, pl_tv, pl_3 and pl_1
                                // show a2, a3, a4 and a5.
                                if (arr11.length == 6) {
                                    housePlanets4.setText(arr11[0] +" "+ arr11[1]);
                                    housePlanets2.setText(arr11[2]);
                                    housePlanetsTv.setText(arr11[3]);
                                    housePlanets3.setText(arr11[4]);
                                    housePlanets1.setText(arr11[5]);
                                }
                                // Seven tokens: as six, and a6 is appended to pl_2, giving "a2
                                // a6".
                                if (arr11.length == 7) {
                                    housePlanets4.setText(arr11[0] +" "+ arr11[1]);
                                    housePlanets2.setText(arr11[2] +" "+ arr11[6]);
                                    housePlanetsTv.setText(arr11[3]);
                                    housePlanets3.setText(arr11[4]);
                                    housePlanets1.setText(arr11[5]);
                                }
                                // Eight tokens: as seven, and a7 is appended to pl_tv, giving "a3
                                // a7".
                                if (arr11.length == 8) {
                                    housePlanets4.setText(arr11[0] +" "+ arr11[1]);
                                    housePlanets2.setText(arr11[2] +" "+ arr11[6]);
                                    housePlanetsTv.setText(arr11[3] +" "+ arr11[7]);
                                    housePlanets3.setText(arr11[4]);
                                    housePlanets1.setText(arr11[5]);
                                }
                                // More than eight: the whole string goes into pl_4.
                                if (arr11.length > 8) {
                                    housePlanets4.setText("" + planetsStr);
                                }
                                for (int n = 0; n < housePlanetsTvList.size(); n++) {
                                    housePlanetsTvList.get(n).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils
                                                    .fitTextSize(housePlanetsTv.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    continue;
                // Eleventh house has one slot and shows the raw string.
                case 10:
                    houseNumTv = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.eleven_house_pl_tv);

                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    housePlanetsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(), textSize));

                    houseNumTv.setText("" + houseObj.getHouseNumber());
                    housePlanetsTv.setText(houseObj.getPlanets());
                    continue;
                // Four slots, filled in the order pl_2, pl_3, pl_tv, pl_4; this house has no pl_1
                // view.
                case 11: // 12th house
                    houseNumTv = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    housePlanetsTv = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    housePlanets2 = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    housePlanets3 = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    housePlanets4 = (TextView) view.findViewById(R.id.twelve_house_pl_4);

                    housePlanetsTvList.clear();
                    housePlanetsTvList.add(housePlanets2);
                    housePlanetsTvList.add(housePlanets3);
                    housePlanetsTvList.add(housePlanetsTv);
                    housePlanetsTvList.add(housePlanets4);

                    try {
                        String planetsStr = houseObj.getPlanets();
                        if(planetsStr != null && planetsStr.length() !=0) {
                            String arr12[] = planetsStr.split(" ");
                            // Up to four tokens fit one per slot.
                            if ((arr12.length) <= 4) {
                                for (int i2 = 0; i2 < housePlanetsTvList.size(); i2++) {
                                    if (i2 < arr12.length) {
                                        housePlanetsTvList.get(i2).setText("" + arr12[i2]);

                                        housePlanetsTvList.get(i2).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(),
                                                        textSize));
                                        continue;
                                    }
                                    housePlanetsTvList.get(i2).setText("");
                                }
                            } else {
                                // Five tokens: pl_tv shows "a0 a1", pl_3 shows a2, pl_4 shows a3,
                                // pl_2 shows a4.
                                if (arr12.length == 5) {
                                    housePlanetsTv.setText(arr12[0] +" "+ arr12[1]);
                                    housePlanets3.setText(arr12[2]);
                                    housePlanets4.setText(arr12[3]);
                                    housePlanets2.setText(arr12[4]);
                                }

                                // Six tokens: as five, but a5 is appended to pl_4, giving "a3 a5".
                                if (arr12.length == 6) {
                                    housePlanetsTv.setText(arr12[0] +" "+ arr12[1]);
                                    housePlanets3.setText(arr12[2]);
                                    housePlanets4.setText(arr12[3] +" "+ arr12[5]);
                                    housePlanets2.setText(arr12[4]);
                                }
                                // Seven tokens: as six, and a6 is appended to pl_3, giving "a2
                                // a6".
                                if (arr12.length == 7) {
                                    housePlanetsTv.setText(arr12[0] +" "+ arr12[1]);
                                    housePlanets3.setText(arr12[2] +" "+ arr12[6]);
                                    housePlanets4.setText(arr12[3] +" "+ arr12[5]);
                                    housePlanets2.setText(arr12[4]);
                                }
                                // More than seven: the whole string goes into pl_tv.
                                if (arr12.length > 7) {
                                    housePlanetsTv.setText("" + planetsStr);
                                }

                                for (int i2 = 0; i2 < housePlanetsTvList.size(); i2++) {
                                    housePlanetsTvList.get(i2).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(housePlanetsTv.getTypeface(),
                                                    textSize));
                                    continue;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // The message is read and discarded, so nothing is printed for this house.
                        ex.getMessage();
                    }
                    houseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseNumTv.getTypeface(), textSize));
                    // This case has no continue of its own; it falls into default, which moves the
                    // loop on.
                    houseNumTv.setText("" + houseObj.getHouseNumber());
                // Handles any index above 11.
                default:
                    continue;
            }
        }
    }


}
