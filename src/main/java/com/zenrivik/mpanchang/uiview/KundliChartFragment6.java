/*
 * Fills a twelve-cell chart layout with house numbers and planet names, then makes the chart as
 * tall as the screen is wide. onViewCreated reads the screen size into fields, calls fillChart,
 * and then sets the height of the parent layout. fillChart takes a chart string from a new
 * KundliCalculator and parses it into a HouseInfo list. It walks that list by index, and each
 * index maps to a fixed group of TextViews in common_kundli_chart. Some cells spread
 * space-separated planet tokens over several slots in a set order, merging tokens once there are
 * more tokens than slots; other cells show the whole string in one view. All text sizes come from
 * the screen height, so the screen metrics must be read before fillChart runs.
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
 * Fragment that shows one chart; the chart data is computed inside fillChart rather than passed in
 * through arguments.
 */
public class KundliChartFragment6 extends Fragment {
	/**
	 * Pixel size of the default display, set in onViewCreated. Both fields stay 0 until then, so
	 * any text size derived earlier would be 0.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * Holds the model from the latest fillChart call; each call replaces it with a new
	 * KundliCalculator.
	 */
	PanchangData chartModel;
	
	/**
	 * Writes text and size into each cell's TextViews, choosing the cell by the house's position
	 * in the parsed list, not by its house number. Most cells sit in their own try block, so a
	 * failure while spreading planets still leaves the house-number line of that cell to run.
	 */
	private void fillChart(View view) {
		// Base pixel size is 3.5% of the screen height, truncated to an int. For example, 1920 px
		// gives 67.2, which becomes 67. Every setTextSize call below passes this value through
		// TextSizeUtils.fitTextSize with the view's typeface.
		int TEXT_SIZE = (int) (3.5f*screenHeight/100f);

    	// Clears a static flag that is shared with KundliChartFragment2 before this chart is
    	// refilled.
    	KundliChartFragment2.chartLoaded = false;
    	
    	PanchangData model = new KundliCalculator();
    	chartModel = model;
    	
		// The argument 15 is passed as given. The returned string is then handed to parseHouses on
		// the same model to build one HouseInfo per cell.
		String result = model.getChartData(15);
		ArrayList<HouseInfo> houses = model.parseHouses(result);
		
		
		// Only indices 0 to 11 reach a case. A list shorter than twelve leaves the later cells as
		// they are in the layout, and extra entries fall to the default case.
		for (int i=0; i<houses.size(); i++) {
			HouseInfo house = houses.get(i);
			switch(i) {
			case 0:
				TextView tvTopNum = (TextView)view.findViewById(R.id.first_house_num_tv);
				TextView tvTopPla = (TextView)view.findViewById(R.id.first_house_pl_tv);
				TextView placeholder1 = (TextView)view.findViewById(R.id.first_house_pl_1);
				TextView placeholder2 = (TextView)view.findViewById(R.id.first_house_pl_2);
				TextView placeholder3 = (TextView)view.findViewById(R.id.first_house_pl_3);
				//placeholders
				ArrayList<TextView> planetViews = new ArrayList<TextView>();
				// The order of this list decides which slot gets which token when there are four
				// or fewer tokens: pl_tv, then pl_2, pl_1, pl_3.
				planetViews.add(tvTopPla);
				planetViews.add(placeholder2);
				planetViews.add(placeholder1);
				planetViews.add(placeholder3);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						// Splits on single spaces, so doubled spaces yield empty tokens and count
						// toward the length. String.split drops only trailing empty tokens.
						String planetArray[] = planets.split(" ");
						// With up to four tokens, each token gets its own slot in list order, and
						// unused slots are blanked. For "Su Mo Ma": pl_tv=Su, pl_2=Mo, pl_1=Ma,
						// pl_3 is empty.
						if(planetArray.length<=4) {
							for (int j = 0; j < planetViews.size(); j++) {
								if(j<planetArray.length) {
									planetViews.get(j).setText(""+planetArray[j]);
									// Only slots that receive a token get a size here, and the
									// size uses tvTopPla's typeface.
									planetViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvTopPla.getTypeface(), TEXT_SIZE));	
								} else {
									planetViews.get(j).setText("");
								}
							}
						} else {
							// With more tokens than slots, pairs or triples share a slot. For five
							// tokens A to E: pl_2="A B", pl_tv=C, pl_1=D, pl_3=E.
							if(planetArray.length==5) {
								placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tvTopPla.setText(planetArray[2]);
								placeholder1.setText(planetArray[3]);
								placeholder3.setText(planetArray[4]);
							}
							if(planetArray.length==6) {
								placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								placeholder1.setText(planetArray[3]+" "+planetArray[4]);
								tvTopPla.setText(planetArray[2]);
								placeholder3.setText(planetArray[5]);
							}
							if(planetArray.length==7) {
								placeholder2.setText(planetArray[0]+" "+planetArray[1]+" "+planetArray[2]);
								placeholder1.setText(planetArray[3]+" "+planetArray[4]);
								tvTopPla.setText(planetArray[5]);
								placeholder3.setText(planetArray[6]);
							}
							// Beyond seven tokens, the whole unsplit string goes into pl_2, and
							// the other slots keep whatever text they had.
							if(planetArray.length>7) {
								placeholder2.setText(""+planets);
							}
							// In the merged layouts every slot in the list is sized, blank ones
							// included, using placeholder1's typeface.
							for (int j = 0; j < planetViews.size(); j++) {
								planetViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeholder1.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					// The stack trace is printed and execution continues, so the house number
					// below is still written.
					ThrowableExtension.printStackTrace(e);
				}				
				
				// The house number is written whatever happened to the planet text. The
				// empty-string concatenation turns the number into text.
				tvTopNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tvTopNum.getTypeface(), TEXT_SIZE));
				tvTopNum.setText(""+house.getHouseNumber());
				
