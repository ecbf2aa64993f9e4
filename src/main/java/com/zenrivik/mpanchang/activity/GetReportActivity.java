/*
 * Collects a name, phone and email for a paid report, starts an in-app purchase for the SKU passed
 * in the launching intent, and on success hands a TransactionDetails object to ThanksActivity.
 * onCreate reads the SKU and the stored price country code. setupViews then picks the title, image
 * and texts from the stored "come_from" value and sizes views from the screen height.
 * setupEmailField adds input filters and a stored email. Tapping next posts the name and email
 * fields to a web service and runs validateAndSubmit, which stores the checked values and calls
 * startPurchase; the inherited purchase flow then calls back into onPurchaseSuccess.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.inapp.InAppPurchaseActivity;
import com.zenrivik.mpanchang.inapp.Purchase;
import com.zenrivik.mpanchang.model.TransactionDetails;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportActivity extends InAppPurchaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; every method that reads resources or system services goes
     * through it, so none may run before onCreate.
     */
    private Context context;

    private EditText nameEdit, emailEdit, phoneEdit;
    private Button nextButton;
    private Preferences prefs;
    /**
     * Note text chosen in setupViews by report type; its leading label is styled before it is put
     * into the note view.
     */
    private SpannableString pageContent;
    /**
     * email and name hold the values last accepted by validateAndSubmit, and sendEmailUpdate and
     * launchThanksScreen read them.
     */
    private String email;
    /**
     * Read from the launching intent's "product_sku" extra and passed unchanged to startPurchase.
     */
    private String productSku;
    /**
     * Read from stored preferences; onCreate turns a missing value into an empty string.
     */
    private String priceCountryCode;
    private String countryCode;
    /**
     * Starts empty so the JSON body and the thanks screen get an empty name rather than null
     * before any submit passes.
     */
    private String name = "";
    /**
     * Static, so a single Volley queue, built lazily from the application context, serves every
     * instance of this activity.
     */
    private static RequestQueue requestQueue;

    /**
     * Appends a red asterisk through an HTML font tag, so labelText is parsed as HTML too; e.g.
     * "Email" shows as Email followed by a red *.
     */
    private void setLabelWithRequiredMark(TextView t, String labelText) {


        t.setText(Html.fromHtml(labelText + " <font color='red'>*</font>"));
    }
    /**
     * False for null, empty or whitespace-only text; e.g. "  " trims to empty and gives false,
     * while " a " gives true.
     */
    public static boolean isNotBlank(String s) {
        return s != null && !s.isEmpty() && !s.trim().isEmpty();
    }

    /**
     * Builds the details for ThanksActivity from the finished purchase plus the fields captured at
     * submit, then finishes this activity so that back does not return to the filled form.
     */
    private void launchThanksScreen(Purchase purchase) {
        TransactionDetails transactionDetails = new TransactionDetails();
        transactionDetails.setPurchaseState(AppUtils.dayCount);
        transactionDetails.setOrderId(purchase.getOrderId());
        // Token and signature are set to the fixed string "0"; only the order id comes from the
        // purchase object.
        transactionDetails.setPurchaseToken("0");
        transactionDetails.setSignature("0");

        // The name, email and price country code go into the packageName, productId and
        // purchaseTime slots, and originalJson gets a fixed source tag.
        transactionDetails.setPackageName(name);
        transactionDetails.setProductId(email);
        transactionDetails.setPurchaseTime(priceCountryCode);
        transactionDetails.setOriginalJson("m_app_android");
        // Formats the Wi-Fi connection's int IPv4 address as dotted text; only the Wi-Fi interface
        // is consulted.
        transactionDetails.setIpAddress(Formatter.formatIpAddress(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress()));
        Intent i = new Intent(this, ThanksActivity.class);
        i.putExtra("order_id", purchase.getOrderId());
        i.putExtra("object", transactionDetails);
        startActivity(i);
        finish();
    }

    private boolean isValidEmail(String target) {
        return target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Matches the platform PHONE pattern against the whole string, which accepts digits with an
     * optional leading +, parentheses, spaces, dashes or dots; the only caller passes trimmed,
     * non-empty text.
     */
    private boolean isValidPhone(String phone) {
        if (Patterns.PHONE.matcher(phone).matches())
            return true;
        else
            return false;
    }

    /**
     * Binds views, picks the report variant, and scales text and heights as fixed percentages of
     * the screen height. Integer math truncates: a 2000 px height gives mVal 60 and hVal 80, and a
     * 1999 px height gives 59 and 79.
     */
    private void setupViews() {
        int height = ScreenMetrics.getInstance(context).getHeight();
        int mVal = height * 3 / 100;
        int hVal = height * 4 / 100;
        float mValue, hValue;
        mValue = mVal;
        hValue = hVal;
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        TextView report_msg = (TextView) findViewById(R.id.detailed_kundali_txt);
        TextView top_msg_txt = (TextView) findViewById(R.id.top_mesg_txt);
        TextView name_txt = (TextView) findViewById(R.id.login_name_tv);
        TextView email_txt = (TextView) findViewById(R.id.login_email_tv);
        TextView phone_txt = (TextView) findViewById(R.id.login_phone_tv);
        ImageView kundli_image = (ImageView) findViewById(R.id.image_view);
        nameEdit = (EditText) findViewById(R.id.login_name_edt);
        emailEdit = (EditText) findViewById(R.id.login_email_edt);
        phoneEdit = (EditText) findViewById(R.id.login_phone_edt);
        TextView titleCenter = (TextView) findViewById(R.id.title_center_tv);

        TextView note = (TextView) findViewById(R.id.note_text_of_report);
        setLabelWithRequiredMark(email_txt, context.getResources().getString(R.string.IDS_Menu_Astr_Details_10));

        // Country code "IN" adds required marks to the name and phone labels; elsewhere only the
        // email label is marked.
        countryCode = prefs.getString("country_code");
        if (countryCode.equalsIgnoreCase("IN")) {
            setLabelWithRequiredMark(name_txt, context.getResources().getString(R.string.IDS_Menu_Boy_Details_1));
            setLabelWithRequiredMark(phone_txt, context.getResources().getString(R.string.IDS_enter_phone_no_txt));
        }

        // "km" selects the match report. Any other value, including "love_cal", first takes the
        // single-chart branch, and the "love_cal" block below then overrides its title, image,
        // texts and note.
        if (prefs.getString("come_from").toString().equalsIgnoreCase("km")) {
            titleCenter.setText(getString(R.string.IDS_Kundali_match_report));
            pageContent = new SpannableString(context.getResources().getString(R.string.IDs_report_page2_content));
            nameEdit.requestFocus();

            // A missing drawable is only logged and the image keeps its layout default, so the
            // screen still opens.
            try {
                kundli_image.setImageDrawable(context.getResources().getDrawable(R.drawable.kundali_match_pdf));
            } catch (Resources.NotFoundException e) {
                ThrowableExtension.printStackTrace(e);

            }
            report_msg.setText(context.getString(R.string.IDS_kundali_matching_details_content));
            top_msg_txt.setText(context.getString(R.string.IDs_report_page1_content));

        } else {
            pageContent = new SpannableString(context.getResources().getString(R.string.IDs_report_page2_kundali_content));
            phoneEdit.requestFocus();
            titleCenter.setText(getString(R.string.IDS_Kundali_report));
            try {
                kundli_image.setImageDrawable(context.getResources().getDrawable(R.drawable.kundali_pdf));
            } catch (Resources.NotFoundException e) {
                ThrowableExtension.printStackTrace(e);

            }
            report_msg.setText(context.getString(R.string.IDS_kundali_details_content));
            top_msg_txt.setText(context.getString(R.string.IDs_report_page1_kundali_content));

        }
        // Must stay after the if/else; placed above it, the else branch would overwrite the
        // love-match content.
        if (prefs.getString("come_from").toString().equalsIgnoreCase("love_cal")) {
            pageContent = new SpannableString(context.getResources().getString(R.string.IDs_report_page2_kundali_content1));
            phoneEdit.requestFocus();
            titleCenter.setText(getString(R.string.love_match_title));
            try {
                kundli_image.setImageDrawable(context.getResources().getDrawable(R.drawable.love_compatible));
            } catch (Resources.NotFoundException e) {
                ThrowableExtension.printStackTrace(e);

            }
            report_msg.setText(context.getString(R.string.love_match_title1));
            top_msg_txt.setText(context.getString(R.string.IDs_report_love_match_content));

        }


        // Highlight the leading label up to and including the first colon
        pageContent.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pageContent.toString().indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end index is one past the first colon, e.g. "Note: text" gets spans 0 to 5, covering
        // "Note:"; the bold span uses flags 0 while the colour span is exclusive at both ends.
        pageContent.setSpan(new StyleSpan(Typeface.BOLD), 0, pageContent.toString().indexOf(":") + 1, 0);

        note.setText(pageContent);


        // The headline is sized from hValue (4% of height) and the other labels from mValue (3%);
        // sizes are applied in raw pixels, so they follow the screen size and not the user's font
        // scale.
        float fit = TextSizeUtils.fitTextSize(report_msg.getTypeface(), hValue);
        report_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);


        fit = TextSizeUtils.fitTextSize(top_msg_txt.getTypeface(), mValue);
        top_msg_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);
        fit = TextSizeUtils.fitTextSize(note.getTypeface(), mValue);
        note.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);

        fit = TextSizeUtils.fitTextSize(email_txt.getTypeface(), mValue);
        email_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);
        fit = TextSizeUtils.fitTextSize(name_txt.getTypeface(), mValue);
        name_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);
        fit = TextSizeUtils.fitTextSize(phone_txt.getTypeface(), mValue);
        phone_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit);

        // Heights are 18%, 53%, 7%, 8%, 4% and 9% of the screen height for the image, info block,
        // button, note, message bar and content block. Each cast must match the parent layout type
        // in the XML, or a ClassCastException is thrown.
        LinearLayout.LayoutParams imageIdtitleImageview_margin = (LinearLayout.LayoutParams) kundli_image
                .getLayoutParams();
        imageIdtitleImageview_margin.height = height * 18 / 100;
        kundli_image.setLayoutParams(imageIdtitleImageview_margin);

        LinearLayout info_layout = (LinearLayout) findViewById(R.id.info_layout);
        RelativeLayout.LayoutParams title_margin = (RelativeLayout.LayoutParams) info_layout
                .getLayoutParams();
        title_margin.height = height * 53 / 100;
        info_layout.setLayoutParams(title_margin);


        LinearLayout.LayoutParams buttonMargin = (LinearLayout.LayoutParams) nextButton
                .getLayoutParams();
        buttonMargin.height = height * 7 / 100;
        nextButton.setLayoutParams(buttonMargin);

        LinearLayout.LayoutParams noteMargin = (LinearLayout.LayoutParams) note
                .getLayoutParams();
        noteMargin.height = height * 8 / 100;
        note.setLayoutParams(noteMargin);

        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.something_wrong_txt);
        RelativeLayout.LayoutParams messageMargin = (RelativeLayout.LayoutParams) messageLayout
                .getLayoutParams();
        messageMargin.height = hVal;
        messageLayout.setLayoutParams(messageMargin);

        LinearLayout content_message = (LinearLayout) findViewById(R.id.content_message);
        RelativeLayout.LayoutParams message_margin = (RelativeLayout.LayoutParams) content_message
                .getLayoutParams();
        message_margin.height = height * 9 / 100;
        content_message.setLayoutParams(message_margin);

        // Prefills the name from the cached astrology record, with runs of spaces collapsed; a
        // null cached name leaves the field as the layout set it.
        AstroCacheUtil astroCacheUtil = AstroCacheUtil.getInstance();
        if (astroCacheUtil.getName() != null) {
            nameEdit.setText(AppUtils.collapseSpaces(astroCacheUtil.getName()));
        }

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    /**
     * Must run after setupViews, which binds emailEdit.
     */
    private void setupEmailField() {
        InputFilter[] filters = new InputFilter[2];
        // Caps the field at 50 characters; filters run in array order, so the symbol filter sees
        // the length-limited input.
        filters[0] = new InputFilter.LengthFilter(50);
        // Rejects any input that contains surrogate (emoji) or other symbol characters
        filters[1] =
                new InputFilter() {

                    @Override


                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,

                                               int dstart, int dend) {

                        // An empty source is a deletion or a cleared range and is accepted
                        // unchanged.
                        if (source.equals("")) {
                            return source;
                        }

                        String editValue = source.toString();


                        // Input made only of letters and spaces skips the per-character scan.
                        if (editValue.matches("[a-zA-Z ]+")) {

                            return source;
                        }

                        CharSequence newVal = source;

                        for (int i = start; i < end; i++) {

                            int type = Character.getType(source.charAt(i));

                            if (type == Character.SURROGATE

                                    || type == Character.OTHER_SYMBOL) {

                                newVal = "";

                                break;

                            }

                        }

                        return newVal;

                    }

                };

        emailEdit.setFilters(filters);

        String fp = "EMAIL";

        // Prefills the field from the stored "EMAIL" preference when one is saved.
        String email = prefs.getString(fp);
        if (prefs != null && email != null)
            emailEdit.setText("" + email);
    }

    /**
     * Posts the current name and email fields, the language preference and AppUtils.dayCount (as
     * Id) to the UpdateTransactionEmail endpoint. Both callbacks are empty, so the outcome never
     * reaches the user.
     */
    private void sendEmailUpdate() {
        Preferences pref = Preferences.getInstance(context);
        int currentLanguage = pref.getLanguage();
        JSONObject transaction = new JSONObject();
        // If a put throws, the remaining keys are skipped, but the request is still sent with the
        // keys added before the failure.
        try {
            transaction.put("Id", AppUtils.dayCount);
            transaction.put("Email", email);
            transaction.put("Name", name);
            transaction.put("LangPref", currentLanguage);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "UpdateTransactionEmail",
                transaction, response -> {
        }, error -> {
        });
        // 30 s timeout, one retry and backoff multiplier 1.0; Volley grows the timeout by timeout
        // times multiplier, so the retry waits 60 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks name, then phone, then email, and stops at the first failure with a Snackbar on that
     * field. Name and phone are checked only when filled in, and email is required. Only when all
     * checks pass are the values copied into the fields and the purchase started.
     */
    private void validateAndSubmit() {
        // nullToEmpty returns Object, hence String.valueOf; the trimmed name also has runs of
        // spaces collapsed.
        String name = String.valueOf(nullToEmpty(AppUtils.collapseSpaces(nameEdit.getText().toString().trim())));
        String phone = nullToEmpty(phoneEdit.getText()).toString().trim();
        String email = nullToEmpty(emailEdit.getText()).toString().trim();

        if (name.length() != 0) {
            if (!isNotBlank(name)) {
                Snackbar.make(nameEdit, context.getString(R.string.IDS_Menu_Kundali_3), Snackbar.LENGTH_SHORT).show();
                return;
            }

        }
        if (phone.length() != 0) {
            if (!isValidPhone(phone)) {
                Snackbar.make(phoneEdit, context.getString(R.string.IDS_enter_valid_phone_address), Snackbar.LENGTH_SHORT).show();
                return;
            }

        }
        if (email.equals("")) {
            Snackbar.make(emailEdit, context.getString(R.string.IDS_enter_email), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (email.length() != 0) {
            if (!isValidEmail(email)) {
                Snackbar.make(emailEdit, context.getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
                return;
            }

        }
        this.name = name;
        this.email = email;
        // The purchase result comes back through onPurchaseSuccess.
        startPurchase(productSku);

    }

    /**
     * Returns the argument unchanged unless it is null, in which case it returns the empty string;
     * the result is still typed Object, so callers use toString or String.valueOf.
     */
    public Object nullToEmpty(Object str) {
        if (str == null)
            return "";
        else return str;
    }

    /**
     * Called by the inherited purchase flow after startPurchase; the superclass handling runs
     * before this screen is replaced by the thanks screen.
     */
    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        super.onPurchaseSuccess(purchase);
        launchThanksScreen(purchase);
    }

    @Override
    public void onDone() {
        super.onDone();
    }

    /**
     * Plays a slide-right exit animation after the normal back handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // The next button sends the email update first and then validates; the back view goes
        // through onBackPressed, so it gets the same animation.
        switch (v.getId()) {
            case R.id.btn_next:
                sendEmailUpdate();
                validateAndSubmit();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews looks up views, and prefs must exist before
        // both setup methods read it.
        setContentView(R.layout.activity_report_of_kundali);
        context = this;
        prefs = new com.zenrivik.mpanchang.util.Preferences(context);
        if (getIntent() != null) {
            // Callers must start this activity with extras, because getExtras() is dereferenced
            // without a null check.
            productSku = getIntent().getExtras().getString("product_sku");
        }
        priceCountryCode = prefs.getStoredString("price_country_code");
        if (priceCountryCode == null)
            priceCountryCode = "";
        setupViews();

        setupEmailField();

    }
}
