/*
 * Collects a name, email and 10-digit phone for a paid kundali, kundali-matching or love-match
 * report, then hands payment off to WebViewActivity. onCreate wires the screen in this order:
 * setupViews picks texts and an image from the "come_from" preference and sizes views from screen
 * height; setupInputFilters guards and prefills the email field; then the price is read from the
 * "k_amount" extra. Tapping the next button runs submitForm. It checks the fields in order and
 * either shows a Snackbar on the first failing field or stores the values in fields. It then calls
 * startPayment, which builds the payment intent and finishes, and then updateTransactionEmail,
 * which posts the same details to the server.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportOfKundaliActivity extends AppCompatActivity implements View.OnClickListener {

    private Preferences prefManager;
    private Button nextButton;
    /**
     * Read in submitForm and setupInputFilters, so they must be assigned in setupViews before
     * either runs.
     */
    private EditText nameEdit,emailEdit,phoneEdit;
    Context context;
    /**
     * Holds the note text chosen for the active report type; the prefix up to its first colon is
     * styled before it is shown.
     */
    Spannable spannableText;
    /**
     * Price string passed to the payment screen; set in onCreate from the "k_amount" extra, or
     * "300" if reading the extras throws.
     */
    private String amount;
    /**
     * Copies of the validated form values, set only when submitForm succeeds; startPayment and
     * updateTransactionEmail read these rather than the views.
     */
    String  name,phone,email;

    /**
     * Sets the label text followed by a red asterisk.
     * */
    private void setRequiredLabel(TextView textTitle, String field) {
        // Html.fromHtml turns the font tag into a red span, so the label reads e.g. "Name *" with
        // only the asterisk red.
        textTitle.setText(Html.fromHtml(field+" <font color='red'>*</font>"));
    }

    public static boolean isNotBlank(String string) {
        // False for null, empty or whitespace-only strings, e.g. "   " gives false and " a " gives
        // true.
        return (string == null || string.isEmpty() || string.trim().isEmpty()) ? false : true;
    }

    private boolean isValidEmail(String target) {
        // Null and empty input return false before the regex runs; otherwise the whole string must
        // match Android's email pattern.
        return  (target == null || TextUtils.isEmpty(target)) ? false : android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPhone(String target) {
        // The entire string must match Patterns.PHONE; submitForm separately requires exactly 10
        // characters.
        return Patterns.PHONE.matcher(target).matches();
    }

    private boolean hasConsecutiveSpecialChars(String target) {
        char ch[] = target.toCharArray();
        boolean isSplCharAvailable = Boolean.FALSE;
        for(int i=0; i<ch.length; i++){
            if(containsSpecialChar(String.valueOf(ch[i]))) {
                if(isSplCharAvailable) {
                    return Boolean.TRUE;
                }
                isSplCharAvailable = Boolean.TRUE;
                continue;
            }
            isSplCharAvailable = Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    private boolean containsSpecialChar(String target) {
        // One-character class, so find() succeeds if the single character passed in is any listed
        // punctuation, including '.', '@', '-' and '_'.
        String specialChars = "[$&+,:;=\\\\?@#|/'<>.^*()%!\\-_]";
        Pattern pattern = Pattern.compile(specialChars);
        Matcher matcher = pattern.matcher(target);
        return matcher.find();
    }

    private void setupViews() {

        // All sizes below are integer percentages of screen height, computed before conversion to
        // float. For a 1920 px screen this gives default text 57 px and detail text 76 px.
        int HEIGHT= ScreenMetrics.getInstance(context).getHeight();
        float default_txtsize=(HEIGHT * 3)/100;
        float detail_txtsize=(HEIGHT * 4)/100;


        nextButton= (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        TextView detailedKundaliText=(TextView)findViewById(R.id.detailed_kundali_txt);
        TextView topMessageText=(TextView)findViewById(R.id.top_mesg_txt);
        TextView emailLabelText=(TextView)findViewById(R.id.login_email_tv);
        TextView nameLabelText=(TextView)findViewById(R.id.login_name_tv);
        TextView phoneLabelText=(TextView)findViewById(R.id.login_phone_tv);


        final ImageView imageView=(ImageView)findViewById(R.id.image_view);
        final TextView noteView=(TextView)findViewById(R.id.note_text_of_report);
        nameEdit=(EditText)findViewById(R.id.login_name_edt);
        emailEdit=(EditText)findViewById(R.id.login_email_edt);
        phoneEdit=(EditText)findViewById(R.id.login_phone_edt);
        TextView titleCenterTextView=(TextView)findViewById(R.id.title_center_tv);
        setRequiredLabel(nameLabelText,this.context.getResources().getString(R.string.IDS_Menu_Boy_Details_1));
        setRequiredLabel(emailLabelText,this.context.getResources().getString(R.string.IDS_Menu_Astr_Details_10));
        setRequiredLabel(phoneLabelText,this.context.getResources().getString(R.string.IDS_enter_phone_no_txt));

        // "km" selects the kundali-matching texts and image. Any other value, including
        // "love_cal", first takes the kundali branch, and the love_cal block further down then
        // overwrites its title, note, image and texts.
        if(prefManager.getValue("come_from").toString().equalsIgnoreCase("km"))
        {
            titleCenterTextView.setText(getString(R.string.IDS_Kundali_match_report));
            spannableText = new SpannableString(this.context.getResources().getString(R.string.IDs_report_page2_content));
            // Focus starts on the name field here, but on the phone field in the other two report
            // types.
            nameEdit.requestFocus();

            try {
                // If the drawable is missing, the exception is only printed and the image view
                // keeps whatever the layout gave it.
                imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.kundali_match_pdf));
            } catch (Resources.NotFoundException e) {
                try {
                    throw e;
                } catch (Resources.NotFoundException exception) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                }
            }
            detailedKundaliText.setText(this.context.getString(R.string.IDS_kundali_matching_details_content));
            topMessageText.setText(this.context.getString(R.string.IDs_report_page1_content));

        }
        else {

            spannableText = new SpannableString(this.context.getResources().getString(R.string.IDs_report_page2_kundali_content));
            phoneEdit.requestFocus();
            titleCenterTextView.setText(getString(R.string.IDS_Kundali_report));

            try {
                imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.kundali_pdf));
            } catch (Resources.NotFoundException e) {
                try {
                    throw e;
                } catch (Resources.NotFoundException exception) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                }
            }
            detailedKundaliText.setText(this.context.getString(R.string.IDS_kundali_details_content));
            topMessageText.setText(this.context.getString(R.string.IDs_report_page1_kundali_content));

        }
        // Runs after the if/else above, so for "love_cal" its assignments are the ones that remain
        // visible.
        if(prefManager.getValue("come_from").toString().equalsIgnoreCase("love_cal"))
        {
            spannableText = new SpannableString(this.context.getResources().getString(R.string.IDs_report_page2_kundali_content1));
            phoneEdit.requestFocus();
            titleCenterTextView.setText(getString(R.string.love_match_title));

            try {
                imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.love_compatible));
            } catch (Resources.NotFoundException e) {
                try {
                    throw e;
                } catch (Resources.NotFoundException exception) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                }
            }
            detailedKundaliText.setText(this.context.getString(R.string.love_match_title1));
            topMessageText.setText(this.context.getString(R.string.IDs_report_love_match_content));

        }

        // Colours and bolds the text from the start through the first colon, e.g. "Note: ..."
        // styles just "Note:".
        spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableText.toString().indexOf(":")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableText.toString().indexOf(":")+1, 0);
        noteView.setText(spannableText);

        // Each label gets its pixel size through TextSizeUtils.fitTextSize from its own typeface
        // and the height-based target size.
        detailedKundaliText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(detailedKundaliText.getTypeface(), detail_txtsize));
        topMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(topMessageText.getTypeface(), default_txtsize));
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(noteView.getTypeface(), default_txtsize));
        emailLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(emailLabelText.getTypeface(), default_txtsize));
        nameLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nameLabelText.getTypeface(), default_txtsize));
        phoneLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(phoneLabelText.getTypeface(), default_txtsize));


        // Each cast assumes the view's parent type in the layout XML, LinearLayout or
        // RelativeLayout; changing the parent container there makes these casts throw
        // ClassCastException. On a 1920 px screen the heights come out as image 345, info 1017,
        // button 134, note 153, error strip 76 and content 172 px.
        LinearLayout.LayoutParams imageparams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        imageparams.height = (HEIGHT * 18) / 100;
        imageView.setLayoutParams(imageparams);

        LinearLayout infolayout=(LinearLayout)findViewById(R.id.info_layout);
        RelativeLayout.LayoutParams infoparms = (RelativeLayout.LayoutParams) infolayout.getLayoutParams();
        infoparms.height = (HEIGHT * 53) / 100;
        infolayout.setLayoutParams(infoparms);

        // Looked up but not used further; the button's own params are resized instead.
        LinearLayout bottomBtnlayout=(LinearLayout)findViewById(R.id.bottom_btn_layout);
        LinearLayout.LayoutParams btnparms=(LinearLayout.LayoutParams)nextButton.getLayoutParams();
        btnparms.height = (HEIGHT * 7) / 100;
        nextButton.setLayoutParams(btnparms);

        LinearLayout.LayoutParams noteparams=(LinearLayout.LayoutParams) noteView.getLayoutParams();
        noteparams.height = (HEIGHT * 8) / 100;
        noteView.setLayoutParams(noteparams);

        LinearLayout somethingTxt=(LinearLayout)findViewById(R.id.something_wrong_txt);
        RelativeLayout.LayoutParams someparms = (RelativeLayout.LayoutParams) somethingTxt.getLayoutParams();
        someparms.height = (HEIGHT * 4) / 100;
        somethingTxt.setLayoutParams(someparms);

        LinearLayout contentMsg=(LinearLayout)findViewById(R.id.content_message);
        RelativeLayout.LayoutParams contentparms = (RelativeLayout.LayoutParams) contentMsg.getLayoutParams();
        contentparms.height = (HEIGHT * 9) / 100;
        contentMsg.setLayoutParams(contentparms);

        // Prefills the name from the shared astro cache with runs of spaces collapsed; the email
        // is prefilled separately in setupInputFilters.
        AstroCacheUtil astroCacheUtil = AstroCacheUtil.getInstance();
        if(astroCacheUtil.getName() != null) {
            nameEdit.setText(AppUtils.collapseSpaces(astroCacheUtil.getName()));
        }

        RelativeLayout backBtnLayout=(RelativeLayout)findViewById(R.id.back_button);
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void setupInputFilters() {
        //limit the length of input
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(50);

        // rejects input containing surrogate characters (e.g. emoji) or other symbols
        InputFilter filterSplChars = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {

                // Empty source means a deletion, so it is passed through unchanged.
                if(source.equals("")) {
                    return source;
                }
                // Fast path: pure letters and spaces are accepted without scanning.
                if(source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }

                // Returning "" drops the whole inserted chunk as soon as one surrogate or
                // OTHER_SYMBOL character is found; anything else, including digits and '@', is
                // kept.
                for(int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if(type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return source;
            }
        };
        emailEdit.setFilters(new InputFilter[] { maxLengthFilter, filterSplChars });

        //set the email id from preferences if there.
        String email = prefManager.getValue("EMAIL");
        if(prefManager != null && email != null) {
            emailEdit.setText(String.valueOf(email));
        }
    }

    /**
     * If any missing information is there in Input field, we are showing snackbar to suggest next step to user.
     * */
    private void submitForm() {
        // The name is trimmed and inner spaces collapsed before any checks, so "  Ram   Kumar " is
        // validated and sent as "Ram Kumar".
        String name = nameEdit.getText().toString();
        name = String.valueOf(nullToEmpty(AppUtils.collapseSpaces(name.trim())));
        String phone = nullToEmpty(phoneEdit.getText()).toString().trim();
        String emailEntered = nullToEmpty(emailEdit.getText()).toString().trim();

        View parentView;
        String message;
        int msgStringId;
        // name
        if( ! name.equals("")) {
            if( ! isNotBlank(name) ) {
                parentView = nameEdit;
                msgStringId = R.string.IDS_Menu_Kundali_3;
                message = context.getString(msgStringId);
            }  else {
                // email
                if( emailEntered.equals("") ) {
                    // An empty field is cleared and given the prompt as its hint, and the same
                    // prompt is shown in the Snackbar.
                    emailEdit.setText("");
                    msgStringId = R.string.IDS_enter_email;
                    emailEdit.setHint(getString(msgStringId));
                    parentView = emailEdit;
                    message = context.getString(msgStringId);
                } else {
                    // invalid email format
                    if (! isValidEmail(emailEntered) || hasConsecutiveSpecialChars(emailEntered)) {
                        parentView = emailEdit;
                        msgStringId = R.string.IDS_enter_valid_email_address;
                        message = context.getString( msgStringId );
                    } else {
                        // phone
                        if(!phone.equals("") ) {

                            // invalid phone format
                            if (phone.length() != 10 || ! isValidPhone( phone )) {
                                parentView = phoneEdit;
                                msgStringId = R.string.IDS_enter_valid_phone_address;
                                message = context.getString( msgStringId );
                            } else {
                                // if internet connection is available , do the payment.
                                if( AppUtils.isNetworkConnected(context)) {
                                    // Fields must be filled before startPayment, which reads them
                                    // for the intent. startPayment must run before
                                    // updateTransactionEmail because it sets langPref, which that
                                    // request sends.
                                    this.name = name;
                                    this.phone = phone;
                                    this.email = emailEntered;
                                    startPayment();
                                    updateTransactionEmail();
                                    return;
                                } else {
                                    parentView = phoneEdit;
                                    msgStringId = R.string.IDS_No_Internet_Connection;
                                    message = context.getString(msgStringId);
                                }
                            }
                        } else {
                            phoneEdit.setText("");
                            msgStringId = R.string.IDS_enter_phone_no_txt;
                            phoneEdit.setHint(getString(msgStringId));
                            parentView = phoneEdit;
                            // The hint uses the enter-phone-number string, while the Snackbar text
                            // uses a different phone prompt.
                            msgStringId = R.string.IDS_enter_phone_address;
                            message = context.getString(msgStringId);
                        }
                    }
                }
            }
        } else {
            nameEdit.setText("");
            msgStringId = R.string.IDS_Menu_Kundali_2;
            nameEdit.setHint(getString(msgStringId));
            parentView = nameEdit;
            message = context.getString(msgStringId);
        }
        Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Set by startPayment and later included in the transaction-email request body.
     */
    int langPref;
    /**
     * When valid information is entered all the fields, this method is called to start with the payment process.
     * */
    private void startPayment() {
        langPref = Preferences.getInstance(context).getLanguageId();
        String language = "en";
        // Language id 1 maps to "en", 2 to "hi", and any other value keeps the "en" default.
        switch (langPref) {
            case 1:
                language = "en";
                break;
            case 2:
                language = "hi";
                break;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("access_code", "YOUR_ACCESS_CODE".toString().trim());
        intent.putExtra("merchant_id",  "YOUR_MERCHANT_ID".toString().trim());
        // A fresh order id per payment attempt, built from the current time in milliseconds.
        intent.putExtra("order_id",  generateOrderId().toString().trim());
        intent.putExtra("currency",  "INR".toString().trim());
        intent.putExtra("amount",  amount.toString().trim());
        // The redirect and cancel URLs both point to the same response handler under
        // AppConstants.HOST; the RSA key URL sits under the same host.
        intent.putExtra("redirect_url",  (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("cancel_url",  (AppConstants.HOST + "CCAvenueMobileApi/ccavResponseHandler").toString().trim());
        intent.putExtra("rsa_key_url",  (AppConstants.HOST + "CCAvenueMobileApi/GetRSA").toString().trim());

        // AppUtils.dayCount is sent here and also as "Id" in updateTransactionEmail, which links
        // the payment to the stored email record.
        intent.putExtra("merchant_param1", AppUtils.dayCount+"");
        // String concatenation turns a null preference into the text "null" rather than an empty
        // value.
        intent.putExtra("billing_country", ""+ prefManager.getValue("default_county"));
        intent.putExtra("billing_city", ""+prefManager.getValue("default_city"));
        intent.putExtra("billing_state", ""+prefManager.getValue("default_state"));
        intent.putExtra("billing_tel", ""+ phone);
        intent.putExtra("billing_email", ""+email);
        intent.putExtra("billing_name", ""+name.trim());

        intent.putExtra("language", ""+ language);

        startActivity(intent);
        // Finishing removes this form from the back stack, so leaving the payment screen does not
        // return here.
        finish();
    }


    private void updateTransactionEmail() {
        // Request body: Id from AppUtils.dayCount, plus email, name and language id taken from the
        // fields set in submitForm.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", AppUtils.dayCount);
            jsonObject.put("Email", this.email);
            jsonObject.put("Name", this.name);
            jsonObject.put("LangPref", this.langPref);
        } catch (JSONException e) {
            try {
                throw e;
            } catch (JSONException exception) {com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
            }
        }
        // Both listeners are empty, so the server's answer and any error are ignored and the user
        // flow does not wait on this call.
        JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "UpdateTransactionEmail", jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 30-second timeout, one retry, and a backoff multiplier of 1, so the retry also gets 30
        // seconds.
        jsObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        // One request queue, built on first use, is shared by all calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsObjReq);
    }

    /**
     * Static and built from the application context, so one queue outlives any single instance of
     * this activity.
     */
    private static RequestQueue requestQueue;

    /**
     * Returns "" for null and the input unchanged otherwise; the result is an Object, so callers
     * convert it with toString or String.valueOf.
     */
    public Object nullToEmpty(Object input) {
        if (input == null) {
            return "";
        }
        return input;
    }

    public String generateOrderId() {
        String orderId;
        Date date = new Date();
        // The pattern keeps milliseconds, so formatting and parsing back gives the current time in
        // epoch milliseconds as a decimal string. If parsing fails, the raw Date value is used
        // instead.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        String currentDate = sdf1.format(date);

        Date parsedDate = null;
        try {
            parsedDate = sdf1.parse(currentDate);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        if (parsedDate != null) {
            orderId = parsedDate.getTime()+"";
        } else {
            orderId = date.getTime()+"";
        }
        return orderId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a left-to-right slide when leaving this screen.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // submitForm calls updateTransactionEmail only when validation passes, right after
            // startPayment has called finish().
            case R.id.btn_next:
                submitForm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_of_kundali);
        context = this;
        // context and prefManager must be set before setupViews and setupInputFilters, which both
        // use them.
        prefManager = new Preferences(context);
        setupViews();
        setupInputFilters();
        try {
            // Throws if the intent has no extras, and the catch then falls back to a price of
            // "300".
            amount = getIntent().getExtras().getString("k_amount");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            amount = "300";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppUtils.fullAdShown is true while this screen is in the foreground and false once it
        // pauses.
        AppUtils.fullAdShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.fullAdShown = true;
    }
}
