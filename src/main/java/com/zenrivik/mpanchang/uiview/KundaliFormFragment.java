/*
 * Collects birth details (name, birth date and time, birth city and an optional email), sends them
 * to the "GetNakshtraSign" web call and opens the result screen with the JSON reply. onViewCreated
 * wires the views and fills in the current date and time; onResume copies the city chosen in the
 * location screen from the SunMoonTimes singleton and refills the form through fillFormFromData.
 * Taps go through onClick. Submitting validates the form, copies it into kundaliData and sends the
 * request through ApiService, which calls onResult. onResult can save the entry to the local
 * database on the host activity's helper. The birth date fields are static so the nested
 * DatePickerFragment can write them, and the fragment must be attached to a NakshatraActivity.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.NakshatraActivity;
import com.zenrivik.mpanchang.activity.NakshatraResultActivity;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Birth details form used to look up the nakshatra sign.
 */
    public class KundaliFormFragment extends Fragment implements View.OnClickListener, JsonCallback {
        private TextView toggleText;
        /**
         * Static so code outside an instance, such as the scroll Runnable and the offline
         * handling, reaches the same view; it is reassigned each time onViewCreated runs.
         */
        static ScrollView scrollView;
        /**
         * Static because the static nested DatePickerFragment writes the picked date into it.
         */
        private static TextView dobText;
        private TextView timeText;
        private TextView cityText;
        private EditText nameEditText;
        private EditText emailEditText;
        /**
         * The birth date is kept in static fields shared with DatePickerFragment; birthMonth is
         * zero-based like Calendar.MONTH and gets +1 only when shown or sent.
         */
        private static int birthDay;
        private static int birthMonth;
        private static int birthYear;
        /**
         * The birth time is kept in instance fields, because the time picker is an anonymous
         * listener with access to this fragment.
         */
        private int birthHour;
        private int birthMinute;
        private int birthSecond;
        private Calendar calendar;
        private LinearLayout advanceLayout, advancePlusLayout;
        private CheckBox saveCheckBox, dontKnowCheckBox;
        ApiService signRequest;
        NakshatraActivity nakshatraActivity;
        private RelativeLayout netLayout, waitingNetLayout;
        private Button retryButton;
        private TextView headingNameText;
        private ImageView headingImage;
        /**
         * Row key used when an existing database record is updated; saveKundaliData replaces it
         * with the stored "key_kundali" preference unless "from_adapter" is set.
         */
        public static String kundaliKey;
        /**
         * When true, the time is sent as 0:0:0 and saved as "00:00:00" instead of the picked time.
         */
        private boolean unknownTime;
        Context context;
        /**
         * Snapshot of the form, held in CityDetails: city name holds the person's name, state name
         * holds the date text and country name holds the time text, alongside the location fields.
         */
        CityDetails kundaliData;
        /**
         * Registered in onResume and unregistered only in onDestroy, so string events can still
         * arrive while the fragment is paused.
         */
        EventBus eventBus = EventBus.getDefault();
        private ProgressDialog progressDialog;
        private Preferences preferences;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Returns the form layout; all lookups of its views wait for onViewCreated.
            return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_nakshatra_sign, container, false);

        }

        //For Kundali section
        private void setRequiredLabel(TextView textView, String startStr) {
            // Appends a red asterisk through HTML so the label reads, for example, "City *" with
            // the star in red.
            String requiredStr = "<font color='red'> *</font>";
            textView.setText(Html.fromHtml(startStr + requiredStr));
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
            // The cast throws ClassCastException if the host is not a NakshatraActivity; the
            // database tasks below need that activity's navigationHelper.
            nakshatraActivity= (NakshatraActivity) context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after onAttach, so context is already set when the Preferences singleton is
            // fetched.
            preferences = Preferences.getInstance(context);
        }

        private void saveKundaliData(String key, String data) {
            // Updates only when a stored key exists and the "edit_db_record" flag is on; in every
            // other case a new row is inserted.
            if (preferences.getString("key_kundali") != null && preferences.getBoolean("edit_db_record")) {
                // when editing a saved record, its stored key is reused

                if (!preferences.getBoolean("from_adapter")) {
                    // When the edit came from a list adapter, the kundaliKey already held is kept
                    // instead of the stored preference.
                    kundaliKey = preferences.getString("key_kundali");
                }
                updateKundaliRecord(key, kundaliKey, data);
                // Both flags are cleared after an update, so the next save inserts a new row
                // unless an edit is started again.
                preferences.putBoolean("edit_db_record", false);
                preferences.putBoolean("from_adapter", false);

            } else {
                insertKundaliRecord(key, data);
            }
        }

        private void updateKundaliRecord(final String key, final String kundaliKey, final String data) {

            // Writes on a background thread and creates the host activity's AstrologyDatabase
            // helper on first use; the result string is "present" when at least one row changed,
            // otherwise null.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... String) {
                    int rowsUpdate = 0;
                    try {
                        try {
                            if (nakshatraActivity.navigationHelper==null){
                                nakshatraActivity.navigationHelper = new AstrologyDatabase(context);
                            }
                            // Matches the row on the "kundalitype" column with kundaliKey and
                            // writes the new key and data.
                            rowsUpdate = nakshatraActivity.navigationHelper.updateRow("kundali", "kundalitype", "kundalidata", key, kundaliKey, data);
                            // Resets the snapshot's city id after the write.
                            kundaliData.setCityId(0);
                            if (rowsUpdate > 0) {
                                return "present";

                            } else {
                                return null;
                            }

                        } catch (Exception exp) {
                            // Any database failure prints the stack trace and the task yields
                            // null, so the caller gets no error.
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
                            return null;
                        }

                    } catch (Exception exp) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // The result only reaches onPostResult, which is empty, so success or failure
                    // shows nothing to the user.
                    onPostResult(s);
                }

                protected void onPostResult(String r) {
                }
            }.execute();

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The layout has two states: netLayout for the offline message and scrollView for the
            // form; validateAndSubmit and onEvent switch between them.
            netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
            scrollView = (ScrollView) view.findViewById(R.id.main_layout1);
            waitingNetLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
            retryButton = (Button) view.findViewById(R.id.retry_net);
            saveCheckBox = (CheckBox) view.findViewById(R.id.save_chek_box);
            emailEditText = (EditText) view.findViewById(R.id.et_email);
            advanceLayout = (LinearLayout) view.findViewById(R.id.kadvance_show);
            advancePlusLayout = (LinearLayout) view.findViewById(R.id.kadvance_plus);
            toggleText = (TextView) view.findViewById(R.id.tv_skplusminus);
            TextView kOwnerNameText = (TextView) view.findViewById(R.id.kudali_name_txt);
            TextView kDobText = (TextView) view.findViewById(R.id.kundali_dob_txt);
            TextView kCityText = (TextView) view.findViewById(R.id.kundali_city_txt);
            TextView kEmailText = (TextView) view.findViewById(R.id.kundali_email_txt);
            headingNameText = (TextView) view.findViewById(R.id.ks_heading_name_tv);
            headingImage = (ImageView) view.findViewById(R.id.ks_img_heading);
            dontKnowCheckBox = (CheckBox) view.findViewById(R.id.dont_know_chbox);
            nameEditText = (EditText) view.findViewById(R.id.ed_kname);
            dobText = (TextView) view.findViewById(R.id.tv_kdob);
            timeText = (TextView) view.findViewById(R.id.tv_kdobtime);
            cityText = (TextView) view.findViewById(R.id.tv_city_search);
            Button viewButton = (Button) view.findViewById(R.id.submit_btn);

            cityText.setOnClickListener(this);
            viewButton.setOnClickListener(this);
            advanceLayout.setOnClickListener(this);
            dobText.setOnClickListener(this);
            timeText.setOnClickListener(this);
            advancePlusLayout.setOnClickListener(this);
            nameEditText.setOnClickListener(this);
            // The "don't know the time" box is hidden; fillFormFromData still sets its checked
            // state.
            dontKnowCheckBox.setVisibility(View.GONE);
            kOwnerNameText.setText(getString(R.string.IDS_Menu_Boy_Details_1));

            // Only city and date labels get the required mark, matching the two checks in
            // validateAndSubmit.
            setRequiredLabel(kCityText, getString(R.string.IDS_Menu_City));
            setRequiredLabel(kDobText, getString(R.string.IDS_enter_date_time));
            kEmailText.setText(getString(R.string.IDS_Menu_Astr_Details_10));

            String string = getActivity().getString(R.string.IDS_Menu_Astr_Details_7);
            // The bracketed "+" means the advanced section is collapsed; onClick switches it to
            // "-" when it opens.
            toggleText.setText("[ + " + string + " ]");

            // Spinner element
            String[] ayanamsa = new String[1];
            // Each spinner is built with exactly one choice, so the user cannot pick another
            // ayanamsa or chart style.
            ayanamsa[0] = getString(R.string.IDS_N_C_Lahiri);
            String[] chart = new String[1];
            chart[0] = getString(R.string.IDS_north_indian);
            Spinner ayanamsaSpinner = (Spinner) view.findViewById(R.id.sp_ayan);
            Spinner charts = (Spinner) view.findViewById(R.id.sp_chart);

            // Creating adapter for spinner
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, ayanamsa);
            ArrayAdapter spinnerAdapterChart = new ArrayAdapter(getActivity(), R.layout.spinner_row, chart);


            // attaching data adapter to spinner
            ayanamsaSpinner.setAdapter(spinnerAdapter);
            charts.setAdapter(spinnerAdapterChart);
            // Sizes are percentages of the first value from getScreenSize; for 1080 the image is
            // 1080*18/100 = 194 px square and the heading 820 by 97 px, with integer division
            // dropping the fractions.
            int ht = AppUtils.getScreenSize(context)[0];
            int imgHt = (ht * 18) / 100;
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgHt, imgHt);
            headingImage.setPadding(25, 25, 25, 25);
            headingImage.setLayoutParams(imgParams);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((ht * 76) / 100, (ht * 9) / 100);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headingNameText.setLayoutParams(params1);
            SpannableString spannableString = new SpannableString(context.getString(R.string.IDS_Menu_newhome_2));
            // The underline covers the whole heading text, from 0 to its length.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            headingNameText.setTypeface(null, Typeface.BOLD);
            headingNameText.setPadding(5, 5, 5, 5);
            headingNameText.setText(spannableString);
            emailEditText.setOnClickListener(this);

            // Touching the email field makes it focusable and gives it the cursor; if the input
            // method is not taking text, the keyboard is hidden.
            emailEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    emailEditText.setCursorVisible(true);
                    emailEditText.setFocusable(true);
                    emailEditText.setFocusableInTouchMode(true);
                    emailEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (!imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Returning false lets the normal touch handling go on, so the field still
                    // gets its click and text selection.
                    return false;
                }

            });
            final Runnable r = new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            };

            // Scrolls to the top after 50 ms, so the scroll happens after the layout pass and not
            // before the content has a size.
            scrollView.postDelayed(r, 50);


            // Two filters for the email field: at most 50 characters, then a check that rejects
            // symbol characters.
            InputFilter[] filters = new InputFilter[2];

            filters[0] = new InputFilter.LengthFilter(50);
            // drops input containing surrogate pairs or other symbols (e.g. emoji)
            filters[1] = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // An empty source means a deletion and is always allowed.
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    // Pure letters and spaces pass without the per-character scan.
                    if (source.toString().matches("[a-zA-Z ]+")) {
                        return source;
                    }
                    // One surrogate or OTHER_SYMBOL character rejects the whole inserted chunk;
                    // pasting "ab" plus an emoji inserts nothing, while "@" and "." are
                    // punctuation and pass.
                    for (int i = start; i < end; i++) {
                        int type = Character.getType(source.charAt(i));
                        if (type == Character.SURROGATE
                                || type == Character.OTHER_SYMBOL) {
                            return "";
                        }
                    }
                    return source;
                }
            };


            emailEditText.setFilters(filters);
            // Pre-fills the email saved under "EMAIL"; onResume checks it again later.
            String userEmail = preferences.getString("EMAIL");
            if (preferences != null && userEmail != null) {
                emailEditText.setText("" + userEmail);
            }

            // Defaults are now: for Calendar month index 2 and day 5 the date text is "05-03-"
            // plus the year, and the time text is zero-padded as HH:mm:ss.
            calendar = Calendar.getInstance();
            birthHour = calendar.get(Calendar.HOUR_OF_DAY);
            birthMinute = calendar.get(Calendar.MINUTE);
            birthSecond = calendar.get(Calendar.SECOND);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            birthMonth = month;
            birthDay = day;
            birthYear = year;
            dobText.setText(AppUtils.toTwoDigits(day) + "-" + AppUtils.toTwoDigits((month + 1)) + "-" + year);
            timeText.setText(AppUtils.toTwoDigits(birthHour) + ":" + AppUtils.toTwoDigits(birthMinute) + ":" + AppUtils.toTwoDigits(birthSecond));
            nameEditText.setCursorVisible(true);

        }

        /**
         * Refills the form when returning; values from kundaliData come first and, when
         * SunMoonTimes reports offset 2, the AstroCacheUtil values overwrite them.
         */
        private void fillFormFromData() {
            if (kundaliData == null) {
                String city = getString(R.string.IDS_Menu_Boy_Detail_7);
                // With no snapshot, only a hint is set, so cityText stays empty and fails the city
                // check until a city is chosen.
                cityText.setHint(city);
            } else {
                String city = kundaliData.getRegion();
                cityText.setText(city);
                nameEditText.setText(kundaliData.getCityName());
                dobText.setText(kundaliData.getStateName());
                timeText.setText(kundaliData.getCountryName());
                // A stored time of "00:00:00" is read as an unknown time and checks the hidden
                // box.
                if (kundaliData.getCountryName().equalsIgnoreCase("00:00:00")) {
                    dontKnowCheckBox.setChecked(true);
                } else {
                    dontKnowCheckBox.setChecked(false);
                }

                // The texts must be "dd-MM-yyyy" and "HH:mm:ss": "05-03-" plus a year gives
                // birthDay 5, birthMonth 2 and that year; text in another shape throws from
                // parseInt or the array index.
                String[] data = kundaliData.getStateName().split("-");
                String[] time = kundaliData.getCountryName().split(":");
                birthDay = Integer.parseInt(data[0]);
                birthMonth = Integer.parseInt(data[1]) - 1;
                birthYear = Integer.parseInt(data[2]);
                if (unknownTime) {
                    birthHour = 0;
                    birthMinute = 0;
                    birthSecond = 0;
                } else {
                    birthHour = Integer.parseInt(time[0]);
                    birthMinute = Integer.parseInt(time[1]);
                    birthSecond = Integer.parseInt(time[2]);
                }
            }
            // The cached profile overrides the form only for offset 2; any other offset leaves the
            // values set above in place.
            if (SunMoonTimes.getInstance().getOffset() == 2) {
                AstroCacheUtil astroCacheUtil = AstroCacheUtil.getInstance();
                if (astroCacheUtil != null) {
                    String city = astroCacheUtil.getCityName().toString();
                    // Only the first space-separated word is shown, so "Pune Maharashtra" becomes
                    // "Pune".
                    String cityName = city.split(" ")[0];
                    cityText.setText(cityName);
                    nameEditText.setText(astroCacheUtil.getName());
                    dobText.setText(astroCacheUtil.getDob());
                    timeText.setText(astroCacheUtil.getTime());

                    String[] date = astroCacheUtil.getDob().split("-");
                    String[] time = astroCacheUtil.getTime().split(":");
                    birthDay = Integer.parseInt(date[0]);
                    birthMonth = Integer.parseInt(date[1]) - 1;
                    birthYear = Integer.parseInt(date[2]);
                    birthHour = Integer.parseInt(time[0]);
                    birthMinute = Integer.parseInt(time[1]);
                    birthSecond = Integer.parseInt(time[2]);

                }
            }

        }

        /**
         * Static nested dialog, so it has no reference to the outer fragment and talks to it only
         * through the static date fields and dobText.
         */
        public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                DatePickerDialog datePickerDialoged = new DatePickerDialog(getActivity(), 3, this, mYear, mMonth, mDay);
                // The earliest date is 1 January 1900 at the current time of day, and the latest
                // is now, so future birth dates cannot be picked.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1900);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                datePickerDialoged.getDatePicker().setMinDate(calendar.getTimeInMillis());
                Calendar calendarInstance = Calendar.getInstance();
                datePickerDialoged.getDatePicker().setMaxDate(calendarInstance.getTimeInMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    datePickerDialoged.getDatePicker().setCalendarViewShown(false);
                }
                datePickerDialoged.getDatePicker().setVerticalScrollBarEnabled(true);
                // Opens on the last chosen date and not on today, because the dialog was first
                // built with today and is then moved here.
                datePickerDialoged.updateDate(birthYear, birthMonth, birthDay);
                return datePickerDialoged;

            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Stores the zero-based month as given; the text shows month + 1.
                birthDay = day;
                birthMonth = month;
                birthYear = year;
                // Format date
                String mHolder = ((day) < 10 ? "0" + day : day + "");
                String yearHolder = ((month + 1) < 10 ? "0" + (month + 1) : (month + 1) + "");
                // Both parts are padded to two digits: day 7 with month index 0 gives "07-01-"
                // plus the year.
                String dateString = mHolder + "-" + yearHolder + "-" + year;
                dobText.setText(dateString);
            }

        }

        private void showDatePicker() {
            DialogFragment newFragment = new DatePickerFragment();
            // Uses the fragment manager with a localized tag; DatePickerFragment writes its result
            // directly into the shared fields.
            newFragment.show(getFragmentManager(), getActivity().getString(R.string.IDS_Date_picker));
        }

        private void showTimePicker() {
            // 24-hour picker with seconds, opened on the current birth time; the chosen values are
            // stored and shown as zero-padded "HH:mm:ss".
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 3, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int i1, int i2) {
                    birthHour = i;
                    birthMinute = i1;
                    birthSecond = i2;
                    timeText.setText(AppUtils.toTwoDigits(i) + ":" + AppUtils.toTwoDigits(i1) + ":" + AppUtils.toTwoDigits(i2));

                }
            }, birthHour, birthMinute, birthSecond, true) {
            };
            timePickerDialog.show();
        }

        private void validateAndSubmit() {
            // Only the first failing check shows a Snackbar; an empty date, then an empty city,
            // then a bad email stops the submit.
            View focusView = null;
            // Birth date and city are required; the email is optional but must be valid if entered.
            if (TextUtils.isEmpty(dobText.getText().toString())) {
                focusView = dobText;
                Snackbar.make(focusView, getString(R.string.IDS_choose_birth_date), Snackbar.LENGTH_SHORT)
                        .show();
            } else if (TextUtils.isEmpty(cityText.getText().toString())) {
                cityText.setCursorVisible(true);
                focusView = cityText;
                Snackbar.make(focusView, getString(R.string.IDS_choose_birth_city), Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                if (emailEditText.getText().toString().trim().length() != 0) {
                    if (!AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                        focusView = emailEditText;
                        Snackbar.make(focusView, getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        // The form is copied into kundaliData before the network check, so the
                        // snapshot is kept even when offline.
                        collectFormData();
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            requestNakshatraSign();
                        } else {
                            // Offline: the form is hidden and the waiting panel shown without a
                            // retry button; onEvent puts the form back once the network returns.
                            hideProgressDialog();
                            netLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            waitingNetLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    collectFormData();
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        requestNakshatraSign();
                    } else {
                        hideProgressDialog();
                        netLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        waitingNetLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }

        }

        /**
         * Sends only when SunMoonTimes holds a location (non-null getSunrise()); without one,
         * nothing happens and no message is shown.
         */
        private void requestNakshatraSign() {
            try {
                if (SunMoonTimes.getInstance().getSunrise() != null) {
                    showProgressDialog();
                    SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
                    // Repeated spaces in the name are collapsed before sending.
                    String userName = AppUtils.collapseSpaces(nameEditText.getText().toString());
                    JSONObject request = new JSONObject();
                    request.put("Name", userName);
                    request.put("Year", birthYear);
                    // Converts the zero-based month to 1 to 12 for the service.
                    request.put("Month", birthMonth + 1);
                    request.put("Day", birthDay);
                    if (unknownTime) {
                        request.put("Hour", 0);
                        request.put("Minute", 0);
                        request.put("Second", 0);
                    } else {
                        request.put("Hour", birthHour);
                        request.put("Minute", birthMinute);
                        request.put("Second", birthSecond);
                    }

                    // The location is sent as GeoId (the getSunset() value) together with latitude
                    // and longitude; PlanetName is always "MOON".
                    request.put("GeoId", sunMoonTimes.getSunset());
                    request.put("Latitude", sunMoonTimes.getLatitude());
                    request.put("Longitude", sunMoonTimes.getLongitude());
                    request.put("PlanetName","MOON");
                    signRequest = new ApiService(this);

                    // ApiService gets the offline views so it can switch them itself, and it
                    // reports back through onResult with the "GetNakshtraSign" url.
                    signRequest.sendRequest(1, "GetNakshtraSign", request, context, netLayout, waitingNetLayout, retryButton, scrollView);
                }

            } catch (Exception exp) {
                // Errors while building or sending the request are printed, and no dialog is left
                // open if the failure came before showProgressDialog.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
            }
        }

        /**
         * Saves only when the save box is checked; the key is the MD5 of "name/date/time/geoId"
         * and the data string holds nine slash-ended fields.
         */
        private void saveKundaliToDb() {
            if (saveCheckBox.isChecked()) {
                try {
                    StringBuffer keyBuf=new StringBuffer();
                    // The key uses the displayed time even when unknownTime is set, so the same
                    // person saved with and without a known time gets different keys.
                    keyBuf.append(nameEditText.getText().toString().trim() + "/")
                            .append(dobText.getText().toString().trim() + "/")
                            .append(timeText.getText().toString().trim() + "/")
                            .append(SunMoonTimes.getInstance().getSunset().trim());

                    SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
                    StringBuffer dataBuf=new StringBuffer();
                    dataBuf.append(nameEditText.getText().toString().trim() + "/")
                            .append(dobText.getText().toString().trim() + "/")
                            .append(unknownTime?"00:00:00/":timeText.getText().toString().trim() + "/")
                            .append(sunMoonTimes.getSunset().trim() + "/")
                            .append(sunMoonTimes.getLatitude() + "/")
                            .append(sunMoonTimes.getLongitude() + "/")
                            .append(sunMoonTimes.getSunrise() + "/")
                            .append(sunMoonTimes.getMoonrise() + "/")
                            .append(sunMoonTimes.getMoonset() + "/");


                    // saveKundaliData decides whether this becomes an update of the edited record
                    // or a new row.
                    saveKundaliData(AppUtils.md5(keyBuf.toString()), dataBuf.toString());
                } catch (Exception exp) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
                }
            }
        }

        /**
         * Background insert that adds the row only if the key is not there yet; the result is
         * "inserted" when a row was added, otherwise null.
         */
        private void insertKundaliRecord(final String Key, final String data) {

            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... String) {
                    int rowsInserted = 0;
                    try {
                        try {
                            if (nakshatraActivity.navigationHelper==null){
                                nakshatraActivity.navigationHelper = new AstrologyDatabase(context);
                            }
                            // A duplicate key inserts nothing, so saving the same details twice
                            // keeps one row.
                            rowsInserted = nakshatraActivity.navigationHelper.insertIfNotExists("kundali", "kundalitype", "kundalidata", Key, data);
                            kundaliData.setCityId(0);
                            if (rowsInserted > 0) {
                                return "inserted";

                            } else {
                                return null;
                            }

                        } catch (Exception exp) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
                            return null;
                        }

                    } catch (Exception exp) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    onPostResult(s);
                }

                protected void onPostResult(String r) {
                }
            }.execute();

        }

        /**
         * A null argument is ignored, keeping any snapshot already held.
         */
        public void setKundaliData(CityDetails itemValue) {
            if (itemValue != null) {
                kundaliData = itemValue;
            }
        }

        /**
         * Handles only the "GetNakshtraSign" reply: it saves first, then passes the raw JSON text
         * to NakshatraResultActivity under "response".
         */
        @Override
        public void onResult(JSONObject jsonObject, String url) {
            hideProgressDialog();
            if (url.equalsIgnoreCase("GetNakshtraSign")) {
                saveKundaliToDb();
                startActivity(new Intent(getActivity(), NakshatraResultActivity.class).putExtra("response", jsonObject.toString()));

            }
        }

        /**
         * Cancels the shared dialog if one was made; any exception is swallowed, so calling this
         * before a dialog exists or after the window is gone does nothing.
         */
        public void hideProgressDialog() {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {

            }
        }


        /**
         * Copies the current text into kundaliData, creating it the first time; the location
         * fields are copied only when SunMoonTimes has a location, so earlier location values stay
         * otherwise.
         */
        public void collectFormData() {
            SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
            if (kundaliData == null) {
                kundaliData = new CityDetails();
                kundaliData.setCityName(nameEditText.getText().toString());
                kundaliData.setStateName(dobText.getText().toString());
                kundaliData.setCountryName(timeText.getText().toString());
                if (sunMoonTimes.getSunrise() != null) {
                    kundaliData.setTimezoneName(sunMoonTimes.getSunset());
                    kundaliData.setLatitude(sunMoonTimes.getLatitude());
                    kundaliData.setLongitude(sunMoonTimes.getLongitude());
                    kundaliData.setRegion(sunMoonTimes.getSunrise());
                    kundaliData.setDisplayName(sunMoonTimes.getMoonrise());
                    kundaliData.setShortName(sunMoonTimes.getMoonset());
                }

            } else {
                // Same copy on the existing snapshot, so a record loaded through setKundaliData
                // keeps its other fields, such as the city id.
                kundaliData.setCityName(nameEditText.getText().toString());
                kundaliData.setStateName(dobText.getText().toString());
                kundaliData.setCountryName(timeText.getText().toString());
                if (sunMoonTimes.getSunrise() != null) {
                    kundaliData.setTimezoneName(sunMoonTimes.getSunset());
                    kundaliData.setLatitude(sunMoonTimes.getLatitude());
                    kundaliData.setLongitude(sunMoonTimes.getLongitude());
                    kundaliData.setRegion(sunMoonTimes.getSunrise());
                    kundaliData.setDisplayName(sunMoonTimes.getMoonrise());
                    kundaliData.setShortName(sunMoonTimes.getMoonset());
                }

            }

        }

        /**
         * Reuses one ProgressDialog per fragment; it cannot be cancelled by the user and is shown
         * only while the activity is not finishing.
         */
        public void showProgressDialog() {
            try {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(context.getString(R.string.please_wait));
                // The context is cast to Activity here, which holds because onAttach requires a
                // NakshatraActivity.
                if (!((Activity) context).isFinishing()) {
                    progressDialog.show();
                }

            } catch (Exception exp) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
            }
        }

        @Override
        public void onClick(View v) {
            // One listener serves every clickable view; ids without a case are ignored.
            switch (v.getId()) {
                case R.id.submit_btn:
                    validateAndSubmit();
                    break;
                case R.id.ed_kname:
                    // Shows the name cursor only when the field already has text.
                    if (!nameEditText.getText().toString().equals("")) {
                        nameEditText.setCursorVisible(true);
                    }
                    break;
                case R.id.et_email:
                    nameEditText.setCursorVisible(false);
                    emailEditText.setCursorVisible(true);
                    break;

                case R.id.tv_kdob:
                    nameEditText.setCursorVisible(false);
                    // Hides the keyboard before opening the picker so the dialog is not covered.
                    AppUtils.hideKeyboard(getActivity());
                    showDatePicker();
                    break;
                case R.id.tv_kdobtime:
                    nameEditText.setCursorVisible(false);
                    AppUtils.hideKeyboard(getActivity());
                    showTimePicker();
                    break;
                case R.id.tv_city_search:
                    nameEditText.setCursorVisible(false);
                    // Sets navigator mode 2 and the first location tab before leaving, then
                    // snapshots the form so onResume and fillFormFromData can restore it on
                    // return.
                    Intent intent = new Intent(getActivity(), KundliLocationActivity.class);
                    AppNavigator appNavigator = AppNavigator.getInstance();
                    appNavigator.setMode(2);
                    KundliLocationActivity.selectedTab = 0;
                    collectFormData();
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case R.id.kadvance_plus:
                    // The plus row toggles the advanced section and keeps the +/- label in step
                    // with its visibility.
                    if (advanceLayout.getVisibility() == View.GONE) {
                        advanceLayout.setVisibility(View.VISIBLE);
                        toggleText.setText("[ - " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    } else {
                        advanceLayout.setVisibility(View.GONE);
                        toggleText.setText("[ + " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
                    }
                    break;
            }
        }

        /**
         * EventBus string event: "Nakshatra" restores the form only if the offline panel is
         * showing and the network is now up; other strings are ignored.
         */
        @Subscribe
        public void onEvent(String aniMotion) {
            if (aniMotion.equalsIgnoreCase("Nakshatra")) {
                if (netLayout.getVisibility() == View.VISIBLE) {
                    if (AppUtils.isNetworkConnected(context)) {
                        scrollView.setVisibility(View.VISIBLE);
                        netLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The language is applied again on each resume, and lastMessage is set to the same
            // string that onEvent listens for.
            AppUtils.applyLanguage(getActivity());
            AppUtils.lastMessage = "Nakshatra";
            // Registration is guarded because onResume runs many times while unregistering happens
            // only in onDestroy.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
            // A chosen location is shown as the city text and copied into the snapshot before
            // fillFormFromData runs, which can then overwrite the city with the snapshot's region
            // or the cached name.
            if (SunMoonTimes.getInstance().getSunrise() != null) {
                SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
                String city = SunMoonTimes.getInstance().getSunrise();
                cityText.setText(city);
                if (kundaliData != null) {
                    kundaliData.setTimezoneName(sunMoonTimes.getSunset());
                    kundaliData.setLatitude(Double.valueOf(sunMoonTimes.getLatitude().doubleValue()));
                    kundaliData.setLongitude(Double.valueOf(sunMoonTimes.getLongitude().doubleValue()));
                    kundaliData.setRegion(sunMoonTimes.getSunrise());
                    kundaliData.setDisplayName(sunMoonTimes.getMoonrise());
                    kundaliData.setShortName(sunMoonTimes.getMoonset());
                    StringBuffer dataBuffer=new StringBuffer();
                    dataBuffer.append(kundaliData.getCityName().trim() + "/")
                            .append(kundaliData.getStateName().trim() + "/")
                            .append(kundaliData.getCountryName().trim() + "/")
                            .append(kundaliData.getTimezoneName().trim());
                }
            }

            fillFormFromData();
            String userEmail = preferences.getString("EMAIL");
            if (preferences != null && userEmail != null) {
                // If the stored email differs from the field, the typed text is kept; only a
                // matching value is rewritten from preferences.
                if (!userEmail.toString().equalsIgnoreCase(emailEditText.getText().toString().trim())) {
                    emailEditText.setText("" + emailEditText.getText().toString());
                } else {
                    emailEditText.setText("" + userEmail);
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Snapshots the form on every pause so typed values survive trips to the pickers or
            // the location screen.
            collectFormData();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onResume; the fragment stays registered until it is
            // destroyed.
            eventBus.unregister(this);
        }
    }
