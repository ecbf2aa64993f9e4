/*
 * Shows the panchang for one day in a fragment inside frame_container. It starts with today and
 * can switch to any date picked from a date dialog. onCreate reads today's day, month and year
 * from a formatted string and passes them to a new DayPanchangFragment. The calendar button seeds
 * the dialog fields with today and opens dialog id 1, and its listener builds a fresh fragment for
 * the chosen date and swaps it in through showPanchang. The banner ad pauses and resumes with the
 * activity, and the network receiver is registered in onCreate and unregistered in onDestroy under
 * the same API 24+ check, so the two always pair.
 */
package com.zenrivik.mpanchang.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.Marker;
import com.zenrivik.mpanchang.listener.StringCallback;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.DayPanchangFragment;
import com.zenrivik.mpanchang.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DayPanchangActivity extends BannerAdActivity implements View.OnClickListener {

    RelativeLayout backButton, calendarButton, locationButton;
    AdView adView;
    Context context;

    /**
     * Registered only on API 24 and above; see onCreate and onDestroy.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    DayPanchangFragment panchangFragment;
    public Marker panchangDetails;
    public StringCallback panchangInfo;
    /**
     * Taken from the "backstack" boolean extra in onCreate, and false when no extras are present;
     * it decides how onBackPressed leaves the screen.
     */
    boolean fromNotification;
    /**
     * The date currently shown, with month 1-based (1 to 12), whether parsed from the "MM" field
     * in onCreate or built as selectedMonth + 1 in onDateSet.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Seed values for the date dialog, with month 0-based as Calendar.MONTH returns it and as
     * DatePickerDialog expects; onCreateDialog reads them.
     */
    private int dialogYear;
    private int dialogMonth;
    private int dialogDay;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // DatePicker reports the month 0-based, so March arrives as 2 and is stored as 3 before
        // being copied into a new fragment; the shown fragment is replaced rather than changed in
        // place.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            day = selectedDay;
            month = selectedMonth + 1;
            year = selectedYear;

            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date selectedDate = new Date(selectedYear, selectedMonth, selectedDay);
            final String strMonth = simpleDateFormat.format(selectedDate);

            DayPanchangFragment dIobj = new DayPanchangFragment();
            dIobj.day = day;
            dIobj.month = month;
            dIobj.year = year;
            showPanchang(dIobj);
        }

    };

    /**
     * Differs from replaceFragment only in recording the new fragment in panchangFragment. Neither
     * adds the transaction to the back stack, so Back leaves the activity instead of returning to
     * an earlier date.
     */
    private void showPanchang(DayPanchangFragment mf) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container, mf);
            panchangFragment = mf;
            ft.commit();
    }


    public void replaceFragment(Fragment fm) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fm);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification: restart the home screen instead of returning
        if (fromNotification) {
            // finishAffinity closes this task's activities with the same affinity; Home is then
            // started in a new task with the "taptonotification" extra set.
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        // Runs on both branches, so the slide-out animation is applied either way.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                onBackPressed();
                break;
            }
            case R.id.caleadar_button: {
                // The seed is today on each tap, but a managed dialog is built by onCreateDialog
                // only on the first showDialog(1). Later calls reuse that dialog, and
                // onPrepareDialog here just calls super.
                Calendar calendar = Calendar.getInstance();
                dialogYear = calendar.get(Calendar.YEAR);
                dialogMonth = calendar.get(Calendar.MONTH);
                dialogDay = calendar.get(Calendar.DAY_OF_MONTH);
                showDialog(1);
                break;
            }

            case R.id.location_button: {
                startActivity(new Intent(context, LocationActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_panchang);
        context = this;
        // Without extras fromNotification keeps its default of false and Back behaves normally.
        if(getIntent() != null && getIntent().getExtras() != null) {
            fromNotification = getIntent().getExtras().getBoolean("backstack");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "DAY_PANCHANG_TOP");

        backButton = (RelativeLayout) findViewById(R.id.back_button);
        calendarButton = (RelativeLayout) findViewById(R.id.caleadar_button);
        locationButton = (RelativeLayout) findViewById(R.id.location_button);

        backButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        AppUtils.sendScreenView(this, getString(R.string.IDS_day_Panchang_SCREEN));
        panchangFragment = new DayPanchangFragment();
        final Calendar calendar = Calendar.getInstance();
        final Date now = new Date();
        // The string splits on "-" into four parts: day, month and year at indices 0 to 2 and the
        // weekday abbreviation at index 3. For example, a month field of "03" parses to 3, already
        // 1-based.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy-EEE");
        final String strMonth = simpleDateFormat.format(now.getTime());
        day = Integer.parseInt(strMonth.split("-")[0]);
        month = Integer.parseInt(strMonth.split("-")[1]);
        year = Integer.parseInt(strMonth.split("-")[2]);

        panchangFragment.day = day;
        panchangFragment.month = month;
        panchangFragment.year = year;
        // The fragment gets the whole formatted string, weekday abbreviation included, as its date
        // text.
        panchangFragment.dateText = strMonth;
        replaceFragment(panchangFragment);
    }

    /**
     * Only id 1 yields a dialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this.dateSetListener, this.dialogYear, this.dialogMonth, this.dialogDay);
                // Selectable range: 1 Jan 1767 to 31 Dec 2267
                Calendar minCal = Calendar.getInstance();
                // Both bounds start from the current time and only year, month and day are set, so
                // each bound keeps the current time of day.
                minCal.set(Calendar.YEAR, 1767);
                minCal.set(Calendar.MONTH, Calendar.JANUARY);
                minCal.set(Calendar.DAY_OF_MONTH, 1);
                Calendar maxCal = Calendar.getInstance();
                maxCal.set(Calendar.YEAR, 2267);
                maxCal.set(Calendar.MONTH, Calendar.DECEMBER);
                maxCal.set(Calendar.DAY_OF_MONTH, 31);
                ((DatePickerDialog) dialog).getDatePicker().setMinDate(minCal.getTimeInMillis());
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                // On API 11+ the calendar view is hidden so only the spinner pickers show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ((DatePickerDialog) dialog).getDatePicker().setCalendarViewShown(false);
                }
                ((DatePickerDialog) dialog).getDatePicker().setVerticalScrollBarEnabled(true);
                return dialog;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses the same version check as the registration, since unregistering a receiver that
            // was never registered throws IllegalArgumentException.
            context.unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onPause() {
        // The null check covers a pause reaching this method before onCreate has assigned adView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

}
