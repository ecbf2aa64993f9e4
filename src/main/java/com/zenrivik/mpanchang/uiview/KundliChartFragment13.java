/*
 * Shows a birth chart as twelve houses inside a fragment, taking the house data from a
 * KundliCalculator and writing each house's number and planet names into that house's text views.
 * onViewCreated reads the display size, stores it in the width and height fields, calls
 * fillHouses, and then sets the chart container's height to the screen width. fillHouses needs
 * screenHeight to be set before it runs, because every text size comes from it. Each house's
 * planet string is split on spaces and spread over that house's text views. When a house has more
 * planets than text views, several names share one view.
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

public class KundliChartFragment13 extends Fragment {
	/**
	 * Replaced with a new KundliCalculator on each fillHouses call, so the static type
	 * PanchangData only fixes which methods can be called on it.
	 */
	PanchangData panchang;
	/**
	 * Display width in pixels, written in onViewCreated and later used as the height of the chart
	 * container.
	 */
	private int screenWidth;
	/**
	 * Display height in pixels, written in onViewCreated before fillHouses runs; every text size
	 * in the chart is derived from it.
	 */
	private int screenHeight;

	// Fills the twelve houses of the chart; when a house holds more planets
	// than it has text views, several planets share one view.
	private void fillHouses(View view) {
		int textSize1 = 0;
			// Base size is 3.5% of the screen height, truncated by the int cast. For example, 1920
			// px gives 67.2, which becomes 67 px. This value is then passed through
			// TextSizeUtils.fitTextSize for each view.
			textSize1 = (int) (screenHeight * 3.5f / 100);
		final int textSize = textSize1;
		// Clears the static chartLoaded flag on KundliChartFragment2 before the houses are filled.
		KundliChartFragment2.chartLoaded = false;
		panchang = new KundliCalculator();
		// The argument 2 selects which house data the calculator returns, and parseHouses turns
		// that string into one HouseInfo per house.
		String planetData = panchang.getHouseData(2);
		ArrayList<HouseInfo> houses = panchang.parseHouses(planetData);
		for (int i = 0; i < houses.size(); i++) {
			HouseInfo info = houses.get(i);
			// The list index chooses the house: index 0 fills the first house's views and index 11
			// fills the twelfth. Cases appear out of order in the switch, but each index is
			// matched by value, and any index above 11 is ignored.
			switch (i) {
			case 0:
				TextView t_num1 = (TextView) view
						.findViewById(R.id.first_house_num_tv);
				TextView t_planet_0 = (TextView) view
						.findViewById(R.id.first_house_pl_tv);
				TextView t_planet_1 = (TextView) view
						.findViewById(R.id.first_house_pl_1);
				TextView t_planet_2 = (TextView) view
						.findViewById(R.id.first_house_pl_2);
				TextView t_planet_3 = (TextView) view
						.findViewById(R.id.first_house_pl_3);
				
				// The order of this list decides which view gets which planet when there are four
				// names or fewer. Token j goes to list entry j, so "Su Mo" puts Su in pl_tv and Mo
				// in pl_2, and pl_1 and pl_3 are blanked.
				ArrayList<TextView> textViews = new ArrayList<TextView>();
				textViews.add(t_planet_0);
				textViews.add(t_planet_2);
				textViews.add(t_planet_1);
				textViews.add(t_planet_3);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						// split(" ") splits on every single space, so two spaces in a row give an
						// empty token that still counts toward the length checks below.
						String[] planetsList = planets.split(" ");
						// More than four names cannot each get a view, so fixed layouts pack two
						// or three names into some views instead of using the list order.
						if (planetsList.length > 4) {
							// With five names, pl_2 takes names 0 and 1 together, and pl_tv, pl_1
							// and pl_3 take names 2, 3 and 4. With six, pl_1 holds names 3 and 4
							// and pl_3 takes name 5. With seven, pl_2 holds names 0 to 2, pl_1
							// holds 3 and 4, pl_tv takes 5 and pl_3 takes 6.
							if (planetsList.length == 5) {
								t_planet_2.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_0.setText(planetsList[2]);
								t_planet_1.setText(planetsList[3]);
								t_planet_3.setText(planetsList[4]);
							}
							if (planetsList.length == 6) {
								t_planet_2.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1.setText(planetsList[3] + " "
										+ planetsList[4]);
								t_planet_0.setText(planetsList[2]);
								t_planet_3.setText(planetsList[5]);
							}
							if (planetsList.length == 7) {
								t_planet_2.setText(planetsList[0] + " "
										+ planetsList[1] + " "+planetsList[2]);
								t_planet_1.setText(planetsList[3] + " "
										+ planetsList[4]);
								t_planet_0.setText(planetsList[5]);
								t_planet_3.setText(planetsList[6]);
							}
	                        // Beyond seven names the whole string goes into pl_2 alone, and the
	                        // other views are not set here, so they keep their current text.
	                        if (planetsList.length > 7) {
	                            t_planet_2.setText(planets + "");
	                        }
							
							// In the packed case every view gets the same fitted size, computed
							// once per view from pl_1's typeface.
							for (int j = 0; j < textViews.size(); j++) {
								textViews.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet_1
												.getTypeface(), textSize));
							}
						} else {
							// With four names or fewer, each name fills one view in list order and
							// sized by pl_tv's typeface. Views past the last name are cleared but
							// their size is left unchanged.
							for (int j = 0; j < textViews.size(); j++) {
								if (j < planetsList.length) {
									textViews.get(j).setText(planetsList[j] + "");
									textViews.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0
													.getTypeface(), textSize));
								} else {
									textViews.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure while spreading the planets is printed, and the house number below
					// is still sized and set.
					ThrowableExtension.printStackTrace(e);
				}
				// The house number is set after the try block, so it appears even when the planet
				// text could not be placed.
				t_num1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num1.getTypeface(), textSize));
				t_num1.setText(info.getHouseNumber() + "");
				break;
			// The third house has a single planet view, so the whole planet string goes into it
			// unsplit, at the fitted base size.
			case 2:
				TextView tv = (TextView) view
						.findViewById(R.id.third_house_num_tv);
				TextView tvPlanet = (TextView) view
						.findViewById(R.id.third_house_pl_tv);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(tv.getTypeface(), textSize));
				tvPlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(tvPlanet.getTypeface(),
								textSize));
				tv.setText(info.getHouseNumber() + "");
				tvPlanet.setText(info.getPlanets());
				break;
			case 1:
				TextView t_num = (TextView) view
						.findViewById(R.id.second_house_num_tv);
				TextView t_planet = (TextView) view
						.findViewById(R.id.second_house_pl_tv);
				TextView t_planet2 = (TextView) view
						.findViewById(R.id.second_house_pl_2);
				TextView t_planet3 = (TextView) view
						.findViewById(R.id.second_house_pl_3);
				TextView t_planet4 = (TextView) view
						.findViewById(R.id.second_house_pl_4);

				// The second house's list order is pl_3, pl_tv, pl_2, pl_4. For example, with
				// three names, pl_3 gets the first, pl_tv the second, pl_2 the third, and pl_4 is
				// blanked.
				ArrayList<TextView> textViews1 = new ArrayList<TextView>();
				textViews1.add(t_planet3);
				textViews1.add(t_planet);
				textViews1.add(t_planet2);
				textViews1.add(t_planet4);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With five names, pl_tv holds names 0 and 1, and pl_3, pl_2 and pl_4 take
						// names 2, 3 and 4. With six, pl_3 also holds name 5 ("name2 name5"). With
						// seven, pl_2 additionally holds name 6.
						if (planetsList.length > 4) {
							if (planetsList.length == 5) {
								t_planet.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet3.setText(planetsList[2]);
								t_planet2.setText(planetsList[3]);
								t_planet4.setText(planetsList[4]);
							}
							if (planetsList.length == 6) {
								t_planet.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet3.setText(planetsList[2] + " "
										+ planetsList[5]);
								t_planet2.setText(planetsList[3]);
								t_planet4.setText(planetsList[4]);
							}
							if (planetsList.length == 7) {
								t_planet.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet3.setText(planetsList[2] + " "
										+ planetsList[5]);
								t_planet2.setText(planetsList[3] + " "
										+ planetsList[6]);
								t_planet4.setText(planetsList[4]);
							}
	                        // More than seven names are written to pl_tv as the full original
	                        // string, and the other three views are not set here.
	                        if (planetsList.length > 7) {
	                            t_planet.setText(planets + "");
	                        }
							
							for (int j = 0; j < textViews1.size(); j++) {
								textViews1.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet2
												.getTypeface(), textSize));
							}
						} else {
							for (int j = 0; j < textViews1.size(); j++) {
								if (j < planetsList.length) {
									textViews1.get(j).setText(planetsList[j] + "");
									textViews1.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet4
													.getTypeface(), textSize));
								} else {
									textViews1.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				t_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num.getTypeface(), textSize));
				t_num.setText(info.getHouseNumber() + "");
				break;
			case 3:
				TextView t_num4 = (TextView) view
						.findViewById(R.id.fourth_house_num_tv);
				TextView t_planet_0_4 = (TextView) view
						.findViewById(R.id.fourth_house_pl_tv);
				TextView t_planet_1_4 = (TextView) view
						.findViewById(R.id.fourth_house_pl_1);
				TextView t_planet_2_4 = (TextView) view
						.findViewById(R.id.fourth_house_pl_2);
				TextView t_planet_3_4 = (TextView) view
						.findViewById(R.id.fourth_house_pl_3);
				TextView t_planet_4 = (TextView) view
						.findViewById(R.id.fourth_house_pl_4);

				// The fourth house has five planet views, so packing starts only above five names.
				// In list order, three names fill pl_tv, pl_2 and pl_3, while pl_1 and pl_4 are
				// blanked.
				ArrayList<TextView> textViews4 = new ArrayList<TextView>();
				textViews4.add(t_planet_0_4);
				textViews4.add(t_planet_2_4);
				textViews4.add(t_planet_3_4);
				textViews4.add(t_planet_1_4);
				textViews4.add(t_planet_4);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With six names, pl_tv holds names 0 and 1 and the other four views take
						// one name each. With seven, pl_2 also holds name 6. Eight or more names
						// all go into pl_tv.
						if (planetsList.length > 5) {
							if (planetsList.length == 6) {
								t_planet_0_4.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_4.setText(planetsList[2]);
								t_planet_3_4.setText(planetsList[3]);
								t_planet_1_4.setText(planetsList[4]);
								t_planet_4.setText(planetsList[5]);
							}
							if (planetsList.length == 7) {
								t_planet_0_4.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_4.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_3_4.setText(planetsList[3]);
								t_planet_1_4.setText(planetsList[4]);
								t_planet_4.setText(planetsList[5]);
							}
	                        if (planetsList.length > 7) {
	                            t_planet_0_4.setText(planets+"");
	                        }
	                        // Packed views are all sized from pl_1's typeface, while the unpacked
	                        // branch below uses pl_tv's.
	                        for (int j = 0; j < textViews4.size(); j++) {
	                            textViews4.get(j).setTextSize(
	                                    TypedValue.COMPLEX_UNIT_PX,
	                                    TextSizeUtils.fitTextSize(t_planet_1_4
	                                            .getTypeface(), textSize));
	                        }
						} else {
							for (int j = 0; j < textViews4.size(); j++) {
								if (j < planetsList.length) {
									textViews4.get(j).setText(planetsList[j] + "");
									textViews4.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0_4
													.getTypeface(), textSize));
								} else {
									textViews4.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				t_num4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num4.getTypeface(), textSize));
				t_num4.setText(info.getHouseNumber() + "");
				break;
			case 4:
				TextView tv5 = (TextView) view
						.findViewById(R.id.five_house_num_tv);
				TextView tvPlanet5 = (TextView) view
						.findViewById(R.id.five_house_pl_tv);

				// The fifth house is handled like the third: one view gets the unsplit planet
				// string. Here the number text is set before its size, which has the same result.
				tv5.setText(info.getHouseNumber() + "");
				tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(tv5.getTypeface(), textSize));
				tvPlanet5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(tvPlanet5.getTypeface(),
								textSize));
				tvPlanet5.setText(info.getPlanets());
				break;
			case 5:
				TextView t_num6 = (TextView) view
						.findViewById(R.id.six_house_num_tv);
				TextView t_planet_0_6 = (TextView) view
						.findViewById(R.id.six_house_pl_tv);
				TextView t_planet_1_6 = (TextView) view
						.findViewById(R.id.six_house_pl_1);
				TextView t_planet_0_2 = (TextView) view
						.findViewById(R.id.six_house_pl_2);

				// The sixth house has three planet views, in list order pl_1, pl_2, pl_tv. For
				// example, two names fill pl_1 and pl_2, and pl_tv is cleared.
				ArrayList<TextView> textViews6 = new ArrayList<TextView>();
				textViews6.add(t_planet_1_6);
				textViews6.add(t_planet_0_2);
				textViews6.add(t_planet_0_6);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = info.getPlanets().split(" ");
						// With four names, pl_1 holds names 0 and 1, pl_2 takes name 2 and pl_tv
						// takes name 3. With five, pl_2 holds names 2 and 4 and pl_tv keeps name
						// 3.
						if (planetsList.length > 3) {
							if (planetsList.length == 4) {
								t_planet_1_6.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_0_2.setText(planetsList[2]);
								t_planet_0_6.setText(planetsList[3]);
							}
							if (planetsList.length == 5) {
								t_planet_1_6.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_0_2.setText(planetsList[2] + " "
										+ planetsList[4]);
								t_planet_0_6.setText(planetsList[3]);
							}
	                        // Six or more names are written to pl_1 as the full string. Unlike
	                        // some other houses, the threshold here is above five names.
	                        if (planetsList.length > 5) {
	                            t_planet_1_6.setText(planets+"");
	                        }

	                        for (int j = 0; j < textViews6.size(); j++) {
	                            textViews6.get(j).setTextSize(
	                                    TypedValue.COMPLEX_UNIT_PX,
	                                    TextSizeUtils.fitTextSize(t_planet_1_6
	                                            .getTypeface(), textSize));
	                        }

						} else {
							for (int j = 0; j < textViews6.size(); j++) {
								if (j < planetsList.length) {
									textViews6.get(j).setText(planetsList[j] + "");
									textViews6.get(j)
											.setTextSize(
													TypedValue.COMPLEX_UNIT_PX,
													TextSizeUtils
															.fitTextSize(t_planet_0_6
																	.getTypeface(),
																	textSize));
								} else {
									textViews6.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
				}
				t_num6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num6.getTypeface(), textSize));
				t_num6.setText(info.getHouseNumber() + "");
				break;
			case 6:
				TextView t_num7 = (TextView) view
						.findViewById(R.id.seven_house_num_tv);
				TextView t_planet_0_7 = (TextView) view
						.findViewById(R.id.seven_house_pl_tv);
				TextView t_planet_1_7 = (TextView) view
						.findViewById(R.id.seven_house_pl_1);
				TextView t_planet_2_7 = (TextView) view
						.findViewById(R.id.seven_house_pl_2);
				TextView t_planet_3_7 = (TextView) view
						.findViewById(R.id.seven_house_pl_3);
				TextView t_planet_4_7 = (TextView) view
						.findViewById(R.id.seven_house_pl_4);

				// The seventh house has five planet views, in list order pl_1, pl_2, pl_3, pl_4,
				// pl_tv. With five names or fewer, each view takes one name in that order.
				ArrayList<TextView> textViews7 = new ArrayList<TextView>();
				textViews7.add(t_planet_1_7);
				textViews7.add(t_planet_2_7);
				textViews7.add(t_planet_3_7);
				textViews7.add(t_planet_4_7);
				textViews7.add(t_planet_0_7);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With six names, pl_2 holds names 0 and 1, and pl_1, pl_3, pl_4 and pl_tv
						// take names 2 to 5. With seven, pl_1 also holds name 6. With eight, pl_3
						// also holds name 7.
						if (planetsList.length > 5) {
							if (planetsList.length == 6) {
								t_planet_2_7.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1_7.setText(planetsList[2]);
								t_planet_3_7.setText(planetsList[3]);
								t_planet_4_7.setText(planetsList[4]);
								t_planet_0_7.setText(planetsList[5]);
							}
							if (planetsList.length == 7) {
								t_planet_2_7.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1_7.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_3_7.setText(planetsList[3]);
								t_planet_4_7.setText(planetsList[4]);
								t_planet_0_7.setText(planetsList[5]);
							}
							if (planetsList.length == 8) {
								t_planet_2_7.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1_7.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_3_7.setText(planetsList[3] + " "
										+ planetsList[7]);
								t_planet_4_7.setText(planetsList[4]);
								t_planet_0_7.setText(planetsList[5]);
							}
							// This house packs up to eight names before falling back to the full
							// string in pl_2.
							if (planetsList.length > 8) {
								t_planet_2_7.setText(planets + "");
							}
							

							for (int j = 0; j < textViews7.size(); j++) {
								textViews7.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet_0_7
												.getTypeface(), textSize));
							}
						} else {
							for (int j = 0; j < textViews7.size(); j++) {
								if (j < planetsList.length) {
									textViews7.get(j).setText(planetsList[j] + "");
									textViews7.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0_7
													.getTypeface(), textSize));
								} else {
									textViews7.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				t_num7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num7.getTypeface(), textSize));
				t_num7.setText(info.getHouseNumber() + "");
				break;
			case 7:
				TextView t_num8 = (TextView) view
						.findViewById(R.id.eight_house_num_tv);
				TextView t_planet_0_8 = (TextView) view
						.findViewById(R.id.eight_house_pl_tv);
				TextView t_planet_1_8 = (TextView) view
						.findViewById(R.id.eight_house_pl_1);
				TextView t_planet_2_8 = (TextView) view
						.findViewById(R.id.eight_house_pl_2);

				// The eighth house has three planet views, in list order pl_1, pl_2, pl_tv.
				ArrayList<TextView> textViews8 = new ArrayList<TextView>();
				textViews8.add(t_planet_1_8);
				textViews8.add(t_planet_2_8);
				textViews8.add(t_planet_0_8);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With four names, pl_2 holds names 0 and 1, pl_1 takes name 2 and pl_tv
						// takes name 3. With five, pl_1 holds names 2 and 3 and pl_tv takes name
						// 4. With six, pl_2 holds names 0 to 2, pl_1 holds 3 and 4, and pl_tv
						// takes 5.
						if (planetsList.length > 3) {
							if (planetsList.length == 4) {
								t_planet_2_8.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1_8.setText(planetsList[2]);
								t_planet_0_8.setText(planetsList[3]);
							}
							if (planetsList.length == 5) {
								t_planet_2_8.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_1_8.setText(planetsList[2] + " "
										+ planetsList[3]);
								t_planet_0_8.setText(planetsList[4]);
							}
							if (planetsList.length == 6) {
								t_planet_2_8.setText(planetsList[0] + " "
										+ planetsList[1] + " " + planetsList[2]);
								t_planet_1_8.setText(planetsList[3] + " "
										+ planetsList[4]);
								t_planet_0_8.setText(planetsList[5]);
							}
	                        // More than six names go into pl_2 as the full string.
	                        if (planetsList.length > 6) {
	                            t_planet_2_8.setText(planets + "");
	                        }
							
							for (int j = 0; j < textViews8.size(); j++) {
								textViews8.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet_0_8
												.getTypeface(), textSize));
							}
						} else {
							for (int j = 0; j < textViews8.size(); j++) {
								if (j < planetsList.length) {
									textViews8.get(j).setText(planetsList[j] + "");
									textViews8.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0_8
													.getTypeface(), textSize));
								} else {
									textViews8.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				t_num8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num8.getTypeface(), textSize));
				t_num8.setText(info.getHouseNumber() + "");
				break;
			// The ninth house has one planet view, filled with the unsplit string like the third
			// and fifth houses.
			case 8:
				TextView tv9 = (TextView) view
						.findViewById(R.id.nine_house_num_tv);
				TextView tvPlanet9 = (TextView) view
						.findViewById(R.id.nine_house_pl_tv);

				tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(tv9.getTypeface(), textSize));
				tvPlanet9.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(tvPlanet9.getTypeface(),
								textSize));
				tv9.setText(info.getHouseNumber() + "");
				tvPlanet9.setText(info.getPlanets());
				break;
			case 9:
				TextView t_num10 = (TextView) view
						.findViewById(R.id.ten_house_num_tv);
				TextView t_planet_0_10 = (TextView) view
						.findViewById(R.id.ten_house_pl_tv);
				TextView t_planet_1_10 = (TextView) view
						.findViewById(R.id.ten_house_pl_1);
				TextView t_planet_2_10 = (TextView) view
						.findViewById(R.id.ten_house_pl_2);
				TextView t_planet_3_10 = (TextView) view
						.findViewById(R.id.ten_house_pl_3);
				TextView t_planet_4_10 = (TextView) view
						.findViewById(R.id.ten_house_pl_4);

				// The tenth house's list order is pl_4, pl_2, pl_tv, pl_3, pl_1. For example, two
				// names fill pl_4 and pl_2, and the last three views are blanked.
				ArrayList<TextView> textViews10 = new ArrayList<TextView>();
				textViews10.add(t_planet_4_10);
				textViews10.add(t_planet_2_10);
				textViews10.add(t_planet_0_10);
				textViews10.add(t_planet_3_10);
				textViews10.add(t_planet_1_10);

				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With six names, pl_4 holds names 0 and 1, then pl_2, pl_tv, pl_3 and
						// pl_1 take names 2 to 5. With seven, pl_2 also holds name 6. With eight,
						// pl_tv also holds name 7.
						if (planetsList.length > 5) {
							if (planetsList.length == 6) {
								t_planet_4_10.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_10.setText(planetsList[2]);
								t_planet_0_10.setText(planetsList[3]);
								t_planet_3_10.setText(planetsList[4]);
								t_planet_1_10.setText(planetsList[5]);
							}
							if (planetsList.length == 7) {
								t_planet_4_10.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_10.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_0_10.setText(planetsList[3]);
								t_planet_3_10.setText(planetsList[4]);
								t_planet_1_10.setText(planetsList[5]);
							}
							if (planetsList.length == 8) {
								t_planet_4_10.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_10.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_0_10.setText(planetsList[3] + " "
										+ planetsList[7]);
								t_planet_3_10.setText(planetsList[4]);
								t_planet_1_10.setText(planetsList[5]);
							}
							// Nine or more names go into pl_4 as the full string.
							if (planetsList.length > 8) {
								t_planet_4_10.setText(planets + "");
							}
							for (int j = 0; j < textViews10.size(); j++) {
								textViews10.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet_0_10
												.getTypeface(), textSize));
							}
						} else {
							for (int j = 0; j < textViews10.size(); j++) {
								if (j < planetsList.length) {
									textViews10.get(j).setText(planetsList[j] + "");
									textViews10.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0_10
													.getTypeface(), textSize));
								} else {
									textViews10.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				t_num10.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num10.getTypeface(), textSize));
				t_num10.setText(info.getHouseNumber() + "");
				break;
			// The eleventh house has one planet view, which gets the whole unsplit planet string.
			case 10:
				TextView t_num11 = (TextView) view
						.findViewById(R.id.eleven_house_num_tv);
				TextView t_planet_0_11 = (TextView) view
						.findViewById(R.id.eleven_house_pl_tv);

				t_num11.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num11.getTypeface(), textSize));
				t_planet_0_11.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						TextSizeUtils.fitTextSize(t_planet_0_11.getTypeface(),
								textSize));
				t_num11.setText(info.getHouseNumber() + "");
				t_planet_0_11.setText(info.getPlanets());
				break;
			case 11:
				TextView t_num12 = (TextView) view
						.findViewById(R.id.twelve_house_num_tv);
				TextView t_planet_0_12 = (TextView) view
						.findViewById(R.id.twelve_house_pl_tv);
				TextView t_planet_1_12 = (TextView) view
						.findViewById(R.id.twelve_house_pl_2);
				TextView t_planet_2_12 = (TextView) view
						.findViewById(R.id.twelve_house_pl_3);
				TextView t_planet_3_12 = (TextView) view
						.findViewById(R.id.twelve_house_pl_4);

				// The twelfth house's views are pl_tv, pl_2, pl_3 and pl_4, held in variables
				// numbered 0 to 3. The list order is pl_2, pl_3, pl_tv, pl_4, so a single name
				// lands in pl_2.
				ArrayList<TextView> textViews12 = new ArrayList<TextView>();
				textViews12.add(t_planet_1_12);
				textViews12.add(t_planet_2_12);
				textViews12.add(t_planet_0_12);
				textViews12.add(t_planet_3_12);
				try {
					String planets = info.getPlanets();
					if (planets != null && planets.length() != 0) {
						String[] planetsList = planets.split(" ");
						// With five names, pl_tv holds names 0 and 1, pl_3 takes name 2, pl_4
						// takes name 3 and pl_2 takes name 4. With six, pl_4 holds names 3 and 5.
						if (planetsList.length > 4) {
							if (planetsList.length == 5) {
								t_planet_0_12.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_12.setText(planetsList[2]);
								t_planet_3_12.setText(planetsList[3]);
								t_planet_1_12.setText(planetsList[4]);
							}
							if (planetsList.length == 6) {
								t_planet_0_12.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_12.setText(planetsList[2]);
								t_planet_3_12.setText(planetsList[3] + " "
										+ planetsList[5]);
								t_planet_1_12.setText(planetsList[4]);
							}
							// With seven names, pl_3 holds names 2 and 6 and pl_4 holds names 3
							// and 5. Eight or more go into pl_tv as the full string.
							if (planetsList.length == 7) {
								t_planet_0_12.setText(planetsList[0] + " "
										+ planetsList[1]);
								t_planet_2_12.setText(planetsList[2] + " "
										+ planetsList[6]);
								t_planet_3_12.setText(planetsList[3] + " "
										+ planetsList[5]);
								t_planet_1_12.setText(planetsList[4]);
							}
							if (planetsList.length > 7) {
								t_planet_0_12.setText(planets + "");
							}
							for (int j = 0; j < textViews12.size(); j++) {
								textViews12.get(j).setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										TextSizeUtils.fitTextSize(t_planet_0_12
												.getTypeface(), textSize));
							}
						} else {
							for (int j = 0; j < textViews12.size(); j++) {
								if (j < planetsList.length) {
									textViews12.get(j).setText(planetsList[j] + "");
									textViews12.get(j).setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											TextSizeUtils.fitTextSize(t_planet_0_12
													.getTypeface(), textSize));
								} else {
									textViews12.get(j).setText("");
								}
							}
						}
					}
				} catch (Exception e) {
					e.getMessage();
				}

				t_num12.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils
						.fitTextSize(t_num12.getTypeface(), textSize));
				t_num12.setText(info.getHouseNumber() + "");
				break;
			default:
				break;
			}
			
		}
		
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the shared chart layout, which holds the number and planet text views that
		// fillHouses looks up by id.
		return inflater.inflate(R.layout.common_kundli_chart,
				null);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// The screen size is read from the default display of the hosting activity's window
		// manager, so it needs the fragment to be attached.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Must come after the size fields are set, since the text sizes in fillHouses are derived
		// from screenHeight.
		fillHouses(v);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.parent_ll);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// Sets the chart container's height equal to the screen width. For example, on a 1080 ×
		// 1920 display the container becomes 1080 px tall.
		param.height = screenWidth;
		ll.setLayoutParams(param);

	}
}
