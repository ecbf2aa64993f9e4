/*
 * Shows a grid of twelve zodiac tiles and opens HoroscopeMainActivity for the one that is tapped.
 * onCreate reads the screen size in pixels and binds the views. It then sizes the rows, spacers,
 * tiles and date labels from that size, and after layout it puts a scaled icon above each tile.
 * Tapping a tile, or arriving with the fromNotific extra, writes a sign index from 0 to 11 into
 * the application's sessionCount field and starts the next screen. On the notification path that
 * index comes from preferences or is derived from the profile date. Back navigation either returns
 * normally or, when launched with the backstack extra, clears the task and reopens Home.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

/**
 * The parent class supplies loadBannerAd, which onCreate calls. The activity itself is the single
 * click listener for the back button and all twelve sign tiles, so onClick tells them apart by
 * view id.
 */
public class HoroscopeActivity extends BannerAdActivity implements View.OnClickListener{


    /**
     * The twelve tiles map in order to indices 0 (aries) through 11 (pisces) in both onClick and
     * selectSign. All tiles get the same LayoutParams instance in applyLayoutParams, so they
     * always stay the same size.
     */
    TextView ariesText, taurusText, geminiText, cancerText, leoText, virgoText,
            libraText, scorpioText, sagittariusText, capricornText, aquariusText, piscesText,
            titleText;

    /**
     * Apart from backButton, these eight are narrow spacers, two per row, that share one width and
     * height chosen in applyLayoutParams.
     */
    RelativeLayout backButton, oneView1, oneView2, twoView1, twoView2, threeView1, threeView2,
            fourView1, fourView2;
    /**
     * The four row containers share one height, and the three dividers sit between them at one
     * twentieth of the screen height.
     */
    LinearLayout oneLayout, twoLayout, threeLayout, fourLayout, oneDivider, twoDivider, threeDivider;

    /**
     * Set to this activity in onCreate before anything else reads it. loadScreenMetrics,
     * Preferences and the drawable callbacks all depend on it being non-null.
     */
    Context context;
    Preferences prefs;
    AdView adView;
    DisplayMetrics metrics;
    /**
     * Raw pixel dimensions of the default display. They must be loaded before applyLayoutParams
     * and before the drawable callbacks run, otherwise every computed size would be zero.
     */
    private int screenHeight, screenWidth;
    /**
     * Last index handed to openHoroscope, in the range 0 to 11 when set from a tile. selectSign
     * may also store a parsed value outside that range without opening anything.
     */
    int signIndex;
    String signName;
    /**
     * Both come from the launching intent's extras and stay false when the extra is absent,
     * because Bundle.getBoolean defaults to false.
     */
    boolean fromBackStack,fromNotification;


    /**
     * Passes the chosen sign to the next screen through the application object's sessionCount
     * field rather than an intent extra. That field must be written before startActivity is
     * called.
     */
    public void openHoroscope(int value) {
        ((Astromux) getApplicationContext()).sessionCount = value;
        Intent i = new Intent(context, HoroscopeMainActivity.class);
        startActivity(i);
    }


