/*
 * Fills a chart layout with twelve houses, writing each house's number and planet names into that
 * house's text cells, and makes the chart as tall as the screen is wide. onCreateView inflates the
 * chart layout. onViewCreated then records the display size in two fields, calls fillHouses, and
 * resizes the chart container. fillHouses gets a chart string from KundliCalculator, parses it
 * into a HouseInfo list, and maps list index 0 to 11 onto a fixed set of views per house. Planet
 * strings are split on spaces and spread over the house's cells, with tokens merged into shared
 * cells when there are more tokens than cells. Every text size depends on screenHeight, so the
 * display must be measured before fillHouses runs.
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

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

/**
 * fillHouses is called only from onViewCreated, so the chart text is written once each time the
 * view is created.
 */
public class KundliChartFragment8 extends Fragment {
    /**
     * Declared as PanchangData but assigned a new KundliCalculator on each fillHouses call. Only
     * its calculateChart and parseHouses methods are used.
     */
    PanchangData houseCalculator;

    /**
     * Pixel size of the default display, set in onViewCreated. Both fields are 0 until then.
     * fillHouses reads screenHeight, so it must run after they are set, or every text size is
     * built from 0.
     */
    private int screenHeight;
    private int screenWidth;

    // Puts each house's number and its planets into the chart cells; when a house has more
    // planets than cells, some planets share a cell.
    private void fillHouses(View v) {
        // Base text size in pixels is 3.5% of the screen height, truncated to int. A
        // 1920-pixel-tall screen gives 3.5f*1920/100 = 67.2, so 67. Every cell's size goes through
        // TextSizeUtils.fitTextSize with this base and one view's typeface.
        int textSize = (int)(3.5f*screenHeight/100);
        // Resets a static flag on KundliChartFragment2 before building. Because the flag is
        // static, the change is seen through that class everywhere, not just in this fragment.
        KundliChartFragment2.chartLoaded = false;
        houseCalculator = new KundliCalculator();
        // The chart string is never shown directly; it is only passed to parseHouses.
        String chartString = houseCalculator.calculateChart(12);
        // The list index, not the house number, picks the views in the switch below. The label
        // text comes from getHouseNumber, so list order decides which cell shows which house.
        ArrayList<HouseInfo> houses = houseCalculator.parseHouses(chartString);
        // These locals are re-bound in each case, and the same name can point at a different cell
        // position from house to house: hpt1 is first_house_pl_1 in the first house but
        // second_house_pl_2 in the second.
        TextView ht;
        TextView hpt;
        TextView hpt1;
        TextView hpt2;
        TextView hpt3;
        TextView hpt4;

        // Indices past 11 match no case and are skipped. If the list has fewer than 12 entries,
        // the remaining houses keep whatever text the layout gave them.
        for (int i = 0; i < houses.size(); i++) {
            HouseInfo houseInfo = houses.get(i);
        // Indices 2, 4, 8 and 10 have a single planet view and take the planet string unsplit. The
        // other houses spread tokens across several cells in a per-house order and merge tokens
        // when there are more tokens than cells.
        switch (i){

            case 0:
                ht = (TextView) v.findViewById(R.id.first_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.first_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.first_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.first_house_pl_2);
                hpt3 = (TextView) v.findViewById(R.id.first_house_pl_3);
                // When the tokens fit, list order decides which cell gets which token: token 0
                // goes to first_house_pl_tv, 1 to pl_2, 2 to pl_1 and 3 to pl_3. There are four
                // cells, so up to four tokens are placed one per cell.
                ArrayList<TextView> planets = new ArrayList<>();
                planets.add(hpt);
                planets.add(hpt2);
                planets.add(hpt1);
                planets.add(hpt3);

                // A failure anywhere while placing the planets is printed and skipped, so the
                // house number below is still sized and written.
                try{
                    String planetsString = houseInfo.getPlanets();
                    // A null or empty planet string leaves the planet cells with the text they
                    // already had; they are not cleared.
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            // Splitting on a single space means two spaces in a row yield an empty
                            // token that counts toward the length and takes a cell. Trailing
                            // spaces add no tokens.
                            String[] planetData = planetsString.split(" ");
                            // Fit case: "A B" puts A in first_house_pl_tv and B in pl_2, and sets
                            // pl_1 and pl_3 to empty. Only the filled cells get a new size here;
                            // emptied cells keep their old size.
                            if (planetData.length <= 4) {
                                for (int j = 0; j < planets.size(); j++) {
                                    if (j < planetData.length) {
                                        planets.get(j).setText("" + planetData[j]);
                                        planets.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets.get(j).setText("");
                                    }
                                }
                            } else {
                                // The overflow cases pack extra tokens into shared cells. With "A
                                // B C D E", pl_2 shows "A B", pl_tv shows "C", pl_1 shows "D" and
                                // pl_3 shows "E".
                                if (planetData.length == 5){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt.setText(planetData[2]);
                                    hpt1.setText(planetData[3]);
                                    hpt3.setText(planetData[4]);
                                }
                                // With six tokens "A B C D E F": pl_2 shows "A B", pl_1 "D E",
                                // pl_tv "C" and pl_3 "F". C keeps its own cell while D and E share
                                // one.
                                if (planetData.length == 6){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[3]+" "+planetData[4]);
                                    hpt.setText(planetData[2]);
                                    hpt3.setText(planetData[5]);
                                }
                                // With seven tokens: pl_2 shows "A B C", pl_1 "D E", pl_tv "F" and
                                // pl_3 "G".
                                if (planetData.length == 7){
                                    hpt2.setText(planetData[0]+" "+planetData[1]+" "+planetData[2]);
                                    hpt1.setText(planetData[3]+" "+planetData[4]);
                                    hpt.setText(planetData[5]);
                                    hpt3.setText(planetData[6]);
                                }
                                // Beyond seven tokens, the whole raw string goes into pl_2. The
                                // other three cells are not written in this branch.
                                if (planetData.length>7){
                                    hpt2.setText(""+planetsString);
                                }
                                // In the overflow branch every cell in the list is resized,
                                // including cells that were not written, with hpt1's typeface as
                                // the basis.
                                for (  int j = 0; j<planets.size(); j++){
                                    planets.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt1.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The label's number is concatenated onto an empty string, so whatever type
                // getHouseNumber returns is shown as its string form.
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            case 1:
                ht = (TextView) v.findViewById(R.id.second_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.second_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.second_house_pl_2);
                hpt2 = (TextView) v.findViewById(R.id.second_house_pl_3);
                hpt4 = (TextView) v.findViewById(R.id.second_house_pl_4);
                // Second-house fill order: token 0 goes to second_house_pl_3 (hpt2), 1 to pl_tv, 2
                // to pl_2 (hpt1) and 3 to pl_4. In the fit case, the size uses hpt4's typeface.
                ArrayList<TextView> planets2nd = new ArrayList<>();
                planets2nd.add(hpt2);
                planets2nd.add(hpt);
                planets2nd.add(hpt1);
                planets2nd.add(hpt4);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 4) {
                                for (int j = 0; j < planets2nd.size(); j++) {
                                    if (j < planetData.length) {
                                        planets2nd.get(j).setText("" + planetData[j]);
                                        planets2nd.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt4.getTypeface(),textSize));
                                    } else {
                                        planets2nd.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five tokens "A B C D E": pl_tv shows "A B", pl_3 "C", pl_2 "D"
                                // and pl_4 "E".
                                if (planetData.length == 5){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt1.setText(planetData[3]);
                                    hpt4.setText(planetData[4]);
                                }
                                // Six tokens: pl_tv shows "A B", pl_3 "C F", pl_2 "D" and pl_4
                                // "E". The sixth token is appended to the cell holding the third,
                                // not placed in order.
                                if (planetData.length == 6){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[5]);
                                    hpt1.setText(planetData[3]);
                                    hpt4.setText(planetData[4]);
                                }
                                // Seven tokens: the same as for six, except that G joins D in
                                // pl_2, giving "D G".
                                if (planetData.length == 7){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[5]);
                                    hpt1.setText(planetData[3]+" "+planetData[6]);
                                    hpt4.setText(planetData[4]);
                                }
                                // Eight or more tokens go unsplit into pl_tv.
                                if (planetData.length>7){
                                    hpt.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets2nd.size(); j++){
                                    planets2nd.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt1.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            // The single view third_house_pl_tv takes the whole planet string unsplit, however
            // many tokens it has. Unlike the split houses, this is outside any try block, and the
            // sizes are set before the text.
            case 2:
                ht = (TextView) v.findViewById(R.id.third_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.third_house_pl_tv);
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                hpt.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                hpt.setText(houseInfo.getPlanets());
                break;
            case 3:
                ht = (TextView) v.findViewById(R.id.fourth_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.fourth_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.fourth_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.fourth_house_pl_2);
                hpt3 = (TextView) v.findViewById(R.id.fourth_house_pl_3);
                hpt4 = (TextView) v.findViewById(R.id.fourth_house_pl_4);
                // The fourth house has five cells, filled in the order pl_tv, pl_2, pl_3, pl_1,
                // pl_4, so up to five tokens go one per cell.
                ArrayList<TextView> planets4 = new ArrayList<>();
                planets4.add(hpt);
                planets4.add(hpt2);
                planets4.add(hpt3);
                planets4.add(hpt1);
                planets4.add(hpt4);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 5) {
                                for (int j = 0; j < planets4.size(); j++) {
                                    if (j < planetData.length) {
                                        planets4.get(j).setText("" + planetData[j]);
                                        planets4.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets4.get(j).setText("");
                                    }
                                }
                            } else {
                                // Six tokens "A B C D E F": pl_tv shows "A B", pl_2 "C", pl_3 "D",
                                // pl_1 "E" and pl_4 "F".
                                if (planetData.length == 6){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt3.setText(planetData[3]);
                                    hpt1.setText(planetData[4]);
                                    hpt4.setText(planetData[5]);
                                }
                                // Seven tokens: the same as for six, but G joins C, so pl_2 shows
                                // "C G".
                                if (planetData.length == 7){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[6]);
                                    hpt3.setText(planetData[3]);
                                    hpt1.setText(planetData[4]);
                                    hpt4.setText(planetData[5]);
                                }
                                // Eight or more tokens go unsplit into pl_tv.
                                if (planetData.length>7){
                                    hpt.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets4.size(); j++){
                                    planets4.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt1.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            // As in the third house, a single view takes the unsplit string. Here the number text
            // is set before its size, which gives the same result as the other order.
            case 4:
                ht = (TextView) v.findViewById(R.id.five_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.five_house_pl_tv);
                ht.setText(""+houseInfo.getHouseNumber());
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                hpt.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                hpt.setText(houseInfo.getPlanets());
                break;
            case 5:
                ht = (TextView) v.findViewById(R.id.six_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.six_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.six_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.six_house_pl_2);
                // The sixth house has three cells, filled in the order pl_1, pl_2, pl_tv.
                ArrayList<TextView> planets6 = new ArrayList<>();
                planets6.add(hpt1);
                planets6.add(hpt2);
                planets6.add(hpt);

                // The catch for this house has an empty body, so a failure here leaves nothing in
                // the log. The house number below is still written.
                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            // The string is split on single spaces, the same as in the other
                            // houses.
                            String[] planetData = houseInfo.getPlanets().split(" ");
                            if (planetData.length <= 3) {
                                for (int j = 0; j < planets6.size(); j++) {
                                    if (j < planetData.length) {
                                        planets6.get(j).setText("" + planetData[j]);
                                        planets6.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets6.get(j).setText("");
                                    }
                                }
                            } else {
                                // Four tokens "A B C D": pl_1 shows "A B", pl_2 "C" and pl_tv "D".
                                if (planetData.length == 4){
                                    hpt1.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt.setText(planetData[3]);
                                }
                                // Five tokens: pl_1 shows "A B", pl_2 "C E" and pl_tv "D".
                                if (planetData.length == 5){
                                    hpt1.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[4]);
                                    hpt.setText(planetData[3]);
                                }
                                // Six or more tokens go unsplit into pl_1.
                                if (planetData.length>5){
                                    hpt1.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets6.size(); j++){
                                    planets6.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt1.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            case 6:
                ht = (TextView) v.findViewById(R.id.seven_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.seven_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.seven_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.seven_house_pl_2);
                hpt3 = (TextView) v.findViewById(R.id.seven_house_pl_3);
                hpt4 = (TextView) v.findViewById(R.id.seven_house_pl_4);
                // The seventh house has five cells, filled in the order pl_1, pl_2, pl_3, pl_4,
                // pl_tv when the tokens fit.
                ArrayList<TextView> planets7th = new ArrayList<>();
                planets7th.add(hpt1);
                planets7th.add(hpt2);
                planets7th.add(hpt3);
                planets7th.add(hpt4);
                planets7th.add(hpt);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 5) {
                                for (int j = 0; j < planets7th.size(); j++) {
                                    if (j < planetData.length) {
                                        planets7th.get(j).setText("" + planetData[j]);
                                        planets7th.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets7th.get(j).setText("");
                                    }
                                }
                            } else {
                                // Six tokens "A B C D E F": pl_2 shows "A B", pl_1 "C", pl_3 "D",
                                // pl_4 "E" and pl_tv "F". pl_2 takes the pair even though pl_1 is
                                // filled first in the fit case.
                                if (planetData.length == 6){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[2]);
                                    hpt3.setText(planetData[3]);
                                    hpt4.setText(planetData[4]);
                                    hpt.setText(planetData[5]);
                                }
                                // Seven tokens: the same as for six, with G joining C, so pl_1
                                // shows "C G".
                                if (planetData.length == 7){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[2]+" "+planetData[6]);
                                    hpt3.setText(planetData[3]);
                                    hpt4.setText(planetData[4]);
                                    hpt.setText(planetData[5]);
                                }
                                // For "A B C D E F G H": hpt2 "A B", hpt1 "C G", hpt3 "D H", hpt4
                                // "E", hpt "F". Longer strings go unsplit into hpt2.
                                if (planetData.length == 8){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[2]+" "+planetData[6]);
                                    hpt3.setText(planetData[3]+" "+planetData[7]);
                                    hpt4.setText(planetData[4]);
                                    hpt.setText(planetData[5]);
                                }
                                if (planetData.length>8){
                                    hpt2.setText(""+planetsString);
                                }
                                // Here, as in the fit case, each cell's size is based on hpt's
                                // typeface.
                                for (  int j = 0; j<planets7th.size(); j++){
                                    planets7th.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            case 7:
                ht = (TextView) v.findViewById(R.id.eight_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.eight_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.eight_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.eight_house_pl_2);
                // The eighth house has three cells, filled in the order pl_1, pl_2, pl_tv when
                // there are at most three tokens.
                ArrayList<TextView> planets8 = new ArrayList<>();
                planets8.add(hpt1);
                planets8.add(hpt2);
                planets8.add(hpt);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 3) {
                                for (int j = 0; j < planets8.size(); j++) {
                                    if (j < planetData.length) {
                                        planets8.get(j).setText("" + planetData[j]);
                                        planets8.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets8.get(j).setText("");
                                    }
                                }
                            } else {
                                // Four tokens "A B C D": pl_2 shows "A B", pl_1 "C" and pl_tv "D".
                                if (planetData.length == 4){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[2]);
                                    hpt.setText(planetData[3]);
                                }
                                // Five tokens: pl_2 shows "A B", pl_1 "C D" and pl_tv "E".
                                if (planetData.length == 5){
                                    hpt2.setText(planetData[0]+" "+planetData[1]);
                                    hpt1.setText(planetData[2]+" "+planetData[3]);
                                    hpt.setText(planetData[4]);
                                }
                                // Six tokens: pl_2 shows "A B C", pl_1 "D E" and pl_tv "F".
                                if (planetData.length == 6){
                                    hpt2.setText(planetData[0]+" "+planetData[1]+" "+planetData[2]);
                                    hpt1.setText(planetData[3]+" "+planetData[4]);
                                    hpt.setText(planetData[5]);
                                }
                                // Seven or more tokens go unsplit into pl_2.
                                if (planetData.length>6){
                                    hpt2.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets8.size(); j++){
                                    planets8.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            // As in the third house, one view takes the unsplit planet string.
            case 8:
                ht = (TextView) v.findViewById(R.id.nine_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.nine_house_pl_tv);
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                hpt.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                hpt.setText(houseInfo.getPlanets());
                break;
            case 9:
                ht = (TextView) v.findViewById(R.id.ten_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.ten_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.ten_house_pl_1);
                hpt2 = (TextView) v.findViewById(R.id.ten_house_pl_2);
                hpt3 = (TextView) v.findViewById(R.id.ten_house_pl_3);
                hpt4 = (TextView) v.findViewById(R.id.ten_house_pl_4);
                // The tenth house fills pl_4, pl_2, pl_tv, pl_3, pl_1 in that order. With "A B", A
                // lands in ten_house_pl_4 and B in pl_2, and the other three cells are set empty.
                ArrayList<TextView> planets10 = new ArrayList<>();
                planets10.add(hpt4);
                planets10.add(hpt2);
                planets10.add(hpt);
                planets10.add(hpt3);
                planets10.add(hpt1);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 5) {
                                for (int j = 0; j < planets10.size(); j++) {
                                    if (j < planetData.length) {
                                        planets10.get(j).setText("" + planetData[j]);
                                        planets10.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets10.get(j).setText("");
                                    }
                                }
                            } else {
                                // Six tokens "A B C D E F": pl_4 shows "A B", pl_2 "C", pl_tv "D",
                                // pl_3 "E" and pl_1 "F".
                                if (planetData.length == 6){
                                    hpt4.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt.setText(planetData[3]);
                                    hpt3.setText(planetData[4]);
                                    hpt1.setText(planetData[5]);
                                }
                                // Seven tokens: the same as for six, with G joining C in pl_2.
                                if (planetData.length == 7){
                                    hpt4.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[6]);
                                    hpt.setText(planetData[3]);
                                    hpt3.setText(planetData[4]);
                                    hpt1.setText(planetData[5]);
                                }
                                // Eight tokens: G joins C in pl_2 and H joins D in pl_tv, giving
                                // "C G" and "D H".
                                if (planetData.length == 8){
                                    hpt4.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[6]);
                                    hpt.setText(planetData[3]+" "+planetData[7]);
                                    hpt3.setText(planetData[4]);
                                    hpt1.setText(planetData[5]);
                                }
                                // Nine or more tokens go unsplit into pl_4.
                                if (planetData.length>8){
                                    hpt4.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets10.size(); j++){
                                    planets10.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;
            // As in the third house, one view takes the unsplit planet string.
            case 10:
                ht = (TextView) v.findViewById(R.id.eleven_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.eleven_house_pl_tv);
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                hpt.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                hpt.setText(houseInfo.getPlanets());
                break;

            case 11:
                ht = (TextView) v.findViewById(R.id.twelve_house_num_tv);
                hpt = (TextView) v.findViewById(R.id.twelve_house_pl_tv);
                hpt1 = (TextView) v.findViewById(R.id.twelve_house_pl_2);
                hpt2 = (TextView) v.findViewById(R.id.twelve_house_pl_3);
                hpt3 = (TextView) v.findViewById(R.id.twelve_house_pl_4);
                // The twelfth house fills pl_2 (hpt1), pl_3 (hpt2), pl_tv and pl_4 (hpt3), so up
                // to four tokens go one per cell in that order.
                ArrayList<TextView> planets12 = new ArrayList<>();
                planets12.add(hpt1);
                planets12.add(hpt2);
                planets12.add(hpt);
                planets12.add(hpt3);

                try{
                    String planetsString = houseInfo.getPlanets();
                    if (planetsString!=null){
                        if (planetsString.length()!=0) {
                            String[] planetData = planetsString.split(" ");
                            if (planetData.length <= 4) {
                                for (int j = 0; j < planets12.size(); j++) {
                                    if (j < planetData.length) {
                                        planets12.get(j).setText("" + planetData[j]);
                                        planets12.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                    } else {
                                        planets12.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five tokens "A B C D E": pl_tv shows "A B", pl_3 "C", pl_4 "D"
                                // and pl_2 "E".
                                if (planetData.length == 5){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt3.setText(planetData[3]);
                                    hpt1.setText(planetData[4]);
                                }
                                // Six tokens: the same as for five, except that F joins D, so pl_4
                                // shows "D F".
                                if (planetData.length == 6){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]);
                                    hpt3.setText(planetData[3]+" "+planetData[5]);
                                    hpt1.setText(planetData[4]);
                                }
                                // For "A B C D E F G": hpt "A B", hpt2 "C G", hpt3 "D F", hpt1
                                // "E". More than seven tokens go unsplit into hpt.
                                if (planetData.length == 7){
                                    hpt.setText(planetData[0]+" "+planetData[1]);
                                    hpt2.setText(planetData[2]+" "+planetData[6]);
                                    hpt3.setText(planetData[3]+" "+planetData[5]);
                                    hpt1.setText(planetData[4]);
                                }
                                if (planetData.length>7){
                                    hpt.setText(""+planetsString);
                                }
                                for (  int j = 0; j<planets12.size(); j++){
                                    planets12.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(hpt.getTypeface(),textSize));
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    // The result of getMessage is not used, so nothing is logged when this house's
                    // planet step throws.
                    e.getMessage();
                }
                ht.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(ht.getTypeface(),textSize));
                ht.setText(""+houseInfo.getHouseNumber());
                break;

        }
    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflater creates no LayoutParams from the layout root's layout_
        // attributes. The height of parent_ll is set in code in onViewCreated.
        return inflater.inflate(R.layout.common_kundli_chart, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The full pixel size of the default display is read through WindowManager. This must
        // happen before fillHouses, because the text size is computed from screenHeight.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The text is written before the container is resized. Neither step uses the other's
        // result: one reads screenHeight and the other reads screenWidth.
        fillHouses(view);
        LinearLayout llchart= (LinearLayout) view.findViewById(R.id.parent_ll);
        // The cast requires parent_ll's layout params to be LinearLayout.LayoutParams, which is
        // the case when its parent is a LinearLayout. Otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llchart.getLayoutParams();
        // The container is made as tall as the screen is wide, so a 1080x1920 display gives a
        // 1080-pixel-tall chart. Passing the params back through setLayoutParams makes the new
        // height take effect on the next layout.
        layoutParams.height = screenWidth;
        llchart.setLayoutParams(layoutParams);
    }
}
