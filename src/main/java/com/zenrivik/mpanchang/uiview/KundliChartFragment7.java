/*
 * Shows a twelve-cell birth chart. The fragment inflates a chart layout and reads the display
 * size, then gets house data from a KundliCalculator and writes each house's number and planet
 * names into that cell's text views. onViewCreated stores the display width and height first,
 * because populateHouses derives every text size from the height. Afterwards it sets the chart
 * container's height from the width. Parsed house entries are matched to cells by list position,
 * index 0 filling the first cell through index 11 filling the twelfth. Cells with several views
 * spread the space-separated planet names across them, and join names into shared views when there
 * are more names than views.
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
import java.util.List;

/**
 * Cells for list positions 2, 4, 8 and 10 have a single planet view and show the planet string as
 * given. Every other cell has three to five planet views and splits the string.
 */
public class KundliChartFragment7 extends Fragment {
	/**
	 * Display width in pixels, stored in onViewCreated and later used as the chart container's
	 * height.
	 */
	private int screenWidth;
	/**
	 * Display height in pixels. populateHouses scales every text size from it, so it must be set
	 * before that method runs.
	 */
	private int screenHeight;
	/**
	 * Replaced by a new KundliCalculator on every populateHouses call, and house data is requested
	 * from that new instance.
	 */
	PanchangData panchangModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing null as the root returns the inflated tree unattached; the fragment's container
		// receives it afterwards.
		return inflater.inflate(R.layout.common_kundli_chart, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads the full display size in pixels from the window manager, which needs the fragment
		// to have an activity at this point.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		// Runs only after both dimensions are stored. With screenHeight still 0, every text size
		// computed inside would be 0.
		populateHouses(view);
		LinearLayout layout = (LinearLayout) view
				.findViewById(com.zenrivik.mpanchang.R.id.parent_ll);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// Makes the container as tall as the display is wide, so a chart spanning the full width
		// comes out square. The cast requires parent_ll's layout params to be
		// LinearLayout.LayoutParams.
		params.height = this.screenWidth;
		layout.setLayoutParams(params);
	}

