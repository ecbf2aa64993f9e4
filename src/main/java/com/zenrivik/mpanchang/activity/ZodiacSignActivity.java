/*
 * Shows a four-row grid of twelve zodiac-sign cells sized from the screen's pixel dimensions.
 * Tapping a cell downloads that sign's text from a language-specific URL and opens
 * ZodiacSignResultActivity with the response. onCreate fixes the call order: the screen size is
 * read first because setLayoutSizes and setDrawables compute from it, and views are found before
 * listeners, sizes and icons are applied. When the network is missing or the request fails, the
 * scrolling grid is replaced by netLayout; a back press or a "MoonSign" event bus message while
 * connected swaps them back. The Volley queue is created on the first request and stopped in
 * onDestroy, and the event bus is registered in onResume and unregistered in onDestroy.
 */
package com.zenrivik.mpanchang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

public class ZodiacSignActivity extends BannerAdActivity implements View.OnClickListener {

    /**
     * Two spacer cells per grid row; setLayoutSizes gives all eight the same narrow width (for
     * example 720 / 95 = 7 px) and a height of about one row.
     */
    RelativeLayout oneView1, twoView1, threeView1, fourView1, oneView2, twoView2, threeView2, fourView2;
    /**
     * Four row containers plus the three divider strips placed between them, all sized in
     * setLayoutSizes.
     */
    LinearLayout oneLl, twoLl, threeLl, fourLl, oneDivided, twoDivided, threeDivided;
    AdView adView;
    Button retryButton;
    /**
     * The twelve sign cells all route taps to this activity's onClick, which tells them apart by
     * view id; titleTv holds the screen heading.
     */
    TextView ariesTv, taurusTv, geminiTv, cancerTv, leoTv, virgoTv, libraTv, scorpioTv, sagittariusTv, capricornTv, aquariusTv, piscesTv, titleTv;
    Context context;
    DisplayMetrics displayMetrics;
    RelativeLayout backButtonLayout;
    Preferences prefs;
    /**
     * Read from the launching intent's "backstack" and "fromNotific" extras; they stay false when
     * the intent carries no extras, because getBoolean defaults to false.
     */
    boolean backStack, fromNotification;
    /**
     * Pixel size of the display, filled by readScreenSize; both stay 0 until then, so every layout
     * and icon size computed before that call would collapse to zero.
     */
    private int screenHeight, screenWidth;
    private RelativeLayout netLayout, waitingNetLayout;
    private ScrollView mainLayout;
    private ProgressDialog progressDialog;
    /**
     * Null until the first sign is tapped with a connection available; onDestroy only stops it
     * when it exists.
     */
    private RequestQueue queue;
    /**
     * Process-wide default bus; this activity subscribes through onEvent while it is registered.
     */
    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    /**
     * CSS that styles h2 headings as bold, uppercase and red at 15px.
     */
    String headingStyle = "<style>h2 {\n" +
            "    font-size: 15px;\n" +
            "    color: #cd1a1a;\n" +
            "    font-weight: 700;\n" +
            "    text-transform: uppercase;\n" +
            "}</style>";


    /**
     * English content directory by default; onCreate replaces it with the Hindi directory when the
     * saved language is "hi". A tap on Aries then fetches HOST + "content/zodiac/en/aries.txt".
     */
    String zodiacBaseUrl = AppConstants.HOST + "content/zodiac/en/";
    String fileExtension = ".txt";
    /**
     * Holds the URL built by the most recent sign tap in onClick.
     */
    String currentUrl = "";


