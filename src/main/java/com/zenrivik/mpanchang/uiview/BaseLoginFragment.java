/*
 * Runs the email login and email registration forms for BaseLoginActivity, inflating and wiring
 * one form or the other according to the activity's static selectedTab. A valid form is posted as
 * JSON through Volley. A successful login stores tokens in Preferences and chains GetMyProfile,
 * which can chain LoginWithRefreshToken on a 401, and GetLocation when a birth place id comes
 * back, before opening Home. Registration posts either the bare form or the form plus a stored
 * birth profile, whose local birth time is converted to a Julian day. Failures swap the form for a
 * network panel with a retry button, and the shared retryCount re-sends a request after timeouts.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.BaseLoginActivity;
import com.zenrivik.mpanchang.activity.ForgotPassActivity;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.KundaliOverViewActivity;
import com.zenrivik.mpanchang.activity.LoginActivity;
import com.zenrivik.mpanchang.model.AuthToken;
import com.zenrivik.mpanchang.model.ProfilePojo;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ProfileStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that both continue buttons go through onClick. The host
 * context must be an Activity, because showProgress casts it to one.
 */
public class BaseLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Created lazily by the first request that needs it and then shared by the login, profile,
     * refresh-token and location requests. registerWithProfile builds its own queue instead.
     */
    RequestQueue requestQueue;

    private EditText loginEmailField, loginPassField, regEmailField,
            regFirstNameField, regLastNameField;
    private ProgressDialog progressDialog;
    /**
     * Built in onViewCreated, so every method that reads or writes preferences can run only after
     * the view exists.
     */
    private Preferences prefs;
    /**
     * Body of the last email login or email registration request, kept for paramsForLog. Profile
     * registration and refresh-token bodies are held in locals, so they never show up in these log
     * lines.
     */
    JSONObject requestParams = null;
    /**
     * Set in onAttach and used for toasts, dialogs, strings and Volley queues for the rest of the
     * fragment's life.
     */
    private Context context;
    /**
     * mainScrollView holds the form and netLayout the network panel, and the helpers show one and
     * hide the other. Inside the panel, waitingNetLayout with a hidden retryButton means the
     * device is offline. A visible retryButton means a request failed while the device was online.
     */
    private ScrollView mainScrollView;
    private EditText regPassField;
    private EditText regConfirmPassField;
    Button retryButton;
    private RelativeLayout netLayout;
    private RelativeLayout waitingNetLayout;
    /**
     * Read from the "profileModel" argument in onCreate, and stays null when the fragment has no
     * arguments.
     */
    ProfilePojo profile;
    /**
     * Holds one flag per concern name for applyConcerns. It is created in onViewCreated and is
     * never cleared, so flags from earlier profile responses stay in it.
     */
    JSONObject concerns;
    ArrayList<String> labelList;
    OneSignal oneSignal;
    /**
     * Event category passed to writeLog, read from resources in onViewCreated.
     */
    private String loginLabel;
    EventBus eventBus = EventBus.getDefault();

    /**
     * One timeout counter shared by the login, registration, profile and refresh-token handlers.
     * It goes back to 0 only when it reaches 3, so timeouts from different requests add up.
     */
    private int retryCount;

    /**
     * Sends an analytics event through AppUtils, with the login label as category and the flow
     * name as action.
     */
    private void writeLog(Context context, String loginType, String loginFlow) {
        AppUtils.sendEvent(context, loginType, loginFlow);
    }

    /**
     * Appends a red asterisk through HTML, so "Email" is shown as "Email *" with the asterisk in
     * red.
     */
    private void setRequiredLabel(TextView label, String text) {
        label.setText(Html.fromHtml(text + "<font color='red'> *</font>"));
    }

    // Request parameters as written to the log file, without the credentials
    private String paramsForLog() {
        // Returns the text "null" when no login or email registration body has been built yet.
        if (requestParams == null) {
            return "null";
        }
        try {
            JSONObject copy = new JSONObject(requestParams.toString());
            copy.remove("Password");
            copy.remove("ConfirmPassword");
            copy.remove("ClientSecret");
            return copy.toString();
        } catch (JSONException e) {
            // An empty string is logged if the copy cannot be reparsed.
            return "";
        }
    }

    /**
     * Turns the numeric concern codes in a profile into named flags and hands the whole flag
     * object to ProfileStorage.
     */
    private void applyConcerns(JSONObject jsonObject) {
        try {
            // getString reads a JSON null as the text "null", so a null concerns value is skipped
            // just like a missing one, and nothing is saved.
            if (jsonObject.has(AppConstants.concernsKey) && !jsonObject.getString(AppConstants.concernsKey).equals("null")) {
                JSONArray concernsArray = jsonObject.getJSONArray(AppConstants.concernsKey);

                for (int i = 0; i < concernsArray.length(); i++) {
                    // Codes 1 to 7 each set one named flag to 1, and any other code is ignored.
                    // For example, [2,6] adds {"Finance":1,"Marriage":1} to whatever the field
                    // already holds.
                    switch (concernsArray.getInt(i)) {
                        case 1:
                            concerns.put("Education", 1);
                            break;
                        case 2:
                            concerns.put("Finance", 1);
                            break;
                        case 3:
                            concerns.put("Children", 1);
                            break;
                        case 4:
                            concerns.put("Health", 1);
                            break;
                        case 5:
                            concerns.put("Place", 1);
                            break;
                        case 6:
                            concerns.put("Marriage", 1);
                            break;
                        case 7:
                            concerns.put("Love", 1);
                            break;

                    }
                }

                // Saves the accumulated object, so flags from an earlier profile response are
                // saved again here.
                saveProfile(concerns);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows a non-cancelable spinner and hides the keyboard. Any exception, such as a context that
     * is not an Activity, is printed and swallowed.
     */
    private void showProgress() {
        try {
            // The existing dialog is reused unless hideProgress has cleared it, so repeated calls
            // in one request chain do not stack dialogs.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Showing a dialog on a finishing activity would fail, so in that case nothing is
            // shown and the keyboard stays as it is.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
                hideKeyboard();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Clears the reference after dismissing it, so the next showProgress builds a fresh dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Posts the login form to LoginWithEmail. On success the progress dialog stays up while
     * getMyProfile continues the chain.
     */
    private void loginWithEmail() {
        showProgress();
        try {
            requestParams = new JSONObject();
            requestParams.put("ClientId", "YOUR_CLIENT_ID");
            requestParams.put("ClientSecret", "YOUR_CLIENT_SECRET");
            requestParams.put("Email", loginEmailField.getText().toString());
            requestParams.put("Password", loginPassField.getText().toString());
            // The password and email go into preferences before any response arrives, so they are
            // stored even when the login then fails.
            prefs.putPassword("login_pass", loginPassField.getText().toString());
            prefs.putProfileString("PROFILE_EMAIL", loginEmailField.getText().toString());
            prefs.putBasicString("basic_email", loginEmailField.getText().toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "LoginWithEmail", requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Writes the request body without credentials and the raw response to the
                        // app's log file through AppUtils.
                        AppUtils.logIfEnabled("Simple Login susc " + new SimpleDateFormat("EEE MMM d hh:mm:ss")
                                .format(new Date(System.currentTimeMillis())) + " Post perameter :" + paramsForLog() + " \n\n" + response.toString(), "astrogurulogs.txt");

                        try {
                            JSONObject jsonObject = response.getJSONObject("LoginWithEmailResult");
                            int ec = jsonObject.getInt("EC");

                            if (jsonObject.has("EM")) {
                                jsonObject.getString("EM");
                            }
                            // An AEC code shows its mapped message and hides the progress dialog,
                            // but the success check below still runs.
                            if (jsonObject.has("AEC")) {
                                Toast.makeText(context, "" + ErrorMessages.getErrorMessage(jsonObject.getInt("AEC"), context), Toast.LENGTH_SHORT).show();
                                hideProgress();
                            }
                            // The success path needs both an RV object and EC 200. The login flag
                            // and login_type 1 are set before the token fields are read.
                            if (jsonObject.has("RV") && ec == 200) {
                                prefs.putBoolean("LOGIN_STAT", true);
                                prefs.putInt("login_type", 1);
                                writeLog(context, loginLabel, "To_Home_When_LoggedIn");
                                JSONObject jsonObject1 = jsonObject.getJSONObject("RV");
                                AuthToken authToken = new AuthToken();
                                if (jsonObject1.has("AccessToken")) {
                                    authToken.setAccessToken(jsonObject1.getString("AccessToken"));
                                    // The access token goes into preferences because getMyProfile
                                    // reads it from there for its Authorization header.
                                    prefs.putProfileString("PROFILE_ACCESS_TOKEN", jsonObject1.getString("AccessToken"));
                                }
                                if (jsonObject1.has("RefreshToken")) {
                                    authToken.setRefreshToken(jsonObject1.getString("RefreshToken"));
                                    prefs.putProfileString("PROFILE_REFRESH_TOKEN", jsonObject1.getString("RefreshToken"));
                                }
                                if (jsonObject1.has("Client")) {
                                    authToken.setClient(jsonObject1.getString("Client"));
                                }
                                if (jsonObject1.has("EmailVerified")) {
                                    authToken.setEmailVerified(jsonObject1.getBoolean("EmailVerified"));
                                }
                                if (jsonObject1.has("ExpiresIn")) {
                                    authToken.setExpiresIn(jsonObject1.getInt("ExpiresIn"));
                                }
                                if (jsonObject1.has("Expiry")) {
                                    authToken.setExpiry(jsonObject1.getString("Expiry"));
                                }
                                if (jsonObject1.has("HasLocalAccount")) {
                                    authToken.setHasLocalAccount(jsonObject1.getBoolean("HasLocalAccount"));
                                    prefs.putProfileBoolean("PROFILE_HAS_LOCAL_ACC", jsonObject1.getBoolean("HasLocalAccount"));
                                }
                                if (jsonObject1.has("IssuedAt")) {
                                    authToken.setIssuedAt(jsonObject1.getString("IssuedAt"));
                                }
                                if (jsonObject1.has("RefreshExpiry")) {
                                    authToken.setRefreshExpiry(jsonObject1.getString("RefreshExpiry"));
                                }
                                if (jsonObject1.has("RefreshToken")) {
                                    authToken.setRefreshToken(jsonObject1.getString("RefreshToken"));
                                }
                                if (jsonObject1.has("TokenType")) {
                                    authToken.setTokenType(jsonObject1.getString("TokenType"));
                                }
                                if (jsonObject1.has("UserId")) {
                                    authToken.setUserId(jsonObject1.getInt("UserId"));
                                    prefs.putProfileString("PROFILE_LOGIN_USER_ID", String.valueOf(jsonObject1.getInt("UserId")));
                                }
                                if (jsonObject1.has("UserName")) {
                                    authToken.setUserName(jsonObject1.getString("UserName"));
                                    prefs.putProfileString("PROFILE_FULL_NAME", jsonObject1.getString("UserName"));
                                }
                                // Chains the profile fetch. Its response decides where the user is
                                // sent next.
                                getMyProfile();
                            }
                        } catch (JSONException e) {
                            // A missing result object or EC field throws here. The dialog is
                            // hidden and the user stays on the form.
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors while online lead to the retry panel, and timeouts are re-sent up
                // to a limit. If the device is offline, the waiting panel is shown instead.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showLoginRetry();
                    } else if (error instanceof ServerError) {
                        // The form is made visible first, but showLoginRetry then hides it again
                        // and shows the retry panel.
                        netLayout.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);
                        showLoginRetry();
                    } else if (error instanceof ParseError) {
                        showLoginRetry();
                    } else if (error instanceof TimeoutError) {
                        // Worked count: the first two timeouts raise retryCount to 1 and 2 and
                        // re-submit. The third raises it to 3, resets it to 0 and shows the retry
                        // panel, so there are at most three rounds in all.
                        retryCount++;
                        if (retryCount != 3) {
                            // Re-submits through validateLoginForm, so the fields and connectivity
                            // are checked again before loginWithEmail runs.
                            validateLoginForm();
                        } else {
                            retryCount = 0;
                            showLoginRetry();
                        }
                    }
                } else {
                    // The tab bar and form are hidden and the waiting panel is shown without a
                    // retry button. onEvent can later resume from this state.
                    hideProgress();
                    BaseLoginActivity.tabLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                AppUtils.logIfEnabled("login error. " + new SimpleDateFormat("hh:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "\n  error Post perameter :" + paramsForLog() + " \n\n" + error.toString(), "astrogurulogs.txt");
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        // A 60 second timeout per attempt, 3 Volley retries and a multiplier of 0.0, so every
        // attempt keeps the same timeout. A TimeoutError reaches the handler only after Volley's
        // own attempts are used up.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 0.0F));
        requestQueue.add(jsonRequest);

    }

    /**
     * Shows the retry panel. Its button re-sends the login directly without validating the fields
     * again.
     */
    private void showLoginRetry() {
        hideProgress();
        BaseLoginActivity.tabLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // A new listener replaces any earlier one, so the button always re-runs the flow that
        // failed most recently.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);
                    showProgress();
                    loginWithEmail();
                } else {
                    Toast.makeText(context, getString(R.string.internet_con_toast_msg), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same panel as showLoginRetry. The retry picks profile or plain registration from the
     * IS_PROFILE_CONFIRM preference at click time.
     */
    private void showRegisterRetry() {
        hideProgress();
        BaseLoginActivity.tabLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);
                    showProgress();
                    if (prefs.getBoolean("IS_PROFILE_CONFIRM"))
                        registerWithProfile();
                    else
                        registerWithEmail();
                } else {
                    Toast.makeText(context, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Checks the fields in order and shows a snackbar on the first one that fails. A duration of
     * -1 is Snackbar.LENGTH_SHORT.
     */
    private void validateRegisterForm() {
        if (TextUtils.isEmpty(regFirstNameField.getText().toString())) {
            Snackbar.make(regFirstNameField, context.getString(R.string.IDS_signup_fname), -1).show();
        } else if (TextUtils.isEmpty(regLastNameField.getText().toString())) {
            Snackbar.make(regLastNameField, context.getString(R.string.IDS_signup_lname), -1).show();
        } else if (TextUtils.isEmpty(regEmailField.getText().toString())) {
            Snackbar.make(regEmailField, context.getString(R.string.IDS_enter_email), -1).show();
        } else if (!isValidEmail(regEmailField.getText().toString().trim())) {
            Snackbar.make(regEmailField, context.getString(R.string.IDS_enter_valid_email_address), -1).show();
        } else if (TextUtils.isEmpty(regPassField.getText().toString())) {
            Snackbar.make(regPassField, context.getString(R.string.IDS_signup_pass), -1).show();
        } else if (regPassField.getText().toString().length() < 6) {
            Snackbar.make(regPassField, context.getString(R.string.IDS_pass_lenght), -1).show();
        } else if (TextUtils.isEmpty(regConfirmPassField.getText().toString())) {
            Snackbar.make(regConfirmPassField, context.getString(R.string.IDS_signup_cpass), -1).show();
        } else if (regPassField.getText().toString().equals(regConfirmPassField.getText()
                .toString())) {
            if (AppUtils.isNetworkConnected(context)) {
                if (prefs.getBoolean("IS_PROFILE_CONFIRM"))
                    registerWithProfile();
                else
                    registerWithEmail();
            } else {
                // Offline: the waiting panel is shown instead of sending, and onEvent re-sends
                // once it is notified.
                BaseLoginActivity.tabLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.GONE);
            }
        } else {
            Snackbar.make(regConfirmPassField, context.getString(R.string.IDS_pass_dont_match), -1).show();
        }
    }

    /**
     * Posts the plain registration form. The password and email are stored in preferences before
     * the request is built.
     */
    private void registerWithEmail() {
        hideKeyboard();
        prefs.putPassword("login_pass", regPassField.getText().toString());
        prefs.putProfileString("PROFILE_EMAIL", regEmailField.getText().toString());
        showProgress();
        try {
            requestParams = new JSONObject();
            requestParams.put("ClientId", "YOUR_CLIENT_ID");
            requestParams.put("ClientSecret", "YOUR_CLIENT_SECRET");
            requestParams.put("FirstName", regFirstNameField.getText().toString());
            requestParams.put("LastName", regLastNameField.getText().toString());
            requestParams.put("Email", regEmailField.getText().toString());
            requestParams.put("Password", regPassField.getText().toString());
            requestParams.put("ConfirmPassword", regConfirmPassField.getText().toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "RegisterWithEmail", requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden as soon as any response arrives, before the result
                        // is examined.
                        hideProgress();
                        try {
                            JSONObject jsonObject = response.getJSONObject("RegisterWithEmailResult");
                            int ec = jsonObject.getInt("EC");

                            if (jsonObject.has("EM")) {
                                jsonObject.getString("EM");
                            }

                            if (jsonObject.has("AEC")) {
                                Toast.makeText(context, "" + ErrorMessages.getErrorMessage(jsonObject.getInt("AEC"), context), Toast.LENGTH_SHORT).show();
                            }

                            // On success the tokens, user id and names from RV are stored. Where
                            // the user goes next depends on IsNewAccount.
                            if (jsonObject.has("RV") && ec == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("RV");

                                // Zodiac is stored as a string whatever its JSON type, so a number
                                // 3 becomes "3".
                                if (jsonObject1.has("Zodiac")) {
                                    prefs.putString("zodiac_sign", String.valueOf(jsonObject1.get("Zodiac")));
                                }
                                if (jsonObject1.has("AccessToken")) {
                                    prefs.putProfileString("PROFILE_ACCESS_TOKEN", jsonObject1.getString("AccessToken"));
                                }
                                if (jsonObject1.has("RefreshToken")) {
                                    prefs.putProfileString("PROFILE_REFRESH_TOKEN", jsonObject1.getString("RefreshToken"));
                                }
                                if (jsonObject1.has("UserName")) {
                                    prefs.putProfileString("PROFILE_FULL_NAME", jsonObject1.getString("UserName"));
                                    prefs.putBasicString("basic_username", jsonObject1.getString("UserName"));
                                }
                                if (jsonObject1.has("Email")) {
                                    prefs.putBasicString("basic_email", jsonObject1.getString("Email"));
                                    prefs.putProfileString("PROFILE_EMAIL", jsonObject1.getString("Email"));
                                }
                                if (jsonObject1.has("UserId")) {
                                    prefs.putProfileString("PROFILE_LOGIN_USER_ID", String.valueOf(jsonObject1.getInt("UserId")));
                                }
                                if (jsonObject1.has("HasLocalAccount")) {
                                    prefs.putProfileBoolean("PROFILE_HAS_LOCAL_ACC", jsonObject1.getBoolean("HasLocalAccount"));
                                }
                                // If IsNewAccount is missing, the tokens are saved but the flags
                                // are not set and no screen is opened.
                                if (jsonObject1.has("IsNewAccount")) {
                                    if (jsonObject1.getBoolean("IsNewAccount")) {

                                        // A new account is marked registered and logged in, then
                                        // sent to the Kundali overview.
                                        prefs.putBoolean("IS_USER_REGISTERED", true);
                                        prefs.putBoolean("LOGIN_STAT", true);
                                        prefs.putInt("login_type", 1);
                                        writeLog(context, loginLabel, "Kundali_Report");
                                        startActivity(new Intent(context, KundaliOverViewActivity.class));
                                    } else {
                                        // An existing account gets the confirmation toast, is
                                        // marked logged in and is sent to Home with a slide
                                        // transition.
                                        Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_signup_confirm), Toast.LENGTH_SHORT).show();
                                        prefs.putBoolean("LOGIN_STAT", true);
                                        prefs.putInt("login_type", 1);
                                        writeLog(context, loginLabel, "To_Home_When_Registered");
                                        startActivity(new Intent(context, Home.class));
                                        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }

                        AppUtils.logIfEnabled("Register succes. " + new SimpleDateFormat("hh:mm:ss")
                                .format(new Date(System.currentTimeMillis())) + "\n Post Perametr : " + paramsForLog() + "\n\n" + response.toString(), "astrogurulogs.txt");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRegisterRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);
                        showRegisterRetry();
                    } else if (error instanceof ParseError) {
                        showRegisterRetry();
                    } else if (error instanceof TimeoutError) {
                        // A timeout re-runs registerWithEmail directly. It re-reads the fields
                        // without validating them, under the same three-round limit as login.
                        retryCount++;
                        if (retryCount != 3) {
                            registerWithEmail();
                        } else {
                            retryCount = 0;
                            showRegisterRetry();
                        }
                    }
                } else {
                    hideProgress();
                    BaseLoginActivity.tabLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                AppUtils.logIfEnabled("register error. " + new SimpleDateFormat("hh:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "\nPost perameter :" + paramsForLog() + "\n\n" + error.toString(), "astrogurulogs.txt");

            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 0.0F));
        requestQueue.add(jsonRequest);
    }

    /**
     * Registers with the form plus the birth profile saved in preferences. The local birth date
     * and time are sent as a UTC Julian day.
     */
    private void registerWithProfile() {
        hideKeyboard();
        prefs.putPassword("login_pass", regPassField.getText().toString());
        showProgress();
        // PROFILE_DATE is split as day-month-year and PROFILE_TIME as hour:minute:second. Missing
        // parts or non-numeric text throw here, outside the try block.
        String datesString = prefs.getString("PROFILE_DATE").toString();
        String timeString = prefs.getString("PROFILE_TIME");
        String dates[] = datesString.split("-");
        String time[] = timeString.split(":");
        // Example: "1-1-2000" and "17:30:00" on a device whose default zone is UTC+5:30 become
        // 12:00 UTC, which gives 2451545.0.
        double gTime = localToJulianDay(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]),
                Integer.parseInt(dates[2]), Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
        // This local hides the requestParams field, so paramsForLog keeps reporting the last login
        // or email registration body.
        JSONObject requestParams = null;
        JSONArray concernArray = null;
        try {
            Gson gson = new Gson();
            // The concern list is stored as a JSON array of integers. Gson reads it back and it is
            // wrapped as a JSONArray for the body.
            String concernString = prefs.getString("PROFILE_CONCERN");
            java.lang.reflect.Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            ArrayList<Integer> concernlist = gson.fromJson(concernString, type);
            concernArray = new JSONArray(concernlist);

            requestParams = new JSONObject();
            requestParams.put("ClientId", "YOUR_CLIENT_ID");
            requestParams.put("ClientSecret", "YOUR_CLIENT_SECRET");
            requestParams.put("FirstName", regFirstNameField.getText().toString());
            requestParams.put("LastName", regLastNameField.getText().toString());
            requestParams.put("Email", regEmailField.getText().toString());
            requestParams.put("Password", regPassField.getText().toString());
            requestParams.put("ConfirmPassword", regConfirmPassField.getText().toString());
            // Birth place, Julian birth time, concerns, current place, gender and marital status
            // go into a nested UserProfile object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BirthGeoId", prefs.getProfileString("PROFILE_BIRTH_GID"));
            jsonObject.put("BirthTime", gTime);
            jsonObject.put("Concerns", concernArray);
            jsonObject.put("CurrentGeoId", prefs.getValue("GEO_CODE"));
            jsonObject.put("Gender", prefs.getString("PROFILE_GENDER_STS"));
            jsonObject.put("MaritalStatus", prefs.getString("PROFILE_MARITAL_STS"));
            requestParams.put("UserProfile", jsonObject);

            // Copies the birth details into the basic_* preferences before sending, so they are
            // stored even if registration fails.
            prefs.putBasicString("basic_date", prefs.getString("PROFILE_DATE"));
            prefs.putBasicString("basic_time", prefs.getString("PROFILE_TIME"));
            prefs.putBasicString("basic_geoid", prefs.getProfileString("PROFILE_BIRTH_GID"));
            prefs.putBasicString("basic_state", prefs.getProfileString("PROFILE_BIRTH_STATE"));
            prefs.putBasicString("basic_city", prefs.getProfileString("PROFILE_BIRTH_CITY"));
            prefs.putBasicString("basic_lat", prefs.getProfileString("PROFILE_BIRTH_LAT"));
            prefs.putBasicString("basic_long", prefs.getProfileString("PROFILE_BIRTH_LONG"));
            prefs.putBasicString("basic_country", prefs.getProfileString("PROFILE_BIRTH_COUNTRY"));
            prefs.putBasicString("basic_email", regEmailField.getText().toString());
            prefs.putBasicString("basic_username", regFirstNameField.getText().toString() + " " + regLastNameField.getText().toString());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Uses the same endpoint as registerWithEmail, and the UserProfile object is the only
        // difference in the body.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "RegisterWithEmail", requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            JSONObject jsonObject = response.getJSONObject("RegisterWithEmailResult");
                            int ec = jsonObject.getInt("EC");

                            if (jsonObject.has("EM")) {
                                jsonObject.getString("EM");
                            }

                            if (jsonObject.has("AEC")) {
                                Toast.makeText(context, "" + ErrorMessages.getErrorMessage(jsonObject.getInt("AEC"), context), Toast.LENGTH_SHORT).show();
                            }

                            // Unlike registerWithEmail, success here goes to Home whatever
                            // IsNewAccount says.
                            if (jsonObject.has("RV") && ec == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("RV");


                                if (jsonObject1.has("Zodiac")) {
                                    prefs.putString("zodiac_sign", String.valueOf(jsonObject1.get("Zodiac")));
                                }
                                if (jsonObject1.has("AccessToken")) {
                                    prefs.putProfileString("PROFILE_ACCESS_TOKEN", jsonObject1.getString("AccessToken"));
                                }
                                if (jsonObject1.has("RefreshToken")) {
                                    prefs.putProfileString("PROFILE_REFRESH_TOKEN", jsonObject1.getString("RefreshToken"));
                                }
                                if (jsonObject1.has("UserName")) {
                                    prefs.putProfileString("PROFILE_FULL_NAME", jsonObject1.getString("UserName"));
                                }
                                if (jsonObject1.has("Email")) {
                                    prefs.putProfileString("PROFILE_EMAIL", jsonObject1.getString("Email"));
                                }
                                if (jsonObject1.has("UserId")) {
                                    prefs.putProfileString("PROFILE_LOGIN_USER_ID", String.valueOf(jsonObject1.getInt("UserId")));
                                }
                                if (jsonObject1.has("Email")) {
                                    prefs.putBasicString("basic_email", jsonObject1.getString("Email"));
                                }
                                if (jsonObject1.has("HasLocalAccount")) {
                                    prefs.putProfileBoolean("PROFILE_HAS_LOCAL_ACC", jsonObject1.getBoolean("HasLocalAccount"));
                                }

                                Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_signup_confirm), Toast.LENGTH_SHORT).show();
                                prefs.putBoolean("LOGIN_STAT", true);
                                prefs.putInt("login_type", 1);
                                writeLog(context, loginLabel, "To_Home_When_Registered");
                                startActivity(new Intent(context, Home.class));
                                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }
                        // This log line has the response only and no request parameters.
                        AppUtils.logIfEnabled("Register succes. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n  success " + response.toString(), "astrogurulogs.txt");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRegisterRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);
                        showRegisterRetry();
                    } else if (error instanceof ParseError) {
                        showRegisterRetry();
                    } else if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount != 3) {
                            // A timeout re-runs the whole method, reading the stored date again
                            // and redoing the Julian conversion.
                            registerWithProfile();
                        } else {
                            retryCount = 0;
                            showRegisterRetry();
                        }
                    }
                } else {
                    hideProgress();
                    BaseLoginActivity.tabLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                AppUtils.logIfEnabled("register error. " + new SimpleDateFormat("hh:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "\n  error " + error.toString(), "astrogurulogs.txt");
            }
        });
        // A new queue is built on every call instead of using the shared requestQueue field.
        RequestQueue queue = Volley.newRequestQueue(context);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 0.0F));
        queue.add(jsonRequest);
    }

    /**
     * Fetches the signed-in user's profile with a bearer token. It then either chains
     * fetchLocation or goes to Home, or refreshes the token on a 401.
     */
    private void getMyProfile() {
        showProgress();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, AppConstants.serviceUrl + "GetMyProfile", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.logIfEnabled("Get profile susc. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost perameter :" + paramsForLog() + "\n\n" + response.toString(), "astrogurulogs.txt");
                hideProgress();
                String emailResponse = "";
                try {
                    JSONObject jsonObject = response.getJSONObject("GetMyProfileResult");
                    // The field names come from AppConstants here, while the login and
                    // registration handlers use literal keys.
                    int ec = jsonObject.getInt(AppConstants.ecTag);

                    if (jsonObject.has(AppConstants.emailTag)) {
                        emailResponse = jsonObject.getString(AppConstants.emailTag);
                    }

                    if (jsonObject.has(AppConstants.accessErrorTag)) {
                        Toast.makeText(context, "" + ErrorMessages.getErrorMessage(jsonObject.getInt(AppConstants.accessErrorTag), context), Toast.LENGTH_SHORT).show();
                    }

                    if (jsonObject.has(AppConstants.returnValueTag) && ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(AppConstants.returnValueTag);
                        // Concern flags are applied before the birth fields, so they are saved
                        // even if a later read throws.
                        applyConcerns(jsonObject1);
                        if (jsonObject1.has("BirthGeoId")) {
                            String geoId = jsonObject1.getString("BirthGeoId");
                            // A real geo id defers navigation to fetchLocation's response. A
                            // "null" one goes to Home right away, and a missing key opens no
                            // screen here.
                            if (geoId != null && !geoId.equals("null")) {
                                prefs.putBasicString("basic_geoid", geoId);
                                fetchLocation(geoId);
                            } else {
                                Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_login_confirm), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, Home.class));
                                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                getActivity().finish();
                            }
                        }
                        // BirthTime arrives as a Julian day in text form. It is converted and
                        // saved while the fetchLocation request is still in flight.
                        if (jsonObject1.has("BirthTime")) {
                            String jDate = jsonObject1.getString("BirthTime");
                            if (jDate != null && !jDate.equals("null")) {
                                saveBirthDetails(jDate);
                            }
                        }
                        if (jsonObject1.has("FirstName") && jsonObject1.has("LastName")) {
                            prefs.putBasicString("basic_username", jsonObject1.getString("FirstName") + " " + jsonObject1.getString("LastName"));
                        }

                    }
                    // An unauthorised message together with EC 401 triggers the refresh-token
                    // flow. That flow calls getMyProfile again once it has a new token.
                    if (emailResponse.equalsIgnoreCase(AppConstants.unauthorisedAccess) && ec == 401) {
                        loginWithRefreshToken();
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are classified as in the login handler. showLoginRetry's button re-runs
                // the whole login, not just this fetch, and the offline branch leaves the tab bar
                // as it is.
                AppUtils.logIfEnabled("Get profile error. " + new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost perameter :" + paramsForLog() + "\n\n" + error.toString(), "astrogurulogs.txt");
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showLoginRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);
                        showLoginRetry();
                    } else if (error instanceof ParseError) {
                        showLoginRetry();
                    } else if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount != 3) {
                            getMyProfile();
                        } else {
                            retryCount = 0;
                            showLoginRetry();
                        }
                    }
                } else {
                    hideProgress();
                    mainScrollView.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }) {
            // The token is read from preferences when Volley asks for headers, so a token stored
            // just before the call, or by a refresh, is the one sent.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + prefs.getProfileString("PROFILE_ACCESS_TOKEN"));
                return headers;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // Timeout, retry count and backoff come from AppConstants instead of the fixed 60 second
        // policy that login uses.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        requestQueue.add(jsonRequest);
    }

    /**
     * Exchanges the stored refresh token for a new access token and repeats the profile fetch. A
     * rejected refresh token signs the user out.
     */
    private void loginWithRefreshToken() {
        showProgress();
        JSONObject requestParams = null;
        try {
            requestParams = new JSONObject();
            // The extra parameter is sent as an empty string.
            requestParams.put(AppConstants.clientIdKey, AppConstants.appName);
            requestParams.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            requestParams.put(AppConstants.refreshTokenKey, prefs.getProfileString("PROFILE_REFRESH_TOKEN"));
            requestParams.put(AppConstants.extraParamKey, "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "LoginWithRefreshToken", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    JSONObject jsonObject = response.getJSONObject("LoginWithRefreshTokenResult");
                    // EC defaults to 0 when it is absent, so both the sign-out check and the
                    // success check below fail.
                    int ec = 0;
                    if (jsonObject.has(AppConstants.ecTag)) {
                        ec = jsonObject.getInt(AppConstants.ecTag);
                    }
                    if (jsonObject.has(AppConstants.emailTag)) {
                        jsonObject.getString(AppConstants.emailTag);
                    }

                    if (jsonObject.has(AppConstants.accessErrorTag)) {
                        // AEC 8 together with EC 200 signs the user out. The previous login_type
                        // is read before it is reset, so the matching provider can be signed out.
                        if (jsonObject.getInt(AppConstants.accessErrorTag) == 8 && ec == 200) {
                            int loginType = prefs.getInt("login_type");
                            prefs.putInt("login_type", 0);
                            prefs.putBoolean("LOGIN_STAT", false);

                            // Type 2 logs out of the Facebook LoginManager and type 3 calls
                            // Home.signOutGoogle. Every type then opens LoginActivity and calls
                            // finishAffinity to close the activities in this task. A failure is
                            // printed and the user stays on the screen.
                            if (loginType == 2) {
                                try {
                                    com.facebook.login.LoginManager.getInstance().logOut();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finishAffinity();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            } else if (loginType == 3) {
                                try {
                                    Home.signOutGoogle();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finishAffinity();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }else {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finishAffinity();
                            }
                        }
                    }
                    // Only the access token is replaced here. The stored refresh token stays as it
                    // was.
                    if (jsonObject.has(AppConstants.returnValueTag) && ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(AppConstants.returnValueTag);
                        if (jsonObject1.has(AppConstants.accessTokenKey)) {
                            prefs.putProfileString("PROFILE_ACCESS_TOKEN", jsonObject1.getString(AppConstants.accessTokenKey));
                            getMyProfile();
                        }
                    }

                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same classification as the other handlers, but retries go through
                // showRefreshRetry, and timeouts re-run loginWithRefreshToken.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRefreshRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainScrollView.setVisibility(View.VISIBLE);
                        showRefreshRetry();
                    } else if (error instanceof ParseError) {
                        showRefreshRetry();
                    } else if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount != 3) {
                            loginWithRefreshToken();
                        } else {
                            retryCount = 0;
                            showRefreshRetry();
                        }
                    }
                } else {
                    hideProgress();
                    mainScrollView.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        requestQueue.add(jsonRequest);
    }

    /**
     * Unlike the login and registration retry panels, this one leaves the tab bar alone. Its
     * button relies on loginWithRefreshToken to show the progress dialog.
     */
    private void showRefreshRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);
                    loginWithRefreshToken();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // Converts a local date and time to the Julian day of the same instant in UTC
    private double localToJulianDay(int day, int month, int year, int hour, int min, int sec) {
        // Parses the fields in the device's default zone, then switches the formatter to UTC and
        // formats again to get the UTC fields. For example, 2000-1-1 17:30:0 at UTC+5:30 becomes
        // "2000-01-01 12:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String input = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
        Date date = null;
        try {
            date = sdf.parse(input);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp = sdf.format(date);
            String dateAndTime[] = timeStamp.split(" ");
            String datesString = dateAndTime[0];
            String timeString = dateAndTime[1];
            String dates[] = datesString.split("-");
            String time[] = timeString.split(":");
            return toJulianDay(Integer.parseInt(dates[2]), Integer.parseInt(dates[1]),
                    Integer.parseInt(dates[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]),
                    Integer.parseInt(time[2]));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns 0 when the assembled text cannot be parsed.
        return 0;
    }

    /**
     * Hands the concern flags to ProfileStorage to be saved.
     */
    private void saveProfile(JSONObject jsonObject) {
        ProfileStorage profileStorage = new ProfileStorage();
        profileStorage.save(jsonObject);
    }

    public static boolean isValidEmail(String s) {
        return s != null && !TextUtils.isEmpty(s)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Emptiness is checked on the raw length, so "  " passes that step and is then rejected by the
     * trimmed validity check.
     */
    private void validateLoginForm() {
        if (loginEmailField.getText().toString().length() == 0) {
            Snackbar.make(loginEmailField, context.getString(R.string.IDS_enter_email), -1).show();
        } else if (!isValidEmail(loginEmailField.getText().toString().trim())) {
            Snackbar.make(loginEmailField, context.getString(R.string.IDS_enter_valid_email_address), -1).show();
        } else if (loginPassField.getText().toString().length() == 0) {
            Snackbar.make(loginPassField, context.getString(R.string.IDS_signup_pass), -1).show();
        } else {
            // The keyboard is hidden after the request is queued. showProgress inside
            // loginWithEmail has already tried to hide it.
            if (AppUtils.isNetworkConnected(context)) {
                loginWithEmail();
                hideKeyboard();
            } else {
                BaseLoginActivity.tabLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the profile's Julian birth time to Asia/Kolkata text, then stores the date, time
     * and zodiac index. Parsing and formatting in the same default zone keep the clock fields as
     * they are. For example, 2451545.0 becomes basic_date "01-01-2000" and basic_time "17:30:00".
     */
    private void saveBirthDetails(String jDate) {
        if (!jDate.equals("null")) {
            String pattern = "yyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String jDates = julianToString(Double.parseDouble(jDate));
            Date date = null;
            try {
                date = simpleDateFormat.parse(jDates);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat dobDate = new SimpleDateFormat("dd-MM-yyyy");
                prefs.putBasicString("basic_date", dobDate.format(date));
                prefs.putBasicString("basic_time", dateFormat.format(date));
                try {
                    String[] zodiacString = dobDate.format(date).split("-");
                    // The sankranti index is computed from the day number and the two-digit month
                    // text. If a number cannot be parsed, the error is printed and the earlier
                    // zodiac_sign is kept.
                    int zodiacIndex = AppUtils.getSankrantiIndex(Integer.parseInt(zodiacString[0]), zodiacString[1]);
                    prefs.putString("zodiac_sign", "" + zodiacIndex);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // Julian day of a UTC date and time
    public double toJulianDay(int day, int month, int year, int hour, int minute, int second) {
        // Worked example: 1 January 2000 at 12:00:00 gives 734000 - 3500 + 30 + 1 + 0.5 +
        // 1721013.5 - 0.5 + 0.5 = 2451545.0.
        final double y = year;
        final double m = month;
        // This term is positive from March 1900 on, which makes the last two terms cancel. Before
        // that it is negative, and they add 1.
        final double sign = 100.0 * y + m - 190002.5;
        return 367.0 * y - Math.floor((y + Math.floor((m + 9.0) / 12.0)) * 7.0 / 4.0) + Math.floor(m * 275.0 / 9.0)
                + day + (hour + (minute + second / 60.0) / 60.0) / 24.0 + 1721013.5 - sign * 0.5 / Math.abs(sign) + 0.5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tab 0 inflates the registration layout and any other tab inflates the login layout.
        // onViewCreated branches on the same static value.
        View view = inflater.inflate(BaseLoginActivity.selectedTab == 0 ? R.layout.fragment_base_register : R.layout.fragment_base_login, container, false);
        return view;
    }

    // Converts a Julian day to a "yyy-MM-dd HH:mm:ss" timestamp in Asia/Kolkata time
    public String julianToString(double jDate) {
        double y, m;

        // Julian days begin at noon, so half a day is added first. Z is then the whole day and F
        // the fraction of the calendar day.
        jDate += 0.5;
        int Z = (int) jDate;
        double F = jDate - Z;
        int A, B;
        // Days from 2299161 on get the Gregorian century correction. For 2451545.5, alpha is 15
        // and A is 2451545 + 1 + 15 - 3 = 2451558.
        if (Z >= 2299161) {
            int alpha = (int) ((Z - 1867216.25) / 36524.25);
            A = Z + 1 + alpha - ((int) (alpha / 4.0));
        } else {
            A = Z;
        }
        B = A + 1524;

        // Continuing that example, B = 2453082, C = 6715, D = 2452653 and E = 14.
        int C = (int) ((B - 122.1) / 365.25);
        int D = (int) (365.25 * C);
        int E = (int) ((B - D) / 30.6001);

        // The day carries the fraction, so 429 - 428 + 0.5 = 1.5, which gives day 1 and hour 12.
        // Hour, minute and second are each truncated rather than rounded.
        double dday = ((B - D - ((int) (30.6001 * E)) + F));
        int day = (int) dday;
        double dhour = ((dday - day) * 24.0);
        int hour = (int) dhour;
        double dmin = ((dhour - hour) * 60);
        int min = (int) dmin;
        int sec = (int) ((dmin - min) * 60);


        // E of 14 or 15 means January or February, so 14 gives month 1. Other values give E - 1.
        if (E < 13.5)
            m = E - 1;
        else
            m = E - 13;

        // January and February belong to the next year, so C = 6715 gives 2000 for month 1.
        if (m > 2.5)
            y = C - 4716;
        else
            y = C - 4715;

        // Builds an unpadded timestamp such as "2000-1-1 12:0:0", which the formatter below
        // accepts when parsing.
        String string = (int) y + "-" + (int) m + "-" + day + " " + hour + ":" + min + ":" + sec;


        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The computed fields are read as UTC and then formatted in Asia/Kolkata, which adds 5:30.
        // The example becomes "2000-01-01 17:30:00".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String timeStamp = sdf.format(date);


        return timeStamp;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context for later use. Every later callback in this class depends on this
        // field.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "profileModel" argument leaves profile null.
            profile = (ProfilePojo) getArguments().getSerializable("profileModel");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences and the login label are set up before any listener that uses them is
        // attached.
        prefs = new Preferences(context);
        loginLabel = getResources().getString(R.string.login_simple);
        // Limits the email field to 50 characters.
        InputFilter filter = new InputFilter.LengthFilter(50);
        // Rejects any typed or pasted text that contains a surrogate character, such as most
        // emoji, or an OTHER_SYMBOL character. Everything else is let through.
        InputFilter FILTER = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // An empty source is a deletion and passes unchanged.
                if (source.equals("")) { // for backspace
                    return source;
                }
                // Letters and spaces only take the fast path and skip the scan below.
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                // One bad character drops the whole insertion, so pasting "ab" followed by an
                // emoji adds nothing.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return source;
            }
        };
        // Both filters are applied only to the email fields, not to the names or passwords.
        InputFilter[] filters = new InputFilter[]{filter, FILTER};
        // Tab 1 wires the login layout. Any other tab wires the registration views.
        if (BaseLoginActivity.selectedTab == 1) {
            WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int size = metrics.heightPixels;
            int width = metrics.widthPixels;

            ImageView logoImg = (ImageView) view.findViewById(R.id.login_logo_img);
            TextView forgotTxt = (TextView) view.findViewById(R.id.forgot_txt);
            TextView backArrow = (TextView) view.findViewById(R.id.back_arrow_tv);
            TextView skipPassText = (TextView) view.findViewById(R.id.skip_arrow_tv);

            // The logo is sized to half the screen width and a quarter of its height. A 1080 by
            // 1920 screen gives 540 by 480 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, size / 4);
            params.gravity = Gravity.CENTER;
            logoImg.setLayoutParams(params);
            SpannableString content = new SpannableString(context.getString(R.string.IDS_forgot_pass));
            // The underline and accent colour cover the whole forgot-password text.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 0, content.length(), 0);
            forgotTxt.setText(content);
            Button continueWithEmailBtn = (Button) view.findViewById(R.id.continue_login);
            loginEmailField = (EditText) view.findViewById(R.id.login_email_edt);
            loginPassField = (EditText) view.findViewById(R.id.login_pass_edt);
            continueWithEmailBtn.setOnClickListener(this);
            loginEmailField.setFilters(filters);

            // Back closes this activity with the reverse slide animation.
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                }
            });

            // Skip opens Home flagged isSkippedFromMain and closes every activity in the task, so
            // Back does not return to the login screens.
            skipPassText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeLog(context, loginLabel, "Login_To_Home_When_Skip");
                    startActivity(new Intent(context, Home.class).putExtra("isSkippedFromMain", true));
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    getActivity().finishAffinity();
                }
            });
            forgotTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeLog(context, loginLabel, "Login_To_Forgot_Password");
                    startActivity(new Intent(context, ForgotPassActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        } else {
            // Wires the registration form. Its five labels get red asterisks, and only its email
            // field is filtered.
            Button continueWithEmail = (Button) view.findViewById(R.id.continue_register);
            regConfirmPassField = (EditText) view.findViewById(R.id.reg_cpass_edt);
            regPassField = (EditText) view.findViewById(R.id.reg_pass_edt);
            regEmailField = (EditText) view.findViewById(R.id.reg_email_edt);
            regFirstNameField = (EditText) view.findViewById(R.id.reg_fname_edt);
            regLastNameField = (EditText) view.findViewById(R.id.reg_lname_edt);
            TextView firstNameTV = (TextView) view.findViewById(R.id.firstname_tv);
            TextView LastNameTV = (TextView) view.findViewById(R.id.lasttname_tv);
            TextView emailtv = (TextView) view.findViewById(R.id.login_email_tv);
            TextView passtv = (TextView) view.findViewById(R.id.login_pass_tv);
            TextView cpasstv = (TextView) view.findViewById(R.id.login_cpass_tv);
            setRequiredLabel(firstNameTV, context.getString(R.string.IDS_first_name1));
            setRequiredLabel(LastNameTV, context.getString(R.string.IDS_last_name1));
            setRequiredLabel(emailtv, context.getString(R.string.IDS_email));
            setRequiredLabel(passtv, context.getString(R.string.IDS_pass));
            setRequiredLabel(cpasstv, context.getString(R.string.IDS_confirm_pass1));
            continueWithEmail.setOnClickListener(this);
            regEmailField.setFilters(filters);
            TextView backArrow = (TextView) view.findViewById(R.id.back_arrow_tv);
            TextView skipPass = (TextView) view.findViewById(R.id.skip_arrow_tv);

            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
                }
            });

            skipPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeLog(context, loginLabel, "Login_To_Home_When_Skip");
                    startActivity(new Intent(getActivity(), Home.class).putExtra("isSkippedFromMain", true));
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    getActivity().finishAffinity();
                }
            });
        }
        // These panel views exist in both layouts and are looked up after either branch.
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
        waitingNetLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        // concerns is created here, so a profile response must not arrive before the view has been
        // created.
        concerns = new JSONObject();
        labelList = new ArrayList<>();
        oneSignal = new OneSignal();
    }

    public void hideKeyboard() {
        // Uses the focused view's window token, and does nothing when no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Resolves a birth geo id to a place, stores it in the basic_* preferences, and then opens
     * Home and closes the login activity.
     */
    public void fetchLocation(String geoId) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("GeoId", geoId);
            requestParams.put("IPAdress", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetLocation", requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject jsonObject = response.getJSONObject("GetLocationResult");
                            // The dialog is hidden only after the result object has been read, so
                            // a missing result leaves it showing.
                            hideProgress();
                            JSONObject jsonObject1 = jsonObject.getJSONObject(AppConstants.returnValueTag);

                            // Any missing field throws before the stores that follow it and before
                            // navigation, so no screen is opened.
                            prefs.putBasicString("basic_city", jsonObject1.getString("City"));
                            prefs.putBasicString("basic_country", jsonObject1.getString("Country"));
                            prefs.putBasicString("basic_state", jsonObject1.getString("State"));
                            prefs.putBasicString("basic_geoid", jsonObject1.getString("GeoId"));
                            prefs.putBasicString("basic_lat", jsonObject1.getString("Latitude"));
                            prefs.putBasicString("basic_long", jsonObject1.getString("Longitude"));


                            Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_login_confirm), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, Home.class));
                            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            getActivity().finish();
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the dialog, with no retry. The user stays on the form while
                // the login flags set earlier remain.
                hideProgress();
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        jsonRequest
                .setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries,
                        AppConstants.backoffMultiplier));
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the fragment stops, so it does not linger over the next screen.
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        // Sends each continue button to its form's validation. Other ids are ignored.
        switch (v.getId()) {
            case R.id.continue_login:
                validateLoginForm();
                break;
            case R.id.continue_register:
                validateRegisterForm();
                break;
        }
    }

    /**
     * EventBus delivers String events here while the fragment is registered between onResume and
     * onDestroy.
     */
    @Subscribe
    public void onEvent(String event) {
        // Acts only on the "BaseLoginFragment" event while the network panel is showing. The
        // request is re-sent only if the device is now connected.
        if (event.equalsIgnoreCase("BaseLoginFragment") && netLayout.getVisibility() == View.VISIBLE) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                BaseLoginActivity.tabLayout.setVisibility(View.VISIBLE);
                // Tab 0 re-sends a registration, using the profile form when IS_PROFILE_CONFIRM is
                // set. Any other tab re-sends the login without validating the fields.
                if (BaseLoginActivity.selectedTab == 0) {
                    if (prefs.getBoolean("IS_PROFILE_CONFIRM"))
                        registerWithProfile();
                    else
                        registerWithEmail();
                } else
                    loginWithEmail();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyLanguage(getActivity());
        // Applies the app language and records this fragment's name in AppUtils.lastMessage.
        AppUtils.lastMessage = "BaseLoginFragment";
        // Registering twice would throw, so the check keeps repeated resumes from failing.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        // Sets the shared fullAdShown flag while this screen is in the foreground. onPause clears
        // it.
        AppUtils.fullAdShown = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and clears fullAdShown when the fragment leaves the foreground.
        hideKeyboard();
        AppUtils.fullAdShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, so no events are delivered after the fragment is destroyed.
        eventBus.unregister(this);
    }
}