    public void loadScreenMetrics() {
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with the backstack extra, there may be no sensible screen
        // beneath it. finishAffinity closes this activity and the others of its affinity in the
        // task, then Home is started fresh with the taptonotification flag set.
        if (fromBackStack) {
            finishAffinity();
            // FLAG_ACTIVITY_NEW_TASK lets Home start in a new task, since the current task's
            // activities have just been asked to finish.
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        // Runs on both paths, so the slide-out animation replaces the default transition whether
        // the activity finishes normally or hands over to Home.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                break;
            // Each tile case records its fixed index and looks up a string resource, then opens
            // the horoscope. Adding or reordering tiles means keeping these indices aligned with
            // selectSign's cases.
            case R.id.tv_aries:
                signIndex = 0;
                signName = getString(R.string.IDS_Menu_newhome_38);
                openHoroscope(signIndex);
                break;
            case R.id.tv_taurus:
                signIndex = 1;
                signName = getString(R.string.IDS_Menu_newhome_39);
                openHoroscope(signIndex);
                break;
            case R.id.tv_gemini:
                signIndex = 2;
                signName = getString(R.string.IDS_Menu_newhome_40);
                openHoroscope(signIndex);
                break;
            case R.id.tv_cancer:
                signIndex = 3;
                signName = getString(R.string.IDS_Menu_newhome_41);
                openHoroscope(signIndex);
                break;
            case R.id.tv_leo:
                signIndex = 4;
                signName = getString(R.string.IDS_Menu_newhome_42);
                openHoroscope(signIndex);
                break;
            case R.id.tv_virgo:
                signIndex = 5;
                signName = getString(R.string.IDS_Menu_newhome_43);
                openHoroscope(signIndex);
                break;
            case R.id.tv_libra:
                signIndex = 6;
                signName = getString(R.string.IDS_Menu_newhome_44);
                openHoroscope(signIndex);
                break;
            case R.id.tv_scorpio:
                signIndex = 7;
                signName = getString(R.string.IDS_Menu_newhome_45);
                openHoroscope(signIndex);
                break;
            case R.id.tv_sagittarius:
                signIndex = 8;
                signName = getString(R.string.IDS_Menu_newhome_46);
                openHoroscope(signIndex);
                break;
            case R.id.tv_capricorn:
                signIndex = 9;
                signName = getString(R.string.IDS_Menu_newhome_47);
                openHoroscope(signIndex);
                break;
            case R.id.tv_aquarius:
                signIndex = 10;
                signName = getString(R.string.IDS_Menu_newhome_48);
                openHoroscope(signIndex);
                break;
            case R.id.tv_pisces:
                signIndex = 11;
                signName = getString(R.string.IDS_Menu_newhome_49);
                openHoroscope(signIndex);
                break;
            // Ids not listed here, which are views that did not register this listener, fall
            // through and do nothing.
            default:
                break;
        }

    }
    /**
     * Parses a stored sign index and opens the horoscope for it. For example, the text "7" sets
     * signIndex to 7 and opens with 7. Text that is not a number is caught, printed, and opens
     * nothing.
     */
    private void selectSign(String sign){
        try{
            // signIndex is assigned before the switch, so a number outside 0 to 11, such as "12",
            // still overwrites signIndex even though no case matches and nothing opens.
            signIndex = Integer.parseInt(sign);
            switch (Integer.parseInt(sign)) {
                case 0:
                    signName = getString(R.string.IDS_Menu_newhome_38);
                    openHoroscope(signIndex);
                    break;
                case 1:
                    signName = getString(R.string.IDS_Menu_newhome_39);
                    openHoroscope(signIndex);
                    break;
                case 2:
                    signName = getString(R.string.IDS_Menu_newhome_40);
                    openHoroscope(signIndex);
                    break;
                case 3:
                    signName = getString(R.string.IDS_Menu_newhome_41);
                    openHoroscope(signIndex);
                    break;
                case 4:
                    signName = getString(R.string.IDS_Menu_newhome_42);
                    openHoroscope(signIndex);
                    break;
                case 5:
                    signName = getString(R.string.IDS_Menu_newhome_43);
                    openHoroscope(signIndex);
                    break;
                case 6:
                    signName = getString(R.string.IDS_Menu_newhome_44);
                    openHoroscope(signIndex);
                    break;
                case 7:
                    signName = getString(R.string.IDS_Menu_newhome_45);
                    openHoroscope(signIndex);
                    break;
                case 8:
                    signName = getString(R.string.IDS_Menu_newhome_46);
                    openHoroscope(signIndex);
                    break;
                case 9:
                    signName = getString(R.string.IDS_Menu_newhome_47);
                    openHoroscope(signIndex);
                    break;
                case 10:
                    signName = getString(R.string.IDS_Menu_newhome_48);
                    openHoroscope(signIndex);
                    break;
                case 11:
                    signName = getString(R.string.IDS_Menu_newhome_49);
                    openHoroscope(signIndex);
                    break;
            }
        }catch (NumberFormatException e){
            // Any parse failure is only logged, so the user stays on the grid instead of the app
            // crashing.
            ThrowableExtension.printStackTrace(e);
        }
    }

