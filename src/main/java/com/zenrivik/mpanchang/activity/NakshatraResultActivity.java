/*
 * Shows one nakshatra result passed in as a JSON string under the "response" extra. onCreate binds
 * the views and reads the screen size, and only then scales the image and text from the screen
 * height. computeScreenSize must therefore run before resizeImage and applyTextSizes, or both
 * would work from a height of zero. The JSON is unwrapped from GetNakshtraSignResult, and when its
 * EC code is 200 the SignValue text is shown with a fixed description string.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NakshatraResultActivity extends BannerAdActivity implements View.OnClickListener {
    Context context;
    DisplayMetrics metrics;
    ImageView rashiImage;
    TextView rashiText, headlineText, descriptionText;
    private TextView titleView;
    private RelativeLayout backLayout;
    private AdView adView;
    private Preferences prefs;
    private int screenHeight, screenWidth;
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nakshatra_result);
        context = this;

        prefs = Preferences.getInstance(context);
        bindViews();
        computeScreenSize();
        resizeImage();
        applyTextSizes();
        backLayout.setOnClickListener(this);
        titleView.setText(R.string.IDS_Menu_Nakshatra);
        loadBannerAd(context, adView, "Nakshatra_Result");

        // A parse failure is only logged, leaving the views with their layout defaults.
        if (getIntent() != null) {
            response = getIntent().getStringExtra("response");
            try {
                JSONObject rootObject = new JSONObject(response);
                parseResponse(rootObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseResponse(JSONObject rootObject) {
        try {
            // Every field, including ISEX whose value is not kept, is read before the EC check. So
            // any missing or mistyped field throws and skips display, even when EC is 200.
            rootObject = rootObject.getJSONObject("GetNakshtraSignResult");
            int errorCode = rootObject.getInt("EC");
            rootObject.getBoolean("ISEX");
            JSONObject rvObject = rootObject.getJSONObject("RV");
            String rashiValue = rvObject.getString("RashiValue");
            String signLabel = rvObject.getString("SignLabel");
            String signValue = rvObject.getString("SignValue");
            if (errorCode == 200)
                showRashi(rashiValue, signLabel, signValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showRashi(String rashiValue, String signLabel, String signValue) {
        // The displayed text is SignValue alone. The description is a fixed string resource
        // rendered as HTML.
        rashiText.setText("" + signValue);
        Spanned sp = Html.fromHtml(String.format(getString(R.string.IDS_Nakshatra_description)));
        descriptionText.setText(sp);
    }


    private void resizeImage() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rashiImage.getLayoutParams();
        // Both sides come from the height, giving a square image at 30 percent of it. A 1920 pixel
        // tall screen yields a 576 by 576 image.
        layoutParams.height = screenHeight * 30 / 100;
        layoutParams.width = screenHeight * 30 / 100;
        rashiImage.setLayoutParams(layoutParams);
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        adView = (AdView) findViewById(R.id.ad_view);
        rashiImage = (ImageView) findViewById(R.id.img_rashi);
        rashiText = (TextView) findViewById(R.id.text_rashi);
        headlineText = (TextView) findViewById(R.id.text_headline);
        descriptionText = (TextView) findViewById(R.id.text_description);
    }

    private void applyTextSizes() {
        // Sizes are fractions of the screen height in pixels, with integer division for the first
        // two. On a 1920 pixel tall screen, 7 percent gives 134 and 4 percent gives 76, while the
        // description uses float math and gets 67.2.
        rashiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rashiText.getTypeface(), screenHeight * 7 / 100));
        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(headlineText.getTypeface(), screenHeight * 4 / 100));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(descriptionText.getTypeface(), (float) (screenHeight * 3.5 / 100)));
    }

    public void computeScreenSize() {
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the edit flag to true on the way back. NakshatraActivity clears it to false on its
        // own back press.
        prefs.putBoolean("edit_db_record", true);
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