			break;
			case 1:
				TextView tv2 = (TextView)view.findViewById(R.id.second_house_num_tv);
				TextView tv2pla = (TextView)view.findViewById(R.id.second_house_pl_tv);
				// placeholders 
				TextView placeholder2_2 = (TextView)view.findViewById(R.id.second_house_pl_2);
				TextView placeholder2_3 = (TextView)view.findViewById(R.id.second_house_pl_3);
				TextView placeholder2_4 = (TextView)view.findViewById(R.id.second_house_pl_4);
				// Slot order for up to four tokens: pl_3, pl_tv, pl_2, pl_4.
				ArrayList<TextView> tv2views = new ArrayList<TextView>();
				tv2views.add(placeholder2_3);
				tv2views.add(tv2pla);
				tv2views.add(placeholder2_2);
				tv2views.add(placeholder2_4);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=4) {
							for (int j = 0; j < tv2views.size(); j++) {
								if(j<planetArray.length) {
									tv2views.get(j).setText(""+planetArray[j]);
									tv2views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeholder2_4.getTypeface(), TEXT_SIZE));	
								} else {
									tv2views.get(j).setText("");
								}
							}
						} else {
							// Five or more tokens always put the first two in pl_tv. For six
							// tokens A to F: pl_tv="A B", pl_3="C F", pl_2=D, pl_4=E.
							if(planetArray.length==5) {
								tv2pla.setText(planetArray[0]+" "+planetArray[1]);
								placeholder2_3.setText(planetArray[2]);
								placeholder2_2.setText(planetArray[3]);
								placeholder2_4.setText(planetArray[4]);
							}
							if(planetArray.length==6) {
								tv2pla.setText(planetArray[0]+" "+planetArray[1]);
								placeholder2_3.setText(planetArray[2]+" "+planetArray[5]);
								placeholder2_2.setText(planetArray[3]);
								placeholder2_4.setText(planetArray[4]);
							}
							if(planetArray.length==7) {
								tv2pla.setText(planetArray[0]+" "+planetArray[1]);
								placeholder2_3.setText(planetArray[2]+" "+planetArray[5]);
								placeholder2_2.setText(planetArray[3]+" "+planetArray[6]);
								placeholder2_4.setText(planetArray[4]);
							}
							// More than seven tokens puts the full string into pl_tv.
							if(planetArray.length>7) {
								tv2pla.setText(""+planets);
							}
							for (int j = 0; j < tv2views.size(); j++) {
								tv2views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(placeholder2_2.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv2.getTypeface(), TEXT_SIZE));
				tv2.setText(""+house.getHouseNumber());
			break;
			case 2:
				// This cell has a single planet view, which shows the full planet string without
				// splitting or merging.
				TextView tv3 = (TextView)view.findViewById(R.id.third_house_num_tv);
				TextView txtViewhalf3 = (TextView)view.findViewById(R.id.third_house_pl_tv);
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv3.getTypeface(), TEXT_SIZE));
				txtViewhalf3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(txtViewhalf3.getTypeface(), TEXT_SIZE));
				tv3.setText(""+house.getHouseNumber());
				txtViewhalf3.setText(house.getPlanets());
			break;
			case 3:
				// This cell has five slots, so it merges tokens only from six up.
				TextView tv4 = (TextView)view.findViewById(R.id.fourth_house_num_tv);
				TextView tv4pla = (TextView)view.findViewById(R.id.fourth_house_pl_tv);
				TextView tv4placeholder1 = (TextView)view.findViewById(R.id.fourth_house_pl_1);
				TextView tv4placeholder2 = (TextView)view.findViewById(R.id.fourth_house_pl_2);
				TextView tv4placeholder3 = (TextView)view.findViewById(R.id.fourth_house_pl_3);
				TextView tv4placeholder4 = (TextView)view.findViewById(R.id.fourth_house_pl_4);
				// Slot order for up to five tokens: pl_tv, pl_2, pl_3, pl_1, pl_4.
				ArrayList<TextView> tv4views = new ArrayList<TextView>();
				tv4views.add(tv4pla);
				tv4views.add(tv4placeholder2);
				tv4views.add(tv4placeholder3);
				tv4views.add(tv4placeholder1);
				tv4views.add(tv4placeholder4);
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=5) {
							for (int j = 0; j < tv4views.size(); j++) {
								if(j<planetArray.length) {
									tv4views.get(j).setText(""+planetArray[j]);
									tv4views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv4pla.getTypeface(), TEXT_SIZE));	
								} else {
									tv4views.get(j).setText("");
								}
							}
						} else {
							// For seven tokens A to G: pl_tv="A B", pl_2="C G", pl_3=D, pl_1=E,
							// pl_4=F.
							if(planetArray.length==6) {
								tv4pla.setText(planetArray[0]+" "+planetArray[1]);
								tv4placeholder2.setText(planetArray[2]);
								tv4placeholder3.setText(planetArray[3]);
								tv4placeholder1.setText(planetArray[4]);
								tv4placeholder4.setText(planetArray[5]);
							}
							if(planetArray.length==7) {
								tv4pla.setText(planetArray[0]+" "+planetArray[1]);
								tv4placeholder2.setText(planetArray[2]+" "+planetArray[6]);
								tv4placeholder3.setText(planetArray[3]);
								tv4placeholder1.setText(planetArray[4]);
								tv4placeholder4.setText(planetArray[5]);
							}						
							// More than seven tokens puts the full string into pl_tv.
							if(planetArray.length>7) {
								tv4pla.setText(""+planets);
							}
							for (int j = 0; j < tv4views.size(); j++) {
								tv4views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv4placeholder1.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv4.getTypeface(), TEXT_SIZE));
				tv4.setText(""+house.getHouseNumber());
			break;
			case 4:
				// Single-view cell. Here the text is set before the size, unlike the third cell;
				// the displayed result is the same.
				TextView tv5 = (TextView)view.findViewById(R.id.five_house_num_tv);
				TextView tv5pl = (TextView)view.findViewById(R.id.five_house_pl_tv);
				tv5.setText(""+house.getHouseNumber());
				tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv5.getTypeface(), TEXT_SIZE));
				tv5pl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv5pl.getTypeface(), TEXT_SIZE));
				tv5pl.setText(house.getPlanets());	
			break;
			case 5:

				// This cell has three slots: pl_1, pl_2 and pl_tv, in that order for up to three
				// tokens.
				TextView tv6 = (TextView)view.findViewById(R.id.six_house_num_tv);
				TextView tv6pl = (TextView)view.findViewById(R.id.six_house_pl_tv);
				TextView tv6placeholder1 = (TextView)view.findViewById(R.id.six_house_pl_1);
				TextView tv6placeholder2 = (TextView)view.findViewById(R.id.six_house_pl_2);

				ArrayList<TextView> tv6views = new ArrayList<TextView>();
				tv6views.add(tv6placeholder1);
				tv6views.add(tv6placeholder2);
				tv6views.add(tv6pl);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = house.getPlanets().split(" ");
						// For example, two tokens fill pl_1 and pl_2 and blank pl_tv.
						if(planetArray.length<=3) {
							for (int j = 0; j < tv6views.size(); j++) {
								if(j<planetArray.length) {
									tv6views.get(j).setText(""+planetArray[j]);
									tv6views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv6pl.getTypeface(), TEXT_SIZE));	
								} else {
									tv6views.get(j).setText("");
								}
							}
						} else {
							// For five tokens A to E: pl_1="A B", pl_2="C E", pl_tv=D.
							if(planetArray.length==4) {
								tv6placeholder1.setText(planetArray[0]+" "+planetArray[1]);
								tv6placeholder2.setText(planetArray[2]);
								tv6pl.setText(planetArray[3]);
							}						
							if(planetArray.length==5) {
								tv6placeholder1.setText(planetArray[0]+" "+planetArray[1]);
								tv6placeholder2.setText(planetArray[2]+" "+planetArray[4]);
								tv6pl.setText(planetArray[3]);
							}
							// More than five tokens puts the full string into pl_1.
							if(planetArray.length>5) {
								tv6placeholder1.setText(""+planets);
							}
							for (int j = 0; j < tv6views.size(); j++) {
								tv6views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv6placeholder1.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					
				}
				
				
				// Any exception in this cell's planet step is caught with no output, so only the
				// house number below shows that the cell was reached.
				tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv6.getTypeface(), TEXT_SIZE));
				tv6.setText(""+house.getHouseNumber());
			break;
			case 6:
				// Five slots, filled in the order pl_1, pl_2, pl_3, pl_4, pl_tv for up to five
				// tokens.
				TextView tv7 = (TextView)view.findViewById(R.id.seven_house_num_tv);
				TextView tv7pl = (TextView)view.findViewById(R.id.seven_house_pl_tv);
				TextView tv7placeholder1 = (TextView)view.findViewById(R.id.seven_house_pl_1);
				TextView tv7placeholder2 = (TextView)view.findViewById(R.id.seven_house_pl_2);
				TextView tv7placeholder3 = (TextView)view.findViewById(R.id.seven_house_pl_3);
				TextView tv7placeholder4 = (TextView)view.findViewById(R.id.seven_house_pl_4);
				ArrayList<TextView> tv7views = new ArrayList<TextView>();
				tv7views.add(tv7placeholder1);
				tv7views.add(tv7placeholder2);
				tv7views.add(tv7placeholder3);
				tv7views.add(tv7placeholder4);
				tv7views.add(tv7pl);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=5) {
							for (int j = 0; j < tv7views.size(); j++) {
								if(j<planetArray.length) {
									tv7views.get(j).setText(""+planetArray[j]);
									tv7views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv7pl.getTypeface(), TEXT_SIZE));	
								} else {
									tv7views.get(j).setText("");
								}
							}
						} else {
							// Six to eight tokens each have their own branch. For eight tokens A
							// to H: pl_2="A B", pl_1="C G", pl_3="D H", pl_4=E, pl_tv=F.
							if(planetArray.length==6) {
								tv7placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tv7placeholder1.setText(planetArray[2]);
								tv7placeholder3.setText(planetArray[3]);
								tv7placeholder4.setText(planetArray[4]);
								tv7pl.setText(planetArray[5]);
							}
							if(planetArray.length==7) {
								tv7placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tv7placeholder1.setText(planetArray[2]+" "+planetArray[6]);
								tv7placeholder3.setText(planetArray[3]);
								tv7placeholder4.setText(planetArray[4]);
								tv7pl.setText(planetArray[5]);
							}
							if(planetArray.length==8) {
								tv7placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tv7placeholder1.setText(planetArray[2]+" "+planetArray[6]);
								tv7placeholder3.setText(planetArray[3]+" "+planetArray[7]);
								tv7placeholder4.setText(planetArray[4]);
								tv7pl.setText(planetArray[5]);
							}
							// This sizing runs for any count above five, including counts that
							// match none of the branches above.
							for (int j = 0; j < tv7views.size(); j++) {
								tv7views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv7pl.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv7.getTypeface(), TEXT_SIZE));
				tv7.setText(""+house.getHouseNumber());
			break;
			case 7:
				// Three slots: pl_1, pl_2, pl_tv, in that order for up to three tokens.
				TextView tv8 = (TextView)view.findViewById(R.id.eight_house_num_tv);
				TextView tv8pl = (TextView)view.findViewById(R.id.eight_house_pl_tv);
				TextView tv8placeholder1 = (TextView)view.findViewById(R.id.eight_house_pl_1);
				TextView tv8placeholder2 = (TextView)view.findViewById(R.id.eight_house_pl_2);

				ArrayList<TextView> tv8views = new ArrayList<TextView>();
				tv8views.add(tv8placeholder1);
				tv8views.add(tv8placeholder2);
				tv8views.add(tv8pl);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=3) {
							for (int j = 0; j < tv8views.size(); j++) {
								if(j<planetArray.length) {
									tv8views.get(j).setText(""+planetArray[j]);
									tv8views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv8pl.getTypeface(), TEXT_SIZE));	
								} else {
									tv8views.get(j).setText("");
								}
							}
						} else {
							// From four to six tokens, pl_2 takes the first group. For six tokens
							// A to F: pl_2="A B C", pl_1="D E", pl_tv=F.
							if(planetArray.length==4) {
								tv8placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tv8placeholder1.setText(planetArray[2]);
								tv8pl.setText(planetArray[3]);
							}
							if(planetArray.length==5) {
								tv8placeholder2.setText(planetArray[0]+" "+planetArray[1]);
								tv8placeholder1.setText(planetArray[2]+" "+planetArray[3]);
								tv8pl.setText(planetArray[4]);
							}
							if(planetArray.length==6) {
								tv8placeholder2.setText(planetArray[0]+" "+planetArray[1]+" "+planetArray[2]);
								tv8placeholder1.setText(planetArray[3]+" "+planetArray[4]);
								tv8pl.setText(planetArray[5]);
							}
							// More than six tokens puts the full string into pl_2.
							if(planetArray.length>6) {
								tv8placeholder2.setText(planets);
							}
							for (int j = 0; j < tv8views.size(); j++) {
								tv8views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv8pl.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv8.getTypeface(), TEXT_SIZE));
				tv8.setText(""+house.getHouseNumber());
			break;
			case 8:
				// Single-view cell showing the full planet string.
				TextView tv9 = (TextView)view.findViewById(R.id.nine_house_num_tv);
				TextView tv9pl = (TextView)view.findViewById(R.id.nine_house_pl_tv);
				tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv9.getTypeface(), TEXT_SIZE));
				tv9pl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv9pl.getTypeface(), TEXT_SIZE));
				tv9.setText(""+house.getHouseNumber());
				tv9pl.setText(house.getPlanets());	
			break;
			case 9:
				// Five slots plus the house-number view.
				TextView tv10 = (TextView)view.findViewById(R.id.ten_house_num_tv);
				TextView tv10pl = (TextView)view.findViewById(R.id.ten_house_pl_tv);
				TextView tv10placeholder1 = (TextView)view.findViewById(R.id.ten_house_pl_1);
				TextView tv10placeholder2 = (TextView)view.findViewById(R.id.ten_house_pl_2);
				TextView tv10placeholder3 = (TextView)view.findViewById(R.id.ten_house_pl_3);
				TextView tv10placeholder4 = (TextView)view.findViewById(R.id.ten_house_pl_4);
				// Slot order for up to five tokens: pl_4, pl_2, pl_tv, pl_3, pl_1.
				ArrayList<TextView> tv10views = new ArrayList<TextView>();
				tv10views.add(tv10placeholder4);
				tv10views.add(tv10placeholder2);
				tv10views.add(tv10pl);
				tv10views.add(tv10placeholder3);
				tv10views.add(tv10placeholder1);
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=5) {
							for (int j = 0; j < tv10views.size(); j++) {
								if(j<planetArray.length) {
									tv10views.get(j).setText(""+planetArray[j]);
									tv10views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv10pl.getTypeface(), TEXT_SIZE));	
								} else {
									tv10views.get(j).setText("");
								}
							}
						} else {
							// For eight tokens A to H: pl_4="A B", pl_2="C G", pl_tv="D H",
							// pl_3=E, pl_1=F.
							if(planetArray.length==6) {
								tv10placeholder4.setText(planetArray[0]+" "+planetArray[1]);
								tv10placeholder2.setText(planetArray[2]);
								tv10pl.setText(planetArray[3]);
								tv10placeholder3.setText(planetArray[4]);
								tv10placeholder1.setText(planetArray[5]);
							}
							if(planetArray.length==7) {
								tv10placeholder4.setText(planetArray[0]+" "+planetArray[1]);
								tv10placeholder2.setText(planetArray[2]+" "+planetArray[6]);
								tv10pl.setText(planetArray[3]);
								tv10placeholder3.setText(planetArray[4]);
								tv10placeholder1.setText(planetArray[5]);
							}
							if(planetArray.length==8) {
								tv10placeholder4.setText(planetArray[0]+" "+planetArray[1]);
								tv10placeholder2.setText(planetArray[2]+" "+planetArray[6]);
								tv10pl.setText(planetArray[3]+" "+planetArray[7]);
								tv10placeholder3.setText(planetArray[4]);
								tv10placeholder1.setText(planetArray[5]);
							}
							// This sizing runs for any count above five, whether or not a branch
							// above set text.
							for (int j = 0; j < tv10views.size(); j++) {
								tv10views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv10pl.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				tv10.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv10.getTypeface(), TEXT_SIZE));
				tv10.setText(""+house.getHouseNumber());
			break;
			case 10:
				// Single-view cell showing the full planet string.
				TextView tv11 = (TextView)view.findViewById(R.id.eleven_house_num_tv);
				TextView tv11pl = (TextView)view.findViewById(R.id.eleven_house_pl_tv);
				tv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv11.getTypeface(), TEXT_SIZE));
				tv11pl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv11pl.getTypeface(), TEXT_SIZE));
				tv11.setText(""+house.getHouseNumber());
				tv11pl.setText(house.getPlanets());	
			break;
			case 11:
				// The variable suffixes do not match the ids: placeholder1 is pl_2, placeholder2
				// is pl_3, and placeholder3 is pl_4.
				TextView tv12 = (TextView)view.findViewById(R.id.twelve_house_num_tv);
				TextView tv12pl = (TextView)view.findViewById(R.id.twelve_house_pl_tv);
				TextView tv12placeholder1 = (TextView)view.findViewById(R.id.twelve_house_pl_2);
				TextView tv12placeholder2 = (TextView)view.findViewById(R.id.twelve_house_pl_3);
				TextView tv12placeholder3 = (TextView)view.findViewById(R.id.twelve_house_pl_4);
				
				// Slot order for up to four tokens: pl_2, pl_3, pl_tv, pl_4.
				ArrayList<TextView> tv12views = new ArrayList<TextView>();
				tv12views.add(tv12placeholder1);
				tv12views.add(tv12placeholder2);
				tv12views.add(tv12pl);
				tv12views.add(tv12placeholder3);
				
				try {
					String planets = house.getPlanets();
					if(planets!=null && planets.length()!=0) {
						String planetArray[] = planets.split(" ");
						if(planetArray.length<=4) {
							for (int j = 0; j < tv12views.size(); j++) {
								if(j<planetArray.length) {
									tv12views.get(j).setText(""+planetArray[j]);
									tv12views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv12pl.getTypeface(), TEXT_SIZE));	
								} else {
									tv12views.get(j).setText("");
								}
							}
						} else {
							// Five to seven tokens each have their own branch. For seven tokens A
							// to G: pl_tv="A B", pl_3="C G", pl_4="D F", pl_2=E.
							if(planetArray.length==5) {
								tv12pl.setText(planetArray[0]+" "+planetArray[1]);
								tv12placeholder2.setText(planetArray[2]);
								tv12placeholder3.setText(planetArray[3]);
								tv12placeholder1.setText(planetArray[4]);
							}
							if(planetArray.length==6) {
								tv12pl.setText(planetArray[0]+" "+planetArray[1]);
								tv12placeholder2.setText(planetArray[2]);
								tv12placeholder3.setText(planetArray[3]+" "+planetArray[5]);
								tv12placeholder1.setText(planetArray[4]);
							}
							if(planetArray.length==7) {
								tv12pl.setText(planetArray[0]+" "+planetArray[1]);
								tv12placeholder2.setText(planetArray[2]+" "+planetArray[6]);
								tv12placeholder3.setText(planetArray[3]+" "+planetArray[5]);
								tv12placeholder1.setText(planetArray[4]);
							}
							for (int j = 0; j < tv12views.size(); j++) {
								tv12views.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv12pl.getTypeface(), TEXT_SIZE));	
							}
						}
					}
				} catch(Exception e) {
					// The message is read and discarded, so this cell's failure leaves no trace
					// and the house number is still set.
					e.getMessage();
				}
				tv12.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tv12.getTypeface(), TEXT_SIZE));
				tv12.setText(""+house.getHouseNumber());
			break;
			default:
			break;
			}
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null root, so the layout is not attached here; the Fragment attaches the
		// returned view to its container.
		View v = inflater.inflate(R.layout.common_kundli_chart,	null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The metrics come from the default display through WindowManager, which needs the
		// fragment to be attached to an activity at this point.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		// Width sets the chart height below, and height sets the text size in fillChart.
		screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

	    // Runs after the metrics are stored, because fillChart reads screenHeight to compute its
	    // text size.
	    fillChart(view);   
	    
	    // square chart: height follows the screen width
	    LinearLayout parentLayout =(LinearLayout)view.findViewById(R.id.parent_ll);
	    // The cast holds only when parent_ll's parent is a LinearLayout; otherwise a
	    // ClassCastException is thrown.
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
	    // For example, a screen 1080 px wide makes parent_ll 1080 px tall.
	    lp.height = screenWidth;
	    parentLayout.setLayoutParams(lp);
	    
	}

}
