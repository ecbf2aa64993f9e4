/*
 * Shows a saved kundli's divisional charts in six swipeable tabs, with a side drawer for
 * navigation and sharing and a paid-report button. onCreate gives up and opens the splash screen
 * when the kundli session has no data. Otherwise it fills the header from AstroCacheUtil and
 * builds the pager, the tabs and the drawer, then loads the report pricing. Pricing comes from a
 * stored country code and a product catalog. These come from a cached holder, from ApiService, or
 * later through onProductLoaded. Both must be present before the button is labelled.
 */
package com.zenrivik.mpanchang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.ProductListener;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.ShareHelper;
import com.zenrivik.mpanchang.model.productcatalog.IN;
import com.zenrivik.mpanchang.model.productcatalog.KundaliPrice;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.AshtakvargaFragment;
import com.zenrivik.mpanchang.uiview.VargaBasicFragment;
import com.zenrivik.mpanchang.uiview.VimshottariDashaFragment;
import com.zenrivik.mpanchang.uiview.KundliChartFragment2;
import com.zenrivik.mpanchang.uiview.LaganChartFragment;
import com.zenrivik.mpanchang.uiview.KundliChartFragment3;
import com.zenrivik.mpanchang.uiview.PrastharaVargasFragment;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VargaActivity extends BannerAdActivity implements NavigationView.OnNavigationItemSelectedListener,TabLayout.OnTabSelectedListener,
        View.OnClickListener,ProductListener {

     ViewPager viewPager;
    public static TabLayout tabLayout;
    Context context;
    Toolbar toolbar;
     DisplayMetrics displayMetrics;
    ShareHelper shareHelper;
    AdView adView;
    private int screenHeight;
    private int screenWidth;
    NetworkChangeReceiver networkReceiver=new NetworkChangeReceiver();
    private String reportAmount;
    Preferences prefs;
    Button reportButton;
    String countryCode;
    String kundaliPrice;
    private int kundaliType;
    private boolean exitToAstrology;
    private boolean editRequested;
    DrawerLayout drawerLayout;
    private ApiService packageService;
    private ProductCatalogResponse productCatalog;

    /**
     * Serves one new fragment per tab; titles and the cases in getItem(int) must stay in the same order
     * and count (six).
     */
    public class VargaPagerAdapter extends FragmentPagerAdapter {
         /**
          * Only assigned in the constructor and never read by the adapter.
          */
         int pageIndex;
         /**
          * Built when the adapter is constructed, so the getString calls use the activity's
          * resources at that moment; getCount returns this array's length.
          */
         String[] titles={getString(R.string.basic),getString(R.string.lagna),
                 getString(R.string.IDS_Menu_Shubhhora_5),getString(R.string.IDS_navma),
                 getString(R.string.ashtakvarga),getString(R.string.prastharashtakvarga)};
        public VargaPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            pageIndex = pageIndex;
        }
        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position,
            // so each case runs once per page. Each case also reloads the banner ad, so creating a
            // page refreshes the ad.
            switch(position){
                case 0:
                    showBannerAd();
                    return new VargaBasicFragment();
                case 1:
                    showBannerAd();
                    return new LaganChartFragment();
                case 2:
                    showBannerAd();
                    return new KundliChartFragment2();
                case 3:
                    showBannerAd();
                    return new KundliChartFragment3();
                case 4:
                    showBannerAd();
                    return new AshtakvargaFragment();
                case 5:
                    showBannerAd();
                    return new PrastharaVargasFragment();
                // Not reached while getCount stays at six; a null fragment here would make the
                // adapter fail.
                default:
                    return null;
            }
        }



        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
    /**
     * Turns "dd-MM-yyyy" or "dd/MM/yyyy" into "day localizedMonth, year" by reading the pieces of
     * Date.toString(), which has the form "EEE MMM dd HH:mm:ss zzz yyyy". For example,
     * "05-03-1990" becomes "05/03/1990", prints as "Mon Mar 05 00:00:00 ... 1990", and gives "05 "
     * + localized "Mar" + ", 1990". If parsing fails, an empty string is returned.
     */
    private String formatDate(String date){
        date=date.replaceAll("-","/");
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        Date date1;
        String finalDate="";
        try {
            date1=sdf.parse(date);
            // Index 1 is the English month abbreviation, index 2 the day and index 5 the year.
            String[] s =date1.toString().split("\\s");
            finalDate=s[2]+" "+AppUtils.getLocalizedMonth(context,s[1])+", "+s[5];
        }catch(ParseException e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return finalDate;
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * Only the IN regional price object is handled; any other type leaves the button text
     * unchanged. The offer price is kept in reportAmount so that openReport can pass it on as
     * "k_amount".
     */
    private void showReportPrice(Object kundliReport) {
        if (kundliReport == null)
            return;
        if (kundliReport instanceof IN) {
            IN in = (IN) kundliReport;
            String k_amount = in.getOfferPrice();
            reportAmount=k_amount;
            k_amount = context.getString(R.string.Rs) + " " + k_amount;
            reportButton.setText(String.format(context.getString(R.string.IDS_get_report), k_amount));
            return;
        }
    }

    /**
     * Two stages. With no stored country code and a connection, it only asks for the country code,
     * and only when a non-zero gid is stored. Otherwise it uses the catalog already held in
     * ProductCatalogHolder. If there is none and the device is online, it fetches the price list.
     * The button is labelled straight away only when both the catalog and the country code are
     * known.
     */
    private void loadKundaliPackages() {
        int gid=prefs.getInt("gid");
        countryCode=prefs.getString("country_code");
        boolean isOnline=AppUtils.isNetworkAvailable(context);
        // When offline with no country code, the else branch runs, but the label condition below
        // still needs a country code, so the button stays as laid out.
        if(countryCode==null&&isOnline){
            if (gid != 0) {
                packageService.fetchCountryCode("" + gid, context);
            }

        }
        else {
            productCatalog =ProductCatalogHolder.getInstance().getResponse();
            if(productCatalog==null&&isOnline)
            {
                productCatalog= packageService.fetchPriceList(context);
            }
            else if(productCatalog!=null&&countryCode!=null)
                updateReportButton();
        }
    }

    /**
     * Callback from the product listener once a catalog arrives. updateReportButton reads
     * countryCode, so this path needs the country code to be set already.
     */
    @Override
    public void onProductLoaded(ProductCatalogResponse product) {
        productCatalog = product;
        updateReportButton();
    }
    //////////////////////////////////Navigation Drawer///////////////////////////////////////
    private void setupNavigationDrawer(){
        NavigationView navigationView;

        ImageView navigationIcon = (ImageView) findViewById(R.id.kundali_menu);
        LinearLayout kundaliHome = (LinearLayout) findViewById(R.id._kundali_home_ll);
        LinearLayout kundaliBasic = (LinearLayout) findViewById(R.id.kundali_basic_ll);
        LinearLayout kundaliDasha = (LinearLayout) findViewById(R.id.kundali_dasha_ll);
        LinearLayout k_shodhdash = (LinearLayout) findViewById(R.id.kundali_shodashvarga_ll);
        LinearLayout k_aboutpcvark = (LinearLayout) findViewById(R.id.k_aboutpcvark_ll);
        // The edit row's label and icon depend on kundaliType, so kundaliType must be read from
        // AstroCacheUtil before this method runs.
        View editKundali = findViewById(R.id.kundali_edit_ll);
        editKundali.setOnClickListener(this);
        findViewById(R.id._kundali_home_ll).setOnClickListener(this);

        /////////////////////////////Edit Kundali /////////////////////////////////////
        final TextView edit_kundali_text = (TextView) findViewById(R.id.edit_kundali_text);
         final ImageView icon=(ImageView)findViewById(R.id.kundali_varga_navi_icon);
         // Types 0 and 2 offer editing of the kundli data; any other type offers a return to
         // kundli matching, and onClick treats the edit row to match.
         if(kundaliType==0||kundaliType==2){
             edit_kundali_text.setText(getResources().getString(R.string.edit_kundali_data));
              icon.setImageResource(R.drawable.sidebar_icon_10);
         }
        else {
             edit_kundali_text.setText(getResources().getString(R.string.IDS_Back_to_kundali_match));
              icon.setImageResource(R.drawable.sidebar_icon_9);
         }
        navigationIcon.setOnClickListener(this);
        kundaliHome.setOnClickListener(this);
        kundaliBasic.setOnClickListener(this);
        kundaliDasha.setOnClickListener(this);
        k_aboutpcvark.setOnClickListener(this);
        navigationIcon.setOnClickListener(this);
        k_shodhdash.setOnClickListener(this);

        /////////////////////////////Share Links//////////////////////
        LinearLayout rating = (LinearLayout) findViewById(R.id.kundali_rating_ll);
        ImageView facebook = (ImageView) findViewById(R.id.kundali_facebook_link);
        ImageView whatsApp = (ImageView) findViewById(R.id.kundali_whatsapp_link);
        ImageView message = (ImageView) findViewById(R.id.kundali_message_link);
        ImageView copyLink = (ImageView) findViewById(R.id.kundali_share_link);

        rating.setOnClickListener(this);
        facebook.setOnClickListener(this);
        whatsApp.setOnClickListener(this);
        message.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        //Setting up the Navigation Drawer
        drawerLayout=(DrawerLayout)findViewById(R.id.kundali_drawer);
        // A transparent scrim keeps the chart content from being dimmed while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        toolbar=(Toolbar)findViewById(R.id.kundali_custm_toolbar);
        final android.support.v7.app.ActionBarDrawerToggle drawerToggle=new android.support.v7.app.ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView,slideOffset);
            }
            // Resets the drawer's scroll view to the top so it opens at its first row next time.
            // Any exception, such as no scroll view being found, is caught and only printed.
            @Override
            public void onDrawerClosed(View drawerView) {
                ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
                try {
                    scrollview.scrollTo(0, scrollview.getTop());
                }
                catch (Exception e)
                {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The toggle's own indicator is turned off and a custom menu icon is shown instead; the
        // drawer is opened by the kundali_menu click through toggleDrawer.
        toolbar.setNavigationIcon(R.drawable.menu);
        drawerToggle.setDrawerIndicatorEnabled(false);
        navigationView=(NavigationView)findViewById(R.id.kundali_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab switch requests a fresh banner ad, in addition to the request made when a page
        // fragment is first created.
        showBannerAd();
    }

    /**
     * Needs context and displayMetrics to be assigned first; onCreate sets both before calling it.
     * The pixel sizes feed the header text sizing.
     */
    public void loadDisplayMetrics()
    {
       ( (WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth=displayMetrics.widthPixels;
    }
    public void showBannerAd(){
        adView=(AdView)findViewById(R.id.ad_view);
        loadBannerAd(context,adView, "KUNDALIMATCH_RESULT_TOP");
    }
    @Override
    public void onBackPressed() {
        // An edit request only sets the edit flag before closing. The astrology module is reopened
        // with CLEAR_TOP only when the screen was started with "EXIT" set and no edit was
        // requested.
        if(editRequested)
        prefs.putBoolean("edit_db_record",true);
        else if(exitToAstrology)
        {
            startActivity(new Intent(getApplicationContext(),AstrologyModuelActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.onBackPressed();
        // The reverse slide animation follows super.onBackPressed so that it applies to this
        // screen's exit.
        overridePendingTransition(R.anim.slide_from_leftt,R.anim.slide_to_rightt);
        prefs.putBoolean("edit_db_record",true);
    }
    @Override
    public void onClick(View v) {
        // Cases that end with break fall through to closeDrawer below; cases that return leave the
        // drawer as it is.
        switch (v.getId()) {

            case R.id.kundali_edit_ll: {
                AppUtils.refreshContext(context);
                // Type 0 marks the record for editing and then closes through onBackPressed. Type
                // 2 also opens SingleKundliActivity with "close_when_edit" and finishes this
                // screen. Other types skip both blocks and just go back.
                if (kundaliType == 0) {
                    SunMoonTimes.getInstance().setOffset(1);
                    prefs.putBoolean("edit_db_record", true);
                    editRequested=true;
                }
                if (kundaliType == 2) {
                    editRequested=true;
                    prefs.putBoolean("edit_db_record", true);
                    SunMoonTimes.getInstance().setOffset(2);
                    startActivity(new Intent(this, SingleKundliActivity.class).putExtra("close_when_edit", true));
                    finish();
                }
                onBackPressed();

            }
            break;
            case R.id.kundali_menu:
                slideTransition();
                toggleDrawer();
                return;
            case R.id._kundali_home_ll:
                AppUtils.refreshContext(context);
                startActivity(new Intent(this, Home.class));
                AppUtils.sendEvent(context,"Kundali Navigation","Navi_Home");
                onBackPressed();
                break;
            case R.id.kundali_basic_ll:
                slideTransition();
                break;
            case R.id.kundali_dasha_ll:
                AppUtils.refreshContext(context);
                // Resets the dasha drill-down depth before the dasha screen opens, so it starts at
                // its top level.
                VimshottariDashaFragment.dashaDepth=-1;
                startActivity(new Intent(this, DashaActivity.class));
                slideTransition();
                AppUtils.sendEvent(context,"Kundali Navigation","Navi_Dasha");
                break;
            case R.id.kundali_shodashvarga_ll:
                AppUtils.refreshContext(context);
                startActivity(new Intent(this, KundliResultActivity.class));
                AppUtils.sendEvent(context,"Kundali Navigation","Navi_Shodashvarga");
                slideTransition();
                break;
            case R.id.k_aboutpcvark_ll:
                AppUtils.refreshContext(context);
                startActivity(new Intent(context, AboutZenrivik.class).putExtra("about", 1));
                slideTransition();
                break;
            case R.id.kundali_rating_ll:
                shareHelper.rateApp();
                AppUtils.sendEvent(context,"Kundali Navigation","RateUs App");
                return;
            case R.id.kundali_facebook_link:
                shareHelper.shareOnFacebook();
                return;
            case R.id.kundali_whatsapp_link:
                shareHelper.shareOnWhatsApp();
                return;
            case R.id.kundali_message_link:
                shareHelper.shareViaMessage();
                return;
            case R.id.kundali_share_link:
                shareHelper.shareLink();
                return;
            // The report button shares this listener; it opens the report flow without touching
            // the drawer.
            case R.id.report_layout:
                openReport();
                return;
            default:
                return;

        }

        closeDrawer();
    }
    private void slideTransition(){
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
    /**
     * Looks the drawer up again rather than using the drawerLayout field; both use the
     * kundali_drawer id.
     */
    private void toggleDrawer(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.kundali_drawer);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }
    private void closeDrawer(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.kundali_drawer);
        drawer.closeDrawer(GravityCompat.START);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without session data there is no kundli to show, so the splash screen is started and
        // this activity finishes.
        Object u=KundliSession.getInstance().getData();
        if(u==null)
        {
            Intent i=new Intent(this,SplashActivity.class);
            startActivity(i);
            finish();
        }
        setContentView(R.layout.kundalinavigationdrower);

        // packageService, context and prefs must be ready before loadKundaliPackages runs at the
        // end of onCreate.
        packageService = new ApiService(this);
        context=this;
        prefs=Preferences.getInstance(context);
        kundaliPrice = prefs.getStoredString("kundali_price");
        displayMetrics=new DisplayMetrics();
        loadDisplayMetrics();
        // The connectivity receiver is registered only on API 24 and above; onDestroy unregisters
        // it under the same check, so the two conditions must stay equal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (getIntent() != null) {
            TextView k_place_text = (TextView) findViewById(R.id.k_place_text2);
            TextView k_user_name = (TextView) findViewById(R.id.k_user_name);
            TextView k_dob_text = (TextView) findViewById(R.id.k_dob_text2);

            Bundle bundle = getIntent().getExtras();

            // KundliFragment, OpenKundliFragment and KundaliMatchChartFragment start this screen
            // without extras, so bundle can be null; then "EXIT" counts as false.
            exitToAstrology = bundle != null && bundle.getBoolean("EXIT");

             // The header and kundaliType are filled only when the cache holds a name; otherwise
             // kundaliType keeps its default of 0.
             AstroCacheUtil data = AstroCacheUtil.getInstance();
            if (data.getName() != null) {
                kundaliType = data.getKundaliType();
                k_user_name.setText(data.getName());
                String dob;
                try {
                    dob = formatDate(data.getDate()) + ", " + data.getTime();
                    k_dob_text.setText(dob);
                } catch (Exception e) {
                 com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                k_place_text.setText("" + data.getPlace());

            }
            // Header text sizes are fractions of the screen height. A screen at least 480 px wide
            // and at most 800 px tall uses height/25 for the name and height/29 for the rest, so
            // 800 px gives 32 and 27 (integer division). Other screens use /28 and /36, so 1920 px
            // gives 68 and 53.
            if (screenWidth >= 480 && screenHeight <= 800) {
                k_user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_user_name.getTypeface(), screenHeight / 25));
                k_dob_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_dob_text.getTypeface(), screenHeight / 29));
                k_place_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_place_text.getTypeface(), screenHeight / 29));

            }
            else {
                k_user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_user_name.getTypeface(), screenHeight / 28));
                k_dob_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_dob_text.getTypeface(), screenHeight / 36));
                k_place_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(k_place_text.getTypeface(), screenHeight / 36));
            }

            tabLayout = (TabLayout) findViewById(R.id.tabs_kundli_varga);
            viewPager = (ViewPager) findViewById(R.id.varga_pager);
            // The tabs are linked to the pager before the adapter is set; the tab labels then come
            // from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
            VargaPagerAdapter pagerAdapterVarga = new VargaPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapterVarga);
            tabLayout.setOnTabSelectedListener((TabLayout.OnTabSelectedListener) this);
            setupNavigationDrawer();
        }
        shareHelper=new ShareHelper(context);
        // reportButton must be assigned before loadKundaliPackages, because that call can label
        // the button at once.
        reportButton=(Button)findViewById(R.id.report_layout);
        reportButton.setOnClickListener(this);
        AppUtils.sendScreenView(this,getString(R.string.IDS_Kundali_Result_SCREEN));
        loadKundaliPackages();
    }
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        AppUtils.refreshContext(this);
        super.onResume();

    }
    /**
     * Does nothing without a connection or a known country code. For "IN" it opens the regional
     * report screen, passing reportAmount when known and hiding the button when not. Other
     * countries need a stored kundali_price; that price is shown on the button before the generic
     * purchase screen opens with the "single_kundli" SKU.
     */
    private void openReport() {

        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.internet_con_toast_msg) + "", Toast.LENGTH_SHORT).show();
            return;
        }
        if (countryCode != null) {
            Intent intent;

            if (countryCode.equalsIgnoreCase("IN")) {
                intent = new Intent(context, ReportOfKundaliActivity.class);
                if (reportAmount != null)
                    intent.putExtra("k_amount", reportAmount);
                else
                    reportButton.setVisibility(View.GONE);

            } else {
                if (kundaliPrice == null)
                    return;
                else
                    reportButton.setVisibility(View.VISIBLE);

                reportButton.setText(context.getString(R.string.IDS_get_report1) + " " + kundaliPrice);
                intent = new Intent(context, GetReportActivity.class)
                        .putExtra("product_sku", "single_kundli");
            }


            startActivity(intent);
        }

    }

    /**
     * Requires productCatalog and countryCode to be non-null. India shows the regional offer price
     * through showReportPrice. Other countries show the stored kundali_price and keep the button
     * as it is when no price is stored.
     */
    private void updateReportButton() {
        KundaliPrice price = productCatalog.getMPanchangProductCatalog().getKundaliPrice();

        if (countryCode.equalsIgnoreCase("IN")) {
            reportButton.setVisibility(View.VISIBLE);
            showReportPrice(price.getRegionPrice());
        } else {
            if (kundaliPrice == null)
                return;
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setText(context.getString(R.string.IDS_get_report1) + " " + kundaliPrice);
        }
    }
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

        super.onSaveInstanceState(outState, outPersistentState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.unregisterReceiver(networkReceiver);
    }


}
