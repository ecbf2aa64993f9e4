/*
 * Fills a twelve-cell horoscope chart with the house numbers and planet names from a freshly
 * calculated chart, sizing the text from the screen height and making the chart square. When the
 * fragment's view is created, onViewCreated reads the display size into two fields and then calls
 * populateHouses, which needs screenHeight already set because every text size is derived from it.
 * populateHouses builds a KundliCalculator, turns its chart string into a list of houses, and maps
 * each list index to one fixed cell of the layout. Cells with several planet views split the
 * space-separated planet string across them, packing extra names into pairs, and put the whole
 * string into one view when there are too many names.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.PanchangData;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;

public class KundliChartFragment5 extends Fragment {

	/**
	 * Holds the calculator made on each populateHouses call; KundliCalculator is assignable to
	 * PanchangData, so calculateChart and parseHouses are reached through that type.
	 */
	PanchangData panchang;
	/**
	 * Display size in pixels, set in onViewCreated before populateHouses runs; both are zero until
	 * then.
	 */
	private int screenWidth;
	private int screenHeight;

	private void populateHouses(View myView) {

		// Base text size in pixels, 3.5% of the display height, truncated by the cast: a 1920 px
		// high screen gives 67.2, so 67, which fitTextSize then adjusts per typeface.
		int originalTextSize=(int) (3.5*screenHeight/100);

		// chartLoaded is a static field, so it stays false for every later reader of the flag,
		// not just this fragment.
		KundliChartFragment2.chartLoaded = false;
		// The null is overwritten at once by parseHouses; a null result there would throw at
		// houseList.size().
		ArrayList<HouseInfo> houseList = null;
		panchang = new KundliCalculator();
		
		String chart= panchang.calculateChart(11);
		// The list index, not the house number, picks the layout cell below, so cell 0 shows
		// whatever number the first parsed house carries.
		houseList= panchang.parseHouses(chart);
		

		// Spread the planet names of each house over that house's text views
		for (int i = 0; i < houseList.size(); i++){
		
			HouseInfo hi = houseList.get(i);

			TextView houseTV;
			// A new list per house; the order of the add calls decides which view gets each name
			// when every name has a view of its own.
			ArrayList<TextView> planetTVList = new ArrayList<TextView>();
			switch (i) {
			case 0:
				houseTV = (TextView) myView.findViewById(R.id.first_house_num_tv);
				TextView planetTV1 = (TextView) myView.findViewById(R.id.first_house_pl_tv);
				TextView planetTV2 = (TextView) myView.findViewById(R.id.first_house_pl_1);
				TextView planetTV3 = (TextView) myView.findViewById(R.id.first_house_pl_2);
				TextView planetTV4 = (TextView) myView.findViewById(R.id.first_house_pl_3);
				
				// First name goes to planetTV1, second to planetTV3, third to planetTV2, fourth to
				// planetTV4.
				planetTVList.add(planetTV1);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV4);

				try {
					String planets = hi.getPlanets();
					// A null or empty planet string skips all planet views here, so they keep
					// whatever text the layout gave them.
					if (planets != null && planets.length() != 0) {

						// Splitting on one space keeps interior empty entries: "Su  Mo" gives
						// ["Su", "", "Mo"], length 3, and the empty entry takes a view of its own.
						String[] planetArray = planets.split(" ");
						// Up to four names get one view each in list order and the leftover views
						// are cleared: "Su Mo" sets planetTV1 to "Su" and planetTV3 to "Mo" and
						// blanks the other two.
						if (planetArray.length <= 4)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									// Size is set only on views that got a name; cleared views
									// keep their previous size.
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							if (planetArray.length == 5) {

								// For "A B C D E": planetTV3 "A B", planetTV1 "C", planetTV2 "D",
								// planetTV4 "E".
								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV1.setText(planetArray[2]);
								planetTV2.setText(planetArray[3]);
								planetTV4.setText(planetArray[4]);
							}

							if (planetArray.length == 6)  {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[3] +" "+ planetArray[4]);
								planetTV1.setText(planetArray[2]);
								planetTV4.setText(planetArray[5]);
							}


							if (planetArray.length == 7)  {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]+" "+planetArray[2]);
								planetTV2.setText(planetArray[3] +" "+ planetArray[4]);
								planetTV1.setText(planetArray[5]);
								planetTV4.setText(planetArray[6]);
							}

							// Only planetTV3 is written on this path; the other three views are
							// left as they were.
							if(planetArray.length>7){
								planetTV3.setText(""+planets);
							}


							// After any of the overflow layouts, all four views get the same size,
							// taken from planetTV2's typeface.
							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV2.getTypeface(), originalTextSize));
							}
						}
					}

				} catch (Exception e) {
					// Errors in the splitting are printed and the loop goes on; the house number
					// below sits outside the try, so it is still shown.
					ThrowableExtension.printStackTrace(e);

				}
				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());

				break;

			case 1:
				houseTV = (TextView) myView.findViewById(R.id.second_house_num_tv);
				// planetTV1 to planetTV4 were declared in case 0; all cases of a switch share one
				// block scope, so later cases assign them without declaring them again.
				planetTV1 = (TextView) myView.findViewById(R.id.second_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.second_house_pl_2);
				planetTV3 = (TextView) myView.findViewById(R.id.second_house_pl_3);
				planetTV4 = (TextView) myView.findViewById(R.id.second_house_pl_4);
				
				// The first name goes to planetTV3 here, then planetTV1, planetTV2, planetTV4.
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV1);
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV4);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						if (planetArray.length <= 4)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV4.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							if (planetArray.length == 5) {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								planetTV2.setText(planetArray[3]);
								planetTV4.setText(planetArray[4]);
							}

							if (planetArray.length == 6)  {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2] +" "+ planetArray[5]);
								planetTV2.setText(planetArray[3]);
								planetTV4.setText(planetArray[4]);
							}


							if (planetArray.length == 7)  {

								// For "A B C D E F G": planetTV1 "A B", planetTV3 "C F", planetTV2
								// "D G", planetTV4 "E"; the six-name case fills the same views but
								// leaves planetTV2 with "D" alone.
								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2] +" "+ planetArray[5]);
								planetTV2.setText(planetArray[3] +" "+ planetArray[6]);
								planetTV4.setText(planetArray[4]);
							}

							if(planetArray.length>7){
								planetTV1.setText(""+planets);
							}

							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV2.getTypeface(), originalTextSize));
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(houseTV.getTypeface(),
								originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());
				break;

			case 2:
				// Single-view cell: the planet string is shown unsplit, and no try block guards
				// this case.
				houseTV = (TextView) myView.findViewById(R.id.third_house_num_tv);
				planetTV1 = (TextView) myView
						.findViewById(R.id.third_house_pl_tv);

				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(houseTV.getTypeface(),
								originalTextSize));
				planetTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(planetTV1.getTypeface(),
								originalTextSize));

				houseTV.setText("" + hi.getHouseNumber());
				planetTV1.setText(hi.getPlanets());

				break;

			case 3:
				houseTV = (TextView) myView.findViewById(R.id.fourth_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.fourth_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.fourth_house_pl_1);
				planetTV3 = (TextView) myView.findViewById(R.id.fourth_house_pl_2);
				planetTV4 = (TextView) myView.findViewById(R.id.fourth_house_pl_3);
				// A fifth view is declared here; cases 6 and 9 reuse this variable through the
				// shared switch scope.
				TextView planetTV5 = (TextView) myView.findViewById(R.id.fourth_house_pl_4);
				
				planetTVList.add(planetTV1);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV4);
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV5);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						// This cell takes up to five names before packing; for six, planetTV1 gets
						// the first pair and the rest take one view each.
						if (planetArray.length <= 5)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							if (planetArray.length == 6) {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								planetTV4.setText(planetArray[3]);
								planetTV2.setText(planetArray[4]);
								planetTV5.setText(planetArray[5]);
							}

							if (planetArray.length == 7)  {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								// For seven names, the seventh is joined to the third in
								// planetTV3.
								planetTV3.setText(planetArray[2] +" "+ planetArray[6]);
								planetTV4.setText(planetArray[3]);
								planetTV2.setText(planetArray[4]);
								planetTV5.setText(planetArray[5]);
							}

							if(planetArray.length>7){
								planetTV1.setText(""+planets);
							}


							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV2.getTypeface(), originalTextSize));
							}
						}
					}						

				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);					
				}
				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());
				break;

			case 4:
				houseTV = (TextView) myView.findViewById(R.id.five_house_num_tv);
				planetTV1 = (TextView) myView
						.findViewById(R.id.five_house_pl_tv);

				// Setting the text before the size makes no difference; both are applied before
				// the view is next drawn.
				houseTV.setText("" + hi.getHouseNumber());

				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(houseTV.getTypeface(),
								originalTextSize));
				planetTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(planetTV1.getTypeface(),
								originalTextSize));

				planetTV1.setText(hi.getPlanets());
				break;

			case 5:
				houseTV = (TextView) myView.findViewById(R.id.six_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.six_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.six_house_pl_1);
				planetTV3 = (TextView) myView.findViewById(R.id.six_house_pl_2);
				
				// Three views, filled in the order planetTV2, planetTV3, planetTV1.
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV1);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = hi.getPlanets().split(" ");
						if (planetArray.length <= 3)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							if (planetArray.length == 4) {

								planetTV2.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								planetTV1.setText(planetArray[3]);
							}

							if (planetArray.length == 5)  {

								planetTV2.setText(planetArray[0] + " "+ planetArray[1]);
								// For "A B C D E": planetTV2 "A B", planetTV3 "C E", planetTV1
								// "D".
								planetTV3.setText(planetArray[2] +" "+ planetArray[4]);
								planetTV1.setText(planetArray[3]);
							}

							if(planetArray.length>5){
								// Six or more names go unsplit into planetTV2.
								planetTV2.setText(""+planets);
							}


							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV2.getTypeface(), originalTextSize));
							}
						}
					}
				} catch (Exception e) {

				}
				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(houseTV.getTypeface(),
								originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());

				break;

			case 6:
				houseTV = (TextView) myView.findViewById(R.id.seven_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.seven_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.seven_house_pl_1);
				planetTV3 = (TextView) myView.findViewById(R.id.seven_house_pl_2);
				planetTV4 = (TextView) myView.findViewById(R.id.seven_house_pl_3);
				planetTV5 = (TextView) myView.findViewById(R.id.seven_house_pl_4);

				// Five views, filled in the order planetTV2, planetTV3, planetTV4, planetTV5,
				// planetTV1.
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV4);
				planetTVList.add(planetTV5);
				planetTVList.add(planetTV1);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						if (planetArray.length <= 5)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							// Six to eight names are packed in pairs. Nine or more go unsplit into
							// planetTV3.
							if (planetArray.length == 6) {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[2]);
								planetTV4.setText(planetArray[3]);
								planetTV5.setText(planetArray[4]);
								planetTV1.setText(planetArray[5]);
							}

							if (planetArray.length == 7)  {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[2] +" "+ planetArray[6]);
								planetTV4.setText(planetArray[3]);
								planetTV5.setText(planetArray[4]);
								planetTV1.setText(planetArray[5]);
							}

							if (planetArray.length == 8)  {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[2] +" "+ planetArray[6]);
								planetTV4.setText(planetArray[3] +" "+ planetArray[7]);
								planetTV5.setText(planetArray[4]);
								planetTV1.setText(planetArray[5]);
							}

							if(planetArray.length>8){
								planetTV3.setText(""+planets);
							}


							for (int j = 0; j < planetTVList.size(); j++) {
								// All five views share the size computed from planetTV1's
								// typeface.
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}


				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());

				break;

			case 7:
				houseTV = (TextView) myView.findViewById(R.id.eight_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.eight_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.eight_house_pl_1);
				planetTV3 = (TextView) myView.findViewById(R.id.eight_house_pl_2);

				// Three views, filled in the order planetTV2, planetTV3, planetTV1.
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV1);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						if (planetArray.length <= 3)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							if (planetArray.length == 4) {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[2]);
								planetTV1.setText(planetArray[3]);
							}

							if (planetArray.length == 5)  {

								planetTV3.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV2.setText(planetArray[2] +" "+ planetArray[3]);
								planetTV1.setText(planetArray[4]);
							}

							if (planetArray.length == 6)  {

								// For "A B C D E F": planetTV3 "A B C", planetTV2 "D E", planetTV1
								// "F"; seven or more names go unsplit into planetTV3.
								planetTV3.setText(planetArray[0] + " "+ planetArray[1]+" "+planetArray[2]);
								planetTV2.setText(planetArray[3] +" "+ planetArray[4]);
								planetTV1.setText(planetArray[5]);
							}

							if(planetArray.length>6){
								planetTV3.setText(""+planets);
							}


							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}


				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());
				break;

			case 8:
				houseTV = (TextView) myView.findViewById(R.id.nine_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.nine_house_pl_tv);

				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				planetTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());
				planetTV1.setText(hi.getPlanets());
				break;

			case 9:
				houseTV = (TextView) myView.findViewById(R.id.ten_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.ten_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.ten_house_pl_1);
				planetTV3 = (TextView) myView.findViewById(R.id.ten_house_pl_2);
				planetTV4 = (TextView) myView.findViewById(R.id.ten_house_pl_3);
				planetTV5 = (TextView) myView.findViewById(R.id.ten_house_pl_4);
				
				// Five views, filled in the order planetTV5, planetTV3, planetTV1, planetTV4,
				// planetTV2.
				planetTVList.add(planetTV5);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV1);
				planetTVList.add(planetTV4);
				planetTVList.add(planetTV2);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						if (planetArray.length <= 5)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							// Six to eight names are packed in pairs, with the seventh and eighth
							// joined to the third and fourth. Nine or more go unsplit into
							// planetTV5.
							if (planetArray.length == 6) {

								planetTV5.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								planetTV1.setText(planetArray[3]);
								planetTV4.setText(planetArray[4]);
								planetTV2.setText(planetArray[5]);
							}

							if (planetArray.length == 7)  {

								planetTV5.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2] +" "+ planetArray[6]);
								planetTV1.setText(planetArray[3]);
								planetTV4.setText(planetArray[4]);
								planetTV2.setText(planetArray[5]);
							}

							if (planetArray.length == 8)  {

								planetTV5.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2] +" "+ planetArray[6]);
								// For "A B C D E F G H": planetTV5 "A B", planetTV3 "C G",
								// planetTV1 "D H", planetTV4 "E", planetTV2 "F".
								planetTV1.setText(planetArray[3] +" "+ planetArray[7]);
								planetTV4.setText(planetArray[4]);
								planetTV2.setText(planetArray[5]);
							}

							if(planetArray.length>8){
								planetTV5.setText(""+planets);
							}


							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
							}
						}
					}

				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}					


				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());

				break;

			case 10:
				houseTV = (TextView) myView.findViewById(R.id.eleven_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.eleven_house_pl_tv);

				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(houseTV.getTypeface(), originalTextSize));
				planetTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());
				planetTV1.setText(hi.getPlanets());
				break;

			case 11:
				houseTV = (TextView) myView.findViewById(R.id.twelve_house_num_tv);
				planetTV1 = (TextView) myView.findViewById(R.id.twelve_house_pl_tv);
				planetTV2 = (TextView) myView.findViewById(R.id.twelve_house_pl_2);
				planetTV3 = (TextView) myView.findViewById(R.id.twelve_house_pl_3);
				planetTV4 = (TextView) myView.findViewById(R.id.twelve_house_pl_4);
				
				// Four views, filled in the order planetTV2, planetTV3, planetTV1, planetTV4.
				planetTVList.add(planetTV2);
				planetTVList.add(planetTV3);
				planetTVList.add(planetTV1);
				planetTVList.add(planetTV4);

				try {
					String planets = hi.getPlanets();
					if (planets != null && planets.length() != 0) {

						String[] planetArray = planets.split(" ");
						if (planetArray.length <= 4)
							for (int j = 0; j < planetTVList.size(); j++) {

								if (j < planetArray.length) {
									planetTVList.get(j).setText("" +planetArray[j]);
									planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
								} else {
									planetTVList.get(j).setText("");
								}
							}
						else {

							// Five to seven names are packed in pairs. Eight or more go unsplit
							// into planetTV1.
							if (planetArray.length == 5) {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								planetTV4.setText(planetArray[3]);
								planetTV2.setText(planetArray[4]);

							}

							if (planetArray.length == 6) {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2]);
								// For six names the sixth is joined to the fourth in planetTV4;
								// for seven, the seventh also joins the third in planetTV3.
								planetTV4.setText(planetArray[3] +" "+planetArray[5]);
								planetTV2.setText(planetArray[4]);	

							}

							if (planetArray.length == 7) {

								planetTV1.setText(planetArray[0] + " "+ planetArray[1]);
								planetTV3.setText(planetArray[2] +" "+ planetArray[6]);
								planetTV4.setText(planetArray[3] +" "+planetArray[5]);
								planetTV2.setText(planetArray[4]);	

							}

							if(planetArray.length>7){
								planetTV1.setText(""+planets);
							}

							for (int j = 0; j < planetTVList.size(); j++) {
								planetTVList.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeUtils.fitTextSize(planetTV1.getTypeface(), originalTextSize));
							}
						}
					}					
				} catch (Exception e) {
					// The message is fetched and discarded, so errors for this cell leave no
					// trace.
					e.getMessage();
				}

				houseTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(houseTV.getTypeface(),
								originalTextSize));
				houseTV.setText("" + hi.getHouseNumber());

				break;

			// Any houses past the twelfth have no cell and are skipped.
			default:

				break;
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null root means the layout_* attributes on the layout's root element
		// are not turned into layout params by this call.
		return inflater.inflate(R.layout.common_kundli_chart, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// These are the metrics of the whole default display, not of the container the fragment
		// sits in.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(
						android.content.Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// Must run after screenHeight is set, since every text size in populateHouses is computed
		// from it.
		populateHouses(view);
		
		// Make the chart as tall as the screen is wide
		LinearLayout ll=(LinearLayout) view.findViewById(R.id.parent_ll);
		// The cast requires parent_ll's own parent to be a LinearLayout; any other parent would
		// make getLayoutParams return a different class and throw.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// On a 1080 x 1920 display the chart becomes 1080 px high, matching the full display
		// width.
		params.height = screenWidth;
	    ll.setLayoutParams(params);
	}
}
