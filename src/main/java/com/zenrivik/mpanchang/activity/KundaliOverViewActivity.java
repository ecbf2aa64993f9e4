/*
 * Collects a birth date, time and place, posts them as JSON to the web service's
 * GetMangaldoshResponse method, and draws a twelve-house chart from the reply. onCreate fills the
 * date and time fields with the current moment; the pickers and the location screen change them.
 * The first press of the continue button checks that a place is set and calls requestKundali. A
 * successful reply is stored in KundliSession, the form is hidden, and populateHouses fills a
 * newly inflated chart. Failed requests switch to a network layout with a retry button, and a
 * "kundaliOverView" string event resends the request. The second press opens
 * NotificationEnableActivity with the reply's DailyHoroscope.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.ProfilePojo;
import com.zenrivik.mpanchang.model.mangaldoshresultmodel.DailyHoroscope;
import com.zenrivik.mpanchang.model.mangaldoshresultmodel.MangaldoshResponseWrapper;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields and counters below are shared by the click handlers, the Volley callbacks and
 * the EventBus handler, all of which run on the main thread.
 */
public class KundaliOverViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * timeTextView always holds "HH:mm:ss" text, because requestKundali splits it on ':' and
     * parses three integers. placeTextView is only filled from preferences in onResume.
     */
    TextView placeTextView, timeTextView;
    /**
     * These start as the current time in onCreate and are overwritten by each time-picker
     * selection, so the picker reopens at the last value chosen.
     */
    private int hour, minute, second;
    /**
     * It is static so the static DatePickerFragment can write the picked date into it. Its
     * "dd-MM-yyyy" text is split on '-' by requestKundali, which reads index 0 as the day, 1 as
     * the month and 2 as the year.
     */
    static TextView dobTextView;
    ScrollView mainScroll;
    /**
     * The values are spinner position plus one: gender is 1 or 2 and maritalStatus is 1 to 4. Both
     * default to the first item until a spinner reports a selection.
     */
    private int gender = 1, maritalStatus = 1;
    Context context;
    Preferences prefs;
    ProfilePojo profile;
    LinearLayout dynamicLayout, parentContainer;
    private RelativeLayout networkLayout;
    Button retryButton;
    private RelativeLayout waitingLayout;
    /**
     * This counts Volley timeouts since the last reset. It returns to 0 on the third timeout, when
     * the retry screen is shown instead of another resend.
     */
    private int retryCount;
    /**
     * The dialog is created lazily in showProgress and set back to null in hideProgress, so the
     * first show after each hide builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * This is 0 until the first valid continue press queues the request, then 1. It changes before
     * any reply arrives, so the next press always moves on to the notification screen.
     */
    int step = 0;
    /**
     * These seed the date picker's initial selection. They are static so the static fragment can
     * read them, and they hold the date on which onCreate last ran.
     */
    private static int defaultYear, defaultMonth, defaultDay;
    /**
     * This stays null until a reply with errorCode 200 and a non-null result arrives. It is passed
     * as an extra when the second continue press starts the next screen.
     */
    DailyHoroscope dailyHoroscope;
    Button continueButton;
    private String reportTitle;
    /**
     * Registration happens in onResume and unregistration in onDestroy, so onEvent also receives
     * events while the activity is paused or stopped.
     */
    EventBus eventBus = EventBus.getDefault();
    /**
     * Registered and unregistered only on API 24 and above, in onCreate and onDestroy.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Built on the first request, then stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Thin forwarder to AppUtils.sendEvent, used when the continue button leaves for the
     * notification screen.
     */
    private void sendAnalytics(Context contextName, String category, String action) {
        AppUtils.sendEvent(contextName, category, action);
    }

    /**
     * Fills the inflated chart view with house numbers and planet names. It first makes the chart
     * square from the screen width and derives a text size from the screen height. It then asks
     * KundliCalculator for raw house data, parses it into HouseInfo items, and maps list position
     * 0 to 11 onto the twelve chart cells. Cells with several text slots split the space-separated
     * planet string across them, combining words when there are more words than slots.
     */
    private void populateHouses(View kundliView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displayMetrics);
        // here you can get the size!
        int height = displayMetrics.heightPixels;
        // These are the raw display metrics in pixels, with no insets subtracted.
        int width = displayMetrics.widthPixels;

        // The chart's height is set equal to the screen width so the drawing is square. For
        // example, a 1080-pixel-wide screen gives a 1080 by 1080 chart.
        LinearLayout parent = kundliView.findViewById(R.id.parent_ll);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.height = width;
        parent.setLayoutParams(layoutParams);
        float textMagSize = 3.5f;
        // The text size is 3.5 percent of the screen height, truncated to an int. For example,
        // height 2000 gives 2000 * 3.5 / 100 = 70 px, which TextSizeUtils.fitTextSize then adjusts
        // for each typeface.
        int textSize = (int) ((height * textMagSize) / 100);
        // AppConfig is initialised with this context before the calculator is created.
        AppConfig.getInstance();
        AppConfig.init(context);

        KundliCalculator kc = new KundliCalculator();

        // Index 0 selects which house data set is read. A null result leaves houseList empty, so
        // the loop below fills nothing and the cells keep their layout text.
        String rawHouseData = kc.getHouseData(0);
        ArrayList houseList = new ArrayList();

        if (rawHouseData != null) {
            houseList = kc.parseHouses(rawHouseData);
        }
        // The list position, not the house number, picks the cell. A list shorter than 12 leaves
        // the remaining cells untouched, and positions above 11 match no case.
        for (int index = 0; index < houseList.size(); index++) {
            HouseInfo currentHouse = (HouseInfo) houseList.get(index);

            switch (index) {
                case 0:
                    TextView houseOneNumber = kundliView.findViewById(R.id.first_house_num_tv);
                    TextView houseOnePlanet = kundliView.findViewById(R.id.first_house_pl_tv);
                    TextView firstPlanet1 = kundliView.findViewById(R.id.first_house_pl_1);
                    TextView firstPlanet2 = kundliView.findViewById(R.id.first_house_pl_2);
                    TextView firstPlanet3 = kundliView.findViewById(R.id.first_house_pl_3);
                    // The order of this list decides which word lands where when there are four or
                    // fewer words: word 0 goes to houseOnePlanet, word 1 to firstPlanet2, word 2
                    // to firstPlanet1 and word 3 to firstPlanet3.
                    ArrayList<TextView> oneStates = new ArrayList<>();
                    oneStates.add(houseOnePlanet);
                    oneStates.add(firstPlanet2);
                    oneStates.add(firstPlanet1);
                    oneStates.add(firstPlanet3);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            // The string is split on single spaces, so "Su Ma Ju" becomes three
                            // words. Two spaces in a row produce an empty entry, which still
                            // counts toward the array length.
                            String[] array = planetsName.split(" ");
                            // With up to four words, each word gets its own slot and each unused
                            // slot is set to empty text. For "Su Mo", houseOnePlanet shows Su,
                            // firstPlanet2 shows Mo, and the other two slots are cleared.
                            if (array.length <= 4) {
                                for (int planetIndex = 0; planetIndex < oneStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        oneStates.get(planetIndex).setText("" + array[planetIndex]);
                                        oneStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(houseOnePlanet.getTypeface(), textSize));
                                    } else {
                                        oneStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With five words, the first two share firstPlanet2. For "A B C D
                                // E", firstPlanet2 shows "A B", houseOnePlanet shows C,
                                // firstPlanet1 shows D and firstPlanet3 shows E.
                                if (array.length == 5) {
                                    firstPlanet2.setText(array[0] + " " + array[1]);
                                    houseOnePlanet.setText(array[2]);
                                    firstPlanet1.setText(array[3]);
                                    firstPlanet3.setText(array[4]);
                                }
                                // With six words, words 3 and 4 are also paired in firstPlanet1,
                                // and word 5 moves to firstPlanet3.
                                if (array.length == 6) {
                                    firstPlanet2.setText(array[0] + " " + array[1]);
                                    firstPlanet1.setText(array[3] + " " + array[4]);
                                    houseOnePlanet.setText(array[2]);
                                    firstPlanet3.setText(array[5]);
                                }
                                // With seven words, firstPlanet2 takes the first three words,
                                // firstPlanet1 takes words 3 and 4, houseOnePlanet takes word 5
                                // and firstPlanet3 takes word 6.
                                if (array.length == 7) {
                                    firstPlanet2.setText(array[0] + " " + array[1] + " " + array[2]);
                                    firstPlanet1.setText(array[3] + " " + array[4]);
                                    houseOnePlanet.setText(array[5]);
                                    firstPlanet3.setText(array[6]);
                                }
                                // else when more than 7
                                if (array.length > 7) {
                                    // Above seven words, the whole unsplit string goes into one
                                    // slot. The other slots keep whatever text they already had.
                                    firstPlanet2.setText("" + planetsName);
                                }
                                // On every path with more than four words, all four slots are
                                // sized here, not word by word as in the short case.
                                for (int planetIndex = 0; planetIndex < oneStates.size(); planetIndex++) {
                                    oneStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(firstPlanet1.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // The house number is set outside the try, so it still appears if the planet
                    // handling throws.
                    houseOneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseOneNumber.getTypeface(), textSize));
                    houseOneNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                case 1:
                    TextView houseTwoNumber = kundliView.findViewById(R.id.second_house_num_tv);
                    TextView houseTwoPlanet = kundliView.findViewById(R.id.second_house_pl_tv);
                    TextView secondPlanet2 = kundliView.findViewById(R.id.second_house_pl_2);
                    TextView secondPlanet3 = kundliView.findViewById(R.id.second_house_pl_3);
                    TextView secondPlanet4 = kundliView.findViewById(R.id.second_house_pl_4);
                    // Word order for this cell: word 0 goes to secondPlanet3, word 1 to
                    // houseTwoPlanet, word 2 to secondPlanet2 and word 3 to secondPlanet4.
                    ArrayList<TextView> sevenStates = new ArrayList<>();
                    sevenStates.add(secondPlanet3);
                    sevenStates.add(houseTwoPlanet);
                    sevenStates.add(secondPlanet2);
                    sevenStates.add(secondPlanet4);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 4) {
                                for (int planetIndex = 0; planetIndex < sevenStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        sevenStates.get(planetIndex).setText("" + array[planetIndex]);
                                        sevenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(secondPlanet4.getTypeface(), textSize));
                                    } else {
                                        sevenStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With five words, houseTwoPlanet takes the first two words and
                                // the other three slots take one word each, in the order
                                // secondPlanet3, secondPlanet2, secondPlanet4.
                                if (array.length == 5) {
                                    houseTwoPlanet.setText(array[0] + " " + array[1]);
                                    secondPlanet3.setText(array[2]);
                                    secondPlanet2.setText(array[3]);
                                    secondPlanet4.setText(array[4]);
                                }
                                // With six words, the last word is appended to secondPlanet3. For
                                // "A B C D E F", secondPlanet3 shows "C F".
                                if (array.length == 6) {
                                    houseTwoPlanet.setText(array[0] + " " + array[1]);
                                    secondPlanet3.setText(array[2] + " " + array[5]);
                                    secondPlanet2.setText(array[3]);
                                    secondPlanet4.setText(array[4]);
                                }
                                // With seven words, word 5 joins secondPlanet3 and word 6 joins
                                // secondPlanet2, so every slot except secondPlanet4 holds two
                                // words.
                                if (array.length == 7) {
                                    houseTwoPlanet.setText(array[0] + " " + array[1]);
                                    secondPlanet3.setText(array[2] + " " + array[5]);
                                    secondPlanet2.setText(array[3] + " " + array[6]);
                                    secondPlanet4.setText(array[4]);
                                }
                                // else when more than 7
                                if (array.length > 7) {
                                    // Above seven words, the full string is placed in
                                    // houseTwoPlanet and the other slots keep their text.
                                    houseTwoPlanet.setText("" + planetsName);
                                }
                                for (int planetIndex = 0; planetIndex < sevenStates.size(); planetIndex++) {
                                    sevenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(secondPlanet2.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    // The number is written after the planet handling whatever path that took,
                    // including an exception.
                    houseTwoNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseTwoNumber.getTypeface(), textSize));
                    houseTwoNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                // This cell has a single text view. It receives the planet string unsplit, however
                // many words it holds.
                case 2:
                    TextView houseThreeNumber = kundliView.findViewById(R.id.third_house_num_tv);
                    TextView houseThreePlanet = kundliView.findViewById(R.id.third_house_pl_tv);
                    houseThreeNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseThreeNumber.getTypeface(), textSize));
                    houseThreePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseThreePlanet.getTypeface(), textSize));
                    houseThreeNumber.setText("" + currentHouse.getHouseNumber());
                    houseThreePlanet.setText(currentHouse.getPlanets());
                    break;

                case 3:
                    TextView houseFourNumber = kundliView.findViewById(R.id.fourth_house_num_tv);
                    TextView houseFourPlanet = kundliView.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourthPlanet1 = kundliView.findViewById(R.id.fourth_house_pl_1);
                    TextView fourthPlanet2 = kundliView.findViewById(R.id.fourth_house_pl_2);
                    TextView fourthPlanet3 = kundliView.findViewById(R.id.fourth_house_pl_3);
                    TextView fourthPlanet4 = kundliView.findViewById(R.id.fourth_house_pl_4);
                    // Five slots in this order: houseFourPlanet, fourthPlanet2, fourthPlanet3,
                    // fourthPlanet1 and fourthPlanet4. Up to five words are placed one per slot.
                    ArrayList<TextView> eightStates = new ArrayList<>();
                    eightStates.add(houseFourPlanet);
                    eightStates.add(fourthPlanet2);
                    eightStates.add(fourthPlanet3);
                    eightStates.add(fourthPlanet1);
                    eightStates.add(fourthPlanet4);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 5) {
                                for (int planetIndex = 0; planetIndex < eightStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        eightStates.get(planetIndex).setText("" + array[planetIndex]);
                                        eightStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(houseFourPlanet.getTypeface(), textSize));
                                    } else {
                                        eightStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With six words, the first two share houseFourPlanet and the
                                // remaining four take one slot each in list order.
                                if (array.length == 6) {
                                    houseFourPlanet.setText(array[0] + " " + array[1]);
                                    fourthPlanet2.setText(array[2]);
                                    fourthPlanet3.setText(array[3]);
                                    fourthPlanet1.setText(array[4]);
                                    fourthPlanet4.setText(array[5]);
                                }
                                // With seven words, word 6 is appended to fourthPlanet2 next to
                                // word 2. For "A B C D E F G", that slot shows "C G".
                                if (array.length == 7) {
                                    houseFourPlanet.setText(array[0] + " " + array[1]);
                                    fourthPlanet2.setText(array[2] + " " + array[6]);
                                    fourthPlanet3.setText(array[3]);
                                    fourthPlanet1.setText(array[4]);
                                    fourthPlanet4.setText(array[5]);
                                }
                                // else when more than 7
                                if (array.length > 7) {
                                    // Above seven words, the whole string goes into
                                    // houseFourPlanet.
                                    houseFourPlanet.setText("" + planetsName);
                                }
                                for (int planetIndex = 0; planetIndex < eightStates.size(); planetIndex++) {
                                    eightStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(fourthPlanet1.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    houseFourNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseFourNumber.getTypeface(), textSize));
                    houseFourNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                // This is another single-view cell. The number is set before the sizes here,
                // unlike the other cells; the outcome is the same.
                case 4:
                    TextView houseFiveNumber = kundliView.findViewById(R.id.five_house_num_tv);
                    TextView houseFivePlanet = kundliView.findViewById(R.id.five_house_pl_tv);
                    houseFiveNumber.setText("" + currentHouse.getHouseNumber());
                    houseFiveNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseFiveNumber.getTypeface(), textSize));
                    houseFivePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(houseFivePlanet.getTypeface(), textSize));
                    houseFivePlanet.setText(currentHouse.getPlanets());
                    break;

                case 5:
                    TextView sixHouseNumber = kundliView.findViewById(R.id.six_house_num_tv);
                    TextView sixthHousePlanet = kundliView.findViewById(R.id.six_house_pl_tv);
                    TextView sixthPlanet1 = kundliView.findViewById(R.id.six_house_pl_1);
                    TextView sixthPlanet2 = kundliView.findViewById(R.id.six_house_pl_2);
                    // Three slots in this order: sixthPlanet1, sixthPlanet2, sixthHousePlanet. Up
                    // to three words are placed one per slot.
                    ArrayList<TextView> tenStates = new ArrayList<>();
                    tenStates.add(sixthPlanet1);
                    tenStates.add(sixthPlanet2);
                    tenStates.add(sixthHousePlanet);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = currentHouse.getPlanets().split(" ");
                            if (array.length <= 3) {
                                for (int planetIndex = 0; planetIndex < tenStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        tenStates.get(planetIndex).setText("" + array[planetIndex]);
                                        tenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sixthHousePlanet.getTypeface(), textSize));
                                    } else {
                                        tenStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With four words, the first two share sixthPlanet1. For "A B C
                                // D", the slots show "A B", C and D.
                                if (array.length == 4) {
                                    sixthPlanet1.setText(array[0] + " " + array[1]);
                                    sixthPlanet2.setText(array[2]);
                                    sixthHousePlanet.setText(array[3]);
                                }
                                // With five words, word 4 is appended to sixthPlanet2, which then
                                // shows "C E", while sixthHousePlanet shows D.
                                if (array.length == 5) {
                                    sixthPlanet1.setText(array[0] + " " + array[1]);
                                    sixthPlanet2.setText(array[2] + " " + array[4]);
                                    sixthHousePlanet.setText(array[3]);
                                }
                                // else when more than 5
                                if (array.length > 5) {
                                    // Above five words, sixthPlanet1 gets the whole string.
                                    sixthPlanet1.setText("" + planetsName);
                                }
                                for (int planetIndex = 0; planetIndex < tenStates.size(); planetIndex++) {
                                    tenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sixthPlanet1.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Set outside the try, so the number appears even when the planet handling
                    // fails.
                    sixHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sixHouseNumber.getTypeface(), textSize));
                    sixHouseNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                case 6:
                    TextView sevenHouseNumber = kundliView.findViewById(R.id.seven_house_num_tv);
                    TextView sevenHousePlanet = kundliView.findViewById(R.id.seven_house_pl_tv);
                    TextView sevenPlanet1 = kundliView.findViewById(R.id.seven_house_pl_1);
                    TextView sevenPlanet2 = kundliView.findViewById(R.id.seven_house_pl_2);
                    TextView sevenPlanet3 = kundliView.findViewById(R.id.seven_house_pl_3);
                    TextView sevenPlanet4 = kundliView.findViewById(R.id.seven_house_pl_4);
                    // Five slots; up to five words are placed in the order sevenPlanet1,
                    // sevenPlanet2, sevenPlanet3, sevenPlanet4, sevenHousePlanet.
                    ArrayList<TextView> elevenStates = new ArrayList<>();
                    elevenStates.add(sevenPlanet1);
                    elevenStates.add(sevenPlanet2);
                    elevenStates.add(sevenPlanet3);
                    elevenStates.add(sevenPlanet4);
                    elevenStates.add(sevenHousePlanet);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 5) {
                                for (int planetIndex = 0; planetIndex < elevenStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        elevenStates.get(planetIndex).setText("" + array[planetIndex]);
                                        elevenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(sevenHousePlanet.getTypeface(), textSize));
                                    } else {
                                        elevenStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With six words, the first two share sevenPlanet2, word 2 goes to
                                // sevenPlanet1, and words 3 to 5 fill sevenPlanet3, sevenPlanet4
                                // and sevenHousePlanet.
                                if (array.length == 6) {
                                    sevenPlanet2.setText(array[0] + " " + array[1]);
                                    sevenPlanet1.setText(array[2]);
                                    sevenPlanet3.setText(array[3]);
                                    sevenPlanet4.setText(array[4]);
                                    sevenHousePlanet.setText(array[5]);
                                }
                                // With seven words, word 6 is appended to sevenPlanet1, giving "C
                                // G" for "A B C D E F G".
                                if (array.length == 7) {
                                    sevenPlanet2.setText(array[0] + " " + array[1]);
                                    sevenPlanet1.setText(array[2] + " " + array[6]);
                                    sevenPlanet3.setText(array[3]);
                                    sevenPlanet4.setText(array[4]);
                                    sevenHousePlanet.setText(array[5]);
                                }
                                // With eight words, word 7 also joins sevenPlanet3. Above eight
                                // words no branch writes text; only the sizes below are applied.
                                if (array.length == 8) {
                                    sevenPlanet2.setText(array[0] + " " + array[1]);
                                    sevenPlanet1.setText(array[2] + " " + array[6]);
                                    sevenPlanet3.setText(array[3] + " " + array[7]);
                                    sevenPlanet4.setText(array[4]);
                                    sevenHousePlanet.setText(array[5]);
                                }
                                for (int planetIndex = 0; planetIndex < elevenStates.size(); planetIndex++) {
                                    elevenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(sevenHousePlanet.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    sevenHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(sevenHouseNumber.getTypeface(), textSize));
                    sevenHouseNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                case 7:
                    TextView eighthHouseNumber = kundliView.findViewById(R.id.eight_house_num_tv);
                    TextView eighthHousePlanet = kundliView.findViewById(R.id.eight_house_pl_tv);
                    TextView eighthPlanet2 = kundliView.findViewById(R.id.eight_house_pl_2);
                    TextView eighthPlanet1 = kundliView.findViewById(R.id.eight_house_pl_1);
                    // Three slots in this order: eighthPlanet1, eighthPlanet2, eighthHousePlanet.
                    ArrayList<TextView> twelveStates = new ArrayList<>();
                    twelveStates.add(eighthPlanet1);
                    twelveStates.add(eighthPlanet2);
                    twelveStates.add(eighthHousePlanet);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 3) {
                                for (int planetIndex = 0; planetIndex < twelveStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        twelveStates.get(planetIndex).setText("" + array[planetIndex]);
                                        twelveStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(eighthHousePlanet.getTypeface(), textSize));
                                    } else {
                                        twelveStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With four words, eighthPlanet2 gets words 0 and 1, eighthPlanet1
                                // gets word 2 and eighthHousePlanet gets word 3.
                                if (array.length == 4) {
                                    eighthPlanet2.setText(array[0] + " " + array[1]);
                                    eighthPlanet1.setText(array[2]);
                                    eighthHousePlanet.setText(array[3]);
                                }
                                // With five words, eighthPlanet1 holds words 2 and 3 and
                                // eighthHousePlanet holds word 4.
                                if (array.length == 5) {
                                    eighthPlanet2.setText(array[0] + " " + array[1]);
                                    eighthPlanet1.setText(array[2] + " " + array[3]);
                                    eighthHousePlanet.setText(array[4]);
                                }
                                // With six words, eighthPlanet2 takes three words, eighthPlanet1
                                // takes two and eighthHousePlanet takes the last.
                                if (array.length == 6) {
                                    eighthPlanet2.setText(array[0] + " " + array[1] + " " + array[2]);
                                    eighthPlanet1.setText(array[3] + " " + array[4]);
                                    eighthHousePlanet.setText(array[5]);
                                }
                                // else when more than 6
                                if (array.length > 6) {
                                    // Above six words, the whole string goes into eighthPlanet2
                                    // and the other two slots keep their text.
                                    eighthPlanet2.setText(planetsName);
                                }
                                for (int planetIndex = 0; planetIndex < twelveStates.size(); planetIndex++) {
                                    twelveStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(eighthHousePlanet.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    eighthHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(eighthHouseNumber.getTypeface(), textSize));
                    eighthHouseNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                // A single-view cell showing the unsplit planet string.
                case 8:
                    TextView nineHouseNumber = kundliView.findViewById(R.id.nine_house_num_tv);
                    TextView nineHousePlanet = kundliView.findViewById(R.id.nine_house_pl_tv);
                    nineHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHouseNumber.getTypeface(), textSize));
                    nineHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(nineHousePlanet.getTypeface(), textSize));
                    nineHouseNumber.setText("" + currentHouse.getHouseNumber());
                    nineHousePlanet.setText(currentHouse.getPlanets());
                    break;

                case 9:
                    TextView tenHouseNumber = kundliView.findViewById(R.id.ten_house_num_tv);
                    TextView tenHousePlanet = kundliView.findViewById(R.id.ten_house_pl_tv);
                    TextView tenPlanet1 = kundliView.findViewById(R.id.ten_house_pl_1);
                    TextView tenPlanet2 = kundliView.findViewById(R.id.ten_house_pl_2);
                    TextView tenPlanet3 = kundliView.findViewById(R.id.ten_house_pl_3);
                    TextView tenPlanet4 = kundliView.findViewById(R.id.ten_house_pl_4);
                    // Five slots in this order: tenPlanet4, tenPlanet2, tenPlanet3, tenPlanet1,
                    // tenHousePlanet. This order applies only when there are up to five words.
                    ArrayList<TextView> thirteenStates = new ArrayList<>();
                    thirteenStates.add(tenPlanet4);
                    thirteenStates.add(tenPlanet2);
                    thirteenStates.add(tenPlanet3);
                    thirteenStates.add(tenPlanet1);
                    thirteenStates.add(tenHousePlanet);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 5) {
                                for (int planetIndex = 0; planetIndex < thirteenStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        thirteenStates.get(planetIndex).setText("" + array[planetIndex]);
                                        thirteenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(tenHousePlanet.getTypeface(), textSize));
                                    } else {
                                        thirteenStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With six words, the layout differs from the short case: word 3
                                // goes to tenHousePlanet, word 4 to tenPlanet3 and word 5 to
                                // tenPlanet1.
                                if (array.length == 6) {
                                    tenPlanet4.setText(array[0] + " " + array[1]);
                                    tenPlanet2.setText(array[2]);
                                    tenHousePlanet.setText(array[3]);
                                    tenPlanet3.setText(array[4]);
                                    tenPlanet1.setText(array[5]);
                                }
                                // With seven words, word 6 is appended to tenPlanet2, which shows
                                // "C G" for "A B C D E F G".
                                if (array.length == 7) {
                                    tenPlanet4.setText(array[0] + " " + array[1]);
                                    tenPlanet2.setText(array[2] + " " + array[6]);
                                    tenHousePlanet.setText(array[3]);
                                    tenPlanet3.setText(array[4]);
                                    tenPlanet1.setText(array[5]);
                                }
                                // With eight words, word 7 also joins tenHousePlanet. Above eight
                                // words no text is written, only sizes.
                                if (array.length == 8) {
                                    tenPlanet4.setText(array[0] + " " + array[1]);
                                    tenPlanet2.setText(array[2] + " " + array[6]);
                                    tenHousePlanet.setText(array[3] + " " + array[7]);
                                    tenPlanet3.setText(array[4]);
                                    tenPlanet1.setText(array[5]);
                                }
                                for (int planetIndex = 0; planetIndex < thirteenStates.size(); planetIndex++) {
                                    thirteenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(tenHousePlanet.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    tenHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(tenHouseNumber.getTypeface(), textSize));
                    tenHouseNumber.setText("" + currentHouse.getHouseNumber());
                    break;

                // A single-view cell showing the unsplit planet string.
                case 10:
                    TextView elevenHouseNumber = kundliView.findViewById(R.id.eleven_house_num_tv);
                    TextView elevenHousePlanet = kundliView.findViewById(R.id.eleven_house_pl_tv);
                    elevenHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHouseNumber.getTypeface(), textSize));
                    elevenHousePlanet.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(elevenHousePlanet.getTypeface(), textSize));
                    elevenHouseNumber.setText("" + currentHouse.getHouseNumber());
                    elevenHousePlanet.setText(currentHouse.getPlanets());
                    break;

                case 11:
                    TextView twelveHouseNumber = kundliView.findViewById(R.id.twelve_house_num_tv);
                    TextView twelveHousePlanet = kundliView.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePlanet2 = kundliView.findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePlanet3 = kundliView.findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePlanet4 = kundliView.findViewById(R.id.twelve_house_pl_4);
                    // Four slots in this order: twelveHousePlanet2, twelveHousePlanet3,
                    // twelveHousePlanet, twelveHousePlanet4.
                    ArrayList<TextView> fourteenStates = new ArrayList<>();
                    fourteenStates.add(twelveHousePlanet2);
                    fourteenStates.add(twelveHousePlanet3);
                    fourteenStates.add(twelveHousePlanet);
                    fourteenStates.add(twelveHousePlanet4);
                    try {
                        String planetsName = currentHouse.getPlanets();
                        if (planetsName != null && planetsName.length() != 0) {
                            String[] array = planetsName.split(" ");
                            if (array.length <= 4) {
                                for (int planetIndex = 0; planetIndex < fourteenStates.size(); planetIndex++) {
                                    if (planetIndex < array.length) {
                                        fourteenStates.get(planetIndex).setText("" + array[planetIndex]);
                                        fourteenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                TextSizeUtils.fitTextSize(twelveHousePlanet.getTypeface(), textSize));
                                    } else {
                                        fourteenStates.get(planetIndex).setText("");
                                    }
                                }
                            } else {
                                // With five words, twelveHousePlanet takes the first two words,
                                // then twelveHousePlanet3, twelveHousePlanet4 and
                                // twelveHousePlanet2 take one word each.
                                if (array.length == 5) {
                                    twelveHousePlanet.setText(array[0] + " " + array[1]);
                                    twelveHousePlanet3.setText(array[2]);
                                    twelveHousePlanet4.setText(array[3]);
                                    twelveHousePlanet2.setText(array[4]);
                                }
                                // With six words, word 5 is appended to twelveHousePlanet4, which
                                // then shows "D F".
                                if (array.length == 6) {
                                    twelveHousePlanet.setText(array[0] + " " + array[1]);
                                    twelveHousePlanet3.setText(array[2]);
                                    twelveHousePlanet4.setText(array[3] + " " + array[5]);
                                    twelveHousePlanet2.setText(array[4]);
                                }
                                // With seven words, word 6 also joins twelveHousePlanet3, giving
                                // "C G". Above seven words no text is written.
                                if (array.length == 7) {
                                    twelveHousePlanet.setText(array[0] + " " + array[1]);
                                    twelveHousePlanet3.setText(array[2] + " " + array[6]);
                                    twelveHousePlanet4.setText(array[3] + " " + array[5]);
                                    twelveHousePlanet2.setText(array[4]);
                                }
                                for (int planetIndex = 0; planetIndex < fourteenStates.size(); planetIndex++) {
                                    fourteenStates.get(planetIndex).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                            TextSizeUtils.fitTextSize(twelveHousePlanet.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // The number is written after the try, so it still shows when the planet
                    // handling fails.
                    twelveHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextSizeUtils.fitTextSize(twelveHouseNumber.getTypeface(), textSize));
                    twelveHouseNumber.setText("" + currentHouse.getHouseNumber());
                    break;
            }
        }
    }

    /**
     * Pads 0 to 9 with a leading zero and leaves larger values unchanged, for example 7 becomes
     * "07" and 12 stays "12". The date and time strings rely on this for their fixed two-digit
     * fields.
     */
    private static String twoDigits(int n) {
        String str = (n >= 10) ? Integer.toString(n) : String.format("0%s", Integer.toString(n));
        return str;
    }

    /**
     * Reuses an existing dialog or builds one, and skips show() while the activity is finishing. A
     * resend after a timeout finds the dialog still showing and simply calls show() on it again.
     * Any exception is printed and does not stop the request.
     */
    private void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that was never shown
     * stays cached for the next showProgress.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads the date and time text, converts them into integer fields with the GeoId from
     * preferences, and posts them. Success inflates and fills a chart; failure is sorted by error
     * type into resends or the retry screen. Example: "05-03-1990" and "14:07:09" send Year 1990,
     * Month 3, Day 5, Hour 14, Minute 7 and Second 9.
     */
    private void requestKundali() {
        showProgress();
        String dob = dobTextView.getText().toString();
        String[] dobArray = dob.split("-");
        String time = timeTextView.getText().toString();
        String[] timeArray = time.split(":");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The month sent is the 1-based number shown on screen, because onDateSet and onCreate
            // store month + 1 in the text.
            jsonObject.put("Year", Integer.parseInt(dobArray[2]));
            jsonObject.put("Month", Integer.parseInt(dobArray[1]));
            jsonObject.put("Day", Integer.parseInt(dobArray[0]));
            jsonObject.put("Hour", Integer.parseInt(timeArray[0]));
            jsonObject.put("Minute", Integer.parseInt(timeArray[1]));
            jsonObject.put("Second", Integer.parseInt(timeArray[2]));
            // A value that is not an integer string makes parseInt throw NumberFormatException,
            // which the JSONException catch below does not handle.
            jsonObject.put("GeoId", Integer.parseInt(prefs.getString("PROFILE_BIRTH_GID")));
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The full URL is AppConstants.serviceUrl followed by the method name, so serviceUrl must
        // end where the method name is meant to start.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                (AppConstants.serviceUrl + "GetMangaldoshResponse"), jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is dismissed before the reply is checked, so it also
                // disappears when the reply carries a non-200 code and nothing else changes on
                // screen.
                hideProgress();
                Gson gson = new Gson();
                MangaldoshResponseWrapper result = gson.fromJson(response.toString(), MangaldoshResponseWrapper.class);
                // Only errorCode 200 with a non-null result is handled. Any other reply leaves the
                // form as it was, with step already set to 1.
                if (result.response.errorCode == 200 && result.response.result != null) {
                    dailyHoroscope = result.response.result.dailyHoroscope;
                    // The kundli list is wrapped in a PanchangDay and stored in the shared
                    // KundliSession before the chart view is inflated and filled.
                    KundliSession session = KundliSession.getInstance();
                    PanchangDay mPanchangDay = new PanchangDay();
                    mPanchangDay.setItems(result.response.result.kundlis);
                    session.setPanchangDay(mPanchangDay);
                    // The form is hidden and a new chart view is appended to parentContainer, so
                    // each successful request adds one more chart.
                    dynamicLayout.setVisibility(View.GONE);
                    View kundliView = LayoutInflater.from(context).inflate(
                            R.layout.activity_kundali_chart_result, parentContainer, false);
                    parentContainer.addView(kundliView);
                    populateHouses(kundliView);
                }
            }
        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error types are only sorted while a network is available. With no
                        // network, the waiting layout is shown without a retry button and the
                        // request is not repeated here.
                        if (AppUtils.isNetworkConnected(context)) {
                            if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                                showRetry();
                            } else if (error instanceof ServerError) {
                                // For server errors, the network layout is hidden and the form
                                // shown just before showRetry, which then shows the network layout
                                // and hides the form again.
                                networkLayout.setVisibility(View.GONE);
                                mainScroll.setVisibility(View.VISIBLE);
                                showRetry();
                            } else if (error instanceof ParseError) {
                                showRetry();
                            } else if (error instanceof TimeoutError) {
                                // Example: the first timeout sets the count to 1 and resends, the
                                // second sets it to 2 and resends, and the third reaches 3, resets
                                // to 0 and shows the retry screen. These resends are on top of any
                                // retries Volley makes under the policy below.
                                retryCount++;
                                if (retryCount == 3) {
                                    retryCount = 0;
                                    showRetry();
                                } else {
                                    requestKundali();
                                }
                            } else {
                                showRetry();
                            }
                        } else {
                            // Offline state: the retry button is hidden, and the request resumes
                            // only through onEvent once a connection is reported.
                            hideProgress();
                            mainScroll.setVisibility(View.GONE);
                            networkLayout.setVisibility(View.VISIBLE);
                            waitingLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        }
                    }
                });
        // One RequestQueue is built on the first call and reused, including for each resend after a timeout.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Volley applies this timeout, retry count and backoff inside each single request before
        // the error listener above is called.
        int socketTimeout = AppConstants.timeoutMillis;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, AppConstants.maxRetries, AppConstants.backoffMultiplier);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens the custom 24-hour time picker at the current hour, minute and second fields, and
     * writes the chosen time back both to those fields and to timeTextView.
     */
    private void showTimePicker() {
        TimePickerDialog tp = new TimePickerDialog(context, R.style.AlertDialogCustom, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m, int s) {
                hour = h;
                minute = m;
                second = s;
                // For example, 9, 5 and 0 become "09:05:00", the format requestKundali splits on
                // ':'.
                timeTextView.setText(twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second));
            }
        }, hour, minute, second, true) {
        };
        tp.show();
    }

    /**
     * Swaps the form for the network layout with its retry button visible. The click listener is
     * set again on each call, replacing the previous one.
     */
    private void showRetry() {
        hideProgress();
        networkLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry click resends only when a network is available; otherwise it shows a
                // short toast and leaves the retry screen up.
                if (AppUtils.isNetworkConnected(context)) {
                    networkLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    requestKundali();
                } else {
                    Toast.makeText(KundaliOverViewActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus,
     * nothing happens.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Only users not flagged IS_USER_REGISTERED leave, to LoginActivityNew with the reverse slide.
     * For registered users the back press is consumed with no navigation.
     */
    @Override
    public void onBackPressed() {
        if (!prefs.getBoolean("IS_USER_REGISTERED")) {
            startActivity(new Intent(KundaliOverViewActivity.this, LoginActivityNew.class));
            finish();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            super.onBackPressed();
        }
    }

    /**
     * Routes clicks from the three form fields registered in onCreate. Other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kprofile_dob_edt:
                // The fragment reads the static default date fields and writes the chosen date
                // into the static dobTextView.
                DialogFragment newFragment = new KundaliOverViewActivity.DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "Date Picker");
                break;
            case R.id.kprofile_time_edt:
                showTimePicker();
                break;
            case R.id.kprofile_place_tv:
                // KundliLocationActivity is started without waiting for a result. The chosen place
                // is read back from preferences in onResume.
                startActivity(new Intent(KundaliOverViewActivity.this, KundliLocationActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    /**
     * A static nested class, so it holds no reference to the activity instance. It reaches the
     * form only through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today, but updateDate below moves it to the defaults before it
            // is shown.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
            Calendar calendar = Calendar.getInstance();
            // The earliest selectable date is 1 January 1800, keeping the current time of day. The
            // latest is the moment the dialog is built, so future dates cannot be picked.
            calendar.set(Calendar.YEAR, 1800);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            Calendar calendar2 = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendar2.getTimeInMillis());
            // Hiding the calendar view leaves only the spinner-style year, month and day pickers.
            if (Build.VERSION.SDK_INT >= 11) {
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
            }
            datePickerDialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // The defaults are the day onCreate ran. A date picked earlier is not reused when the
            // dialog reopens.
            datePickerDialog.updateDate(defaultYear, defaultMonth, defaultDay);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are 0-based, hence month + 1. For example, day 5, month 2 and year
            // 1990 become "05-03-1990".
            dobTextView.setText(twoDigits(day) + "-" + twoDigits(month + 1) + "-" + year);
        }
    }

    /**
     * Binds the views, registers the connectivity receiver on API 24 and above, fills the date and
     * time fields with now, and wires the continue button, the navigation arrows and the spinners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kundali_overview);
        context = this;
        prefs = new Preferences(context);
        reportTitle = getResources().getString(R.string.kundali_report);
        // From Android 7, the connectivity broadcast reaches only receivers registered at run
        // time, so it is registered here and unregistered under the same check in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Array order sets the spinner positions that the selection listeners below map to 1-based
        // codes.
        String[] gendersList = {context.getString(R.string.IDS_male), context.getString(R.string.IDS_female)};
        String[] maritalList = {context.getString(R.string.IDS_single), context.getString(R.string.IDS_married),
                context.getString(R.string.IDS_divorced), context.getString(R.string.IDS_widow)};
        Spinner genderSpinner = findViewById(R.id.spinner_gender);
        dobTextView = findViewById(R.id.kprofile_dob_edt);
        timeTextView = findViewById(R.id.kprofile_time_edt);
        placeTextView = findViewById(R.id.kprofile_place_tv);
        Spinner maritalStatusSpinner = findViewById(R.id.spinner_marital_status);
        dynamicLayout = findViewById(R.id.remove_layout_dynamic);
        parentContainer = findViewById(R.id.parent_container);
        networkLayout = findViewById(R.id.net_layout);
        mainScroll = findViewById(R.id.main_layout);
        waitingLayout = findViewById(R.id.waiting_net);
        retryButton = findViewById(R.id.retry_net);
        TextView backArrowTV = findViewById(R.id.back_arrow_tv);
        TextView skipArrowTv = findViewById(R.id.skip_arrow_tv);
        // Registered users get a hidden back arrow, and the skip arrow keeps its layout
        // visibility. Unregistered users see both arrows.
        if (prefs.getBoolean("IS_USER_REGISTERED")) {
            backArrowTV.setVisibility(View.INVISIBLE);
        } else {
            backArrowTV.setVisibility(View.VISIBLE);
            skipArrowTv.setVisibility(View.VISIBLE);
        }
        // The back arrow always goes to LoginActivityNew and finishes this screen, whatever the
        // registration flag.
        backArrowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KundaliOverViewActivity.this, LoginActivityNew.class));
                KundaliOverViewActivity.this.finish();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            }
        });
        // The skip arrow opens Home with isSkippedFromMain true only for unregistered users.
        // finishAffinity then closes this activity and those below it with the same affinity.
        skipArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("IS_USER_REGISTERED")) {
                    startActivity(new Intent(KundaliOverViewActivity.this, Home.class).putExtra("isSkippedFromMain", false));

                } else{
                    startActivity(new Intent(KundaliOverViewActivity.this, Home.class).putExtra("isSkippedFromMain", true));
                }
                KundaliOverViewActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finishAffinity();
            }
        });

        //Creating the ArrayAdapter instances for the gender and marital status lists
        ArrayAdapter genderAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, gendersList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        ArrayAdapter maritalStatusAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, maritalList);
        maritalStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalStatusSpinner.setAdapter(maritalStatusAdapter);
        dobTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);
        placeTextView.setOnClickListener(this);
        // The form starts at the current date and time, and the date picker defaults are taken
        // from the same Calendar reading.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        defaultYear = year;
        defaultMonth = month;
        defaultDay = day;
        timeTextView.setText(twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second));
        // The same "dd-MM-yyyy" layout as onDateSet, with month + 1 because Calendar months are
        // 0-based.
        dobTextView.setText(twoDigits(day) + "-" + twoDigits(month + 1) + "-" + year);
        continueButton = findViewById(R.id.continue_btn);
        // A two-step button. The first valid press sends the request, and any later press moves on
        // to the notification screen.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    // An empty place shows a snackbar and leaves step at 0, so the next press
                    // checks again.
                    if (TextUtils.isEmpty(placeTextView.getText().toString())) {
                        Snackbar snackbar = Snackbar
                                .make(placeTextView, context.getString(R.string.IDS_select_birth_city), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        requestKundali();
                        hideKeyboard();
                        // Step moves to 1 as soon as the request is queued, before any reply or
                        // error.
                        step = 1;
                    }
                } else {
                    // The second press puts form values and the spinner codes into a ProfilePojo
                    // and starts NotificationEnableActivity with it and dailyHoroscope.
                    // dailyHoroscope is still null if no successful reply came back.
                    profile = new ProfilePojo();
                    profile.setName(dobTextView.getText().toString());
                    profile.setCity(timeTextView.getText().toString());
                    profile.setHour(gender);
                    profile.setMinute(maritalStatus);
                    sendAnalytics(context, reportTitle, "Kundali_Report_To_Notific_Enable_Screen");
                    startActivity(new Intent(KundaliOverViewActivity.this, NotificationEnableActivity.class).putExtra("profileModel", profile).putExtra("dailyHoroscope", dailyHoroscope));
                }
            }
        });

        // Maps position 0 to gender 1 and position 1 to gender 2. onNothingSelected keeps the last
        // value.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        gender = 1;
                        break;

                    case 1:
                        gender = 2;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps positions 0 to 3 onto maritalStatus codes 1 to 4 in the order single, married,
        // divorced, widow.
        maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        maritalStatus = 1;
                        break;

                    case 1:
                        maritalStatus = 2;
                        break;

                    case 2:
                        maritalStatus = 3;
                        break;

                    case 3:
                        maritalStatus = 4;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Undoes the work of onCreate and onResume. The receiver is unregistered under the same API
     * check used to register it, the request queue is stopped if one was built, and EventBus is
     * unregistered if registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Every String posted on the default EventBus arrives here. Only "kundaliOverView" in any
     * letter case acts, and only while the network layout is visible and a network is available;
     * then the form is restored and the request resent.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("kundaliOverView") && networkLayout.getVisibility() == View.VISIBLE) {
            if (AppUtils.isNetworkConnected(context)) {
                networkLayout.setVisibility(View.GONE);
                mainScroll.setVisibility(View.VISIBLE);
                requestKundali();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This flag is cleared when paused and set again in onResume.
        AppUtils.fullAdShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is reapplied on each resume. The place text is refreshed from preferences
        // only when both the city and the country are stored, which picks up a choice made in
        // KundliLocationActivity.
        AppUtils.applyLanguage(this);
        if (prefs.getString("PROFILE_BIRTH_CITY") != null && prefs.getString("PROFILE_BIRTH_COUNTRY") != null) {
            placeTextView.setText(prefs.getString("PROFILE_BIRTH_CITY"));
        }
        // This is the same string that onEvent matches.
        AppUtils.lastMessage = "kundaliOverView";
        // The isRegistered check stops a second registration on later resumes, since
        // unregistration happens only in onDestroy.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        AppUtils.fullAdShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The soft keyboard is dismissed whenever the activity leaves the screen.
        hideKeyboard();
    }
}
