/*
 * Fills one chart screen: it inflates a shared chart layout, reads the display size, and writes
 * each house's number and space-separated planet string into fixed TextViews. onViewCreated stores
 * the screen size before calling populateHouses, because every text size there is derived from
 * screenHeight, and then sets the chart container's height to the screen width. populateHouses
 * passes the string from getChartData(3) to getHouses and maps list positions 0 to 11 onto named
 * views. Multi-view houses put one token per view until tokens outnumber views, then use
 * hand-placed groupings, and past a per-house limit show the whole string in one view.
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
 * Fragment that shows the chart built from getChartData(3); all of its work happens in
 * onViewCreated, and its state is the screen size plus the model from the latest populateHouses
 * call.
 */
public class KundliChartFragment10 extends Fragment {

    /**
     * Screen width in pixels, set in onViewCreated and used there as the chart container's height;
     * it is 0 until then.
     */
    private int screenWidth;
    /**
     * Screen height in pixels; populateHouses derives its maximum text size from it, so it must be
     * set before that call.
     */
    private int screenHeight;
    /**
     * Typed as PanchangData; populateHouses replaces it with a new KundliCalculator on every call,
     * so it holds the model of the latest fill.
     */
    PanchangData chartModel;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; all
     * setup waits for the view callbacks.
     */
    public KundliChartFragment10() {
    }

