/*
 * Lets the user pick three distinct cards from a 22-card cover flow, then opens
 * TarotResultActivity with their positions. onCreate binds views, sizes them from the screen's
 * pixel metrics, fills the card list and installs the item click listener. Each click appends a
 * position to selectedPositions and shows the matching face in the next of three preview slots.
 * After the third pick, a delayed launch passes the list under list_pos with request code 1001. On
 * return, onActivityResult empties the slots and the list so a new spread can begin, and the
 * shuffle button does the same reset by hand.
 */
package com.zenrivik.mpanchang.activity.tarot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.BannerAdActivity;
import com.zenrivik.mpanchang.activity.Home;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;

public class TarotActivity extends BannerAdActivity implements View.OnClickListener{
     Context context;
    DisplayMetrics displayMetrics;

    RelativeLayout backButton;
    AdView adView;
    TextView titleView,descriptionView;
     Button retryButton;

    private LinearLayout mainLayout;
    private RelativeLayout waitingNetLayout;
    private RelativeLayout netLayout;
    private FeatureCoverFlow coverFlow;
    private TarotCardAdapter cardAdapter;
    private ArrayList<TarotCard> cards;
    /**
     * Positions of the picked cards in pick order; it holds 0 to 3 entries with no duplicates, and
     * its size decides which preview slot the next pick fills.
     */
    private ArrayList<Integer> selectedPositions;

    LinearLayout layoutOne,layoutTwo,layoutThree;

    private int screenWidth;
    private int screenHeight;
    LinearLayout cardSelectLayout;
    ImageView imageOne,imageTwo,imageThree;

    Button shuffleButton;


    /**
     * Set from the backstack extra in onCreate; when true, back leaves for Home instead of just
     * popping this screen, and it stays false when the extra is absent.
     */
    private boolean fromBackStack;


    /**
     * Layout size for card select view page
     */

    private void applyLayoutSizes() {

        // Select section layout size
        LinearLayout.LayoutParams params_three = (LinearLayout.LayoutParams) imageOne.getLayoutParams();
        // Sizes are whole-number percentages of the screen, multiplied before dividing; on a
        // 1080x1920 screen each preview is 302 by 288 px, and all four margins use the height,
        // giving 38 px each.
        params_three.width   = (screenWidth * 28/100);
        params_three.height  = (screenHeight *15/100);
        params_three.setMargins(screenHeight*2/100,screenHeight*2/100,screenHeight*2/100,screenHeight*2/100);
        // One LayoutParams object is set on all three previews, so they always carry the same size
        // and margins.
        imageOne.setLayoutParams(params_three);
        imageTwo.setLayoutParams(params_three);
        imageThree.setLayoutParams(params_three);

        // middle card size
        LinearLayout.LayoutParams params_one = (LinearLayout.LayoutParams) layoutTwo.getLayoutParams();
        params_one.height   =  (screenHeight * 30/100);
        layoutTwo.setLayoutParams(params_one);

        // coverFlow size
        coverFlow.setCoverHeight(screenHeight * 22 /100);
        coverFlow.setCoverWidth(screenWidth *23/100);
    }


    /**
     * Shows images of selected cards
     */

