/*
 * Draws a chart of twelve houses for the current kundli session and fills a planet list in the
 * host activity. onAttach stores the context first. onViewCreated then reads the screen size and
 * calls fillHouses. fillHouses binds the planet RecyclerView, asks a KundliCalculator for house
 * text, parses it into HouseInfo entries and writes each house's number and planet names into that
 * house's text views, with text sized from the screen height. onViewCreated also stores the
 * activity's scroll view, which onResume scrolls back to the top. The static isActive flag is true
 * from onViewCreated until onDestroyView.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenrivik.mpanchang.adapter.PlanetListAdapter;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

/**
 * Retained fragment whose layout holds fixed text views for each of the twelve houses. House index
 * 0 to 11 in the parsed list picks which group of views a house is written into.
 */
public class LaganChartFragment extends Fragment {
    /**
     * Assigned a new KundliCalculator on every fillHouses call and used only there, to get and
     * parse the house text.
     */
    PanchangData dataSource;
    NestedScrollView scrollView;
    /**
     * Screen size in pixels, read in onViewCreated before fillHouses runs. The width sets the
     * chart container's height, and the height sets the base text size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set in onAttach. It must be set before onViewCreated, because it supplies the WINDOW_SERVICE
     * lookup and AppConfig.load.
     */
    Context context;

