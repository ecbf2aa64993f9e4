/*
 * Collects two people's birth details (name, date, time and city), checks them, sends them as a
 * JSON kundli-matching request, and opens the result screen with the parsed reply. Form values
 * move from the views into MaleFemaleModel objects on pause and come back through
 * restoreSavedInputs in onResume, while geo ids, coordinates and city names come from the
 * AppNavigator singleton. The date fields and their TextViews are static so the nested
 * DatePickerFragment can read and write them; AppNavigator's selected person picks whose date it
 * touches, with 3 for the girl and anything else for the boy. After a reply, onResult parses it
 * into milanResults and boyMatchList, may store hashed keys and payloads in the local database
 * through AsyncTasks, and starts LoveCalculatorResult one second later. onAttach must run before
 * the other lifecycle methods, because every step uses the stored context and host activity.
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
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.activity.LoveCalculatorResult;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.BoyDetail;
import com.zenrivik.mpanchang.model.GirlDetail;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.util.ApiService;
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

public class LoveMatchFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, JsonCallback {

    /**
     * The girl's birth day, zero-based Calendar month and year. They are static so
     * DatePickerFragment can read them as its starting date and write picked values back;
     * submitMatchRequest adds one to the month before sending.
     */
    public static int girlDay;
    public static int girlMonth;
    public static int girlYear;
    /**
     * Gate for DatePickerFragment.onDateSet. showBoyDatePicker sets it to true, and the first
     * accepted date sets it back to false, so any further callback before the next opening is
     * ignored.
     */
    public static boolean allowDateUpdate = true;
    public static int boyDay;
    public static int boyMonth;
    public static int boyYear;
    /**
     * Cached row keys compared in resolveCachedKeys, where null means nothing is cached for that
     * side. This class only ever assigns null to them.
     */
    public static String boyCacheKey;
    public static String girlCacheKey;
    /**
     * Static so DatePickerFragment, a static nested class, can write the picked date into the date
     * views; bindViews rebinds them to the latest view.
     */
    public static TextView boyDobText, boyTimeText, girlDobText, girlTimeText, girlCityText, boyCityText;
    private static ScrollView scrollView;
    /**
     * The default bus. onResume registers the fragment with it and onDestroy unregisters it.
     */
    EventBus eventBus = EventBus.getDefault();
    private Spinner boyAmvSpinner, girlChartSpinner, girlAmvSpinner;
    /**
     * Copies of the form fields plus the chart data from the reply; onResult sends both objects to
     * the result screen.
     */
    private BoyDetail boyDetails;
    private GirlDetail girlDetails;
    private ApiService apiRequest;
    TextView boyNameLabel, boyDobLabel, boyCityLabel, boyAyaLabel, boyChartLabel, girlNameLabel, girlDobLabel, girlCityLabel,
            girlAyaLabel, girlChartLabel;
    RelativeLayout boyAyaLayout, boyChartLayout, girlAyaLayout, girlChartLayout, waitingLayout, boyDetailsLayout, netLayout,
            childCircleLayout;
    LinearLayout advanceToggleBoy, advanceContainerBoy, advanceToggleGirl, advanceContainerGirl, boyDobLayout, girlDobLayout;
    Button loveMatchButton, retryButton;
    Context context;
    TextView boyNameText, girlNameText, boyAdvanceText, girlAdvanceText;
    ImageView boyImage, girlImage;
    CheckBox boyAdvanceCheck, boyUnknownTimeCheck, girlUnknownTimeCheck;
    EditText boyNameEdit, girlNameEdit;
    Astromux astromux;
    LoveCaculatorActivity activity;
    String boyNameValue, girlNameValue;
    /**
     * Guna rows parsed from the KundliMilanDetails array. onResume clears the list and
     * parseMilanResponse appends to it.
     */
    ArrayList<HoroscopeGetSet> boyMatchList;
    ProgressDialog progressDialog;
    /**
     * Saved form state for each person. saveModelsFromView or saveFormAndLocation write it,
     * restoreSavedInputs reads it back, and setSavedDetails can replace it.
     */
    MaleFemaleModel boyModel, girlModel;
    /**
     * requestId is the position given to setSavedDetails. A nonzero value makes restoreSavedInputs
     * scroll once, and requestKundali passes it to insertTwoRows.
     */
    int requestId, boyGeoIndex1, boyGeoIndex2, girlGeoIndex;
    DisplayMetrics displayMetrics;
    /**
     * Captured once in onViewCreated. Unticking an unknown-time box resets the time to this
     * snapshot, not to the clock at that moment.
     */
    Calendar calendar;
    private int screenHeight, screenWidth, boyHour, boyMinute, boySecond, girlHour, girlMinute, girlSecond;
    private Spinner boyChartSpinner;
    /**
     * Set only by the unknown-time check boxes. When true, the request sends TimeOfBirth 0 and the
     * cache key uses 00:00:00.
     */
    private boolean boyTimeUnknown, girlTimeUnknown;
    private Preferences sessionPrefs;
    /**
     * Holds the one summary object built from a reply; onResult opens the result screen only when
     * this list is not empty.
     */
    ArrayList<HoroscopeGetSet> milanResults;
    AlertDialog.Builder alertBuilder;
    AstrologyDatabase kundaliClient;

    /**
     * Mode 1 writes the boy's hour, minute and second fields and any other mode writes the girl's.
     * The dialog opens at the stored values, and the label is rewritten in HH:mm:ss form, which
     * submitMatchRequest and restoreSavedInputs later split on colons.
     */
    private void showTimePicker(final TextView label, int mode) {
        TimePickerDialog dialog =
                mode == 1
                        ? new TimePickerDialog(context,
                        R.style.AlertDialogCustom,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute, int second) {
                                // The fields are updated along with the label, so the next opening
                                // starts at the picked time.
                                boyHour = hour;
                                boyMinute = minute;
                                boySecond = second;
                                label.setText(AppUtils.toTwoDigits(boyHour) + ":" + AppUtils.toTwoDigits(boyMinute) + ":" + AppUtils.toTwoDigits(boySecond));
                            }
                        },
                        boyHour,
                        boyMinute,
                        boySecond,
                        true) {
                }
                        : new TimePickerDialog(context,
                        R.style.AlertDialogCustom,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute, int second) {
                                girlHour = hour;
                                girlMinute = minute;
                                girlSecond = second;
                                label.setText(AppUtils.toTwoDigits(girlHour) + ":" + AppUtils.toTwoDigits(girlMinute) + ":" + AppUtils.toTwoDigits(girlSecond));
                            }
                        },
                        girlHour,
                        girlMinute,
                        girlSecond,
                        true) {
                };
        dialog.show();
    }

    /**
     * Appends a red asterisk to mark a required field; Html.fromHtml turns the font tag into
     * styled text.
     */
    private void setRequiredLabel(TextView view, String text) {
        view.setText(Html.fromHtml(text + "<font color='red'> *</font>"));
    }

    /**
     * Calls insertIfNotExists on the kundali table with one key and its data on a worker thread.
     * The database helper lives on the host activity and is created lazily; exceptions are only
     * printed, so the caller never learns whether the write failed.
     */
    private void fetchKundali(final String first, final String second) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... gunaEntries) {
                try {
                    // The lazy creation runs on the worker thread. requestKundali and
                    // fetchKundaliWithKey share the same helper through the activity.
                    if (activity.matchHelper == null) {
                        activity.matchHelper = new AstrologyDatabase(context);
                    }
                    activity.matchHelper.insertIfNotExists("kundali", "kundalitype", "kundalidata", first, second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Like fetchKundali, but calls updateRow with the new key, the previously cached key and the
     * new data, so the stored row is found by its old key.
     */
    private void fetchKundaliWithKey(final String first, final String second, final String third) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... gunaEntries) {
                try {
                    if (activity.matchHelper == null) {
                        activity.matchHelper = new AstrologyDatabase(context);
                    }
                    activity.matchHelper.updateRow("kundali", "kundalitype", "kundalidata", first, second, third);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    // Stores the new entries, replacing cached ones whose keys no longer match.
    private synchronized void resolveCachedKeys(String newBoyKey, String newBoyData,
                                                String newGirlKey, String newGirlData) {
        // The method holds the fragment's lock while it reads and clears the static keys, but the
        // database work runs later on AsyncTasks outside that lock. With no cached key on either
        // side, both rows go in at once through requestKundali.
        if (boyCacheKey == null && girlCacheKey == null) {
            requestKundali(newBoyKey, newBoyData, newGirlKey, newGirlData);
        } else if (boyCacheKey != null && girlCacheKey != null) {
            // Both sides share one cached key. If neither new key matches it, the row under that
            // key is updated with the boy's entry and the girl's entry is inserted as new: cached
            // K with new keys B and G gives updateRow(B, K) plus insert(G).
            if (boyCacheKey.equalsIgnoreCase(girlCacheKey)) {
                int mismatches = 0;
                if (!boyCacheKey.equalsIgnoreCase(newBoyKey)) ++mismatches;
                if (!girlCacheKey.equalsIgnoreCase(newGirlKey)) ++mismatches;
                if (mismatches == 2) {
                    fetchKundaliWithKey(newBoyKey, boyCacheKey, newBoyData);
                    fetchKundali(newGirlKey, newGirlData);
                    boyCacheKey = null;
                    girlCacheKey = null;
                } else {
                    if (!boyCacheKey.equalsIgnoreCase(newBoyKey)) {
                        fetchKundali(newBoyKey, newBoyData);
                        boyCacheKey = null;
                    }
                    if (!girlCacheKey.equalsIgnoreCase(newGirlKey)) {
                        fetchKundali(newGirlKey, newGirlData);
                    }
                }
            } else {
                if (!boyCacheKey.equalsIgnoreCase(newBoyKey)) {
                    fetchKundaliWithKey(newBoyKey, boyCacheKey, newBoyData);
                    boyCacheKey = null;
                }
                if (!girlCacheKey.equalsIgnoreCase(newGirlKey)) {
                    fetchKundaliWithKey(newGirlKey, girlCacheKey, newGirlData);
                    girlCacheKey = null;
                }
            }
        } else {
            if (boyCacheKey == null) {
                fetchKundali(newBoyKey, newBoyData);
            } else if (!boyCacheKey.equalsIgnoreCase(newBoyKey)) {
                fetchKundaliWithKey(newBoyKey, boyCacheKey, newBoyData);
                boyCacheKey = null;
            }
            if (girlCacheKey == null) {
                fetchKundali(newGirlKey, newGirlData);
            } else if (!girlCacheKey.equalsIgnoreCase(newGirlKey)) {
                fetchKundaliWithKey(newGirlKey, girlCacheKey, newGirlData);
            }
        }
    }

    private void parseMilanResponse(JSONObject response) {
        try {
            // Expects GetKundliMilanResponseResult.RV to hold MangalDosh, both MatchDetails
            // objects, both LaganKundali objects and the KundliMilanDetails array; any missing key
            // throws JSONException.
            JSONObject result = response.getJSONObject("GetKundliMilanResponseResult");
            JSONObject rv = result.getJSONObject("RV");
            // The TransactionId is written into the shared static AppUtils.dayCount.
            AppUtils.dayCount = rv.getInt("TransactionId");
            // The setter names do not describe the values. The two dosha strings go into setSign
            // and setDate, the female birth record into setNumber through setWarning, and the male
            // record into setTitle through setColor. Any reader of this object has to use the same
            // pairing.
            HoroscopeGetSet milanResult = new HoroscopeGetSet();
            JSONObject mangalDosh = rv.getJSONObject("MangalDosh");
            milanResult.setSign(mangalDosh.getString("Female"));
            milanResult.setDate(mangalDosh.getString("Male"));
            JSONObject femaleMatch = rv.getJSONObject("FemaleMatchDetails");
            milanResult.setNumber(femaleMatch.getString("City"));
            milanResult.setTime(femaleMatch.getString("CityLatitude"));
            milanResult.setDirection(femaleMatch.getString("CityLongitude"));
            milanResult.setTip(femaleMatch.getString("Country"));
            milanResult.setRemedy(femaleMatch.getString("DateOfBirth"));
            milanResult.setMoodScore(femaleMatch.getDouble("LunarLongitude"));
            milanResult.setWordsOfWisdom(femaleMatch.getString("MoonSign"));
            milanResult.setRemark(femaleMatch.getString("Nakshtra"));
            milanResult.setSummary(femaleMatch.getString("Name"));
            milanResult.setNote(femaleMatch.getString("State"));
            milanResult.setEnergy(femaleMatch.getDouble("TimeOfBirth"));
            milanResult.setWarning(femaleMatch.getString("TimeZoneName"));
            JSONObject maleMatch = rv.getJSONObject("MaleMatchDetails");
            milanResult.setTitle(maleMatch.getString("City"));
            milanResult.setDescription(maleMatch.getString("CityLatitude"));
            milanResult.setHealth(maleMatch.getString("CityLongitude"));
            milanResult.setLove(maleMatch.getString("Country"));
            milanResult.setCareer(maleMatch.getString("DateOfBirth"));
            milanResult.setRating(maleMatch.getDouble("LunarLongitude"));
            milanResult.setMoney(maleMatch.getString("MoonSign"));
            milanResult.setTravel(maleMatch.getString("Nakshtra"));
            milanResult.setLuck(maleMatch.getString("Name"));
            milanResult.setAdvice(maleMatch.getString("State"));
            milanResult.setScore(maleMatch.getDouble("TimeOfBirth"));
            milanResult.setColor(maleMatch.getString("TimeZoneName"));
            // The chart strings go into the detail objects that onResult later sends to the result
            // screen.
            JSONObject femaleKundali = rv.getJSONObject("LaganKundaliFemale");
            girlDetails.setKundaliData(femaleKundali.getString("Data"));
            JSONObject maleKundali = rv.getJSONObject("LaganKundaliMale");
            boyDetails.setKundaliData(maleKundali.getString("Data"));
            // Builds one HoroscopeGetSet per guna entry, appended in reply order. Id and
            // TotalPoints arrive as strings and are parsed to ints.
            for (int i = 0; i < rv.getJSONArray("KundliMilanDetails").length(); i++) {
                HoroscopeGetSet gunaResult = new HoroscopeGetSet();
                JSONObject gunaMilanDetail = rv.getJSONArray("KundliMilanDetails").getJSONObject(i);
                gunaResult.setLuckyColor(gunaMilanDetail.getString("Description"));
                gunaResult.setLuckyNumber(gunaMilanDetail.getString("FemaleGuna"));
                gunaResult.setLuckyTime(gunaMilanDetail.getJSONObject("Guna").getString("Description"));
                gunaResult.setDayCount(Integer.parseInt(gunaMilanDetail.getJSONObject("Guna").getString("Id")));
                gunaResult.setLuckyDirection(gunaMilanDetail.getJSONObject("Guna").getString("Name"));
                gunaResult.setWeekCount(Integer.parseInt(gunaMilanDetail.getJSONObject("Guna").getString("TotalPoints")));
                gunaResult.setLuckyDay(gunaMilanDetail.getString("MaleGuna"));
                gunaResult.setOverall(gunaMilanDetail.getDouble("MatchedPoints"));
                boyMatchList.add(gunaResult);
            }
            // The summary is added last. If an earlier lookup throws, milanResults stays empty and
            // onResult's check keeps the result screen from opening, although guna rows parsed
            // before the error stay in boyMatchList.
            milanResults.add(milanResult);
        } catch (JSONException exception) {
            // For a malformed reply the dialog is closed and the error is only printed.
            hideProgress();
            exception.printStackTrace();
        }
    }

    /**
     * Needs bindViews to have run. Every clickable field is routed to onClick, which tells them
     * apart by view id.
     */
    private void setClickListeners() {
        advanceToggleBoy.setOnClickListener(this);
        advanceToggleGirl.setOnClickListener(this);
        boyDobText.setOnClickListener(this);
        boyTimeText.setOnClickListener(this);
        girlDobText.setOnClickListener(this);
        girlTimeText.setOnClickListener(this);
        loveMatchButton.setOnClickListener(this);
        girlCityText.setOnClickListener(this);
        boyCityText.setOnClickListener(this);
        boyNameEdit.setOnClickListener(this);
        girlNameEdit.setOnClickListener(this);
        // Returns false so the EditText still handles the touch itself. Focus is turned back on
        // here because onResume() makes filled name fields non-focusable.
        boyNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boyNameEdit.setCursorVisible(true);
                boyNameEdit.setFocusable(true);
                boyNameEdit.setFocusableInTouchMode(true);
                boyNameEdit.requestFocus();
                return false;
            }
        });
        girlNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                girlNameEdit.setCursorVisible(true);
                girlNameEdit.setFocusable(true);
                girlNameEdit.setFocusableInTouchMode(true);
                girlNameEdit.requestFocus();
                return false;
            }
        });

    }

    private void layoutAvatars() {
        // Sizes are whole-pixel fractions of the screen width: at 1080 px, 1080*18/100 gives 194
        // px square avatars, and the name row is 820 by 97 px. Both views share the same
        // LayoutParams objects.
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(screenWidth * 18 / 100, screenWidth * 18 / 100);
        boyImage.setPadding(25, 25, 25, 25);
        girlImage.setPadding(25, 25, 25, 25);
        boyImage.setLayoutParams(avatarParams);
        girlImage.setLayoutParams(avatarParams);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(screenWidth * 76 / 100, screenWidth * 9 / 100);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        boyNameText.setLayoutParams(nameParams);
        girlNameText.setLayoutParams(nameParams);
        // Unit 0 is pixels; fitTextSize gets 5 percent of the width, 54 px on that screen.
        boyNameText.setTextSize(0, TextSizeUtils.fitTextSize(boyNameText.getTypeface(), screenWidth * 5 / 100));
        girlNameText.setTextSize(0, TextSizeUtils.fitTextSize(girlNameText.getTypeface(), screenWidth * 5 / 100));
    }

    private void applyLabels() {
        setRequiredLabel(boyNameLabel, context.getString(R.string.IDS_Menu_Boy_Details_1));
        setRequiredLabel(girlNameLabel, context.getString(R.string.IDS_Menu_Boy_Details_1));
        setRequiredLabel(boyCityLabel, context.getString(R.string.IDS_Menu_City));
        setRequiredLabel(girlCityLabel, context.getString(R.string.IDS_Menu_City));
        setRequiredLabel(boyDobLabel, context.getString(R.string.IDS_enter_date_time));
        setRequiredLabel(girlDobLabel, context.getString(R.string.IDS_enter_date_time));
        boyAdvanceText.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
        girlAdvanceText.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
        // Each spinner gets a one-entry adapter, and the girl's spinners get adapters separate
        // from the boy's.
        String[] amvValues = {context.getString(R.string.IDS_N_C_Lahiri)};
        String[] chartValues = {context.getString(R.string.IDS_north_indian)};
        ArrayAdapter<String> ayanamsaAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, amvValues);
        ArrayAdapter<String> chartAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, chartValues);
        boyAmvSpinner.setAdapter(ayanamsaAdapter);
        boyChartSpinner.setAdapter(chartAdapter);
        ArrayAdapter<String> girlAyanamsaAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, amvValues);
        ArrayAdapter<String> girlChartAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, chartValues);
        girlAmvSpinner.setAdapter(girlAyanamsaAdapter);
        girlChartSpinner.setAdapter(girlChartAdapter);
        // The section headings are underlined across their whole length and set in bold.
        SpannableString boyLabel = new SpannableString(context.getString(R.string.IDS_enter_Boy_birth_Detail));
        boyLabel.setSpan(new UnderlineSpan(), 0, boyLabel.length(), 0);
        boyNameText.setTypeface(null, Typeface.BOLD);
        boyNameText.setPadding(5, 5, 5, 5);
        boyNameText.setText(boyLabel);
        SpannableString girlLabel = new SpannableString(context.getString(R.string.IDS_enter_girl_birth_Detail));
        girlLabel.setSpan(new UnderlineSpan(), 0, girlLabel.length(), 0);
        girlNameText.setTypeface(null, Typeface.BOLD);
        girlNameText.setPadding(5, 5, 5, 5);
        girlNameText.setText(girlLabel);
    }

    /**
     * Both date fields use this picker. onClick sets AppNavigator's selected person first, and
     * DatePickerFragment reads that value to decide whose date it shows and writes. Resetting
     * allowDateUpdate lets the next onDateSet through.
     */
    private void showBoyDatePicker() {
        LoveMatchFragment.allowDateUpdate = true;
        new DatePickerFragment().show(getFragmentManager(), "Date Picker");
    }

    private void showBoyTimePicker() {
        // Mode 1 selects the boy's time fields in showTimePicker.
        showTimePicker(boyTimeText, 1);
    }

    private void showGirlTimePicker() {
        // Any mode other than 1 selects the girl's time fields.
        showTimePicker(girlTimeText, 0);
    }

    /**
     * Refills the form from the saved models. In MaleFemaleModel, fatherName holds the date as
     * dd-MM-yyyy, motherName the time as HH:mm:ss, and birthTime the city text. Malformed values
     * make parseInt or the array index throw; onResume() catches this.
     */
    private void restoreSavedInputs() {
        // With no saved data for either person only hints are set, and the date and time texts
        // keep the current-time defaults from onViewCreated.
        if (boyModel == null && girlModel == null) {
            boyNameEdit.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_6));
            boyCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            girlNameEdit.setHint(context.getString(R.string.IDS_Menu_Girl_Detail_6));
            girlCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            if (boyModel != null) {
                // Changing the box fires onCheckedChanged, which rewrites the time text and
                // fields. The lines below then set the saved text and parse it into the fields, so
                // the saved time wins.
                if (boyModel.getMotherName().equalsIgnoreCase("00:00:00")) {
                    boyUnknownTimeCheck.setChecked(true);
                } else {
                    boyUnknownTimeCheck.setChecked(false);
                }
                boyNameEdit.setText(boyModel.getName());
                boyDobText.setText(boyModel.getFatherName());
                boyTimeText.setText(boyModel.getMotherName());
                boyCityText.setText(boyModel.getBirthTime());
                // A stored day part of 07 and month part of 03 give boyDay 7 and boyMonth 2,
                // because the pickers work with Calendar's zero-based months.
                String[] boyDateParts = boyModel.getFatherName().split("-");
                LoveMatchFragment.boyDay = Integer.parseInt(boyDateParts[0]);
                LoveMatchFragment.boyMonth = Integer.parseInt(boyDateParts[1]) - 1;
                LoveMatchFragment.boyYear = Integer.parseInt(boyDateParts[2]);
                // The time text is split on colons: 14:30:05 gives hour 14, minute 30 and second
                // 5.
                String[] boyTimeParts = boyModel.getMotherName().split(":");
                boyHour = Integer.parseInt(boyTimeParts[0]);
                boyMinute = Integer.parseInt(boyTimeParts[1]);
                boySecond = Integer.parseInt(boyTimeParts[2]);
                // Here the model's month and year slots hold the geo index values;
                // submitMatchRequest sets them to 0 and -1.
                boyGeoIndex1 = boyModel.getMonth();
                boyGeoIndex2 = boyModel.getYear();
            } else {
                boyNameEdit.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_6));
                boyCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            }
            if (girlModel != null) {
                girlNameEdit.setText(girlModel.getName());
                girlDobText.setText(girlModel.getFatherName());
                if (girlModel.getMotherName().equalsIgnoreCase("00:00:00")) {
                    girlUnknownTimeCheck.setChecked(true);
                } else {
                    girlUnknownTimeCheck.setChecked(false);
                }
                girlTimeText.setText(girlModel.getMotherName());
                girlCityText.setText(girlModel.getBirthTime());
                String[] girlDateParts = girlModel.getFatherName().split("-");
                LoveMatchFragment.girlDay = Integer.parseInt(girlDateParts[0]);
                LoveMatchFragment.girlMonth = Integer.parseInt(girlDateParts[1]) - 1;
                LoveMatchFragment.girlYear = Integer.parseInt(girlDateParts[2]);
                String[] girlTimeParts = girlModel.getMotherName().split(":");
                girlHour = Integer.parseInt(girlTimeParts[0]);
                girlMinute = Integer.parseInt(girlTimeParts[1]);
                girlSecond = Integer.parseInt(girlTimeParts[2]);
                boyGeoIndex1 = girlModel.getMonth();
                girlGeoIndex = girlModel.getYear();
            } else {
                girlNameEdit.setHint(context.getString(R.string.IDS_Menu_Girl_Detail_6));
                girlCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
            }
        }
        // A nonzero requestId from setSavedDetails is used once: it is reset to 0 and the form
        // scrolls to its bottom.
        if (requestId == 0) {
            return;
        }
        requestId = 0;
        // The scroll is posted to run 50 ms later on the UI thread instead of inline, so it runs
        // after this method and the text changes above.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 50);
    }

    /**
     * Copies the current form text into the models, creating them if needed. The city text goes
     * into birthTime, the date into fatherName and the time into motherName, the layout
     * restoreSavedInputs expects. Location is copied only when AppNavigator has a city for that
     * person; otherwise earlier coordinates stay. Both onPause and a successful validation call
     * this.
     */
    public void saveModelsFromView() {
        AppNavigator navigator = AppNavigator.getInstance();
        if (boyModel == null) {
            boyModel = new MaleFemaleModel();
        }
        if (girlModel == null) {
            girlModel = new MaleFemaleModel();
        }
        boyModel.setName(boyNameEdit.getText().toString());
        boyModel.setBirthTime(boyCityText.getText().toString());
        boyModel.setFatherName(boyDobText.getText().toString());
        boyModel.setMotherName(boyTimeText.getText().toString());

        if (navigator.getBoyCity() != null) {
            boyModel.setBirthPlace(navigator.getBoyGeoId());
            boyModel.setLatitude(Double.valueOf(navigator.getBoyLatitude()));
            boyModel.setLongitude(Double.valueOf(navigator.getBoyLongitude()));
        }

        girlModel.setName(girlNameEdit.getText().toString());
        girlModel.setBirthTime(girlCityText.getText().toString());
        girlModel.setFatherName(girlDobText.getText().toString());
        girlModel.setMotherName(girlTimeText.getText().toString());

        if (navigator.getGirlCity() != null) {
            girlModel.setBirthPlace(navigator.getGirlGeoId());
            girlModel.setLatitude(Double.valueOf(navigator.getGirlLatitude()));
            girlModel.setLongitude(Double.valueOf(navigator.getGirlLongitude()));
        }

    }

    /**
     * Copies the form text into the BoyDetail and GirlDetail objects sent to the result screen;
     * parseMilanResponse later adds chart data to these same objects.
     */
    private void saveDetailsToModels() {
        if (boyDetails == null) {
            boyDetails = new BoyDetail();
        }
        boyDetails.setName(boyNameEdit.getText().toString());
        boyDetails.setBirthplace(boyCityText.getText().toString());
        boyDetails.setDOB(boyDobText.getText().toString());
        boyDetails.setTOB(boyTimeText.getText().toString());
        if (girlDetails == null) {
            girlDetails = new GirlDetail();
        }
        girlDetails.setName(girlNameEdit.getText().toString());
        girlDetails.setBirthplace(girlCityText.getText().toString());
        girlDetails.setDOB(girlDobText.getText().toString());
        girlDetails.setTOB(girlTimeText.getText().toString());
    }

    /**
     * Checks fields in a fixed order, boy first (name, blank name, date, time, city) and then the
     * girl, and shows a Snackbar anchored on the first field that fails. Date, time and city count
     * as missing when their text equals the placeholder string, compared ignoring case. A boy name
     * of three spaces passes the empty check but fails isNotBlank, so IDS_Menu_Kundali_3 is shown.
     */
    private void validateAndSubmit() {
        TextView errorView;
        int errorMessageId;
        String errorMessage;
        if (!boyNameEdit.getText().toString().equals("")) {
            if (isNotBlank(boyNameEdit.getText().toString())) {
                if (boyDobText.getText().toString().equalsIgnoreCase(
                        context.getString(R.string.IDS_date_picker))) {
                    errorView = boyDobText;
                    errorMessageId = R.string.IDS_Choose_boy_birth_date;
                    errorMessage = context.getString(errorMessageId);
                } else if (boyTimeText.getText().toString()
                        .equalsIgnoreCase(context.getString(R.string.IDS_time_picker))) {
                    errorView = boyTimeText;
                    errorMessageId = R.string.IDS_Choose_boy_birth_time;
                    errorMessage = context.getString(errorMessageId);
                } else if (boyCityText.getText().toString()
                        .equalsIgnoreCase(context.getString(R.string.IDS_Menu_Boy_Detail_7))) {
                    errorView = boyCityText;
                    errorMessageId = R.string.IDS_Choose_boy_city;
                    errorMessage = context.getString(errorMessageId);
                } else {
                    if (!girlNameEdit.getText().toString().equals("")) {
                        if (isNotBlank(girlNameEdit.getText().toString())) {
                            if (girlDobText.getText().toString().equalsIgnoreCase(
                                    context.getString(R.string.IDS_date_picker))) {
                                errorView = girlDobText;
                                errorMessageId = R.string.IDS_Choose_girl_birth_date;
                                errorMessage = context.getString(errorMessageId);
                            } else if (girlTimeText.getText().toString().equalsIgnoreCase(
                                    context.getString(R.string.IDS_time_picker))) {
                                errorView = girlTimeText;
                                errorMessageId = R.string.IDS_Choose_girl_birth_time;
                                errorMessage = context.getString(errorMessageId);
                            } else {
                                if (!girlCityText.getText().toString().equalsIgnoreCase(
                                        context.getString(R.string.IDS_Menu_Boy_Detail_7))) {
                                    // Both copies are taken before sending. Without a network the
                                    // no-network layout replaces the form with its retry button
                                    // hidden, and onEvent resends once a connection returns.
                                    saveDetailsToModels();
                                    saveModelsFromView();
                                    if (AppUtils.isNetworkConnected(context)) {
                                        submitMatchRequest();
                                    } else {
                                        hideProgress();
                                        netLayout.setVisibility(View.VISIBLE);
                                        scrollView.setVisibility(View.GONE);
                                        retryButton.setVisibility(View.GONE);
                                    }
                                    // Returning here skips the Snackbar at the end, which only
                                    // reports failures.
                                    return;
                                }
                                errorView = girlCityText;
                                errorMessageId = R.string.IDS_Choose_girl_city;
                                errorMessage = context.getString(errorMessageId);
                            }
                        } else {
                            errorView = girlNameEdit;
                            errorMessage = context.getString(R.string.IDS_Menu_Kundali_3);
                        }
                    } else {
                        errorView = girlNameEdit;
                        errorMessageId = R.string.IDS_Menu_Girl_Detail_6;
                        errorMessage = context.getString(errorMessageId);
                    }
                }
            } else {
                errorView = boyNameEdit;
                errorMessage = context.getString(R.string.IDS_Menu_Kundali_3);
            }
        } else {
            errorView = boyNameEdit;
            errorMessageId = R.string.IDS_Menu_Boy_Detail_6;
            errorMessage = context.getString(errorMessageId);
        }
        Snackbar.make(errorView, errorMessage, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Builds and sends the matching request; ApiService calls onResult with the reply. It uses
     * boyModel and girlModel, which saveModelsFromView creates before the first send.
     */
    private void submitMatchRequest() {
        // The month and year slots are reset to 0 and -1, and restoreSavedInputs later reads them
        // into the geo index fields.
        girlModel.setMonth(0);
        girlModel.setYear(-1);
        boyModel.setMonth(0);
        boyModel.setYear(-1);
        requestId = 0;
        showProgress();
        boyNameValue = AppUtils.collapseSpaces(boyNameEdit.getText().toString());
        girlNameValue = AppUtils.collapseSpaces(girlNameEdit.getText().toString());
        String boyTime = boyTimeText.getText().toString().trim();
        String girlTime = girlTimeText.getText().toString().trim();
        // The time becomes decimal hours from the hour and minute parts, with seconds dropped:
        // 14:30:45 gives 14 + 30/60 = 14.5. This parsing runs before the try, so a time text
        // without two colon-separated numbers throws out of the method.
        float boyMinuteFraction = (float) (Integer.parseInt(boyTime.toString().split(":")[1].trim()) / 60.0);
        float girlMinuteFraction = (float) (Integer.parseInt(girlTime.toString().split(":")[1].trim()) / 60.0);
        float boyTimeHours = Float
                .parseFloat(boyTime.toString().split(":")[0].trim())
                + boyMinuteFraction;
        float girlTimeHours = Float.parseFloat(girlTime.toString().split(":")[0].trim())
                + girlMinuteFraction;
        try {
            AppNavigator navigator = AppNavigator.getInstance();
            // Both geo ids are required; without either, no request is sent and the dialog closes.
            if (navigator.getBoyGeoId() == null) {
                hideProgress();
                return;
            }
            if (navigator.getGirlGeoId() == null) {
                hideProgress();
                return;
            }
            // Months go out one-based, so a stored zero-based 2 is sent as 3. An unknown time
            // sends 0 instead of the parsed hours.
            JSONObject payload = new JSONObject();
            JSONObject maleDetails = new JSONObject();
            maleDetails.put("Name", "" + boyNameValue);
            maleDetails.put("Year", boyYear);
            maleDetails.put("Month", boyMonth + 1);
            maleDetails.put("Day", boyDay);
            if (boyTimeUnknown) {
                maleDetails.put("TimeOfBirth", 0);
            } else {
                maleDetails.put("TimeOfBirth", boyTimeHours);
            }
            maleDetails.put("GeoId", navigator.getBoyGeoId());
            JSONObject femaleDetails = new JSONObject();
            femaleDetails.put("Name", girlNameValue);
            femaleDetails.put("Year", girlYear);
            femaleDetails.put("Month", girlMonth + 1);
            femaleDetails.put("Day", girlDay);
            if (girlTimeUnknown) {
                femaleDetails.put("TimeOfBirth", 0);
            } else {
                femaleDetails.put("TimeOfBirth", girlTimeHours);
            }
            femaleDetails.put("GeoId", navigator.getGirlGeoId());
            payload.put("MaleBirthDetails", maleDetails);
            payload.put("FemaleBirthDetails", femaleDetails);
            payload.put("Email", "");
            payload.put("TransCode", 3);
            // A new ApiService is made for each request with this fragment as its callback; the
            // form, waiting and no-network views and the retry button are passed along with the
            // payload.
            apiRequest = new ApiService(this);
            apiRequest.sendRequest(1, "GetKundliMilanResponse",
                    payload, context, netLayout, waitingLayout, retryButton, scrollView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void sendCachedRequest() {
        // Runs only when the advanced check box is ticked. Each side's key text is
        // name/date/time/geoId hashed with AppUtils.md5, and its payload adds latitude, longitude,
        // city, state and country, ending in 0 for the boy or 1 for the girl. resolveCachedKeys
        // then decides between insert and update.
        if (boyAdvanceCheck.isChecked()) {
            try {
                StringBuffer boyKeyData = new StringBuffer();
                StringBuffer girlKeyData = new StringBuffer();
                StringBuffer boyPayload = new StringBuffer();
                StringBuffer girlPayload = new StringBuffer();
                AppNavigator navigator = AppNavigator.getInstance();

                // The key text has the form Name/dd-MM-yyyy/HH:mm:ss/geoId, with 00:00:00 for an
                // unknown time. The name is not trimmed while the other parts are, so a trailing
                // space in a name gives a different key.
                boyKeyData.append(boyNameEdit.getText().toString() + "/")
                        .append(boyDobText.getText().toString().trim() + "/")
                        .append(boyTimeUnknown ? "00:00:00/" : boyTimeText.getText().toString().trim() + "/")
                        .append(navigator.getBoyGeoId().trim());

                girlKeyData.append(girlNameEdit.getText().toString() + "/")
                        .append(girlDobText.getText().toString().trim() + "/")
                        .append(girlTimeUnknown ? "00:00:00/" : girlTimeText.getText().toString().trim() + "/")
                        .append(navigator.getGirlGeoId().trim());

                boyPayload.append(boyNameEdit.getText().toString() + "/")
                        .append(boyDobText.getText().toString().trim() + "/")
                        .append(boyTimeUnknown ? "00:00:00/" : boyTimeText.getText().toString().trim() + "/")
                        .append(navigator.getBoyGeoId().trim() + "/")
                        .append(navigator.getBoyLatitude() + "/")
                        .append(navigator.getBoyLongitude() + "/")
                        .append(navigator.getBoyCity() + "/")
                        .append(navigator.getBoyState() + "/")
                        .append(navigator.getBoyCountry() + "/")
                        .append("0");

                girlPayload.append(girlNameEdit.getText().toString() + "/")
                        .append(girlDobText.getText().toString().trim() + "/")
                        .append(girlTimeUnknown ? "00:00:00/" : girlTimeText.getText().toString().trim() + "/")
                        .append(navigator.getGirlGeoId().trim() + "/")
                        .append(navigator.getGirlLatitude() + "/")
                        .append(navigator.getGirlLongitude() + "/")
                        .append(navigator.getGirlCity() + "/")
                        .append(navigator.getGirlState() + "/")
                        .append(navigator.getGirlCountry() + "/")
                        .append("1");

                resolveCachedKeys(AppUtils.md5(boyKeyData.toString()), boyPayload.toString(),
                        AppUtils.md5(girlKeyData.toString()), girlPayload.toString());
            } catch (Exception exception) {
                // A null geo id throws on trim and is only printed, so nothing is stored for
                // either side.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Must run before setClickListeners, applyLabels and layoutAvatars, which use these fields.
     * Several views are stored in static fields, so DatePickerFragment and onEvent reach the most
     * recently bound ones.
     */
    private void bindViews(View root) {
        netLayout = (RelativeLayout) root.findViewById(R.id.net_layout);
        retryButton = (Button) root.findViewById(R.id.retry_net);
        scrollView = (ScrollView) root.findViewById(R.id.mlove_scrollview);
        boyNameText = (TextView) root.findViewById(R.id.boy_name_tv);
        girlNameText = (TextView) root.findViewById(R.id.girl_name_tv);
        boyAdvanceText = (TextView) root.findViewById(R.id.tv_plus_minus);
        childCircleLayout = (RelativeLayout) root.findViewById(R.id.child_circle_relative);
        boyDetailsLayout = (RelativeLayout) root.findViewById(R.id.boydetails);
        boyImage = (ImageView) root.findViewById(R.id.boy_imageview);
        girlImage = (ImageView) root.findViewById(R.id.girl_imageview);
        boyAdvanceCheck = (CheckBox) root.findViewById(R.id.check_box);
        advanceToggleBoy = (LinearLayout) root.findViewById(R.id.advance_plus);
        girlAdvanceText = (TextView) root.findViewById(R.id.tv_plus_minus1);
        advanceToggleGirl = (LinearLayout) root.findViewById(R.id.advance_plus1);
        advanceContainerBoy = (LinearLayout) root.findViewById(R.id.advance_show);
        advanceContainerGirl = (LinearLayout) root.findViewById(R.id.advance_show1);
        boyAmvSpinner = (Spinner) root.findViewById(R.id.spinner_boy_amv);
        boyChartSpinner = (Spinner) root.findViewById(R.id.spinner_boy_chart);
        girlAmvSpinner = (Spinner) root.findViewById(R.id.spinner_girl_amv);
        girlChartSpinner = (Spinner) root.findViewById(R.id.spinner_girl_chart);
        loveMatchButton = (Button) root.findViewById(R.id.btn_love_match);
        boyNameEdit = (EditText) root.findViewById(R.id.ed_bname);
        // The boy's name field starts focused when the view is built.
        boyNameEdit.requestFocus();
        girlCityText = (TextView) root.findViewById(R.id.tv_gcity);
        boyCityText = (TextView) root.findViewById(R.id.tv_bcity);
        boyNameLabel = (TextView) root.findViewById(R.id.mkundali_bname_txt);
        boyDobLabel = (TextView) root.findViewById(R.id.mkundali_bdob_txt);
        boyCityLabel = (TextView) root.findViewById(R.id.mkundali_bcity_txt);
        boyAyaLabel = (TextView) root.findViewById(R.id.mkundali_baya_txt);
        boyChartLabel = (TextView) root.findViewById(R.id.mkundali_bchart_txt);
        boyDobLayout = (LinearLayout) root.findViewById(R.id.mkundli_dob_ll);
        boyAyaLayout = (RelativeLayout) root.findViewById(R.id.mkundali_aya_rl);
        boyChartLayout = (RelativeLayout) root.findViewById(R.id.mkundali_chart_rl);
        girlNameLabel = (TextView) root.findViewById(R.id.mkundali_gname_txt);
        girlDobLabel = (TextView) root.findViewById(R.id.mkundali_gdob_txt);
        girlCityLabel = (TextView) root.findViewById(R.id.mkundali_gcity_txt);
        girlAyaLabel = (TextView) root.findViewById(R.id.mkundali_gaya_txt);
        girlChartLabel = (TextView) root.findViewById(R.id.mkundali_gchart_txt);
        girlAyaLayout = (RelativeLayout) root.findViewById(R.id.mkundali_gaya_rl);
        girlChartLayout = (RelativeLayout) root.findViewById(R.id.mkundali_gchart_rl);
        girlDobLayout = (LinearLayout) root.findViewById(R.id.mkundli_gdob_ll);
        boyDobText = (TextView) root.findViewById(R.id.tv_bdob);
        boyTimeText = (TextView) root.findViewById(R.id.tv_bdobtime);
        girlNameEdit = (EditText) root.findViewById(R.id.ed_gname);
        girlDobText = (TextView) root.findViewById(R.id.tv_gdob);
        girlTimeText = (TextView) root.findViewById(R.id.tv_gdobtime);
        waitingLayout = (RelativeLayout) root.findViewById(R.id.waiting_net);
        girlUnknownTimeCheck = (CheckBox) root.findViewById(R.id.girl_chkbox);
        boyUnknownTimeCheck = (CheckBox) root.findViewById(R.id.boy_chkbox);
        // Both unknown-time boxes report to onCheckedChanged, which tells them apart by id.
        girlUnknownTimeCheck.setOnCheckedChangeListener(this);
        boyUnknownTimeCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Writes both rows in one insertTwoRows call on a worker thread, passing requestId as read
     * when the task runs. The returned string is dropped because onPostExecute does nothing.
     */
    private void requestKundali(final String newBoyKey, final String newBoyData,
                                final String newGirlKey, final String newGirlData) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... gunaInputs) {
                try {
                    if (activity.matchHelper == null) {
                        activity.matchHelper = new AstrologyDatabase(context);
                    }
                    return activity.matchHelper.insertTwoRows("kundali", "kundalitype",
                            "kundalidata", newBoyKey, newBoyData, newGirlKey, newGirlData, requestId);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup root,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it to root; the fragment manager adds it.
        return layoutInflater.inflate(R.layout.love_calculator_new_fragment, root, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (LoveCaculatorActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(context);
        sessionPrefs = Preferences.getInstance(context);
        alertBuilder = new AlertDialog.Builder(context);
        boyDetails = new BoyDetail();
        girlDetails = new GirlDetail();
        astromux = (Astromux) context.getApplicationContext();
        // Created here, cleared in each onResume and filled by parseMilanResponse.
        milanResults = new ArrayList();
        boyMatchList = new ArrayList();
        initScreenMetrics();
        bindViews(view);
        setClickListeners();
        applyLabels();
        layoutAvatars();
        kundaliClient = new AstrologyDatabase(context);
        calendar = calendar.getInstance();
        boyHour = calendar.get(11);
        boyMinute = calendar.get(12);
        boySecond = calendar.get(13);
        girlHour = calendar.get(11);
        girlMinute = calendar.get(12);
        girlSecond = calendar.get(13);
        boyTimeText.setText(AppUtils.toTwoDigits(boyHour) + ":" + AppUtils.toTwoDigits(boyMinute) + ":" + AppUtils.toTwoDigits(boySecond));
        girlTimeText.setText(AppUtils.toTwoDigits(girlHour) + ":" + AppUtils.toTwoDigits(girlMinute) + ":" + AppUtils.toTwoDigits(girlSecond));
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        boyYear =
                girlYear = year;
        boyDay =
                girlDay = day;
        boyMonth =
                girlMonth = month;
        // The month is shown one-based, but boyMonth and girlMonth keep it zero-based.
        girlDobText.setText(AppUtils.toTwoDigits(day) + "-" + AppUtils.toTwoDigits(month + 1) + "-" + year);
        boyDobText.setText(AppUtils.toTwoDigits(day) + "-" + AppUtils.toTwoDigits(month + 1) + "-" + year);
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(50);
        filterArray[1] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) {
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                for (int i = start; i < end; i++) {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE ||
                            Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return source;
            }
        };

    }

    /**
     * Null arguments leave the current models in place. position becomes requestId, which
     * restoreSavedInputs uses to scroll and requestKundali passes to insertTwoRows; it must be
     * called before onResume for the restore to see it.
     */
    public void setSavedDetails(MaleFemaleModel boyInfo, MaleFemaleModel girlInfo, int position) {
        if (boyInfo != null) {
            boyModel = boyInfo;
        }
        if (girlInfo != null) {
            girlModel = girlInfo;
        }
        requestId = position;
    }

    /**
     * Only the match call is handled. The response is parsed and stored locally, and the result
     * screen opens after one second, only if the screen is still there and both the summary and
     * at least one guna row were parsed.
     */
    @Override
    public void onResult(JSONObject response, String method) {
        // The dialog is closed for every method name, including ones this method otherwise
        // ignores.
        hideProgress();
        if (method.equalsIgnoreCase("GetKundliMilanResponse")) {
            parseMilanResponse(response);
            // Caches the form and location in the database using the field and AppNavigator values
            // as they are at this moment.
            sendCachedRequest();
            // The check runs one second later on the handler; isAdded stops startActivity on a
            // fragment that is no longer attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && milanResults.size() > 0 && boyMatchList.size() > 0) {
                        sessionPrefs.putString("come_from", "love");
                        // FLAG_ACTIVITY_SINGLE_TOP reuses a result activity already on top of the
                        // stack instead of starting a second copy.
                        startActivity(new Intent(context, LoveCalculatorResult.class)
                                .putExtra("love", milanResults).putExtra("lovematch", boyMatchList)
                                .putExtra("boyDetail", boyDetails)
                                .putExtra("girlDetail", girlDetails)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        hideProgress();
                    }
                }
            }, 1000);
        }
    }

    public void showProgress() {
        // Creates the dialog if it is missing and shows a spinner the user cannot cancel. Showing
        // is skipped while the host activity is finishing, and exceptions are printed, so calls
        // from any state do not throw.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void hideProgress() {
        // Hides and then cancels the dialog. Any exception is swallowed, so the error, pause and
        // reply paths can all call this without checking the dialog's state.
        try {
            if (progressDialog == null && !progressDialog.isShowing()) {

            } else {
                progressDialog.hide();
                progressDialog.cancel();
            }
        } catch (Exception exception) {

        }
    }

    public boolean isNotBlank(String string) {
        // null, an empty string and an all-whitespace string return false; " a " returns true.
        return (string != null) && !string.isEmpty() && !string.trim().isEmpty();
    }

    public void initScreenMetrics() {
        // Reads the default display's size in pixels; "window" is the WINDOW_SERVICE name.
        // layoutAvatars needs screenWidth, so onViewCreated calls this first.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Called before the city picker opens so the form can be refilled on return. Unlike
     * saveModelsFromView, it copies the geo id and coordinates without checking that a city is
     * set.
     */
    public void saveFormAndLocation() {
        AppNavigator navigator = AppNavigator.getInstance();
        if (boyModel == null) {
            boyModel = new MaleFemaleModel();
        }
        boyModel.setName(boyNameEdit.getText().toString());
        boyModel.setBirthTime(boyCityText.getText().toString());
        boyModel.setFatherName(boyDobText.getText().toString());
        boyModel.setMotherName(boyTimeText.getText().toString());
        boyModel.setBirthPlace(navigator.getBoyGeoId());
        boyModel.setLatitude(Double.valueOf(navigator.getBoyLatitude()));
        boyModel.setLongitude(Double.valueOf(navigator.getBoyLongitude()));
        if (girlModel == null) {
            girlModel = new MaleFemaleModel();
        }
        girlModel.setName(girlNameEdit.getText().toString());
        girlModel.setBirthTime(girlCityText.getText().toString());
        girlModel.setFatherName(girlDobText.getText().toString());
        girlModel.setMotherName(girlTimeText.getText().toString());
        girlModel.setBirthPlace(navigator.getGirlGeoId());
        girlModel.setLatitude(Double.valueOf(navigator.getGirlLatitude()));
        girlModel.setLongitude(Double.valueOf(navigator.getGirlLongitude()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = ((CheckBox) buttonView).getId();
        if (viewId != R.id.boy_chkbox) {
            if (viewId != R.id.girl_chkbox) {
                return;
            }
            if (isChecked) {
                girlTimeUnknown = true;
                LoveMatchFragment.girlTimeText.setEnabled(false);
                LoveMatchFragment.girlTimeText.setText("00:00:00");
                LoveMatchFragment.girlTimeText.setBackground(getResources().getDrawable(R.drawable.field_unselected));
            } else {
                girlTimeUnknown = false;
                LoveMatchFragment.girlTimeText.setBackground(getResources().getDrawable(R.drawable.all_bg));
                LoveMatchFragment.girlTimeText.setEnabled(true);
                girlHour = calendar.get(11);
                girlMinute = calendar.get(12);
                girlSecond = calendar.get(13);
                LoveMatchFragment.girlTimeText.setText(AppUtils.toTwoDigits(girlHour) + ":"
                        + AppUtils.toTwoDigits(girlMinute) + ":"
                        + AppUtils.toTwoDigits(girlSecond));
            }
        } else {
            if (isChecked) {
                boyTimeUnknown = true;
                boyTimeText.setEnabled(false);
                boyTimeText.setText("00:00:00");
                boyTimeText.setBackground(getResources().getDrawable(R.drawable.field_unselected));
            } else {
                boyTimeUnknown = false;
                boyTimeText.setBackground(getResources().getDrawable(R.drawable.all_bg));
                boyTimeText.setEnabled(true);
                boyHour = calendar.get(11);
                boyMinute = calendar.get(12);
                boySecond = calendar.get(13);
                boyTimeText.setText(AppUtils.toTwoDigits(boyHour) + ":"
                        + AppUtils.toTwoDigits(boyMinute) + ":"
                        + AppUtils.toTwoDigits(boySecond));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every view registered in setClickListeners arrives here and is handled by its id.
        switch (view.getId()) {
            // Each advanced section toggles between visible and gone, and its label switches
            // between "[ + ...]" and "[ - ...]".
            case R.id.advance_plus:
                if (advanceContainerBoy.getVisibility() == View.GONE) {
                    advanceContainerBoy.setVisibility(View.VISIBLE);
                    boyAdvanceText.setText("[ - " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    boyAdvanceText.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    advanceContainerBoy.setVisibility(View.GONE);
                }
                break;
            case R.id.advance_plus1:
                if (advanceContainerGirl.getVisibility() == View.GONE) {
                    advanceContainerGirl.setVisibility(View.VISIBLE);
                    girlAdvanceText.setText("[ - " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                } else {
                    girlAdvanceText.setText("[ + " + context.getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    advanceContainerGirl.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_love_match:
                validateAndSubmit();
                break;
            // Tapping a filled name shows its cursor; onResume makes filled names non-focusable.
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
            // The form is saved first so onResume can restore it after the location screen.
            // AppNavigator's selected person is set to 1 for the boy's pickers and 3 for the
            // girl's.
            case R.id.tv_bcity:
                boyNameEdit.setCursorVisible(false);
                KundliLocationActivity.selectedTab = 0;
                saveFormAndLocation();
                AppNavigator.getInstance().setSelectedPerson(1);
                startActivity(new Intent(context,
                        KundliLocationActivity.class));
                break;
            case R.id.tv_bdob:
                boyNameEdit.setCursorVisible(false);
                AppNavigator.getInstance().setSelectedPerson(1);
                AppUtils.hideKeyboard(getActivity());
                showBoyDatePicker();
                break;
            case R.id.tv_bdobtime:
                boyNameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                showBoyTimePicker();
                break;
            // Same as the boy's city, with selected person 3.
            case R.id.tv_gcity:
                saveFormAndLocation();
                girlNameEdit.setCursorVisible(false);
                KundliLocationActivity.selectedTab = 0;
                AppNavigator.getInstance().setSelectedPerson(3);
                startActivity(new Intent(context,
                        KundliLocationActivity.class));
                break;
            // The girl's date uses the same picker. Selected person 3 has to be set before it
            // opens, because onCreateDialog reads it.
            case R.id.tv_gdob:
                girlNameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                AppNavigator.getInstance().setSelectedPerson(3);
                showBoyDatePicker();
                break;
            case R.id.tv_gdobtime:
                girlNameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                showGirlTimePicker();
                break;
        }
    }

    @Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("lovematch")
                && netLayout.getVisibility() == View.VISIBLE
                && AppUtils.isNetworkConnected(context)) {
            scrollView.setVisibility(View.VISIBLE);
            netLayout.setVisibility(View.GONE);
            submitMatchRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared AppUtils.lastMessage to the same string onEvent checks for.
        AppUtils.lastMessage = "lovematch";
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        milanResults.clear();
        boyMatchList.clear();
        // Filled names are made non-focusable so the keyboard stays closed; the touch listeners
        // from setClickListeners turn focus back on.
        if (boyNameEdit.getText().toString().length() > 0) {
            boyNameEdit.setFocusable(false);
            boyNameEdit.setClickable(true);
            AppUtils.hideKeyboard(getActivity());
        }
        if (girlNameEdit.getText().toString().length() > 0) {
            girlNameEdit.setFocusable(false);
            girlNameEdit.setClickable(true);
            AppUtils.hideKeyboard(getActivity());
        }

        if (AppNavigator.getInstance().getBoyCity() != null) {
            AppNavigator navigator1 = AppNavigator.getInstance();
            boyCityText.setText(navigator1.getBoyCity());
            if (boyModel != null) {
                boyModel.setBirthTime(navigator1.getBoyCity());
                boyModel.setBirthPlace(navigator1.getBoyGeoId());
                boyModel.setLatitude(Double.valueOf(navigator1.getBoyLatitude()));
                boyModel.setLongitude(Double.valueOf(navigator1.getBoyLongitude()));
            }
        } else {
            boyCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
        }

        if (AppNavigator.getInstance().getGirlCity() != null) {
            AppNavigator navigator2 = AppNavigator.getInstance();
            girlCityText.setText(navigator2.getGirlCity());
            if (girlModel != null) {
                girlModel.setBirthTime(navigator2.getGirlCity());
                girlModel.setBirthPlace(navigator2.getGirlGeoId());
                girlModel.setLatitude(Double.valueOf(navigator2.getGirlLatitude()));
                girlModel.setLongitude(Double.valueOf(navigator2.getGirlLongitude()));
            }
        } else {
            girlCityText.setHint(context.getString(R.string.IDS_Menu_Boy_Detail_7));
        }

        // A parse error from malformed saved values is printed, and the rest of resume goes on.
        try {
            restoreSavedInputs();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        saveModelsFromView();
        hideProgress();
        super.onPause();
    }

    /**
     * Date dialog shared by both people. When AppNavigator's selected person is 3 it uses the
     * girl's fields, otherwise the boy's, reading and writing LoveMatchFragment's static date
     * fields and views.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(1);
            int month = calendar.get(2);
            int day = calendar.get(5);
            DatePickerDialog dialog = new DatePickerDialog(this.getActivity(), 3, this, year, month, day);
            // The range runs from the minimum set below up to the current moment, so a future date
            // can't be picked.
            Calendar minDateCalendar = Calendar.getInstance();
            minDateCalendar.set(1, 1800);
            minDateCalendar.set(2, 0);
            minDateCalendar.set(5, 1);
            dialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
            Calendar maxDateCalendar = Calendar.getInstance();
            dialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
            // Shows only the spinner part of the picker.
            if (Build.VERSION.SDK_INT >= 11) {
                dialog.getDatePicker().setCalendarViewShown(false);
            }
            dialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // The dialog then moves to that person's stored date instead of today.
            if (AppNavigator.getInstance().getSelectedPerson() == 3) {
                year = LoveMatchFragment.girlYear;
                month = LoveMatchFragment.girlMonth;
                day = LoveMatchFragment.girlDay;
            } else {
                year = LoveMatchFragment.boyYear;
                month = LoveMatchFragment.boyMonth;
                day = LoveMatchFragment.boyDay;
            }
            dialog.updateDate(year, month, day);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Ignored unless showBoyDatePicker has opened the gate again.
            if (!LoveMatchFragment.allowDateUpdate) return;
            // Day 7 with zero-based month 2 becomes 07 and 03 in the text, while the stored month
            // stays zero-based.
            String formattedDay = "" + (day < 10 ? "0" + day : "" + day);
            String formattedMonth = "" + (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1));
            if (AppNavigator.getInstance().getSelectedPerson() == 3) {
                LoveMatchFragment.girlDay = day;
                LoveMatchFragment.girlMonth = month;
                LoveMatchFragment.girlYear = year;
                TextView textView = LoveMatchFragment.girlDobText;
                StringBuilder sb = new StringBuilder();
                sb.append("");
                textView.setText(sb.append(formattedDay).append("-")
                        .append(formattedMonth).append("-").append(year));
            } else {
                LoveMatchFragment.boyYear = year;
                LoveMatchFragment.boyDay = day;
                LoveMatchFragment.boyMonth = month;
                TextView textView2 = LoveMatchFragment.boyDobText;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                textView2.setText(sb2.append(formattedDay).append("-")
                        .append(formattedMonth).append("-").append(year));
            }
            // Closes the gate, so each opening takes at most one date.
            LoveMatchFragment.allowDateUpdate = false;
        }
    }

}
