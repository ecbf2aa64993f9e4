/*
 * Lets a user ask for a password-reset email: it checks the typed address, then POSTs a JSON
 * request with Volley and either closes the screen after a success toast or shows a retry layout.
 * Three layouts and a retry button are switched between three states: the input form, an offline
 * waiting state and a retry state. While the activity is registered with EventBus (registered in
 * onResume, unregistered in onDestroy), a String event carrying this screen's tag resubmits the
 * form once the network is back. Consecutive timeouts are tracked in a shared counter so the
 * request is reissued a limited number of times before giving up.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class for forgot password screen.
 */
public class ForgotPassActivity extends AppCompatActivity implements View.OnClickListener {

    /*
     * Used Instance variables ......
     */

    private Context context;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so a later request may
     * build a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first request and reused for every later submit or retry.
     */
    RequestQueue requestQueue;
    Preferences contextHelper;
    EventBus eventBus = EventBus.getDefault();

    //-----------private variables are here...
    private EditText emailField;
    /**
     * Offline waiting state shows netLayout and waitingLayout with mainLayout and the retry button
     * gone; the retry state shows netLayout and the retry button with mainLayout and waitingLayout
     * gone.
     */
    private RelativeLayout netLayout, mainLayout, waitingLayout;
    Button retryButton;

    //-------------------------------global broadcast reciever.......
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();


    /**
     * Counts TimeoutErrors in a row; it resets to 0 on any response, on any other error, and when
     * it reaches 3.
     */
    private int timeoutCount = 0;       // refresh/timeout count...


