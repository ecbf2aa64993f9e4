/*
 * Shows the detail page for one of two yantra products, chosen by the product_id extra. Prices
 * come from the intent and from the serialized product catalog, along with an offer to buy both
 * yantras. onCreate reads every extra first. populateViews then fills the views, builds the shared
 * order Intent and starts a pulsing background animation that onDestroy cancels. Buying is enabled
 * only when the stored country code is IN; onClick then adds quantity and price extras to that
 * Intent and opens the order screen. When the page was opened from a notification, back starts
 * Home in a new task instead of returning to the previous screen.
 */
package com.zenrivik.mpanchang.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.productcatalog.MPanchangProductCatalog;
import com.zenrivik.mpanchang.util.Preferences;

public class YantraAactivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field because onClick reads its combo offer text when the offer is grabbed.
     */
    private TextView offerPriceTv1;
    /**
     * Held as a field so onDestroy can cancel the infinitely repeating animator.
     */
    private ObjectAnimator colorFade;

    int productId;
    String actualPrice;
    String offerPrice;
    MPanchangProductCatalog productCatalog;
    /**
     * Built once in populateViews and reused by every click, so a key written by one click stays
     * set for later ones. For example, double_offer_price remains in the Intent after a grab-offer
     * click is followed by buy now.
     */
    Intent orderIntent;
    private Context context;
    boolean isFromNotification;
    @Override
    public void onBackPressed() {
        // finishAffinity closes this task's activities, and Home is then started in a new task
        // with taptonotification set to true.
        if(isFromNotification) {
            finishAffinity();
            startActivity(new Intent(YantraAactivity.this, Home.class).putExtra("taptonotification",true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            super.onBackPressed();
        }
        // This runs in both branches, so the slide-out transition applies whether the activity
        // finishes normally or the task is replaced.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yantra_desc);
        context = this;
        if(getIntent() != null){
            // getInt and getBoolean fall back to 0 and false for missing keys. A missing
            // product_id therefore shows the navgrah yantra, and a missing flag gives a normal
            // back. The comboPrice catalog has no fallback, and populateViews dereferences it
            // unconditionally.
            productId = getIntent().getExtras().getInt("product_id");
            actualPrice = getIntent().getExtras().getString("getActualPrice");
            offerPrice = getIntent().getExtras().getString("getOfferPrice");
            productCatalog = (MPanchangProductCatalog) getIntent().getSerializableExtra("comboPrice");
            isFromNotification =getIntent().getExtras().getBoolean("isFromNotification");

        }
        // This must run after the extras are read, because it uses every field set above.
        populateViews();
    }

    @Override
    protected void onDestroy() {
        if (colorFade != null) {
            // Cancelling stops the infinite animation from updating the background after the
            // activity is destroyed.
            colorFade.cancel();
        }
        super.onDestroy();
    }

    private void populateViews() {
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        LinearLayout bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        backButton.setOnClickListener(this);
        TextView titleCenterTv = (TextView) findViewById(R.id.title_center_tv);

        TextView buyNowTv = (TextView) findViewById(R.id.buy_now_tv);
        TextView grabOfferTv = (TextView) findViewById(R.id.grab_offer_tv);
        TextView offerPrice1Tv = (TextView) findViewById(R.id.offer1_tv);
        TextView offerPrice2Tv = (TextView) findViewById(R.id.offer2_tv);
        TextView productName = (TextView) findViewById(R.id.product_name);
        TextView productDesc = (TextView) findViewById(R.id.product_desc);
        TextView yantraOne = (TextView) findViewById(R.id.yantra_one);
        TextView yantraTwo = (TextView) findViewById(R.id.yantra_two);
        TextView totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        TextView offerPriceTv = (TextView) findViewById(R.id.offer_price_tv);
        TextView totalPriceTv1 = (TextView) findViewById(R.id.total_price_tv1);
        TextView totalPrice = (TextView) findViewById(R.id.tv_one);
        TextView offerPrice2 = (TextView) findViewById(R.id.two_tv);
        TextView totalPriceText = (TextView) findViewById(R.id.total_price);
        TextView offerPriceText = (TextView) findViewById(R.id.offer_price);
        // Each label is built from two resource strings: the label, one space, then the currency
        // symbol.
        totalPrice.setText(getResources().getString(R.string.total_price1) + " " + getResources().getString(R.string.Rs));
        offerPrice2.setText(getResources().getString(R.string.offer_price1) + " " + getResources().getString(R.string.Rs));
        totalPriceText.setText(getResources().getString(R.string.total_price1) + " " + getResources().getString(R.string.Rs));
        offerPriceText.setText(getResources().getString(R.string.offer_price1) + " " + getResources().getString(R.string.Rs));
        offerPriceTv1 = (TextView) findViewById(R.id.offer_price_tv1);
        ImageView yantraImg = (ImageView) findViewById(R.id.yantra_img);
        ImageView navYantraImg = (ImageView) findViewById(R.id.yantra_img1);
        ImageView productImg = (ImageView) findViewById(R.id.product_main_img);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags keeps any other flags, so the
        // actual prices are drawn crossed out beside the offer prices.
        totalPriceTv.setPaintFlags(totalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        totalPriceTv1.setPaintFlags(totalPriceTv1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Each price gets a leading space to separate it from its currency label. For an
        // offerPrice of 499 the view holds " 499", and that padded text is what later goes into
        // the order Intent.
        totalPriceTv.setText(" " + actualPrice);
        offerPriceTv.setText(" " + offerPrice);
        // The combo row shows the yantra combo prices from the catalog in both product branches.
        totalPriceTv1.setText(" " + productCatalog.getYantraComboPrice().getRegionPrice().getActualPrice());
        offerPriceTv1.setText(" " + productCatalog.getYantraComboPrice().getRegionPrice().getOfferPrice());
        // product id 1 is the vyapar (business) yantra
        if(productId == 1){
            // offer1 and offer2 show the actual price of the open yantra first and of the other
            // yantra second, so the two branches mirror each other.
            offerPrice1Tv.setText(" " + productCatalog.getBusinessYantraPrice().getRegionPrice().getActualPrice());
            offerPrice2Tv.setText(" " + productCatalog.getNavgrahYantraPrice().getRegionPrice().getActualPrice());
            productName.setText(context.getResources().getString(R.string.vyapar_yantra));
            productDesc.setText(context.getResources().getString(R.string.vyapar_desc));
            yantraOne.setText(context.getResources().getString(R.string.vyapar_yantra));
            yantraTwo.setText(context.getResources().getString(R.string.navgrah_yantra));
            titleCenterTv.setText(context.getResources().getString(R.string.vyapar_yantra));
            yantraImg.setImageResource(R.drawable.vyapar_yantra);
            navYantraImg.setImageResource(R.drawable.navgrah_yantra);
            productImg.setImageResource(R.drawable.vyapar_yantra);
        }else{
            offerPrice1Tv.setText(" " + productCatalog.getNavgrahYantraPrice().getRegionPrice().getActualPrice());
            offerPrice2Tv.setText(" " + productCatalog.getBusinessYantraPrice().getRegionPrice().getActualPrice());
            productName.setText(context.getResources().getString(R.string.navgrah_yantra));
            productDesc.setText(context.getResources().getString(R.string.navgrah_desc));
            yantraOne.setText(context.getResources().getString(R.string.navgrah_yantra));
            yantraTwo.setText(context.getResources().getString(R.string.vyapar_yantra));
            titleCenterTv.setText(context.getResources().getString(R.string.navgrah_yantra));
            yantraImg.setImageResource(R.drawable.navgrah_yantra);
            navYantraImg.setImageResource(R.drawable.vyapar_yantra);
            productImg.setImageResource(R.drawable.navgrah_yantra);
        }
        String countryCode = Preferences.getInstance(YantraAactivity.this).getStoredValue("country_code");
        // With no stored country code neither branch runs, so the buttons stay visible but have no
        // listener and a tap does nothing. Outside IN the buttons are hidden with INVISIBLE, which
        // keeps their space in the layout.
        if(countryCode != null){
            if(countryCode.equalsIgnoreCase("IN")){
                buyNowTv.setOnClickListener(this);
                grabOfferTv.setOnClickListener(this);
            }else{
                buyNowTv.setVisibility(View.INVISIBLE);
                grabOfferTv.setVisibility(View.INVISIBLE);
            }
        }

        orderIntent  = new Intent(this, OfferOrderActivity.class);
        // offer_price is copied from the view text, so it carries the leading space. product_id
        // tells the order screen which yantra was picked.
        orderIntent.putExtra("offer_price", offerPriceTv.getText().toString());
        orderIntent.putExtra("product_id", productId);
        // ofInt alone would interpolate the packed colour ints as plain numbers and give wrong
        // hues, so ArgbEvaluator blends per channel. Animation.REVERSE and Animation.INFINITE have
        // the same values as ValueAnimator's constants, so the gray-white-gray pulse repeats
        // until the activity is destroyed.
        colorFade = ObjectAnimator.ofInt(bottom_linear, "backgroundColor", Color.GRAY, Color.WHITE, Color.GRAY);
        colorFade.setDuration(2000);
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatMode(Animation.REVERSE);
        colorFade.setRepeatCount(Animation.INFINITE);
        colorFade.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.buy_now_tv:
                // Buy now orders one unit of the open yantra at the offer price from the intent,
                // without the leading space.
                orderIntent.putExtra("prouct_quantity", 1);
                orderIntent.putExtra("IsOfferAccepted", 1);
                orderIntent.putExtra("total_price", offerPrice);
                startActivity(orderIntent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.grab_offer_tv:
                // Grab offer orders two units. total_price is read from the business yantra's
                // catalog offer price, and double_offer_price is the padded combo offer text.
                orderIntent.putExtra("prouct_quantity", 2);
                orderIntent.putExtra("IsOfferAccepted", 2);
                orderIntent.putExtra("total_price", productCatalog.getBusinessYantraPrice().getRegionPrice().getOfferPrice());
                orderIntent.putExtra("double_offer_price", offerPriceTv1.getText().toString());
                startActivity(orderIntent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        }
    }
}
