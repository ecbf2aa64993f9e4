/*
 * Draws a twelve-house chart in a fragment: onCreateView inflates common_kundli_chart, and
 * onViewCreated reads the default display's pixel size, fills the houses, then sets the parent_ll
 * height to the screen width in pixels. populateHouses asks a new KundliCalculator for chart data,
 * turns it into a list of HouseInfo, and walks that list by position, each position owning a fixed
 * set of TextViews in the layout. A house's planets arrive as one space-separated string. Houses
 * with several slots place one token per slot up to a per-house limit, and above that limit pack
 * two or three tokens into chosen slots by fixed tables. Every text size comes from
 * TextSizeUtils.fitTextSize with a width taken from the screen height, so the screen metrics must
 * be read before populateHouses runs.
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

public class KundliChartFragment14 extends Fragment {
    
    /**
     * Pixel sizes of the default display, set in onViewCreated before populateHouses reads
     * screenHeight; they stay zero until then, which would give a zero width to every fitTextSize
     * call.
     */
    private int screenWidth, screenHeight;
    /**
     * Holds the KundliCalculator that populateHouses creates on each call; the previous instance
     * is replaced, not reused.
     */
    PanchangData chartSource;
    
    /**
     * Inflating with a null root attaches nothing here, since the fragment machinery adds the
     * returned view; the layout root's own layout_* attributes are then not applied from a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_kundli_chart, null);
    }
    
   
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The display's full pixel size is read through the WindowManager, and getActivity() must
        // be non-null, which holds while the view is being created.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // populateHouses must run after screenHeight is set, because it derives its text width
        // from it.
        populateHouses(view);
        LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent_ll);
        // The cast assumes parent_ll sits inside a LinearLayout; any other parent type would throw
        // ClassCastException here.
        LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
        // Using the width as the height makes the chart area square in pixels, e.g. a 1080 by 1920
        // display gives a 1080-pixel-tall parent_ll.
        parentLayoutParams.height = screenWidth; 
        parentLayout.setLayoutParams(parentLayoutParams);

    }
    
    // Fills the twelve houses of the chart; a crowded house shares its text views between several planets.
    private void populateHouses(View view) {
        // The width passed to fitTextSize is 3.5 percent of the screen height, truncated to an
        // int, e.g. 1920 * 3.5 / 100 = 67.2, which becomes 67.
        int latCoeffWidth = (int) ((screenHeight * 3.5f) / 100);
        String birthDateTime;
    	// Clears the static chartLoaded flag of KundliChartFragment2 before this chart is built,
    	// so any code reading that flag sees it false from here on.
    	KundliChartFragment2.chartLoaded = false;
    	// KundliCalculator is stored through the PanchangData type of chartSource, so only
    	// PanchangData methods are called on it below.
    	chartSource = new KundliCalculator();
    	// The string returned for argument 7 is passed unchanged to getHouses, which builds the
    	// HouseInfo list from it.
    	birthDateTime =chartSource.getChartData(7);
        ArrayList<HouseInfo> houseInfoList = chartSource.getHouses(birthDateTime);
       
        // The view group for each house is chosen by its position in the list, not by
        // getHouseNumber, which only supplies the number shown. Positions 0 to 11 have a case; the
        // switch has no default, so any further entries are skipped, and a shorter list leaves the
        // later houses as the layout defines them.
        for(int index = 0; index <houseInfoList.size() ; index++) {
            HouseInfo house = houseInfoList.get(index);
            // These locals are declared fresh for each house, and each case assigns only the ones
            // it looks up.
            TextView houseNumTV,placeTV;
            TextView placeTV1, placeTV2, placeTV3, placeTV4, placeTV5;
            switch(index) {
            // The first position has four planet slots and places up to four tokens one per slot
            // before it switches to packed layouts.
            case 0:
                houseNumTV = (TextView)view.findViewById(R.id.first_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.first_house_pl_tv);
                placeTV4 = (TextView)view.findViewById(R.id.first_house_pl_1);
                placeTV2 = (TextView)view.findViewById(R.id.first_house_pl_2);
                placeTV3 = (TextView)view.findViewById(R.id.first_house_pl_3);
                // The list order sets which slot takes which token: pl_tv, then pl_2, then pl_1,
                // then pl_3. For "Su Mo", Su goes to pl_tv, Mo to pl_2, and pl_1 and pl_3 are
                // cleared.
                ArrayList<TextView> planetsList = new ArrayList<TextView>();
                planetsList.add(placeTV);
                planetsList.add(placeTV2);
                planetsList.add(placeTV4);
                planetsList.add(placeTV3);
                // Exceptions while placing planets are caught, so the house number below is still
                // sized and set.
                try {
                	String planets = house.getPlanets();
                	// A null or empty planet string leaves all four slots with whatever text they
                	// already have.
                	if(planets!=null && planets.length()!= 0) {
                		// String.split drops trailing empty tokens but keeps inner ones, so "Su
                		// Mo" with two spaces gives three tokens, the middle one empty, and takes
                		// three slots.
                		String[] allPlanets = planets.split(" ");
                	    if (allPlanets.length<=4) {
                	    	
                	    	// Slots beyond the token count are cleared to empty text; only filled
                	    	// slots get a new text size.
                	    	for(int pl=0; pl<planetsList.size();pl++) {
                	    		if(pl<allPlanets.length) {
                	    			planetsList.get(pl).setText(""+allPlanets[pl]);
                                	// Every filled slot is sized with the typeface of pl_tv and
                                	// the same width, so all filled slots get the same fitTextSize
                                	// arguments.
                                	planetsList.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
                                }else{
                                	planetsList.get(pl).setText("");
                                }
                	    	}
                	    	
                        }else {
                            // Above four tokens the counts 5, 6, 7 and more than 7 each fall in
                            // exactly one branch below. With five, pl_2 takes the first two tokens
                            // joined, and pl_tv, pl_1 and pl_3 take the third, fourth and fifth.
                            if(allPlanets.length == 5) {
                                placeTV2.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV.setText(allPlanets[2]);
                                placeTV4.setText(allPlanets[3]);
                                placeTV3.setText(allPlanets[4]);
                            }
                            // With six tokens, pl_2 takes the first and second, pl_1 takes the
                            // fourth and fifth, pl_tv the third and pl_3 the sixth.
                            if(allPlanets.length == 6) {
                                placeTV2.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV4.setText(allPlanets[3] + " " +  allPlanets[4]);
                                placeTV.setText(allPlanets[2]);
                                placeTV3.setText(allPlanets[5]);
                               
                            }
                            // With seven tokens, pl_2 takes the first three joined by spaces, pl_1
                            // the fourth and fifth, pl_tv the sixth and pl_3 the seventh.
                            if(allPlanets.length == 7) {
                            	placeTV2.setText(allPlanets[0] + " " +  allPlanets[1] + " " +  allPlanets[2]);
                            	placeTV4.setText(allPlanets[3] + " " +  allPlanets[4]);
                            	placeTV.setText(allPlanets[5]);
                            	placeTV3.setText(allPlanets[6]);
                            }
                            // More than seven tokens are shown as the whole unsplit string in
                            // pl_2; the other three slots are not written in this branch.
                            if(allPlanets.length > 7) {
                               
                                placeTV2.setText(""+planets);
                            }
                            
                            // In the packed layouts all four slots are resized with pl_1's
                            // typeface, including any slot that took no text.
                            for(int pl=0; pl<planetsList.size();pl++)
                            	planetsList.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV4.getTypeface(), latCoeffWidth));
                        }
                    }
                }catch(Exception e){
                   ThrowableExtension.printStackTrace(e);
                }
                // The house number is sized and set after the try block so that it is shown even
                // when planet placement fails.
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                // Prefixing an empty string yields text; if getHouseNumber returns an int,
                // setText(int) would otherwise read it as a string resource id.
                houseNumTV.setText(""+house.getHouseNumber());
                break;
                
            // The second position also has four slots, filled in the order pl_3, pl_tv, pl_2,
            // pl_4, so a single token lands in pl_3.
            case 1:
                houseNumTV = (TextView)view.findViewById(R.id.second_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.second_house_pl_tv);
                placeTV2 = (TextView)view.findViewById(R.id.second_house_pl_2);
                placeTV3 = (TextView)view.findViewById(R.id.second_house_pl_3);
                placeTV4 = (TextView)view.findViewById(R.id.second_house_pl_4);
                ArrayList<TextView> planetsList2 = new ArrayList<TextView>();
                planetsList2.add(placeTV3);
                planetsList2.add(placeTV);
                planetsList2.add(placeTV2);
                planetsList2.add(placeTV4);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
                		String[] allPlanets = planets.split(" ");
                	    
                        // Up to four tokens take one slot each in that order; unused slots are
                        // cleared and filled ones are sized with pl_4's typeface.
                        if (allPlanets.length<=4) {
                        	for(int pl=0; pl<planetsList2.size();pl++) {
                        		if(pl<allPlanets.length) {
                	    			planetsList2.get(pl).setText(""+allPlanets[pl]);
                	    			planetsList2.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV4.getTypeface(), latCoeffWidth));
                                }else{
                                	planetsList2.get(pl).setText("");
                                }
                        	}
                        }else {
                            // With five tokens, pl_tv takes the first two joined, and pl_3, pl_2
                            // and pl_4 take the third, fourth and fifth.
                            if(allPlanets.length == 5) {
                                placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV3.setText(allPlanets[2]);
                                placeTV2.setText(allPlanets[3]);
                                placeTV4.setText(allPlanets[4]);
                            }
                            // With six tokens, the sixth is appended to the third in pl_3, e.g. "a
                            // b c d e f" gives pl_tv "a b", pl_3 "c f", pl_2 "d", pl_4 "e".
                            if(allPlanets.length == 6) {
                                placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV3.setText(allPlanets[2] + " " +  allPlanets[5]);
                                placeTV2.setText(allPlanets[3]);
                                placeTV4.setText(allPlanets[4]);
                            }
                            // With seven tokens, the seventh is also appended, to the fourth in
                            // pl_2, while pl_4 keeps only the fifth.
                            if(allPlanets.length == 7) {
                                placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV3.setText(allPlanets[2] + " " +  allPlanets[5]);
                                placeTV2.setText(allPlanets[3] + " " +  allPlanets[6]);
                                placeTV4.setText(allPlanets[4]);
                            }
                            
                            // More than seven tokens go unsplit into pl_tv.
                            if(allPlanets.length > 7) {
                               
                                placeTV.setText(""+planets);
                            }
                            // After packing, all four slots share the size computed from pl_2's
                            // typeface.
                            for(int pl=0; pl<planetsList2.size();pl++)
                            	planetsList2.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV2.getTypeface(), latCoeffWidth));
                        }
                       
                    }
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                houseNumTV.setText(""+house.getHouseNumber());
                break;
            // The third position has a single planet view, so the planet string is shown whole
            // without splitting.
            case 2:
                houseNumTV = (TextView)view.findViewById(R.id.third_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.third_house_pl_tv);
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                placeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
                houseNumTV.setText(""+house.getHouseNumber());
                // getPlanets is passed straight to setText, with no null or empty check, unlike
                // the multi-slot houses.
                placeTV.setText(house.getPlanets());
                break;
            // The fourth position has five slots, looked up as pl_tv, pl_1, pl_2, pl_3 and pl_4
            // but filled in the order pl_tv, pl_2, pl_3, pl_1, pl_4.
            case 3:
                houseNumTV = (TextView)view.findViewById(R.id.fourth_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.fourth_house_pl_tv);
                placeTV4 = (TextView)view.findViewById(R.id.fourth_house_pl_1);
                placeTV2 = (TextView)view.findViewById(R.id.fourth_house_pl_2);
                placeTV3 = (TextView)view.findViewById(R.id.fourth_house_pl_3);
                placeTV5 = (TextView)view.findViewById(R.id.fourth_house_pl_4);
                ArrayList<TextView> planetsList3 = new ArrayList<TextView>();
                planetsList3.add(placeTV);
                planetsList3.add(placeTV2);
                planetsList3.add(placeTV3);
                planetsList3.add(placeTV4);
                planetsList3.add(placeTV5);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
                		String[] allPlanets = planets.split(" ");
                	    
                		// The threshold here is five, so the packed tables start at six tokens
                		// rather than five.
                		if(allPlanets.length>5) {
                			// With six tokens, pl_tv takes the first two joined and the remaining
                			// four go one each to pl_2, pl_3, pl_1 and pl_4.
                			if(allPlanets.length == 6) {

                                placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV2.setText(allPlanets[2]);
                                placeTV3.setText(allPlanets[3]);
                                placeTV4.setText(allPlanets[4]);
                                placeTV5.setText(allPlanets[5]);
                                
                            }
                            // With seven tokens, the seventh is appended to the third in pl_2, and
                            // the other slots match the six-token layout.
                            if(allPlanets.length == 7) {
                            	placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV2.setText(allPlanets[2] + " " +  allPlanets[6]);
                                placeTV3.setText(allPlanets[3]);
                                placeTV4.setText(allPlanets[4]);
                                placeTV5.setText(allPlanets[5]);
                                
                            }
                            
                            // More than seven tokens go unsplit into pl_tv.
                            if(allPlanets.length > 7) {
                                
                                placeTV.setText(""+planets);
                            }
                            
                            // All five slots share the size from pl_1's typeface after packing.
                            for(int pl=0; pl<planetsList3.size();pl++)
                            	planetsList3.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV4.getTypeface(), latCoeffWidth));
                        }else {
                        	// Five or fewer tokens take one slot each in list order, and slots
                        	// past the last token are cleared, e.g. three tokens fill pl_tv, pl_2
                        	// and pl_3 and clear pl_1 and pl_4.
                        	for(int pl=0; pl<planetsList3.size();pl++) {
                        		if(pl<allPlanets.length) {
                	    			planetsList3.get(pl).setText(""+allPlanets[pl]);
                	    			planetsList3.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
                                }else{
                                	planetsList3.get(pl).setText("");
                                }
                        	}
                        	
                        }
                	}
                		
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                
                 houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                 houseNumTV.setText(""+house.getHouseNumber());
                 break;
            
            
            // The fifth position has one planet view and shows the planet string whole.
            case 4:
                houseNumTV = (TextView)view.findViewById(R.id.five_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.five_house_pl_tv);
                // Setting the number before its size has the same visible result as the other
                // houses, which size first.
                houseNumTV.setText(""+house.getHouseNumber());
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                placeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
                placeTV.setText(house.getPlanets());
                
                break;
                
            // The sixth position has three slots, filled in the order pl_1, pl_2, pl_tv, so up to
            // three tokens take one slot each.
            case 5:
                houseNumTV = (TextView)view.findViewById(R.id.six_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.six_house_pl_tv);
                placeTV1 = (TextView)view.findViewById(R.id.six_house_pl_1);
                placeTV2 = (TextView)view.findViewById(R.id.six_house_pl_2);
                ArrayList<TextView> planetsList4 = new ArrayList<TextView>();
                planetsList4.add(placeTV1);
                planetsList4.add(placeTV2);
                planetsList4.add(placeTV);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
	                	// The string is fetched from the house again rather than reusing planets;
	                	// the tokens come from that second call.
	                	String[] allPlanets = house.getPlanets().split(" ");
		                if (allPlanets.length<=3) {
		                    
		                	for(int pl=0; pl<planetsList4.size();pl++) {
	                    		if(pl<allPlanets.length) {
	            	    			planetsList4.get(pl).setText(""+allPlanets[pl]);
	            	    			planetsList4.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                            }else{
	                            	planetsList4.get(pl).setText("");
	                            }
	                    	}
		                    
		                }else {
		                    // With four tokens, pl_1 takes the first two joined, pl_2 the third
		                    // and pl_tv the fourth.
		                    if(allPlanets.length == 4) {
		                        placeTV1.setText(allPlanets[0] + " " +  allPlanets[1]);
		                        placeTV2.setText(allPlanets[2]);
		                        placeTV.setText(allPlanets[3]);                 
		                    }
		                    // With five tokens, the fifth is appended to the third in pl_2, and
		                    // pl_tv keeps the fourth.
		                    if(allPlanets.length == 5) {
		                        placeTV1.setText(allPlanets[0] + " " +  allPlanets[1]);
		                        placeTV2.setText(allPlanets[2] + " " +  allPlanets[4]);
		                        placeTV.setText(allPlanets[3]);
		                    }
		                    // More than five tokens go unsplit into pl_1, with the full planets
		                    // string.
		                    if(allPlanets.length>5){
		                        placeTV1.setText(""+planets);
		                    }
		                    // All three slots share the size from pl_1's typeface in the packed
		                    // layouts.
		                    for(int pl=0; pl<planetsList4.size();pl++)
		                    	planetsList4.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV1.getTypeface(), latCoeffWidth));
		                }
                	}
                }catch(Exception e){}
                // Exceptions from this house's planet placement are dropped without any log, and
                // the house number is still shown.
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                houseNumTV.setText(""+house.getHouseNumber());
                break;
                
            // The seventh position has five slots, filled in the order pl_1, pl_2, pl_3, pl_4,
            // pl_tv, so a single token lands in pl_1.
            case 6:
                houseNumTV = (TextView)view.findViewById(R.id.seven_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.seven_house_pl_tv);
                placeTV2 = (TextView)view.findViewById(R.id.seven_house_pl_1);
                placeTV3 = (TextView)view.findViewById(R.id.seven_house_pl_2);
                placeTV4 = (TextView)view.findViewById(R.id.seven_house_pl_3);
                placeTV5 = (TextView)view.findViewById(R.id.seven_house_pl_4);
                ArrayList<TextView> planetsList5 = new ArrayList<TextView>();
                planetsList5.add(placeTV2);
                planetsList5.add(placeTV3);
                planetsList5.add(placeTV4);
                planetsList5.add(placeTV5);
                planetsList5.add(placeTV);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
	                	String[] allPlanets = planets.split(" ");
	                    
	                    // Up to five tokens take one slot each; unused slots are cleared and
	                    // filled ones sized with pl_tv's typeface.
	                    if(allPlanets.length <= 5) {
	                        
	                    	for(int pl=0; pl<planetsList5.size();pl++) {
	                    		if(pl<allPlanets.length) {
	            	    			planetsList5.get(pl).setText(""+allPlanets[pl]);
	            	    			planetsList5.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                            }else{
	                            	planetsList5.get(pl).setText("");
	                            }
	                    	}
	                         
	                    } else {
	                        // With six tokens, pl_2 takes the first two joined, pl_1 the third,
	                        // and pl_3, pl_4 and pl_tv take the fourth, fifth and sixth.
	                        if(allPlanets.length == 6) {
	                            placeTV3.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV2.setText(allPlanets[2]);
	                            placeTV4.setText(allPlanets[3]);
	                            placeTV5.setText(allPlanets[4]);
	                            placeTV.setText(allPlanets[5]);
	                             
	                        }
	                        // With seven tokens, the seventh is appended to the third in pl_1.
	                        if(allPlanets.length == 7) {
	                            placeTV3.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV2.setText(allPlanets[2] + " " +  allPlanets[6]);
	                            placeTV4.setText(allPlanets[3]);
	                            placeTV5.setText(allPlanets[4]);
	                            placeTV.setText(allPlanets[5]);
	                             
	                        }
	                        // With eight tokens, the eighth is also appended, to the fourth in
	                        // pl_3, e.g. "a b c d e f g h" gives pl_2 "a b", pl_1 "c g", pl_3 "d
	                        // h", pl_4 "e", pl_tv "f".
	                        if(allPlanets.length == 8) {
	                            placeTV3.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV2.setText(allPlanets[2] + " " +  allPlanets[6]);
	                            placeTV4.setText(allPlanets[3]+" " +allPlanets[7]);
	                            placeTV5.setText(allPlanets[4]);
	                            placeTV.setText(allPlanets[5]);
	                             
	                        }
	                        // More than eight tokens go unsplit into pl_2.
	                        if(allPlanets.length > 8) {
	                            placeTV3.setText(""+planets);
	                        }
	                        
	                        // All five slots share the size from pl_tv's typeface after packing.
	                        for(int pl=0; pl<planetsList5.size();pl++) {
	    			    		planetsList5.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                        }
	                        
	                    }
                	}
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
              
                houseNumTV.setText(""+house.getHouseNumber());
                break;
                
            // The eighth position has three slots, filled in the order pl_1, pl_2, pl_tv; its
            // packed tables cover four, five, six and more than six tokens.
            case 7:
                houseNumTV = (TextView)view.findViewById(R.id.eight_house_num_tv);
                placeTV = (TextView)view.findViewById(R.id.eight_house_pl_tv);
                placeTV2 = (TextView)view.findViewById(R.id.eight_house_pl_1);
                placeTV3 = (TextView)view.findViewById(R.id.eight_house_pl_2);
                ArrayList<TextView> planetsList6= new ArrayList<TextView>();
                planetsList6.add(placeTV2);
                planetsList6.add(placeTV3);
                planetsList6.add(placeTV);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
                		String[] allPlanets = planets.split(" ");
                	    
	                    if (allPlanets.length<=3) {
	                    	
	                    	for(int pl=0; pl<planetsList6.size();pl++) {
	                    		if(pl<allPlanets.length) {
	            	    			planetsList6.get(pl).setText(""+allPlanets[pl]);
	            	    			planetsList6.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                            }else{
	                            	planetsList6.get(pl).setText("");
	                            }
	                    	}
                        }else {
                            // With four tokens, pl_2 takes the first two joined, pl_1 the third
                            // and pl_tv the fourth.
                            if(allPlanets.length == 4) {
                                placeTV3.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV2.setText(allPlanets[2]);
                                placeTV.setText(allPlanets[3]);
                            }
                            // With five tokens, pl_2 takes the first two, pl_1 the third and
                            // fourth, and pl_tv the fifth.
                            if(allPlanets.length == 5) {
                                placeTV3.setText(allPlanets[0] + " " +  allPlanets[1]);
                                placeTV2.setText(allPlanets[2] + " " +  allPlanets[3]);
                                placeTV.setText(allPlanets[4]);
                            }
                            // With six tokens, pl_2 takes the first three joined, pl_1 the fourth
                            // and fifth, and pl_tv the sixth.
                            if(allPlanets.length == 6) {
                                placeTV3.setText(allPlanets[0] + " " +  allPlanets[1] + " " +  allPlanets[2]);
                                placeTV2.setText(allPlanets[3] + " " +  allPlanets[4]);
                                placeTV.setText(allPlanets[5]);
                            }
                            // More than six tokens go unsplit into pl_2.
                            if(allPlanets.length > 6) {
                                placeTV3.setText(planets);
                            }
                            // All three slots share the size from pl_tv's typeface after packing.
                            for(int pl=0; pl<planetsList6.size();pl++)
                            	planetsList6.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
                            
                        }
                    }
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                houseNumTV.setText(""+house.getHouseNumber());
                break;

            // The ninth position has one planet view and shows the planet string whole, after
            // sizing both views.
            case 8:
                houseNumTV = (TextView) view.findViewById(R.id.nine_house_num_tv);
                placeTV = (TextView) view.findViewById(R.id.nine_house_pl_tv);
               
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                placeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));

                houseNumTV.setText("" + house.getHouseNumber());
                placeTV.setText(house.getPlanets());

                break;

            // The tenth position has five slots, filled in the order pl_4, pl_2, pl_tv, pl_3,
            // pl_1, so a single token lands in pl_4.
            case 9:
                houseNumTV = (TextView) view.findViewById(R.id.ten_house_num_tv);
                
                placeTV = (TextView) view.findViewById(R.id.ten_house_pl_tv);
                placeTV2 = (TextView) view.findViewById(R.id.ten_house_pl_1);
                placeTV3 = (TextView) view.findViewById(R.id.ten_house_pl_2);
                placeTV4= (TextView) view.findViewById(R.id.ten_house_pl_3);
                placeTV5 = (TextView) view.findViewById(R.id.ten_house_pl_4);
                ArrayList<TextView> planetsList7 = new ArrayList<TextView>();
                planetsList7.add(placeTV5);
                planetsList7.add(placeTV3);
                planetsList7.add(placeTV);
                planetsList7.add(placeTV4);
                planetsList7.add(placeTV2);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
                		 String[] allPlanets = planets.split(" ");
	                     // Up to five tokens take one slot each in that order; unused slots are
	                     // cleared and filled ones sized with pl_tv's typeface.
	                     if(allPlanets.length <= 5) {
	                    	 for(int pl=0; pl<planetsList7.size();pl++) {
	                    		if(pl<allPlanets.length) {
	            	    			planetsList7.get(pl).setText(""+allPlanets[pl]);
	            	    			planetsList7.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                            }else{
	                            	planetsList7.get(pl).setText("");
	                            }
	                    	}
	                         
	                    } else {
	                        // With six tokens, pl_4 takes the first two joined, and pl_2, pl_tv,
	                        // pl_3 and pl_1 take the third to sixth.
	                        if(allPlanets.length == 6) {
	                            placeTV5.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2]);
	                            placeTV.setText(allPlanets[3]);
	                            placeTV4.setText(allPlanets[4]);
	                            placeTV2.setText(allPlanets[5]);
	                             
	                        }
	                        // With seven tokens, the seventh is appended to the third in pl_2; the
	                        // other slots match the six-token layout.
	                        if(allPlanets.length == 7) {
	                            placeTV5.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2] + " " +  allPlanets[6]);
	                            placeTV.setText(allPlanets[3]);
	                            placeTV4.setText(allPlanets[4]);
	                            placeTV2.setText(allPlanets[5]);
	                             
	                        }
	                        // With eight planets the seventh joins the third in pl_2 and the
	                        // eighth joins the fourth in pl_tv; nine or more go unsplit into pl_4.
	                        if(allPlanets.length == 8) {
	                            placeTV5.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2] + " " +  allPlanets[6]);
	                            placeTV.setText(allPlanets[3]+" "+allPlanets[7]);
	                            placeTV4.setText(allPlanets[4]);
	                            placeTV2.setText(allPlanets[5]);
	                             
	                        }
	                        if(allPlanets.length > 8) {
	                            placeTV5.setText(""+planets);
	                        }
	                        
	                        // All five slots share the size from pl_tv's typeface after packing.
	                        for(int pl=0; pl<planetsList7.size();pl++) {
	    			    		planetsList7.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                        }
	                    }
                	}

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                houseNumTV.setText("" + house.getHouseNumber());
                break;
            
            // The eleventh position has one planet view and shows the planet string whole.
            case 10:
                houseNumTV = (TextView) view.findViewById(R.id.eleven_house_num_tv);
                placeTV = (TextView) view.findViewById(R.id.eleven_house_pl_tv);
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
                placeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));

                houseNumTV.setText("" + house.getHouseNumber());
                placeTV.setText(house.getPlanets());

                break;
                
            // The twelfth position has four slots, filled in the order pl_2, pl_3, pl_tv, pl_4, so
            // a single token lands in pl_2.
            case 11:
                houseNumTV = (TextView) view.findViewById(R.id.twelve_house_num_tv);
                placeTV = (TextView) view.findViewById(R.id.twelve_house_pl_tv);
                placeTV2 = (TextView) view.findViewById(R.id.twelve_house_pl_2);
                placeTV3 = (TextView) view.findViewById(R.id.twelve_house_pl_3);
                placeTV4 = (TextView) view.findViewById(R.id.twelve_house_pl_4);
                ArrayList<TextView> planetsList8 = new ArrayList<TextView>();
                planetsList8.add(placeTV2);
                planetsList8.add(placeTV3);
                planetsList8.add(placeTV);
                planetsList8.add(placeTV4);
                try {
                	String planets = house.getPlanets();
                	if(planets!=null && planets.length()!= 0) {
	                	 String[] allPlanets = planets.split(" ");
	                     // Up to four tokens take one slot each; unused slots are cleared and
	                     // filled ones sized with pl_tv's typeface.
	                     if(allPlanets.length <= 4) {
	                    	 for(int pl=0; pl<planetsList8.size();pl++) {
	                    		if(pl<allPlanets.length) {
	            	    			planetsList8.get(pl).setText(""+allPlanets[pl]);
	            	    			planetsList8.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                            }else{
	                            	planetsList8.get(pl).setText("");
	                            }
	                    	}
	                         
	                    } else {
	                        // With five tokens, pl_tv takes the first two joined, pl_3 the third,
	                        // pl_4 the fourth and pl_2 the fifth.
	                        if(allPlanets.length == 5) {
	                            placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2]);
	                            placeTV4.setText(allPlanets[3]);
	                            placeTV2.setText(allPlanets[4]);
	                        }
	                        // With six tokens, the sixth is appended to the fourth in pl_4, e.g.
	                        // "a b c d e f" gives pl_tv "a b", pl_3 "c", pl_4 "d f", pl_2 "e".
	                        if(allPlanets.length == 6) {
	                            placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2]);
	                            placeTV4.setText(allPlanets[3] + " " +  allPlanets[5]);
	                            placeTV2.setText(allPlanets[4]);
	                        }
	                        if(allPlanets.length == 7) {
	                            placeTV.setText(allPlanets[0] + " " +  allPlanets[1]);
	                            placeTV3.setText(allPlanets[2] + " " +  allPlanets[6]);
	                            // With seven planets pl_3 holds the third and seventh and pl_4
	                            // holds the fourth and sixth; eight or more go unsplit into pl_tv.
	                            placeTV4.setText(allPlanets[3] + " " +  allPlanets[5]);
	                            placeTV2.setText(allPlanets[4]);
	                             
	                        }
	                        if(allPlanets.length > 7) {
	                            placeTV.setText(""+planets);
	                        }
	                        // All four slots share the size from pl_tv's typeface after packing.
	                        for(int pl=0; pl<planetsList8.size();pl++) {
	    			    		planetsList8.get(pl).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeTV.getTypeface(), latCoeffWidth));
	                        }
	                    }
                	}

                } catch (Exception e) {
                	// The message is read and discarded, so a failure in this house leaves no
                	// trace, and the house number below is still set.
                	e.getMessage();
                }
                // As in every house, the number view is sized with its own typeface and the shared
                // width before its text is set.
                houseNumTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TextSizeUtils.fitTextSize(houseNumTV.getTypeface(), latCoeffWidth));
               
                houseNumTV.setText("" + house.getHouseNumber());
                break;
                
            }
        }
    }

}