    /**
     * Empty public constructor, needed because Android re-creates fragments by reflection. Pass no
     * arguments through it.
     */
    public LaganChartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment manager adds the inflated view to the container
        // itself.
        return inflater.inflate(R.layout.lagan_chart_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attaching context for later use in onViewCreated and fillHouses, which run
        // after attach.
        this.context = context;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Raised before any other work, so isActive reads true even if a later step in this method
        // throws.
        LaganChartFragment.isActive = true;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Runs before the chart container is resized. The height change below only affects layout,
        // not the text written here.
        fillHouses(view);
        // The scroll view is stored because onResume() uses it, so onResume() depends on
        // onViewCreated having run first.
        scrollView = (NestedScrollView) getActivity().findViewById(R.id.lagan_scroll_nsv);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.parent_ll);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
        // Sets the chart container's height to the screen width in pixels. On a 1080-pixel-wide
        // screen the container is 1080 pixels tall, whatever its width.
        params.height = screenWidth;
        ll.setLayoutParams(params);
        // Keeps this instance across configuration changes, so fields such as context and
        // screenWidth survive until onViewCreated overwrites them.
        setRetainInstance(true);
    }

    /**
     * Static, so it is shared by all instances and readable without a reference to one. It is set
     * true in onViewCreated and false in onDestroyView.
     */
    public static boolean isActive = false;

    // Fills the twelve houses of the chart; when a house holds more planets than it has
    // text views, several planet names share one view.
    private void fillHouses(View view) {
        KundliSession session = KundliSession.getInstance();
        // Base text size is 3.5 percent of the screen height, truncated to an int. For example,
        // 1920 * 3.5 / 100 = 67.2, which becomes 67 pixels before fitTextSize adjusts it for a
        // typeface.
        int textSize = (int) (screenHeight * 3.5f / 100);
        // Resets this static flag on the other chart fragment each time this chart is filled.
        KundliChartFragment2.chartLoaded = false;
        // init runs before load, and load reads from the stored context. AppConfig.settings is
        // read on the next line, so both calls must come first.
        AppConfig.init();
        AppConfig.load(context);
        RecyclerView planetsListView = (RecyclerView) getActivity().findViewById(R.id.recyclerview_planets);
         // The planet list is built from the session's entries and the loaded settings. The
         // RecyclerView is found in the activity, not in this fragment's view, so it must already
         // be in the activity layout.
         PlanetListAdapter planetsListAdapter = new PlanetListAdapter(getActivity(), AppConfig.settings, session.getData().getEntries());
        planetsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        planetsListView.setAdapter(planetsListAdapter);
        // Forces a full redraw of the list after setting the adapter. This matters when fillHouses
        // runs again for a retained instance.
        planetsListAdapter.notifyDataSetChanged();
        // Starts empty, so if getHouseText returns null the loop below does nothing and every
        // house view keeps its layout text.
        ArrayList<HouseInfo> houses = new ArrayList<HouseInfo>();
        // A new calculator is created on every fill, so no house data carries over from an earlier
        // call.
        this.dataSource = new KundliCalculator();
        String houseStr = this.dataSource.getHouseText(0);
        if (houseStr != null) {
            houses = this.dataSource.parseHouses(houseStr);
        }
        // Position in the parsed list decides the house. Cases 0 to 11 cover twelve entries, and
        // any further entries match no case and are skipped. If there are fewer than twelve, the
        // remaining house views are left as the layout defines them.
        for (int i = 0; i < houses.size(); i++) {
            HouseInfo house = (HouseInfo) houses.get(i);
            ArrayList<TextView> pl;
            String[] tempPl;
            switch (i) {
                case 0:
                    TextView fNumTV = (TextView) view.findViewById(R.id.first_house_num_tv);
                    TextView fP1TV = (TextView) view.findViewById(R.id.first_house_pl_tv);
                    TextView fP2TV = (TextView) view.findViewById(R.id.first_house_pl_1);
                    TextView fP3TV = (TextView) view.findViewById(R.id.first_house_pl_2);
                    TextView fP4TV = (TextView) view.findViewById(R.id.first_house_pl_3);

                    // Slot order sets which view gets which planet token. The first token goes to
                    // first_house_pl_tv, the second to pl_2, the third to pl_1 and the fourth to
                    // pl_3, which differs from the id numbering.
                    pl = new ArrayList<TextView>();

                    pl.add(fP1TV);
                    pl.add(fP3TV);
                    pl.add(fP2TV);
                    pl.add(fP4TV);

                    try {
                        String planets = house.getPlanets();
                        // With null or empty planets the planet views are neither written nor
                        // resized. The house number below is still set.
                        if (planets != null && planets.length() != 0) {
                            // Splits on single spaces. A double space yields an empty token that
                            // takes a slot of its own, and trailing spaces are dropped by
                            // String.split.
                            tempPl = planets.split(" ");
                            // Up to four tokens fit one per view. Slots past the token count are
                            // cleared, so text from an earlier fill does not stay behind.
                            if (tempPl.length <= 4) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        // Text size is fitted to fP1TV's typeface for every view.
                                        // Only filled slots are resized, and a cleared slot keeps
                                        // its previous size.
                                        float t = TextSizeUtils.fitTextSize(fP1TV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }

                            } else {

                                // With more tokens than views, some views hold two or three names.
                                // For "A B C D E": pl_2 shows "A B", pl_tv shows "C", pl_1 shows
                                // "D" and pl_3 shows "E".
                                if (tempPl.length == 5) {
                                    fP3TV.setText(tempPl[0] + " " + tempPl[1]);
                                    fP1TV.setText(tempPl[2]);
                                    fP2TV.setText(tempPl[3]);
                                    fP4TV.setText(tempPl[4]);
                                }
                                // For "A B C D E F": pl_2 shows "A B", pl_1 shows "D E", pl_tv
                                // shows "C" and pl_3 shows "F".
                                if (tempPl.length == 6) {
                                    fP3TV.setText(tempPl[0] + " " + tempPl[1]);
                                    fP2TV.setText(tempPl[3] + " " + tempPl[4]);
                                    fP1TV.setText(tempPl[2]);
                                    fP4TV.setText(tempPl[5]);
                                }
                                // For "A B C D E F G": pl_2 shows "A B C", pl_1 shows "D E", pl_tv
                                // shows "F" and pl_3 shows "G".
                                if (tempPl.length == 7) {
                                    fP3TV.setText(tempPl[0] + " " + tempPl[1] + " " + tempPl[2]);
                                    fP2TV.setText(tempPl[3] + " " + tempPl[4]);
                                    fP1TV.setText(tempPl[5]);
                                    fP4TV.setText(tempPl[6]);
                                }

                                // Past seven tokens, the whole planets string goes into pl_2
                                // alone. No other view of this house is written in this branch.
                                if (tempPl.length > 7) {
                                    fP3TV.setText("" + planets);
                                }

                                // In the overflow branch all four views are resized, including any
                                // this branch did not write.
                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(fP2TV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while writing planets is printed and swallowed, so the
                        // house number below is still written.
                        ThrowableExtension.printStackTrace(e);
                    }


                    // The house number gets its own fitted size from its own typeface, separate
                    // from the planet views.
                    fNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fNumTV.getTypeface(), textSize));
                    fNumTV.setText("" + house.getNumber());

                    break;
                case 1:
                    TextView sNumTV = (TextView) view.findViewById(R.id.second_house_num_tv);
                    TextView sP1TV = (TextView) view.findViewById(R.id.second_house_pl_tv);
                    TextView sP2TV = (TextView) view.findViewById(R.id.second_house_pl_3);
                    TextView sP3TV = (TextView) view.findViewById(R.id.second_house_pl_2);
                    TextView sP4TV = (TextView) view.findViewById(R.id.second_house_pl_4);

                    // Fill order is pl_3, pl_tv, pl_2, pl_4. So for "A B" the first token goes to
                    // second_house_pl_3 and the second to second_house_pl_tv.
                    pl = new ArrayList<TextView>();
                    pl.add(sP2TV);
                    pl.add(sP1TV);
                    pl.add(sP3TV);
                    pl.add(sP4TV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            // At or under four tokens, each goes to its own slot, sized from
                            // sP4TV's typeface. Unused slots are emptied.
                            if (tempPl.length <= 4) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(sP4TV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D E": pl_tv shows "A B", pl_3 shows "C", pl_2 shows
                                // "D" and pl_4 shows "E".
                                if (tempPl.length == 5) {
                                    sP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    sP2TV.setText(tempPl[2]);
                                    sP3TV.setText(tempPl[3]);
                                    sP4TV.setText(tempPl[4]);
                                }
                                // With six tokens the last one is paired with the third. For "A B
                                // C D E F": pl_tv shows "A B", pl_3 shows "C F", pl_2 shows "D"
                                // and pl_4 shows "E".
                                if (tempPl.length == 6) {
                                    sP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    sP2TV.setText(tempPl[2] + " " + tempPl[5]);
                                    sP3TV.setText(tempPl[3]);
                                    sP4TV.setText(tempPl[4]);
                                }
                                // For "A B C D E F G": pl_tv shows "A B", pl_3 shows "C F", pl_2
                                // shows "D G" and pl_4 shows "E".
                                if (tempPl.length == 7) {
                                    sP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    sP2TV.setText(tempPl[2] + " " + tempPl[5]);
                                    sP3TV.setText(tempPl[3] + " " + tempPl[6]);
                                    sP4TV.setText(tempPl[4]);
                                }

                                // Past seven tokens, the whole string goes into
                                // second_house_pl_tv.
                                if (tempPl.length > 7) {
                                    sP1TV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(sP3TV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    sNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sNumTV.getTypeface(), textSize));
                    sNumTV.setText("" + house.getNumber());

                    break;
                case 2:

                    // This house has a single planet view. The planets string is shown as one line
                    // without splitting, so no token count applies.
                    TextView tNumTV = (TextView) view.findViewById(R.id.third_house_num_tv);
                    TextView tPlTV = (TextView) view.findViewById(R.id.third_house_pl_tv);

                    tNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tNumTV.getTypeface(), textSize));
                    tPlTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tPlTV.getTypeface(), textSize));
                    tNumTV.setText("" + house.getNumber());
                    // Written without a null or empty check, unlike the multi-view houses.
                    tPlTV.setText(house.getPlanets());

                    break;
                case 3:

                    TextView foNumTV = (TextView) view.findViewById(R.id.fourth_house_num_tv);
                    TextView foP1TV = (TextView) view.findViewById(R.id.fourth_house_pl_tv);
                    TextView fo1P2TV = (TextView) view.findViewById(R.id.fourth_house_pl_1);
                    TextView fo1P3TV = (TextView) view.findViewById(R.id.fourth_house_pl_2);
                    TextView fo1P4TV = (TextView) view.findViewById(R.id.fourth_house_pl_3);
                    TextView fo1P5TV = (TextView) view.findViewById(R.id.fourth_house_pl_4);

                    // Five planet views. Fill order is pl_tv, pl_2, pl_3, pl_1, pl_4.
                    pl = new ArrayList<TextView>();
                    pl.add(foP1TV);
                    pl.add(fo1P3TV);
                    pl.add(fo1P4TV);
                    pl.add(fo1P2TV);
                    pl.add(fo1P5TV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            // The branches here are inverted compared with the other houses. Over
                            // five tokens takes the merging path, and five or fewer fill one per
                            // slot in the else branch.
                            if (tempPl.length > 5) {
                                // For "A B C D E F": pl_tv shows "A B", pl_2 shows "C", pl_3 shows
                                // "D", pl_1 shows "E" and pl_4 shows "F".
                                if (tempPl.length == 6) {
                                    foP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    fo1P3TV.setText(tempPl[2]);
                                    fo1P4TV.setText(tempPl[3]);
                                    fo1P2TV.setText(tempPl[4]);
                                    fo1P5TV.setText(tempPl[5]);
                                }
                                // For "A B C D E F G": pl_tv shows "A B", pl_2 shows "C G", and
                                // the rest match the six-token case.
                                if (tempPl.length == 7) {
                                    foP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    fo1P3TV.setText(tempPl[2] + " " + tempPl[6]);
                                    fo1P4TV.setText(tempPl[3]);
                                    fo1P2TV.setText(tempPl[4]);
                                    fo1P5TV.setText(tempPl[5]);
                                }

                                // Past seven tokens, only fourth_house_pl_tv is written, with the
                                // whole string.
                                if (tempPl.length > 7) {
                                    foP1TV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(fo1P2TV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            } else {
                                // At or under five tokens, each fills its own slot, sized from
                                // foP1TV's typeface. Leftover slots are blanked.
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(foP1TV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    foNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(foNumTV.getTypeface(), textSize));
                    foNumTV.setText("" + house.getNumber());

                    break;
                case 4:
                    TextView fiNumTV = (TextView) view.findViewById(R.id.five_house_num_tv);
                    TextView fiPlTV = (TextView) view.findViewById(R.id.five_house_pl_tv);
                    // Like the third house, a single planet view holds the unsplit string. Here
                    // the number is written before its size is set, which has no effect on the
                    // result.
                    fiNumTV.setText("" + house.getNumber());

                    fiNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiNumTV.getTypeface(), textSize));
                    fiPlTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiPlTV.getTypeface(), textSize));
                    fiPlTV.setText(house.getPlanets());
                    break;
                case 5:
                    TextView siNumTV = (TextView) view.findViewById(R.id.six_house_num_tv);
                    TextView siPlTV = (TextView) view.findViewById(R.id.six_house_pl_tv);
                    TextView siP1TV = (TextView) view.findViewById(R.id.six_house_pl_1);
                    TextView siP2TV = (TextView) view.findViewById(R.id.six_house_pl_2);

                    // Three planet views. Fill order is pl_1, pl_2, pl_tv.
                    pl = new ArrayList<TextView>();
                    pl.add(siP1TV);
                    pl.add(siP2TV);
                    pl.add(siPlTV);
                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            // Reads getPlanets again rather than using the checked local. The
                            // token array is the same if the call returns the same string.
                            tempPl = house.getPlanets().split(" ");
                            // At or under three tokens, each gets its own slot. Unused slots are
                            // cleared.
                            if (tempPl.length <= 3) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(siPlTV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D": pl_1 shows "A B", pl_2 shows "C" and pl_tv shows
                                // "D".
                                if (tempPl.length == 4) {
                                    siP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    siP2TV.setText(tempPl[2]);
                                    siPlTV.setText(tempPl[3]);
                                }
                                // For "A B C D E": pl_1 shows "A B", pl_2 shows "C E" and pl_tv
                                // shows "D".
                                if (tempPl.length == 5) {
                                    siP1TV.setText(tempPl[0] + " " + tempPl[1]);
                                    siP2TV.setText(tempPl[2] + " " + tempPl[4]);
                                    siPlTV.setText(tempPl[3]);
                                }


                                // Past five tokens, the whole string goes into six_house_pl_1.
                                if (tempPl.length > 5) {
                                    siP1TV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(siP1TV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }


                    // Runs whether or not the planet block threw, because the catch above sits
                    // before it.
                    siNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(siNumTV.getTypeface(), textSize));
                    siNumTV.setText("" + house.getNumber());

                    break;
                case 6:
                    TextView sevNumTV = (TextView) view.findViewById(R.id.seven_house_num_tv);
                    TextView se1PlTV = (TextView) view.findViewById(R.id.seven_house_pl_tv);
                    TextView se1P1TV = (TextView) view.findViewById(R.id.seven_house_pl_1);
                    TextView se1P2TV = (TextView) view.findViewById(R.id.seven_house_pl_2);
                    TextView se1P3TV = (TextView) view.findViewById(R.id.seven_house_pl_3);
                    TextView se1P4TV = (TextView) view.findViewById(R.id.seven_house_pl_4);

                    // Five planet views. Fill order is pl_1, pl_2, pl_3, pl_4, then pl_tv last.
                    pl = new ArrayList<TextView>();
                    pl.add(se1P1TV);
                    pl.add(se1P2TV);
                    pl.add(se1P3TV);
                    pl.add(se1P4TV);
                    pl.add(se1PlTV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            // At or under five tokens, each fills one slot, sized from se1PlTV's
                            // typeface. Leftover slots are emptied.
                            if (tempPl.length <= 5) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(se1PlTV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D E F": pl_2 shows "A B", pl_1 shows "C", pl_3 shows
                                // "D", pl_4 shows "E" and pl_tv shows "F".
                                if (tempPl.length == 6) {
                                    se1P2TV.setText(tempPl[0] + " " + tempPl[1]);
                                    se1P1TV.setText(tempPl[2]);
                                    se1P3TV.setText(tempPl[3]);
                                    se1P4TV.setText(tempPl[4]);
                                    se1PlTV.setText(tempPl[5]);

                                }
                                if (tempPl.length == 7) {
                                    se1P2TV.setText(tempPl[0] + " " + tempPl[1]);
                                    se1P1TV.setText(tempPl[2] + " " + tempPl[6]);
                                    se1P3TV.setText(tempPl[3]);
                                    se1P4TV.setText(tempPl[4]);
                                    se1PlTV.setText(tempPl[5]);

                                }
                                // This house merges up to eight tokens. For "A B C D E F G H":
                                // pl_2 shows "A B", pl_1 shows "C G", pl_3 shows "D H", pl_4 shows
                                // "E" and pl_tv shows "F".
                                if (tempPl.length == 8) {
                                    se1P2TV.setText(tempPl[0] + " " + tempPl[1]);
                                    se1P1TV.setText(tempPl[2] + " " + tempPl[6]);
                                    se1P3TV.setText(tempPl[3] + " " + tempPl[7]);
                                    se1P4TV.setText(tempPl[4]);
                                    se1PlTV.setText(tempPl[5]);

                                }

                                // Past eight tokens, the whole string goes into seven_house_pl_2.
                                if (tempPl.length > 8) {
                                    se1P2TV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(se1PlTV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    sevNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevNumTV.getTypeface(), textSize));
                    sevNumTV.setText("" + house.getNumber());

                    break;
                case 7:

                    TextView eNumTV = (TextView) view.findViewById(R.id.eight_house_num_tv);
                    TextView ePlTV = (TextView) view.findViewById(R.id.eight_house_pl_tv);
                    TextView eP1TV = (TextView) view.findViewById(R.id.eight_house_pl_1);
                    TextView eP2TV = (TextView) view.findViewById(R.id.eight_house_pl_2);

                    // Three planet views. Fill order is pl_1, pl_2, pl_tv.
                    pl = new ArrayList<TextView>();

                    pl.add(eP1TV);
                    pl.add(eP2TV);
                    pl.add(ePlTV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            if (tempPl.length <= 3) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(ePlTV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D": pl_2 shows "A B", pl_1 shows "C" and pl_tv shows
                                // "D".
                                if (tempPl.length == 4) {
                                    eP2TV.setText(tempPl[0] + " " + tempPl[1]);
                                    eP1TV.setText(tempPl[2]);
                                    ePlTV.setText(tempPl[3]);

                                }
                                // For "A B C D E": pl_2 shows "A B", pl_1 shows "C D" and pl_tv
                                // shows "E".
                                if (tempPl.length == 5) {
                                    eP2TV.setText(tempPl[0] + " " + tempPl[1]);
                                    eP1TV.setText(tempPl[2] + " " + tempPl[3]);
                                    ePlTV.setText(tempPl[4]);

                                }
                                // For "A B C D E F": pl_2 shows "A B C", pl_1 shows "D E" and
                                // pl_tv shows "F".
                                if (tempPl.length == 6) {
                                    eP2TV.setText(tempPl[0] + " " + tempPl[1] + " " + tempPl[2]);
                                    eP1TV.setText(tempPl[3] + " " + tempPl[4]);
                                    ePlTV.setText(tempPl[5]);

                                }

                                // Past six tokens, the whole string goes into eight_house_pl_2,
                                // unprefixed.
                                if (tempPl.length > 6) {
                                    eP2TV.setText(planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(ePlTV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    eNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eNumTV.getTypeface(), textSize));
                    eNumTV.setText("" + house.getNumber());

                    break;
                case 8:

                    // A single planet view showing the unsplit string, like the third, fifth and
                    // eleventh houses.
                    TextView nNumTV = (TextView) view.findViewById(R.id.nine_house_num_tv);
                    TextView nPlTV = (TextView) view.findViewById(R.id.nine_house_pl_tv);

                    nNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nNumTV.getTypeface(), textSize));
                    nPlTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nPlTV.getTypeface(), textSize));

                    nNumTV.setText("" + house.getNumber());
                    nPlTV.setText(house.getPlanets());

                    break;
                case 9:
                    TextView tenNumTV = (TextView) view.findViewById(R.id.ten_house_num_tv);
                    TextView tePlTV = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                    TextView teP1TV = (TextView) view.findViewById(R.id.ten_house_pl_1);
                    TextView teP2TV = (TextView) view.findViewById(R.id.ten_house_pl_2);
                    TextView teP3TV = (TextView) view.findViewById(R.id.ten_house_pl_3);
                    TextView teP4TV = (TextView) view.findViewById(R.id.ten_house_pl_4);

                    // Five planet views. Fill order is pl_4, pl_2, pl_3, pl_1, pl_tv, so the first
                    // token lands in ten_house_pl_4.
                    pl = new ArrayList<TextView>();

                    pl.add(teP4TV);
                    pl.add(teP2TV);
                    pl.add(teP3TV);
                    pl.add(teP1TV);
                    pl.add(tePlTV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            // At or under five tokens, each fills its own slot, sized from
                            // tePlTV's typeface. Unused slots are cleared.
                            if (tempPl.length <= 5) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(tePlTV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D E F": pl_4 shows "A B", pl_2 shows "C", pl_tv shows
                                // "D", pl_3 shows "E" and pl_1 shows "F".
                                if (tempPl.length == 6) {
                                    teP4TV.setText(tempPl[0] + " " + tempPl[1]);
                                    teP2TV.setText(tempPl[2]);
                                    tePlTV.setText(tempPl[3]);
                                    teP3TV.setText(tempPl[4]);
                                    teP1TV.setText(tempPl[5]);

                                }
                                if (tempPl.length == 7) {
                                    teP4TV.setText(tempPl[0] + " " + tempPl[1]);
                                    teP2TV.setText(tempPl[2] + " " + tempPl[6]);
                                    tePlTV.setText(tempPl[3]);
                                    teP3TV.setText(tempPl[4]);
                                    teP1TV.setText(tempPl[5]);

                                }
                                // For "A B C D E F G H": pl_4 shows "A B", pl_2 shows "C G", pl_tv
                                // shows "D H", pl_3 shows "E" and pl_1 shows "F".
                                if (tempPl.length == 8) {
                                    teP4TV.setText(tempPl[0] + " " + tempPl[1]);
                                    teP2TV.setText(tempPl[2] + " " + tempPl[6]);
                                    tePlTV.setText(tempPl[3] + " " + tempPl[7]);
                                    teP3TV.setText(tempPl[4]);
                                    teP1TV.setText(tempPl[5]);

                                }

                                // Past eight tokens, the whole string goes into ten_house_pl_4.
                                if (tempPl.length > 8) {
                                    teP4TV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(tePlTV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    tenNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenNumTV.getTypeface(), textSize));
                    tenNumTV.setText("" + house.getNumber());
                    break;
                case 10:
                    // A single planet view showing the unsplit string.
                    TextView eleNumTV = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                    TextView elePlTV = (TextView) view.findViewById(R.id.eleven_house_pl_tv);

                    eleNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eleNumTV.getTypeface(), textSize));
                    elePlTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elePlTV.getTypeface(), textSize));
                    eleNumTV.setText("" + house.getNumber());
                    elePlTV.setText(house.getPlanets());

                    break;
                case 11:
                    TextView twNumTV = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                    TextView twPlTV = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                    TextView twP1TV = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                    TextView twP2TV = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                    TextView twP3TV = (TextView) view.findViewById(R.id.twelve_house_pl_4);

                    // Four planet views. Fill order is pl_2, pl_3, pl_tv, pl_4.
                    pl = new ArrayList<TextView>();
                    pl.add(twP1TV);
                    pl.add(twP2TV);
                    pl.add(twPlTV);
                    pl.add(twP3TV);

                    try {
                        String planets = house.getPlanets();
                        if (planets != null && planets.length() != 0) {
                            tempPl = planets.split(" ");
                            // At or under four tokens, each fills its own slot. Leftover slots are
                            // blanked.
                            if (tempPl.length <= 4) {
                                for (int j = 0; j < pl.size(); j++) {
                                    if (j < tempPl.length) {
                                        pl.get(j).setText("" + tempPl[j]);

                                        float t = TextSizeUtils.fitTextSize(twPlTV.getTypeface(), textSize);
                                        pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                    } else {
                                        pl.get(j).setText("");
                                    }
                                }
                            } else {

                                // For "A B C D E": pl_tv shows "A B", pl_3 shows "C", pl_4 shows
                                // "D" and pl_2 shows "E".
                                if (tempPl.length == 5) {
                                    twPlTV.setText(tempPl[0] + " " + tempPl[1]);
                                    twP2TV.setText(tempPl[2]);
                                    twP3TV.setText(tempPl[3]);
                                    twP1TV.setText(tempPl[4]);
                                }
                                // For "A B C D E F": pl_tv shows "A B", pl_3 shows "C", pl_4 shows
                                // "D F" and pl_2 shows "E".
                                if (tempPl.length == 6) {
                                    twPlTV.setText(tempPl[0] + " " + tempPl[1]);
                                    twP2TV.setText(tempPl[2]);
                                    twP3TV.setText(tempPl[3] + " " + tempPl[5]);
                                    twP1TV.setText(tempPl[4]);
                                }
                                // For "A B C D E F G": pl_tv shows "A B", pl_3 shows "C G", pl_4
                                // shows "D F" and pl_2 shows "E".
                                if (tempPl.length == 7) {
                                    twPlTV.setText(tempPl[0] + " " + tempPl[1]);
                                    twP2TV.setText(tempPl[2] + " " + tempPl[6]);
                                    twP3TV.setText(tempPl[3] + " " + tempPl[5]);
                                    twP1TV.setText(tempPl[4]);
                                }

                                // Past seven tokens, the whole string goes into
                                // twelve_house_pl_tv.
                                if (tempPl.length > 7) {
                                    twPlTV.setText("" + planets);
                                }

                                for (int j = 0; j < pl.size(); j++) {
                                    float t = TextSizeUtils.fitTextSize(twPlTV.getTypeface(), textSize);
                                    pl.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The message is read but not printed or kept, so a failure in this house
                        // leaves no trace. The number is still set below.
                        e.getMessage();
                    }

                    twNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twNumTV.getTypeface(), textSize));
                    twNumTV.setText("" + house.getNumber());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Scrolls the stored scroll view to its top on each resume. This needs onViewCreated to
        // have run, since scrollView is only set there.
        scrollView.fullScroll(View.FOCUS_UP);
        // Applies the app language to the host activity on every resume, before the superclass
        // call.
        AppUtils.applyLanguage(getActivity());

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call, so isActive is false once this fragment's view is
        // being torn down.
        LaganChartFragment.isActive = false;
        super.onDestroyView();
    }
}
