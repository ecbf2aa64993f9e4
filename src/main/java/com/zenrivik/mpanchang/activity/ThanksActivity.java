/*
 * Shows the confirmation screen after a purchase and reports the purchase to the server. onCreate
 * reads the order id, product id, offer flag and a serialized TransactionDetails from the
 * launching intent. Unless the stored "come_from" value is "YN", it posts the details with
 * submitTransaction, then builds the screen in setupViews and fills in the order id. The Volley
 * callbacks from submitTransaction switch between the main layout and a network layout.
 * showRetryState wires a button that posts the same details again, and timeout retries are counted
 * in a static field shared by every instance of this activity.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.TransactionDetails;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThanksActivity extends AppCompatActivity {
    Context context;
    TextView orderIdView, sorryView, waitTextView;
    Button retryButton;
    String orderId;
    /**
     * Counts consecutive timeouts of the current submission. Because it is static, the count
     * survives across instances of this activity, and it returns to 0 only after the third
     * timeout.
     */
    private static int retryCount = 0;
    /**
     * Only one of these two layouts is visible at a time: the confirmation content or the
     * offline/retry panel.
     */
    RelativeLayout mainLayout, netLayout;
    ProgressBar waitProgress;
    Preferences preferences;

    /**
     * Both come from intent extras (default 0) and only change the screen in the "YN" branch of
     * setupViews.
     */
    int productId, offerAccepted;

    /**
     * Makes the text after the first colon a red, clickable link that opens an email chooser with
     * the support address prefilled. Without the LinkMovementMethod set below, the ClickableSpan
     * would never receive taps.
     */
    private void setupSupportLink(TextView contactSupport) {
        String displayText = context.getString(R.string.IDS_For_further_query);
        SpannableString ss = new SpannableString(displayText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@astro-service.example"});
                Email.setType("message/rfc822");
                startActivity(Intent.createChooser(Email, "Choose an Email client :"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline a ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }
        };
        // Position just past the first colon. For "Query: mail", the colon is at 5, so the link
        // covers indices 6 to 11, starting at the space. If there is no colon, indexOf gives -1,
        // this becomes 0, and the whole text is red and clickable.
        int ColonIndex = ss.toString().indexOf(":") + 1;
        int displayTextLength = ss.toString().length();
        ss.setSpan(new ForegroundColorSpan(Color.RED), ColonIndex, displayTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This black range reaches one character past the colon, so it overlaps the first
        // character of the red range.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ColonIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, ColonIndex, displayTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, displayTextLength, 0);
        ss.setSpan(new UnderlineSpan(), ColonIndex, displayTextLength, 0);
        contactSupport.setMovementMethod(LinkMovementMethod.getInstance());
        contactSupport.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds a JSON body from the transaction details and posts it to the ProcessTransaction
     * endpoint. Success only sends an analytics event; failures are routed by error type to the
     * automatic resend, the retry screen or the offline screen.
     */
    private void submitTransaction(final TransactionDetails transactionDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Several keys are filled from getters with different names, such as "txnid" from
            // getSignature, "ccode" from getPurchaseTime and "trackingid" from getPurchaseToken,
            // so change keys and values together.
            jsonObject.put("planid", 0);
            jsonObject.put("ipaddress", transactionDetails.getIpAddress());
            jsonObject.put("pid", 0);
            jsonObject.put("uname", transactionDetails.getPackageName());
            jsonObject.put("txnid", transactionDetails.getSignature());
            jsonObject.put("emailid", transactionDetails.getProductId());
            jsonObject.put("ccode", transactionDetails.getPurchaseTime());
            jsonObject.put("orderid", transactionDetails.getOrderId());
            jsonObject.put("trackingid", transactionDetails.getPurchaseToken());
            jsonObject.put("hash", transactionDetails.getHash());
            // JSONObject.NULL writes an explicit JSON null. Putting a Java null instead would
            // remove the key from the object.
            jsonObject.put("jsonData", JSONObject.NULL);
            jsonObject.put("source", transactionDetails.getOriginalJson());
            jsonObject.put("medium", JSONObject.NULL);
            jsonObject.put("campaign", JSONObject.NULL);
            jsonObject.put("term", JSONObject.NULL);
            jsonObject.put("content", JSONObject.NULL);
            jsonObject.put("affiliateid", "");
            jsonObject.put("transactionid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.HOST + "AstroService.svc/ProcessTransaction", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws JSONException when "ecode" is missing or not numeric,
                            // so the analytics event below is sent only for responses carrying an
                            // integer ecode.
                            response.getInt("ecode");
                            try {
                                AppUtils.sendEvent(ThanksActivity.this, getResources().getString(R.string.offer_tracking), "Order_Payment_Successful");
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error types are examined only when the device reports connectivity. Otherwise
                // the offline panel is shown without a retry button.
                if (AppUtils.isNetworkConnected(context)) {
                    // Connection-level errors while connected go straight to the retry screen.
                    // Other types fall to the checks below, and a type none of them match, such as
                    // an authentication failure, leaves the screen unchanged.
                    if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
                        if (error instanceof ServerError) {
                            // A server error brings back the main layout instead of offering a
                            // retry.
                            netLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                        if (error instanceof ParseError) {
                            showRetryState(transactionDetails);
                        }
                        // Resend on timeout; after the third timeout offer a manual retry
                        if (error instanceof TimeoutError) {
                            // Trace: the first and second timeouts raise the count to 1 and 2 and
                            // post again. The third raises it to 3, resets it to 0 and shows the
                            // retry button. Each post also gets Volley's own retries from the
                            // policy set below.
                            retryCount = retryCount + 1;
                            if (retryCount != 3) {
                                submitTransaction(transactionDetails);
                            } else {
                                retryCount = 0;
                                showRetryState(transactionDetails);
                            }
                        }
                    } else {
                        showRetryState(transactionDetails);
                    }

                } else {
                    // Offline state: the wait text and sorry message show, and the progress bar,
                    // retry button and main content are hidden.
                    netLayout.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.GONE);
                    waitTextView.setVisibility(View.VISIBLE);
                    sorryView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
        // Per-attempt socket timeout in milliseconds. Retry count and backoff come from
        // AppConstants and are used up inside Volley before the error listener sees a
        // TimeoutError.
        int socketTimeout = 5000;
        DefaultRetryPolicy policyPay = new DefaultRetryPolicy(socketTimeout, AppConstants.maxRetries, AppConstants.backoffMultiplier);
        jsonObjectRequest.setRetryPolicy(policyPay);
        // Each call creates a new request queue from the context.
        Volley.newRequestQueue(context).add(jsonObjectRequest);
    }

    /**
     * orderIdView is bound in setupViews, so this must run after it. A null order id leaves the
     * view's layout text in place.
     */
    private void showOrderId() {
        if (null != orderId) {
            orderIdView.setText(String.format(getString(R.string.IDs_order_id), orderId));
        }
    }

    /**
     * Binds views and picks title, image and message from the stored "come_from" value. It then
     * scales fonts and the home button to the screen height and sets up the support link.
     */
    private void setupViews() {
        ScreenMetrics screenMetrics = ScreenMetrics.getInstance(context);

        TextView supportTxt = (TextView) findViewById(R.id.last_support_txt);
        TextView msgToClientTxt = (TextView) findViewById(R.id.middle_content);
        TextView servTitleTxt = (TextView) findViewById(R.id.happy_to_serve);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        orderIdView = (TextView) findViewById(R.id.order_id);
        TextView topLargeText = (TextView) findViewById(R.id.top_larze_text);
        sorryView = (TextView) findViewById(R.id.sorry);
        waitTextView = (TextView) findViewById(R.id.waittext);
        waitProgress = (ProgressBar) findViewById(R.id.waitpro);
        retryButton = (Button) findViewById(R.id.retry_net);
        ImageView thanksC = (ImageView) findViewById(R.id.image_thanku_page);
        mainLayout = (RelativeLayout) findViewById(R.id.thanks_main_layout);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);

        TextView product_name = (TextView) findViewById(R.id.product_name);

        if (null != preferences.getValue("come_from").toString()) {
            // Any value other than "k" first gets the match-report content. The checks below then
            // overwrite title, image and message for "AS", "YN" and "love_cal", so they must stay
            // after this one.
            if (preferences.getValue("come_from").toString().equalsIgnoreCase("k")) {
                title.setText(getString(R.string.IDS_Kundali_report));
                thanksC.setImageResource(R.drawable.kundali_pdf);
                msgToClientTxt.setText(context.getString(R.string.IDs_report_kundali_content));
            } else {
                thanksC.setImageResource(R.drawable.kundali_match_pdf);
                title.setText(getString(R.string.IDS_Kundali_match_report));
                msgToClientTxt.setText(context.getString(R.string.IDs_report_content));
            }

            if (preferences.getValue("come_from").toString().equalsIgnoreCase("AS")) {
                TextView contactsupptv = (TextView) findViewById(R.id.contact_support_tv);
                thanksC.setImageResource(R.drawable.astro_talk);
                title.setText(getString(R.string.talk_to));
                msgToClientTxt.setText(context.getString(R.string.talk_confirm));
                contactsupptv.setVisibility(View.VISIBLE);
            }

            if (preferences.getValue("come_from").toString().equalsIgnoreCase("YN")) {
                TextView contactsupptv = (TextView) findViewById(R.id.contact_support_tv);
                TextView product_name1 = (TextView) findViewById(R.id.product_name1);
                RelativeLayout linear_right1 = (RelativeLayout) findViewById(R.id.linear_right);
                ImageView thanksC1 = (ImageView) findViewById(R.id.image_thanku_page1);
                contactsupptv.setVisibility(View.VISIBLE);
                msgToClientTxt.setText(context.getString(R.string.product_confirmation));

                // offerAccepted 1 shows one yantra chosen by productId: 1 gives vyapar, anything
                // else navgrah. Any other value shows both, with the productId choice first and
                // the other product in the right-hand panel made visible here.
                if (offerAccepted == 1) {
                    if (productId == 1) {
                        product_name.setText(context.getResources().getString(R.string.vyapar_yantra));
                        title.setText(context.getResources().getString(R.string.vyapar_yantra));
                        thanksC.setImageResource(R.drawable.vyapar_yantra);
                    } else {
                        product_name.setText(context.getResources().getString(R.string.navgrah_yantra));
                        title.setText(context.getResources().getString(R.string.navgrah_yantra));
                        thanksC.setImageResource(R.drawable.navgrah_yantra);
                    }
                } else {
                    linear_right1.setVisibility(View.VISIBLE);
                    if (productId == 1) {
                        title.setText(context.getResources().getString(R.string.vyapar_yantra) + " " + context.getResources().getString(R.string.and) + " " + context.getResources().getString(R.string.navgrah_yantra));
                        product_name.setText(context.getResources().getString(R.string.vyapar_yantra));
                        product_name1.setText(context.getResources().getString(R.string.navgrah_yantra));
                        thanksC.setImageResource(R.drawable.vyapar_yantra);
                        thanksC1.setImageResource(R.drawable.navgrah_yantra);
                    } else {
                        title.setText(context.getResources().getString(R.string.navgrah_yantra) + " " + context.getResources().getString(R.string.and) + " " + context.getResources().getString(R.string.vyapar_yantra));
                        product_name.setText(context.getResources().getString(R.string.navgrah_yantra));
                        thanksC.setImageResource(R.drawable.navgrah_yantra);
                        product_name1.setText(context.getResources().getString(R.string.vyapar_yantra));
                        thanksC1.setImageResource(R.drawable.vyapar_yantra);
                    }
                }
            }

            if (preferences.getValue("come_from").toString().equalsIgnoreCase("love_cal")) {
                TextView contactsupptv = (TextView) findViewById(R.id.contact_support_tv);
                thanksC.setImageResource(R.drawable.love_compatible);
                title.setText(getString(R.string.love_match_title));
                msgToClientTxt.setText(context.getString(R.string.love_match_details));
                contactsupptv.setVisibility(View.VISIBLE);
            }
        }


        int height = screenMetrics.getHeight();
        // Integer arithmetic runs before the float conversion, so fractions are dropped. A 1920 px
        // height gives 1920*4/100 = 76 (not 76.8), 57 for the support text and 134 for the top
        // text.
        float msgTxtFont = height * 4 / 100;
        float supportTxtFont = height * 3 / 100;
        float orderIDFont = height * 4 / 100;
        float topLargeTextFont = height * 7 / 100;

        // Sizes are raw pixels (COMPLEX_UNIT_PX), each passed through TextSizeUtils.fitTextSize
        // with the view's own typeface.
        supportTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(supportTxt.getTypeface(), supportTxtFont));
        msgToClientTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(msgToClientTxt.getTypeface(), msgTxtFont));
        servTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(servTitleTxt.getTypeface(), msgTxtFont));
        orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(orderIdView.getTypeface(), orderIDFont));
        topLargeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(topLargeText.getTypeface(), topLargeTextFont));
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackPressed());

        Button btn_home = (Button) findViewById(R.id.btn_home);
        btn_home.setOnClickListener(view -> onBackPressed());

        LinearLayout.LayoutParams btnHome = (LinearLayout.LayoutParams) btn_home.getLayoutParams();
        // 8% of screen height, e.g. 153 px at 1920.
        btnHome.height = height * 8 / 100;
        btn_home.setLayoutParams(btnHome);

        setupSupportLink(supportTxt);
    }

    /**
     * Swaps to the network panel with the retry button. Each call installs a new click listener
     * bound to the given details, replacing the previous one. A click resubmits only when
     * connectivity is present; otherwise it shows a toast and stays on the panel.
     */
    public void showRetryState(final TransactionDetails transactionDetails) {
        netLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);
        waitTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        sorryView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    submitTransaction(transactionDetails);
                } else {
                    Toast.makeText(ThanksActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both back controls and the home button route through this, which only defers to the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        // context and preferences must be set before submitTransaction and setupViews, which both
        // use them.
        context = this;
        preferences = new Preferences(context);
        TransactionDetails transactionDetails;
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        // getIntExtra returns the 0 default when a key is missing.
        productId = intent.getIntExtra("ProductID", 0);
        offerAccepted = intent.getIntExtra("IsOfferAccepted", 0);
        transactionDetails = (TransactionDetails) intent.getSerializableExtra("object");
        // For "YN" nothing is posted here, and the order id stays the one from the "order_id"
        // extra. For other values, a non-null details object replaces that id and is posted.
        if (!preferences.getValue("come_from").toString().equalsIgnoreCase("YN")) {
            if (transactionDetails != null) {
                orderId = transactionDetails.getOrderId();
                submitTransaction(transactionDetails);
            }
        }
        // setupViews must come before showOrderId, which writes into the orderIdView bound here.
        setupViews();
        showOrderId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared flag is set true when this screen comes to the foreground and false when it
        // leaves.
        AppUtils.fullAdShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.fullAdShown = true;
        // The language is reapplied on every resume.
        AppUtils.applyLanguage(this);
    }
}
