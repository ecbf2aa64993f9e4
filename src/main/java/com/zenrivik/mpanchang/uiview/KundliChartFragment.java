/*
 * Draws a twelve-house chart. Once the view exists, the fragment reads the display size in pixels
 * and computes a chart string with KundliCalculator. It parses that string into HouseInfo entries
 * and writes each entry's number and planet names into fixed TextViews of the inflated layout. It
 * then makes the chart container as tall as the screen is wide. The pixel sizes are stored in
 * fields before populateHouses runs, because the base text size there comes from the screen
 * height. Cells 3, 5, 9 and 11 show all planets in one view, while the other eight cells spread
 * them over three to five views.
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
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class KundliChartFragment extends Fragment {
    /**
     * Display size in physical pixels, written in onViewCreated before populateHouses reads
     * screenHeight. Both stay 0 until onViewCreated has run.
     */
    private int screenHeight,screenWidth;
    /**
     * Declared as PanchangData but assigned a new KundliCalculator on every populateHouses call.
     * Only the calculate and getHouses calls use it.
     */
    PanchangData panchangModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent leaves the view unattached here; the fragment manager adds
        // the returned view to its container. The layout must contain parent_ll and every house id
        // that populateHouses looks up. If a number view is missing, the calls on it run outside
        // any try and fail.
        return inflater.inflate(R.layout.common_kundli_chart,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The order matters: with screenHeight still 0, the base font size computed in
        // populateHouses would be 0 for every cell.
        populateHouses(view);
        // the chart is kept square: its height follows the screen width
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.parent_ll);
        // The cast holds only if parent_ll sits directly inside a LinearLayout. Any other parent
        // type makes getLayoutParams return a different class and this line throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // For a 1080 x 1920 screen the container becomes 1080 px tall, replacing whatever height
        // the layout XML gave it.
        params.height = screenWidth;
        linearLayout.setLayoutParams(params);
    }

    // Fills the twelve house cells; when a house holds more planets than it has
    // text views, several planet names share one view.
    private void populateHouses(View view){
        KundliSession.getInstance();

        // The base text size is 3.5% of the screen height, cut to whole pixels. A 1920 px tall
        // screen gives 67 px and an 800 px one gives 28. Every cell passes this same base to
        // TextSizeUtils.fitTextSize.
        int mDefaultFontSize = (int) (screenHeight*3.5f/100);
        // Sets the static chartLoaded flag on KundliChartFragment2 to false. Nothing in this
        // method sets it back to true.
        KundliChartFragment2.chartLoaded = false;
        panchangModel = new KundliCalculator();
        // The argument 14 is passed unchanged. The returned string is used only as input to
        // getHouses on the next line.
        String kundliString = panchangModel.calculate(14);
        // The list order decides the cells: entry 0 fills the first-house views and entry 11 fills
        // the twelfth.
        ArrayList<HouseInfo> houses = panchangModel.getHouses(kundliString);
        // Entries past index 11 match no case and are skipped. With fewer than twelve entries, the
        // remaining cells keep the text the layout gave them.
        for(int slotNum = 0; slotNum < houses.size(); slotNum++){
            HouseInfo slot = houses.get(slotNum);
            TextView slotNum1;
            TextView slotPl;
            // Each multi-view case follows one pattern. The planets string is split on single
            // spaces, and up to the number of views token i goes to view i of the case's list,
            // with leftover views blanked. Above that count a fixed table packs tokens in pairs or
            // triples. Past the largest count handled, the whole string goes into one view. An
            // exception in that block is caught, and the house number is still written afterwards.
            switch (slotNum){
                case 0:
                    TextView firstSlotNum = (TextView) view.findViewById(R.id.first_house_num_tv);
                    TextView firstSlotPl0 = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    TextView firstSlotPl1 = (TextView) view.findViewById(R.id.first_house_pl_1);
                    TextView firstSlotPl2 = (TextView) view.findViewById(R.id.first_house_pl_2);
                    TextView firstSlotPl3 = (TextView) view.findViewById(R.id.first_house_pl_3);
                    // List order, not view name, decides where tokens land when there are at most
                    // four. For "A B C", A goes to pl_tv, B to pl_2 and C to pl_1, and pl_3 is
                    // blanked.
                    List<TextView> firstSlotPlanets = new ArrayList<>();
                    firstSlotPlanets.add(firstSlotPl0);
                    firstSlotPlanets.add(firstSlotPl2);
                    firstSlotPlanets.add(firstSlotPl1);
                    firstSlotPlanets.add(firstSlotPl3);

                    try {
                        String planets = slot.getPlanets();

                        // A null or empty planets string skips the whole block, so all four planet
                        // views keep their layout text and their size is not changed.
                        if (planets != null && planets.length() != 0){
                            // Each single space is a separator, so two spaces in a row give an
                            // empty token that still counts toward the length. Trailing empty
                            // tokens are dropped by split.
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 4){
                                // Five tokens "A B C D E" give firstSlotPl2 (pl_2) "A B",
                                // firstSlotPl0 (pl_tv) C, firstSlotPl1 (pl_1) D and firstSlotPl3
                                // (pl_3) E.
                                if(planetArray.length == 5){
                                    firstSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    firstSlotPl0.setText(planetArray[2]);
                                    firstSlotPl1.setText(planetArray[3]);
                                    firstSlotPl3.setText(planetArray[4]);
                                }
                                // Six tokens "A B C D E F" give pl_2 "A B", pl_1 "D E", pl_tv C
                                // and pl_3 F.
                                if(planetArray.length == 6){
                                    firstSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    firstSlotPl1.setText(planetArray[3]+" "+planetArray[4]);
                                    firstSlotPl0.setText(planetArray[2]);
                                    firstSlotPl3.setText(planetArray[5]);
                                }
                                // Seven tokens are the one case here with a triple: pl_2 "A B C",
                                // pl_1 "D E", pl_tv F and pl_3 G.
                                if(planetArray.length == 7){
                                    firstSlotPl2.setText(planetArray[0]+" "+planetArray[1]+" "+planetArray[2]);
                                    firstSlotPl1.setText(planetArray[3]+" "+planetArray[4]);
                                    firstSlotPl0.setText(planetArray[5]);
                                    firstSlotPl3.setText(planetArray[6]);
                                }
                                // With eight or more tokens the full string goes into pl_2 alone.
                                // pl_tv, pl_1 and pl_3 are not written and keep their earlier
                                // text.
                                if(planetArray.length > 7){
                                    firstSlotPl2.setText(""+planets);
                                }
                                // All four views, including any not written above, get the size
                                // computed from pl_1's typeface, so the cell ends with one text
                                // size.
                                for(int i=0;i<firstSlotPlanets.size();i++){
                                    float size = TextSizeUtils.fitTextSize(firstSlotPl1.getTypeface(),mDefaultFontSize);
                                    firstSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                                }
                            }else {
                                // With one to four tokens, views past the token count are set to
                                // empty text, but their text size is left as it was.
                                for(int i=0;i<firstSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        firstSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size = TextSizeUtils.fitTextSize(firstSlotPl0.getTypeface(),mDefaultFontSize);
                                        firstSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                                    }else {
                                        firstSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // This runs outside the try, so the house number is written even when the
                    // planet block threw. It is converted with string concatenation whatever type
                    // getNumber returns.
                    float size1 = TextSizeUtils.fitTextSize(firstSlotNum.getTypeface(),mDefaultFontSize);
                    firstSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size1);
                    firstSlotNum.setText(""+slot.getNumber());
                    break;
                case 1:
                    TextView secondSlotNum = (TextView) view.findViewById(R.id.second_house_num_tv);
                    TextView secondSlotPl0 = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    TextView secondSlotPl1 = (TextView) view.findViewById(R.id.second_house_pl_2);
                    TextView secondSlotPl2 = (TextView) view.findViewById(R.id.second_house_pl_3);
                    TextView secondSlotPl3 = (TextView) view.findViewById(R.id.second_house_pl_4);
                    // Variable names differ from ids here: secondSlotPl1 is pl_2, secondSlotPl2 is
                    // pl_3 and secondSlotPl3 is pl_4. With up to four tokens, token 0 goes to
                    // pl_3, token 1 to pl_tv, token 2 to pl_2 and token 3 to pl_4.
                    List<TextView> secondSlotPlanets = new ArrayList<>();
                    secondSlotPlanets.add(secondSlotPl2);
                    secondSlotPlanets.add(secondSlotPl0);
                    secondSlotPlanets.add(secondSlotPl1);
                    secondSlotPlanets.add(secondSlotPl3);

                    try {
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 4){
                                // Five tokens "A B C D E" give pl_tv "A B", pl_3 C, pl_2 D and
                                // pl_4 E.
                                if(planetArray.length == 5){
                                    secondSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    secondSlotPl2.setText(planetArray[2]);
                                    secondSlotPl1.setText(planetArray[3]);
                                    secondSlotPl3.setText(planetArray[4]);
                                }
                                // With six tokens the last one, F, is appended after C in pl_3 as
                                // "C F", so a view's text does not follow input order.
                                if(planetArray.length == 6){
                                    secondSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    secondSlotPl2.setText(planetArray[2]+" "+planetArray[5]);
                                    secondSlotPl1.setText(planetArray[3]);
                                    secondSlotPl3.setText(planetArray[4]);
                                }
                                // Seven tokens give pl_tv "A B", pl_3 "C F", pl_2 "D G" and pl_4
                                // E.
                                if(planetArray.length == 7){
                                    secondSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    secondSlotPl2.setText(planetArray[2]+" "+planetArray[5]);
                                    secondSlotPl1.setText(planetArray[3]+" "+planetArray[6]);
                                    secondSlotPl3.setText(planetArray[4]);
                                }
                                // With eight or more tokens the full string goes into pl_tv only,
                                // and the other three views are not written.
                                if(planetArray.length > 7){
                                    secondSlotPl0.setText(""+planets);
                                }
                                for(int i=0;i<secondSlotPlanets.size();i++){
                                    // The packed branch sizes every view from pl_2's typeface,
                                    // while the short branch below uses pl_4's.
                                    float size = TextSizeUtils.fitTextSize(secondSlotPl1.getTypeface(),mDefaultFontSize);
                                    secondSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                                }
                            }else {
                                for(int i=0;i<secondSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        secondSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size = TextSizeUtils.fitTextSize(secondSlotPl3.getTypeface(),mDefaultFontSize);
                                        secondSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                                    }else {
                                        secondSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // This runs whether or not the planet block threw, because it sits after the
                    // try.
                    float size2 = TextSizeUtils.fitTextSize(secondSlotNum.getTypeface(),mDefaultFontSize);
                    secondSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size2);
                    secondSlotNum.setText(""+slot.getNumber());
                    break;
                case 2:
                    TextView thirdSlotNum = (TextView) view.findViewById(R.id.third_house_num_tv);
                    TextView thirdSlotPl = (TextView) view.findViewById(R.id.third_house_pl_tv);
                    // This cell has one planet view and does no splitting or packing. The whole
                    // getPlanets string goes into it with the base fitted size.
                    float size3 = TextSizeUtils.fitTextSize(thirdSlotNum.getTypeface(),mDefaultFontSize);
                    thirdSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size3);
                    float size4 = TextSizeUtils.fitTextSize(thirdSlotPl.getTypeface(),mDefaultFontSize);
                    thirdSlotPl.setTextSize(TypedValue.COMPLEX_UNIT_PX,size4);
                    thirdSlotNum.setText(""+slot.getNumber());
                    // The text is passed exactly as getPlanets returns it, without a null check.
                    thirdSlotPl.setText(slot.getPlanets());
                    break;
                case 3:
                    TextView fourSlotNum = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    TextView fourSlotPl0 = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourSlotPl1 = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    TextView fourSlotPl2 = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    TextView fourSlotPl3 = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    TextView fourSlotPl4 = (TextView) view.findViewById(R.id.fourth_house_pl_4);
                    // Five views, with list order pl_tv, pl_2, pl_3, pl_1, pl_4. So "A B C D E"
                    // puts A in pl_tv, B in pl_2, C in pl_3, D in pl_1 and E in pl_4.
                    List<TextView> fourSlotPlanets = new ArrayList<>();
                    fourSlotPlanets.add(fourSlotPl0);
                    fourSlotPlanets.add(fourSlotPl2);
                    fourSlotPlanets.add(fourSlotPl3);
                    fourSlotPlanets.add(fourSlotPl1);
                    fourSlotPlanets.add(fourSlotPl4);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            // This cell holds five single names before packing starts, one more
                            // than the first two cells.
                            if (planetArray.length > 5){
                                // Six tokens "A B C D E F" give pl_tv "A B", pl_2 C, pl_3 D, pl_1
                                // E and pl_4 F.
                                if(planetArray.length == 6){
                                    fourSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    fourSlotPl2.setText(planetArray[2]);
                                    fourSlotPl3.setText(planetArray[3]);
                                    fourSlotPl1.setText(planetArray[4]);
                                    fourSlotPl4.setText(planetArray[5]);
                                }
                                // Seven tokens match the six-token layout, except that G is
                                // appended to pl_2 as "C G".
                                if(planetArray.length == 7){
                                    fourSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    fourSlotPl2.setText(planetArray[2]+" "+planetArray[6]);
                                    fourSlotPl3.setText(planetArray[3]);
                                    fourSlotPl1.setText(planetArray[4]);
                                    fourSlotPl4.setText(planetArray[5]);
                                }
                                // With eight or more tokens the full string goes into pl_tv, and
                                // pl_1 to pl_4 are not written.
                                if(planetArray.length > 7){
                                    fourSlotPl0.setText(""+planets);
                                }
                                for(int i=0;i<fourSlotPlanets.size();i++){
                                    // Every view of the cell gets the size computed from pl_1's
                                    // typeface, including views left unwritten.
                                    float size = TextSizeUtils.fitTextSize(fourSlotPl1.getTypeface(),mDefaultFontSize);
                                    fourSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
                                }
                            }else {
                                for(int i=0;i<fourSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        fourSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size5 = TextSizeUtils.fitTextSize(fourSlotPl0.getTypeface(),mDefaultFontSize);
                                        fourSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size5);
                                    }else {
                                        fourSlotPlanets.get(i).setText("");
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Written after the try, so the number appears even when the planet lookup or
                    // split threw.
                    float size6 = TextSizeUtils.fitTextSize(fourSlotNum.getTypeface(),mDefaultFontSize);
                    fourSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size6);
                    fourSlotNum.setText(""+slot.getNumber());
                    break;
                case 4:
                    slotNum1 = (TextView) view.findViewById(R.id.five_house_num_tv);
                    slotPl = (TextView) view.findViewById(R.id.five_house_pl_tv);
                    // Here the number text is set before its size, unlike the other cells. Both
                    // are applied before the view is drawn, so the result is the same.
                    slotNum1.setText(""+slot.getNumber());
                    float size7 = TextSizeUtils.fitTextSize(slotNum1.getTypeface(),mDefaultFontSize);
                    slotNum1.setTextSize(TypedValue.COMPLEX_UNIT_PX,size7);
                    float size8 = TextSizeUtils.fitTextSize(slotPl.getTypeface(),mDefaultFontSize);
                    slotPl.setTextSize(TypedValue.COMPLEX_UNIT_PX,size8);

                    // One planet view with the whole string, as in the third cell.
                    slotPl.setText(slot.getPlanets());
                    break;
                case 5:
                    TextView sixSlotNum = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView sixSlotPl0 = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView sixSlotPl1 = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView sixSlotPl2 = (TextView) view.findViewById(R.id.six_house_pl_2);
                    // Three views, with list order pl_1, pl_2, pl_tv. So "A B" puts A in pl_1 and
                    // B in pl_2, and blanks pl_tv.
                    List<TextView> sixSlotPlanets = new ArrayList<>();
                    sixSlotPlanets.add(sixSlotPl1);
                    sixSlotPlanets.add(sixSlotPl2);
                    sixSlotPlanets.add(sixSlotPl0);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = slot.getPlanets().split(" ");
                            // With only three views, packing starts at four tokens, the lowest
                            // threshold of any cell.
                            if (planetArray.length > 3){
                                // Four tokens "A B C D" give pl_1 "A B", pl_2 C and pl_tv D.
                                if(planetArray.length == 4){
                                    sixSlotPl1.setText(planetArray[0]+" "+planetArray[1]);
                                    sixSlotPl2.setText(planetArray[2]);
                                    sixSlotPl0.setText(planetArray[3]);
                                }
                                // Five tokens append E to pl_2 as "C E", keeping pl_1 "A B" and
                                // pl_tv D.
                                if(planetArray.length == 5){
                                    sixSlotPl1.setText(planetArray[0]+" "+planetArray[1]);
                                    sixSlotPl2.setText(planetArray[2]+" "+planetArray[4]);
                                    sixSlotPl0.setText(planetArray[3]);
                                }
                                // With six or more tokens the full string goes into pl_1, and pl_2
                                // and pl_tv are not written.
                                if(planetArray.length > 5){
                                    sixSlotPl1.setText(""+planets);
                                }
                                for(int i=0;i<sixSlotPlanets.size();i++){
                                    float size9 = TextSizeUtils.fitTextSize(sixSlotPl1.getTypeface(),mDefaultFontSize);
                                    sixSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size9);
                                }
                            }else {
                                for(int i=0;i<sixSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        sixSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size10 = TextSizeUtils.fitTextSize(sixSlotPl0.getTypeface(),mDefaultFontSize);
                                        sixSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size10);
                                    }else {
                                        sixSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){

                    }

                    // Reached even when the planet block threw. In this cell the caught exception
                    // is dropped without printing anything.
                    float size11 = TextSizeUtils.fitTextSize(sixSlotNum.getTypeface(),mDefaultFontSize);
                    sixSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size11);
                    sixSlotNum.setText(""+slot.getNumber());
                    break;
                case 6:
                    TextView sevSlotNum = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView sevSlotPl0 = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView sevSlotPl1 = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView sevSlotPl2 = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView sevSlotPl3 = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView sevSlotPl4 = (TextView) view.findViewById(R.id.seven_house_pl_4);
                    // Five views, with list order pl_1, pl_2, pl_3, pl_4, pl_tv. Up to five tokens
                    // fill pl_1 through pl_4 in id order, and the fifth token goes to pl_tv.
                    List<TextView> sevSlotPlanets = new ArrayList<>();
                    sevSlotPlanets.add(sevSlotPl1);
                    sevSlotPlanets.add(sevSlotPl2);
                    sevSlotPlanets.add(sevSlotPl3);
                    sevSlotPlanets.add(sevSlotPl4);
                    sevSlotPlanets.add(sevSlotPl0);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 5){
                                // Six tokens "A B C D E F" give pl_2 "A B", pl_1 C, pl_3 D, pl_4 E
                                // and pl_tv F.
                                if(planetArray.length == 6){
                                    sevSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    sevSlotPl1.setText(planetArray[2]);
                                    sevSlotPl3.setText(planetArray[3]);
                                    sevSlotPl4.setText(planetArray[4]);
                                    sevSlotPl0.setText(planetArray[5]);
                                }
                                // Seven tokens add G to pl_1 as "C G", with the rest as for six.
                                if(planetArray.length == 7){
                                    sevSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    sevSlotPl1.setText(planetArray[2]+" "+planetArray[6]);
                                    sevSlotPl3.setText(planetArray[3]);
                                    sevSlotPl4.setText(planetArray[4]);
                                    sevSlotPl0.setText(planetArray[5]);
                                }
                                // Eight tokens also add H to pl_3 as "D H". This cell and the
                                // tenth are the only ones with a layout for eight tokens.
                                if(planetArray.length == 8){
                                    sevSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    sevSlotPl1.setText(planetArray[2]+" "+planetArray[6]);
                                    sevSlotPl3.setText(planetArray[3]+" "+planetArray[7]);
                                    sevSlotPl4.setText(planetArray[4]);
                                    sevSlotPl0.setText(planetArray[5]);
                                }
                                // With nine or more tokens the full string goes into pl_2 alone.
                                if(planetArray.length > 8){
                                    sevSlotPl2.setText(""+planets);
                                }
                                for(int i=0;i<sevSlotPlanets.size();i++){
                                    // Both branches of this cell size from pl_tv's typeface.
                                    float size12 = TextSizeUtils.fitTextSize(sevSlotPl0.getTypeface(),mDefaultFontSize);
                                    sevSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size12);
                                }
                            }else {
                                for(int i=0;i<sevSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        sevSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size13 = TextSizeUtils.fitTextSize(sevSlotPl0.getTypeface(),mDefaultFontSize);
                                        sevSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size13);
                                    }else {
                                        sevSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Written after the try, so the number shows regardless of the planet outcome.
                    float size14 = TextSizeUtils.fitTextSize(sevSlotNum.getTypeface(),mDefaultFontSize);
                    sevSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size14);
                    sevSlotNum.setText(""+slot.getNumber());
                    break;
                case 7:
                    TextView eightSlotNum = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView eightSlotPl0 = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView eightSlotPl1 = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView eightSlotPl2 = (TextView) view.findViewById(R.id.eight_house_pl_2);
                    // Three views, with list order pl_1, pl_2, pl_tv, as in the sixth cell, but
                    // packing here reaches a triple.
                    List<TextView> eightSlotPlanets = new ArrayList<>();
                    eightSlotPlanets.add(eightSlotPl1);
                    eightSlotPlanets.add(eightSlotPl2);
                    eightSlotPlanets.add(eightSlotPl0);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 3){
                                // Four tokens "A B C D" give pl_2 "A B", pl_1 C and pl_tv D.
                                if(planetArray.length == 4){
                                    eightSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    eightSlotPl1.setText(planetArray[2]);
                                    eightSlotPl0.setText(planetArray[3]);
                                }
                                // Five tokens give pl_2 "A B", pl_1 "C D" and pl_tv E, so tokens
                                // stay in input order.
                                if(planetArray.length == 5){
                                    eightSlotPl2.setText(planetArray[0]+" "+planetArray[1]);
                                    eightSlotPl1.setText(planetArray[2]+" "+planetArray[3]);
                                    eightSlotPl0.setText(planetArray[4]);
                                }
                                // Six tokens give pl_2 the triple "A B C", pl_1 "D E" and pl_tv F.
                                if(planetArray.length == 6){
                                    eightSlotPl2.setText(planetArray[0]+" "+planetArray[1]+" "+planetArray[2]);
                                    eightSlotPl1.setText(planetArray[3]+" "+planetArray[4]);
                                    eightSlotPl0.setText(planetArray[5]);
                                }
                                // With seven or more tokens the full string goes into pl_2, and
                                // pl_1 and pl_tv are not written.
                                if(planetArray.length > 6){
                                    eightSlotPl2.setText(""+planets);
                                }
                                for(int i=0;i<eightSlotPlanets.size();i++){
                                    float size15 = TextSizeUtils.fitTextSize(eightSlotPl0.getTypeface(),mDefaultFontSize);
                                    eightSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size15);
                                }
                            }else {
                                for(int i=0;i<eightSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        eightSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size16 = TextSizeUtils.fitTextSize(eightSlotPl0.getTypeface(),mDefaultFontSize);
                                        eightSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size16);
                                    }else {
                                        eightSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Written after the try, so the number shows even if the planet block threw.
                    float size17 = TextSizeUtils.fitTextSize(eightSlotNum.getTypeface(),mDefaultFontSize);
                    eightSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size17);
                    eightSlotNum.setText(""+slot.getNumber());
                    break;
                case 8:
                    TextView nineSlotNum = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    TextView nineSlotPl = (TextView) view.findViewById(R.id.nine_house_pl_tv);
                    // One planet view with the whole string, as in the third and fifth cells.
                    float size18 = TextSizeUtils.fitTextSize(nineSlotNum.getTypeface(),mDefaultFontSize);
                    nineSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size18);
                    float size19 = TextSizeUtils.fitTextSize(nineSlotPl.getTypeface(),mDefaultFontSize);
                    nineSlotPl.setTextSize(TypedValue.COMPLEX_UNIT_PX,size19);
                    nineSlotNum.setText(""+slot.getNumber());
                    nineSlotPl.setText(slot.getPlanets());
                    break;
                case 9:
                    TextView tenSlotNum = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    TextView tenSlotPl0 = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    TextView tenSlotPl1 = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    TextView tenSlotPl2 = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    TextView tenSlotPl3 = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    TextView tenSlotPl4 = (TextView) view.findViewById(R.id.ten_house_pl_4);
                    // Five views, with list order pl_4, pl_2, pl_tv, pl_3, pl_1. So "A B C" puts A
                    // in pl_4, B in pl_2 and C in pl_tv, and blanks pl_3 and pl_1.
                    List<TextView> tenSlotPlanets = new ArrayList<>();
                    tenSlotPlanets.add(tenSlotPl4);
                    tenSlotPlanets.add(tenSlotPl2);
                    tenSlotPlanets.add(tenSlotPl0);
                    tenSlotPlanets.add(tenSlotPl3);
                    tenSlotPlanets.add(tenSlotPl1);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 5){
                                // Six tokens "A B C D E F" give pl_4 "A B", pl_2 C, pl_tv D, pl_3
                                // E and pl_1 F.
                                if(planetArray.length == 6){
                                    tenSlotPl4.setText(planetArray[0]+" "+planetArray[1]);
                                    tenSlotPl2.setText(planetArray[2]);
                                    tenSlotPl0.setText(planetArray[3]);
                                    tenSlotPl3.setText(planetArray[4]);
                                    tenSlotPl1.setText(planetArray[5]);
                                }
                                // Seven tokens add G to pl_2 as "C G", with the rest as for six.
                                if(planetArray.length == 7){
                                    tenSlotPl4.setText(planetArray[0]+" "+planetArray[1]);
                                    tenSlotPl2.setText(planetArray[2]+" "+planetArray[6]);
                                    tenSlotPl0.setText(planetArray[3]);
                                    tenSlotPl3.setText(planetArray[4]);
                                    tenSlotPl1.setText(planetArray[5]);
                                }
                                // Eight tokens also add H to pl_tv as "D H", matching the seventh
                                // cell's eight-token packing.
                                if(planetArray.length == 8){
                                    tenSlotPl4.setText(planetArray[0]+" "+planetArray[1]);
                                    tenSlotPl2.setText(planetArray[2]+" "+planetArray[6]);
                                    tenSlotPl0.setText(planetArray[3]+" "+planetArray[7]);
                                    tenSlotPl3.setText(planetArray[4]);
                                    tenSlotPl1.setText(planetArray[5]);
                                }
                                // With nine or more tokens the full string goes into pl_4 alone.
                                if(planetArray.length > 8){
                                    tenSlotPl4.setText(""+planets);
                                }
                                for(int i=0;i<tenSlotPlanets.size();i++){
                                    // Both branches size every list view from pl_tv's typeface.
                                    float size20 = TextSizeUtils.fitTextSize(tenSlotPl0.getTypeface(),mDefaultFontSize);
                                    tenSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size20);
                                }
                            }else {
                                for(int i=0;i<tenSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        tenSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size21 = TextSizeUtils.fitTextSize(tenSlotPl0.getTypeface(),mDefaultFontSize);
                                        tenSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size21);
                                    }else {
                                        tenSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Written after the try, so the number is set whatever happened to the
                    // planets.
                    float size22 = TextSizeUtils.fitTextSize(tenSlotNum.getTypeface(),mDefaultFontSize);
                    tenSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size22);
                    tenSlotNum.setText(""+slot.getNumber());
                    break;
                case 10:
                    TextView eleSlotNum = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    TextView eleSlotPl = (TextView) view.findViewById(R.id.eleven_house_pl_tv);
                    // One planet view with the whole string, the last single-view cell.
                    float size24 = TextSizeUtils.fitTextSize(eleSlotNum.getTypeface(),mDefaultFontSize);
                    eleSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size24);
                    float size25 = TextSizeUtils.fitTextSize(eleSlotPl.getTypeface(),mDefaultFontSize);
                    eleSlotPl.setTextSize(TypedValue.COMPLEX_UNIT_PX,size25);
                    eleSlotNum.setText(""+slot.getNumber());
                    eleSlotPl.setText(slot.getPlanets());
                    break;
                case 11:
                    TextView twChSlotNum = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    TextView twChSlotPl0 = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    TextView twChSlotPl1 = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    TextView twChSlotPl2 = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    TextView twChSlotPl3 = (TextView) view.findViewById(R.id.twelve_house_pl_4);
                    // Variable names differ from ids: twChSlotPl1 is pl_2, twChSlotPl2 is pl_3 and
                    // twChSlotPl3 is pl_4. List order is pl_2, pl_3, pl_tv, pl_4.
                    List<TextView> twChSlotPlanets = new ArrayList<>();
                    twChSlotPlanets.add(twChSlotPl1);
                    twChSlotPlanets.add(twChSlotPl2);
                    twChSlotPlanets.add(twChSlotPl0);
                    twChSlotPlanets.add(twChSlotPl3);
                    try{
                        String planets = slot.getPlanets();
                        if (planets != null && planets.length() != 0){
                            String[] planetArray = planets.split(" ");
                            if (planetArray.length > 4){
                                // Five tokens "A B C D E" give pl_tv "A B", pl_3 C, pl_4 D and
                                // pl_2 E.
                                if(planetArray.length == 5){
                                    twChSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    twChSlotPl2.setText(planetArray[2]);
                                    twChSlotPl3.setText(planetArray[3]);
                                    twChSlotPl1.setText(planetArray[4]);
                                }
                                // Six tokens append F to pl_4 as "D F", with the rest as for five.
                                if(planetArray.length == 6){
                                    twChSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    twChSlotPl2.setText(planetArray[2]);
                                    twChSlotPl3.setText(planetArray[3]+" "+planetArray[5]);
                                    twChSlotPl1.setText(planetArray[4]);
                                }
                                // Seven tokens also append G to pl_3 as "C G", keeping pl_4 "D F",
                                // pl_tv "A B" and pl_2 E.
                                if(planetArray.length == 7){
                                    twChSlotPl0.setText(planetArray[0]+" "+planetArray[1]);
                                    twChSlotPl2.setText(planetArray[2]+" "+planetArray[6]);
                                    twChSlotPl3.setText(planetArray[3]+" "+planetArray[5]);
                                    twChSlotPl1.setText(planetArray[4]);
                                }
                                // With eight or more tokens the full string goes into pl_tv, and
                                // the other three views are not written.
                                if(planetArray.length > 7){
                                    twChSlotPl0.setText(""+planets);
                                }
                                for(int i=0;i<twChSlotPlanets.size();i++){
                                    // Both branches size from pl_tv's typeface.
                                    float size26 = TextSizeUtils.fitTextSize(twChSlotPl0.getTypeface(),mDefaultFontSize);
                                    twChSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size26);
                                }
                            }else {
                                for(int i=0;i<twChSlotPlanets.size();i++){
                                    if(i < planetArray.length){
                                        twChSlotPlanets.get(i).setText(""+planetArray[i]);
                                        float size27 = TextSizeUtils.fitTextSize(twChSlotPl0.getTypeface(),mDefaultFontSize);
                                        twChSlotPlanets.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,size27);
                                    }else {
                                        twChSlotPlanets.get(i).setText("");
                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        // The message is read and discarded, so an exception in this cell leaves
                        // no output. The house number below is still written.
                        e.getMessage();
                    }

                    // The last cell's number, set after the try as in every other multi-view cell.
                    float size28 = TextSizeUtils.fitTextSize(twChSlotNum.getTypeface(),mDefaultFontSize);
                    twChSlotNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,size28);
                    twChSlotNum.setText(""+slot.getNumber());
                    break;
            }
        }


    }
}
