/*
 * Collects two people's birth details (name, date, time, city) in a form, validates them, posts
 * them as JSON to the GetKundliMilanResponse service and opens MatchActivity with the parsed
 * results. Date and time come from picker dialogs, and the city comes back from
 * KundliLocationActivity through the AppNavigator singleton. Entered values are mirrored into
 * MaleFemaleModel, BoyDetail and GirlDetail objects so they survive leaving and returning:
 * onViewCreated builds the form in a fixed order, onResume pulls the chosen city back and
 * repopulates from the models, and onPause saves them. With the advanced box checked, each
 * successful reply also writes both charts to a local table on background tasks, choosing insert
 * or update by comparing against the static last keys. Failures switch to an error layout;
 * timeouts are re-sent a bounded number of times, and an EventBus message re-sends once the
 * network returns.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.activity.MatchActivity;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.BoyDetail;
import com.zenrivik.mpanchang.model.GirlDetail;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the form controls registered in setClickListeners and as the
 * change listener for both time-unknown check boxes, so onClick and onCheckedChanged both dispatch
 * on the view id.
 */
public class KundliMatchFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Selected birth-date parts for each person, with the month zero-based as in Calendar. They
     * are static so the static DatePickerFragment can read them to preset its dialog and write the
     * chosen date back in onDateSet.
     */
    public static int girlYear;
    public static int boyDay;
    public static int boyMonth;
    public static int boyYear;
    public static int girlDay;
    public static int girlMonth;
    /**
     * Gate for DatePickerFragment.onDateSet: showDatePicker sets it true and onDateSet clears it
     * after one update, so only the first date-set callback after opening the picker changes a
     * field.
     */
    public static boolean datePickerEnabled = true;
    /**
     * Static so DatePickerFragment can write the chosen date into the right text view; bindViews
     * rebinds them to the current layout each time the view is created.
     */
    public static TextView boyDobText, boyTimeText, girlDobText, girlTimeText, girlCityText, boyCityText;
    /**
     * Host activity cast in onAttach; the background database tasks create its kundliHelper on
     * first use and reuse it afterwards.
     */
    KundliMatchActivity kundliActivity;
    /**
     * Set in requestMatch by AppUtils.encodeName from the name fields and sent as the Name values.
     */
    String encodedBoyName;
    String encodedGirlName;
    LinearLayout boyAdvanceShow, boyAdvancePlus, girlAdvanceShow, girlAdvancePlus;
    ImageView boyImageView, girlImageView;
    CheckBox advancedCheck, boyTimeUnknownCheck, girlTimeUnknownCheck;
    EditText boyNameEdit, girlNameEdit;
    TextView boyNameTextView, girlNameTextView, boyAdvanceToggle, girlAdvanceToggle;

    /**
     * matchList receives the single summary object built from a reply, and horoscopeList receives
     * one entry per KundliMilanDetails item. Both go to MatchActivity as extras and are cleared in
     * onResume, so a later request does not append to earlier results.
     */
    ArrayList<HoroscopeGetSet> matchList;
    ArrayList<HoroscopeGetSet> horoscopeList;

    Astromux app;
    Context context;
    Button showMatchButton, retryButton;
    Calendar now;
    ProgressDialog progressDialog;
    RelativeLayout boyDetailsLayout, childCircleLayout, netErrorLayout, waitingLayout;
    android.app.AlertDialog.Builder alertBuilder;
    TextView boyNameLabel, boyDobLabel, boyCityLabel, boyEmailLabel, boyAyanamsaLabel, boyChartLabel, girlNameLabel, girlDobLabel, girlCityLabel, girlAyanamsaLabel, girlChartLabel;
    RelativeLayout boyAyanamsaLayout, boyChartLayout, girlAyanamsaLayout, girlChartLayout;
    LinearLayout boyDobLayout, girlDobLayout;


    /**
     * Keys of charts stored by an earlier run. dispatchKundaliRequests compares them
     * case-insensitively with the new keys to choose between insert and update, and sets a side to
     * null once its row has been replaced.
     */
    public static String lastBoyKey, lastGirlKey;
    /**
     * Static so the delayed scroll runnable and the retry handlers reach the scroll view of the
     * current layout; rebound in bindViews.
     */
    private static ScrollView scrollView;
    private Preferences prefs;
    private EditText emailEdit;
    /**
     * Filled from the model's getMonth and getYear values in populateDetails.
     */
    int boyGeoId, boyTimeZoneId, girlGeoId, girlTimeZoneId;
    private int screenHeight, screenWidth;
    /**
     * Last hour, minute and second picked for each person. They seed the time picker so it reopens
     * at the previous choice, and populateDetails restores them from the stored time text.
     */
    private int boyHour, boyMinute, boySecond, girlHour, girlMinute, girlSecond;
    /**
     * Set by the time-unknown check boxes. When true, the request sends TimeOfBirth 0 and the
     * storage keys use 00:00:00 in place of the time text.
     */
    private boolean boyTimeUnknown, girlTimeUnknown;
    /**
     * Count of consecutive timeouts handled by requestMatch's error listener; reset to 0 on any
     * response and again after the third timeout.
     */
    private int retryCount;
    /**
     * Created on the first request, reused by later ones, and stopped and set to null in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Non-zero value handed in through setModels. populateDetails then scrolls the form to the
     * bottom once and resets it to 0; requestMatch also clears it, and requestKundaliAsync passes
     * it on to insertTwoRows.
     */
    int scrollPending;
    private Spinner boyAyanamsaSpinner, boyChartSpinner, girlAyanamsaSpinner, girlChartSpinner;
    /**
     * Copies of the entered details, filled by saveBirthDetails and sent as extras to
     * MatchActivity; the response handler adds each person's chart data to them before the
     * activity starts.
     */
    private BoyDetail boyDetails;
    private GirlDetail girlDetails;

    /**
     * Form state kept across visits: setModels supplies them, saveModels and saveCityToModels fill
     * them from the fields, and populateDetails writes them back. The date is held in the
     * FatherName slot as dd-MM-yyyy, the time in MotherName as hh:mm:ss and the city text in
     * BirthTime.
     */
    MaleFemaleModel boyModel, girlModel;

    // event bus
    EventBus eventBus = EventBus.getDefault();

    /**
     * Opens the custom time picker preset with the person's stored time. isBoy equal to 1 selects
     * the boy's fields; any other value selects the girl's. On set, the values are stored and the
     * view shows them zero-padded, so 9, 5 and 0 become 09:05:00.
     */
    private void showTimePicker(final TextView view, int isBoy) {
        if (isBoy == 1) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.AlertDialogCustom, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minOfHour, int second) {
                    boyHour = hourOfDay;
                    boyMinute = minOfHour;
                    boySecond = second;

                    view.setText(twoDigits(hourOfDay) + ":" + twoDigits(minOfHour) + ":" + twoDigits(second));
                }
            }, boyHour, boyMinute, boySecond, true) {
            };
            timePickerDialog.show();
        } else {
            // Girl branch, identical except that it reads and writes the girl's hour, minute and
            // second.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.AlertDialogCustom, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minOfHour, int second) {
                    girlHour = hourOfDay;
                    girlMinute = minOfHour;
                    girlSecond = second;
                    view.setText(twoDigits(hourOfDay) + ":" + twoDigits(minOfHour) + ":" + twoDigits(second));
                }
            }, girlHour, girlMinute, girlSecond, true) {
            };
            timePickerDialog.show();
        }

    }

    /**
     * Pairs with onResume's registration: the bus is unregistered here and not in onPause, so
     * events can still arrive while the fragment is paused.
     */
    @Override

    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        // Stops the Volley queue and drops the reference, so a later requestMatch would build a
        // new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Appends a red asterisk through Html.fromHtml, so labelText is also parsed as HTML.
     */
    private void setLabelWithRequiredMark(TextView label, String labelText) {
        label.setText(Html.fromHtml(labelText + "<font color='red'> *</font>"));
    }

    /**
     * Inserts one chart row on a background AsyncTask, creating the activity's AstrologyDatabase
     * helper first if it is missing. The table and column names and the key/data pair go to
     * insertIfNotExists; any exception is only printed, so a failed write is silent.
     */
    private void requestKundali(String keyy, String keyData) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try {
                    if (kundliActivity.kundliHelper == null) {
                        kundliActivity.kundliHelper = new AstrologyDatabase(context);
                    }
                    kundliActivity.kundliHelper.insertIfNotExists("kundali", "kundalitype", "kundalidata", keyy, keyData);

                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

                return null;
            }

        }.execute();


    }

    /**
     * Same background pattern as requestKundali, but calls updateRow with the new key, the key
     * stored earlier and the new chart data, in that order.
     */
    private void requestKundaliWithThird(String keyy, String keyData, String kundaliData) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try {
                    if (kundliActivity.kundliHelper == null) {
                        kundliActivity.kundliHelper = new AstrologyDatabase(context);
                    }
                    kundliActivity.kundliHelper.updateRow("kundali", "kundalitype", "kundalidata", keyy, keyData, kundaliData);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

                return null;
            }

        }.execute();

    }

    // Stores or updates the cached kundali data of both persons, depending on the keys stored before
    private synchronized void dispatchKundaliRequests(String boyTypeKey, String boyKundaliData, String girlTypeKey, String girlKundaliData) {

        // Neither key stored yet: both charts go to one insertTwoRows call.
        if (lastBoyKey == null && lastGirlKey == null) {
            this.requestKundaliAsync(boyTypeKey, boyKundaliData, girlTypeKey, girlKundaliData);
        } else if (lastBoyKey != null && lastGirlKey != null) {

            // Both keys stored and different from each other: each side whose new key differs from
            // its stored key has its row updated from that stored key, and the stored key is
            // cleared so the next call inserts instead. A side whose key has not changed is left
            // as it is.
            if (!lastBoyKey.equalsIgnoreCase(lastGirlKey)) {

                if (!lastBoyKey.equalsIgnoreCase(boyTypeKey)) {
                    this.requestKundaliWithThird(boyTypeKey, lastBoyKey, boyKundaliData);
                    lastBoyKey = null;
                }


                if (!lastGirlKey.equalsIgnoreCase(girlTypeKey)) {
                    this.requestKundaliWithThird(girlTypeKey, lastGirlKey, girlKundaliData);
                    lastGirlKey = null;
                }

            } else {

                // Both stored keys are the same string, so one stored row stands for both people;
                // count how many new keys differ from it. Example: stored a and a with new keys b
                // and c give 2, so the shared row is updated to the boy's chart and the girl's
                // chart is inserted fresh. New keys a and c give 1, so only the girl's chart is
                // inserted.
                int statusValue = 0;
                if (!lastBoyKey.equalsIgnoreCase(boyTypeKey)) {
                    statusValue++;
                }

                if (!lastGirlKey.equalsIgnoreCase(girlTypeKey)) {
                    statusValue++;
                }

                if (statusValue == 2) {

                    this.requestKundaliWithThird(boyTypeKey, lastBoyKey, boyKundaliData);
                    this.requestKundali(girlTypeKey, girlKundaliData);

                    lastBoyKey = null;
                    lastGirlKey = null;
                } else {

                    if (!lastBoyKey.equalsIgnoreCase(boyTypeKey)) {
                        this.requestKundali(boyTypeKey, boyKundaliData);
                        lastBoyKey = null;
                    }

                    if (!lastGirlKey.equalsIgnoreCase(girlTypeKey)) {
                        this.requestKundali(girlTypeKey, girlKundaliData);
                        lastGirlKey = null;
                    }
                }


            }

        } else {

            // Exactly one key is stored: the side without a key is inserted, and the other side is
            // updated only if its key changed.
            if (lastBoyKey == null) {
                this.requestKundali(boyTypeKey, boyKundaliData);
            } else {
                if (!lastBoyKey.equalsIgnoreCase(boyTypeKey)) {
                    this.requestKundaliWithThird(boyTypeKey, lastBoyKey, boyKundaliData);
                    lastBoyKey = null;
                }
            }

            if (lastGirlKey == null) {
                this.requestKundali(girlTypeKey, girlKundaliData);
            } else {
                if (!lastGirlKey.equalsIgnoreCase(girlTypeKey)) {
                    this.requestKundaliWithThird(girlTypeKey, lastGirlKey, girlKundaliData);
                    lastGirlKey = null;
                }
            }

        }

    }

    /**
     * Sizes the two portrait images and the two name banners as fractions of the screen width, so
     * screenWidth must already be loaded; integer division truncates each result.
     */
    private void layoutImages() {
        // Square side is 18% of the width, e.g. 1080 * 18 / 100 = 194 px on a 1080 px wide screen.
        int imageSize = ((screenWidth * 18) / 100);

        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(imageSize, imageSize);

        // Padding is in raw pixels, not density-independent units.
        boyImageView.setPadding(25, 25, 25, 25);
        girlImageView.setPadding(25, 25, 25, 25);

        boyImageView.setLayoutParams(layoutParameters);
        girlImageView.setLayoutParams(layoutParameters);

        // 5% of the width, 54 px at 1080, passed to TextSizeUtils.fitTextSize as the size to fit.
        int nameTextSize = (int) ((screenWidth * 5) / 100);

        // Banners are 76% wide and 9% tall, 820 by 97 px at 1080. Rule 15 is
        // RelativeLayout.CENTER_VERTICAL and rule 11 is ALIGN_PARENT_RIGHT. The same params object
        // is then given to both banners.
        layoutParameters = new RelativeLayout.LayoutParams(((screenWidth * 76) / 100), ((screenWidth * 9) / 100));

        layoutParameters.addRule(15);
        layoutParameters.addRule(11);

        boyNameTextView.setLayoutParams(layoutParameters);
        girlNameTextView.setLayoutParams(layoutParameters);
        boyNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyNameTextView.getTypeface(), nameTextSize));

        girlNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlNameTextView.getTypeface(), nameTextSize));
    }

    /**
     * Routes the form's tappable views to onClick. The three touch listeners turn focus and cursor
     * back on, undoing the non-focusable state onResume gives filled name fields, and return false
     * so the touch still reaches the field's own handling.
     */
    private void setClickListeners() {
        boyAdvancePlus.setOnClickListener(this);
        girlAdvancePlus.setOnClickListener(this);

        emailEdit.setOnClickListener(this);
        boyDobText.setOnClickListener(this);
        boyTimeText.setOnClickListener(this);
        girlDobText.setOnClickListener(this);
        girlTimeText.setOnClickListener(this);
        showMatchButton.setOnClickListener(this);
        girlCityText.setOnClickListener(this);
        boyCityText.setOnClickListener(this);
        boyNameEdit.setOnClickListener(this);
        girlNameEdit.setOnClickListener(this);
        boyNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                boyNameEdit.setCursorVisible(true);
                boyNameEdit.setFocusable(true);
                boyNameEdit.setFocusableInTouchMode(true);
                boyNameEdit.requestFocus();
                return false;
            }
        });

        girlNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                girlNameEdit.setCursorVisible(true);
                girlNameEdit.setFocusable(true);
                girlNameEdit.setFocusableInTouchMode(true);
                girlNameEdit.requestFocus();
                return false;
            }
        });

        emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                emailEdit.setCursorVisible(true);
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();

                // Hides the soft keyboard when the input method reports it is not accepting text.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (!imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

    }

    /**
     * Writes the stored models back into the form, or sets placeholder hints for any person
     * without a model, then performs the one-off scroll requested through setModels. The stored
     * strings must keep their formats, since the splits below feed Integer.parseInt.
     */
    private void populateDetails() {
        if (boyModel == null && girlModel == null) {
            boyNameEdit.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_6));
            boyCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            girlNameEdit.setHint(context.getString(R.string.IDS_Menu_Girl_Detail_6));
            girlCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            if (boyModel != null) {

                // Set before the time text: checking fires onCheckedChanged, which writes
                // 00:00:00, and unchecking writes the time captured in now, so doing this first
                // lets the setText below show the model's time.
                if (boyModel.getMotherName().equalsIgnoreCase("00:00:00")) {
                    boyTimeUnknownCheck.setChecked(true);
                } else {
                    boyTimeUnknownCheck.setChecked(false);
                }

                this.boyNameEdit.setText(boyModel.getName());
                boyDobText.setText(boyModel.getFatherName());
                boyTimeText.setText(boyModel.getMotherName());
                boyCityText.setText(boyModel.getBirthTime());

                // Example: a date stored as 05-03-yyyy gives day 5, month index 2 (Calendar counts
                // months from 0) and the year.
                String[] tempBdobData = boyModel.getFatherName().split("-");
                boyDay = Integer.parseInt(tempBdobData[0]);
                boyMonth = Integer.parseInt(tempBdobData[1]) - 1;
                boyYear = Integer.parseInt(tempBdobData[2]);


                // Time text hh:mm:ss is split into hour, minute and second so the time picker
                // reopens at it.
                String[] tempBtimeDetail = boyModel.getMotherName().split(":");
                boyHour = Integer.parseInt(tempBtimeDetail[0]);
                boyMinute = Integer.parseInt(tempBtimeDetail[1]);
                boySecond = Integer.parseInt(tempBtimeDetail[2]);

                // Geo id and time-zone id are read from the model's month and year slots;
                // requestMatch sets those to 0 and -1 before each request.
                this.boyGeoId = boyModel.getMonth();
                this.boyTimeZoneId = boyModel.getYear();
            } else {
                boyNameEdit.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_6));
                boyCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            }

            if (girlModel != null) {

                this.girlNameEdit.setText(girlModel.getName());
                girlDobText.setText(girlModel.getFatherName());


                // Same ordering as for the boy: the check box is set before the time text so the
                // model's time survives the listener.
                if (girlModel.getMotherName().equalsIgnoreCase("00:00:00")) {
                    girlTimeUnknownCheck.setChecked(true);
                } else {
                    girlTimeUnknownCheck.setChecked(false);
                }

                girlTimeText.setText(girlModel.getMotherName());
                girlCityText.setText(girlModel.getBirthTime());

                // Girl's date is parsed the same way, month index zero-based.
                String[] tempGdobData = girlModel.getFatherName().split("-");
                girlDay = Integer.parseInt(tempGdobData[0]);
                girlMonth = Integer.parseInt(tempGdobData[1]) - 1;
                girlYear = Integer.parseInt(tempGdobData[2]);


                String[] tempGtimeDetail = girlModel.getMotherName().split(":");
                girlHour = Integer.parseInt(tempGtimeDetail[0]);
                girlMinute = Integer.parseInt(tempGtimeDetail[1]);
                girlSecond = Integer.parseInt(tempGtimeDetail[2]);

                this.girlGeoId = girlModel.getMonth();
                this.girlTimeZoneId = girlModel.getYear();
            } else {
                girlNameEdit.setHint(context.getString(R.string.IDS_Menu_Girl_Detail_6));
                girlCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            }
        }

        // Only a non-zero scrollPending scrolls, and it is reset first so later resumes do not
        // scroll again. The 50 ms post runs the scroll on a later pass of the message queue, after
        // this method's text changes.
        if (scrollPending == 0)
            return;

        scrollPending = 0;

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 50L);

    }

    /**
     * Marks the name, city and date labels as required, sets both advanced toggles to their
     * collapsed text, gives each of the four spinners a single option and underlines the two
     * section titles.
     */
    private void setupLabelsAndSpinners() {


        setLabelWithRequiredMark(boyNameLabel, context.getString(R.string.IDS_Menu_Boy_Details_1));
        setLabelWithRequiredMark(girlNameLabel, context.getString(R.string.IDS_Menu_Boy_Details_1));

        setLabelWithRequiredMark(boyCityLabel, context.getString(R.string.IDS_Menu_City));
        setLabelWithRequiredMark(girlCityLabel, context.getString(R.string.IDS_Menu_City));

        setLabelWithRequiredMark(boyDobLabel, context.getString(R.string.IDS_enter_date_time));
        setLabelWithRequiredMark(girlDobLabel, context.getString(R.string.IDS_enter_date_time));

        this.boyAdvanceToggle.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
        this.girlAdvanceToggle.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");

        // One ayanamsa and one chart option each; the spinners therefore always report their only
        // entry.
        String[] tempAyanamsaArray = new String[]{context.getString(R.string.IDS_N_C_Lahiri)};
        String[] tempChartArray = new String[]{context.getString(R.string.IDS_north_indian)};
        ArrayAdapter<String> boyArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, tempAyanamsaArray);
        ArrayAdapter<String> chartArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, tempChartArray);

        boyAyanamsaSpinner.setAdapter(boyArrayAdapter);
        boyChartSpinner.setAdapter(chartArrayAdapter);

        // Separate adapter instances for the girl's spinners, so the two pairs do not share an
        // adapter.
        boyArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, tempAyanamsaArray);
        chartArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, tempChartArray);
        girlAyanamsaSpinner.setAdapter(boyArrayAdapter);
        girlChartSpinner.setAdapter(chartArrayAdapter);

        SpannableString boySpannableString = new SpannableString(context.getString(R.string.IDS_enter_Boy_birth_Detail));
        // Underline covers the whole title text.
        boySpannableString.setSpan(new UnderlineSpan(), 0, boySpannableString.length(), 0);

        boyNameTextView.setTypeface(null, Typeface.BOLD);
        boyNameTextView.setPadding(5, 5, 5, 5);
        boyNameTextView.setText(boySpannableString);

        SpannableString girlSpannableString = new SpannableString(context.getString(R.string.IDS_enter_girl_birth_Detail));
        girlSpannableString.setSpan(new UnderlineSpan(), 0, girlSpannableString.length(), 0);

        girlNameTextView.setTypeface(null, Typeface.BOLD);
        girlNameTextView.setPadding(5, 5, 5, 5);
        girlNameTextView.setText(girlSpannableString);

    }

    /**
     * Sends both people's details to the match service and turns the reply into the lists and
     * details that MatchActivity receives. It is called from validateAndSubmit, the retry button,
     * the timeout handler and onEvent.
     */
    private void requestMatch() {

        // Clears the geo and time-zone slots of both models, so populateDetails later reads 0 and
        // -1 rather than ids from an earlier run.
        boyModel.setMonth(0);
        girlModel.setMonth(0);
        boyModel.setYear(-1);
        girlModel.setYear(-1);

        // Cancels any scroll still pending from setModels.
        scrollPending = 0;

        showProgress();

        encodedBoyName = AppUtils.encodeName(boyNameEdit.getText().toString());
        encodedGirlName = AppUtils.encodeName(girlNameEdit.getText().toString());

        String boyTime = boyTimeText.getText().toString().trim();
        String girlTime = girlTimeText.getText().toString().trim();

        // Converts hh:mm:ss text to decimal hours and ignores seconds: 14:30:15 gives 14 + 30 /
        // 60.0 = 14.5. This parse also runs when the time is unknown, which works because the text
        // is then 00:00:00.
        float boyTime_f = (float) (Integer.parseInt(boyTime.toString().split(":")[1].trim()) / 60.0);
        float bTime = Float.parseFloat(boyTime.toString().split(":")[0].trim()) + boyTime_f;
        float girlTime_f = (float) (Integer.parseInt(girlTime.toString().split(":")[1].trim()) / 60.0);
        float gTime = Float.parseFloat(girlTime.toString().split(":")[0].trim()) + girlTime_f;

        JSONObject jsonRequest = null;
        try {
            // The body is built only when AppNavigator holds a geo id for both people; the geo ids
            // are set when a city is chosen.
            if (AppNavigator.getInstance().getBoyGeoId() != null) {
                if (AppNavigator.getInstance().getGirlGeoId() != null) {

                    jsonRequest = new JSONObject();
                    JSONObject maledetails = new JSONObject();

                    maledetails.put("Name", encodedBoyName);
                    maledetails.put("Year", boyYear);
                    // Month is held zero-based, so 1 is added for the service.
                    maledetails.put("Month", boyMonth + 1);
                    maledetails.put("Day", boyDay);
                    // An unknown birth time is sent as 0 rather than the parsed decimal hours.
                    if (boyTimeUnknown)
                        maledetails.put("TimeOfBirth", 0);
                    else
                        maledetails.put("TimeOfBirth", bTime);
                    maledetails.put("GeoId", AppNavigator.getInstance().getBoyGeoId());

                    JSONObject femaleDetails = new JSONObject();
                    femaleDetails.put("Name", encodedGirlName);
                    femaleDetails.put("Year", girlYear);
                    femaleDetails.put("Month", girlMonth + 1);
                    femaleDetails.put("Day", girlDay);
                    if (girlTimeUnknown)
                        femaleDetails.put("TimeOfBirth", 0);
                    else
                        femaleDetails.put("TimeOfBirth", gTime);
                    femaleDetails.put("GeoId", AppNavigator.getInstance().getGirlGeoId());

                    jsonRequest.put("MaleBirthDetails", maledetails);
                    jsonRequest.put("FemaleBirthDetails", femaleDetails);
                    // Email comes from Preferences, where saveBirthDetails stored it just before
                    // the request.
                    jsonRequest.put("Email", prefs.getString("EMAIL"));

                    jsonRequest.put("TransCode", 1);

                }
            }

        } catch (JSONException e3) {
            hideProgress();
            ThrowableExtension.printStackTrace(e3);
        }


        // POSTs to AppConstants.serviceUrl plus GetKundliMilanResponse; the listeners below run on
        // the main thread.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetKundliMilanResponse", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Writes a timestamped copy of the whole reply to astrogurulogs.txt
                        // through AppUtils.writeLog.
                        String log = "Kundali Match susc. "
                                + (new SimpleDateFormat("EEE MMM d hh:mm:ss"))
                                .format(new Date(System.currentTimeMillis()))
                                + " \n  Post Perameter : \n\n"
                                + response.toString();
                        AppUtils.writeLog(log, "astrogurulogs.txt");
                        // Any reply ends a run of timeouts, so the next timeout starts counting
                        // from 1 again.
                        retryCount = 0;
                        try {
                            // The whole payload sits under GetKundliMilanResponseResult.RV; a
                            // missing key throws JSONException, which hides progress and shows the
                            // error layout.
                            JSONObject jObject = response.getJSONObject("GetKundliMilanResponseResult")
                                    .getJSONObject("RV");

                            // TransactionId is stored in the shared AppUtils.dayCount field.
                            AppUtils.dayCount = (int) jObject.getInt("TransactionId");

                            // One summary object collects the MangalDosh values and both persons'
                            // match details through HoroscopeGetSet setters whose names differ
                            // from the JSON keys, so any reader has to use the getters paired with
                            // these setters.
                            HoroscopeGetSet getSet = new HoroscopeGetSet();

                            JSONObject n = jObject.getJSONObject("MangalDosh");
                            getSet.setSign(n.getString("Female"));
                            getSet.setDate(n.getString("Male"));


                            // Female details fill one set of setters, and the male details below
                            // fill another set, in the same key order.
                            JSONObject fmd = jObject.getJSONObject("FemaleMatchDetails");
                            getSet.setNumber(fmd.getString("City"));
                            getSet.setTime(fmd.getString("CityLatitude"));
                            getSet.setDirection(fmd.getString("CityLongitude"));
                            getSet.setTip(fmd.getString("Country"));
                            getSet.setRemedy(fmd.getString("DateOfBirth"));
                            getSet.setMoodScore(fmd.getDouble("LunarLongitude"));
                            getSet.setWordsOfWisdom(fmd.getString("MoonSign"));
                            getSet.setRemark(fmd.getString("Nakshtra"));
                            getSet.setSummary(fmd.getString("Name"));
                            getSet.setNote(fmd.getString("State"));
                            getSet.setEnergy(fmd.getDouble("TimeOfBirth"));
                            getSet.setWarning(fmd.getString("TimeZoneName"));


                            JSONObject mkdd = jObject.getJSONObject("MaleMatchDetails");
                            getSet.setTitle(mkdd.getString("City"));
                            getSet.setDescription(mkdd.getString("CityLatitude"));
                            getSet.setHealth(mkdd.getString("CityLongitude"));
                            getSet.setLove(mkdd.getString("Country"));
                            getSet.setCareer(mkdd.getString("DateOfBirth"));
                            getSet.setRating(mkdd.getDouble("LunarLongitude"));
                            getSet.setMoney(mkdd.getString("MoonSign"));
                            getSet.setTravel(mkdd.getString("Nakshtra"));
                            getSet.setLuck(mkdd.getString("Name"));
                            getSet.setAdvice(mkdd.getString("State"));
                            getSet.setScore(mkdd.getDouble("TimeOfBirth"));
                            getSet.setColor(mkdd.getString("TimeZoneName"));

                            // Each person's chart text goes into the GirlDetail or BoyDetail that
                            // is passed to MatchActivity.
                            JSONObject lkf = jObject.getJSONObject("LaganKundaliFemale");

                            girlDetails.setKundaliData(lkf.getString("Data"));


                            JSONObject lkm = jObject.getJSONObject("LaganKundaliMale");

                            boyDetails.setKundaliData(lkm.getString("Data"));


                            // One HoroscopeGetSet per KundliMilanDetails entry, appended to
                            // horoscopeList; Guna Id and TotalPoints arrive as strings and are
                            // parsed to int.
                            for (int i = 0; i < jObject.getJSONArray("KundliMilanDetails").length(); i++) {

                                HoroscopeGetSet get = new HoroscopeGetSet();
                                JSONObject object = jObject.getJSONArray("KundliMilanDetails")
                                        .getJSONObject(i);


                                get.setLuckyColor(object.getString("Description"));
                                get.setLuckyNumber(object.getString("FemaleGuna"));
                                get.setLuckyTime(object.getJSONObject("Guna").getString("Description"));
                                get.setDayCount(Integer.parseInt(object.getJSONObject("Guna").getString("Id")));
                                get.setLuckyDirection(object.getJSONObject("Guna").getString("Name"));
                                get.setWeekCount(Integer.parseInt(object.getJSONObject("Guna").getString("TotalPoints")));
                                get.setLuckyDay(object.getString("MaleGuna"));
                                get.setOverall(object.getDouble("MatchedPoints"));

                                horoscopeList.add(get);

                            }

                            // Added after the loop, so matchList holds one entry for each reply
                            // handled since the last onResume.
                            matchList.add(getSet);

                            // After one second MatchActivity is opened, but only if both lists
                            // have content; otherwise the progress dialog stays up. come_from is
                            // set to km first. FLAG_ACTIVITY_SINGLE_TOP reuses MatchActivity when
                            // it is already on top of the task.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (matchList.size() > 0 && horoscopeList.size() > 0) {
                                        prefs.putString("come_from", "km");

                                        startActivity(new Intent(context, MatchActivity.class)
                                                .putExtra("ho", matchList)
                                                .putExtra("horomatch", horoscopeList)
                                                .putExtra("boyDetail", boyDetails)
                                                .putExtra("girlDetail", girlDetails)
                                                .addFlags(
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                        // Progress is hidden only on the path that starts
                                        // MatchActivity.
                                        hideProgress();


                                    }


                                }
                            }, 1000);

                            // With the advanced box checked, the same reply also stores both
                            // persons' details locally. Keys take the form name/date/time/geoId,
                            // e.g. A/05-03-yyyy/14:30:15/12, with 00:00:00 as the time when it is
                            // unknown.
                            if (advancedCheck.isChecked()) {
                                try {

                                    StringBuffer boyTypeBuffer = new StringBuffer();

                                    AppNavigator nav = AppNavigator.getInstance();

                                    StringBuffer boyKey = boyTypeBuffer
                                            .append(boyNameEdit.getText().toString() + "/")
                                            .append(boyDobText.getText().toString().trim() + "/")
                                            .append(boyTimeUnknown ? "00:00:00/" : boyTimeText.getText().toString().trim() + "/").append(nav.getBoyGeoId().trim());


                                    StringBuffer girlTypeBuffer = new StringBuffer();
                                    StringBuffer girKey = girlTypeBuffer
                                            .append(girlNameEdit.getText().toString() + "/")
                                            .append(girlDobText.getText().toString().trim() + "/")
                                            .append(girlTimeUnknown ? "00:00:00/" : girlTimeText.getText().toString().trim() + "/").append(nav.getGirlGeoId().trim());


                                    // The data strings extend the key with latitude, longitude,
                                    // city, time zone and country, and end in 0 for the boy and 1
                                    // for the girl.
                                    StringBuffer kundliAdvanceTypeBuffer = new StringBuffer();

                                    StringBuffer boyKey2 = kundliAdvanceTypeBuffer
                                            .append(boyNameEdit.getText().toString() + "/")
                                            .append(boyDobText.getText().toString().trim() + "/")
                                            .append(boyTimeUnknown ? "00:00:00/" : boyTimeText.getText().toString().trim() + "/")
                                            .append(nav.getBoyGeoId().trim() + "/").append(nav.getBoyLatitude() + "/")
                                            .append(nav.getBoyLongitude() + "/").append(nav.getBoyCity() + "/").append(nav.getBoyTimeZone() + "/").append(nav.getBoyCountry() + "/").append("0");


                                    // Girl's data string is built the same way, with its trailing
                                    // 1.
                                    StringBuffer girKey2 = new StringBuffer()
                                            .append(girlNameEdit.getText().toString() + "/")
                                            .append(girlDobText.getText().toString().trim() + "/")
                                            .append(girlTimeUnknown ? "00:00:00/" : girlTimeText.getText().toString().trim() + "/")
                                            .append(nav.getGirlGeoId().trim() + "/").append(nav.getGirlLatitude() + "/")
                                            .append(nav.getGirlLongitude() + "/").append(nav.getGirlCity() + "/").append(nav.getGirlTimeZone() + "/").append(nav.getGirlCountry() + "/").append("1");


                                    // Keys pass through AppUtils.toStorageKey, while the data
                                    // strings are stored as built; the database work runs on
                                    // background tasks started by the dispatch.
                                    KundliMatchFragment.this.dispatchKundaliRequests(AppUtils.toStorageKey(boyKey.toString()), boyKey2.toString(), AppUtils.toStorageKey(girKey.toString()), girKey2.toString());

                                } catch (Exception ex) {
                                    // A failure in the local write is only printed; the match
                                    // result still opens.
                                    ThrowableExtension.printStackTrace(ex);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply goes to the same error layout as a network
                            // failure, with a retry button.
                            hideProgress();
                            showNetworkError();
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Online: NoConnectionError, NetworkError and ServerError go straight to the error
                // layout. A ParseError shows it as well and then reaches the final
                // showNetworkError call.
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)
                            && !(error instanceof ServerError)) {
                        if (error instanceof ParseError) {
                            showNetworkError();
                        }
                        // Timeouts are re-sent by calling requestMatch again: the first two raise
                        // retryCount to 1 and 2 and retry, and the third reaches 3, resets it and
                        // shows the error layout. Each attempt also carries Volley's own retry
                        // policy set below.
                        if (error instanceof TimeoutError) {
                            retryCount++;
                            if (retryCount != 3) {
                                requestMatch();
                                return;
                            }
                            retryCount = 0;
                        }
                    }
                    showNetworkError();
                } else {
                    // Offline: the error layout is shown without the retry button; onEvent
                    // re-sends when a kundlimatch message arrives and the network is back.
                    hideProgress();
                    netErrorLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // culture header: language 2 sends hi-IN, and every other value sends en.
                String lang = "en";

                switch (prefs.getLanguage()) {
                    case 1:
                        lang = "en";
                        break;
                    case 2:
                        lang = "hi-IN";
                        break;
                    default:
                        break;
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("culture", lang);
                return headers;
            }
        };

        // The request queue is created once and reused.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // 60 s socket timeout, up to 3 Volley retries of one attempt, and a backoff multiplier of
        // 0 so every retry keeps the same 60 s timeout.
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout, 3, 0.00f);
        jsObjRequest.setRetryPolicy(policy);
        // Queued on the shared queue; the response or error listener above runs when it completes.
        requestQueue.add(jsObjRequest);

    }

    /**
     * Swaps the form for the error layout with a visible retry button. The click listener is
     * attached anew each time; a tap restores the form and re-sends the request.
     */
    private void showNetworkError() {

        hideProgress();
        waitingLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                netErrorLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                requestMatch();

            }
        });


    }

    /**
     * Passes 1 so showTimePicker edits the boy's time.
     */
    private void pickBoyTime() {
        int isBoy = 1;
        showTimePicker(boyTimeText, isBoy);
    }


    /**
     * Passes 0 so showTimePicker edits the girl's time.
     */
    private void pickGirlTime() {
        int isBoy = 0;
        showTimePicker(girlTimeText, isBoy);
    }

    /**
     * Arms datePickerEnabled and shows the static DatePickerFragment. onClick sets AppNavigator's
     * selected person (1 for the boy, 3 for the girl) first, so the dialog knows whose date to
     * edit.
     */
    private void showDatePicker() {
        datePickerEnabled = true;
        DatePickerFragment date = new DatePickerFragment();
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem in a Snackbar anchored
     * to that field: boy name non-empty and not blank, boy date, time and city differing from
     * their placeholder texts, email valid if one was typed, then the same checks for the girl.
     * The city check compares with the hint text IDS_Menu_Boy_Detail_7 for both people.
     */
    private void validateAndSubmit() {

        View errorView = null;
        String errorMessage = null;
        if (!boyNameEdit.getText().toString().equals("")) {
            if (hasText(boyNameEdit.getText().toString())) {

                if (!boyDobText.getText().toString()
                        .equalsIgnoreCase(context.getString(R.string.IDS_date_picker))) {
                    if (!boyTimeText.getText().toString()
                            .equalsIgnoreCase(context.getString(R.string.IDS_time_picker))) {
                        if (!boyCityText.getText().toString()
                                .equalsIgnoreCase(context.getString(R.string.IDS_Menu_Boy_Detail_7))) {
                            // Email is optional: an empty field goes to the else branch, which
                            // repeats the girl checks without the email test.
                            if (!(emailEdit.getText().toString().trim().length() == 0)) {
                                if (isValidEmail(emailEdit.getText().toString().trim())) {

                                    if (!girlNameEdit.getText().toString().equals("")) {

                                        if (hasText(girlNameEdit.getText().toString())) {

                                            if (!girlDobText.getText().toString()
                                                    .equalsIgnoreCase(context.getString(R.string.IDS_date_picker))) {
                                                if (!girlTimeText.getText().toString()
                                                        .equalsIgnoreCase(context.getString(R.string.IDS_time_picker))) {
                                                    if (!girlCityText.getText()
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    this.context
                                                                            .getString(R.string.IDS_Menu_Boy_Detail_7))) {
                                                        // On success the details, models and AppConfig are
                                                        // saved before the request, so they are kept even
                                                        // when the device is offline.
                                                        saveBirthDetails();
                                                        this.saveModels();
                                                        AppConfig.update(this.context);
                                                        if (AppUtils.isNetworkAvailable(context)) {
                                                            this.requestMatch();
                                                        } else {
                                                            hideProgress();
                                                            netErrorLayout.setVisibility(View.VISIBLE);
                                                            scrollView.setVisibility(View.GONE);
                                                            retryButton.setVisibility(View.GONE);
                                                        }
                                                        return;
                                                    }
                                                    errorView = girlCityText;
                                                    errorMessage = context.getString(R.string.IDS_Choose_girl_city);
                                                } else {
                                                    errorView = girlTimeText;
                                                    errorMessage = context.getString(R.string.IDS_Choose_girl_birth_time);
                                                }
                                            } else {
                                                errorView = girlDobText;
                                                errorMessage = context.getString(R.string.IDS_Choose_girl_birth_date);
                                            }
                                        } else {
                                            errorView = girlNameEdit;
                                            errorMessage = context.getString(R.string.IDS_Menu_Kundali_3);
                                        }
                                    } else {
                                        errorView = girlNameEdit;
                                        errorMessage = context.getString(R.string.IDS_Menu_Girl_Detail_6);
                                    }
                                } else {
                                    errorView = emailEdit;
                                    errorMessage = context.getString(R.string.IDS_enter_valid_email_address);
                                }
                            } else {
                                // No email typed: the girl checks run directly with the same order
                                // and messages as above.
                                if (!girlNameEdit.getText().toString().equals("")) {
                                    if (hasText(girlNameEdit.getText().toString())) {
                                        if (!girlDobText.getText().toString()
                                                .equalsIgnoreCase(context.getString(R.string.IDS_date_picker))) {
                                            if (!girlTimeText.getText().toString()
                                                    .equalsIgnoreCase(context.getString(R.string.IDS_time_picker))) {
                                                if (!girlCityText.getText().toString()
                                                        .equalsIgnoreCase(
                                                                context.getString(R.string.IDS_Menu_Boy_Detail_7))) {
                                                    saveBirthDetails();
                                                    saveModels();
                                                    AppConfig.update(context);
                                                    if (AppUtils.isNetworkAvailable(context)) {
                                                        requestMatch();
                                                    } else {
                                                        hideProgress();
                                                        netErrorLayout.setVisibility(View.VISIBLE);
                                                        scrollView.setVisibility(View.GONE);
                                                        retryButton.setVisibility(View.GONE);
                                                    }
                                                    return;
                                                }
                                                errorView = girlCityText;
                                                errorMessage = context.getString(R.string.IDS_Choose_girl_city);
                                            } else {
                                                errorView = girlTimeText;
                                                errorMessage = context.getString(R.string.IDS_Choose_girl_birth_time);
                                            }
                                        } else {
                                            errorView = girlDobText;
                                            errorMessage = context
                                                    .getString(R.string.IDS_Choose_girl_birth_date);
                                        }
                                    } else {
                                        errorView = girlNameEdit;
                                        errorMessage = context.getString(R.string.IDS_Menu_Kundali_3);
                                    }
                                } else {
                                    errorView = girlNameEdit;
                                    errorMessage = context.getString(R.string.IDS_Menu_Girl_Detail_6);
                                }
                            }
                        } else {
                            errorView = boyCityText;
                            errorMessage = context.getString(R.string.IDS_Choose_boy_city);
                        }
                    } else {
                        errorView = boyTimeText;
                        errorMessage = context.getString(R.string.IDS_Choose_boy_birth_time);
                    }
                } else {
                    errorView = boyDobText;
                    errorMessage = context.getString(R.string.IDS_Choose_boy_birth_date);
                }
            } else {
                errorView = boyNameEdit;
                errorMessage = context.getString(R.string.IDS_Menu_Kundali_3);
            }
        } else {
            errorView = boyNameEdit;
            errorMessage = context.getString(R.string.IDS_Menu_Boy_Detail_6);
        }

        // errorView is set on every path that reaches here, since each failing branch assigns it
        // and both success paths return.
        Snackbar.make(errorView, errorMessage, Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Copies the form text into the two models, creating them if needed, and adds AppNavigator's
     * geo id and coordinates for a person only once a city is known. Called from onPause and
     * before each request.
     */
    public void saveModels() {
        AppNavigator nav = AppNavigator.getInstance();

        if (this.boyModel == null) {
            this.boyModel = new MaleFemaleModel();
        }
        if (this.girlModel == null) {
            this.girlModel = new MaleFemaleModel();
        }

        this.boyModel.setName(boyNameEdit.getText().toString());
        this.boyModel.setBirthTime(boyCityText.getText().toString());
        this.boyModel.setFatherName(boyDobText.getText().toString());
        this.boyModel.setMotherName(boyTimeText.getText().toString());

        // Location is copied only after a city has been picked; until then the model keeps its
        // earlier location values.
        if (nav.getBoyCity() != null) {
            this.boyModel.setBirthPlace(nav.getBoyGeoId());
            this.boyModel.setLatitude(Double.valueOf(nav.getBoyLatitude()));
            this.boyModel.setLongitude(Double.valueOf(nav.getBoyLongitude()));
        }

        this.girlModel.setName(girlNameEdit.getText().toString());
        this.girlModel.setBirthTime(girlCityText.getText().toString());
        this.girlModel.setFatherName(girlDobText.getText().toString());
        this.girlModel.setMotherName(girlTimeText.getText().toString());

        if (nav.getGirlCity() != null) {
            this.girlModel.setBirthPlace(nav.getGirlGeoId());
            this.girlModel.setLatitude(Double.valueOf(nav.getGirlLatitude()));
            this.girlModel.setLongitude(Double.valueOf(nav.getGirlLongitude()));
        }

    }

    /**
     * Fills the BoyDetail and GirlDetail extras from the form. Both carry the one shared email,
     * which is also stored under EMAIL in Preferences for requestMatch and onViewCreated to read.
     */
    private void saveBirthDetails() {

        if (boyDetails == null) {
            boyDetails = new BoyDetail();
        }

        boyDetails.setName(boyNameEdit.getText().toString());
        boyDetails.setCity(boyCityText.getText().toString());
        boyDetails.setBirthDate(boyDobText.getText().toString());
        boyDetails.setBirthTime(boyTimeText.getText().toString());
        boyDetails.setEmail(emailEdit.getText().toString());
        prefs.putString("EMAIL",
                emailEdit.getText().toString());

        if (girlDetails == null) {
            girlDetails = new GirlDetail();
        }

        girlDetails.setName(girlNameEdit.getText().toString());
        girlDetails.setCity(girlCityText.getText().toString());
        girlDetails.setBirthDate(girlDobText.getText().toString());
        girlDetails.setBirthTime(girlTimeText.getText().toString());
        girlDetails.setEmail(emailEdit.getText().toString());
        prefs.putString("EMAIL",
                emailEdit.getText().toString());

    }

    /**
     * Hides the soft keyboard for whichever view holds focus; if no view has focus, nothing
     * happens.
     */
    private void hideKeyboard() {
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Looks up every view in the inflated layout and must run before any method that touches these
     * fields. The check-box listeners are attached here, so later setChecked calls in
     * populateDetails also run onCheckedChanged.
     */
    private void bindViews(View rootView) {
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.net_layout);
        retryButton = (Button) rootView.findViewById(R.id.retry_net);
        scrollView = (ScrollView) rootView.findViewById(R.id.mkundli_scrollview);
        boyNameTextView = (TextView) rootView.findViewById(R.id.boy_name_tv);
        girlNameTextView = (TextView) rootView.findViewById(R.id.girl_name_tv);
        boyAdvanceToggle = (TextView) rootView.findViewById(R.id.tv_plus_minus);
        childCircleLayout = (RelativeLayout) rootView.findViewById(R.id.child_circle_relative);
        boyDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.boydetails);
        boyImageView = (ImageView) rootView.findViewById(R.id.boy_imageview);
        girlImageView = (ImageView) rootView.findViewById(R.id.girl_imageview);
        advancedCheck = (CheckBox) rootView.findViewById(R.id.check_box);
        boyAdvancePlus = (LinearLayout) rootView.findViewById(R.id.advance_plus);
        girlAdvanceToggle = (TextView) rootView.findViewById(R.id.tv_plus_minus1);
        girlAdvancePlus = (LinearLayout) rootView.findViewById(R.id.advance_plus1);
        boyAdvanceShow = (LinearLayout) rootView.findViewById(R.id.advance_show);
        girlAdvanceShow = (LinearLayout) rootView.findViewById(R.id.advance_show1);
        emailEdit = (EditText) rootView.findViewById(R.id.edt_boy_email);
        boyAyanamsaSpinner = (Spinner) rootView.findViewById(R.id.spinner_boy_amv);
        boyChartSpinner = (Spinner) rootView.findViewById(R.id.spinner_boy_chart);
        girlAyanamsaSpinner = (Spinner) rootView.findViewById(R.id.spinner_girl_amv);
        girlChartSpinner = (Spinner) rootView.findViewById(R.id.spinner_girl_chart);
        showMatchButton = (Button) rootView.findViewById(R.id.btn_show_match);
        boyNameEdit = (EditText) rootView.findViewById(R.id.ed_bname);
        boyNameEdit.requestFocus();
        girlCityText = (TextView) rootView.findViewById(R.id.tv_gcity);
        boyCityText = (TextView) rootView.findViewById(R.id.tv_bcity);
        boyNameLabel = (TextView) rootView.findViewById(R.id.mkundali_bname_txt);
        boyDobLabel = (TextView) rootView.findViewById(R.id.mkundali_bdob_txt);
        boyCityLabel = (TextView) rootView.findViewById(R.id.mkundali_bcity_txt);
        boyEmailLabel = (TextView) rootView.findViewById(R.id.mkundali_bemail_txt);
        boyAyanamsaLabel = (TextView) rootView.findViewById(R.id.mkundali_baya_txt);
        boyChartLabel = (TextView) rootView.findViewById(R.id.mkundali_bchart_txt);

        boyDobLayout = (LinearLayout) rootView.findViewById(R.id.mkundli_dob_ll);
        boyAyanamsaLayout = (RelativeLayout) rootView.findViewById(R.id.mkundali_aya_rl);
        boyChartLayout = (RelativeLayout) rootView.findViewById(R.id.mkundali_chart_rl);
        girlNameLabel = (TextView) rootView.findViewById(R.id.mkundali_gname_txt);
        girlDobLabel = (TextView) rootView.findViewById(R.id.mkundali_gdob_txt);
        girlCityLabel = (TextView) rootView.findViewById(R.id.mkundali_gcity_txt);
        girlAyanamsaLabel = (TextView) rootView.findViewById(R.id.mkundali_gaya_txt);
        girlChartLabel = (TextView) rootView.findViewById(R.id.mkundali_gchart_txt);

        girlAyanamsaLayout = (RelativeLayout) rootView.findViewById(R.id.mkundali_gaya_rl);
        girlChartLayout = (RelativeLayout) rootView.findViewById(R.id.mkundali_gchart_rl);
        girlDobLayout = (LinearLayout) rootView.findViewById(R.id.mkundli_gdob_ll);


        boyDobText = (TextView) rootView.findViewById(R.id.tv_bdob);
        boyTimeText = (TextView) rootView.findViewById(R.id.tv_bdobtime);
        girlNameEdit = (EditText) rootView.findViewById(R.id.ed_gname);
        girlDobText = (TextView) rootView.findViewById(R.id.tv_gdob);
        girlTimeText = (TextView) rootView.findViewById(R.id.tv_gdobtime);
        waitingLayout = (RelativeLayout) rootView.findViewById(R.id.waiting_net);

        //Checkbox
        girlTimeUnknownCheck = (CheckBox) rootView.findViewById(R.id.girl_chkbox);
        boyTimeUnknownCheck = (CheckBox) rootView.findViewById(R.id.boy_chkbox);
        girlTimeUnknownCheck.setOnCheckedChangeListener(this);
        boyTimeUnknownCheck.setOnCheckedChangeListener(this);

    }

    /**
     * Inserts both charts in one insertTwoRows call on a background task, also passing
     * scrollPending. The final copies let the anonymous task capture the arguments.
     */
    private void requestKundaliAsync(String boyTypeKey, String boyKundaliData, String girlTypeKey, String girlKundaliData) {
        final String boyKey = boyTypeKey;
        final String boyData = boyKundaliData;
        final String girlKey = girlTypeKey;
        final String girlData = girlKundaliData;
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... urls) {

                String counterVal;

                try {
                    if (kundliActivity.kundliHelper == null) {
                        kundliActivity.kundliHelper = new AstrologyDatabase(context);
                    }

                    // The returned value, or null after an exception, reaches onPostExecute, which
                    // does nothing with it.
                    counterVal = kundliActivity.kundliHelper.insertTwoRows("kundali", "kundalitype", "kundalidata", boyKey, boyData, girlKey, girlData, scrollPending);

                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    counterVal = null;
                }

                return counterVal;
            }

            @Override
            protected void onPostExecute(String result) {
            }

        }.execute();

    }

    /**
     * Rejects null and empty input before testing against Android's Patterns.EMAIL_ADDRESS.
     */
    private boolean isValidEmail(String target) {
        return target != null && !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Zero-pads to two digits: 7 gives 07, and 12 stays 12.
     */
    private String twoDigits(int n) {
        return (n >= 10) ? Integer.toString(n) : String.format("0%s", Integer.toString(n));
    }

    /**
     * Only inflates the layout; all setup happens in onViewCreated once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.kundali_match_new_fragemnt, container, false);

        return rootView;
    }

    /**
     * Keeps the context and casts it to KundliMatchActivity, so this fragment works only inside
     * that activity; any other host throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        kundliActivity = (KundliMatchActivity) context;

    }

    /**
     * Order matters: context from onAttach is needed first, loadScreenMetrics must precede
     * layoutImages, which reads screenWidth, and bindViews must precede the listener, label and
     * sizing calls that use the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new ProgressDialog(context);
        prefs = Preferences.getInstance(context);
        alertBuilder = new android.app.AlertDialog.Builder(context);
        boyDetails = new BoyDetail();
        girlDetails = new GirlDetail();
        this.app = (Astromux) this.context
                .getApplicationContext();
        matchList = new ArrayList<>();
        horoscopeList = new ArrayList<>();


        this.loadScreenMetrics();
        bindViews(view);

        // Set listeners on the views
        setClickListeners();

        setupLabelsAndSpinners();


        layoutImages();
        // now is captured once here. Both pickers default to it, and unchecking a time-unknown box
        // restores this time, not the time of unchecking.
        now = Calendar.getInstance();

        boyHour = now.get(Calendar.HOUR_OF_DAY);
        boyMinute = now.get(Calendar.MINUTE);
        boySecond = now.get(Calendar.SECOND);
        this.girlHour = now.get(Calendar.HOUR_OF_DAY);
        this.girlMinute = now.get(Calendar.MINUTE);
        this.girlSecond = now.get(Calendar.SECOND);
        // Both time fields start at the current time, shown as hh:mm:ss.
        boyTimeText.setText(twoDigits(boyHour) + ":" + twoDigits(boyMinute) + ":" + twoDigits(boySecond));
        girlTimeText.setText(twoDigits(girlHour) + ":" + twoDigits(girlMinute) + ":" + twoDigits(girlSecond));
        int year = this.now.get(Calendar.YEAR);
        int month = this.now.get(Calendar.MONTH);
        int day = this.now.get(Calendar.DAY_OF_MONTH);
        // Both dates start at today; the month is held zero-based and shown plus one, so month
        // index 2 displays as 03.
        girlYear = boyYear = year;
        girlMonth = boyMonth = month;
        girlDay = boyDay = day;
        girlDobText.setText(twoDigits(day) + "-" + twoDigits(month + 1) + "-" + year);
        boyDobText.setText(twoDigits(day) + "-" + twoDigits(month + 1) + "-" + year);

        // Limits the length and rejects surrogate characters and symbols such as emoji
        InputFilter[] editFilters = new InputFilter[2];
        // At most 50 characters.
        editFilters[0] = new InputFilter.LengthFilter(50);
        editFilters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned refine, int start_refine, int end_refine) {
                // Empty source, as on deletion, and text of only ASCII letters and spaces pass at
                // once. Otherwise the whole inserted chunk is dropped if any character is a
                // surrogate or an other-symbol, and kept if not. These filters are set on the
                // email field.
                if (source.equals("")) {
                    return source;
                }

                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }

                for (int i = start; i < end; i++) {

                    int type = Character.getType(source.charAt(i));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }

                return source;
            }
        };
        emailEdit.setFilters(editFilters);

        // Prefills the email saved by saveBirthDetails on an earlier visit.
        String emailString = this.prefs.getString("EMAIL");
        if (this.prefs != null && emailString != null) {
            this.emailEdit.setText("" + emailString);
        }
        // Reports this screen's view through AppUtils.sendScreenView.
        AppUtils.sendScreenView(context,
                context.getString(R.string.IDS_Kundali_Match_SCREEN));


        boyNameEdit.setCursorVisible(true);

    }

    /**
     * Called with the models to show; a null argument keeps the current model. arrow is stored as
     * scrollPending and acted on when populateDetails runs from the next onResume.
     */
    public void setModels(MaleFemaleModel bModel, MaleFemaleModel gModel,
                          int arrow) {
        if (bModel != null) {
            this.boyModel = bModel;
        }

        if (gModel != null) {
            this.girlModel = gModel;
        }

        this.scrollPending = arrow;
    }

    /**
     * Fills the models like saveModels, but copies AppNavigator's geo id and coordinates without
     * first checking that a city is set. onClick calls it before opening KundliLocationActivity,
     * so typed values are kept while that activity covers this screen.
     */
    public void saveCityToModels() {
        AppNavigator nav = AppNavigator.getInstance();

        if (this.boyModel == null) {
            this.boyModel = new MaleFemaleModel();
        }

        this.boyModel.setName(boyNameEdit.getText().toString());
        this.boyModel.setBirthTime(boyCityText.getText().toString());
        this.boyModel.setFatherName(boyDobText.getText().toString());
        this.boyModel.setMotherName(boyTimeText.getText().toString());
        this.boyModel.setBirthPlace(nav.getBoyGeoId());
        this.boyModel.setLatitude(Double.valueOf(nav.getBoyLatitude()));
        this.boyModel.setLongitude(Double.valueOf(nav.getBoyLongitude()));


        if (this.girlModel == null) {
            this.girlModel = new MaleFemaleModel();
        }

        this.girlModel.setName(girlNameEdit.getText().toString());
        this.girlModel.setBirthTime(girlCityText.getText().toString());
        this.girlModel.setFatherName(girlDobText.getText().toString());
        this.girlModel.setMotherName(girlTimeText.getText().toString());
        this.girlModel.setBirthPlace(nav.getGirlGeoId());
        this.girlModel.setLatitude(Double.valueOf(nav.getGirlLatitude()));
        this.girlModel.setLongitude(Double.valueOf(nav.getGirlLongitude()));


    }

    /**
     * Reads the full display size in pixels through WindowManager; it needs the context set in
     * onAttach.
     */
    public void loadScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * False for null, empty or whitespace-only text.
     */
    public boolean hasText(String text) {

        return !(text == null || text.isEmpty() || text.trim().isEmpty());
    }

    /**
     * Shows a non-cancelable spinner, creating the dialog if needed. It skips showing while the
     * host activity is finishing and prints any exception instead of throwing.
     */
    public void showProgress() {

        try {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.context);
            }

            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(this.context
                    .getString(R.string.please_wait));

            if (!((Activity) this.context).isFinishing()) {
                this.progressDialog.show();
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

    }

    /**
     * Cancels the dialog if one exists; exceptions are swallowed, so any error path can call it.
     */
    public void hideProgress() {

        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
        } catch (Exception ex) {
            // ignored
        }

    }

    /**
     * Checked: marks the time unknown, disables the field, shows 00:00:00 and gives it the
     * unselected background. Unchecked: restores the normal background, re-enables the field and
     * shows the time captured in now.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = ((CheckBox) buttonView).getId();

        switch (id) {
            case R.id.boy_chkbox:
                if (isChecked) {
                    boyTimeUnknown = true;
                    boyTimeText.setEnabled(false);
                    boyTimeText.setText("00:00:00");
                    boyTimeText.setBackground(getResources().getDrawable(R.drawable.field_unselected));

                } else {
                    boyTimeUnknown = false;
                    boyTimeText.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    boyTimeText.setEnabled(true);
                    boyHour = now.get(Calendar.HOUR_OF_DAY);
                    boyMinute = now.get(Calendar.MINUTE);
                    boySecond = now.get(Calendar.SECOND);
                    boyTimeText.setText(twoDigits(boyHour) + ":" + twoDigits(boyMinute) + ":" + twoDigits(boySecond));

                }
                break;
            // Girl's box mirrors the boy's case, using the girl's time fields.
            case R.id.girl_chkbox:
                if (isChecked) {
                    girlTimeUnknown = true;
                    girlTimeText.setEnabled(false);
                    girlTimeText.setText("00:00:00");
                    girlTimeText.setBackground(getResources().getDrawable(R.drawable.field_unselected));
                } else {
                    girlTimeUnknown = false;
                    girlTimeText.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    girlTimeText.setEnabled(true);
                    girlHour = now.get(Calendar.HOUR_OF_DAY);
                    girlMinute = now.get(Calendar.MINUTE);
                    girlSecond = now.get(Calendar.SECOND);
                    girlTimeText.setText(twoDigits(girlHour) + ":" + twoDigits(girlMinute) + ":" + twoDigits(girlSecond));


                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each advanced toggle flips its panel between GONE and VISIBLE and shows a minus sign
            // while the panel is open.
            case R.id.advance_plus:
                if (boyAdvanceShow.getVisibility() == View.GONE) {
                    boyAdvanceShow.setVisibility(View.VISIBLE);
                    boyAdvanceToggle.setText("[ - " + context
                            .getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    boyAdvanceToggle.setText("[ + " + context
                            .getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    boyAdvanceShow.setVisibility(View.GONE);
                }
                break;
            case R.id.advance_plus1:
                if (girlAdvanceShow.getVisibility() == View.GONE) {
                    girlAdvanceShow.setVisibility(View.VISIBLE);
                    girlAdvanceToggle.setText("[ - " + context
                            .getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    girlAdvanceToggle.setText("[ + " + context
                            .getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    girlAdvanceShow.setVisibility(View.GONE);
                }
                break;

            // setSelectedPerson(1) marks the boy; DatePickerFragment treats 3 as the girl and any
            // other value as the boy.
            case R.id.tv_bdob:
                boyNameEdit.setCursorVisible(false);

                AppNavigator.getInstance().setSelectedPerson(1);
                hideKeyboard();
                showDatePicker();
                break;
            case R.id.tv_bdobtime:
                boyNameEdit.setCursorVisible(false);
                hideKeyboard();
                pickBoyTime();

                break;

            case R.id.tv_gdob:
                girlNameEdit.setCursorVisible(false);
                hideKeyboard();
                AppNavigator.getInstance().setSelectedPerson(3);
                showDatePicker();
                break;
            case R.id.tv_gdobtime:
                girlNameEdit.setCursorVisible(false);
                hideKeyboard();
                pickGirlTime();
                break;
            // Saves the form to the models first, since the location activity covers this screen;
            // onResume reads the chosen city back from AppNavigator.
            case R.id.tv_bcity:
                boyNameEdit.setCursorVisible(false);
                KundliLocationActivity.selectedTab = 0;
                this.saveCityToModels();
                AppNavigator.getInstance().setSelectedPerson(1);
                Intent boyIntent = new Intent(context, KundliLocationActivity.class);
                startActivity(boyIntent);
                break;
            case R.id.btn_show_match:
                validateAndSubmit();
                break;
            // A tap on a filled name field shows the cursor again; the touch listener has already
            // restored focus.
            case R.id.ed_bname:
                if (!boyNameEdit.getText().toString().equals("")) {
                    boyNameEdit.setCursorVisible(true);
                }
                break;
            case R.id.ed_gname:
                if (!girlNameEdit.getText().toString().equals("")) {
                    girlNameEdit.setCursorVisible(true);
                }
                break;
            // Girl's city follows the same path with selected person 3.
            case R.id.tv_gcity:
                this.saveCityToModels();
                girlNameEdit.setCursorVisible(false);
                KundliLocationActivity.selectedTab = 0;
                AppNavigator.getInstance().setSelectedPerson(3);
                Intent girlIntent = new Intent(context, KundliLocationActivity.class);
                startActivity(girlIntent);
                break;


        }

    }

    /**
     * Static dialog fragment that edits one person's date through the enclosing class's static
     * fields, choosing the person from AppNavigator's selected person (3 for the girl, any other
     * value for the boy).
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog opens at today, then updateDate below moves it to the stored date of the
            // selected person.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
            // Selectable range runs from the start of the year 1800 up to the current moment.
            Calendar minDateCal = Calendar.getInstance();
            minDateCal.set(Calendar.YEAR, 1800);
            minDateCal.set(Calendar.MONTH, 0);
            minDateCal.set(Calendar.DAY_OF_MONTH, 1);
            dialog.getDatePicker().setMinDate(minDateCal.getTimeInMillis());
            Calendar maxDateCal = Calendar.getInstance();
            dialog.getDatePicker().setMaxDate(maxDateCal.getTimeInMillis());
            // Hides the calendar view on API 11 and above, leaving the spinner-style picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog.getDatePicker().setCalendarViewShown(false);
            }

            dialog.getDatePicker().setVerticalScrollBarEnabled(true);

            int currentPickerYear;
            int currentPickerMonth;
            int currentPickerDay;

            if (AppNavigator.getInstance().getSelectedPerson() == 3) {
                currentPickerYear = girlYear;
                currentPickerMonth = girlMonth;
                currentPickerDay = girlDay;

            } else {
                currentPickerYear = boyYear;
                currentPickerMonth = boyMonth;
                currentPickerDay = boyDay;
            }
            dialog.updateDate(currentPickerYear, currentPickerMonth, currentPickerDay);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Ignores callbacks after the first one has been handled, until showDatePicker arms
            // the flag again.
            if (!datePickerEnabled)
                return;
            // Formats as dd-MM-yyyy: day 7 and month index 0 give 07-01- followed by the year,
            // while the stored month stays zero-based.
            String mDay = day < 10 ? "0" + day : day + "";
            String mMonth = month + 1 < 10 ? "0" + (month + 1) + ""
                    : (month + 1) + "";
            TextView updateField;
            if (AppNavigator.getInstance().getSelectedPerson() == 3) {
                girlDay = day;
                girlMonth = month;
                girlYear = year;
                updateField = girlDobText;

            } else {

                boyYear = year;
                boyDay = day;
                boyMonth = month;
                updateField = boyDobText;

            }
            updateField.setText("" + mDay + "-" + mMonth + "-" + year);

            datePickerEnabled = false;


        }

    }

    // Event bus method
    @Subscribe

    public void onEvent(String message) {
        // Reacts only to kundlimatch, and only while the error layout is showing and the network
        // is back: it restores the form and re-sends the match.
        if (message.equalsIgnoreCase("kundlimatch")) {

            if (netErrorLayout.getVisibility() == View.VISIBLE && AppUtils.isNetworkAvailable(context)) {
                scrollView.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.GONE);
                requestMatch();
            }

        }
    }

    /**
     * Re-registers for bus events, clears the previous results, takes the city chosen in
     * KundliLocationActivity from AppNavigator into the field and the models, then repopulates the
     * form from the models.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResume(getActivity());
        // Records kundlimatch in AppUtils.lastMessage, the same message string onEvent listens
        // for.
        AppUtils.lastMessage = "kundlimatch";

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Cleared so returning from MatchActivity starts the next request with empty lists.
        matchList.clear();
        horoscopeList.clear();

        // Filled name fields become non-focusable but clickable so the keyboard stays closed; the
        // touch listeners restore focus when tapped.
        if (boyNameEdit.getText().toString().length() > 0) {
            boyNameEdit.setFocusable(false);
            boyNameEdit.setClickable(true);
            hideKeyboard();
        }


        if (girlNameEdit.getText().toString().length() > 0) {
            girlNameEdit.setFocusable(false);
            girlNameEdit.setClickable(true);
            hideKeyboard();
        }

        // With no city chosen yet the field shows its placeholder hint; otherwise the chosen city
        // and its geo id and coordinates are copied into the field and any existing model.
        if (AppNavigator.getInstance().getBoyCity() == null) {
            boyCityText.setHint(context
                    .getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            AppNavigator nav = AppNavigator.getInstance();
            boyCityText.setText(nav.getBoyCity());
            if (this.boyModel != null) {
                this.boyModel.setBirthTime(nav.getBoyCity());
                this.boyModel.setBirthPlace(nav.getBoyGeoId());
                this.boyModel.setLatitude(Double.valueOf(nav.getBoyLatitude()));
                this.boyModel.setLongitude(Double.valueOf(nav.getBoyLongitude()));
            }
        }

        if (AppNavigator.getInstance().getGirlCity() == null) {
            girlCityText.setHint(context
                    .getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            AppNavigator nav = AppNavigator.getInstance();
            girlCityText.setText(nav.getGirlCity());
            if (this.girlModel != null) {
                this.girlModel.setBirthTime(nav.getGirlCity());
                this.girlModel.setBirthPlace(nav.getGirlGeoId());
                this.girlModel.setLatitude(Double.valueOf(nav.getGirlLatitude()));
                this.girlModel.setLongitude(Double.valueOf(nav.getGirlLongitude()));
            }
        }


        // If the stored email differs from the field, the field keeps its own text; if they match,
        // the field is set to the stored value.
        String emailString = this.prefs.getString("EMAIL");
        if (this.prefs != null && emailString != null) {
            if (!emailString.toString().toString().equalsIgnoreCase(emailEdit.getText().toString().trim()))
                emailEdit.setText("" + emailEdit.getText().toString());
            else
                emailEdit.setText("" + emailString);
        }
        // Runs last, so the model values override the field values set above.
        this.populateDetails();
    }

    @Override
    public void onPause() {
        // Saves the form into the models before leaving the screen and closes any open progress
        // dialog.
        this.saveModels();
        this.hideProgress();
        super.onPause();
    }
}