    private void showSelectedCards(ArrayList<Integer> selectList){
        // Only the slot matching the list's current size is filled, so each call after a single
        // append draws just the newest pick; size 2 sets imageTwo from element 1, and position 7
        // becomes the drawable name card_7.
        if (selectList.size()==1){
            imageOne.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectList.get(0))));
        }
        if (selectList.size()==2){
            imageTwo.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectList.get(1))));
        }
        if (selectList.size()==3){
            imageThree.setImageDrawable(getCardDrawable("card_"+String.valueOf(selectList.get(2))));
        }
    }


    /**
     * Create item click listener for CoverFlow
     * Adds selected item to selectedPositions, rejects an already selected card
     * and opens the result screen once 3 cards are selected
     */

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks after the third pick are ignored until the list is cleared again.
                if (selectedPositions.size() > 2) {
                    return;
                }
                // Picking the same position twice shows a snackbar and leaves the list unchanged.
                if (selectedPositions.contains(position)) {
                    Snackbar.make(coverFlow, getString(R.string.IDS_Wrong_Card_Selection), Snackbar.LENGTH_SHORT).show();
                } else {
                    selectedPositions.add(position);
                    cardSelectLayout.setVisibility(View.VISIBLE);
                    showSelectedCards(selectedPositions);
                    if (selectedPositions.size() > 2) {
                        // The third preview stays on screen for 400 ms before the result screen
                        // starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the launch if the picks were cleared during the delay, for
                                // example by the shuffle button.
                                if (selectedPositions.size() > 0) {
                                    // Request code 1001 is what onActivityResult matches to reset
                                    // the picks on return.
                                    final Intent intent = new Intent(context, TarotResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("list_pos", selectedPositions);
                                    startActivityForResult(intent,1001);

                                }

                            }
                        }, 400);
                    }
                }
            }
        };
    }



    private void registerClickListeners() {
        backButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);

    }

    private void bindViews() {
        mainLayout  = (LinearLayout) findViewById(R.id.main_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        adView = (AdView) findViewById(R.id.ad_view);
        descriptionView = (TextView) findViewById(R.id.tarot_btm_description);
        coverFlow = (FeatureCoverFlow) findViewById(R.id.coverflow);
        cardSelectLayout = (LinearLayout) findViewById(R.id.card_select_layout);

        layoutOne = (LinearLayout) findViewById(R.id.lay_one);
        layoutTwo = (LinearLayout) findViewById(R.id.lay_two);
        layoutThree = (LinearLayout) findViewById(R.id.lay_three);

        shuffleButton = (Button) findViewById(R.id.btn_card_suffel);

        imageOne = (ImageView) findViewById(R.id.img_one);
        imageTwo = (ImageView) findViewById(R.id.img_two);
        imageThree = (ImageView) findViewById(R.id.img_three);

    }


    /**
     * Initialise card list and selectedPosition array
     */

    private void loadCards() {

        // Also creates selectedPositions, so this has to run before any click reaches the
        // listener; every card shares the same back image, and the labels are the positions 0 to
        // 21 as text.
        cards = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        cards.add(new TarotCard(R.drawable.card, "0"));
        cards.add(new TarotCard(R.drawable.card, "1"));
        cards.add(new TarotCard(R.drawable.card, "2"));
        cards.add(new TarotCard(R.drawable.card, "3"));
        cards.add(new TarotCard(R.drawable.card, "4"));
        cards.add(new TarotCard(R.drawable.card, "5"));
        cards.add(new TarotCard(R.drawable.card, "6"));
        cards.add(new TarotCard(R.drawable.card, "7"));
        cards.add(new TarotCard(R.drawable.card, "8"));
        cards.add(new TarotCard(R.drawable.card, "9"));
        cards.add(new TarotCard(R.drawable.card, "10"));
        cards.add(new TarotCard(R.drawable.card, "11"));
        cards.add(new TarotCard(R.drawable.card, "12"));
        cards.add(new TarotCard(R.drawable.card, "13"));
        cards.add(new TarotCard(R.drawable.card, "14"));
        cards.add(new TarotCard(R.drawable.card, "15"));
        cards.add(new TarotCard(R.drawable.card, "16"));
        cards.add(new TarotCard(R.drawable.card, "17"));
        cards.add(new TarotCard(R.drawable.card, "18"));
        cards.add(new TarotCard(R.drawable.card, "19"));
        cards.add(new TarotCard(R.drawable.card, "20"));
        cards.add(new TarotCard(R.drawable.card, "21"));
    }


    public  Drawable getCardDrawable(String cardName) {
        // The drawable is looked up by name at run time, so each card number needs a drawable
        // named card_ plus that number in this package; API 21 and later use the theme-aware
        // overload.
        int ImageID = getApplicationContext().getResources().getIdentifier(cardName, "drawable", (getApplicationContext().getPackageName()));
        if (Build.VERSION.SDK_INT >= 21)
            return getResources().getDrawable(ImageID, getTheme());
        else return getResources().getDrawable(ImageID);

    }


    public void readDisplayMetrics() {
        displayMetrics =  new DisplayMetrics();
        // Uses the context field, so onCreate has to set it first; the values are in pixels of the
        // default display.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth  = displayMetrics.widthPixels;
    }


    /**
     * after coming from  result screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resets on any result code: clears the previews and picks, hides the preview row and
        // restores the bottom description text.
        if (requestCode == 1001){
            imageOne.setImageResource(0);
            imageTwo.setImageResource(0);
            imageThree.setImageResource(0);
            selectedPositions.clear();
            cardSelectLayout.setVisibility(View.GONE);
            descriptionView.setText(Html.fromHtml(getResources().getString(R.string.IDS_Tarot_Card_Description_btm)));

        }
    }

    @Override
    public void onBackPressed() {
        if(fromBackStack) {
            // Finishes this activity and those below it with the same affinity, then starts Home
            // as a new task with taptonotification set.
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else
        {
            super.onBackPressed();
        }
        // The slide animation is applied on both paths.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // Clears the picks and previews the same way onActivityResult does, but leaves the
            // description text as it is.
            case R.id.btn_card_suffel:
                imageOne.setImageResource(0);
                imageTwo.setImageResource(0);
                imageThree.setImageResource(0);
                selectedPositions.clear();
                cardSelectLayout.setVisibility(View.GONE);
                break;
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot);
        this.context = this;

        // Retrieve the save data at opening.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getBoolean gives false when the backstack key is missing.
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        }


        // Views must be bound and metrics read before applyLayoutSizes uses them.
        bindViews();
        readDisplayMetrics();
        applyLayoutSizes();
        registerClickListeners();

        loadBannerAd(context,adView,"TAROT_SCREEN");
        titleView.setText(getResources().getString(R.string.IDS_Tarot_Card));
        // Cards must be loaded before the adapter is built on this same list.
        loadCards();
        cardAdapter = new TarotCardAdapter(this, cards);
        coverFlow.setAdapter(cardAdapter);
        coverFlow.setOnItemClickListener(createItemClickListener());
        descriptionView.setText(Html.fromHtml(getResources().getString(R.string.IDS_Tarot_Card_Description_btm)));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
