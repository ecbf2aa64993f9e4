/*
 * Shows the result of a gender prediction and closes on the back button or on system back. The int
 * extra "D" picks the result: 1 shows the boy image and text, and any other value, including a
 * missing extra (read as 0), shows the girl result. Text sizes are scaled from the screen height
 * read in loadScreenSize, and the disclaimer gets a smaller size on an 800x1280 screen.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.TextSizeUtils;

//------------------this is gender prediction result activity....
public class GenderPredictorResultActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    TextView genderName, disclaimerText;
    ImageView genderImage;
    String genderText, disclaimerHtml;
    DisplayMetrics displayMetrics;
    /**
     * Filled by loadScreenSize; if that call fails, both stay 0 and every size based on them is
     * computed from 0.
     */
    private int screenHeight, screenWidth;
    RelativeLayout backButton;

    private void initViews() {
        TextView titleCenterTV= (TextView) findViewById(R.id.title_center_tv);
        titleCenterTV.setText("Gender Prediction");
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        genderImage = (ImageView) findViewById(R.id.gender_pic);
        genderName = (TextView) findViewById(R.id.gender_name);
        disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);
        backButton.setOnClickListener(this);

    }

    /**
     * @Method :loadScreenSize
     * @Description : //to set the screen Params
     */
    public void loadScreenSize() {
        // Reads the default display's size in pixels into the shared displayMetrics, which
        // onCreate must create before calling this.
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_predictor_result);
        context = GenderPredictorResultActivity.this;
        displayMetrics = new DisplayMetrics();
        initViews();
        // A failure is only printed, so the screen still shows; the sizes below then use a height
        // of 0.
        try {
            loadScreenSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without the extra this defaults to 0, which takes the girl branch below.
        int genderState = getIntent().getIntExtra("D", 0);
        // Integer division gives the target pixel height; for example, 1280 px gives 1280*7/100 =
        // 89.
        genderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(genderName.getTypeface(),((screenHeight * 7) / 100)));
        genderName.setTypeface(genderName.getTypeface(), Typeface.ITALIC);
        // The asset font is loaded each time the activity is created.
        Typeface  fontTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/SIGNPAINTER-HOUSESCRIPT.TTF");
        genderName.setTypeface(fontTypeFace);
        // Sizing again for the custom font at 9% replaces the earlier size; for 1280 px that is
        // 1280*9/100 = 115.
        genderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(genderName.getTypeface(),((screenHeight * 9) / 100)));
        // Only the exact value 1 selects the boy result.
        if (genderState == 1) {
            genderText = "<font color=#960909>Congratulations!!!</font><br/><font color=#1d1c1c> It's a Boy</font>";
            genderName.setText(Html.fromHtml(genderText));
            genderImage.setImageResource(R.drawable.gboy);
        } else {
            genderText = "<font color=#960909>Congratulations!!!</font><br/> <font color=#1d1c1c>It's a Girl</font>";
            genderName.setText(Html.fromHtml(genderText));
            genderImage.setImageResource(R.drawable.ggirl);
        }

        // The disclaimer gets 4% of the height, for example 1280*4/100 = 51 px.
        disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(disclaimerText.getTypeface(), ((screenHeight * 4) / 100)));
        disclaimerHtml = " <font color=#bb3333>Disclaimer:</font> <font color=#5c5c5c>These Predictions are based on the Chinese Gender Chart which has an accuracy level of 90% according to various surveys and studies.</font>";
        disclaimerText.setText(Html.fromHtml(disclaimerHtml));

        // smaller disclaimer text on 800x1280 screens
        if (screenWidth == 800 && screenHeight == 1280) {
            // Only an exact 800x1280 match takes this branch; it drops the size to 3%, which is
            // 1280*3/100 = 38 px, and sets the same disclaimer text again.
            disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(disclaimerText.getTypeface(), ((screenHeight * 3) / 100)));
            disclaimerHtml = " <font color=#bb3333>Disclaimer:</font> <font color=#5c5c5c>These Predictions are based on the Chinese Gender Chart which has an accuracy level of 90% according to various surveys and studies.</font>";
            disclaimerText.setText(Html.fromHtml(disclaimerHtml));
        }
    }

}
