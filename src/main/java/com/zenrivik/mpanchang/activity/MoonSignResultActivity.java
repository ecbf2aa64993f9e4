/*
 * Shows the moon sign result passed in the "response" intent extra as a JSON string: the sign's
 * image, its localized name with the rashi value, and a fixed description. onCreate binds the
 * views and measures the screen before sizing text from the screen height, then parses the
 * response. parseResponse reads the result fields and calls showSignDetails only for a 200 code;
 * showSignDetails maps the English sign name to an image and a string resource. Back writes
 * "edit_db_record" as true.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoonSignResultActivity extends BannerAdActivity implements View.OnClickListener {
    private Preferences preferences;
    // adview
    AdView adView;
    Context context;
    private String response = "";
    private DisplayMetrics metrics;
    /**
     * Screen height in pixels, set by measureScreen and used as the base of every text size.
     */
    private int screenHeight;
    private int screenWidth;
    // views
    ScrollView scrollView;
    RelativeLayout backButton;
    TextView titleView, rashiText, headlineText, descriptionText;
    ImageView signImage;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_moon_sign_result);
        context = this;
        preferences = Preferences.getInstance(this.context);
        bindViews();

        // Must follow bindViews and come before applyTextSizes: the sizes read the text views and
        // screenHeight, which is zero until measured.
        measureScreen();
        applyTextSizes();

        setupListeners();

        // set title
        titleView.setText(getResources().getString(R.string.IDS_Menu_Moon_Sign));
        loadBannerAd(context, adView, "MOON_SIGN_RESULT");
        if (getIntent() != null) {
            response = getIntent().getStringExtra("response");

            try {
                // A string that is not a JSON object throws JSONException here, which is logged,
                // and the description is left unset.
                JSONObject jsonObj = new JSONObject(response);
                parseResponse(jsonObj);
                // The description comes from a resource, not from the response. It is formatted
                // with no arguments and rendered as HTML, and it is set whenever the response
                // parses as a JSON object, even if parseResponse found nothing to show.
                Spanned spanned = Html.fromHtml(String.format(getString(R.string.IDS_Moon_Sing_description)));
                descriptionText.setText(spanned);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

    }

    /**
     * Expects GetPlanetSignResult with EC, ISEX and an RV object holding RashiValue, SignLabel and
     * SignValue. All of these are read before EC is checked, so a missing key or wrong type
     * throws, is caught and logged, and nothing is shown. Any EC other than 200 also shows
     * nothing.
     */
    private void parseResponse(JSONObject jsonObj) {
        try {
            JSONObject root = jsonObj.getJSONObject("GetPlanetSignResult");

            int responseCode = root.getInt("EC");
            boolean isException = root.getBoolean("ISEX");

            JSONObject result = root.getJSONObject("RV");
            String rashiValue = result.getString("RashiValue");
            String signLabel = result.getString("SignLabel");
            String signValue = result.getString("SignValue");

            if (responseCode == 200) {
                // success
                showSignDetails(rashiValue, signLabel, signValue);
            }

        } catch (Exception ee) {
            ThrowableExtension.printStackTrace(ee);
        }
    }

    /**
     * Maps the sign name, matched exactly and case-sensitively, to an index from 0 (Aries) to 11
     * (Pisces), then sets that sign's drawable and its name string with the rashi value in
     * brackets. An unknown name leaves position at -1, which matches no case, so the image and
     * text stay as laid out. Example: "Leo" gives 4, the leo drawable and IDS_Menu_newhome_42
     * followed by " [", the rashi value and "]".
     */
    private void showSignDetails(String rashiValue, String signLabel, String signValue) {
        int position = -1;

        switch (signValue) {
            case "Aries":
                position = 0;
                break;
            case "Taurus":
                position = 1;
                break;
            case "Gemini":
                position = 2;
                break;
            case "Cancer":
                position = 3;
                break;
            case "Leo":
                position = 4;
                break;
            case "Virgo":
                position = 5;
                break;
            case "Libra":
                position = 6;
                break;
            case "Scorpio":
                position = 7;
                break;
            case "Sagittarius":
                position = 8;
                break;
            case "Capricorn":
                position = 9;
                break;
            case "Aquarius":
                position = 10;
                break;
            case "Pisces":
                position = 11;
                break;
        }
        switch (position) {
            case 0:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.aries));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_38) + " [" + rashiValue + " ]");
                break;
            case 1:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.taurus));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_39) + " [" + rashiValue + " ]");
                break;
            case 2:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.gemini));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_40) + " [" + rashiValue + "]");
                break;
            case 3:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.cancer));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_41) + " [" + rashiValue + "]");
                break;
            case 4:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.leo));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_42) + " [" + rashiValue + "]");
                break;
            case 5:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.virgo));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_43) + " [" + rashiValue + "]");
                break;
            case 6:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.libra));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_44) + " [" + rashiValue + "]");
                break;
            case 7:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.scorpio));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_45) + " [" + rashiValue + "]");
                break;
            case 8:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.sagittarius));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_46) + " [" + rashiValue + "]");
                break;
            case 9:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.capricorn));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_47) + " [" + rashiValue + "]");
                break;
            case 10:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.aquarius));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_48) + " [" + rashiValue + "]");
                break;
            case 11:
                signImage.setImageDrawable(getResources().getDrawable(R.drawable.pisces));
                rashiText.setText("" + getResources().getString(R.string.IDS_Menu_newhome_49) + " [" + rashiValue + "]");
                break;

        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title_center_tv);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        adView = (AdView) findViewById(R.id.ad_view);
        scrollView = (ScrollView) findViewById(R.id.moon_sign_layout_result);
        signImage = (ImageView) findViewById(R.id.img_rashi);
        rashiText = (TextView) findViewById(R.id.text_rashi);
        headlineText = (TextView) findViewById(R.id.text_headline);
        descriptionText = (TextView) findViewById(R.id.text_description);
    }


    /**
     * Passes pixel heights of 7%, 4% and 3.5% of the screen height to TextSizeUtils.fitTextSize
     * and applies the returned sizes as pixels. Example: on a 1920-pixel screen the first two use
     * integer division, giving 134 and 76, and the third is computed in floating point as 67.2.
     */
    private void applyTextSizes() {
        rashiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rashiText.getTypeface(), (this.screenHeight * 7) / 100));
        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(headlineText.getTypeface(), (this.screenHeight * 4) / 100));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(descriptionText.getTypeface(), (float) ((this.screenHeight * 3.5) / 100)));

    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Fills DisplayMetrics from the default display; heightPixels and widthPixels are both in
     * pixels.
     */
    public void measureScreen() {
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(this.context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is written after the default back handling has run.
        preferences.putBoolean("edit_db_record",true);
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // This is the only case, so no break is needed.
                onBackPressed();
        }
    }

}
