/*
 * Shows the three cards picked on TarotActivity. Their positions arrive as an integer list under
 * list_pos, and each position indexes cardNames, cardDescriptions and a drawable named card_ plus
 * the number. onCreate sets context, binds views and builds the description array, sizes the
 * images from the display metrics, then reads the extra and fills the three name, description and
 * image slots. Back returns to TarotActivity, whose handler for request code 1001 clears the picks
 * there.
 */
package com.zenrivik.mpanchang.activity.tarot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.BannerAdActivity;

import java.util.ArrayList;

public class TarotResultActivity extends BannerAdActivity implements View.OnClickListener{
    Context context;
    DisplayMetrics displayMetrics;

    RelativeLayout backButton;
    AdView adView;
    TextView titleView;
    Button retryButton;
    private LinearLayout mainLayout;
    private RelativeLayout waitingNetLayout;
    private RelativeLayout netLayout;
    private int screenWidth;
    private int screenHeight;


    ImageView imageOne,imageTwo,imageThree;
    TextView nameOne,nameTwo,nameThree;
    TextView descOneView,descTwoView,descThreeView;
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Indexed by card position, so its 22 entries cover positions 0 to 21; position 0 shows
     * Justice.
     */
    String[] cardNames = {"Justice", "Strength", "The Chariot", "The Emperor", "The Empress", "The Fool", "The Hermit",
            "The Hierophant", "The High Priestess", "The Lover", "The Magician", "Death", "Judgment", "The Devil",
            "The Hanged Man", "The Moon", "The Star", "The Sun", "The Tower", "Temperance", "The Wheel of Fortune",
            "The World"};
    /**
     * Filled in bindViews from 22 string resources numbered from 1, so position p reads the
     * resource numbered p plus 1; position 0 uses IDS_Tarot_Card_Des_1.
     */
    String[] cardDescriptions;

    /**
     * Layout size for 3 images
     */

    private void applyImageLayout() {

        // Result image size
        LinearLayout.LayoutParams params_three = (LinearLayout.LayoutParams) imageOne.getLayoutParams();
        // On a 1080x1920 screen each image is 756 px wide and 672 px high; one LayoutParams object
        // is shared by all three images.
        params_three.width   = (screenWidth * 70/100);
        params_three.height  = (screenHeight *35/100);
        imageOne.setLayoutParams(params_three);
        imageTwo.setLayoutParams(params_three);
        imageThree.setLayoutParams(params_three);

    }




    private void registerClickListener() {
        backButton.setOnClickListener(this);
    }

    private void bindCardData(){
        // Needs at least three positions, each from 0 to 21, or the list and array lookups throw;
        // the empty-string concatenation turns each value into text for setText.
        nameOne.setText(""+cardNames[selectedPositions.get(0)]);
        nameTwo.setText(""+cardNames[selectedPositions.get(1)]);
        nameThree.setText(""+cardNames[selectedPositions.get(2)]);

        descOneView.setText(""+cardDescriptions[selectedPositions.get(0)]);
        descTwoView.setText(""+cardDescriptions[selectedPositions.get(1)]);
        descThreeView.setText(""+cardDescriptions[selectedPositions.get(2)]);

        // Each drawable is found by name through getCardDrawable; position 3, for example, loads
        // card_3.
        imageOne.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectedPositions.get(0))));
        imageTwo.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectedPositions.get(1))));
        imageThree.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectedPositions.get(2))));
    }

    /**
     * Initialize views
     */

    private void bindViews() {
        // The context field must be set before this runs; onCreate assigns it on the line before
        // calling bindViews.
        cardDescriptions = new String[]{context.getString(R.string.IDS_Tarot_Card_Des_1),getString(R.string.IDS_Tarot_Card_Des_2),getString(R.string.IDS_Tarot_Card_Des_3),getString(R.string.IDS_Tarot_Card_Des_4),getString(R.string.IDS_Tarot_Card_Des_5),
                getString(R.string.IDS_Tarot_Card_Des_6),getString(R.string.IDS_Tarot_Card_Des_7),getString(R.string.IDS_Tarot_Card_Des_8),getString(R.string.IDS_Tarot_Card_Des_9),getString(R.string.IDS_Tarot_Card_Des_10),
                getString(R.string.IDS_Tarot_Card_Des_11),getString(R.string.IDS_Tarot_Card_Des_12),getString(R.string.IDS_Tarot_Card_Des_13),getString(R.string.IDS_Tarot_Card_Des_14),getString(R.string.IDS_Tarot_Card_Des_15),
                getString(R.string.IDS_Tarot_Card_Des_16),getString(R.string.IDS_Tarot_Card_Des_17),getString(R.string.IDS_Tarot_Card_Des_18),getString(R.string.IDS_Tarot_Card_Des_19),getString(R.string.IDS_Tarot_Card_Des_20),
                getString(R.string.IDS_Tarot_Card_Des_21),getString(R.string.IDS_Tarot_Card_Des_22)
        };
        mainLayout  = (LinearLayout) findViewById(R.id.main_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        adView = (AdView) findViewById(R.id.ad_view);
        imageOne = (ImageView) findViewById(R.id.tarot_img_one);
        imageTwo = (ImageView) findViewById(R.id.tarot_img_two);
        imageThree = (ImageView) findViewById(R.id.tarot_img_three);

        nameOne = (TextView) findViewById(R.id.tarot_text_one);
        nameTwo = (TextView) findViewById(R.id.tarot_text_two);
        nameThree = (TextView) findViewById(R.id.tarot_text_three);

        descOneView = (TextView) findViewById(R.id.tarot_desc_one);
        descTwoView = (TextView) findViewById(R.id.tarot_desc_two);
        descThreeView = (TextView) findViewById(R.id.tarot_desc_three);


    }

    public  Drawable getCardDrawable(String cardName) {
        // Resolves the drawable id by name at run time and uses the theme-aware getDrawable on API
        // 21 and later.
        int ImageID = getApplicationContext().getResources().getIdentifier(cardName, "drawable", (getApplicationContext().getPackageName()));
        if (Build.VERSION.SDK_INT >= 21)
            return getResources().getDrawable(ImageID, getTheme());
        else return getResources().getDrawable(ImageID);

    }

    public void readDisplayMetrics() {
        displayMetrics =  new DisplayMetrics();
        // Reads the pixel size of the default display through the context field, which must
        // already be set.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth  = displayMetrics.widthPixels;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {

    switch (view.getId()) {
            // Finishes this screen, clears the picks held here and applies the slide-out
            // animation.
            case R.id.back_button:
                onBackPressed();
                selectedPositions.clear();
                overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_result);

        this.context = this;
        // bindViews must come before applyImageLayout and bindCardData, since both use the bound
        // views and bindCardData also needs the description array.
        bindViews();
        readDisplayMetrics();
        applyImageLayout();
        registerClickListener();

        // Retrieve the save data at opening.
        if (getIntent() != null || getIntent().getExtras() != null) {
            // Takes the positions TarotActivity stored under list_pos; bindCardData below reads
            // the first three.
            selectedPositions= getIntent().getIntegerArrayListExtra("list_pos");
        }
        bindCardData();
        loadBannerAd(context,adView,"TAROT_SCREEN");
        titleView.setText(getResources().getString(R.string.IDS_Tarot_Result));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