    /**
     * Takes a full content URL and the localized sign name used as the result screen's title. When
     * online, it queues a GET whose text body is forwarded unchanged to the result activity; when
     * offline, it only switches to the no-network screen.
     */
    private void fetchZodiacSign(String sign, String signName) {
        if (sign.equalsIgnoreCase("") && sign.equalsIgnoreCase(null)) {
            return;
        }
        // With no connection, the else branch shows netLayout straight away and no request is
        // built.
        if (AppUtils.isNetworkConnected(context)) {
            // One request queue is created on the first tap and shared by all later requests.
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            // Volley delivers both callbacks of this request on the main thread, so they can touch
            // views and start activities directly.
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.
                    GET, sign, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before navigating, so it is not left over this
                    // screen when the user returns.
                    hideProgressDialog();
                    String json = "";
                    json = json + response.toString();
                    // The body travels under the extra key "responese", spelled exactly like this;
                    // ZodiacSignResultActivity must read that same key to get the text.
                    Intent in = new Intent(context, ZodiacSignResultActivity.class)
                            .putExtra("responese", json)
                            .putExtra("title", signName + "")
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(in);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure after all retries shows the same no-network screen as the offline
                    // branch. The retry button is hidden, so the user leaves this screen with back
                    // or by a "MoonSign" event.
                    hideProgressDialog();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            });
            // Sets a 2000 ms initial timeout and 2 retries, so there are up to 3 attempts. Volley
            // grows the timeout by the backoff multiplier after each failure; with a multiplier of
            // 1, the attempts time out at 2000, 4000 and 8000 ms.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(2000, 2, AppConstants.backoffMultiplier));
            queue.add(stringRequest);

        } else {
            // Offline path: the grid is hidden and netLayout shown without any network call.
            mainLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the back button and all twelve sign cells to this activity; findViews must have run
     * first or these calls dereference null fields.
     */
    private void setClickListeners() {
        backButtonLayout.setOnClickListener(this);
        ariesTv.setOnClickListener(this);
        taurusTv.setOnClickListener(this);
        geminiTv.setOnClickListener(this);
        cancerTv.setOnClickListener(this);
        leoTv.setOnClickListener(this);
        virgoTv.setOnClickListener(this);
        libraTv.setOnClickListener(this);
        scorpioTv.setOnClickListener(this);
        sagittariusTv.setOnClickListener(this);
        capricornTv.setOnClickListener(this);
        aquariusTv.setOnClickListener(this);
        piscesTv.setOnClickListener(this);

    }

    // Sizes the grid rows, dividers and sign cells relative to the screen size
    private void setLayoutSizes() {

        // Each LayoutParams object below is shared by every view it is set on, so changing one
        // later would resize all the views that share it.
        LinearLayout.LayoutParams oneLlLP, oneDivdedLP;
        LinearLayout.LayoutParams oneView1LP, layoutParams;
        // The first branch matches width >= 720 px and height <= 1184 px. For 720x1184, rows are
        // 1184 / 5.75 = 205 px, dividers 1184 / 20 = 59 px, spacers 720 / 95 = 7 px wide and sign
        // cells 240 x 166 px.
        if (screenWidth >= 720 && screenHeight <= 1184) {
            // Width divided by 1 keeps the full screen width; the height is cast to int after the
            // floating-point division, which truncates (205.9 becomes 205).
            oneLlLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.75));
            oneLl.setLayoutParams(oneLlLP);
            twoLl.setLayoutParams(oneLlLP);
            threeLl.setLayoutParams(oneLlLP);
            fourLl.setLayoutParams(oneLlLP);

            // Divider height uses integer division before the cast, so 1184 / 20 is already 59
            // with no fractional part.
            oneDivdedLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivided.setLayoutParams(oneDivdedLP);
            twoDivided.setLayoutParams(oneDivdedLP);
            threeDivided.setLayoutParams(oneDivdedLP);


            oneView1LP = new LinearLayout.LayoutParams(screenWidth / 95, (int) (screenHeight / 5.75));

            oneView1.setLayoutParams(oneView1LP);
            oneView2.setLayoutParams(oneView1LP);
            twoView1.setLayoutParams(oneView1LP);
            twoView2.setLayoutParams(oneView1LP);
            threeView1.setLayoutParams(oneView1LP);
            threeView2.setLayoutParams(oneView1LP);
            fourView1.setLayoutParams(oneView1LP);
            fourView2.setLayoutParams(oneView1LP);

            // A third of the width per sign cell, for three signs per row across four rows.
            layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 7.1));
        } else if (screenWidth >= 800 && screenHeight <= 1280) {

            oneLlLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.3));
            oneLl.setLayoutParams(oneLlLP);
            twoLl.setLayoutParams(oneLlLP);
            threeLl.setLayoutParams(oneLlLP);
            fourLl.setLayoutParams(oneLlLP);

            oneDivdedLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivided.setLayoutParams(oneDivdedLP);
            twoDivided.setLayoutParams(oneDivdedLP);
            threeDivided.setLayoutParams(oneDivdedLP);


            oneView1LP = new LinearLayout.LayoutParams(screenWidth / 85, (int) (screenHeight / 5.75));

            oneView1.setLayoutParams(oneView1LP);
            oneView2.setLayoutParams(oneView1LP);
            twoView1.setLayoutParams(oneView1LP);
            twoView2.setLayoutParams(oneView1LP);
            threeView1.setLayoutParams(oneView1LP);
            threeView2.setLayoutParams(oneView1LP);
            fourView1.setLayoutParams(oneView1LP);
            fourView2.setLayoutParams(oneView1LP);

            layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 6));

        } else {

            oneLlLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 5.75));
            oneLl.setLayoutParams(oneLlLP);
            twoLl.setLayoutParams(oneLlLP);
            threeLl.setLayoutParams(oneLlLP);
            fourLl.setLayoutParams(oneLlLP);

            oneDivdedLP = new LinearLayout.LayoutParams(screenWidth / 1, (int) (screenHeight / 20));
            oneDivided.setLayoutParams(oneDivdedLP);
            twoDivided.setLayoutParams(oneDivdedLP);
            threeDivided.setLayoutParams(oneDivdedLP);


            oneView1LP = new LinearLayout.LayoutParams(screenWidth / 95, (int) (screenHeight / 5.75));

            oneView1.setLayoutParams(oneView1LP);
            oneView2.setLayoutParams(oneView1LP);
            twoView1.setLayoutParams(oneView1LP);
            twoView2.setLayoutParams(oneView1LP);
            threeView1.setLayoutParams(oneView1LP);
            threeView2.setLayoutParams(oneView1LP);
            fourView1.setLayoutParams(oneView1LP);
            fourView2.setLayoutParams(oneView1LP);

            layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, (int) (screenHeight / 6.9));
        }

        // All twelve cells get the branch's shared cell params, so every sign is the same size
        // whatever the screen.
        ariesTv.setLayoutParams(layoutParams);
        taurusTv.setLayoutParams(layoutParams);
        geminiTv.setLayoutParams(layoutParams);
        cancerTv.setLayoutParams(layoutParams);
        leoTv.setLayoutParams(layoutParams);
        virgoTv.setLayoutParams(layoutParams);
        libraTv.setLayoutParams(layoutParams);
        scorpioTv.setLayoutParams(layoutParams);
        sagittariusTv.setLayoutParams(layoutParams);
        capricornTv.setLayoutParams(layoutParams);
        aquariusTv.setLayoutParams(layoutParams);
        piscesTv.setLayoutParams(layoutParams);


        // The date labels are looked up here rather than in findViews because they are only needed
        // for text sizing and are never kept as fields.
        TextView dateArise = (TextView) findViewById(R.id.horo_aries_date_txt);
        TextView dateTaurus = (TextView) findViewById(R.id.horo_taurus_date_txt);
        TextView dateGemini = (TextView) findViewById(R.id.horo_gemini_date_txt);
        TextView dateCancer = (TextView) findViewById(R.id.horo_cancer_date_txt);
        TextView dateLeo = (TextView) findViewById(R.id.horo_leo_date_txt);
        TextView dateVirgo = (TextView) findViewById(R.id.horo_virgo_date_txt);
        TextView dateLibra = (TextView) findViewById(R.id.horo_libra_date_txt);
        TextView dateScorpio = (TextView) findViewById(R.id.horo_scorpio_date_txt);
        TextView dateSagitarius = (TextView) findViewById(R.id.horo_sagitarius_date_txt);
        TextView dateCapricon = (TextView) findViewById(R.id.horo_capricon_date_txt);
        TextView dateAquarius = (TextView) findViewById(R.id.horo_aquarius_date_txt);
        TextView datePisces = (TextView) findViewById(R.id.horo_pisces_date_txt);

        // The target is 2.4% of screen height in pixels (1920 * 2.4 / 100 = 46.08), adjusted by
        // TextSizeUtils.fitTextSize for the label's typeface and applied in raw px units, so no
        // density scaling happens afterwards.
        dateArise.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateArise.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateTaurus.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateTaurus.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateGemini.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateGemini.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateCancer.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateCancer.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateLeo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateLeo.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateVirgo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateVirgo.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateLibra.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateLibra.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateScorpio.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateScorpio.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateSagitarius.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateSagitarius.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateCapricon.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateCapricon.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        dateAquarius.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateAquarius.getTypeface(), (float) (screenHeight * 2.4 / 100)));
        datePisces.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(datePisces.getTypeface(), (float) (screenHeight * 2.4 / 100)));

    }

    /**
     * Creates the ProgressDialog that hideProgressDialog later dismisses, then binds every view
     * field. setClickListeners, setLayoutSizes and setDrawables all dereference these fields,
     * which is why onCreate calls this method before them.
     */
    private void findViews() {
        progressDialog = new ProgressDialog(context);
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        adView = (AdView) findViewById(R.id.ad_view);

        oneLl = (LinearLayout) findViewById(R.id.one_ll);
        twoLl = (LinearLayout) findViewById(R.id.two_ll);
        threeLl = (LinearLayout) findViewById(R.id.three_ll);
        fourLl = (LinearLayout) findViewById(R.id.four_ll);

        oneDivided = (LinearLayout) findViewById(R.id.one_divided);
        twoDivided = (LinearLayout) findViewById(R.id.two_divided);
        threeDivided = (LinearLayout) findViewById(R.id.three_divided);

        oneView1 = (RelativeLayout) findViewById(R.id.one_view1);
        oneView2 = (RelativeLayout) findViewById(R.id.one_view2);

        twoView1 = (RelativeLayout) findViewById(R.id.two_view1);
        twoView2 = (RelativeLayout) findViewById(R.id.two_view2);

        threeView1 = (RelativeLayout) findViewById(R.id.three_view1);
        threeView2 = (RelativeLayout) findViewById(R.id.three_view2);

        fourView1 = (RelativeLayout) findViewById(R.id.four_view1);
        fourView2 = (RelativeLayout) findViewById(R.id.four_view2);

        ariesTv = (TextView) findViewById(R.id.tv_aries);
        taurusTv = (TextView) findViewById(R.id.tv_taurus);
        geminiTv = (TextView) findViewById(R.id.tv_gemini);
        cancerTv = (TextView) findViewById(R.id.tv_cancer);
        leoTv = (TextView) findViewById(R.id.tv_leo);
        virgoTv = (TextView) findViewById(R.id.tv_virgo);
        libraTv = (TextView) findViewById(R.id.tv_libra);
        scorpioTv = (TextView) findViewById(R.id.tv_scorpio);
        sagittariusTv = (TextView) findViewById(R.id.tv_sagittarius);
        capricornTv = (TextView) findViewById(R.id.tv_capricorn);
        aquariusTv = (TextView) findViewById(R.id.tv_aquarius);
        piscesTv = (TextView) findViewById(R.id.tv_pisces);
    }


    /**
     * Puts each sign's icon above its text once the cell has been laid out. The bounds are 20% of
     * screen width by 8.7% of screen height; on 1080x1920 that is 1080 * 20 / 100 = 216 by 167 px.
     */
    private void setDrawables() {
        // The work waits for a global layout pass so it runs after setLayoutSizes' params have
        // taken effect on this cell.
        ariesTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.aries);
                // setCompoundDrawables draws the drawable with exactly these bounds, unlike the
                // intrinsic-bounds variant, so setBounds must come first or the icon would have
                // empty bounds.
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                ariesTv.setCompoundDrawables(null, img, null, null);
                // Removing the listener makes this run once. Otherwise every later layout,
                // including the one triggered by setting the drawable, would reload and reapply
                // the icon.
                ariesTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        taurusTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.taurus);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                taurusTv.setCompoundDrawables(null, img, null, null);
                taurusTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        geminiTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.gemini);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                geminiTv.setCompoundDrawables(null, img, null, null);
                geminiTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        cancerTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.cancer);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                cancerTv.setCompoundDrawables(null, img, null, null);
                cancerTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        leoTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.leo);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                leoTv.setCompoundDrawables(null, img, null, null);
                leoTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        virgoTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.virgo);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                virgoTv.setCompoundDrawables(null, img, null, null);
                virgoTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        libraTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.libra);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                libraTv.setCompoundDrawables(null, img, null, null);
                libraTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        scorpioTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.scorpio);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                scorpioTv.setCompoundDrawables(null, img, null, null);
                scorpioTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        sagittariusTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.sagittarius);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                sagittariusTv.setCompoundDrawables(null, img, null, null);
                sagittariusTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        capricornTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.capricorn);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                capricornTv.setCompoundDrawables(null, img, null, null);
                capricornTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        aquariusTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.aquarius);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                aquariusTv.setCompoundDrawables(null, img, null, null);
                aquariusTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        piscesTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = context.getResources().getDrawable(R.drawable.pisces);
                img.setBounds(0, 0, screenWidth * 20 / 100, (int) (screenHeight * 8.7 / 100));
                piscesTv.setCompoundDrawables(null, img, null, null);
                // Same one-shot removal as the other cells; all twelve listeners are independent
                // and each clears only itself.
                piscesTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

    }

    /**
     * Fills screenHeight and screenWidth in pixels from the default display's metrics; onCreate
     * calls it before any sizing method reads them.
     */
    public void readScreenSize() {
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Dismisses the progress dialog from the request callbacks. Any exception raised while doing
     * so is swallowed, so a dialog problem never interrupts showing the result or the error
     * screen.
     */
    public void hideProgressDialog() {

        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                // hide() removes it from view and cancel() then dismisses it.
                progressDialog.hide();
                progressDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * While the no-network screen is showing, back restores the grid and stays on this activity;
     * only when the grid is already visible does it finish normally. The slide-out transition is
     * applied in both cases.
     */
    @Override
    public void onBackPressed() {

        if (netLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.VISIBLE);
            netLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);

    }

    /**
     * Each sign builds its URL as base directory + lowercase English name + ".txt", so
     * "Sagittarius" becomes ".../sagittarius.txt", stores it in currentUrl and passes the
     * localized title along. The titles come from IDS_Menu_newhome_38 to 49 in sign order;
     * Aquarius uses 48 and Pisces 49, even though their cases appear in the opposite order.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Delegates to onBackPressed so the back button gets the same rule of first leaving
            // the no-network screen before closing the activity.
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                break;

            case R.id.tv_aries:
                currentUrl = zodiacBaseUrl +  "Aries".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_38));
                break;

            case R.id.tv_taurus:
                currentUrl = zodiacBaseUrl +  "Taurus".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_39));
                break;
            case R.id.tv_gemini:
                currentUrl = zodiacBaseUrl +  "Gemini".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_40));
                break;
            case R.id.tv_cancer:
                currentUrl = zodiacBaseUrl +  "Cancer".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_41));
                break;
            case R.id.tv_leo:
                currentUrl = zodiacBaseUrl +  "Leo".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_42));
                break;
            case R.id.tv_virgo:
                currentUrl = zodiacBaseUrl +  "Virgo".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_43));
                break;
            case R.id.tv_libra:
                currentUrl = zodiacBaseUrl +  "Libra".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_44));
                break;
            case R.id.tv_scorpio:
                currentUrl = zodiacBaseUrl +  "Scorpio".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_45));
                break;
            case R.id.tv_sagittarius:
                currentUrl = zodiacBaseUrl +  "Sagittarius".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_46));
                break;
            case R.id.tv_capricorn:
                currentUrl = zodiacBaseUrl +  "Capricorn".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_47));
                break;
            case R.id.tv_pisces:
                currentUrl = zodiacBaseUrl +  "Pisces".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_49));
                break;
            case R.id.tv_aquarius:
                currentUrl = zodiacBaseUrl +  "Aquarius".toLowerCase() + fileExtension;
                fetchZodiacSign(currentUrl + "", getResources().getString(R.string.IDS_Menu_newhome_48));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before findViews, which looks up every view by id in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_sign);
        // Keeps this activity as the Context for dialogs, resources and the Volley queue.
        context = ZodiacSignActivity.this;
        prefs = new Preferences(context);
        // Both checks avoid a null dereference when the activity is launched without extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            backStack = getIntent().getExtras().getBoolean("backstack");
            fromNotification = getIntent().getExtras().getBoolean("fromNotific");
        }
        // Fixed order: screen size, then view lookup, then listeners, then sizes, then icon
        // callbacks, because each step reads state set by the ones before it.
        readScreenSize();
        findViews();
        setClickListeners();
        setLayoutSizes();
        setDrawables();
        // A saved language of "hi", in any letter case, points requests at the Hindi directory;
        // any other value uses English. This runs before onCreate returns, so it is in place
        // before the first tap can reach onClick.
        zodiacBaseUrl=prefs.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")?AppConstants.HOST + "content/zodiac/hi/":AppConstants.HOST + "content/zodiac/en/";
        titleTv.setText(getString(R.string.zodiac_sign));
        // Loads the banner through the parent BannerAdActivity, tagged "ZodiacSign".
        loadBannerAd(context, adView, "ZodiacSign");
        // Reports the screen view under the localized zodiac-sign title.
        AppUtils.sendScreenView(this, getString(R.string.zodiac_sign));
    }

    @Override
    public void onDestroy() {
        // The queue is stopped when the activity is destroyed; the check skips this when no sign
        // was ever tapped and the queue was never created.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
        // Pairs with the registration in onResume, so the bus stops delivering to a destroyed
        // activity.
        eventBus.unregister(this);
    }

    /**
     * Receives every String posted on the default bus but reacts only to "MoonSign". If the
     * no-network screen is up and a connection is now available, it restores the grid; otherwise
     * it leaves the screen as it is.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("MoonSign")) {
            if (netLayout.getVisibility() == View.VISIBLE && AppUtils.isNetworkConnected(context)) {
                mainLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the same "MoonSign" key that onEvent matches in the shared AppUtils.lastMessage
        // field.
        AppUtils.lastMessage = "MoonSign";
        // onResume runs each time the activity returns to the foreground, and greenrobot EventBus
        // throws when a subscriber registers twice, so registration is guarded.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

}
