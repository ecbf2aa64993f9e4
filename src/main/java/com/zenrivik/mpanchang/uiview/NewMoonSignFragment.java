/*
 * Collects a name, birth date, birth time, birth place and optional email, asks a remote service
 * for the Moon's sign, and opens a result screen with the reply. Submitting runs
 * validateAndSubmit, then saveToModel, then requestMoonSign. The ApiService reply comes back
 * through onResult, which may first save the entry to the local astrology database on a background
 * task. The birth date lives in static fields shared with the nested DatePickerFragment, while the
 * place, coordinates and geo id are read from the SunMoonTimes singleton. The form is carried
 * across screens in a CityDetails model: onPause and the city-search click write it, and onResume
 * fills the form again from it.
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
import com.zenrivik.mpanchang.activity.MoonSignActivity;
import com.zenrivik.mpanchang.activity.MoonSignResultActivity;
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

public class NewMoonSignFragment extends Fragment implements View.OnClickListener
        , JsonCallback {
    /**
     * Static, so it belongs to the class rather than to an instance, and the latest onViewCreated
     * call decides which view it holds; it is the form container that is shown or hidden in turn
     * with netLayout.
     */
    static ScrollView scrollView;
    /**
     * Birth date is kept in static fields so the static nested DatePickerFragment can read and
     * write it; month is 0-based as in Calendar, so March is 2, and it is sent as month + 1.
     */
    private static int day;
    private static int month;
    private static int year;
    /**
     * Existing record string used when updating a saved entry; saveKundali reloads it from
     * preferences unless the from_adapter flag is set, in which case whatever this field already
     * holds is used.
     */
    public static String kundaliData;
    /**
     * Static because DatePickerFragment.onDateSet writes the picked date straight into it;
     * onViewCreated and onDateSet both write it as dd-MM-yyyy text.
     */
    private static TextView dobText;
    private Button retryButton;
    /**
     * When true, requestMoonSign sends 00:00:00 and saveKundaliIfChecked stores 00:00:00 as the
     * birth time, and loadFormData zeroes hour, minute and second instead of parsing the time
     * text.
     */
    private boolean timeUnknown;
    ApiService netRequest;
    private RelativeLayout netLayout;
    private RelativeLayout waitingLayout;
    private LinearLayout advanceLayout, plusLayout;
    private ProgressDialog progressDialog;
    private CheckBox unknownTimeCheckBox, saveCheckBox;
    private TextView timeText, headingText, cityText, toggleText;
    private EditText nameEdit, emailEdit;
    private Calendar calendar;
    /**
     * Birth time kept as numbers alongside timeText; they seed the time picker and fill the
     * request.
     */
    private int hour, minute, second;
    private ImageView headingImage;
    Context context;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Holds the form between visits: the name sits in the city-name slot, the date text in the
     * state-name slot, the time text in the country-name slot, and the chosen place's label in the
     * region slot.
     */
    CityDetails kundaliModel;
    MoonSignActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_moon_sign, container, false);
        return rootView;
    }

    Preferences prefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host activity is not a MoonSignActivity.
        activity = (MoonSignActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already set context, which the fragment lifecycle ensures by
        // calling it before onCreate.
        prefs = Preferences.getInstance(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        scrollView = (ScrollView) view.findViewById(R.id.main_layout1);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        saveCheckBox = (CheckBox) view.findViewById(R.id.save_chek_box);
        emailEdit = (EditText) view.findViewById(R.id.et_email);
        advanceLayout = (LinearLayout) view.findViewById(R.id.kadvance_show);
        plusLayout = (LinearLayout) view.findViewById(R.id.kadvance_plus);
        toggleText = (TextView) view.findViewById(R.id.tv_skplusminus);
        TextView nameLabel = (TextView) view.findViewById(R.id.kudali_name_txt);
        TextView dobLabel = (TextView) view.findViewById(R.id.kundali_dob_txt);
        TextView cityLabel = (TextView) view.findViewById(R.id.kundali_city_txt);
        TextView emailLabel = (TextView) view.findViewById(R.id.kundali_email_txt);
        headingText = (TextView) view.findViewById(R.id.ks_heading_name_tv);
        headingImage = (ImageView) view.findViewById(R.id.ks_img_heading);
        unknownTimeCheckBox = (CheckBox) view.findViewById(R.id.dont_know_chbox);
        // The unknown-time checkbox stays hidden; loadFormData still ticks it when the stored time
        // is 00:00:00.
        unknownTimeCheckBox.setVisibility(View.GONE);
        nameEdit = (EditText) view.findViewById(R.id.ed_kname);
        dobText = (TextView) view.findViewById(R.id.tv_kdob);
        timeText = (TextView) view.findViewById(R.id.tv_kdobtime);
        cityText = (TextView) view.findViewById(R.id.tv_city_search);
        Button sbutton = (Button) view.findViewById(R.id.submit_btn);
        cityText.setOnClickListener(this);
        sbutton.setOnClickListener(this);
        advanceLayout.setOnClickListener(this);
        dobText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        plusLayout.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        nameLabel.setText(getString(R.string.IDS_Menu_Boy_Details_1));
        // City and date labels get a red asterisk to mark them required.
        setStarLabel(cityLabel, getString(R.string.IDS_Menu_City));
        setStarLabel(dobLabel, getString(R.string.IDS_enter_date_time));
        emailLabel.setText(getString(R.string.IDS_Menu_Astr_Details_10));
        // The bracketed plus or minus mirrors whether advanceLayout is open; onClick flips both
        // together.
        toggleText.setText("[ + " + getActivity().getString(R.string.IDS_Menu_Astr_Details_7) + " ]");
        // Each spinner has a single fixed option, and requestMoonSign does not read either
        // spinner.
        String[] ayan = {getString(R.string.IDS_N_C_Lahiri)};
        String[] charts = {getString(R.string.IDS_north_indian)};
        Spinner aySpin = (Spinner) view.findViewById(R.id.sp_ayan);
        Spinner chartSpin = (Spinner) view.findViewById(R.id.sp_chart);
        ArrayAdapter aySp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, ayan);
        ArrayAdapter chSp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, charts);
        aySpin.setAdapter(aySp);
        chartSpin.setAdapter(chSp);
        int[] scrnSize = AppUtils.getScreenSize(context);
        // Heading image is a square whose side is 18 percent of the first screen-size value; with
        // 1080 that is 1080*18/100 = 194 px after integer division.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(scrnSize[0] * 18 / 100,
                scrnSize[0] * 18 / 100);
        headingImage.setPadding(25, 25, 25, 25);
        headingImage.setLayoutParams(imgParams);
        // Heading text box is 76 by 9 percent of the same value, 820 by 97 px for 1080, pinned to
        // the right and centred vertically.
        RelativeLayout.LayoutParams headingParams = new RelativeLayout.LayoutParams(scrnSize[0] * 76 / 100,
                scrnSize[0] * 9 / 100);
        headingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headingText.setLayoutParams(headingParams);
        SpannableString content = new SpannableString(context.getString(R.string.IDS_Menu_newhome_2));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        headingText.setTypeface(null, Typeface.BOLD);
        headingText.setPadding(5, 5, 5, 5);
        headingText.setText(content);
        //cursor to be clickable in edittext
        emailEdit.setOnClickListener(this);

        // Touching the email field makes it focusable with a visible cursor; returning false lets
        // the EditText still handle the touch itself, so normal cursor placement keeps working.
        // The keyboard is hidden only when the input method reports it is not accepting text.
        emailEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailEdit.setCursorVisible(true);
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 2);
                }
                return false;
            }
        });
        //scroll to top
        scrollView.postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 50L);
        // input filter
        InputFilter filter = new InputFilter.LengthFilter(50);
        // Second email filter: accepts deletions and plain letters at once, otherwise rejects the
        // whole inserted chunk if any character has a disallowed type.
        InputFilter filter1 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // An empty source is a deletion; it must pass, or backspace would stop working.
                if (source.equals("")) {
                    return source;
                }

                // Letters and spaces pass at once without the per-character check.
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                // reject input containing surrogate pairs or other symbols (e.g. emoji)
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));

                    if (type == Character.SURROGATE || type == 28) {
                        return "";
                    }

                }

                return source;
            }
        };
        // Filters run in array order: the length cap trims input to 50 characters, then the symbol
        // check runs on what is left.
        emailEdit.setFilters(new InputFilter[]{filter, filter1});
        // A stored address from preferences pre-fills the field.
        String email = prefs.getString("EMAIL");
        if (prefs != null && email != null) {
            emailEdit.setText("" + email);
        }
        // Date and time default to now; day 9 of Calendar month 2 shows as '09-03-' followed by
        // the year, because Calendar months run 0 to 11.
        calendar = Calendar.getInstance();
        int hr = calendar.get(Calendar.HOUR_OF_DAY), min = calendar.get(Calendar.MINUTE), sec = calendar.get(Calendar.SECOND),
                y = calendar.get(Calendar.YEAR), mon = calendar.get(Calendar.MONTH), d = calendar.get(Calendar.DAY_OF_MONTH);
        NewMoonSignFragment.year = y;
        NewMoonSignFragment.month = mon;
        NewMoonSignFragment.day = d;
        dobText.setText(AppUtils.toTwoDigits(d) + "-" + AppUtils.toTwoDigits(mon + 1) + "-" + y);
        timeText.setText(AppUtils.toTwoDigits(hr) + ":" + AppUtils.toTwoDigits(min) + ":" + AppUtils.toTwoDigits(sec));
        hour = hr;
        minute = min;
        second = sec;
        nameEdit.setCursorVisible(true);
    }

    /**
     * Null is ignored, so a model already held is never cleared through this setter.
     */
    public void setKundaliModel(CityDetails kundaliModel) {
        if (kundaliModel != null) {
            this.kundaliModel = kundaliModel;
        }
    }

    /**
     * Appends a red asterisk through HTML font markup to mark a required field.
     */
    private void setStarLabel(TextView field, String normalText) {
        String starString = "<font color='red'> *</font>";
        field.setText(Html.fromHtml(normalText + starString));
    }

    @Override
    public void onResult(JSONObject response, String action) {
        dismissProgress();
        if (action.equalsIgnoreCase("GetPlanetSign")) {
            // Saving runs before the result screen starts and uses the form as it stands; the
            // reply is handed on as a JSON string extra named response.
            saveKundaliIfChecked();
            startActivity(new Intent(getActivity(), MoonSignResultActivity.class).putExtra("response", response.toString()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    public void dismissProgress() {
        // Any exception from cancel is swallowed, so a failed dismissal cannot break the reply
        // path.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies form text into kundaliModel, creating it when absent, so afterwards it is not null.
     * Location values are copied only when a place is set: getSunset goes to the timezone-name
     * slot, getSunrise to region, getMoonrise to display name and getMoonset to short name, the
     * same slots onResume fills.
     */
    public void saveToModel() {
        SunMoonTimes solar = SunMoonTimes.getInstance();
        if (kundaliModel == null) {
            kundaliModel = new CityDetails();
            kundaliModel.setCityName(nameEdit.getText().toString());
            kundaliModel.setStateName(dobText.getText().toString());
            kundaliModel.setCountryName(timeText.getText().toString());
            // As in requestMoonSign and onResume, a non-null getSunrise value marks that a place
            // has been chosen.
            if (solar.getSunrise() != null) {
                kundaliModel.setTimezoneName(solar.getSunset());
                kundaliModel.setLatitude(solar.getLatitude());
                kundaliModel.setLongitude(solar.getLongitude());
                kundaliModel.setRegion(solar.getSunrise());
                kundaliModel.setDisplayName(solar.getMoonrise());
                kundaliModel.setShortName(solar.getMoonset());
            }
        } else {
            kundaliModel.setCityName(nameEdit.getText().toString());
            kundaliModel.setStateName(dobText.getText().toString());
            kundaliModel.setCountryName(timeText.getText().toString());
            if (solar.getSunrise() != null) {
                kundaliModel.setTimezoneName(solar.getSunset());
                kundaliModel.setLatitude(solar.getLatitude());
                kundaliModel.setLongitude(solar.getLongitude());
                kundaliModel.setRegion(solar.getSunrise());
                kundaliModel.setDisplayName(solar.getMoonrise());
                kundaliModel.setShortName(solar.getMoonset());
            }
        }

    }

    /**
     * One dialog is reused across calls and the user cannot cancel it; it is not shown while the
     * activity is finishing, because showing a dialog on a finishing activity can fail.
     */
    public void showProgress() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_email:
                nameEdit.setCursorVisible(false);
                emailEdit.setCursorVisible(true);
                break;
            case R.id.ed_kname:
                // The name cursor is shown only once the field holds text.
                if (!nameEdit.getText().toString().equals("")) {
                    nameEdit.setCursorVisible(true);
                }
                break;
            case R.id.tv_kdob:
                nameEdit.setCursorVisible(false);
                // The keyboard is hidden first so it does not cover the picker.
                AppUtils.hideKeyboard(getActivity());
                showDatePicker();
                break;
            case R.id.tv_kdobtime:
                nameEdit.setCursorVisible(false);
                AppUtils.hideKeyboard(getActivity());
                showTimePicker();
                break;
            case R.id.tv_city_search:
                nameEdit.setCursorVisible(false);
                // Before leaving, state 2 and tab 0 are set for the location screen and the form
                // is saved, so onResume can rebuild it from kundaliModel on return.
                AppNavigator.getInstance().setState(2);
                KundliLocationActivity.selectedTab = 0;
                saveToModel();
                startActivity(new Intent(getActivity(), KundliLocationActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.submit_btn:
                validateAndSubmit();
                break;
            case R.id.kadvance_plus:
                // Toggles the advanced section and swaps the plus or minus in its label to match.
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
     * Static nested dialog with no link to the fragment instance, which is why it reads and writes
     * the date through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, yy, mm, dd);
            // The earliest date that can be picked is 1 January 1900, with the time of day taken
            // from now; the latest is the current moment.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, 1900);
            calendar1.set(Calendar.MONTH, 0);
            calendar1.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(calendar1.getTimeInMillis());
            Calendar calendar2 = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendar2.getTimeInMillis());
            if (Build.VERSION.SDK_INT >= 11) {
                // Calendar view is hidden so only the spinners show.
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
            }
            datePickerDialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // Opens on the last chosen date rather than today, overriding the values passed to the
            // constructor.
            datePickerDialog.updateDate(NewMoonSignFragment.year, NewMoonSignFragment.month, NewMoonSignFragment.day);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            NewMoonSignFragment.day = dayOfMonth;
            NewMoonSignFragment.month = month;
            NewMoonSignFragment.year = year;
            // Zero-pads the day and turns the 0-based month into a 1-based one: day 4 of month 2
            // gives '04-03-' followed by the year.
            String d = (dayOfMonth < 10 ? "" + 0 + dayOfMonth : "" + dayOfMonth);
            String m = (month + 1 < 10 ? "" + 0 + (month + 1) : "" + (month + 1));
            dobText.setText(d + "-" + m + "-" + year);
        }

    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        date.show(getFragmentManager(), getActivity().getString(R.string.IDS_Date_picker));
    }

    private void showTimePicker() {
        // The picker starts from the stored hour, minute and second; the callback updates both the
        // numbers and timeText, so the two stay in step.
        final TimePickerDialog dialog = new TimePickerDialog(getActivity(), 3,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hours, int min, int sec) {
                        hour = hours;
                        minute = min;
                        second = sec;
                        timeText.setText(AppUtils.toTwoDigits(hours) + ":" + AppUtils.toTwoDigits(min) + ":" + AppUtils.toTwoDigits(sec));
                    }
                }, hour, minute, second, true) {
        };
        dialog.show();
    }

    /**
     * Checks in order: date text present, then city text present, then email empty or valid. Each
     * failure shows a Snackbar on the field at fault and stops. With no network, the form is
     * swapped for the offline layout, with the waiting view shown and retry hidden, and no request
     * is made.
     */
    private void validateAndSubmit() {
        if (!TextUtils.isEmpty(dobText.getText().toString())) {
            if (TextUtils.isEmpty(cityText.getText().toString())) {
                cityText.setCursorVisible(true);
                Snackbar.make(cityText, getString(R.string.IDS_choose_birth_city), Snackbar.LENGTH_SHORT).show();
                return;

            } else {

                if (emailEdit.getText().toString().trim().length() == 0 ||
                        AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    // saveToModel runs before the request, so kundaliModel exists when the
                    // background save started from onResult uses it.
                    saveToModel();
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        requestMoonSign();
                    } else {
                        netLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }
                } else {
                    Snackbar.make(emailEdit, getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
                }

            }

        } else {
            Snackbar.make(dobText, getString(R.string.IDS_choose_birth_date), Snackbar.LENGTH_SHORT).show();

        }

    }

    /**
     * The request is built only when a location is set; without one the dialog closes. The month
     * is sent 1-based, so internal month 2 goes out as 3. With timeUnknown, the time is sent as
     * 00:00:00.
     */
    private void requestMoonSign() {
        // Progress shows before the location check, so the else branch must dismiss it again.
        showProgress();
        try {
            if (SunMoonTimes.getInstance().getSunrise() != null) {
                SunMoonTimes solar = SunMoonTimes.getInstance();
                String name = "";
                // AppUtils.collapseSpaces collapses runs of spaces in the name before it is sent.
                name = AppUtils.collapseSpaces(nameEdit.getText().toString());
                JSONObject bo = new JSONObject();
                bo.put("Name", name);
                bo.put("Year", year);
                bo.put("Month", month + 1);
                bo.put("Day", day);
                if (timeUnknown) {
                    bo.put("Hour", 0);
                    bo.put("Minute", 0);
                    bo.put("Second", 0);
                } else {
                    bo.put("Hour", hour);
                    bo.put("Minute", minute);
                    bo.put("Second", second);
                }
                // The getSunset value is sent as GeoId, along with the coordinates from the same
                // singleton.
                bo.put("GeoId", solar.getSunset());
                bo.put("Latitude", solar.getLatitude());
                bo.put("Longitude", solar.getLongitude());
                bo.put("PlanetName", "MOON");
                netRequest = new ApiService(this);
                // Passes this as the JsonCallback, so the reply arrives in onResult tagged
                // GetPlanetSign; the offline, waiting and retry views and the form are handed over
                // too.
                netRequest.sendRequest(1, "GetPlanetSign", bo, context, netLayout, waitingLayout, retryButton, scrollView);
            } else {
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds two slash-joined strings from the form and the location. The first,
     * name/date/time/geo id, uses the visible time and is MD5-hashed into the record key. The
     * second is the stored data; it adds coordinates, place label, getMoonrise and getMoonset
     * values, and uses 00:00:00 as time when timeUnknown. For name X, date 05-03-1990, time
     * 10:30:00 and geo id G, the key input is 'X/05-03-1990/10:30:00/G'.
     */
    private void saveKundaliIfChecked() {
        if (saveCheckBox.isChecked()) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("" + nameEdit.getText().toString().trim() + "/");
                sb.append("" + dobText.getText().toString().trim() + "/");
                StringBuffer sb2 = new StringBuffer();
                sb2.append("" + nameEdit.getText().toString().trim() + "/");
                sb2.append("" + dobText.getText().toString().trim() + "/");
                sb.append("" + timeText.getText().toString().trim() + "/");
                if (timeUnknown) {
                    sb2.append("00:00:00/");
                } else {
                    sb2.append("" + timeText.getText().toString().trim() + "/");
                }
                SunMoonTimes solar = SunMoonTimes.getInstance();
                // Unlike the data string, the key ends without a trailing slash.
                sb.append("" + solar.getSunset().trim());
                sb2.append("" + solar.getSunset().trim() + "/");
                sb2.append("" + solar.getLatitude() + "/");
                sb2.append("" + solar.getLongitude() + "/");
                sb2.append("" + solar.getSunrise() + "/");
                sb2.append("" + solar.getMoonrise() + "/");
                sb2.append("" + solar.getMoonset() + "/");
                String check = AppUtils.md5(sb.toString());
                saveKundali(check, sb2.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveKundali(String kundaliType, String data) {
        String record = prefs.getString("key_kundali");
        // The update path is taken only when a record exists in preferences and edit_db_record is
        // set; both flags are cleared afterwards, so the next save inserts.
        if (record != null && prefs.getBoolean("edit_db_record")) {
            if (!prefs.getBoolean("from_adapter")) {
                kundaliData = prefs.getString("key_kundali");
            }
            updateKundaliRecord(kundaliType, kundaliData, data);// update in db
            prefs.putBoolean("edit_db_record", false);
            prefs.putBoolean("from_adapter", false);
        } else {
            insertKundali(kundaliType, data);// insert in db
        }
    }

    /**
     * utime carries the existing record string and is passed to updateRow together with the new
     * data.
     */
    private void updateKundaliRecord(final String kundaliType, final String utime, final String kundaliData) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The shared database on MoonSignActivity is created on first use by either
                    // save path.
                    if (MoonSignActivity.database == null) {
                        MoonSignActivity.database = new AstrologyDatabase(context);
                    }
                    int id = MoonSignActivity.database.updateRow("kundali", "kundalitype", "kundalidata",
                            kundaliType, utime, kundaliData);
                    // kundaliModel is not null here because saveToModel ran before the request.
                    kundaliModel.setCityId(0);
                    if (id > 0)
                        return "present";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
            }
        }.execute();
    }

    private void insertKundali(final String kundaliType, final String kundaliData) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    if (MoonSignActivity.database == null) {
                        MoonSignActivity.database = new AstrologyDatabase(context);
                    }
                    int id = MoonSignActivity.database.insertIfNotExists("kundali", "kundalitype", "kundalidata",
                            kundaliType, kundaliData);
                    kundaliModel.setCityId(0);
                    if (id > 0)
                        return "inserted";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
            }
        }.execute();
    }

    /**
     * Refills the form from kundaliModel when one exists, parsing the stored 'dd-MM-yyyy' and
     * 'HH:mm:ss' texts back into the numeric fields; '05-03-1990' gives day 5, month 2, year 1990.
     * Text not in that form makes parseInt throw, and nothing here catches it.
     */
    private void loadFormData() {
        if (kundaliModel == null) {
            // Without a model only the city hint is set, and the defaults from onViewCreated stay.
            cityText.setHint(getString(R.string.IDS_Menu_Boy_Detail_7));
        } else {
            // The region slot holds the place label, so it goes back into the city field.
            cityText.setText(kundaliModel.getRegion());
            nameEdit.setText(kundaliModel.getCityName());
            dobText.setText(kundaliModel.getStateName());
            timeText.setText(kundaliModel.getCountryName());
            // A stored time of exactly 00:00:00 ticks the hidden unknown-time checkbox.
            if (kundaliModel.getCountryName().equalsIgnoreCase("00:00:00")) {
                unknownTimeCheckBox.setChecked(true);
            } else {
                unknownTimeCheckBox.setChecked(false);
            }
            //populate all form fields
            //state tag used for date with - separator
            String[] dArray = kundaliModel.getStateName().split("-");
            day = Integer.parseInt(dArray[0]);
            month = Integer.parseInt(dArray[1]) - 1;
            year = Integer.parseInt(dArray[2]);
            if (timeUnknown) {
                hour = 00;
                minute = 00;
                second = 00;
            } else {
                //countrytag used for time with : separator
                String[] timeArray = kundaliModel.getCountryName().split(":");
                hour = Integer.parseInt(timeArray[0]);
                minute = Integer.parseInt(timeArray[1]);
                second = Integer.parseInt(timeArray[2]);
            }
        }
        // With offset 2, a cached record overrides what the model filled in; the first
        // space-separated part of its date-time goes into the city field.
        if (SunMoonTimes.getInstance().getOffset() == 2) {
            AstroCacheUtil record = AstroCacheUtil.getCached();
            if (record != null) {
                String date[] = record.getDateTime().toString().split(" ");
                cityText.setText(date[0]);
                nameEdit.setText(record.getName());
                dobText.setText(record.getDate());
                timeText.setText(record.getTime());
                //extract dob
                String dob[] = record.getDate().split("-");
                day = Integer.parseInt(dob[0]);
                month = Integer.parseInt(dob[1]) - 1;
                year = Integer.parseInt(dob[2]);
                //extract time
                String time[] = record.getTime().split(":");
                hour = Integer.parseInt(time[0]);
                minute = Integer.parseInt(time[1]);
                second = Integer.parseInt(time[2]);
            }
        }
    }

    /**
     * EventBus delivers this only while the fragment is registered. It acts only on 'MoonSign',
     * and only when the offline layout is showing and the network is back, bringing the form into
     * view again.
     */
    @Subscribe
    public void onEvent(String msg) {
        if (msg.equalsIgnoreCase("MoonSign")) {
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
        // lastMessage is set to the same text that onEvent listens for.
        AppUtils.lastMessage = "MoonSign";
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        SunMoonTimes solar = null;
        // A chosen place updates the city text and, when a model exists, its location slots, so a
        // place picked on the location screen reaches the form.
        if (SunMoonTimes.getInstance().getSunrise() != null) {
            solar = SunMoonTimes.getInstance();
            cityText.setText(SunMoonTimes.getInstance().getSunrise());
            if (kundaliModel == null) {
            } else {
                kundaliModel.setTimezoneName(solar.getSunset());
                kundaliModel.setLatitude(Double.valueOf(solar.getLatitude()));
                kundaliModel.setLongitude(Double.valueOf(solar.getLongitude()));
                kundaliModel.setRegion(solar.getSunrise());
                kundaliModel.setDisplayName(solar.getMoonrise());
                kundaliModel.setShortName(solar.getMoonset());
                StringBuffer sb = new StringBuffer();
                sb.append("" + kundaliModel.getCityName().trim() + "/");
                sb.append("" + kundaliModel.getStateName().trim() + "/");
                sb.append("" + kundaliModel.getCountryName().trim() + "/");
                sb.append("" + kundaliModel.getTimezoneName().trim());
            }
        }
        // Runs after the location copy, so loadFormData puts the new region into the city field.
        loadFormData();
        String email = prefs.getString("EMAIL");
        if (prefs != null && email != null) {
            // A field the user has changed keeps its text; when it matches the stored address
            // ignoring case, it is set again to the stored form.
            if (!email.toString().equalsIgnoreCase(emailEdit.getText().toString().trim())) {
                emailEdit.setText("" + emailEdit.getText().toString());
            } else {
                emailEdit.setText("" + email);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps kundaliModel current for the next onResume.
        saveToModel();

    }
}