	// Fills the twelve house cells; when a house holds more planets than it
	// has text views, several planet names share one view.
	private void populateHouses(View v) {
		// Text size in pixels is 3.5% of the display height. For example, a 1920-pixel-tall
		// display gives 67.2, which reaches fitTextSize as 67 after the int cast.
		float textSize = (screenHeight * 3.5f) / 100;
		// Resets a static field of KundliChartFragment2 each time this chart fills its cells.
		KundliChartFragment2.chartLoaded = false;
		panchangModel = new KundliCalculator();
		// List index, not house number, selects the switch case below, so the order of the parsed
		// list decides which cell each house lands in.
		String houses = panchangModel.getHouseData(8);
		ArrayList<HouseInfo> housesInfos = panchangModel.parseHouses(houses);
		// Only indices 0 to 11 have a case. Entries beyond the twelfth are skipped, and if the
		// list is shorter, the remaining cells keep whatever text the layout gives them.
		for (int i = 0; i < housesInfos.size(); i++) {
			HouseInfo info = housesInfos.get(i);
			switch (i) {

				case 0: {
					TextView firstHouseTv = (TextView) v
							.findViewById(com.zenrivik.mpanchang.R.id.first_house_num_tv);
					TextView firstHousePlanet = (TextView) v
							.findViewById(com.zenrivik.mpanchang.R.id.first_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(com.zenrivik.mpanchang.R.id.first_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(com.zenrivik.mpanchang.R.id.first_house_pl_2);
					TextView thirdHouse = (TextView) v
							.findViewById(com.zenrivik.mpanchang.R.id.first_house_pl_3);
					// List order is the fill order for up to four names: pl_tv, pl_2, pl_1, pl_3.
					// It differs from the id order, so reordering these adds moves names to other
					// positions in the cell.
					List<TextView> views = new ArrayList<TextView>();
					views.add(firstHousePlanet);
					views.add(secondHouse);
					views.add(firstHouse);
					views.add(thirdHouse);

					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							// Splitting on a single space means consecutive spaces yield empty
							// tokens that count toward the name total, and a leading space gives
							// an empty first name.
							String[] planets = planetsName.split(" ");
							// Up to four names get one view each, and views past the last name are
							// cleared. For "Su Mo": pl_tv = Su, pl_2 = Mo, and pl_1 and pl_3 are
							// emptied. Only the filled views get a new text size.
							if (planets.length <= 4) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														firstHousePlanet.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// Five to seven names are grouped so that all four views are
								// written. For five: pl_2 = "p0 p1", pl_tv = p2, pl_1 = p3, pl_3 =
								// p4. Six joins p3 and p4 in pl_1, and seven puts three names in
								// pl_2 and p5 in pl_tv.
								if (planets.length == 5) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHousePlanet.setText(planets[2]);
									firstHouse.setText(planets[3]);
									thirdHouse.setText(planets[4]);
								}
								if (planets.length == 6) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[3] + " "
											+ planets[4]);
									firstHousePlanet.setText(planets[2]);
									thirdHouse.setText(planets[5]);
								}
								if (planets.length == 7) {
									secondHouse.setText(planets[0] + " "
											+ planets[1] + " " + planets[2]);
									firstHouse.setText(planets[3] + " "
											+ planets[4]);
									firstHousePlanet.setText(planets[5]);
									thirdHouse.setText(planets[6]);
								}
								// Eight or more names go unsplit into pl_2. The other three views
								// are not written, so they keep their prior text.
								if (planets.length > 7) {
									secondHouse.setText(planetsName + "");
								}
								// In the grouped branch all four views are resized, including any
								// left unwritten, using pl_1's typeface rather than pl_tv's.
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													firstHouse.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
						// A failure here is only printed. The house number below is still set
						// because it lies outside the try.
						ThrowableExtension.printStackTrace(e);
					}
					firstHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									firstHouseTv.getTypeface(), (int) textSize));
					// Concatenating with an empty string turns the number into text; an int passed
					// straight to setText would select the resource-id overload instead.
					firstHouseTv.setText(info.getHouseNumber() + "");
					break;
				}
				case 1: {
					TextView secondHouseTv = (TextView) v
							.findViewById(R.id.second_house_num_tv);
					TextView secondHousePlanet = (TextView) v
							.findViewById(R.id.second_house_pl_tv);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.second_house_pl_2);
					TextView thirdHouse = (TextView) v
							.findViewById(R.id.second_house_pl_3);
					TextView fourthHouse = (TextView) v
							.findViewById(R.id.second_house_pl_4);
					// Fill order for up to four names: pl_3, pl_tv, pl_2, pl_4. For "Su Mo Ma":
					// pl_3 = Su, pl_tv = Mo, pl_2 = Ma, and pl_4 is cleared.
					List<TextView> views = new ArrayList<TextView>();
					views.add(thirdHouse);
					views.add(secondHousePlanet);
					views.add(secondHouse);
					views.add(fourthHouse);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							if (planets.length <= 4) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														fourthHouse.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// With five names, pl_tv takes "p0 p1", then p2, p3 and p4 go to
								// pl_3, pl_2 and pl_4. Six adds p5 beside p2 in pl_3, and seven
								// also adds p6 beside p3 in pl_2.
								if (planets.length == 5) {
									secondHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									thirdHouse.setText(planets[2]);
									secondHouse.setText(planets[3]);
									fourthHouse.setText(planets[4]);
								}
								if (planets.length == 6) {
									secondHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									thirdHouse.setText(planets[2] + " "
											+ planets[5]);
									secondHouse.setText(planets[3]);
									fourthHouse.setText(planets[4]);
								}
								if (planets.length == 7) {
									secondHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									thirdHouse.setText(planets[2] + " "
											+ planets[5]);
									secondHouse.setText(planets[3] + " "
											+ planets[6]);
									fourthHouse.setText(planets[4]);
								}
								// Eight or more names: the whole string goes into pl_tv, and the
								// other three views are left unwritten.
								if (planets.length > 7) {
									secondHousePlanet.setText(planetsName + "");
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													secondHouse.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					secondHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									secondHouseTv.getTypeface(), (int) textSize));
					secondHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 2: {
					TextView thirdHouseTv = (TextView) v
							.findViewById(R.id.third_house_num_tv);
					TextView thirdHousePlanet = (TextView) v
							.findViewById(R.id.third_house_pl_tv);
					// This cell has a single planet view, so the planet string is shown as
					// returned, with no splitting and no clearing of other views.
					thirdHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									thirdHouseTv.getTypeface(), (int) textSize));
					thirdHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									thirdHousePlanet.getTypeface(),
									(int) textSize));
					thirdHouseTv.setText("" + info.getHouseNumber());
					thirdHousePlanet.setText(info.getPlanets());
					break;
				}
				case 3: {
					TextView fourthHouseTv = (TextView) v
							.findViewById(R.id.fourth_house_num_tv);
					TextView fourthHousePlanet = (TextView) v
							.findViewById(R.id.fourth_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(R.id.fourth_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.fourth_house_pl_2);
					TextView thirdHouse = (TextView) v
							.findViewById(R.id.fourth_house_pl_3);
					TextView fourthHouseP = (TextView) v
							.findViewById(R.id.fourth_house_pl_4);
					// Five views, filled in the order pl_tv, pl_2, pl_3, pl_1, pl_4 when there are
					// up to five names.
					List<TextView> views = new ArrayList<TextView>();
					views.add(fourthHousePlanet);
					views.add(secondHouse);
					views.add(thirdHouse);
					views.add(firstHouse);
					views.add(fourthHouseP);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							// Here the grouped branch is tested first, and up to five names fall
							// to the else branch with one name per view.
							if (planets.length > 5) {
								// Six names: pl_tv = "p0 p1", then p2 to p5 go one each to pl_2,
								// pl_3, pl_1 and pl_4. Seven also appends p6 to pl_2.
								if (planets.length == 6) {
									fourthHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2]);
									thirdHouse.setText(planets[3]);
									firstHouse.setText(planets[4]);
									fourthHouseP.setText(planets[5]);
								}
								if (planets.length == 7) {
									fourthHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									secondHouse
											.setText(planets[2] + " " + planets[6]);
									thirdHouse.setText(planets[3]);
									firstHouse.setText(planets[4]);
									fourthHouseP.setText(planets[5]);
								}
								// This cell has no eight-name case, so eight or more names go
								// unsplit into pl_tv.
								if (planets.length > 7) {
									fourthHousePlanet.setText(planetsName + "");
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													firstHouse.getTypeface(),
													(int) textSize));
								}
							} else {
								// Up to five names: for example, three names fill pl_tv, pl_2 and
								// pl_3 and clear pl_1 and pl_4.
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														fourthHousePlanet
																.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					fourthHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									fourthHouseTv.getTypeface(), (int) textSize));
					fourthHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 4: {
					TextView fiveHouseTv = (TextView) v
							.findViewById(R.id.five_house_num_tv);
					TextView fiveHousePlanet = (TextView) v
							.findViewById(R.id.five_house_pl_tv);
					// Single planet view. As in the third cell, the planet string is shown whole.
					fiveHouseTv.setText("" + info.getHouseNumber());
					fiveHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									fiveHouseTv.getTypeface(), (int) textSize));
					fiveHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									fiveHousePlanet.getTypeface(),
									(int) textSize));
					fiveHousePlanet.setText(info.getPlanets());
					break;
				}
				case 5: {
					TextView sixHouseTv = (TextView) v
							.findViewById(R.id.six_house_num_tv);
					TextView sixHousePlanet = (TextView) v
							.findViewById(R.id.six_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(R.id.six_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.six_house_pl_2);
					// Three views, filled in the order pl_1, pl_2, pl_tv when there are up to
					// three names.
					List<TextView> views = new ArrayList<TextView>();
					views.add(firstHouse);
					views.add(secondHouse);
					views.add(sixHousePlanet);

					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = info.getPlanets().split(" ");
							if (planets.length <= 3) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														sixHousePlanet.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// Four names: pl_1 = "p0 p1", pl_2 = p2, pl_tv = p3. Five names
								// keep that layout except that pl_2 becomes "p2 p4".
								if (planets.length == 4) {
									firstHouse.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2]);
									sixHousePlanet.setText(planets[3]);
								}
								if (planets.length == 5) {
									firstHouse.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2] + " "
											+ planets[4]);
									sixHousePlanet.setText(planets[3]);
								}
								// Six or more names: the whole string goes to pl_1, and pl_2 and
								// pl_tv are left unwritten.
								if (planets.length > 5) {
									firstHouse.setText(planetsName + "");
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													firstHouse.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
					}
					// Reached even after an exception above, which this case catches without
					// printing it.
					sixHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									sixHouseTv.getTypeface(), (int) textSize));
					sixHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 6: {
					TextView sevenHouseTv = (TextView) v
							.findViewById(R.id.seven_house_num_tv);
					TextView sevenHousePlanet = (TextView) v
							.findViewById(R.id.seven_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(R.id.seven_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.seven_house_pl_2);
					TextView thirdHouse = (TextView) v
							.findViewById(R.id.seven_house_pl_3);
					TextView fourthHouse = (TextView) v
							.findViewById(R.id.seven_house_pl_4);
					// Five views, filled in the order pl_1, pl_2, pl_3, pl_4, pl_tv when there are
					// up to five names.
					List<TextView> views = new ArrayList<TextView>();
					views.add(firstHouse);
					views.add(secondHouse);
					views.add(thirdHouse);
					views.add(fourthHouse);
					views.add(sevenHousePlanet);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							if (planets.length <= 5) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														sevenHousePlanet
																.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// Six names: pl_2 = "p0 p1", then p2, p3, p4 and p5 go to pl_1,
								// pl_3, pl_4 and pl_tv. Seven appends p6 to pl_1.
								if (planets.length == 6) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[2]);
									thirdHouse.setText(planets[3]);
									fourthHouse.setText(planets[4]);
									sevenHousePlanet.setText(planets[5]);
								}
								if (planets.length == 7) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[2] + " "
											+ planets[6]);
									thirdHouse.setText(planets[3]);
									fourthHouse.setText(planets[4]);
									sevenHousePlanet.setText(planets[5]);
								}
								// Eight names is the largest count packed here; nine or more go
								// unsplit into pl_2.
								if (planets.length == 8) {
									// With eight names the result is pl_2 = "p0 p1", pl_1 = "p2
									// p6", pl_3 = "p3 p7", pl_4 = p4, pl_tv = p5.
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[2] + " "
											+ planets[6]);
									thirdHouse.setText(planets[3] + " "
											+ planets[7]);
									fourthHouse.setText(planets[4]);
									sevenHousePlanet.setText(planets[5]);
								}
								if (planets.length > 8) {
									secondHouse.setText(planetsName + "");
								}
								// The grouped branch resizes all five views, here with pl_tv's
								// typeface.
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													sevenHousePlanet.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					sevenHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									sevenHouseTv.getTypeface(), (int) textSize));
					sevenHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 7: {

					TextView eightHouseTv = (TextView) v
							.findViewById(R.id.eight_house_num_tv);
					TextView eightHousePlanet = (TextView) v
							.findViewById(R.id.eight_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(R.id.eight_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.eight_house_pl_2);
					// Three views, filled in the order pl_1, pl_2, pl_tv, with one name each for
					// up to three names.
					List<TextView> views = new ArrayList<TextView>();
					views.add(firstHouse);
					views.add(secondHouse);
					views.add(eightHousePlanet);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							if (planets.length <= 3) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														eightHousePlanet
																.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// Four names: pl_2 = "p0 p1", pl_1 = p2, pl_tv = p3. Five: pl_1
								// becomes "p2 p3" and pl_tv p4. Six: pl_2 holds three names, "p0
								// p1 p2", pl_1 holds "p3 p4", and pl_tv holds p5.
								if (planets.length == 4) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[2]);
									eightHousePlanet.setText(planets[3]);
								}
								if (planets.length == 5) {
									secondHouse.setText(planets[0] + " "
											+ planets[1]);
									firstHouse.setText(planets[2] + " "
											+ planets[3]);
									eightHousePlanet.setText(planets[4]);
								}
								if (planets.length == 6) {
									secondHouse.setText(planets[0] + " "
											+ planets[1] + " " + planets[2]);
									firstHouse.setText(planets[3] + " "
											+ planets[4]);
									eightHousePlanet.setText(planets[5]);
								}
								// Seven or more names: the whole string goes to pl_2, and the
								// other two views are left unwritten.
								if (planets.length > 6) {
									secondHouse.setText(planetsName);
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													eightHousePlanet.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					eightHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									eightHouseTv.getTypeface(), (int) textSize));
					eightHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 8: {
					TextView nineHouseTv = (TextView) v.findViewById(R.id.nine_house_num_tv);
					TextView nineHousePlanet = (TextView) v
							.findViewById(R.id.nine_house_pl_tv);
					// Single-view cell, so the planet string is shown whole.
					nineHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(nineHouseTv.getTypeface(), (int) textSize));
					nineHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									nineHousePlanet.getTypeface(), (int) textSize));
					nineHouseTv.setText("" + info.getHouseNumber());
					nineHousePlanet.setText(info.getPlanets());
					break;
				}
				case 9: {
					TextView tenHouseTv = (TextView) v
							.findViewById(R.id.ten_house_num_tv);
					TextView tenHousePlanet = (TextView) v
							.findViewById(R.id.ten_house_pl_tv);
					TextView firstHouse = (TextView) v
							.findViewById(R.id.ten_house_pl_1);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.ten_house_pl_2);
					TextView thirdHouse = (TextView) v
							.findViewById(R.id.ten_house_pl_3);
					TextView fourthHouse = (TextView) v
							.findViewById(R.id.ten_house_pl_4);
					// Fill order for up to five names: pl_4, pl_2, pl_tv, pl_3, pl_1.
					List<TextView> views = new ArrayList<TextView>();
					views.add(fourthHouse);
					views.add(secondHouse);
					views.add(tenHousePlanet);
					views.add(thirdHouse);
					views.add(firstHouse);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							// As in the fourth cell, up to five names are placed one per view and
							// six to eight are grouped. Nine or more go unsplit into pl_4.
							if (planets.length > 5) {
								// Six names: pl_4 = "p0 p1", then p2 to p5 go to pl_2, pl_tv, pl_3
								// and pl_1. Seven adds p6 to pl_2, and eight also adds p7 to
								// pl_tv.
								if (planets.length == 6) {
									fourthHouse.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2]);
									tenHousePlanet.setText(planets[3]);
									thirdHouse.setText(planets[4]);
									firstHouse.setText(planets[5]);
								}
								if (planets.length == 7) {
									fourthHouse.setText(planets[0] + " "
											+ planets[1]);
									secondHouse
											.setText(planets[2] + " " + planets[6]);
									tenHousePlanet.setText(planets[3]);
									thirdHouse.setText(planets[4]);
									firstHouse.setText(planets[5]);
								}
								if (planets.length == 8) {
									fourthHouse.setText(planets[0] + " "
											+ planets[1]);
									secondHouse
											.setText(planets[2] + " " + planets[6]);
									tenHousePlanet.setText(planets[3] + " "
											+ planets[7]);
									thirdHouse.setText(planets[4]);
									firstHouse.setText(planets[5]);
								}
								if (planets.length > 8) {
									fourthHouse.setText(planetsName + "");
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													tenHousePlanet.getTypeface(),
													(int) textSize));
								}
							} else {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														tenHousePlanet
																.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					// As in every cell, the house number is set after the try, so it appears even
					// if placing the names failed.
					tenHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(tenHouseTv.getTypeface(), (int) textSize));
					tenHouseTv.setText("" + info.getHouseNumber());
					break;
				}
				case 10: {
					TextView elevenHouseTv = (TextView) v
							.findViewById(R.id.eleven_house_num_tv);
					TextView elevenHousePlanet = (TextView) v
							.findViewById(R.id.eleven_house_pl_tv);
					// Single-view cell, so the planet string is shown whole.
					elevenHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									elevenHouseTv.getTypeface(), (int) textSize));
					elevenHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									elevenHousePlanet.getTypeface(),
									(int) textSize));
					elevenHouseTv.setText("" + info.getHouseNumber());
					elevenHousePlanet.setText(info.getPlanets());
					break;
				}
				case 11: {
					TextView twelveHouseTv = (TextView) v
							.findViewById(R.id.twelve_house_num_tv);
					TextView twelveHousePlanet = (TextView) v
							.findViewById(R.id.twelve_house_pl_tv);
					// The local names are offset from the ids: firstHouse is pl_2, secondHouse is
					// pl_3 and thirdHouse is pl_4. This cell uses no pl_1 view.
					TextView firstHouse = (TextView) v
							.findViewById(R.id.twelve_house_pl_2);
					TextView secondHouse = (TextView) v
							.findViewById(R.id.twelve_house_pl_3);
					TextView thirdHouse = (TextView) v
							.findViewById(R.id.twelve_house_pl_4);
					// Fill order for up to four names: pl_2, pl_3, pl_tv, pl_4.
					List<TextView> views = new ArrayList<TextView>();
					views.add(firstHouse);
					views.add(secondHouse);
					views.add(twelveHousePlanet);
					views.add(thirdHouse);
					try {
						String planetsName = info.getPlanets();
						if (planetsName != null && planetsName.length() != 0) {
							String[] planets = planetsName.split(" ");
							if (planets.length <= 4) {
								for (int j = 0; j < views.size(); j++) {
									if (j < planets.length) {
										(views.get(j)).setText("" + planets[j]);
										(views.get(j)).setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												TextSizeUtils.fitTextSize(
														twelveHousePlanet
																.getTypeface(),
														(int) textSize));
									} else {
										(views.get(j)).setText("");
									}
								}
							} else {
								// Five names: pl_tv = "p0 p1", pl_3 = p2, pl_4 = p3, pl_2 = p4.
								// Six keeps that layout and adds p5 beside p3 in pl_4.
								if (planets.length == 5) {
									twelveHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2]);
									thirdHouse.setText(planets[3]);
									firstHouse.setText(planets[4]);
								}
								if (planets.length == 6) {
									twelveHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2]);
									thirdHouse.setText(planets[3] + " "
											+ planets[5]);
									firstHouse.setText(planets[4]);
								}
								// Seven names is the largest count placed here. For "p0 … p6":
								// pl_tv = "p0 p1", pl_3 = "p2 p6", pl_4 = "p3 p5", pl_2 = "p4".
								// Eight or more go unsplit into pl_tv.
								if (planets.length == 7) {
									twelveHousePlanet.setText(planets[0] + " "
											+ planets[1]);
									secondHouse.setText(planets[2] + " "
											+ planets[6]);
									thirdHouse.setText(planets[3] + " "
											+ planets[5]);
									firstHouse.setText(planets[4]);
								}
								if (planets.length > 7) {
									twelveHousePlanet.setText(planetsName + "");
								}
								for (int j = 0; j < views.size(); j++) {
									(views.get(j)).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(
													twelveHousePlanet.getTypeface(),
													(int) textSize));
								}
							}
						}
					} catch (Exception e) {
						e.getMessage();
					}
					// Set after the try, so the house number is shown even when placing the names
					// threw.
					twelveHouseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							TextSizeUtils.fitTextSize(
									twelveHouseTv.getTypeface(), (int) textSize));
					twelveHouseTv.setText("" + info.getHouseNumber());
					break;
				}
			}
		}
	}

}
