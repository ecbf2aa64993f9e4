/*
 * Collects a buyer's name, address, city, zip, phone and email for one or two offer products,
 * checks them, posts a CreateOrder JSON request and, on a 200 code in the reply, opens
 * WebViewActivity with the payment parameters. The flow is onClick or onEvent, then validateForm,
 * then submitOrder, then startPayment. submitOrder stores the generated orderId field, which
 * startPayment later reads, so both send the same id. The amount comes from the text of
 * totalPriceView, which onCreate fills from the intent extras. Offline and error states swap the
 * form scroll view for netLayout, and the retry view or a later EventBus message resubmits.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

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

public class OfferOrderActivity extends BannerAdActivity implements View.OnClickListener{

    private Context context;
    private EditText nameEditText, addressEditText, zipEditText, phoneEditText, emailEditText;
    private TextView cityView,totalPriceView;
    private RelativeLayout netLayout, waitingNetLayout;
    private ScrollView containerScroll;
    private Button retryButton;
    private int retryCount;
    private ProgressDialog progressDialog = null;
    /**
     * Read from intent extras in onCreate; isOfferAccepted equal to 1 selects the single-product
     * layout and offerPrice, any other value selects both products and doubleOfferPrice.
     */
    int productId,productQuantity,isOfferAccepted;
    String offerPrice,doubleOfferPrice;
    Preferences preferences;
    EventBus eventBus = EventBus.getDefault();
    AdView adView;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Set by submitOrder just before the request is built, so startPayment forwards the id that
     * was sent in that CreateOrder body.
     */
    String orderId;

    /**
     * Appends a red " *" through HTML so each form label shows as a required field; the label text
     * itself is not escaped.
     */
    private void setLabelWithRequiredMark(TextView textView, String labelText) {
        String label = labelText + "<font color='red'>" + " *" + "</font>";
        textView.setText(Html.fromHtml(label));
    }

    public static boolean isValidEmail(String email) {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Uses the platform PHONE pattern only; validateForm separately requires exactly 10
     * characters.
     */
    private boolean isValidPhone(String phone) {
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    private boolean hasConsecutiveSpecialChars(String data) {
        char[] chars = data.toCharArray();
        Boolean foundSpecial = false;
        for (int i = 0; i < chars.length; i++) {
            boolean myLetter = containsSpecialChar(Character.toString(chars[i]));
            if (myLetter) {
                if (foundSpecial) {
                    return true;
                }
                foundSpecial = true;
            } else {
                foundSpecial = false;
            }
        }
        return false;
    }

    /**
     * Tests a single-character string against the set of punctuation used by
     * hasConsecutiveSpecialChars; find() on one character behaves like a full match.
     */
    private boolean containsSpecialChar(String data) {
        Pattern p = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!\\-_]");
        Matcher m = p.matcher(data);
        return m.find();
    }

    /**
     * Shows the progress dialog, builds the order JSON from the form and preferences, and posts it
     * through a new Volley queue created on each call.
     */
    private void submitOrder() {
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TransactionId", 0);
            // A fresh id is generated on every call, including timeout resubmits and retries, so
            // each attempt carries its own OrderId.
            orderId = generateOrderId();
            jsonObject.put("OrderId", orderId);
            // Amount, the item's Price and its Total all reuse the displayed total text, so they
            // follow whatever onCreate placed in totalPriceView.
            jsonObject.put("Amount", totalPriceView.getText().toString());
            jsonObject.put("Currency", "INR");
            jsonObject.put("BillingName", AppUtils.collapseSpaces(nameEditText.getText().toString()));
            jsonObject.put("BillingAddress", AppUtils.collapseSpaces(addressEditText.getText().toString()));
            // City, state and country come from preferences written by the location picker; each
            // pair of billing and delivery keys is left out when its value is null.
            if (preferences.getString("L_CITY") != null) {
                jsonObject.put("BillingCity", preferences.getString("L_CITY"));
                jsonObject.put("DeliveryCity", preferences.getString("L_CITY"));
            }
            if(preferences.getString("L_STATE")!=null) {
                jsonObject.put("BillingState", preferences.getString("L_STATE"));
                jsonObject.put("DeliveryState", preferences.getString("L_STATE"));
            }
            jsonObject.put("BillingZip", zipEditText.getText().toString());
            if(preferences.getString("L_COUNTRY")!=null) {
                jsonObject.put("BillingCountry", preferences.getString("L_COUNTRY"));
                jsonObject.put("DeliveryCountry", preferences.getString("L_COUNTRY"));
            }
            jsonObject.put("BillingTel", phoneEditText.getText().toString());
            jsonObject.put("BillingEmail", emailEditText.getText().toString());
            jsonObject.put("DeliveryName", AppUtils.collapseSpaces(nameEditText.getText().toString()));
            jsonObject.put("DeliveryAddress", AppUtils.collapseSpaces(addressEditText.getText().toString()));
            jsonObject.put("DeliveryZip", zipEditText.getText().toString());
            jsonObject.put("DeliveryTel", phoneEditText.getText().toString());
            jsonObject.put("PromoCode", 0);
            // The order always carries exactly one item, and Count is the isOfferAccepted value
            // rather than productQuantity.
            List<JSONObject> itemList      = new ArrayList<JSONObject>();
            JSONObject        orderItemJson = new JSONObject();
            orderItemJson.put("ProductId",productId);
            orderItemJson.put("Price", totalPriceView.getText().toString());
            orderItemJson.put("Count", isOfferAccepted);
            orderItemJson.put("Total", totalPriceView.getText().toString());
            itemList.add(orderItemJson);
            JSONArray jsArray = new JSONArray(itemList);
            jsonObject.put("Items",jsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "CreateOrder", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // The reply must contain CreateOrderResult with both the error-code and
                    // return-value tags; payment starts only when the code is 200, and other codes
                    // leave the form as it is.
                    JSONObject jsonObject = response.getJSONObject("CreateOrderResult");
                    if (jsonObject.has(AppConstants.ecTag) && jsonObject.has(AppConstants.returnValueTag)) {
                        int ec = jsonObject.getInt(AppConstants.ecTag);
                        if (ec==200) {
                            startPayment();
                            try {
                                // The analytics event is sent after startPayment has queued the
                                // WebViewActivity launch; a missing string resource is caught so
                                // it cannot disturb that launch.
                                AppUtils.sendEvent(OfferOrderActivity.this, getResources().getString(R.string.offer_tracking), "Offers_Create_Order");
                            }catch (Resources.NotFoundException e){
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
                // Error handling depends first on device connectivity: when connected, the Volley
                // error type picks the branch; when offline, the waiting-for-network panel is
                // shown without a retry button.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetryView();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        containerScroll.setVisibility(View.VISIBLE);
                        showRetryView();
                    } else if (error instanceof ParseError) {
                        showRetryView();
                    } else if (error instanceof TimeoutError) {
                        // Retry the request until the third timeout, then show the retry view
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showRetryView();
                        } else {
                            submitOrder();
                        }
                    }
                } else {
                    hideProgressDialog();
                    containerScroll.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(OfferOrderActivity.this);
        // The timeout, retry count and backoff come from AppConstants, so Volley may retry
        // internally before a TimeoutError reaches the listener above.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Maps the stored language setting to a locale code: 1 gives "en", 2 gives "hi", and any other
     * value keeps the "en" default.
     */
    private void startPayment() {
        int locale = Preferences.getInstance(context).getLanguage();
        String localeValue = "en";
        switch (locale) {
            case 1:
                localeValue = "en";
                break;
            case 2:
                localeValue = "hi";
                break;
        }
        // The "come_from" preference is written before the payment screen starts, so it is already
        // set when WebViewActivity begins.
        preferences.putString("come_from", "YN");
        Intent intent = new Intent(OfferOrderActivity.this, WebViewActivity.class);
        intent.putExtra("access_code", "YOUR_CCAVENUE_ACCESS_CODE".toString().trim());
        intent.putExtra("merchant_id", "YOUR_CCAVENUE_MERCHANT_ID".toString().trim());
        // orderId must match the id posted in submitOrder, which is why startPayment is only
        // reached from that request's success callback.
        intent.putExtra("order_id", orderId);
        intent.putExtra("currency", "INR".toString().trim());
        intent.putExtra("amount", totalPriceView.getText().toString());
        // The redirect and cancel URLs both point to the same response handler under
        // AppConstants.HOST, and the RSA key URL sits under the same host.
        intent.putExtra("redirect_url", (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("cancel_url", (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("rsa_key_url", (AppConstants.HOST + "CCAvenueMobileApi/GetRSA").toString().trim());
        intent.putExtra("merchant_param1", "0");
        intent.putExtra("billing_country", preferences.getString("L_COUNTRY"));
        intent.putExtra("billing_city", preferences.getString("L_CITY"));
        intent.putExtra("billing_state", preferences.getString("L_STATE"));
        intent.putExtra("billing_tel", "" + phoneEditText.getText().toString());
        intent.putExtra("billing_email", "" + emailEditText.getText().toString());
        intent.putExtra("billing_name", ""+AppUtils.collapseSpaces(nameEditText.getText().toString().toString()));
        intent.putExtra("language", "" + localeValue);
        // ProductID and IsOfferAccepted are passed on unchanged from this activity's own intent
        // extras.
        intent.putExtra("ProductID",productId);
        intent.putExtra("IsOfferAccepted",isOfferAccepted);
        startActivity(intent);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: name, address, city, zip,
     * phone, then email. It submits only when every check passes; otherwise it shows a Snackbar
     * anchored to the offending field.
     */
    private void validateForm() {
        String message = "";
        View textView = null;

        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            message = context.getString(R.string.IDS_Menu_Kundali_2);
            textView = nameEditText;
        } else if(!isNotBlank(this.nameEditText.getText().toString())){
            message = context.getString(R.string.IDS_Menu_Kundali_3);
            textView = nameEditText;
        }else if (TextUtils.isEmpty(addressEditText.getText().toString())) {
            message = context.getString(R.string.addres);
            textView = addressEditText;
        }
        else if(!isNotBlank(this.addressEditText.getText().toString())){
            message = context.getString(R.string.addres1);
            textView = addressEditText;
        }
        else if (TextUtils.isEmpty(cityView.getText().toString())) {
            message = context.getString(R.string.IDS_Menu_Boy_Detail_7);
            textView = cityView;
        } else  if (TextUtils.isEmpty(zipEditText.getText().toString())) {
            message = context.getString(R.string.zip_code);
            textView = zipEditText;
        } else if (zipEditText.getText().toString().length() < 6) {
            message = context.getString(R.string.zip_code1);
            textView = zipEditText;
        } else if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
            // The phone must match the platform pattern after trimming, yet the length check uses
            // the untrimmed text, so "9876543210" passes and the same number with a trailing space
            // fails on length.
            if (isValidPhone(phoneEditText.getText().toString().trim()) && phoneEditText.getText().toString().length() == 10) {
                if (!TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                    if (isValidEmail(emailEditText.getText().toString().trim()) && !hasConsecutiveSpecialChars(emailEditText.getText().toString().trim())) {
                        submitOrder();
                        return;
                    } else {
                        message = context.getString(R.string.IDS_enter_valid_email_address);
                        textView = emailEditText;
                    }
                } else {
                    message = context.getString(R.string.IDS_enter_email);
                    textView = emailEditText;
                }
            } else {
                message = context.getString(R.string.IDS_enter_valid_phone_address);
                textView = phoneEditText;
            }
        } else {
            message = context.getString(R.string.IDS_enter_phone_address);
            textView = phoneEditText;
        }

        // Reached only on failure, because the success path returns after submitOrder; textView is
        // never null here, since every failing branch assigns it.
        Snackbar.make(textView,message,Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Reuses an existing dialog or creates one, and skips show() while the activity is finishing;
     * any exception is printed and swallowed.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a new dialog instead
            // of reusing a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * Replaces the form with the network panel and its retry button. Each call installs a new
     * listener that, when online, restores the form and calls submitOrder directly without
     * validating the fields again.
     */
    private void showRetryView() {
        hideProgressDialog();
        netLayout.setVisibility(View.VISIBLE);
        containerScroll.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    containerScroll.setVisibility(View.VISIBLE);
                    submitOrder();
                } else {
                    Toast.makeText(OfferOrderActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only when the string is non-null and has at least one non-whitespace character, so "
     * " returns false.
     */
    public boolean isNotBlank(String data) {
        if (null != data && !data.isEmpty() && !data.trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats the current time to millisecond precision and parses it back, which yields the same
     * epoch milliseconds. Those milliseconds, as a decimal string, become the order id; if parsing
     * fails, the raw epoch milliseconds of now are used instead.
     */
    public String generateOrderId(){
        String orderId = "";
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String myDate1 = sdf.format(now);
        Date date = null;
        try {
            date = sdf.parse(myDate1);
        }catch (ParseException ex){
            ex.printStackTrace();
        }
        if(date !=null){
            orderId = ""+date.getTime();
        }else{
            orderId = ""+now.getTime();
        }

        return orderId;
    }

    /**
     * Hides the soft keyboard only when some view has focus; without a focused view there is no
     * window token to pass.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks connectivity before validating; when offline, the form is hidden and the
            // waiting panel is shown, and no request is made.
            case R.id.btn_next:
                hideKeyboard();
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    containerScroll.setVisibility(View.VISIBLE);
                    validateForm();
                } else {
                    netLayout.setVisibility(View.VISIBLE);
                    containerScroll.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }

                break;
            case R.id.back_button:
                onBackPressed();
                break;
            // Marks source 4 on the navigator before opening the location picker; onResume then
            // copies the chosen L_CITY preference into cityView.
            case R.id.city_edt:
                AppNavigator.getInstance().setSource(4);
                startActivity(new Intent(this, KundliLocationActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_order);
        context = this;
        preferences = new Preferences(context);
        // The connectivity receiver is registered only on API 24 and above, and onDestroy
        // unregisters under the same check; the two conditions must stay identical, or
        // unregistering would throw.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        TextView titleTextView = null, productNameOneTextView, productNameTwoTextView;
        Button btnNext;
        ImageView productImageOne, productImageTwo;
        RelativeLayout secondRelative;

        // Reads the product id, prices, quantity and offer flag from the extras;
        // double_offer_price is assigned only when present, otherwise the field stays null.
        if(getIntent()!=null) {
            productId = getIntent().getExtras().getInt("product_id");
            offerPrice = getIntent().getExtras().getString("offer_price");
            productQuantity = getIntent().getExtras().getInt("prouct_quantity");
            isOfferAccepted = getIntent().getExtras().getInt("IsOfferAccepted");
            if(getIntent().getExtras().getString("double_offer_price")!=null){
                doubleOfferPrice = getIntent().getExtras().getString("double_offer_price");
            }
        }
        adView = (AdView) findViewById(R.id.ad_view);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        containerScroll = (ScrollView) findViewById(R.id.container_scroll);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        titleTextView = (TextView) findViewById(R.id.title_center_tv);
        btnNext = (Button) findViewById(R.id.btn_next);
        nameEditText = (EditText) findViewById(R.id.name_edt);
        addressEditText = (EditText) findViewById(R.id.address_edt);
        cityView = (TextView) findViewById(R.id.city_edt);
        zipEditText = (EditText) findViewById(R.id.zip_edt);
        phoneEditText = (EditText) findViewById(R.id.phone_edt);
        emailEditText = (EditText) findViewById(R.id.email_edt);
        totalPriceView = (TextView) findViewById(R.id.total_price_tv);
        TextView priceTextView  = (TextView) findViewById(R.id.tv_one);
        String priceString = getResources().getString(R.string.total_price1)+" "+getResources().getString(R.string.Rs);
        priceTextView.setText(priceString);
        TextView nameTextView = (TextView) findViewById(R.id.name_tv);
        TextView addressTextView = (TextView) findViewById(R.id.address_tv);
        TextView cityTextView = (TextView) findViewById(R.id.city_tv);
        TextView zipTextView = (TextView) findViewById(R.id.zip_tv);
        TextView phoneTextView = (TextView) findViewById(R.id.phone_tv);
        TextView emailTextView = (TextView) findViewById(R.id.email_tv);
        setLabelWithRequiredMark(nameTextView, context.getResources().getString(R.string.IDS_Menu_Boy_Details_1));
        setLabelWithRequiredMark(addressTextView, context.getResources().getString(R.string.address));
        setLabelWithRequiredMark(cityTextView, context.getResources().getString(R.string.IDS_Menu_City));
        setLabelWithRequiredMark(zipTextView, context.getResources().getString(R.string.zip));
        setLabelWithRequiredMark(phoneTextView, context.getResources().getString(R.string.IDS_enter_phone_no_txt));
        setLabelWithRequiredMark(emailTextView, context.getResources().getString(R.string.IDS_Menu_Astr_Details_10));
        productNameOneTextView = (TextView) findViewById(R.id.product_name_one);
        productNameTwoTextView = (TextView) findViewById(R.id.product_name_two);
        productImageOne = (ImageView) findViewById(R.id.product_img_one);
        productImageTwo = (ImageView) findViewById(R.id.product_img_two);
        cityView.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.back_button)).setOnClickListener(this);
        secondRelative = (RelativeLayout) findViewById(R.id.relative_second);
        btnNext.setOnClickListener(this);

        // A value of 1 shows one product with offerPrice and hides the second row. Any other value
        // shows both products with doubleOfferPrice, and the product whose id was passed is listed
        // first in the names, title and images.
        if(isOfferAccepted==1){
            totalPriceView.setText(""+offerPrice);
            secondRelative.setVisibility(View.GONE);
            String titleText="";
            if(productId==1){
                productNameOneTextView.setText(context.getResources().getString(R.string.vyapar_yantra));
                productImageOne.setImageResource(R.drawable.vyapar_yantra);
                titleText = context.getResources().getString(R.string.vyapar_yantra);
            }else{
                productNameOneTextView.setText(context.getResources().getString(R.string.navgrah_yantra));
                productImageOne.setImageResource(R.drawable.navgrah_yantra);
                titleText = context.getResources().getString(R.string.navgrah_yantra);
            }
            titleTextView.setText(titleText);
        }else{
            totalPriceView.setText(""+doubleOfferPrice);
            if(productId==1){
                productNameOneTextView.setText(context.getResources().getString(R.string.vyapar_yantra));
                productNameTwoTextView.setText(context.getResources().getString(R.string.navgrah_yantra));
                String titleText = context.getResources().getString(R.string.vyapar_yantra)+" "+context.getResources().getString(R.string.and)+" "+context.getResources().getString(R.string.navgrah_yantra);
                titleTextView.setText(titleText);
                productImageOne.setImageResource(R.drawable.vyapar_yantra);
                productImageTwo.setImageResource(R.drawable.navgrah_yantra);
            }else{
                productNameOneTextView.setText(context.getResources().getString(R.string.navgrah_yantra));
                String titleText = context.getResources().getString(R.string.navgrah_yantra)+" "+context.getResources().getString(R.string.and)+" "+context.getResources().getString(R.string.vyapar_yantra);
                titleTextView.setText(titleText);
                productImageOne.setImageResource(R.drawable.navgrah_yantra);
                productNameTwoTextView.setText(context.getResources().getString(R.string.vyapar_yantra));
                productImageTwo.setImageResource(R.drawable.vyapar_yantra);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        // EventBus registration happens in onResume, so it is checked here before unregistering to
        // avoid an error when registration never happened.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Receives String events through EventBus while registered. It resubmits only when the message
     * names this activity, the network panel is showing and the device is online again, and it
     * runs the full validation first.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("OfferOrderActivity") && netLayout.getVisibility() == View.VISIBLE
                && AppUtils.isNetworkConnected(context)) {
            netLayout.setVisibility(View.GONE);
            containerScroll.setVisibility(View.VISIBLE);
            hideKeyboard();
            validateForm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again in onResume after the banner has been requested.
        AppUtils.fullAdShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity's name in lastMessage, the same string onEvent compares incoming
        // messages against.
        AppUtils.lastMessage = "OfferOrderActivity";
        // Registering in onResume and guarding with isRegistered prevents a double registration
        // when the activity resumes more than once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Refreshes the city label from preferences on each resume, so a city chosen in the
        // location picker shows once this screen returns.
        if (preferences.getString("L_CITY") != null) {
            cityView.setText(preferences.getString("L_CITY"));
        }

        loadBannerAd(context, adView, "OFFER_ORDER_BOTTOM");
        AppUtils.fullAdShown = true;
    }
}
