/*
 * Displays a compatibility score for two names taken from intent extras, fills a beer-style gauge
 * up to that score on a background task, and shows a buy-report button priced by region. onCreate
 * binds views, sizes them from the screen height and reads the two HoroscopeGetSet lists. It then
 * computes matchPercent in showResults and starts the animation, which reads that field. Each
 * onResume calls loadCatalog, which either asks ApiService for the country code, reuses the
 * catalog cached in ProductCatalogHolder or requests the price list; a catalog arriving through
 * onProductLoaded reprices the button. A tap on the button opens an Indian report screen or a
 * generic report purchase screen, depending on countryCode.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.ProductListener;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;
import com.zenrivik.mpanchang.model.productcatalog.IN;
import com.zenrivik.mpanchang.model.productcatalog.KundaliPrice;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.barbuzz.beerprogressview.BeerProgressView;

/**
 * Shows the love match score for two names, animates it in a beer gauge and offers a paid report.
 * As a ProductListener it receives onProductLoaded when a price catalog arrives.
 */
public class LoveCalculatorResult
        extends InAppPurchaseActivity
        implements View.OnClickListener, ProductListener {
    RelativeLayout backButton;
    LinearLayout nameLayout;
    TextView upperText;
    ImageView heartImage;
    private RelativeLayout heartLayout;
    TextView titleText;
    Context context;
    private Preferences prefs;
    private int screenHeight;
    private int screenWidth;
    TextView boyNameText;
    TextView girlNameText;
    TextView nameAndPercentText;
    TextView matchText;
    TextView descriptionText;
    BeerProgressView beerProgress;
    /**
     * Score as a percentage, set in showResults and read both for the match text and by
     * BeerProgressTask as its loop bound.
     */
    private double matchPercent = 0.0;
    /**
     * The running gauge animation, kept so restartBeerAnimation can cancel it before starting
     * another.
     */
    private AsyncTask<Boolean, Integer, Boolean> progressTask;
    AdView adView;
    public AstrologyDatabase tracker;
    /**
     * Read from the "backstack" extra in onCreate.
     */
    boolean backStack;
    ArrayList<HoroscopeGetSet> loveList;
    ArrayList<HoroscopeGetSet> loveMatchList;
    Button reportButton;
    /**
     * Price text for the love report, read from stored preferences; when it is null the report
     * button is not shown outside India.
     */
    private String lovePrice;

    Button retryButton;
    private ProductCatalogResponse productCatalog;
    /**
     * Loaded from preferences in loadCatalog; null until a country code has been stored, and "IN"
     * in any case selects the Indian price path.
     */
    private String countryCode;
    RelativeLayout netLayout;
    RelativeLayout waitingLayout;
    private ApiService apiService;
    /**
     * Offer price taken from the Indian region price by showPrice and forwarded as the "k_amount"
     * extra when the report is opened.
     */
    private String kundaliAmount;


    /**
     * Cancels any running task with interruption and resets the level to 0 first, so two tasks
     * never publish levels to the same view; then recolors the gauge and starts a new task that
     * fills it to matchPercent.
     */
    private void restartBeerAnimation(int beerColor, int bubbleColor) {
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
            beerProgress.setBeerProgress(0);
        }
        beerProgress.setBeerColor(beerColor);
        beerProgress.setBubbleColor(bubbleColor);

        progressTask = new BeerProgressTask(context, beerProgress, (int) matchPercent).execute();
    }

    /**
     * Handles only an IN region price; null or any other type leaves the button text and
     * kundaliAmount unchanged. The button text is the IDS_get_report format filled with the rupee
     * sign string, a space and the offer price.
     */
    private void showPrice(Object regionPrice) {
        String offerPrice;
        if (regionPrice != null) {
            if (regionPrice instanceof IN) {
                IN price = ((IN) regionPrice);
                offerPrice = price.getOfferPrice();

                kundaliAmount = offerPrice;
                String rupee = context.getString(R.string.Rs) + " " + offerPrice;
                reportButton.setText(String.format(context.getString(R.string.IDS_get_report),
                        rupee));
            }
        }
    }

    /**
     * Three outcomes. With no stored country code and a network, it requests the code for the
     * stored gid, and skips this when gid is 0. Otherwise it reuses the catalog in
     * ProductCatalogHolder and requests the price list if none is cached and the network is up. If
     * both the catalog and the country code are already known, it updates the button right away.
     */
    private void loadCatalog() {
        int gid = prefs.getInt("gid");
        countryCode = prefs.getString("country_code");
        boolean isConnected = AppUtils.isNetworkConnected(context);
        if (countryCode == null && isConnected) {
            if (gid != 0) {
                apiService.fetchCountryCode(gid + "", context);
            }
        } else {
            productCatalog = ProductCatalogHolder.getInstance().getResponse();

            if (productCatalog == null && isConnected) {
                productCatalog = apiService.fetchPriceList(context);
            } else if (productCatalog != null && countryCode != null) {
                updateReportButton();
            }
        }
    }

    /**
     * Reads countryCode and the catalog's KundaliPrice, so both must be set before it runs. For
     * "IN" in any case the button is shown and priced from the region price; elsewhere it is shown
     * with the IDS_get_report1 text plus lovePrice, and only when that price is stored.
     */
    private void updateReportButton() {
        KundaliPrice price = productCatalog.getMPanchangProductCatalog().getKundaliPrice();
        if (countryCode.equalsIgnoreCase("IN")) {
            reportButton.setVisibility(View.VISIBLE);
            showPrice(price.getRegionPrice());
        } else {
            if (lovePrice != null) {
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setText(context.getString(R.string.IDS_get_report1) + " "
                        + lovePrice);
            }
        }
    }

    /**
     * Precondition: loveList has an entry at index 0 and loveMatchList has at least eight entries,
     * indices 0 to 7, all filled from intent extras. Each getOverall value passes through
     * String.valueOf and Double.parseDouble, so it must print as a number.
     */
    private void showResults() {
        // The first entry carries the two names in its luck and summary fields; trim drops
        // surrounding spaces.
        String boyName = loveList.get(0).getLuck().trim();
        String girlName = loveList.get(0).getSummary().trim();

        String t01 = String.valueOf(loveMatchList.get(2).getOverall());
        String t02 = String.valueOf(loveMatchList.get(3).getOverall());
        String t03 = String.valueOf(loveMatchList.get(4).getOverall());

        String t04 = String.valueOf(loveMatchList.get(0).getOverall());
        String t05 = String.valueOf(loveMatchList.get(5).getOverall());
        String t06 = String.valueOf(loveMatchList.get(1).getOverall());

        String t07 = String.valueOf(loveMatchList.get(7).getOverall());
        String t08 = String.valueOf(loveMatchList.get(6).getOverall());

        double d01 = Double.parseDouble(t01.toString());
        double d02 = Double.parseDouble(t02.toString());
        double d03 = Double.parseDouble(t03.toString());
        double d04 = Double.parseDouble(t04.toString());
        double d05 = Double.parseDouble(t05.toString());
        double d06 = Double.parseDouble(t06.toString());
        double d07 = Double.parseDouble(t07.toString());
        double d08 = Double.parseDouble(t08.toString());


        DecimalFormat f = new DecimalFormat("#.####");

        boyNameText.setText("" + boyName);
        girlNameText.setText("" + girlName);

        // the eight scores add up to at most 36 points
        matchPercent = ((d01 + d02 + d03 + d04 + d05 + d06 + d07 + d08) / 36.0) * 100;
        // The int cast truncates: scores summing to 27 give 27 / 36 * 100 = 75.0 and the text "75%
        // ", while a sum of 20 gives 55.55... and "55% ".
        matchText.setText((int) matchPercent +
                "% " + getResources().getString(R.string.IDS_Love_Match));

        Spanned description = Html.fromHtml(String.format(getString(R.string.IDS_Love_discription)));
        descriptionText.setText(description);

    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    /**
     * Stores the display size in pixels; scaleViews depends on screenHeight, so this must run
     * first.
     */
    private void measureScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void bindViews() {
        reportButton = (Button) findViewById(R.id.report_button);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        adView = (AdView) findViewById(R.id.ad_view);

        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        retryButton = (Button) findViewById(R.id.retry_net);
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_net);

        nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        upperText = (TextView) findViewById(R.id.text_upper);
        boyNameText = (TextView) findViewById(R.id.boy_name);
        girlNameText = (TextView) findViewById(R.id.girl_name);
        nameAndPercentText = (TextView) findViewById(R.id.name_and_persenct);
        matchText = (TextView) findViewById(R.id.love_match_goon);
        descriptionText = (TextView) findViewById(R.id.text_description);

        heartLayout = (RelativeLayout) findViewById(R.id.love_heart_lays);
        heartImage = (ImageView) findViewById(R.id.love_heart);
        beerProgress = (BeerProgressView) findViewById(R.id.beerProgressView);
    }

    /**
     * Every size is a percentage of screenHeight with truncating integer division. On a 1920 px
     * tall screen this gives an upper text row of 153 px, a 691 by 691 px square heart and a gauge
     * 556 px tall and 691 px wide. Fonts are fitted to 76 px for the upper text and names, and to
     * 96 px for the match text.
     */
    private void scaleViews() {
        LinearLayout.LayoutParams upperTextParams = (LinearLayout.LayoutParams) upperText.getLayoutParams();
        upperTextParams.height = (int) ((screenHeight * 8) / 100);
        upperText.setLayoutParams(upperTextParams);


        RelativeLayout.LayoutParams heartImageParams = (RelativeLayout.LayoutParams) heartImage.getLayoutParams();
        heartImageParams.height = (int) ((screenHeight * 36) / 100);
        heartImageParams.width = (int) ((screenHeight * 36) / 100);
        heartImage.setLayoutParams(heartImageParams);


        RelativeLayout.LayoutParams beerProgressParams = (RelativeLayout.LayoutParams) beerProgress.getLayoutParams();
        beerProgressParams.height = (int) ((screenHeight * 29) / 100);
        beerProgressParams.width = (int) ((screenHeight * 36) / 100);
        beerProgress.setLayoutParams(beerProgressParams);


        // Sizes are applied in raw pixels (COMPLEX_UNIT_PX) because fitTextSize is given a pixel
        // height.
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(upperText.getTypeface(), (int) ((screenHeight * 4) / 100)));

        boyNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyNameText.getTypeface(), (int) ((screenHeight * 4) / 100)));
        girlNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlNameText.getTypeface(), (int) ((screenHeight * 4) / 100)));
        nameAndPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nameAndPercentText.getTypeface(), (int) ((screenHeight * 4) / 100)));
        matchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(matchText.getTypeface(), (int) ((screenHeight * 5) / 100)));

    }

    /**
     * Plays the slide-to-right transition after the default back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
        LoveCalculatorResult.this.overridePendingTransition
                (R.anim.slide_from_leftt,
                        R.anim.slide_to_rightt);
    }

    /**
     * Routes the back and report buttons, the only views given this listener in setClickListeners.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.report_button:
                onReportClicked();
                break;
        }
    }

    /**
     * When offline it shows a toast, and with no country code nothing happens. For "IN" it opens
     * ReportOfKundaliActivity, adding k_amount when known; without that amount the button is
     * hidden but the activity still opens. Elsewhere it opens GetReportActivity for the
     * love_calculator product only when lovePrice is stored, and otherwise returns.
     */
    private void onReportClicked() {
        Intent intent;
        if (AppUtils.isNetworkConnected(context)) {
            if (countryCode != null) {
                if (countryCode.equalsIgnoreCase("IN")) {
                    intent = new Intent(context, ReportOfKundaliActivity.class);
                    if (kundaliAmount != null) {
                        intent.putExtra("k_amount", kundaliAmount);
                    } else {
                        reportButton.setVisibility(View.GONE);
                    }
                } else if (lovePrice != null) {
                    reportButton.setVisibility(View.VISIBLE);
                    reportButton.setText(context.getString(R.string.IDS_get_report1) + " " +
                            lovePrice);
                    intent = new Intent(context, GetReportActivity
                            .class).putExtra("product_sku", "love_calculator");
                } else {
                    return;
                }
                startActivity(intent);
            }
        }else
            Toast.makeText(context,""+context.getString(R.string.internet_con_toast_msg),Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters: views are bound before measuring and scaling, extras are read before
     * showResults, and the animation starts after showResults because the task reads matchPercent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_calculator_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = LoveCalculatorResult.this;
        prefs = Preferences.getInstance(context);
        lovePrice = prefs.getStoredString("love_match_price");
        apiService = new ApiService(this);
        // Records this screen as the origin under "come_from" in preferences.
        prefs.putString("come_from", "love_cal");
        bindViews();
        measureScreen();
        scaleViews();
        setClickListeners();

        if (getIntent() != null && getIntent().getExtras() != null) {
            backStack = getIntent().getExtras().getBoolean("backstack");

            loveList = (ArrayList<HoroscopeGetSet>) getIntent().getSerializableExtra("love");
            loveMatchList = (ArrayList<HoroscopeGetSet>) getIntent().getSerializableExtra("lovematch");
        }

        tracker = new AstrologyDatabase(context);
        loadBannerAd(context, adView, "LOVE CALCULATOR_RESULT");

        titleText.setText(R.string.IDS_Love_Calculate_Title);
        showResults();
        restartBeerAnimation(getResources().getColor(R.color.color_red), getResources().getColor(R.color.sundaycolor_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a country code or catalog obtained in the
        // meantime refreshes the button.
        loadCatalog();
    }

    @Override
    public void onProductLoaded(ProductCatalogResponse catalog) {
        productCatalog = catalog;
        updateReportButton();
    }

    /**
     * Declared as an inner class, so doInBackground reads the outer matchPercent directly.
     */
    public class BeerProgressTask extends AsyncTask<Boolean, Integer, Boolean> {
        private final Context context;
        private final BeerProgressView beerView;

        public BeerProgressTask(Context context, BeerProgressView beerView, int PercentLevel) {
            super();
            this.beerView = beerView;
            this.context = context;
        }

        /**
         * Publishes levels from 0 up to the last integer below matchPercent. The first eleven
         * levels come at once, then each step waits 70 ms. For 75.0 it publishes 0 to 74 with 64
         * pauses, about 4.5 seconds.
         */
        protected Boolean doInBackground(Boolean... params) {
            for (int x = 0; x < matchPercent; x++) {
                publishProgress(x);
                if (x > 10) {
                    try {
                        Thread.sleep((long) (70));
                    } catch (InterruptedException e) {
                    }
                }
            }
            return true;
        }

        /**
         * Runs on the UI thread, so the gauge view can be changed here.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            beerView.setBeerProgress(progress[0]); //update beer level
        }
    }
}
