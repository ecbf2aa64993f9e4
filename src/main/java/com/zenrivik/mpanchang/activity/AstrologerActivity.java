/*
 * Runs the screen for booking a paid astrologer phone consultation: it shows 15, 30 and 60 minute
 * prices from a product catalog, collects billing details in a form, posts an order to the server
 * and, when the server accepts it, opens a payment web view. onCreate registers for connectivity
 * broadcasts (API 24 and up) and EventBus messages, binds views, then calls loadPriceCatalog. That
 * may first resolve the country through fetchLocation, then reuse the catalog cached in
 * ProductCatalogHolder or download it with fetchPriceList. The selected offer price is kept in the
 * price field, which createOrder and startPayment both read. Every Volley request goes through one
 * lazily built queue that onDestroy stops.
 */
package com.zenrivik.mpanchang.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.productcatalog.MPanchangProductCatalog;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogHolder;
import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstrologerActivity extends BannerAdActivity implements View.OnClickListener {

    /**
     * Read from the "backstack" intent extra; when true, back navigation restarts Home in a new
     * task instead of popping this screen.
     */
    boolean fromBackStack;
    private Animation showAnimation, hideAnimation;
    LinearLayout formLayout;
    private EditText nameEdit, addressEdit, zipEdit, phoneEdit, emailEdit;
    TextView cityView;
    Preferences preferences;
    ProgressDialog progressDialog;
    Button proceedButton, retryButton;
    int screenWidth;
    int screenHeight;
    /**
     * Offer price of the selected duration, as text from the catalog; it stays null until
     * showCatalog runs and is then sent as the order Amount, item Price and Total, and the payment
     * amount.
     */
    String price;
    RadioGroup radioGroup;
    EventBus eventBus = EventBus.getDefault();
    private RelativeLayout waitingNetLayout, netLayout;
    ScrollView container;
    /**
     * Holds "IN", "Other" or null; null triggers a fetchLocation lookup, and any value other than
     * "IN" (case-insensitive) hides the proceed button where the code checks it.
     */
    String countryCode;
    ProgressBar progressBar;
    TextView offerPriceTv, actualPriceTv;
    /**
     * Counts consecutive order timeouts; createOrder's error handler resets it to 0 when it
     * reaches 3.
     */
    int retryCount;
    ProductCatalogResponse catalog;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    RequestQueue requestQueue;
    /**
     * Generated anew on each createOrder call and read by startPayment, so the payment refers to
     * the order most recently posted.
     */
    String orderId;
    /**
     * Kept as a field so onDestroy can cancel the endlessly repeating color animation.
     */
    ObjectAnimator anim2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astrologer);
        // Registration is limited to API 24 and up, and onDestroy unregisters under the same
        // check; the two checks must stay matched, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        }
        // countryCode must be read before bindViews, which uses it to hide the proceed button.
        preferences = new Preferences(this);
        countryCode = preferences.getString("country_code");
        formLayout = (LinearLayout) findViewById(R.id.form_layout);
        // bindViews has to run before loadPriceCatalog, because the catalog path writes into the
        // price views and the progress bar that it binds.
        loadAnimations();
        bindViews();
        loadPriceCatalog();
    }

    private void setRequiredLabel(final TextView tv, final String content) {
        // The label text is parsed as HTML along with the appended red asterisk, so any markup in
        // the resource string is rendered too.
        tv.setText(Html.fromHtml(content + "<font color='red'> *</font>"));
    }

    /**
     * Shows the 15 minute offer as the default, then installs a radio listener that swaps price
     * and both price texts for the chosen duration. The progress bar is hidden only when the price
     * is non-empty; an empty price leaves it spinning.
     */
    private void showCatalog(final ProductCatalogResponse catalogResponse) {
        final MPanchangProductCatalog productCatalog = catalogResponse.getMPanchangProductCatalog();
        price = productCatalog.getTalkToAstrologer15Min().getRegionPrice().getOfferPrice();
        offerPriceTv.setText(getString(R.string.Rs) + " " + price);
        actualPriceTv.setText(" " + productCatalog.getTalkToAstrologer15Min().getRegionPrice().getActualPrice());
        if (price.length() != 0) {
            progressBar.setVisibility(View.GONE);
        }
        // Each call replaces any earlier listener; a checked id matching none of the three cases
        // leaves price unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup msgType, int isChecked) {
                switch (isChecked) {
                    case R.id.minutes15:
                        price = productCatalog.getTalkToAstrologer15Min().getRegionPrice().getOfferPrice();
                        offerPriceTv.setText(getString(R.string.Rs) + " " + price);
                        actualPriceTv.setText(" " + productCatalog.getTalkToAstrologer15Min().getRegionPrice().getActualPrice());
                        break;

                    case R.id.minutes30:
                        price = productCatalog.getTalkToAstrologer30Min().getRegionPrice().getOfferPrice();
                        offerPriceTv.setText(getString(R.string.Rs) + " " + price);
                        actualPriceTv.setText(" " + productCatalog.getTalkToAstrologer30Min().getRegionPrice().getActualPrice());
                        break;

                    case R.id.minutes60:
                        price = productCatalog.getTalkToAstrologer60Min().getRegionPrice().getOfferPrice();
                        offerPriceTv.setText(getString(R.string.Rs) + " " + price);
                        actualPriceTv.setText(" " + productCatalog.getTalkToAstrologer60Min().getRegionPrice().getActualPrice());
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this task's activities before Home starts fresh with the
        // "taptonotification" extra; the slide transition below runs on both branches.
        if (fromBackStack) {
            finishAffinity();
            startActivity(new Intent(this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    public static boolean isValidEmail(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    private boolean isValidPhone(String phone) {
        // Patterns.PHONE also accepts spaces, +, - and parentheses, which is why submitForm
        // additionally requires a length of exactly 10.
        return Patterns.PHONE.matcher(phone).matches();
    }

    private boolean hasConsecutiveSpecialChars(String inputText) {
        char[] charArray = inputText.toCharArray();
        boolean isSpecial = false;
        for (int i = 0; i < charArray.length; i++) {
            if (containsSpecialChar("" + charArray[i])) {
                if (isSpecial) {
                    return true;
                } else {
                    isSpecial = true;
                }
            } else {
                isSpecial = false;
            }
        }
        return false;
    }

    private boolean containsSpecialChar(String str) {
        Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!\\-_]");
        final Matcher m = pattern.matcher(str);
        return m.find();
    }

    private void bindViews() {
        final RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button);
        final TextView centerTitleTv = (TextView) findViewById(R.id.title_center_tv);
        proceedButton = (Button) findViewById(R.id.proceed_btn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        final Button talkBtn = (Button) findViewById(R.id.talk_btn);
        container = (ScrollView) findViewById(R.id.container);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        TextView acharyaExp = (TextView) findViewById(R.id.acharya_exp_tv);
        TextView acharyaExp1 = (TextView) findViewById(R.id.acharya_exp_tv1);
        offerPriceTv = (TextView) findViewById(R.id.offer_price_tv);
        actualPriceTv = (TextView) findViewById(R.id.actual_price_tv);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        TextView addressTv = (TextView) findViewById(R.id.address_tv);
        TextView cityTv = (TextView) findViewById(R.id.city_tv);
        TextView zipTv = (TextView) findViewById(R.id.zip_tv);
        TextView phoneTv = (TextView) findViewById(R.id.phone_tv);
        TextView emailTv = (TextView) findViewById(R.id.email_tv);
        TextView expertTv = (TextView) findViewById(R.id.expert_tv);
        TextView offerPTv = (TextView) findViewById(R.id.offerp_tv);
        // Builds the static label that sits before the offer price from two string resources.
        offerPTv.setText(getResources().getString(R.string.price_one) + " " + getResources().getString(R.string.Rs));

        expertTv.setText(Html.fromHtml(getString(R.string.experts)));
        TextView msgTv = (TextView) findViewById(R.id.header_tv);
        msgTv.setText(Html.fromHtml(getResources().getString(R.string.talk_stranger)));

        // The actual price is drawn struck through, so it reads as the original price beside the
        // offer.
        actualPriceTv.setPaintFlags(actualPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        nameEdit = (EditText) findViewById(R.id.name_edt);
        addressEdit = (EditText) findViewById(R.id.address_edt);
        cityView = (TextView) findViewById(R.id.city_edt);
        zipEdit = (EditText) findViewById(R.id.zip_edt);
        phoneEdit = (EditText) findViewById(R.id.phone_edt);
        emailEdit = (EditText) findViewById(R.id.email_edt);

        centerTitleTv.setText(getResources().getString(R.string.talk_to_astro));
        setRequiredLabel(nameTv, getResources().getString(R.string.IDS_Menu_Boy_Details_1));
        setRequiredLabel(addressTv, getResources().getString(R.string.address));
        setRequiredLabel(cityTv, getResources().getString(R.string.IDS_Menu_City));
        setRequiredLabel(zipTv, getResources().getString(R.string.zip));
        setRequiredLabel(phoneTv, getResources().getString(R.string.IDS_enter_phone_no_txt));
        setRequiredLabel(emailTv, getResources().getString(R.string.IDS_Menu_Astr_Details_10));

        // A null country code leaves the button visible here; loadPriceCatalog may hide it later
        // when offline.
        if (countryCode != null) {
            if (!countryCode.equalsIgnoreCase("IN")) {
                proceedButton.setVisibility(View.GONE);
            }
        }

        backButtonLayout.setOnClickListener(this);
        cityView.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        talkBtn.setOnClickListener(this);

        ScreenMetrics screen = ScreenMetrics.getInstance(this);
        // ScreenMetrics height goes into screenWidth and width into screenHeight, and the tests
        // below use those fields. Example: width 1080 and height 1920 give screenHeight 1080 and
        // screenWidth 1920; each pair in the first test fails, so the else branch shows
        // acharyaExp1. Sizes that match neither branch keep the layout's own visibility.
        screenWidth = screen.getHeight();
        screenHeight = screen.getWidth();
        if (screenHeight >= 800 && screenWidth <= 1280 || screenHeight >= 1200 && screenWidth <= 1920 || screenHeight >= 2048 && screenWidth <= 1536 || screenHeight >= 2560 && screenWidth <= 1800 || (screenHeight >= 2560 && screenWidth <= 1600)) {
            acharyaExp.setVisibility(View.VISIBLE);
            acharyaExp1.setVisibility(View.GONE);
        } else if (screenHeight <= 1080) {
            acharyaExp.setVisibility(View.GONE);
            acharyaExp1.setVisibility(View.VISIBLE);
        }

        final LinearLayout callerLayout = (LinearLayout) findViewById(R.id.caller_layout);
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so no
        // call permission is needed.
        callerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:18000000000"));
                startActivity(callIntent);
            }
        });

        final TextView callTv = (TextView) findViewById(R.id.dial_no_tv);
        // ofInt drives the "textColor" property, which calls setTextColor(int) on callTv on every
        // frame.
        anim2 = ObjectAnimator.ofInt(callTv, "textColor", Color.BLACK, Color.RED, Color.BLACK);
        anim2.setDuration(2000);
        // Without ArgbEvaluator the color ints would be interpolated as plain numbers, giving
        // wrong intermediate colors. The text cycles black, red, black every 2000 ms until the
        // activity is destroyed.
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.setRepeatMode(ValueAnimator.RESTART);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.proceed_btn:
                toggleForm();
                break;
            case R.id.talk_btn:
                submitForm();
                break;
            case R.id.city_edt:
                // The caller id 6 is set before the location screen opens; onResume later
                // refreshes cityView from the L_CITY preference when this screen returns.
                AppNavigator.getInstance().setCallerScreen(6);
                startActivity(new Intent(this, KundliLocationActivity.class));
                break;
        }
    }

    private void toggleForm() {
        // Visibility is set before the animation starts so the show animation plays on a visible
        // view. Opening the form also hides the proceed button, so the button opens the form only
        // once.
        if (formLayout.getVisibility() == View.VISIBLE) {
            formLayout.setVisibility(View.GONE);
            formLayout.startAnimation(hideAnimation);
        } else {
            formLayout.setVisibility(View.VISIBLE);
            formLayout.startAnimation(showAnimation);
            proceedButton.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        try {
            // The dialog is reused while one exists. The isFinishing check and the catch keep the
            // app from crashing when the window is already going away.
            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));
            if (!isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        // The field is cleared only after a visible dialog is dismissed, so the next showProgress
        // builds a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;

        }
    }

    private void loadAnimations() {
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one snackbar anchored to
     * that field. TextUtils.isEmpty catches "", and isNotEmpty catches text of only spaces such as
     * "   ".
     */
    private void submitForm() {
        // first check name
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_2), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!isNotEmpty(nameEdit.getText().toString())) {
            Snackbar.make(nameEdit, getString(R.string.IDS_Menu_Kundali_3), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Then check address
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            Snackbar.make(addressEdit, getString(R.string.addres), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!isNotEmpty(addressEdit.getText().toString())) {
            Snackbar.make(addressEdit, getString(R.string.addres1), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Then check city
        if (TextUtils.isEmpty(cityView.getText().toString())) {
            Snackbar.make(cityView, getString(R.string.IDS_Menu_Boy_Detail_7), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Then check zipcode
        if (TextUtils.isEmpty(zipEdit.getText().toString())) {
            Snackbar.make(zipEdit, getString(R.string.zip_code), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The zip needs at least 6 characters; no upper limit or digit check is applied here.
        if (zipEdit.getText().toString().length() < 6) {
            Snackbar.make(zipEdit, getString(R.string.zip_code1), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Then check phone no
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            Snackbar.make(phoneEdit, getString(R.string.IDS_enter_phone_address), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The pattern test uses the trimmed text, but the length test uses the raw text, so
        // surrounding spaces count toward the required 10 characters.
        if (!isValidPhone(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().length() != 10) {
            Snackbar.make(phoneEdit, getString(R.string.IDS_enter_valid_phone_address), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Then check email
        if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
            Snackbar.make(emailEdit, getString(R.string.IDS_enter_email), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Both email tests use the trimmed text. Only the success branch goes on to the network
        // check and order creation.
        if (!isValidEmail(emailEdit.getText().toString().trim()) || hasConsecutiveSpecialChars(emailEdit.getText().toString().trim())) {
            Snackbar.make(emailEdit, getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
        } else {
            // Offline, the form is replaced by the waiting view with retry hidden; onEvent calls
            // submitForm again once connectivity returns.
            if (AppUtils.isNetworkConnected(this)) {
                netLayout.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                hideKeyboard();
                createOrder();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the order JSON from the form and preferences and posts it to CreateOrder. City, state
     * and country are added only when their preferences are non-null, so otherwise those keys are
     * missing. A JSONException is only logged, and the partly filled object is still sent.
     */
    private void createOrder() {
        showProgress();
        JSONObject cancelOrder = new JSONObject();
        try {
            cancelOrder.put("TransactionId", 0);
            // A fresh id is generated on each call, so timeout resends and the retry button each
            // post a new order id.
            orderId = generateOrderId();
            cancelOrder.put("OrderId", orderId);
            cancelOrder.put("Amount", price);
            cancelOrder.put("Currency", "INR");
            cancelOrder.put("BillingName", AppUtils.collapseSpaces(nameEdit.getText().toString()));
            cancelOrder.put("BillingAddress", AppUtils.collapseSpaces(addressEdit.getText().toString()));
            if (preferences.getString("L_CITY") != null) {
                cancelOrder.put("BillingCity", preferences.getString("L_CITY"));
                cancelOrder.put("DeliveryCity", preferences.getString("L_CITY"));
            }
            if (preferences.getString("L_STATE") != null) {
                cancelOrder.put("BillingState", preferences.getString("L_STATE"));
                cancelOrder.put("DeliveryState", preferences.getString("L_STATE"));
            }
            cancelOrder.put("BillingZip", zipEdit.getText().toString());
            if (preferences.getString("L_COUNTRY") != null) {
                cancelOrder.put("BillingCountry", preferences.getString("L_COUNTRY"));
                cancelOrder.put("DeliveryCountry", preferences.getString("L_COUNTRY"));
            }
            cancelOrder.put("BillingTel", phoneEdit.getText().toString().trim());
            cancelOrder.put("BillingEmail", emailEdit.getText().toString().trim());
            cancelOrder.put("DeliveryName", AppUtils.collapseSpaces(nameEdit.getText().toString()));
            cancelOrder.put("DeliveryAddress", AppUtils.collapseSpaces(addressEdit.getText().toString()));
            cancelOrder.put("DeliveryZip", zipEdit.getText().toString().trim());
            cancelOrder.put("DeliveryTel", phoneEdit.getText().toString().trim());
            cancelOrder.put("PromoCode", 0);
            List<JSONObject> itemStatusArray = new ArrayList<JSONObject>();
            JSONObject item = new JSONObject();
            // The order carries a single item with ProductId 3, Count 1 and a Total equal to its
            // unit price, because the count is 1.
            item.put("ProductId", 3);
            item.put("Price", price);
            item.put("Count", 1);
            item.put("Total", price);
            itemStatusArray.add(item);
            JSONArray jArray = new JSONArray(itemStatusArray);
            cancelOrder.put("Items", jArray);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, AppConstants.serviceUrl + "CreateOrder", cancelOrder, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.logIfEnabled("Astro order Success" + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n \n\n" + response.toString(), "astrogurulogs.txt");
                hideProgress();
                try {
                    JSONObject fetchBooks = response.getJSONObject("CreateOrderResult");
                    // Payment starts only when CreateOrderResult holds both the ec and
                    // return-value keys and ec equals 200; any other reply just dismisses the
                    // dialog with no message.
                    if (fetchBooks.has(AppConstants.ecTag) && fetchBooks.has(AppConstants.returnValueTag)) {
                        if (fetchBooks.getInt(AppConstants.ecTag) == 200) {
                            startPayment();
                            try {
                                AppUtils.sendEvent(AstrologerActivity.this,getResources().getString(R.string.astro_tracking) ,"AstroLoger_Order");
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled("Astro order error" + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n \n\n" + error.toString(), "astrogurulogs.txt");
                // Errors are classified only while the device reports a connection. Timeouts
                // resend the order: the first makes retryCount 1 and resends, the second makes it
                // 2 and resends, and the third makes it 3, resets it to 0 and shows retry.
                // Volley's own retry policy has already run before each of these errors arrives.
                if (AppUtils.isNetworkConnected(AstrologerActivity.this)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        showRetry();
                    } else if (error instanceof ParseError) {
                        showRetry();
                    } else if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount != 3) {
                            createOrder();
                        } else {
                            retryCount = 0;
                            showRetry();
                        }
                    } else {
                        showRetry();
                    }
                } else {
                    // With no connection, the waiting view is shown and retry hidden; recovery
                    // comes through onEvent rather than the retry button.
                    hideProgress();
                    container.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });

        // One request queue is shared by the requests of this screen.
        RequestQueue queue = getRequestQueue();
        // Timeout, retry count and backoff come from AppConstants, shared with fetchLocation.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        queue.add(request);
    }

    /**
     * Swaps the form for the net layout with the retry button showing. Each call installs a new
     * click listener, replacing the previous one.
     */
    private void showRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-posts the order only when connected; otherwise a toast appears and the
                // retry view stays.
                if (AppUtils.isNetworkConnected(AstrologerActivity.this)) {
                    netLayout.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    createOrder();
                } else {
                    Toast.makeText(AstrologerActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startPayment() {
        // Language preference 2 maps to "hi"; any other value keeps "en".
        int lang = Preferences.getInstance(this).getLanguage();
        String codeLang = "en";
        switch (lang) {
            case 1:
                codeLang = "en";
                break;
            case 2:
                codeLang = "hi";
                break;
        }
        // Records "AS" as the origin under come_from before the payment screen opens.
        preferences.putString("come_from", "AS");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("access_code", "YOUR_ACCESS_CODE".toString().trim());
        intent.putExtra("merchant_id", "YOUR_MERCHANT_ID".toString().trim());
        // Passes the same orderId and price that createOrder just posted, so the payment matches
        // the server-side order.
        intent.putExtra("order_id", orderId);
        intent.putExtra("currency", "INR".toString().trim());
        intent.putExtra("amount", "" + price);
        // Redirect and cancel both point to the same response handler on the host.
        intent.putExtra("redirect_url", (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("cancel_url", (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("rsa_key_url", (AppConstants.HOST + "CCAvenueMobileApi/GetRSA").toString().trim());
        intent.putExtra("merchant_param1", "0");
        // The billing location extras come straight from preferences and can be null, unlike in
        // the order JSON, where null values are skipped.
        intent.putExtra("billing_country", preferences.getString("L_COUNTRY"));
        intent.putExtra("billing_city", preferences.getString("L_CITY"));
        intent.putExtra("billing_state", preferences.getString("L_STATE"));
        intent.putExtra("billing_tel", "" + phoneEdit.getText().toString().trim());
        intent.putExtra("billing_email", "" + emailEdit.getText().toString().trim());
        intent.putExtra("billing_name", "" + AppUtils.collapseSpaces(nameEdit.getText().toString()));
        intent.putExtra("language", "" + codeLang);
        startActivity(intent);
    }

    private void loadPriceCatalog() {
        // Offline: a null country shows nothing and leaves the progress bar spinning; a non-IN
        // country hides the proceed button; "IN" shows the cached catalog if there is one. Online:
        // a null country starts fetchLocation, which then calls showCachedCatalog; otherwise a
        // missing cache starts fetchPriceList, else the cache is shown, for any country code.
        catalog = ProductCatalogHolder.getInstance().getResponse();
        if (!AppUtils.isNetworkConnected(this)) {
            if (countryCode == null) {
                return;
            } else if (!countryCode.equalsIgnoreCase("IN")) {
                proceedButton.setVisibility(View.GONE);
                return;
            } else {
                if (catalog == null) {
                    return;
                }
            }
        } else {
            if (countryCode == null) {
                fetchLocation("" + preferences.getValue("gid"));
                return;
            }
            String cCode = countryCode;
            countryCode = cCode;
            if (catalog == null) {
                fetchPriceList();
                return;
            }
        }
        showCatalog(catalog);
    }

    private void showCachedCatalog() {
        // Re-reads the shared holder instead of the catalog field, then downloads only if the
        // holder is still empty.
        catalog = ProductCatalogHolder.getInstance().getResponse();
        if (catalog == null) {
            fetchPriceList();
        } else {
            showCatalog(catalog);
        }
    }

    private void fetchPriceList() {
        showProgress();
        // A GET request with a 30 second timeout, one retry and a backoff multiplier of 1. The
        // parsed catalog is stored in ProductCatalogHolder so later screens skip the download. Any
        // exception from parsing or from showCatalog is only logged. An error dismisses the dialog
        // but leaves the inline progress bar visible.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, AppConstants.priceListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    Gson gson = new Gson();
                    catalog = gson.fromJson(response.toString(), ProductCatalogResponse.class);
                    ProductCatalogHolder.getInstance().setResponse(catalog);
                    showCatalog(catalog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });
        RequestQueue queue = getRequestQueue();
        int socketTimeout = 30000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        queue.add(request);

    }

    public boolean isNotEmpty(String st) {
        // Returns false for null, "", and text made only of whitespace such as " \t"; "a" returns
        // true.
        return st != null && !st.isEmpty() && !st.trim().isEmpty();
    }

    public void fetchLocation(String ipAddress) {
        JSONObject location = new JSONObject();
        try {
            location.put("GeoId", ipAddress);
            // Only GeoId carries data; IPAdress is always sent as an empty string.
            location.put("IPAdress", "");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // GeoId carries the value passed in. Because the caller prepends "", a missing preference
        // is sent as the text "null". Only the country name "India" maps to "IN"; every other
        // country becomes "Other". The code is stored in preferences so later launches skip this
        // lookup. A failed lookup stores nothing and still loads the catalog.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, AppConstants.serviceUrl + "GetLocation", location, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The country is read from GetLocationResult, then the return-value object,
                    // then "Country". A missing key throws JSONException, which leaves countryCode
                    // null and loads no catalog.
                    JSONObject countrySubobject = response.getJSONObject("GetLocationResult");
                    JSONObject returnValue = countrySubobject.getJSONObject(AppConstants.returnValueTag);
                    String country = returnValue.getString("Country");
                    String code;
                    if (country.equalsIgnoreCase("India")) {
                        preferences.putString("country_code", "IN");
                        code = "IN";
                    } else {
                        preferences.putString("country_code", "Other");
                        code = "Other";
                    }
                    countryCode = code;
                    showCachedCatalog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showCachedCatalog();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        getRequestQueue().add(request);
    }

    @Subscribe
    public void onEvent(String msg) {
        // Acts only on the string "AstrologerActivity", and only while the net layout is showing
        // and the device is connected. It resubmits the form, which runs validation again, and
        // retries the location lookup if the country is still unknown.
        if (msg.equalsIgnoreCase("AstrologerActivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(AstrologerActivity.this)) {
                    netLayout.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    submitForm();
                    if (countryCode == null) {
                        fetchLocation("" + preferences.getValue("gid"));
                    }
                }
            }
        }
    }

    public void hideKeyboard() {
        // The window token comes from the focused view; with nothing focused, the keyboard is left
        // as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //hide the keyboard
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String generateOrderId() {
        // Formats the current time to millisecond precision and parses it back in the same default
        // time zone, which yields the same instant; the result is the epoch milliseconds as a
        // decimal string. If parsing fails, the unparsed Date is used. Two calls within the same
        // millisecond return the same id.
        Date fixedDate = new Date();
        SimpleDateFormat fixedSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String fixedDateString = fixedSDF.format(fixedDate);
        Date newFixedDate = null;
        try {
            newFixedDate = fixedSDF.parse(fixedDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (newFixedDate != null) {
            fixedDate = newFixedDate;
        }
        long fixedLong = fixedDate.getTime();
        return "" + fixedLong;
    }

    private RequestQueue getRequestQueue() {
        // Built lazily with the application context, so the queue holds no reference to this
        // activity; onDestroy stops and clears it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, cancels the infinite color animation and stops the request
        // queue so it dispatches nothing further. The receiver is removed under the same API check
        // used when it was registered.
        super.onDestroy();
        eventBus.unregister(this);
        if (anim2 != null) {
            anim2.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lastMessage is set to the same string that onEvent checks for. cityView is refreshed
        // here so a city picked on the location screen shows up on return. fullAdShown stays true
        // while this screen is in the foreground and is set back to false in onPause.
        AppUtils.applyLanguage(this);
        AppUtils.lastMessage = "AstrologerActivity";
        cityView.setText(preferences.getString("L_CITY"));
        AppUtils.fullAdShown = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.fullAdShown = false;
    }
}
