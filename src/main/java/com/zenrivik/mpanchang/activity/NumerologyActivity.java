/*
 * Collects a name and a birth date, turns them into three numbers and opens
 * NumerologyResultactivity with them. setupDatePickers fills three spinners with a placeholder at
 * position 0 followed by the values, preselects today's date and registers this activity as their
 * listener. onItemSelected copies each choice into the shared day, month, year and *Choice fields.
 * A "don't know" checkbox disables the spinners and makes the listener store today's date instead.
 * On proceed, onClick checks the name; submitNumbers then derives the numbers through
 * DigitSumUtil, rejects a date that still has a placeholder chosen, and passes them as the extras
 * "lp_no", "dst_no" and "matur_no".
 */
package com.zenrivik.mpanchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.DigitSumUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NumerologyActivity extends BannerAdActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Spinner dayPicker;
    EditText nameEdt;
    /*Day month and year picked by user*/
    private int day, month, year;
    /**
     * Spinner positions of today's date, kept so that unchecking the checkbox can restore them.
     */
    private int yearPosition, monthPosition, dayPosition;
    /**
     * Last selected position of each spinner; 0 means the placeholder is still chosen, which
     * submitNumbers rejects unless dontKnow is set.
     */
    private int dayChoice, monthChoice, yearChoice;
    /**
     * Set from the "backstack" extra in onCreate; it changes what back does.
     */
    boolean fromBackStack;
    /**
     * True while the checkbox is checked; the spinner listener then stores today's date instead of
     * parsing the selection.
     */
    private boolean dontKnow;
    AdView adView;
    private void initViews() {
        adView = findViewById(R.id.ad_view);
        nameEdt = (EditText) findViewById(R.id.name_edt);
        Button proceedBtn = (Button) findViewById(R.id.proceed_btn);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back_button);
        TextView titleTextView = (TextView) findViewById(R.id.title_center_tv);
        TextView nameTxt = (TextView) findViewById(R.id.name_txt);
        TextView datetimeTxt= (TextView) findViewById(R.id.date_time_tv);

        proceedBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        titleTextView.setText(getString(R.string.numero_title));

        // A red asterisk is appended to the name label and the date label, rendered through
        // Html.fromHtml.
        String text = "<font color='red'> *</font>";
        nameTxt.setText( Html.fromHtml(getResources().getString(R.string.IDS_Menu_Boy_Details_1)+text));
        datetimeTxt.setText( Html.fromHtml(getResources().getString(R.string.IDS_Menu_Boy_Details_2)+text));

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLanguage(this);
        // The banner is loaded on every resume, after the language has been applied.
        loadBannerAd(this,adView,"NUMEROLOGY_MAIN_SCREEN");
    }

    private void setupDatePickers() {
        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        List<String> dayList = new ArrayList<>();

        // Calendar.MONTH is zero-based, so currentMonth is 0 for January; the month lookup below
        // adds one.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        int startYear = 1900;

        // Position 0 of the year list is the placeholder, so year y sits at position y - 1899:
        // 1900 at position 1, 2000 at position 101.
        for (int y = startYear; y <= currentYear; y++) {
            if (y == startYear) {
                yearList.add(getResources().getString(R.string.IDS_degree_yy));
            }
            yearList.add(Integer.toString(y));
        }

        // Position j of the day list holds day j, so positions 1 to 31 are days and 0 is the
        // placeholder; every month offers 31 days.
        for (int j = 0; j <= 31; j++) {
            if (j == 0)
                dayList.add(getResources().getString(R.string.IDS_degree_dd));
            else
                dayList.add(padTwoDigits(j));
        }

        // Months use the same layout: position k holds month k as two digits, "01" to "12".
        for (int k = 0; k <= 12; k++) {
            if (k == 0)
                monthList.add(getResources().getString(R.string.IDS_degree_mm));
            else
                monthList.add(padTwoDigits(k));
        }


        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_row, yearList);

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_row, dayList);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_row, monthList);

        dayPicker = (Spinner) findViewById(R.id.dd_spinner);
        final Spinner monthSpinner = (Spinner) findViewById(R.id.mm_spinner);
        final Spinner yearSpinner = (Spinner) findViewById(R.id.yy_spinner);

        yearSpinner.setAdapter(yearAdapter);
        dayPicker.setAdapter(dayAdapter);
        monthSpinner.setAdapter(monthAdapter);

        /*Select current date of user as default selected*/
        yearPosition = yearAdapter.getPosition(String.valueOf(currentYear));
        yearSpinner.setSelection(yearPosition);

        // The lookup string must match the padded list entries; in March currentMonth is 2, which
        // gives "03" and position 3.
        monthPosition = monthAdapter.getPosition(
                (currentMonth + 1) < 10 ? "0" + String.valueOf(currentMonth + 1) : String.valueOf(currentMonth + 1));

        monthSpinner.setSelection(monthPosition);

        // Day 5 becomes "05" and maps to position 5.
        dayPosition = dayAdapter.getPosition(
                (currentDay < 10) ? "0" + String.valueOf(currentDay) : String.valueOf(currentDay));

        dayPicker.setSelection(dayPosition);

        dayPicker.setOnItemSelectedListener(this);
        monthSpinner.setOnItemSelectedListener(this);
        yearSpinner.setOnItemSelectedListener(this);

        CheckBox dontKnowChbox = (CheckBox) findViewById(R.id.dont_know_chbox);
        dontKnowChbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // dontKnow is set before the selections are reset, so onItemSelected sees the flag
                // when it handles position 0 and stores today's date instead of returning early on
                // the placeholder.
                if (isChecked){
                    dontKnow = true;
                    dayPicker.setEnabled(false);
                    monthSpinner.setEnabled(false);
                    yearSpinner.setEnabled(false);

                    dayPicker.setBackground(getResources().getDrawable(R.drawable.field_unselected));
                    monthSpinner.setBackground(getResources().getDrawable(R.drawable.field_unselected));
                    yearSpinner.setBackground(getResources().getDrawable(R.drawable.field_unselected));

                    yearSpinner.setSelection(0);
                    monthSpinner.setSelection(0);
                    dayPicker.setSelection(0);
                }else {
                    // Clearing the flag first makes the listener parse the restored positions as a
                    // real date again.
                    dontKnow=false;
                    dayPicker.setEnabled(true);
                    monthSpinner.setEnabled(true);
                    yearSpinner.setEnabled(true);
                    dayPicker.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    monthSpinner.setBackground(getResources().getDrawable(R.drawable.all_bg));
                    yearSpinner.setBackground(getResources().getDrawable(R.drawable.all_bg));

                    yearSpinner.setSelection(yearPosition);
                    monthSpinner.setSelection(monthPosition);
                    dayPicker.setSelection(dayPosition);
                }
            }
        });
    }

    /**
     * Left-pads to two digits: 7 gives "07" and 12 gives "12". These strings must match what the
     * position lookups in setupDatePickers build.
     */
    private String padTwoDigits(int value) {
        if (value < 10)
            return String.format("0%s", Integer.toString(value));

        return Integer.toString(value);
    }

    private void submitNumbers() {
        //Read the name and date of birth
        String userName = nameEdt.getText().toString();

        int userDayOfBirth = day;
        int userMonthOfBirth = month;
        int userYearOfBirth = year;

        //Using DigitSumUtil to calculate individual analysis data
        int lifePath = DigitSumUtil.nameToNumber(userName);
        // The parts are joined without padding or separators, so 5 March 1990 becomes "531990".
        String userDOB = "" + userDayOfBirth + userMonthOfBirth + userYearOfBirth;
        int destinity = DigitSumUtil.reduceDigits(userDOB);
        // The maturity input is the two numbers written side by side; for example, 7 and 3 give
        // "73".
        int maturity = DigitSumUtil.reduceDigits("" + lifePath + destinity);

        // Any spinner left on the placeholder blocks navigation unless the checkbox is checked. In
        // that case the numbers computed above are discarded.
        if ((dayChoice == 0 && !dontKnow) || (monthChoice == 0 && !dontKnow) || (yearChoice == 0 && !dontKnow)) {
            Snackbar.make(dayPicker, getString(R.string.valid_date),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(NumerologyActivity.this,
                NumerologyResultactivity.class).putExtra("lp_no", lifePath)
                .putExtra("dst_no", destinity)
                .putExtra("matur_no", maturity)
        );
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


    }

    //method to check edittext is not empty
    public boolean isNotBlank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        return s != null && !s.isEmpty() && !s.trim().isEmpty();
    }

    @Override
    public void onBackPressed() {
        // When opened with "backstack" set, back finishes this task's activities and starts Home
        // in a new task with "taptonotification" set.
        if(fromBackStack){
            finishAffinity();
            startActivity(new Intent(NumerologyActivity.this,Home.class).putExtra("taptonotification",true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        } else{
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.proceed_btn:

                // An empty name and a whitespace-only name get different messages. Only a name
                // with some non-space character reaches submitNumbers.
                if (nameEdt.getText().toString().length() == 0) {
                    Snackbar.make(nameEdt, getString(R.string.IDS_Menu_Kundali_2),
                            Snackbar.LENGTH_SHORT).show();
                    break;
                } else if (isNotBlank(nameEdt.getText().toString())) {
                    submitNumbers();
                } else {
                    Snackbar.make(nameEdt, getString(R.string.IDS_Menu_Kundali_3),
                            Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numero);
        if ((getIntent() != null && getIntent().getExtras() != null)) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        }
        initViews();
        setupDatePickers();

        Astromux.appKey = "0";

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // One listener serves all three spinners; the view id decides which field is updated.
        Spinner spinnerView = (Spinner) adapterView;
        String item = (String) adapterView.getSelectedItem();
        switch (spinnerView.getId()) {
            case R.id.dd_spinner:
                dayChoice = position;
                if (!dontKnow){
                    if (position == 0) {
                        // Returning on the placeholder keeps the previous value of day. dayChoice
                        // is already 0, though, so submitNumbers still rejects the date.
                        return;
                    } else {
                        day = Integer.parseInt(item);
                    }
                }else {
                    day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }
                break;
            case R.id.mm_spinner:
                monthChoice = position;
                if (!dontKnow){
                if (position == 0)
                    return;
                else {
                    month = Integer.parseInt(item);

                }
                }else  {
                    // Calendar.MONTH is zero-based, so one is added to match the values 1 to 12
                    // parsed from the list.
                    month = Calendar.getInstance().get(Calendar.MONTH);
                    month = month+1;
                }
                break;

            case R.id.yy_spinner:
                yearChoice = position;
                if (!dontKnow) {
                    if (position == 0) {
                        return;
                    } else {
                        year = Integer.parseInt(item);
                    }
                }else {
                    year = Calendar.getInstance().get(Calendar.YEAR);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
