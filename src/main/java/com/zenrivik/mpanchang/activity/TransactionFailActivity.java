/*
 * Shows the failed-payment screen. onCreate reads the order status, status message, product id and
 * offer flag from the intent extras. setupViews then picks a title from the stored "come_from"
 * value and sizes the text, back button and image from the screen height. It also prints the
 * status with its message and adds the clickable support line. Both back controls simply go back.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

public class TransactionFailActivity extends AppCompatActivity {
    Context context;
    String orderStatus;
    String statusMessage;
    Button backButton;
    Preferences preferences;

    int productId,offerAccepted;

    /**
     * Builds the support line as on the confirmation screen: the text after the first colon
     * becomes a red clickable span that opens an email chooser. With no colon, the whole text is
     * the link.
     */
    private void setupSupportLink(TextView contactSupport) {
        String displayText = context.getString(R.string.IDS_For_further_query);
        SpannableString ss = new SpannableString(displayText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@astro-service.example"});
                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, "Choose an Email client :"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Example: for "Query: mail" the colon is at 5, so the link spans indices 6 to 11.
        int colonIndex = ss.toString().indexOf(":") + 1;
        int displayTextLength = ss.toString().length();
        ss.setSpan(new ForegroundColorSpan(Color.RED), colonIndex, displayTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colonIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, colonIndex, displayTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, displayTextLength, 0);
        ss.setSpan(new UnderlineSpan(), colonIndex, displayTextLength, 0);
        contactSupport.setMovementMethod(LinkMovementMethod.getInstance());
        contactSupport.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void setupViews() {
        ScreenMetrics screenMetrics = ScreenMetrics.getInstance(context);

        TextView title = (TextView) findViewById(R.id.title_center_tv);

        // Every value gets one of the two report titles here. "YN" then overwrites it below, so
        // this check must run first.
        if (preferences.getValue("come_from").toString().equalsIgnoreCase("km")) {
            title.setText(getString(R.string.IDS_Kundali_match_report));
        } else {
            title.setText(getString(R.string.IDS_Kundali_report));
        }

        if (preferences.getValue("come_from").toString().equalsIgnoreCase("YN")) {
            if (offerAccepted==1){
                if (productId == 1){
                    title.setText(context.getResources().getString(R.string.vyapar_yantra));
                }else{
                    title.setText(context.getResources().getString(R.string.navgrah_yantra));
                }
            }
            else {
                // When the offer was not accepted, both yantras are named and split over two lines
                // by the "\n". The productId choice comes first: 1 is vyapar, anything else
                // navgrah.
                if (productId == 1){
                    title.setText(context.getResources().getString(R.string.vyapar_yantra)+" "+context.getResources().getString(R.string.and)+" \n"+context.getResources().getString(R.string.navgrah_yantra));
                }else{
                    title.setText(context.getResources().getString(R.string.navgrah_yantra)+" "+context.getResources().getString(R.string.and)+" \n"+context.getResources().getString(R.string.vyapar_yantra));
                }
            }
        }

        int height = screenMetrics.getHeight();
        // Integer division truncates before conversion. At a 1920 px height this gives 76, 57 and
        // 96 px.
        float msgTxtFont = height * 4 / 100;
        float supportTxtFont = height * 3 / 100;
        float failFont = height * 5 / 100;
        TextView supportTxt = (TextView) findViewById(R.id.last_support_txt);
        TextView msgToClient = (TextView) findViewById(R.id.middle_content);
        TextView orderStatusTV = (TextView) findViewById(R.id.order_status);
        TextView sorryView = (TextView) findViewById(R.id.sorry_txt);
        backButton = (Button) findViewById(R.id.btn_back);
        ImageView failC = (ImageView) findViewById(R.id.image_sorry_screen);

        supportTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(supportTxt.getTypeface(), supportTxtFont));
        msgToClient.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(msgToClient.getTypeface(), msgTxtFont));
        sorryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sorryView.getTypeface(), failFont));

        // A missing extra is concatenated as the text "null".
        orderStatusTV.setText(orderStatus + " " + statusMessage);


        LinearLayout.LayoutParams btnBackparam = (LinearLayout.LayoutParams) backButton.getLayoutParams();
        btnBackparam.height = height * 8 / 100;
        backButton.setLayoutParams(btnBackparam);

        LinearLayout.LayoutParams failCParams = (LinearLayout.LayoutParams) failC.getLayoutParams();
        // 20% of screen height, e.g. 384 px at 1920; the back button above gets 8%, 153 px.
        failCParams.height = height * 20 / 100;
        failC.setLayoutParams(failCParams);

        setupSupportLink(supportTxt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_fail);
        context = this;
        preferences = new Preferences(context);

        // If the intent carries no extras, bundle is null and getString throws. The catch swallows
        // it, so the screen still builds with null status text and zero ids.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (intent != null) {
                orderStatus = bundle.getString("order_status");
                statusMessage = bundle.getString("status_message");
                // getInt returns 0 for an absent key, which leads setupViews to the both-products
                // branch with navgrah named first.
                productId = intent.getExtras().getInt("ProductID");
                offerAccepted = intent.getExtras().getInt("IsOfferAccepted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupViews();
    }


}
