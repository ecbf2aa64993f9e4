/*
 * Hosts a horoscope screen with Daily and Monthly tabs, swapping HoroscopeDailyFragment or
 * MonthHoroscopeFragment into the match_layout container under a bottom banner ad. The calendar
 * button, visible only on the daily tab, opens a managed date picker. The picked date is checked
 * with AppUtils.isInAllowedWindow and forwarded to the horoscopeData listener. The shown tab is
 * mirrored in the static currentTab, and on API 24 and above a network-change receiver lives from
 * onCreate to onDestroy.
 */
package com.zenrivik.mpanchang.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.DateListener;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.HoroscopeDailyFragment;
import com.zenrivik.mpanchang.uiview.MonthHoroscopeFragment;
import com.zenrivik.mpanchang.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HoroscopeMainActivity extends BannerAdActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Static fields outlive the activity; currentTab is rewritten on every showFragment call.
     */
    public static TabLayout tabLayout;
    public static int currentTab;
    Context context;
    int position;
    RelativeLayout backButton;
    RelativeLayout selectlocationButton;
    RelativeLayout caleadarButton;
    TextView centerTitle;
    /**
     * Receives the picked date, with a 1-based month.
     */
    public DateListener horoscopeData;
    int day, year, month;
    Calendar cal;
    AdView adView;
    NetworkChangeReceiver receiver = new NetworkChangeReceiver();
    /**
     * Holds the first day of the last picked month and year; the picked day itself is not kept
     * here.
     */
    Calendar selectedDate = new GregorianCalendar();


    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int Year, int Month, int day) {
            selectedDate.set(Calendar.DATE, 1);
            selectedDate.set(Calendar.MONTH, Month);
            selectedDate.set(Calendar.YEAR, Year);
            // The picker's month is 0-based: it goes as is to the window check but plus one to the
            // listener, so a March pick arrives as Month 2 and is forwarded as 3.
            if (AppUtils.isInAllowedWindow(Year, Month, day)) {
                horoscopeData.onDateSet(Year, Month + 1, day);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, 1);
                Date tomorrow = cal.getTime();
                // An out-of-window pick shows a message naming tomorrow's date in dd-MMM-yyyy
                // form.
                showMessageDialog(String.format(getString(R.string.IDS_horoscope_validation_msg), sdf.format(tomorrow)));
            }

        }
    };

    private void showMessageDialog(String mesg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("" + mesg);
        // Non-cancelable, so the dialog closes only through its OK button.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        builder.show();
    }

    /**
     * Seeds the picker with today. showDialog builds the dialog through onCreateDialog only on
     * first use in this activity and reuses it afterward, so later calls keep the earlier seed.
     */
    private void showDatePicker() {

        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        showDialog(1);

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                cal = Calendar.getInstance();
                DatePickerDialog _date = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, pDateSetListener, year, month,
                        day);
                Calendar cl = Calendar.getInstance();
                // The earliest selectable day is fixed here; Calendar.MONTH is 0-based.
                cl.set(Calendar.YEAR, 2017);
                cl.set(Calendar.MONTH, 5);
                cl.set(Calendar.DAY_OF_MONTH, 21);

                _date.getDatePicker().setMinDate(cl.getTimeInMillis());
                // The latest selectable moment is now plus 86,400,000 ms (one day) plus 16,400,000
                // ms (about 4.6 hours), roughly 28.6 hours ahead; the int product stays well below
                // Integer.MAX_VALUE before it is added to the long.
                _date.getDatePicker().setMaxDate(cal.getTimeInMillis() + 60 * 60 * 24 * 1000 + 16400000);
                _date.getDatePicker().setVerticalScrollBarEnabled(true);

                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    // Hides the calendar pane so only the spinners show.
                    _date.getDatePicker().setCalendarViewShown(false);
                }
                return _date;
            default:
                return null;
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        Fragment fragment;
        // Reapplies the language and reloads the banner on every tab change; each switch creates a
        // new fragment instance, so fragment state is not kept between tabs.
        AppUtils.applyLanguage(context);
        loadBannerAd(context, adView, "HOROSCOPE_RESULT_BOTTOM");
        switch (position) {
            case 0:
                caleadarButton.setVisibility(View.VISIBLE);
                fragment = new HoroscopeDailyFragment();
                showFragment(fragment, false, position);
                AppUtils.sendEvent(context, "Horoscope Result", "Daily Horoscope");
                break;
            case 1:
                caleadarButton.setVisibility(View.GONE);
                fragment = new MonthHoroscopeFragment();
                showFragment(fragment, false, position);
                AppUtils.sendEvent(context, "Horoscope Result", "Month Horoscope");

                break;
            default:
                break;
        }

    }

    public void showFragment(Fragment fragment, boolean addToBackStack, int position) {
        currentTab = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.match_layout, fragment);
        // Flushes transactions already committed before this one is committed; commit itself still
        // runs asynchronously.
        getSupportFragmentManager().executePendingTransactions();

        transaction.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the daily fragment's static selected date so the next visit starts without the
        // previous pick.
        HoroscopeDailyFragment.selectedDate = null;
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_button:
                onBackPressed();
                // The slide animation is applied after onBackPressed has already called finish.
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                break;
            case R.id.caleadar_button:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscope_main);

        // Registered only on API 24 and above; onDestroy uses the same check so that register and
        // unregister stay paired.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        position = getIntent().getIntExtra("pos", 0);
        context = this;
        adView = (AdView) findViewById(R.id.ad_view);
        loadBannerAd(context, adView, "HOROSCOPE_RESULT_BOTTOM");
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        caleadarButton = (RelativeLayout) findViewById(R.id.caleadar_button);
        selectlocationButton = (RelativeLayout) findViewById(R.id.location_button);
        selectlocationButton.setVisibility(View.GONE);
        centerTitle = (TextView) findViewById(R.id.center_titleTV);
        centerTitle.setText(getString(R.string.IDS_Menu_Horoscope_1));
        backButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs_match);
        tabLayout.setSelectedTabIndicatorColor(
                getResources().getColor(R.color.colorPrimaryDark));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_daily)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.IDS_monthly)));
        // Adding the first tab selects it before the listener is attached, so no onTabSelected
        // fires; the daily fragment is therefore shown directly, and the listener is set only
        // afterward.
        Fragment fragment = new HoroscopeDailyFragment();
        showFragment(fragment, false, 0);
        tabLayout.setOnTabSelectedListener(this);
        caleadarButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(receiver);
        }

    }

    @Override
    protected void onResume() {
        // The banner is resumed here and paused in onPause, following the activity's lifecycle.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }


}
