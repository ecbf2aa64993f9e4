/*
 * Collects a new account's first name, last name, email and password, checks them on the device,
 * and posts them as JSON to a registration service endpoint. A tap on continue goes through
 * attemptSignUp, which either shows the offline panel or calls registerUser. The response listener
 * stores the returned tokens and name in Preferences and then opens either the profile screen or
 * Home. The error listener switches between the form, a waiting-for-network panel and a retry
 * panel. Timeouts, the retry button and an EventBus string event all call registerUser again, so
 * the progress dialog, retry counter and request queue are shared fields that each path must leave
 * consistent.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    EditText firstNameEdt, lastNameEdt, emailEdt, passwordEdt, confirmPasswordEdt;
    private ScrollView mainLayout;
    private RelativeLayout netLayout, waitingNetLayout;
    private Button retryNetButton;
    Preferences prefs;
    private int screenWidth, screenHeight;
    /**
     * Counts consecutive TimeoutError results across re-sends of registerUser. It is cleared only
     * when it reaches 3, so a smaller count carries into later attempts.
     */
    private int retryCount = 0;
    ProgressDialog progressDialog;
    /**
     * Created on the first registerUser call and stopped in onDestroy, so every re-send goes
     * through one queue.
     */
    private RequestQueue requestQueue;
    Context context;

    /**
     * Must run after setContentView and after context is assigned, because it reads the display
     * size through context and looks up views in activity_signup.
     */
    private void initViews() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);

        screenHeight = display.heightPixels;
        screenWidth = display.widthPixels;

        // Text size is 3.5% of the screen height in pixels. For example, a 1920-pixel-tall screen
        // gives (int) 67.2 = 67 px, which fitTextSize then adjusts for the button's typeface.
        int screenRelativeTextSize = (int) ((float) (screenHeight * 3.5) / 100);

        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryNetButton = (Button) findViewById(R.id.retry_net);

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText(getResources().getString(R.string.IDS_create_acc));

        confirmPasswordEdt = (EditText) findViewById(R.id.login_cpass_edt);
        passwordEdt = (EditText) findViewById(R.id.login_pass_edt);
        emailEdt = (EditText) findViewById(R.id.login_email_edt);
        firstNameEdt = (EditText) findViewById(R.id.first_name_edt);
        lastNameEdt = (EditText) findViewById(R.id.last_name_edt);

        Button continueBtn = (Button) findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(this);
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(continueBtn.getTypeface(), screenRelativeTextSize));
        // Width is the screen width divided by 1.1 and height is one sixteenth of the screen
        // height. On a 1080x1920 screen that is 981 by 120 px, with a top margin of 1920/15 = 128
        // px.
        LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(
                (int) ((float) screenWidth / 1.1), screenHeight / 16);
        contParams.setMargins(0, screenHeight / 15, 0, 0);

        // rejects input containing emoji (surrogate pairs) or other symbol characters
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions pass an empty source, so it is returned unchanged.
                if(source.equals("")){ // backspace.
                    return source;
                }
                // Input made only of ASCII letters and spaces is accepted without scanning each
                // character.
                if(source.toString().matches("[a-zA-Z ]+")){
                    return source;
                }

                // Returning "" drops the whole inserted chunk. Pasting "ab" followed by one emoji
                // rejects all three characters, not only the emoji.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return source;
            }
        };
        // The length filter caps the email field at 50 characters. setFilters replaces any filters
        // declared in the layout, so both filters are set together here.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(50);
        FilterArray[1] = filter;
        emailEdt.setFilters(FilterArray);
    }

    /**
     * Builds the JSON body and sends it on a RequestQueue created on first use and reused. This runs again
     * after a timeout, from the retry button and from the connectivity event.
     */
    private void registerUser() {
        // The dialog is shown before the body is built so that re-sends after a timeout display it
        // too. hideProgress in the listeners and in showRetry removes it.
        showProgress();
        JSONObject requestJsonObj = null;
        try {
            // If a put throws, the trace is printed and the request still goes out with the fields
            // added before the failure.
            requestJsonObj = new JSONObject();
            requestJsonObj.put(AppConstants.clientIdKey, AppConstants.appName);
            requestJsonObj.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            requestJsonObj.put(AppConstants.firstNameKey, firstNameEdt.getText().toString());
            requestJsonObj.put(AppConstants.lastNameKey, lastNameEdt.getText().toString());
            // Only the email is trimmed, matching the trimmed value that attemptSignUp validated.
            // Names and passwords are sent exactly as typed.
            requestJsonObj.put(AppConstants.emailKey, emailEdt.getText().toString().trim());
            requestJsonObj.put(AppConstants.passwordKey, passwordEdt.getText().toString());
            requestJsonObj.put(AppConstants.confirmPasswordKey, confirmPasswordEdt.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest tokenRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "RegisterWithEmail",
                requestJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    // The payload sits under RegisterWithEmailResult. If that key is missing,
                    // getJSONObject throws and the catch only hides the dialog, so the form stays
                    // on screen.
                    JSONObject respnse = response.getJSONObject("RegisterWithEmailResult");

                    // The status code is read from the ecTag entry. If that entry is absent or
                    // not numeric, getInt throws and no toast or navigation happens.
                    int errorCode = respnse.getInt(AppConstants.ecTag);

                    if (respnse.has(AppConstants.emailTag)) {
                        String message = respnse.getString(AppConstants.emailTag);
                    }
                    // An access error is shown as a toast whatever the status code is, so it can
                    // appear alongside a successful result.
                    if(respnse.has(AppConstants.accessErrorTag)){
                        int accessError = respnse.getInt(AppConstants.accessErrorTag);
                        Toast.makeText(context, ""+ErrorMessages.getErrorMessage(accessError, context), Toast.LENGTH_SHORT).show();
                    }
                    // Tokens are stored and navigation happens only when a returnValue object is
                    // present and the status is exactly 200. In any other case the user stays on
                    // the form with the dialog already hidden.
                    if (respnse.has(AppConstants.returnValueTag) && errorCode == 200) {

                        JSONObject returnVal = respnse.getJSONObject(AppConstants.returnValueTag);
                        // Each token and the name are written only when their key exists, so a
                        // missing key leaves the earlier stored value in Preferences.
                        if(returnVal.has(AppConstants.accessTokenKey))
                        prefs.setString("PROFILE_ACCESS_TOKEN", returnVal.getString(AppConstants.accessTokenKey));

                        if(returnVal.has(AppConstants.refreshTokenKey))
                        prefs.setString("PROFILE_REFRESH_TOKEN", returnVal.getString(AppConstants.refreshTokenKey));

                        if(returnVal.has(AppConstants.userNameKey))
                        prefs.setString("PROFILE_FULL_NAME", returnVal.getString(AppConstants.userNameKey));

                        // Without the isNewAccount flag, the tokens are saved but the screen stays
                        // open. A new account goes to UserProfileActivity with comeFromprofile
                        // set, and an existing one goes to Home with isSkippedFromMain set. Both
                        // finish this activity, so pressing back does not return to it.
                        if(returnVal.has(AppConstants.isNewAccountKey)) {
                            if (returnVal.getBoolean(AppConstants.isNewAccountKey)) {
                                Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_signup_confirm), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(SignUpActivity.this, UserProfileActivity.class)
                                        .putExtra("comeFromprofile", true));
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                finish();
                            } else {
                                startActivity(new Intent(SignUpActivity.this, Home.class)
                                        .putExtra("isSkippedFromMain", true));
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity is checked again so that a failure while offline shows the waiting
                // panel instead of a retry button.
                if (AppUtils.isNetworkConnected(context)) {

                    if (error instanceof NoConnectionError || error instanceof NetworkError) {

                        showRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetry();

                    } else if (error instanceof ParseError) {
                        showRetry();

                    } else if (error instanceof TimeoutError) {
                        // For example, the first timeout makes the count 1 and re-sends, and the
                        // second makes it 2 and re-sends. The third reaches 3, resets to 0 and
                        // shows the retry panel. During re-sends, showProgress reuses the dialog
                        // that is already open.
                        retryCount++;
                        if (retryCount != 3) {
                            registerUser();
                        } else {
                            retryCount = 0;
                            showRetry();
                        }
                    }
                } else {
                    // While offline, the form is hidden and the waiting panel is shown without a
                    // retry button. onEvent restores the form and re-sends once it is notified and
                    // the device is connected.
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryNetButton.setVisibility(View.GONE);
                }
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // Set the retry policy
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));

        // The timeout, retry count and backoff from AppConstants apply inside Volley to each
        // queued request before the error listener receives a TimeoutError.
        requestQueue.add(tokenRequest);

    }
    /**
     * Checks the fields in form order and stops at the first failure, showing one snackbar
     * anchored to that field. The order is: first name, last name, empty email, invalid trimmed
     * email, empty password, password shorter than 6, empty confirmation, then mismatch. For
     * example, a 5-character password fails the length check even when the confirmation also
     * differs.
     */
    private void attemptSignUp(){

        if(TextUtils.isEmpty(firstNameEdt.getText().toString())){

            Snackbar.make(firstNameEdt, context.getString(R.string.IDS_signup_fname), Snackbar.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(lastNameEdt.getText().toString())){

            Snackbar.make(lastNameEdt, context.getString(R.string.IDS_signup_lname), Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(emailEdt.getText().toString())){

            Snackbar.make(emailEdt, context.getString(R.string.IDS_enter_email), Snackbar.LENGTH_SHORT).show();
        }
        else if (!LoginActivity.isValidEmail(emailEdt.getText().toString().trim())){
            Snackbar.make(emailEdt, context.getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(passwordEdt.getText().toString())){

            Snackbar.make(passwordEdt, context.getString(R.string.IDS_signup_pass), Snackbar.LENGTH_SHORT).show();
        }
        else if(passwordEdt.getText().toString().length() < 6){
            Snackbar.make(passwordEdt, context.getString(R.string.IDS_pass_lenght), Snackbar.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(confirmPasswordEdt.getText().toString())){

            Snackbar.make(confirmPasswordEdt, context.getString(R.string.IDS_signup_cpass), Snackbar.LENGTH_SHORT).show();
        }
        else if(!passwordEdt.getText().toString().equals(confirmPasswordEdt.getText().toString())){
            Snackbar.make(confirmPasswordEdt, context.getString(R.string.IDS_pass_dont_match), Snackbar.LENGTH_SHORT).show();
        } else {
            // Connectivity is tested only after every check passes. When offline, the waiting
            // panel is shown and nothing is sent until onEvent fires or the user retries.
            if (AppUtils.isNetworkConnected(context)) {
                registerUser();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryNetButton.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the held dialog if there is one. The isFinishing check avoids showing a dialog over
     * an activity that is closing, and the cast relies on context being this activity, as set in
     * onCreate. Any exception from show is caught and printed.
     */
    private void showProgress(){
        try {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if(!(((Activity) context).isFinishing()))
                progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that was created but
     * never shown is kept for the next showProgress call.
     */
    private void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Replaces the form with the retry panel and installs a new click listener on every call. A
     * tap re-sends only when the device is online; otherwise a toast appears and the panel stays.
     */
    private void showRetry(){
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryNetButton.setVisibility(View.VISIBLE);
        retryNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    registerUser();
                } else {
                    Toast.makeText(SignUpActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View view){
        if(view.getId() == R.id.back_button){
            onBackPressed();
        }
        if (view.getId() == R.id.continue_btn){
            attemptSignUp();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after super so that it replaces the default exit
        // transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        context = this;
        // The receiver is registered at runtime only on API 24 and above. onDestroy unregisters it
        // under the same check, so registration and removal stay paired.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        prefs = new Preferences(context);
        // initViews depends on context having been set above.
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so queued requests are not
            // processed after the activity is gone.
            requestQueue.stop();
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
    }

    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onResume() {
        super.onResume();

        // Records this screen's tag in a shared static field. onEvent reacts only to the same
        // string.
        AppUtils.lastMessage = "signupActivity";
        // The guard stops repeated resumes from registering twice, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Re-sends the registration only when three conditions hold: the posted string matches this
     * screen's tag, the offline or retry panel is visible, and the device is connected. Any
     * exception from the re-send is caught and printed.
     */
    @Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("signupActivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);


                    try {
                        registerUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the dialog on stop keeps it from outliving the visible screen. A response
        // that arrives later then finds no dialog showing, and hideProgress does nothing.
        hideProgress();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