    /**
     * Writes each house's number and planet text into the views under viewHolder, which must be
     * the inflated chart layout, since every findViewById result is used without a null check. The
     * i-th list entry goes to the i-th house's views whatever its own house number is, so list
     * order alone decides placement.
     */
    private void populateHouses(View viewHolder) {
        // Upper bound passed to fitTextSize for every view: 3.5% of the screen height, truncated
        // by the int cast. A 1920 px high screen gives 6720 / 100 = 67.2, so 67.
        int maxSizeCanHave = (int)(screenHeight * 3.5f / 100);

        // Clears a static flag on KundliChartFragment2 before this chart is built.
        KundliChartFragment2.chartLoaded = false;
        // The model is created fresh on each call; getChartData(3) returns the string that
        // getHouses then expands into the ordered house list.
        chartModel = new KundliCalculator();
        String chartType = chartModel.getChartData(3);
        ArrayList<HouseInfo> housesList = chartModel.getHouses(chartType);
        // Entries past index 11 match no case and are skipped; a list with fewer than twelve
        // entries leaves the remaining houses' views with their layout text.
        for(int i = 0; i < housesList.size(); i++){
            HouseInfo house = housesList.get(i);
            // Positions 2, 4, 8 and 10 use one planet view holding the full string; the others
            // spread the string over three to five views by rules that differ per house.
            switch (i){
                case 0: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.first_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.first_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.first_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.first_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.first_house_pl_3);

                    // Fill order for up to four tokens: tvpl, tv2pl, tv1pl, tv3pl. Two tokens A B
                    // give tvpl A and tv2pl B, and clear tv1pl and tv3pl.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tvpl);
                    tvsList.add(tv2pl);
                    tvsList.add(tv1pl);
                    tvsList.add(tv3pl);
                    try {
                        String housePlanets= house.getPlanets();
                        // A null or empty planet string skips all planet views, leaving their
                        // layout text, but the house number below is still set.
                        if (housePlanets != null && housePlanets.length() != 0) {
                            // Splitting on a single space keeps empty tokens between doubled
                            // spaces, so A, two spaces, B yields three tokens that count toward
                            // the grouping limits; trailing empty tokens are dropped.
                            String[] planets = housePlanets.split(" ");
                            // Only more tokens than views, five or more here, reach the
                            // hand-placed groupings; each length matches at most one of the if
                            // blocks below.
                            if (planets.length > 4) {
                                // Five tokens A..E: tv2pl A B, tvpl C, tv1pl D, tv3pl E.
                                if (planets.length == 5) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tvpl.setText(planets[2]);
                                    tv1pl.setText(planets[3]);
                                    tv3pl.setText(planets[4]);
                                }
                                // Six tokens A..F: tv2pl A B, tvpl C, tv1pl D E, tv3pl F.
                                if (planets.length == 6) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[3] + " " + planets[4]);
                                    tvpl.setText(planets[2]);
                                    tv3pl.setText(planets[5]);
                                }
                                // Seven tokens A..G: tv2pl takes three, A B C, then tv1pl D E,
                                // tvpl F, tv3pl G.
                                if (planets.length == 7) {
                                    tv2pl.setText(planets[0] + " " + planets[1] + " " + planets[2]);
                                    tv1pl.setText(planets[3] + " " + planets[4]);
                                    tvpl.setText(planets[5]);
                                    tv3pl.setText(planets[6]);
                                }
                                // Eight or more tokens: the whole string goes to tv2pl, and the
                                // other three views are not written in this pass.
                                if(planets.length > 7) {
                                    tv2pl.setText(housePlanets + "");
                                }
                                // In the grouped branch all four views get a size from tv1pl's
                                // typeface, including any that were not written.
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv1pl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                // With no more tokens than views, token a goes to the a-th view in
                                // tvsList, sized from tvpl's typeface; views past the token count
                                // are emptied but keep their current size.
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        // Any exception from parsing or view updates is printed and swallowed, so
                        // the house number below is still shown.
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The number view is sized and filled after the try block, so it runs whatever
                    // happened to the planet text.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(house.getHouseNumber()+"");
                    break;
                }
                case 1: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.second_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.second_house_pl_tv);

                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.second_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.second_house_pl_3);
                    TextView tv4pl = (TextView)viewHolder.findViewById(R.id.second_house_pl_4);

                    // Fill order for up to four tokens differs from position 0: tv3pl, tvpl,
                    // tv2pl, tv4pl.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv3pl);
                    tvsList.add(tvpl);
                    tvsList.add(tv2pl);
                    tvsList.add(tv4pl);
                    try {
                        String housePlanets= house.getPlanets();
                        if (housePlanets != null && housePlanets.length() != 0) {
                            String[] planets = housePlanets.split(" ");
                            // Grouping starts at five tokens, and tvpl always takes the first two.
                            if (planets.length > 4) {
                                // Five tokens A..E: tvpl A B, tv3pl C, tv2pl D, tv4pl E.
                                if (planets.length == 5) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2]);
                                    tv2pl.setText(planets[3]);
                                    tv4pl.setText(planets[4]);
                                }
                                // Six tokens: the sixth joins the third, so tv3pl shows C F while
                                // tv2pl and tv4pl keep D and E.
                                if (planets.length == 6) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2] + " " + planets[5]);
                                    tv2pl.setText(planets[3]);
                                    tv4pl.setText(planets[4]);
                                }
                                // Seven tokens: G joins D, giving tvpl A B, tv3pl C F, tv2pl D G,
                                // tv4pl E.
                                if (planets.length == 7) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2] + " " + planets[5]);
                                    tv2pl.setText(planets[3] + " " + planets[6]);
                                    tv4pl.setText(planets[4]);
                                }
                                // Eight or more tokens go whole into tvpl.
                                if(planets.length > 7) {
                                    tvpl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    // Sizes in this branch come from tv2pl's typeface, and in the
                                    // fill branch from tv4pl's.
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv2pl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv4pl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(""+house.getHouseNumber());
                    break;
                }
                case 2: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.third_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.third_house_pl_tv);

                    // A single planet view takes the whole unsplit string, so there is no token
                    // limit or grouping; getPlanets is used as returned, with no null or empty
                    // check.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tvpl.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));

                    tv.setText(""+house.getHouseNumber());
                    tvpl.setText(house.getPlanets());
                    break;
                }
                case 3: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.fourth_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.fourth_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.fourth_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.fourth_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.fourth_house_pl_3);
                    TextView tv4pl = (TextView)viewHolder.findViewById(R.id.fourth_house_pl_4);

                    // Five views in this house; up to five tokens fill tvpl, tv2pl, tv3pl, tv1pl,
                    // tv4pl in that order.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tvpl);
                    tvsList.add(tv2pl);
                    tvsList.add(tv3pl);
                    tvsList.add(tv1pl);
                    tvsList.add(tv4pl);

                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            String[] planetsName = housePlanets.split(" ");
                            // Grouping begins only above five tokens.
                            if(planetsName.length > 5) {
                                // Six tokens A..F: tvpl A B, then C, D, E, F one each in tv2pl,
                                // tv3pl, tv1pl, tv4pl.
                                if(planetsName.length == 6){
                                    tvpl.setText(planetsName[0] + " " + planetsName[1]);
                                    tv2pl.setText(planetsName[2]);
                                    tv3pl.setText(planetsName[3]);
                                    tv1pl.setText(planetsName[4]);
                                    tv4pl.setText(planetsName[5]);
                                }
                                // Seven tokens: G is appended to tv2pl, giving C G; the rest match
                                // the six-token layout.
                                if(planetsName.length == 7){
                                    tvpl.setText(planetsName[0] + " " + planetsName[1]);
                                    tv2pl.setText(planetsName[2] + " " + planetsName[6]);
                                    tv3pl.setText(planetsName[3]);
                                    tv1pl.setText(planetsName[4]);
                                    tv4pl.setText(planetsName[5]);
                                }
                                // Eight or more tokens: tvpl gets the whole string.
                                if(planetsName.length > 7){
                                    tvpl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    // Sized from tv1pl's typeface here, but from tvpl's in the
                                    // fill branch.
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv1pl.getTypeface(), maxSizeCanHave));
                                }
                            } else{
                                for (int a = 0; a < tvsList.size(); a++){
                                    if(a < planetsName.length) {
                                        tvsList.get(a).setText(planetsName[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    }else{
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(""+house.getHouseNumber());
                    break;
                }
                case 4: {

                    TextView tv = (TextView)viewHolder.findViewById(R.id.five_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.five_house_pl_tv);

                    // Here the number is set before sizing; both views still get a size from their
                    // own typeface.
                    tv.setText(""+house.getHouseNumber());

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tvpl.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));

                    tvpl.setText(house.getPlanets());
                    break;
                }
                case 5: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.six_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.six_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.six_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.six_house_pl_2);

                    // Three views; up to three tokens fill tv1pl, tv2pl, tvpl in order.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv1pl);
                    tvsList.add(tv2pl);
                    tvsList.add(tvpl);

                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            // getPlanets is called again for the split rather than reusing
                            // housePlanets, so the split runs on a second result of the call.
                            String[] planets = house.getPlanets().split(" ");
                            // Grouping starts at four tokens.
                            if (planets.length > 3) {
                                // Four tokens A..D: tv1pl A B, tv2pl C, tvpl D.
                                if (planets.length == 4) {
                                    tv1pl.setText(planets[0] + " " + planets[1]);
                                    tv2pl.setText(planets[2]);
                                    tvpl.setText(planets[3]);
                                }
                                // Five tokens: E joins C, giving tv1pl A B, tv2pl C E, tvpl D.
                                if (planets.length == 5) {
                                    tv1pl.setText(planets[0] + " " + planets[1]);
                                    tv2pl.setText(planets[2] + " " + planets[4]);
                                    tvpl.setText(planets[3]);
                                }
                                // Six or more tokens go whole into tv1pl.
                                if(planets.length > 5) {
                                    tv1pl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv1pl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                    }
                    // The catch above is empty and prints nothing; the number is still set here.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(""+house.getHouseNumber()+"");
                    break;
                }
                case 6: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.seven_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.seven_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.seven_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.seven_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.seven_house_pl_3);
                    TextView tv4pl = (TextView)viewHolder.findViewById(R.id.seven_house_pl_4);

                    // Up to five tokens fill tv1pl, tv2pl, tv3pl, tv4pl, tvpl in order, while the
                    // grouped layouts below put the first pair in tv2pl.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv1pl);
                    tvsList.add(tv2pl);
                    tvsList.add(tv3pl);
                    tvsList.add(tv4pl);
                    tvsList.add(tvpl);


                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            String[] planets = housePlanets.split(" ");
                            // This house has five views, and up to eight tokens are placed by
                            // hand. More than eight tokens put the whole string into tv2pl alone.
                            if (planets.length > 5) {
                                // Six tokens A..F: tv2pl A B, tv1pl C, tv3pl D, tv4pl E, tvpl F.
                                if (planets.length == 6) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[2]);
                                    tv3pl.setText(planets[3]);
                                    tv4pl.setText(planets[4]);
                                    tvpl.setText(planets[5]);
                                }
                                // Seven tokens: G is appended to tv1pl, making C G.
                                if (planets.length == 7) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[2] + " " + planets[6]);
                                    tv3pl.setText(planets[3]);
                                    tv4pl.setText(planets[4]);
                                    tvpl.setText(planets[5]);
                                }
                                // Eight tokens A..H: tv2pl A B, tv1pl C G, tv3pl D H, tv4pl E,
                                // tvpl F.
                                if (planets.length == 8) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[2] + " " + planets[6]);
                                    tv3pl.setText(planets[3] + " " + planets[7]);
                                    tv4pl.setText(planets[4]);
                                    tvpl.setText(planets[5]);
                                }
                                if(planets.length > 8) {
                                    tv2pl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    // All five views are sized from tvpl's typeface in both
                                    // branches of this house.
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(house.getHouseNumber()+"");
                    break;
                }
                case 7: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.eight_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.eight_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.eight_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.eight_house_pl_2);

                    // Three views; up to three tokens fill tv1pl, tv2pl, tvpl in order.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv1pl);
                    tvsList.add(tv2pl);
                    tvsList.add(tvpl);

                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            String[] planets = housePlanets.split(" ");
                            if (planets.length > 3) {
                                // Four tokens A..D: tv2pl A B, tv1pl C, tvpl D.
                                if (planets.length == 4) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[2]);
                                    tvpl.setText(planets[3]);
                                }
                                // Five tokens A..E: tv2pl A B, tv1pl C D, tvpl E.
                                if (planets.length == 5) {
                                    tv2pl.setText(planets[0] + " " + planets[1]);
                                    tv1pl.setText(planets[2] + " " + planets[3]);
                                    tvpl.setText(planets[4]);
                                }
                                // Six tokens: tv2pl takes three, A B C, then tv1pl D E, tvpl F.
                                if (planets.length == 6) {
                                    tv2pl.setText(planets[0] + " " + planets[1] + " " + planets[2]);
                                    tv1pl.setText(planets[3] + " " + planets[4]);
                                    tvpl.setText(planets[5]);
                                }
                                // Seven or more tokens go whole into tv2pl; the other two views
                                // are not written in this pass.
                                if (planets.length > 6) {
                                    tv2pl.setText(housePlanets);
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                }
                            } else{
                                for(int a = 0; a < tvsList.size(); a++){
                                    if(a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else{
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(house.getHouseNumber()+"");
                    break;
                }
                case 8: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.nine_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.nine_house_pl_tv);

                    // Single-view house like positions 2, 4 and 10; the string is shown exactly as
                    // returned.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tvpl.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));

                    tv.setText(house.getHouseNumber()+"");

                    tvpl.setText(house.getPlanets());
                    break;
                }
                case 9: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.ten_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.ten_house_pl_tv);

                    TextView tv1pl = (TextView)viewHolder.findViewById(R.id.ten_house_pl_1);
                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.ten_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.ten_house_pl_3);
                    TextView tv4pl = (TextView)viewHolder.findViewById(R.id.ten_house_pl_4);

                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv4pl);
                    tvsList.add(tv2pl);
                    tvsList.add(tvpl);
                    tvsList.add(tv3pl);
                    tvsList.add(tv1pl);

                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            String[] planets = housePlanets.split(" ");
                            // Five views are filled in list order: tv4pl, tv2pl, tvpl, tv3pl,
                            // tv1pl. Grouping starts above five tokens. More than eight tokens
                            // put the whole string into tv4pl alone.
                            if (planets.length > 5) {
                                // Six tokens A..F: tv4pl A B, then C, D, E, F one each in tv2pl,
                                // tvpl, tv3pl, tv1pl.
                                if (planets.length == 6) {
                                    tv4pl.setText(planets[0] + " " + planets[1]);
                                    tv2pl.setText(planets[2]);
                                    tvpl.setText(planets[3]);
                                    tv3pl.setText(planets[4]);
                                    tv1pl.setText(planets[5]);
                                }
                                if (planets.length == 7) {
                                    tv4pl.setText(planets[0] + " " + planets[1]);
                                    tv2pl.setText(planets[2] + " " + planets[6]);
                                    tvpl.setText(planets[3]);
                                    tv3pl.setText(planets[4]);
                                    tv1pl.setText(planets[5]);
                                }
                                // Eight tokens A..H: tv4pl A B, tv2pl C G, tvpl D H, tv3pl E,
                                // tv1pl F.
                                if (planets.length == 8) {
                                    tv4pl.setText(planets[0] + " " + planets[1]);
                                    tv2pl.setText(planets[2] + " " + planets[6]);
                                    tvpl.setText(planets[3] + " " + planets[7]);
                                    tv3pl.setText(planets[4]);
                                    tv1pl.setText(planets[5]);
                                }
                                if(planets.length > 8) {
                                    tv4pl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(house.getHouseNumber()+"");
                    break;
                }
                case 10: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.eleven_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.eleven_house_pl_tv);

                    // Same single-view handling as positions 2, 4 and 8.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tvpl.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));

                    tv.setText(house.getHouseNumber()+"");
                    tvpl.setText(house.getPlanets());
                    break;
                }
                case 11: {
                    TextView tv = (TextView)viewHolder.findViewById(R.id.twelve_house_num_tv);
                    TextView tvpl = (TextView)viewHolder.findViewById(R.id.twelve_house_pl_tv);

                    TextView tv2pl = (TextView)viewHolder.findViewById(R.id.twelve_house_pl_2);
                    TextView tv3pl = (TextView)viewHolder.findViewById(R.id.twelve_house_pl_3);
                    TextView tv4pl = (TextView)viewHolder.findViewById(R.id.twelve_house_pl_4);

                    // Up to four tokens fill tv2pl, tv3pl, tvpl, tv4pl in that order.
                    ArrayList<TextView> tvsList = new ArrayList<TextView>();
                    tvsList.add(tv2pl);
                    tvsList.add(tv3pl);
                    tvsList.add(tvpl);
                    tvsList.add(tv4pl);

                    try {
                        String housePlanets= house.getPlanets();
                        if(housePlanets != null && housePlanets.length() != 0) {
                            String[] planets = housePlanets.split(" ");
                            // This house has four views, and five to seven tokens are grouped.
                            // Seven tokens A..G give tvpl "A B", tv3pl "C G", tv4pl "D F" and
                            // tv2pl "E". Eight or more tokens put the whole string into tvpl alone.
                            if (planets.length > 4) {
                                // Five tokens A..E: tvpl A B, tv3pl C, tv4pl D, tv2pl E.
                                if (planets.length == 5) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2]);
                                    tv4pl.setText(planets[3]);
                                    tv2pl.setText(planets[4]);
                                }
                                // Six tokens: F joins D, giving tv4pl D F, with tvpl A B, tv3pl C,
                                // tv2pl E.
                                if (planets.length == 6) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2]);
                                    tv4pl.setText(planets[3] + " " + planets[5]);
                                    tv2pl.setText(planets[4]);
                                }
                                if (planets.length == 7) {
                                    tvpl.setText(planets[0] + " " + planets[1]);
                                    tv3pl.setText(planets[2] + " " + planets[6]);
                                    tv4pl.setText(planets[3] + " " + planets[5]);
                                    tv2pl.setText(planets[4]);
                                }
                                if(planets.length > 7) {
                                    tvpl.setText(housePlanets + "");
                                }
                                for(int a = 0 ; a < tvsList.size(); a++){
                                    tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                }
                            } else {
                                for (int a = 0; a < tvsList.size(); a++) {
                                    if (a < planets.length) {
                                        tvsList.get(a).setText(planets[a] + "");
                                        tvsList.get(a).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvpl.getTypeface(), maxSizeCanHave));
                                    } else {
                                        tvsList.get(a).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        // The message is read and discarded, so nothing is logged; the number
                        // below is still set.
                        e.getMessage();
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(tv.getTypeface(), maxSizeCanHave));
                    tv.setText(""+house.getHouseNumber());
                    break;
                }
            }


        }
    }

    /**
     * Inflates the shared chart layout without attaching it; with a null root the root's layout
     * attributes get no parameters from container, and the fragment framework adds the returned
     * view to its container.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         /* Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.common_kundli_chart, null);
        return view;
    }

    /**
     * Runs once the view exists: reads the display size, fills the houses, then resizes the chart
     * container. The size must be read first, because populateHouses computes every text size from
     * screenHeight.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics through the activity's window service, which needs
        // the fragment to be attached so getActivity is non-null.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        populateHouses(view);

        // parent_ll's layout params are cast to LinearLayout params, so its parent in the layout
        // must be a LinearLayout or the cast throws.
        LinearLayout rl = (LinearLayout) view.findViewById(R.id.parent_ll);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Height becomes the screen width in pixels, so a 1080 px wide screen gives a 1080 px tall
        // chart container.
        params1.height = screenWidth;
        rl.setLayoutParams(params1);
    }
}
