/*
 * Shows the sign-in screen and logs the user in with email and password, Facebook or Google, then
 * opens Home. Email login posts the credentials to the LoginWithEmail service. The two social
 * paths first get the provider's profile and token, save them to sessionPrefs, and pass them to
 * continueWithExternal, which posts to ContinueWithExternal and stores the returned tokens. Both
 * server calls share one Volley queue, one spinner and the timeoutRetries counter, and on failure
 * swap mainLayout for netLayout with either a retry button or a waiting panel. loginMode remembers
 * the last method chosen, so that onEvent can repeat it once the network is back.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AuthToken;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.net.URL;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the plain text buttons and as the Google API client's connection
 * and failure callbacks, all of which are handled on this one instance.
 */
public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The login form, swapped with netLayout by the error, offline and retry paths.
     */
    private ScrollView mainLayout;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so each wait that
     * follows a dismiss gets a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Created by whichever login request runs first and reused by later ones; stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Count of consecutive timeouts, shared by the email and external login paths; reaching 3
     * resets it to 0 and shows the retry button instead of resending.
     */
    private int timeoutRetries = 0;
    /**
     * netLayout covers the form during network trouble; waitingNetLayout is its offline panel,
     * shown with the retry button hidden.
     */
    private RelativeLayout netLayout, waitingNetLayout;
    Button retryButton;
    /**
     * Created in onCreate; receives activity results in onActivityResult so the Facebook callback
     * registered in loginWithFacebook can fire.
     */
    private CallbackManager callbackManager;
    Context context;
    private LoginButton fbLoginButton;
    private TextView fbOverrideButton;
    private EditText emailEdit, passEdit;
    private TextView gPlusOverrideButton;
    /**
     * 1 for email, 2 for Facebook, 3 for Google; set by the click handlers and read by onEvent to
     * repeat the last attempt. It starts at 0.
     */
    private int loginMode;
    Preferences sessionPrefs;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Filled from the display metrics in initViews; screenHeight drives the continue button's text
     * size.
     */
    private int screenHeight, screenWidth;
    private SignInButton gPlusButton;


    /**
     * Used both to start the Google sign-in activity and to recognise its result in
     * onActivityResult.
     */
    private int googleSignInRequestCode = 30;
    public GoogleApiClient googleApiClient;
    public GoogleSignInOptions gso;
    /**
     * Registered in onCreate and unregistered in onDestroy, on Android N and later only.
     */
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    TextView logoutText;
    private String serverClientId = "";
    /**
     * Saves the Google profile locally, then hands the ID token to the server through
     * continueWithExternal.
     */
    private void handleGoogleResult(GoogleSignInResult googleSignInResult) {
        if (googleSignInResult.isSuccess()) {
            // The login type and LOGIN_STAT are written before the server call, so they are
            // already set even if ContinueWithExternal later fails.
            sessionPrefs.putInt("login_type", 3);
            sessionPrefs.saveBoolean("LOGIN_STAT", true);
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();
            sessionPrefs.putString("PROFILE_FIRSTNAME", account.getGivenName());
            sessionPrefs.putString("PROFILE_ID", account.getId());
            sessionPrefs.putString("PROFILE_LASTNAME", account.getFamilyName());
            sessionPrefs.putString("PROFILE_EMAIL", account.getEmail());
            sessionPrefs.putString("PROFILE_TOKEN", account.getIdToken());
            // The Google ID token is sent as ExternalAccessToken and is also kept as
            // PROFILE_TOKEN.
            continueWithExternal(account.getIdToken(), account.getGivenName(), account.getFamilyName(), account.getEmail(), account.getId(), "Google", "fromGplus");
        } else {
            // A failed or cancelled sign-in only closes the spinner opened by the Google button.
            hideProgress();
        }
    }

    /**
     * Posts a provider token and profile to the ContinueWithExternal service and, on success,
     * stores the returned name and tokens and moves to Home. The from argument is only passed on
     * to retries.
     */
    private void continueWithExternal(String accessToken, String firstName, String lastName, String email,
                                      String id, String provider, String from) {

        JSONObject jsonParam = null;
        // A JSONException is only logged; the request is still sent with the keys added before it.
        try {
            jsonParam = new JSONObject();
            jsonParam.put(AppConstants.appNameKey, AppConstants.appName);
            jsonParam.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            jsonParam.put("Provider", provider);
            jsonParam.put("ExternalUserId", id);
            jsonParam.put("ExternalAccessToken", accessToken);
            jsonParam.put(AppConstants.firstNameKey, firstName);
            jsonParam.put(AppConstants.emailKey, email);
            jsonParam.put(AppConstants.lastNameKey, lastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest
                requestJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "ContinueWithExternal", jsonParam, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The spinner is closed before parsing, so every response ends the wait whether or
                // not it holds a usable result.
                hideProgress();
                try {
                    JSONObject result = response.getJSONObject("ContinueWithExternalResult");
                    if (result.has("")) {
                        int ec = result.getInt("");
                        Toast.makeText(context, ErrorMessages.getErrorMessage(ec, context) + "", Toast.LENGTH_SHORT).show();
                    }

                    // Only a response carrying the return-value object counts as success; without
                    // it the user stays on this screen with the spinner closed.
                    if (result.has(AppConstants.returnValueTag)) {
                        JSONObject retObj = result.getJSONObject(AppConstants.returnValueTag);
                        if (retObj.has(AppConstants.userNameKey)) {
                            sessionPrefs.putString("PROFILE_FULL_NAME", retObj.getString(AppConstants.userNameKey));
                        }

                        if (retObj.has(AppConstants.accessTokenKey)) {
                            sessionPrefs.putString("PROFILE_ACCESS_TOKEN", retObj.getString(AppConstants.accessTokenKey));
                        }

                        if (retObj.has(AppConstants.refreshTokenKey)) {
                            sessionPrefs.putString("PROFILE_REFRESH_TOKEN", retObj.getString(AppConstants.refreshTokenKey));
                        }
                        // Home is opened and this activity finished only after the name and tokens
                        // are saved.
                        startActivity(new Intent(LoginActivity.this, Home.class));
                        LoginActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        finish();
                    }

                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are sorted only while a network is reported; connection, server, parse
                // and unknown errors all end at the retry button, and only timeouts resend on
                // their own.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetryButton(accessToken, firstName, lastName, email, id, provider, from);

                    } else if (error instanceof ServerError) {
                        // For a server error the form is put back first, though showRetryButton
                        // then hides it again behind netLayout.
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetryButton(accessToken, firstName, lastName, email, id, provider, from);

                    } else if (error instanceof ParseError) {
                        showRetryButton(accessToken, firstName, lastName, email, id, provider, from);

                    } else if (error instanceof TimeoutError) {
                        // For example, the first timeout makes the count 1 and resends, the second
                        // makes it 2 and resends, and the third reaches 3, resets it to 0 and
                        // shows the retry button.
                        timeoutRetries++;
                        if (timeoutRetries == 3) {
                            timeoutRetries = 0;
                            showRetryButton(accessToken, firstName, lastName, email, id, provider, from);
                        } else {
                            // The resend reuses the same arguments, so the provider token is sent
                            // again unchanged.
                            continueWithExternal(accessToken, firstName, lastName, email, id, provider, from);
                        }
                    } else {
                        showRetryButton(accessToken, firstName, lastName, email, id, provider, from);
                    }
                } else {

                    // Offline: show the waiting panel without a retry button; onEvent resumes the
                    // attempt when connectivity returns.
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        // Created on first use and shared with loginWithEmail.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Volley applies this retry policy first, so the error listener only sees a timeout after
        // Volley's own retries have run out.
        requestJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(requestJsonObjectRequest);

    }

    /**
     * Returns false for null or empty input, otherwise whether the whole string matches the
     * platform email pattern.
     */
    public static boolean isValidEmail(String email) {
        if (email == null || TextUtils.isEmpty(email))
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Each call replaces retryButton's listener, so the button repeats the latest failed external
     * login with the values captured here; showRetry replaces it the same way for email login.
     */
    private void showRetryButton(final String userAccessTokenkey, final String userFirstNamekey,
                                 final String userLastNameKey, final String emailKey, final String userGidKey, final String providerKey,
                                 final String callerKey) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked again at click time; while still offline only a toast is
                // shown and the retry panel stays.
                if (AppUtils.isNetworkConnected(context)) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    continueWithExternal(userAccessTokenkey, userFirstNamekey, userLastNameKey, emailKey, userGidKey, providerKey, callerKey);

                } else {

                    Toast.makeText(LoginActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Looks up the views, wires the click handlers, sizes and styles the texts, sets the email
     * filters and prefill, and builds the Google client. It needs context, which onCreate sets
     * first.
     */
    private void initViews() {
        // Created before any listener is wired, since the click handlers and the email prefill
        // below read it.
        sessionPrefs = new Preferences(context);

        fbLoginButton = (LoginButton) findViewById(R.id.fb_login_btn);
        gPlusButton = (SignInButton) findViewById(R.id.gplus_btn);
        fbOverrideButton = (TextView) findViewById(R.id.fb_override_btn);
        gPlusOverrideButton = (TextView) findViewById(R.id.g_plus_overide_btn);
        fbOverrideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginMode is set even when offline, so onEvent knows to resume Facebook login
                // later.
                loginMode = 2;
                if (AppUtils.isNetworkConnected(context)) {
                    // The hidden SDK button starts the login, and the callback is registered right
                    // after in loginWithFacebook; the result arrives later through
                    // onActivityResult and callbackManager.
                    fbLoginButton.performClick();
                    showProgress();
                    loginWithFacebook();
                } else {

                    netLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
        gPlusOverrideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the network check for the same reason as the Facebook handler.
                loginMode = 3;
                if (AppUtils.isNetworkConnected(context)) {
                    showProgress();
                    // The result comes back to onActivityResult under googleSignInRequestCode,
                    // which passes it to handleGoogleResult.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, googleSignInRequestCode);

                } else {

                    netLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
        emailEdit = (EditText) findViewById(R.id.login_email_edt);
        passEdit = (EditText) findViewById(R.id.login_pass_edt);
        TextView emailLabel = (TextView) findViewById(R.id.login_email_tv);
        TextView passLabel = (TextView) findViewById(R.id.login_pass_tv);
        TextView newUserTV = (TextView) findViewById(R.id.new_user_tv);
        TextView skipTextView = (TextView) findViewById(R.id.skip_btn);
        skipTextView.setOnClickListener(this);
        TextView forgotPassTV = (TextView) findViewById(R.id.login_forgot_pass);
        Button continueButton = (Button) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);
        forgotPassTV.setOnClickListener(this);
        mainLayout = (ScrollView) findViewById(R.id.login_main_layout);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        // The navigation footer is inflated with no parent only to look up logoutText; the view is
        // not attached to this screen.
        View v = LayoutInflater.from(context).inflate(R.layout.navigation_footer, null);
        logoutText = (TextView) v.findViewById(R.id.home_logout_txt);


        newUserTV.setOnClickListener(this);
        // Raw pixel size of the default display, read once here.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The continue button's base text size is 3.5% of the screen height, e.g. 3.5 * 1920 / 100
        // = 67.2, cut to 67 px, before fitTextSize adjusts it for the typeface.
        int textsixe = (int) (3.5f * screenHeight / 100f);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(continueButton.getTypeface(), textsixe));
        // Underline and accent colour start two characters after the first '?', skipping it and
        // one following character; if the text has no '?', indexOf returns -1 and the spans start
        // at index 1.
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.IDS_new_user));
        ForegroundColorSpan foregroundColorSpan;
        if (sessionPrefs.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("")) {
            spannableString.setSpan(new UnderlineSpan(), spannableString.toString().indexOf("?") + 2, spannableString.length(), 0);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
        } else {
            spannableString.setSpan(new UnderlineSpan(), spannableString.toString().indexOf("?") + 2, spannableString.length(), 0);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
        }

        spannableString.setSpan(foregroundColorSpan, spannableString.toString().indexOf("?") + 2, spannableString.length(), 0);

        newUserTV.setText(spannableString);
        SpannableString spannableString1 = new SpannableString(context.getString(R.string.IDS_forgot_pass));
        // The forgot-password text is underlined and coloured over its whole length.
        spannableString1.setSpan(new UnderlineSpan(), 0, spannableString1.length(), 0);
        spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 0, spannableString1.length(), 0);
        forgotPassTV.setText(spannableString1);
        // Rejects emoji and other symbol characters typed or pasted into the email field.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("")) {
                    return source;
                }
                // reject emoji (surrogate pairs and other symbols)
                for (int i = start; i < end; i++) {
                    // Returning an empty replacement drops the whole inserted chunk, so pasting
                    // text with a single emoji in it inserts nothing.
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE) {
                        return "";
                    }
                    if (type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return source;
            }
        };
        // LengthFilter runs first and caps the field at 50 characters; the emoji filter then
        // checks what is left.
        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), filter});
        // Pre-fills the field from login_email, the key attemptLogin saves the address under.
        if (sessionPrefs.getSavedString("login_email") != null) {
            emailEdit.setText(sessionPrefs.getSavedString("login_email"));

        }
        // Built here so googleApiClient exists before the Google button or onEvent asks it for a
        // sign-in intent.
        buildGoogleClient();
    }

    /**
     * Requests the email, ID and an ID token for the configured client id, and builds the Google
     * client that the sign-in intent needs.
     */
    private void buildGoogleClient() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.google_client_id))
                .requestId()
                .build();
        // Only the first call creates the client; enableAutoManage ties its connection to this
        // activity's lifecycle and routes failures to onConnectionFailed.
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this,this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(com.google.android.gms.plus.Plus.API)
                    .build();
        }
    }

    /**
     * Registers a Facebook login callback that, on success, reads the user's profile through the
     * Graph API and hands the profile and token to continueWithExternal.
     */
    private void loginWithFacebook() {
        AppEventsLogger.activateApp(this);
        // Only public_profile is requested, so the email field may be missing from the Graph
        // result; the code below allows for that.
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        // Callback registration
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Asks for the logged-in user's own profile with the token just granted;
                // onCompleted runs when the response arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // Every value defaults to an empty string, so a profile missing
                                // some fields is still sent to the server with the ones it has.
                                String fbEmail = "";
                                String fbFirstName = "";
                                String fbLastName = "";
                                String fbID = "";
                                String fbAccToken = "";
                                fbAccToken = loginResult.getAccessToken().getToken();
                                // Any exception before the inner try, including a null Graph
                                // object, ends in the outer catch, which closes the spinner and
                                // sends nothing.
                                try {
                                    URL imageURL = new URL("https://graph.facebook.com/" + object.get("") + "/picture?width=150&height=150");
                                    try {
                                        // PROFILE_EMAIL is written in both branches, so a profile
                                        // without an email replaces any earlier value with the
                                        // empty default.
                                        if (object.has(AppConstants.emailKey)) {
                                            fbEmail = object.getString(AppConstants.emailKey);
                                            sessionPrefs.putString("PROFILE_EMAIL", fbEmail);
                                        } else {

                                            sessionPrefs.putString("PROFILE_EMAIL", fbEmail);
                                        }
                                        if (object.has("first_name")) {
                                            fbFirstName = object.getString("first_name");
                                            sessionPrefs.putString("PROFILE_FIRSTNAME", fbFirstName);

                                        }
                                        if (object.has("last_name")) {
                                            fbLastName = object.getString("last_name");
                                            sessionPrefs.putString("PROFILE_LASTNAME", fbLastName);

                                        }
                                        if (object.has("")) {
                                            fbID = object.getString("");
                                            sessionPrefs.putString("PROFILE_ID", fbID);

                                        } else {
                                            fbID = "";
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sessionPrefs.putString("PROFILE_TOKEN", fbAccToken);
                                    continueWithExternal(fbAccToken, fbFirstName, fbLastName, fbEmail, fbID, "Facebook", "fromFB");

                                } catch (Exception e) {
                                    hideProgress();
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The fields parameter lists the profile fields the Graph API should return.
                parameters.putString("fields", "id,name,first_name,last_name,email,gender,locale");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(FacebookException exception) {
                hideProgress();
            }
        });

    }

    /**
     * Shows a non-cancellable spinner, reusing the existing dialog if there is one; any exception
     * is only logged.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // The dialog is not shown while the activity is finishing.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog that exists but is not showing is kept and reused by the next showProgress.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks the fields in order (empty email, invalid email, empty password) and shows a Snackbar
     * for the first problem; only when all pass and a network is reported does it send the login.
     */
    private void attemptLogin() {

        // The emptiness check uses the raw text, so input of only spaces passes it and is then
        // rejected by the trimmed validity check.
        if (emailEdit.getText().toString().length() == 0) {
            Snackbar.make(emailEdit, context.getString(R.string.IDS_enter_email), Snackbar.LENGTH_SHORT)
                    .show();
        } else if (!isValidEmail(emailEdit.getText().toString().trim())) {
            Snackbar.make(emailEdit, context.getString(R.string.IDS_enter_valid_email_address), Snackbar.LENGTH_SHORT)
                    .show();

        } else if (passEdit.getText().toString().length() == 0) {
            Snackbar.make(passEdit, context.getString(R.string.IDS_signup_pass), Snackbar.LENGTH_SHORT).show();

        } else {
            if (AppUtils.isNetworkConnected(context)) {
                loginWithEmail();
                // Saved after the request is queued; the stored value is the untrimmed text, while
                // the request sends the trimmed one.
                sessionPrefs.saveString("login_email", emailEdit.getText().toString());

            } else {

                // Offline: the waiting panel is shown without a retry button, and onEvent repeats
                // attemptLogin when the network returns.
                netLayout.setVisibility(View.VISIBLE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the email and password to the LoginWithEmail service; on a 200 result it marks the
     * session logged in, opens Home and stores the returned tokens.
     */
    private void loginWithEmail() {
        showProgress();
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put(AppConstants.appNameKey, AppConstants.appName);
            jsonParam.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            jsonParam.put(AppConstants.emailKey, emailEdit.getText().toString().trim());
            // The password is sent exactly as typed, without trimming.
            jsonParam.put("Password", passEdit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest
                request = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "LoginWithEmail", jsonParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgress();
                JSONObject resultObj = null;
                try {
                    resultObj = response.getJSONObject("LoginWithEmailResult");
                    // The status code is required: getInt throws if it is absent, and the catch
                    // below then only logs it.
                    int resultStatus = resultObj.getInt(AppConstants.ecTag);
                    if (resultObj.has(AppConstants.stateTag)) {
                        String state = resultObj.getString(AppConstants.stateTag);
                    }
                    // A server-side access error is shown as a toast mapped by ErrorMessages,
                    // whatever the status code.
                    if (resultObj.has(AppConstants.accessErrorTag)) {
                        int err = resultObj.getInt(AppConstants.accessErrorTag);
                        Toast.makeText(context, ErrorMessages.getErrorMessage(err, context) + "", Toast.LENGTH_SHORT).show();
                    }

                    // Success needs both the return-value object and status 200; any other answer
                    // leaves the user on the form with the spinner closed.
                    if (resultObj.has(AppConstants.returnValueTag) && resultStatus == 200) {
                        sessionPrefs.saveBoolean("LOGIN_STAT", true);
                        sessionPrefs.putInt("login_type", 1);
                        Toast.makeText(context, "" + LoginActivity.this.context.getResources().getString(R.string.IDS_login_confirm), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginActivity.this, Home.class));
                        LoginActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        // finish() only marks the activity to close, so the token parsing below
                        // still runs after Home has been started.
                        finish();
                        JSONObject returnObj = resultObj.getJSONObject("");
                        AuthToken authToken = new AuthToken();
                        // Only the access token, refresh token, local-account flag, user id (saved
                        // as a string) and full name reach sessionPrefs; the other fields are kept
                        // in the local authToken alone.
                        if (returnObj.has(AppConstants.accessTokenKey)) {
                            authToken.setAccessToken(returnObj.getString(AppConstants.accessTokenKey));
                            sessionPrefs.putString("PROFILE_ACCESS_TOKEN", returnObj.getString(AppConstants.accessTokenKey));
                        }
                        if (returnObj.has(AppConstants.refreshTokenKey)) {
                            authToken.setRefreshToken(returnObj.getString(AppConstants.refreshTokenKey));
                            sessionPrefs.putString("PROFILE_REFRESH_TOKEN", returnObj.getString(AppConstants.refreshTokenKey));
                        }
                        if (returnObj.has("Client")) {
                            authToken.setClient(returnObj.getString("Client"));
                        }
                        if (returnObj.has("EmailVerified")) {
                            authToken.setEmailVerified(returnObj.getBoolean("EmailVerified"));
                        }
                        if (returnObj.has("ExpiresIn")) {
                            authToken.setExpiresIn(returnObj.getInt("ExpiresIn"));
                        }
                        if (returnObj.has("Expiry")) {
                            authToken.setExpiry(returnObj.getString("Expiry"));
                        }
                        if (returnObj.has(AppConstants.hasLocalAccountKey)) {
                            authToken.setHasLocalAccount(returnObj.getBoolean(AppConstants.hasLocalAccountKey));
                            sessionPrefs.putBoolean("PROFILE_HAS_LOCAL_ACC", returnObj.getBoolean(AppConstants.hasLocalAccountKey));

                        }
                        if (returnObj.has("IssuedAt")) {
                            authToken.setIssuedAt(returnObj.getString("IssuedAt"));
                        }
                        if (returnObj.has("RefreshExpiry")) {
                            authToken.setRefreshExpiry(returnObj.getString("RefreshExpiry"));
                        }
                        if (returnObj.has(AppConstants.refreshTokenKey)) {
                            authToken.setRefreshToken(returnObj.getString(AppConstants.refreshTokenKey));
                        }
                        if (returnObj.has("TokenType")) {
                            authToken.setTokenType(returnObj.getString("TokenType"));
                        }
                        if (returnObj.has(AppConstants.userIdKey)) {
                            authToken.setUserId(returnObj.getInt(AppConstants.userIdKey));
                            sessionPrefs.putString("PROFILE_LOGIN_USER_ID", String.valueOf(returnObj.getInt(AppConstants.userIdKey)));

                        }
                        if (returnObj.has(AppConstants.userNameKey)) {
                            authToken.setFullName(returnObj.getString(AppConstants.userNameKey));
                            sessionPrefs.putString("PROFILE_FULL_NAME", returnObj.getString(AppConstants.userNameKey));

                        }

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the spinner was already closed at the
                    // start of onResponse.
                    e.printStackTrace();
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same sorting as continueWithExternal, but the retry button here repeats
                // loginWithEmail.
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
                        timeoutRetries++;
                        if (timeoutRetries == 3) {
                            timeoutRetries = 0;
                           showRetry();
                        } else {
                            // A timeout resend goes back through attemptLogin, which checks the
                            // fields and the network again and saves the email again before
                            // resending.
                            attemptLogin();
                        }
                    } else {
                        showRetry();
                    }
                } else {
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(request);

    }

    /**
     * Shows the retry panel for email login and points retryButton at loginWithEmail, replacing
     * any external-login listener.
     */
    private void showRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    // loginWithEmail calls showProgress again; since nothing hid the dialog in
                    // between, the same one is reused.
                    showProgress();
                    loginWithEmail();

                } else {

                    Toast.makeText(LoginActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Required by the listener interface that enableAutoManage is given; a connection failure is
     * ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Routes activity results to both sign-in providers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callbackManager first, so the Facebook login result
        // reaches the callback registered in loginWithFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(googleSignInResult);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-back animation is set after super.onBackPressed has finished the activity.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    /**
     * Dispatches the plain text buttons wired with this in initViews.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.skip_btn:
                // Skip opens Home with the isSkippedFromMain extra and leaves this activity on the
                // back stack.
                startActivity(new Intent(this, Home.class).putExtra("isSkippedFromMain", true));
                break;
            case R.id.login_forgot_pass:
                startActivity(new Intent(this, ForgotPassActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.new_user_tv:
                startActivity(new Intent(this, SignUpActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.continue_btn:
                // Marks email as the last method so onEvent can repeat it after a network return.
                loginMode = 1;
                attemptLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // callbackManager is created before anything else, so it exists before loginWithFacebook
        // or onActivityResult use it.
        callbackManager = CallbackManager.Factory.create();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // context must be set before initViews, which builds Preferences and the dialogs from it.
        context = this;
        // The connectivity receiver is registered only on Android N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and onResume set up.
        super.onDestroy();
        // Same version check as in onCreate; unregistering a receiver that was never registered
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkChangeReceiver);
        }
        // The subscription is dropped only here, so onEvent can still run while the activity is
        // paused.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (requestQueue != null) {
            // Stops the queue so requests still waiting in it are not dispatched after the
            // activity is gone.
            requestQueue.stop();
        }
    }

    /**
     * Reacts only to the message "loginActivity", and only while netLayout is visible and a
     * network is reported, by hiding the network panel and repeating the attempt chosen by
     * loginMode.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("loginActivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    try {
                        if (loginMode == 1) {
                            attemptLogin();
                        } else if (loginMode == 2) {
                            fbLoginButton.performClick();
                            showProgress();
                            loginWithFacebook();
                        } else {
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                            startActivityForResult(signInIntent, googleSignInRequestCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen's message name, the same string onEvent accepts.
        AppUtils.lastMessage = "loginActivity";
        // Checked first because registering an already registered subscriber with EventBus throws;
        // onResume runs on every return to the screen.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);

    }

    /**
     * The Google client's connect and suspend callbacks need no action; sign-in is driven by the
     * intent in onActivityResult.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