    /**
     * @Method :isValidEmail
     * @Description :Validate the format of the given email.
     */
    public static boolean isValidEmail(String target) {
        // A null or empty address is rejected before the pattern runs.
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * @Method :validateAndSubmit
     * @Description : //----Checking validation here----
     */
    private void validateAndSubmit() {

        // The text is not trimmed here, so an input of only spaces skips the empty-field message
        // and gets the invalid-address message instead.
        String emailVal = emailField.getText().toString();

        if (emailVal.length() == 0) {
            Snackbar.make(emailField,
                    context.getString(R.string.IDS_enter_email),
                    Snackbar.LENGTH_SHORT).show();
        } else if (isValidEmail(emailVal.trim())) {

            // Offline, nothing is sent; the waiting layout hides the retry button and the request
            // is resent from onEvent once a matching event arrives while connected.
            if (AppUtils.isNetworkConnected(context)) {

                //-----request forgot password......
                requestPasswordReset();

                // Hide keyboard
                hideKeyboard();

            } else {
                //no internet connection so show the waiting layout....
                netLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }
        } else {
            Snackbar.make(emailField,
                    context.getString(R.string.IDS_enter_valid_email_address),
                    Snackbar.LENGTH_SHORT).show();
        }


    }

    /**
     * @Method :requestPasswordReset
     * @Description : user tapped on send button to reset the password....
     */
    private void requestPasswordReset() {

        // The dialog is non-cancelable, so the user cannot resubmit until a response or error path
        // dismisses it.
        showProgress();

        //initialize the json object
        JSONObject jsonForgetPassword = null;
        try {
            jsonForgetPassword = new JSONObject();
            jsonForgetPassword.put(AppConstants.clientIdKey, AppConstants.appName);
            jsonForgetPassword.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            // The address is trimmed here too, so the server gets the same value that passed
            // validation.
            jsonForgetPassword.put(AppConstants.emailKey, emailField.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //-------forming url for forgot password.....
        String FORGET_PASSWORD_URL = AppConstants.serviceUrl + "ForgotPassword";

        /*
            * Volley request for forgot password is initialized.....
         */
        final JsonObjectRequest forgotPasswordReq = new JsonObjectRequest(Request.Method.POST,
                FORGET_PASSWORD_URL, jsonForgetPassword,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any parsed response ends the timeout streak and removes the dialog
                        // before the body is read.
                        hideProgress();
                        timeoutCount = 0;
                        try {

                            // A missing "ForgotPasswordResult" object or error-code field throws
                            // JSONException. The catch below then shows the retry layout.
                            JSONObject jDataResponse = response.getJSONObject("ForgotPasswordResult");
                            // ecTag carries the status checked below; 200 is the only value that
                            // can close the screen.
                            int errorCodeInt = jDataResponse.getInt(AppConstants.ecTag);


                            if (jDataResponse.has(AppConstants.emailTag)) {
                                String emailAddress = jDataResponse.getString(AppConstants.emailTag);
                            }

                            //get error message from json
                            if (jDataResponse.has(AppConstants.accessErrorTag)) {
                                // The access error code is turned into a message by ErrorMessages;
                                // showing it does not close the screen.
                                int accessError = jDataResponse.getInt(AppConstants.accessErrorTag);
                                String messageToShow = ErrorMessages.getErrorMessage(accessError, context);
                                Toast.makeText(context, "" + messageToShow, Toast.LENGTH_SHORT).show();
                            }

                            //In case of valid email address and valid request
                            if (jDataResponse.has(AppConstants.returnValueTag) && (errorCodeInt == 200)) {
                                Toast.makeText(context, "Please check your email to reset your password.", Toast.LENGTH_SHORT).show();
                                // Called just before finish so the exit uses the slide animation
                                // instead of the default one.
                                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                                finish();
                            }


                        } catch (JSONException je) {
                            je.printStackTrace();
                            hideProgress();
                            // A malformed body is treated like a failed request, so the user gets
                            // the retry button.
                            showRetry();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any other kind of error breaks the timeout streak, so only consecutive timeouts
                // are counted toward the limit.
                if (!(error instanceof TimeoutError)) {
                    timeoutCount = 0;
                }

                // The connectivity check decides which state to show: with a connection the retry
                // layout, without one the offline waiting layout.
                if (AppUtils.isNetworkConnected(context)) {

                    //------no connection error...
                    if ((error instanceof NoConnectionError)) {
                        showRetry();
                    } //------server not working now...
                    else if (error instanceof NetworkError) {
                        showRetry();
                    } //------server not found error..
                    else if (error instanceof ServerError) {
                        // These two calls run before showRetry, which hides mainLayout again, so
                        // the end state matches the other retry branches.
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetry();
                    } //------json parse error here...
                    else if (error instanceof ParseError) {
                        showRetry();
                    } //-----timeout error here ...
                    else if (error instanceof TimeoutError) {
                        // Trace: the first timeout sets the count to 1 and resends, the second
                        // sets it to 2 and resends, and the third sets it to 3, resets it to 0 and
                        // shows retry, so at most three sends happen per submit.
                        timeoutCount++;
                        if (timeoutCount == 3) {
                            timeoutCount = 0;
                            showRetry();
                        } else {
                            // Each resend calls showProgress again; the dialog is still showing,
                            // so the same instance is reused.
                            requestPasswordReset();
                        }
                    } else {
                        showRetry();
                    }

                } else {

                    //no internet connection so show retry layout....
                    hideProgress();
                    // Same offline waiting state that validateAndSubmit shows, so onEvent can
                    // resubmit once the network returns.
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }) {

        };

        //--------check for null...
        if (null == requestQueue) {
            // Volley.newRequestQueue creates and starts a queue tied to this activity's context.
            requestQueue = Volley.newRequestQueue(this);
        }
        // Volley retries a single send by itself with these timeout, retry count and backoff
        // values before it reports TimeoutError to the listener above.
        forgotPasswordReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(forgotPasswordReq);

    }

    //---------------------Show Retry layout / No connection layout....
    private void showRetry() {

        // Every retry path goes through here, so the progress dialog is always dismissed before
        // the retry button appears.
        hideProgress();

        //----show no net layout.....
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        // The click listener below is set again on each call and replaces the earlier one, so one
        // tap triggers only one resubmit.
        retryButton.setVisibility(View.VISIBLE);
        //-------clicking on try again button here...
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resubmits the text still in the email field; offline, only a toast is
                // shown and the retry layout stays.
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    validateAndSubmit();
                } else {
                    Toast.makeText(ForgotPassActivity.this,
                            getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * @Method :showProgress
     * @Description :Show the Progress Bar.
     */
    private void showProgress() {
        try {
            // hideProgress nulls the field, so the dialog is rebuilt for each new cycle.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));

            // The dialog is not shown while the activity is finishing, and any failure while
            // setting it up is caught and printed rather than thrown.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @Method :hideProgress
     * @Description :To Hide the progress bar.
     */
    private void hideProgress() {
        // A dialog that was built but never shown, as in the finishing case, is kept and reused by
        // the next showProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void hideKeyboard() {
        // If no view has focus there is no window token to use, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    //-----handling back press events....
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the slide animation replaces the default close transition.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }


    /*
    * (non-Javadoc)
    *
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {
        // Both the back layout and the send button use this activity as their click listener, so
        // they are told apart by id.
        switch (v.getId()) {

            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.send_btn:
                validateAndSubmit();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        context = ForgotPassActivity.this;
        // The receiver is registered only on API 24 and up; onDestroy unregisters under the same
        // check so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // register this broadcast for net change....
            this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        contextHelper = new Preferences(context);

        Button sendButton = (Button) findViewById(R.id.send_btn);

        //Initializing edit text...
        emailField = (EditText) findViewById(R.id.forgot_pass_email);

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        TextView titleCenterTV= (TextView) findViewById(R.id.title_center_tv);
        // The shared title bar takes its text from resources, so it follows the language set in
        // onResume.
        titleCenterTV.setText(context.getResources().getString(R.string.IDS_forgot_pass1));

        //---initializing no connectivity layouts.....
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        // These references must be set before any submit, because validateAndSubmit and the
        // response listeners change their visibility.
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
    }

    //----destroying activity.....
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //unregister net change receiver here.....
            this.unregisterReceiver(networkReceiver);
        }
        // Registration happens in onResume, so this check covers an activity that is destroyed
        // without being registered.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

    }

    //---receiving event bus message here....
    @Subscribe
    public void onEvent(String messageEvent) {

        // Only String events with this screen's tag act here, compared without regard to case;
        // onResume stores the same tag in AppUtils.lastMessage.
        if (messageEvent.equalsIgnoreCase("forgotPassActivity")) {
            //if no connection layout is visible....
            if (netLayout.getVisibility() == View.VISIBLE) {

                //----if net connection is there...u have to go anywhere......
                if (AppUtils.isNetworkConnected(context)) {
                    // Resubmits only when the offline or retry layout is showing and a connection
                    // exists, restoring the form first so the normal flow continues.
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);

                    //----exceptions handeled here.....
                    try {

                        //----try to get details again.....
                        validateAndSubmit();

                    } catch (Exception ex) {
                        // Any exception from the resubmit is caught and printed here, so it does
                        // not escape the EventBus callback.
                        ex.printStackTrace();
                    }

                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume so the resource strings use the current language.
        AppUtils.applyLanguage(this);
        // This is the same tag that onEvent compares against.
        AppUtils.lastMessage = "forgotPassActivity";
        //re------register eventbus here...
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

}
