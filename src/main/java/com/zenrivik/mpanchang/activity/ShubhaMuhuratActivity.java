/*
 * Hosts four muhurat tabs: Choghadiya, Gowri Panchangam, Shubha Hora and Rahu Kaal. Each tab
 * change swaps in a fresh fragment, ShubhaMuhuratFragment for the first three and
 * RahukalamFragment for the last, and records an analytics event. Static fields (the tab bar, the
 * selected tab and six result caches) are shared beyond this instance; the caches are created only
 * if still null, so their contents survive when the activity is recreated. onCreate stores today's
 * date in panchangDate and in ShubhaMuhuratFragment.currentDateString. A date picked in the
 * calendar dialog is passed to calendarController, which must be assigned before a date is chosen.
 */
package com.zenrivik.mpanchang.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.ChoghadiyaData;
import com.zenrivik.mpanchang.model.DateListener;
import com.zenrivik.mpanchang.model.DateObject;
import com.zenrivik.mpanchang.model.GowriData;
import com.zenrivik.mpanchang.model.HoraResponse;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.RahukalamFragment;
import com.zenrivik.mpanchang.uiview.ShubhaMuhuratFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ShubhaMuhuratActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    public static TabLayout tabLayout;
    /**
     * Caches keyed by string and created lazily in onCreate. Because they are static, entries
     * added by any instance remain for the life of the process.
     */
    public static HashMap<String, ChoghadiyaData> choghadiyaMap;
    public static HashMap<String, GowriData> gowriMap;
    public static HashMap<String, HoraResponse> horaMap;
    public static HashMap<String, ChoghadiyaData> choghadiyaLocationMap;
    public static HashMap<String, GowriData> gowriLocationMap;
    public static HashMap<String, HoraResponse> horaLocationMap;
    private Preferences prefManager;
    Context context;
    /**
     * Set from the tab position inside onTabSelected before the new fragment is created, and reset
     * to 0 in onCreate.
     */
    public static int selectedTab;
    RelativeLayout calendarButton,backButton,locationButton;
    private TextView titleTextView;
    /**
     * Date shown in the picker; all zeros means no date yet, which showDatePicker takes as a cue
     * to load today.
     */
    int day, month, year, dayOfWeek;
    /**
     * Registered in onCreate and unregistered in onDestroy, both only on Android N and later, so
     * the two checks must stay in step.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    Calendar calendar = Calendar.getInstance();
    String [] tabTitles;
    /**
     * True when launched with the "backstack" extra; this changes how back navigation behaves.
     */
    boolean fromBackstack;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ShubhaMuhuratActivity.this.year = year;
            ShubhaMuhuratActivity.this.day = dayOfMonth;
            // The picker reports months from 0, so the value is shifted to 1-12 before being
            // stored and passed to calendarController.
            ShubhaMuhuratActivity.this.month = monthOfYear + 1;
            calendarController.onDateSet(ShubhaMuhuratActivity.this.year, ShubhaMuhuratActivity.this.month, ShubhaMuhuratActivity.this.day);
        }
    };

    private void setupViews() {
        backButton=(RelativeLayout)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        this.titleTextView=(TextView)findViewById(R.id.center_titleTV);
        titleTextView.setText(R.string.IDS_Menu_Muhurat);

        tabLayout = (TabLayout) findViewById(R.id.sm_tabs);
        calendarButton=(RelativeLayout)findViewById(R.id.caleadar_button);
        locationButton=(RelativeLayout)findViewById(R.id.location_button);

        calendarButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);


        // Adds exactly four tabs from tabTitles, so onCreate must fill tabTitles with four entries
        // before setupViews runs.
        for(int i = 0; i <= 3; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
        // Tab 0 is selected before the listener is attached, so no onTabSelected fires here; the
        // first fragment is shown directly below.
        tabLayout.getTabAt(0).select();
        tabLayout.setOnTabSelectedListener(this);

        // For Hindi, tabs are fixed and fill the width instead of using the layout's default mode
        // and gravity.
        if (prefManager.getString("LANGUAGE_CONSTANT") != null && prefManager.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        Fragment fragment=new ShubhaMuhuratFragment();
        showFragment(fragment,false);


    }

    private void showDatePicker() {
        calendar = Calendar.getInstance();
        // Loads today only on first use; afterwards the last picked values are reused.
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        if(day == 0 && month == 0 && year == 0)
        {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }
        // Opens the activity-managed dialog built in onCreateDialog for id 1.
        showDialog(1);
    }

    public DateListener calendarController;
    public DateObject panchangDate;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ShubhaMuhuratFragment mFragment;
        RahukalamFragment rFragment;
        // The assignment to selectedTab runs before the fragment is built, so it already holds the
        // new position while that fragment is created.
        switch (selectedTab = tab.getPosition()) {
            case 0:
                mFragment = new ShubhaMuhuratFragment();
                showFragment(mFragment, false);
                AppUtils.sendEvent(context, "Muhurat Screen", "Choghadiya");
                break;
            case 1:
                mFragment = new ShubhaMuhuratFragment();
                showFragment(mFragment, false);
                AppUtils.sendEvent(context, "Muhurat Screen", "Gowri Panchangam");
                break;
            case 2:
                mFragment = new ShubhaMuhuratFragment();
                showFragment(mFragment, false);
                AppUtils.sendEvent(context, "Muhurat Screen", "Shubha Hora");
                break;
            case 3:
                rFragment=new RahukalamFragment();
                showFragment(rFragment, false);
                AppUtils.sendEvent(context, "Muhurat Screen", "Rahu kaal");
                break;
            default:
                break;

        }
    }

    /**
     * Replaces whatever is in sm_frame_container. It is added to the back stack only when
     * backstack is true, and every call here passes false.
     */
    public void showFragment(Fragment fragment, boolean backstack){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(backstack) fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.replace(R.id.sm_frame_container, fragment);
        // Flushes any earlier queued transactions before this one is committed.
        getSupportFragmentManager().executePendingTransactions();
        fragmentTransaction.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onBackPressed() {
        // When opened with the "backstack" extra, the whole task is closed and Home is started in
        // a new task with "taptonotification" set; otherwise normal back handling applies.
        if (fromBackstack) {
            finishAffinity();
            //open Home of app.
            Intent intent = new Intent(this, Home.class);
            startActivity(intent.putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.caleadar_button:
                showDatePicker();
                break;
            case R.id.location_button:
               Intent intent=new Intent(context, LocationActivity.class);
               startActivity(intent);
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shubha_muhurat);
        context = this;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Missing intent or extras leave fromBackstack false.
            fromBackstack = getIntent().getExtras().getBoolean("backstack");
        }
        prefManager = Preferences.getInstance(context);
        tabTitles = new String[]{ getString(R.string.IDS_Menu_Choghadiya), getString(R.string.IDS_Menu_Gowri_Panchang),
                getString(R.string.IDS_Menu_Shubha_Hora),getString(R.string.IDS_Menu_Rahu_Kaal) };
        setupViews();
        selectedTab = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (choghadiyaMap == null) {
            choghadiyaMap = new HashMap<>();
        }
        if (gowriMap == null) {
            this.gowriMap = new HashMap();
        }
        if (horaMap == null) {
            this.horaMap = new HashMap();
        }
        if (choghadiyaLocationMap == null) {
            this.choghadiyaLocationMap = new HashMap();
        }
        if (gowriLocationMap == null) {
            this.gowriLocationMap = new HashMap();
        }
        if (horaLocationMap == null) {
            this.horaLocationMap = new HashMap();
        }

        panchangDate = new DateObject();

        // Today's date is formatted as MM-dd-yyyy and split on '-', so index 0 is month (1-12), 1
        // is day and 2 is year.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        Date date=new Date();
        String currentdate= sdf.format(date.getTime());
        int yy, mm,dd;
        mm = Integer.parseInt(currentdate.split("-")[0]);
        dd = Integer.parseInt(currentdate.split("-")[1]);
        yy = Integer.parseInt(currentdate.split("-")[2]);


        // The header reads as full month name, year, then weekday name.
        SimpleDateFormat headerDateFormat = new SimpleDateFormat("MMMM yyyy EEEE");
        String dateHeader = headerDateFormat.format(date.getTime());
        ShubhaMuhuratFragment.currentDateString = currentdate;

        panchangDate.setHeader(dateHeader);
        panchangDate.setDay(dd);
        panchangDate.setMonth(mm);
        panchangDate.setYear(yy);

        AppUtils.sendScreenView(this, "Shubha Muhurat SCREEN");

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog. It opens on the stored year, month and day and is limited to
        // 1 January 1767 through 31 December 2267.
        if (id == 1) {
            DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
            final Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.YEAR, 1767);
            c1.set(Calendar.MONTH, Calendar.JANUARY);
            c1.set(Calendar.DAY_OF_MONTH, 1);

            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, 2267);
            c.set(Calendar.MONTH, Calendar.DECEMBER);
            c.set(Calendar.DAY_OF_MONTH, 31);
            dialog.getDatePicker().setMinDate(c1.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            if (android.os.Build.VERSION.SDK_INT >= 11)
                dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getDatePicker().setVerticalScrollBarEnabled(true);
            return dialog;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Clears the static tab bar only if it still points to this instance's view, so a newer
        // instance's reference is not wiped.
        if (tabLayout == findViewById(R.id.sm_tabs)) {
            tabLayout = null;
        }
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(this.networkReceiver);
        }
    }
}