    // Uses the stored sign, or derives and stores it from the profile date.
    private  void restoreZodiacSign(){
        // Preferences may hold a real null or the literal text "null", and both count as no stored
        // sign. Only in that case is the sign computed from the profile.
        String sign =prefs.getString("zodiac_sign");
        if(sign==null || sign.equals("null") || sign.equals(null)){
            // If no profile date is stored either, nothing opens and the user stays on this grid.
            String dateStr = prefs.getProfileString("PROFILE_DATE");

            if(dateStr!=null){
                try{
                    // The profile date is split on dashes. The first field must parse as an int,
                    // and the second is passed as text to getSankrantiIndex, whose result becomes
                    // the sign index.
                    String[] date = dateStr.split("-");
                    int signIndx  = AppUtils.getSankrantiIndex(Integer.parseInt(date[0]),""+date[1]);
                    // The derived index is saved as text, so later notification launches take the
                    // quick path through selectSign(sign) without recomputing it.
                    prefs.putString("zodiac_sign",""+signIndx);
                    selectSign(""+signIndx);
                }catch (NumberFormatException e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Returns here so that the derived-sign path does not fall through and call selectSign
            // a second time.
            return;
        }
        selectSign(sign);
    }

    private void applyLayoutParams() {
        // Branches are tried in order. Any width of at least 720 with a height up to 1184 takes
        // the first branch. So the second branch is reached only when the width is at least 800
        // and the height is between 1185 and 1280. Every other screen, including any narrower than
        // 720, takes the last branch.
        if (screenWidth >= 720 && screenHeight <= 1184) {
            // Example for 720 by 1184: rows get 720 by 1184/5.75 = 205.9, truncated to 205. The
            // divider height is integer 1184/20 = 59. The spacer width is 720/95 = 7. Tiles are
            // 240 by 1184/7.1 = 166.7, truncated to 166.
            LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.75));
            oneLayout.setLayoutParams(oneParams);
            twoLayout.setLayoutParams(oneParams);
            threeLayout.setLayoutParams(oneParams);
            fourLayout.setLayoutParams(oneParams);
            // The divider height uses integer division, so the remainder is dropped before the
            // cast.
            LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivider.setLayoutParams(twoParams);
            twoDivider.setLayoutParams(twoParams);
            threeDivider.setLayoutParams(twoParams);
            // The spacer height matches the row height, while the width is a thin slice of the
            // screen.
            LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(screenWidth / 95, (int) (screenHeight / 5.75));
            oneView1.setLayoutParams(threeParams);
            oneView2.setLayoutParams(threeParams);
            twoView1.setLayoutParams(threeParams);
            twoView2.setLayoutParams(threeParams);
            threeView1.setLayoutParams(threeParams);
            threeView2.setLayoutParams(threeParams);
            fourView1.setLayoutParams(threeParams);
            fourView2.setLayoutParams(threeParams);
            // Three tiles per row each take a third of the width. The remainder goes unused; for
            // example, at 1000 pixels each tile is 333 and 1 pixel is left over.
            LinearLayout.LayoutParams fourParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 7.1));
            ariesText.setLayoutParams(fourParams);
            taurusText.setLayoutParams(fourParams);
            geminiText.setLayoutParams(fourParams);
            cancerText.setLayoutParams(fourParams);
            leoText.setLayoutParams(fourParams);
            virgoText.setLayoutParams(fourParams);
            libraText.setLayoutParams(fourParams);
            scorpioText.setLayoutParams(fourParams);
            sagittariusText.setLayoutParams(fourParams);
            capricornText.setLayoutParams(fourParams);
            aquariusText.setLayoutParams(fourParams);
            piscesText.setLayoutParams(fourParams);

        } else if (screenWidth >= 800 && screenHeight <= 1280) {

            // Example for 800 by 1280: rows are 1280/5.3 = 241.5, truncated to 241. Spacers are
            // 800/85 = 9 wide and 1280/5.75 = 222 tall. Tiles are 266 by integer 1280/6 = 213. So
            // spacers here are shorter than the rows they sit in.
            LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.3));
            oneLayout.setLayoutParams(oneParams);
            twoLayout.setLayoutParams(oneParams);
            threeLayout.setLayoutParams(oneParams);
            fourLayout.setLayoutParams(oneParams);
            LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivider.setLayoutParams(twoParams);
            twoDivider.setLayoutParams(twoParams);
            threeDivider.setLayoutParams(twoParams);
            LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(screenWidth / 85, (int) (screenHeight / 5.75));
            oneView1.setLayoutParams(threeParams);
            oneView2.setLayoutParams(threeParams);
            twoView1.setLayoutParams(threeParams);
            twoView2.setLayoutParams(threeParams);
            threeView1.setLayoutParams(threeParams);
            threeView2.setLayoutParams(threeParams);
            fourView1.setLayoutParams(threeParams);
            fourView2.setLayoutParams(threeParams);
            // Dividing by the int 6 makes this height integer division, unlike the 5.75, 7.1 and
            // 6.9 used in the other branches.
            LinearLayout.LayoutParams fourParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 6));
            ariesText.setLayoutParams(fourParams);
            taurusText.setLayoutParams(fourParams);
            geminiText.setLayoutParams(fourParams);
            cancerText.setLayoutParams(fourParams);
            leoText.setLayoutParams(fourParams);
            virgoText.setLayoutParams(fourParams);
            libraText.setLayoutParams(fourParams);
            scorpioText.setLayoutParams(fourParams);
            sagittariusText.setLayoutParams(fourParams);
            capricornText.setLayoutParams(fourParams);
            aquariusText.setLayoutParams(fourParams);
            piscesText.setLayoutParams(fourParams);

        } else {

            // Example for 1080 by 1920: rows are 1920/5.75 = 333.9, truncated to 333. Dividers are
            // 96. Spacers are 1080/95 = 11 wide. Tiles are 360 by 1920/6.9 = 278.3, truncated to
            // 278.
            LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.75));
            oneLayout.setLayoutParams(oneParams);
            twoLayout.setLayoutParams(oneParams);
            threeLayout.setLayoutParams(oneParams);
            fourLayout.setLayoutParams(oneParams);
            LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivider.setLayoutParams(twoParams);
            twoDivider.setLayoutParams(twoParams);
            threeDivider.setLayoutParams(twoParams);
            LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(screenWidth / 95, (int) (screenHeight / 5.75));
            oneView1.setLayoutParams(threeParams);
            oneView2.setLayoutParams(threeParams);
            twoView1.setLayoutParams(threeParams);
            twoView2.setLayoutParams(threeParams);
            threeView1.setLayoutParams(threeParams);
            threeView2.setLayoutParams(threeParams);
            fourView1.setLayoutParams(threeParams);
            fourView2.setLayoutParams(threeParams);
            LinearLayout.LayoutParams fourParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 6.9));
            ariesText.setLayoutParams(fourParams);
            taurusText.setLayoutParams(fourParams);
            geminiText.setLayoutParams(fourParams);
            cancerText.setLayoutParams(fourParams);
            leoText.setLayoutParams(fourParams);
            virgoText.setLayoutParams(fourParams);
            libraText.setLayoutParams(fourParams);
            scorpioText.setLayoutParams(fourParams);
            sagittariusText.setLayoutParams(fourParams);
            capricornText.setLayoutParams(fourParams);
            aquariusText.setLayoutParams(fourParams);
            piscesText.setLayoutParams(fourParams);

        }
        // The date labels are looked up locally because only their text size is set here. They are
        // not kept in fields.
        TextView horoAriesDate = (TextView) findViewById(R.id.horo_aries_date_txt);
        TextView horoTaurusDate = (TextView) findViewById(R.id.horo_taurus_date_txt);
        TextView horoGeminiDate = (TextView) findViewById(R.id.horo_gemini_date_txt);
        TextView horoCancerDate = (TextView) findViewById(R.id.horo_cancer_date_txt);
        TextView horoLeoDate = (TextView) findViewById(R.id.horo_leo_date_txt);
        TextView horoVirgoDate = (TextView) findViewById(R.id.horo_virgo_date_txt);
        TextView horoLibraDate = (TextView) findViewById(R.id.horo_libra_date_txt);
        TextView horoScorpioDate = (TextView) findViewById(R.id.horo_scorpio_date_txt);
        TextView horoSagiDate = (TextView) findViewById(R.id.horo_sagitarius_date_txt);
        TextView horoCapriDate = (TextView) findViewById(R.id.horo_capricon_date_txt);
        TextView horoAquaDate = (TextView) findViewById(R.id.horo_aquarius_date_txt);
        TextView horoPisceDate = (TextView) findViewById(R.id.horo_pisces_date_txt);

        // Each label starts from 2.4 percent of the screen height; for example, 1920 gives 46.08
        // pixels. TextSizeUtils.fitTextSize then adjusts that for the label's typeface, and the
        // result is applied in raw pixels, so no density scaling is added.
        horoAriesDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoAriesDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoTaurusDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoTaurusDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoGeminiDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoGeminiDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoCancerDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoCancerDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoLeoDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoLeoDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoVirgoDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoVirgoDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoLibraDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoLibraDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoScorpioDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoScorpioDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoSagiDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoSagiDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoCapriDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoCapriDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoAquaDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoAquaDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        horoPisceDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TextSizeUtils.fitTextSize(horoPisceDate.getTypeface(), (float) (screenHeight * 2.4 / 100)));


    }

    /**
     * Must run after setContentView and before applyLayoutParams, applyZodiacDrawables and
     * loadBannerAd, since all of them use the fields filled here.
     */
    private void bindViews() {
        // findViewById returns null if the layout has no ad_view. onPause and onResume check for
        // that case.
        adView = (AdView) findViewById(R.id.ad_view);
        oneLayout = (LinearLayout) findViewById(R.id.one_ll);
        twoLayout = (LinearLayout) findViewById(R.id.two_ll);
        threeLayout = (LinearLayout) findViewById(R.id.three_ll);
        fourLayout = (LinearLayout) findViewById(R.id.four_ll);
        oneDivider = (LinearLayout) findViewById(R.id.one_divided);
        twoDivider = (LinearLayout) findViewById(R.id.two_divided);
        threeDivider = (LinearLayout) findViewById(R.id.three_divided);
        oneView1 = (RelativeLayout) findViewById(R.id.one_view1);
        oneView2 = (RelativeLayout) findViewById(R.id.one_view2);
        twoView1 = (RelativeLayout) findViewById(R.id.two_view1);
        twoView2 = (RelativeLayout) findViewById(R.id.two_view2);
        threeView1 = (RelativeLayout) findViewById(R.id.three_view1);
        threeView2 = (RelativeLayout) findViewById(R.id.three_view2);
        fourView1 = (RelativeLayout) findViewById(R.id.four_view1);
        fourView2 = (RelativeLayout) findViewById(R.id.four_view2);

        ariesText = (TextView) findViewById(R.id.tv_aries);
        taurusText = (TextView) findViewById(R.id.tv_taurus);
        geminiText = (TextView) findViewById(R.id.tv_gemini);
        cancerText = (TextView) findViewById(R.id.tv_cancer);
        leoText = (TextView) findViewById(R.id.tv_leo);
        virgoText = (TextView) findViewById(R.id.tv_virgo);
        libraText = (TextView) findViewById(R.id.tv_libra);
        scorpioText = (TextView) findViewById(R.id.tv_scorpio);
        sagittariusText = (TextView) findViewById(R.id.tv_sagittarius);
        capricornText = (TextView) findViewById(R.id.tv_capricorn);
        aquariusText = (TextView) findViewById(R.id.tv_aquarius);
        piscesText = (TextView) findViewById(R.id.tv_pisces);
        // Only the tiles and the back button register this activity as listener. The row, divider
        // and spacer views are not clickable through it.
        ariesText.setOnClickListener(this);
        taurusText.setOnClickListener(this);
        geminiText.setOnClickListener(this);
        cancerText.setOnClickListener(this);
        leoText.setOnClickListener(this);
        virgoText.setOnClickListener(this);
        libraText.setOnClickListener(this);
        scorpioText.setOnClickListener(this);
        sagittariusText.setOnClickListener(this);
        capricornText.setOnClickListener(this);
        aquariusText.setOnClickListener(this);
        piscesText.setOnClickListener(this);

    }

    /**
     * Resources.getDrawable(int) without a theme is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void applyZodiacDrawables() {

        // Each tile gets a one-shot listener that sets its top icon on the first global layout
        // pass and then unregisters itself. Without the removal, the drawable would be reloaded on
        // every later layout.
        ariesText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.aries);
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // first. For example, at 1080 by 1920 the icon is 20 percent of the width, 216, by
                // 8.7 percent of the height, 167.04 truncated to 167.
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                ariesText.setCompoundDrawables(null, d, null, null);
                // Removing the listener inside its own callback passes this, the anonymous
                // listener instance, which is the object that was registered.
                ariesText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        taurusText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.taurus);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                taurusText.setCompoundDrawables(null, d, null, null);
                taurusText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        geminiText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.gemini);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                geminiText.setCompoundDrawables(null, d, null, null);
                geminiText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        cancerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.cancer);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                cancerText.setCompoundDrawables(null, d, null, null);
                cancerText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        leoText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.leo);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                leoText.setCompoundDrawables(null, d, null, null);
                leoText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        virgoText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.virgo);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                virgoText.setCompoundDrawables(null, d, null, null);
                virgoText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        libraText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.libra);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                libraText.setCompoundDrawables(null, d, null, null);
                libraText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        scorpioText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.scorpio);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                scorpioText.setCompoundDrawables(null, d, null, null);
                scorpioText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        sagittariusText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.sagittarius);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                sagittariusText.setCompoundDrawables(null, d, null, null);
                sagittariusText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        capricornText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.capricorn);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                capricornText.setCompoundDrawables(null, d, null, null);
                capricornText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        aquariusText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.aquarius);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                aquariusText.setCompoundDrawables(null, d, null, null);
                aquariusText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        piscesText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable d = context.getResources().getDrawable(R.drawable.pisces);
                d.setBounds(0, 0, ((20 * screenWidth) / 100), (int) ((8.7 * screenHeight) / 100));
                piscesText.setCompoundDrawables(null, d, null, null);
                piscesText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findViewById call in this class, or every lookup would return null.
        setContentView(R.layout.activity_horoscope);
        context = HoroscopeActivity.this;
        // Preferences is built from context, so context has to be assigned on the line before.
        prefs = new Preferences(context);

        // getExtras can be null for a plain launch. In that case both flags keep their default of
        // false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
            fromNotification = getIntent().getExtras().getBoolean("fromNotific");
        }
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText(getString(R.string.IDS_Menu_Horoscope_1));
        backButton.setOnClickListener(this);

        // The call order matters: metrics feed both applyLayoutParams and the drawable bounds, and
        // bindViews fills the view fields that those two methods and loadBannerAd use.
        loadScreenMetrics();
        bindViews();
        applyLayoutParams();
        applyZodiacDrawables();
        loadBannerAd(context, adView, "HOROSCOPE_BOTTOM");

        AppUtils.sendScreenView(this, getString(R.string.IDS_Horoscop_Activity_screen));

        // Only a launch with the fromNotific extra jumps straight to a sign. This can start
        // HoroscopeMainActivity on top of the grid during onCreate.
        if(fromNotification){
            restoreZodiacSign();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass runs its own pause handling.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The ad is resumed before the superclass resume, mirroring the order used in onPause.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
