/*
 * Shows the signed-in user's profile as read-only text and checkboxes, loading it from the
 * GetMyProfile service with the stored bearer token. onCreate builds the views and starts
 * fetchProfile, whose response goes through populateProfile; that may in turn call fetchLocation
 * to resolve the birth place, and the progress dialog stays up until that lookup ends. A 401
 * unauthorised reply sends control to refreshSession, which stores a new access token and calls
 * fetchProfile again, or logs the user out. Network failures swap the content for a retry or
 * waiting screen; an EventBus string event brings the screen back and refetches once the device is
 * online again.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.facebook.login.LoginManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.GetMyProfileModel;
import com.zenrivik.mpanchang.model.SessionModel;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;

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
 * Serves as the click listener for the back button, the edit icon and the change-password icon;
 * onClick tells them apart by view id.
 */
public class ViewProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True only while a birth geo id from the last profile response is being resolved by
     * fetchLocation; fetchProfile resets it before each populate, and the edit screen receives it
     * as an extra.
     */
    boolean hasGeoId = false;
    private Context context;
    private RelativeLayout backButton, netLayout, waitingNetLayout;
    private NestedScrollView mainLayout;
    private TextView userNameTv, spouseTv, genderTv, maritalTv, childrenTv, dateTv, timeTv, concernTv, locationTv, passwordTv;
    private TextView educationTv, financeTv, childrenTopicTv, healthTv, placeTv, marriageTv, loveTv;
    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    /**
     * Filled from the profile response in populateProfile and passed whole to the edit screen, so
     * fields missing from the response stay at their previous values.
     */
    private GetMyProfileModel profileModel;
    /**
     * Created in onCreate before initViews, which reads it to decide whether the password row is
     * shown.
     */
    private Preferences prefs;
    /**
     * Display size in pixels, read once in initViews from the default display.
     */
    int screenHeight, screenWidth;
    ImageView editIcon;
    CheckBox educationChk, childrenChk, healthChk, placeChk, marriageChk, loveChk, financeChk;
    SessionModel sessionModel;
    Button retryButton;
    /**
     * Shared by the timeout branches of fetchProfile and refreshSession, so timeouts from both
     * calls add to the same count.
     */
    int retryCount = 0;
    /**
     * Registered in onResume and unregistered in onDestroy; onEvent receives its string messages.
     */
    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * Used as the analytics category for both click events tracked in onClick.
     */
    private String myAccountTitle;

    /**
     * Forwards a category and action pair to AppUtils.sendEvent; the context argument comes from
     * the caller, not the field.
     */
    private void trackEvent(Context context, String category, String action) {
        AppUtils.sendEvent(context, category, action);
    }

    /**
     * Must run after initViews, since every view and checkbox it writes is looked up there. JSON
     * nulls come back from getString as the text "null", so each field checks for that text and
     * shows N/A or clears the value instead.
     */
    private void populateProfile(JSONObject profile) {

        // Shows the password saved locally at login rather than anything from the response.
        passwordTv.setText(prefs.getString("login_pass"));
        // One JSONException, for example a wrong type under a present key, skips every field after
        // it, leaving those views at their last values.
        try {

            if (profile.has(AppConstants.firstNameKey) && profile.has(AppConstants.lastNameKey)) {
                userNameTv.setText(profile.getString(AppConstants.firstNameKey) + " " + profile.getString(AppConstants.lastNameKey));
                profileModel.setGender(profile.getString(AppConstants.firstNameKey));
                profileModel.setCity(profile.getString(AppConstants.lastNameKey));
            }
            if (profile.has("SpouseName")) {
                if (!profile.getString("SpouseName").equals("null")) {
                    spouseTv.setText("" + profile.getString("SpouseName"));
                    profileModel.setState(profile.getString("SpouseName"));
                } else {
                    spouseTv.setText("N/A");
                }

            }
            if (profile.has("Id")) {
                if (!profile.getString("Id").equals("null")) {
                    profileModel.setEmail(profile.getString("Id"));
                }
            }
            // A usable geo id starts an asynchronous location lookup that later dismisses the
            // progress dialog; with no geo id the stored birth city and country are cleared and
            // the dialog is dismissed here.
            if (profile.has(AppConstants.birthGeoIdKey)) {
                if (!profile.getString(AppConstants.birthGeoIdKey).equals("null")) {
                    profileModel.setId(profile.getString(AppConstants.birthGeoIdKey));
                    hasGeoId = true;
                    fetchLocation(profile.getString(AppConstants.birthGeoIdKey));
                } else {
                    hasGeoId = false;
                    locationTv.setText("");
                    prefs.putProfileString("PROFILE_BIRTH_CITY", "");
                    prefs.putProfileString("PROFILE_BIRTH_COUNTRY", "");
                    hideProgress();

                }

            }
            if (profile.has("KidCount")) {

                if (!profile.getString("KidCount").equals("null")) {
                    childrenTv.setText(profile.getString("KidCount"));
                    profileModel.setPhoto(profile.getString("KidCount"));
                } else {
                    childrenTv.setText("N/A");
                }

            }
            if (profile.has(AppConstants.genderKey)) {
                if (!profile.getString(AppConstants.genderKey).equals("null")) {
                    // Only codes 1 and 2 are mapped; any other number leaves the gender text and
                    // model value as they were.
                    switch (profile.getInt(AppConstants.genderKey)) {

                        case 1:
                            genderTv.setText(context.getString(R.string.IDS_male));
                            profileModel.setPhone(context.getString(R.string.IDS_male));

                            break;
                        case 2:
                            genderTv.setText(context.getString(R.string.IDS_female));
                            profileModel.setPhone(context.getString(R.string.IDS_female));
                            break;

                    }
                } else {
                    genderTv.setText("N/A");
                }
            }
            if (profile.has(AppConstants.maritalStatusKey)) {
                LinearLayout spouseLayout = (LinearLayout) findViewById(R.id.spouse_layout);
                if (!profile.getString(AppConstants.maritalStatusKey).equals("null")) {
                    // Only code 1 hides the spouse row; codes 2 to 4 set the label without
                    // touching the row's visibility, and unknown codes change nothing.
                    switch (profile.getInt(AppConstants.maritalStatusKey)) {

                        case 1:
                            maritalTv.setText(context.getString(R.string.IDS_single));
                            profileModel.setCountry(context.getString(R.string.IDS_single));
                            spouseLayout.setVisibility(View.GONE);

                            break;
                        case 2:
                            maritalTv.setText(context.getString(R.string.IDS_married));
                            profileModel.setCountry(context.getString(R.string.IDS_married));
                            break;
                        case 3:
                            maritalTv.setText(context.getString(R.string.IDS_divorced));
                            profileModel.setCountry(context.getString(R.string.IDS_divorced));
                            break;
                        case 4:
                            maritalTv.setText(context.getString(R.string.IDS_widow));
                            profileModel.setCountry(context.getString(R.string.IDS_widow));
                            break;

                    }
                } else {
                    maritalTv.setText("N/A");

                }

            }
            if (profile.has(AppConstants.birthTimeKey)) {
                if (!profile.getString(AppConstants.birthTimeKey).equals("null")) {
                    // This parser and the display formats below all use the device's default time
                    // zone, so the wall-clock time shown equals the India-time string built by
                    // julianDayToDateString.
                    DateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                    Date birthdate;
                    // The birth time arrives as a Julian day number. For example 2451545.0 becomes
                    // "2000-01-01 17:30:00", which is shown as 01-Jan-2000 17:30 with time
                    // 17:30:00 and date 01-01-2000.
                    String dateinString = (julianDayToDateString(profile.getDouble(AppConstants.birthTimeKey)));
                    try {

                        birthdate = df.parse(dateinString);
                        DateFormat showFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                        DateFormat showTime = new SimpleDateFormat("HH:mm:ss");
                        DateFormat date = new SimpleDateFormat("dd-MM-yyyy");
                        timeTv.setText(showFormat.format(birthdate));
                        profileModel.setFullName(showTime.format(birthdate));
                        profileModel.setBirthDate(date.format(birthdate));
                        // The date and time are also saved to preferences under basic_date and
                        // basic_time, not only put on screen.
                        prefs.putString("basic_date", date.format(birthdate));
                        prefs.putString("basic_time", showTime.format(birthdate));
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }

            }

            if (profile.has(AppConstants.concernsKey)) {
                if (!profile.getString(AppConstants.concernsKey).equals("null")) {
                    JSONArray concerns = profile.getJSONArray(AppConstants.concernsKey);
                    ArrayList<Integer> array = new ArrayList<>();

                    // Each element is parsed from its text form, so the ids may come as JSON
                    // numbers or numeric strings.
                    for (int i = 0; i < concerns.length(); i++) {
                        array.add(Integer.valueOf(concerns.get(i).toString()));
                    }
                    // All seven boxes are cleared first so a box only ends up checked when its id
                    // is in the current response.
                    educationChk.setChecked(false);
                    financeChk.setChecked(false);
                    childrenChk.setChecked(false);
                    healthChk.setChecked(false);
                    placeChk.setChecked(false);
                    marriageChk.setChecked(false);
                    loveChk.setChecked(false);

                    // The full id list goes into the model, including ids outside 1 to 7 that have
                    // no checkbox here.
                    profileModel.setRelatedIds(array);
                    for (int j = 0; j < concerns.length(); j++) {

                        // Ids 1 to 7 map in order to education, finance, children, health, place,
                        // marriage and love; each match checks the box and bolds its label, and
                        // duplicate ids just repeat the same effect.
                        switch (concerns.getInt(j)) {

                            case 1:
                                educationChk.setChecked(true);
                                educationTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 2:
                                financeChk.setChecked(true);
                                financeTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 3:
                                childrenChk.setChecked(true);
                                childrenTopicTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 4:
                                healthChk.setChecked(true);
                                healthTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 5:
                                placeChk.setChecked(true);
                                placeTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 6:
                                marriageChk.setChecked(true);
                                marriageTv.setTypeface(null, Typeface.BOLD);
                                break;
                            case 7:
                                loveChk.setChecked(true);
                                loveTv.setTypeface(null, Typeface.BOLD);
                                break;

                        }
                    }

                }
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Binds every view field used elsewhere, so it must run after setContentView and before any
     * request or event handler touches the views.
     */
    private void initViews() {
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        myAccountTitle = getResources().getString(R.string.my_account);

        backButton = (RelativeLayout) findViewById(R.id.back_button);
        editIcon = (ImageView) findViewById(R.id.edit_icon_img);
        ImageView top_change=(ImageView) findViewById(R.id.change_pass_img);
        LinearLayout passLayout = (LinearLayout) findViewById(R.id.pass_ll);
        mainLayout = (NestedScrollView) findViewById(R.id.main_layout);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);

        // The password row is shown only for accounts flagged as having a local login.
        if (prefs != null) {
            if (prefs.getBoolean("PROFILE_HAS_LOCAL_ACC")) {
                passLayout.setVisibility(View.VISIBLE);
            } else {
                passLayout.setVisibility(View.GONE);
            }
        }

        editIcon.setVisibility(View.VISIBLE);

        // When offline the edit icon is disabled and gets no listener; onEvent enables it and
        // attaches the listener once the network returns.
        if (AppUtils.isNetworkConnected(context)) {
            editIcon.setOnClickListener(this);
        } else {
            editIcon.setEnabled(false);
        }

        Drawable normalDrawable = getResources().getDrawable(R.drawable.top_edit);
        Drawable wrapDrawable = normalDrawable;
        // The multiply filter keys off the enabled state set just above: dark grey when disabled,
        // white when enabled.
        wrapDrawable.setColorFilter(!editIcon.isEnabled() ? Color.DKGRAY : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        editIcon.setImageDrawable(wrapDrawable);



         top_change.setOnClickListener(this);

        backButton.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(context.getResources().getString(R.string.IDS_my_profile));
        TextView headerConcern = (TextView) findViewById(R.id.profile_concern_tv);
        userNameTv = (TextView) findViewById(R.id.vp_userName_tv);
        dateTv = (TextView) findViewById(R.id.vf_date_tv);
        timeTv = (TextView) findViewById(R.id.vf_time_tv);
        genderTv = (TextView) findViewById(R.id.vp_gender_tv);
        maritalTv = (TextView) findViewById(R.id.vp_marital_tv);
        childrenTv = (TextView) findViewById(R.id.vp_children_tv);
        spouseTv = (TextView) findViewById(R.id.vp_spouse_tv);
        concernTv = (TextView) findViewById(R.id.profile_concern_tv);
        locationTv = (TextView) findViewById(R.id.vp_location_tv);
        passwordTv = (TextView) findViewById(R.id.vp_pass_tv);

        educationTv = (TextView) findViewById(R.id.ed_chk_tv);
        financeTv = (TextView) findViewById(R.id.fin_chk_tv);
        childrenTopicTv = (TextView) findViewById(R.id.chi_chk_tv);
        healthTv = (TextView) findViewById(R.id.health_chk_tv);
        placeTv = (TextView) findViewById(R.id.place_chk_tv);
        marriageTv = (TextView) findViewById(R.id.marriage_chk_tv);
        loveTv = (TextView) findViewById(R.id.love_chk_tv);


        educationChk = (CheckBox) findViewById(R.id.education_chk);
        financeChk = (CheckBox) findViewById(R.id.finance_chk);
        childrenChk = (CheckBox) findViewById(R.id.children_chk);
        healthChk = (CheckBox) findViewById(R.id.health_chk);
        placeChk = (CheckBox) findViewById(R.id.place_chk);
        marriageChk = (CheckBox) findViewById(R.id.marriage_chk);
        loveChk = (CheckBox) findViewById(R.id.love_chk);


        // Sizes derive from the screen: for a 1080 by 1920 display the header width is (int)(1080
        // / 1.1) / 3 = 327, the height 1920 / 16 = 120 and the top margin 1920 / 40 = 48.
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams((int) (screenWidth / 1.1) / 3, (screenHeight / 16), 3);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams((int) (screenWidth / 1.1), (screenHeight / 16));
        tvLp.setMargins(0, (screenHeight / 40), 0, 0);
        headerLp.setMargins((screenHeight / 90), (screenHeight / 40), 0, 0);
        headerLp.gravity = Gravity.START;

    }

    /**
     * Shows the progress dialog and queues a GET for the profile; the response and error listeners
     * decide when the dialog closes and which screen shows.
     */
    private void fetchProfile() {

        showProgress();

        // Method 0 is Volley's GET, so no body is sent and only the headers carry the token.
        com.android.volley.toolbox.JsonObjectRequest myProfileReq = new com.android.volley.toolbox.JsonObjectRequest(0, AppConstants.serviceUrl + "GetMyProfile", null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject myProfileResult) {
                AppUtils.logIfEnabled("GetMyProfile susc " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + " \n\n" + myProfileResult.toString(), "astrogurulogs.txt");
                JSONObject myProfileObj = null;
                String ErrorMesss = "";
                int myProfileStatus;
                try {
                    // A missing result object or code field throws here and the catch only hides
                    // the dialog, leaving the screen unchanged.
                    myProfileObj = myProfileResult.getJSONObject("GetMyProfileResult");
                    myProfileStatus = myProfileObj.getInt(AppConstants.ecTag);
                    if (myProfileObj.has(AppConstants.emailTag)) {
                        ErrorMesss = myProfileObj.getString(AppConstants.emailTag);
                    }

                    if (myProfileObj.has(AppConstants.accessErrorTag)) {

                        // Any access error code present in the reply is shown as a short toast
                        // through ErrorMessages, whatever the status.
                        Toast.makeText(context, "" + ErrorMessages.getErrorMessage(myProfileObj.getInt(AppConstants.accessErrorTag), context), Toast.LENGTH_SHORT).show();

                    }
                    boolean loadingLocation = false;
                    // The profile is read only when the status is 200 and a return value exists;
                    // hasGeoId is reset first so it reflects only this response.
                    if (myProfileObj.has(AppConstants.returnValueTag)) {
                        if (myProfileStatus == 200) {
                            JSONObject profile = myProfileObj.getJSONObject(AppConstants.returnValueTag);
                            hasGeoId = false;
                            populateProfile(profile);
                            loadingLocation = hasGeoId;
                        }

                    }
                    // If a location lookup was started the dialog stays up, since fetchLocation's
                    // listeners dismiss it when the lookup ends.
                    if (!loadingLocation) {
                        hideProgress();
                    }
                    // Only this exact case, a 401 status plus the unauthorised message, triggers a
                    // token refresh; any other failure status simply leaves the screen as it is.
                    if (ErrorMesss.equalsIgnoreCase(AppConstants.unauthorisedAccess) && myProfileStatus == 401) {
                        refreshSession();
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    hideProgress();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled("GetMyProfile error " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + " \n\n" + error.toString(), "astrogurulogs.txt");
                boolean isNetConnected = AppUtils.isNetworkConnected(context);
                if (isNetConnected) {
                    if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {

                        showProfileRetry();

                    } else if (error instanceof ServerError) {

                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showProfileRetry();

                    } else if (error instanceof ParseError) {
                        showProfileRetry();

                    } else if ((error instanceof TimeoutError)) {
                        // Each final timeout increments the shared counter; the first and second
                        // start a new fetch, and the third resets it to 0 and shows the retry
                        // screen instead.
                        retryCount = retryCount + 1;
                        if (retryCount != 3) {
                            fetchProfile();
                        } else {
                            retryCount = 0;
                            showProfileRetry();
                        }
                    }
                } else {
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + prefs.getProfileString("PROFILE_ACCESS_TOKEN"));
                return headers;
            }
        };
        // The queue is made lazily and shared by all three request methods, so whichever runs
        // first creates it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        myProfileReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(myProfileReq);
    }

    /**
     * POSTs the app credentials from AppConstants and the stored refresh token to
     * LoginWithRefreshToken; success saves a new access token and refetches the profile, while
     * access error 8 logs the user out.
     */
    private void refreshSession() {
        showProgress();
        // If building the body fails the partly filled object is still sent.
        JSONObject refreshsession_obj = null;
        try {
            refreshsession_obj = new JSONObject();
            refreshsession_obj.put(AppConstants.clientIdKey, AppConstants.appName);
            refreshsession_obj.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            refreshsession_obj.put(AppConstants.refreshTokenKey, prefs.getProfileString("PROFILE_REFRESH_TOKEN"));
            refreshsession_obj.put(AppConstants.blankFieldKey, "");

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Method 1 is Volley's POST, with the JSON object above as the request body.
        final com.android.volley.toolbox.JsonObjectRequest sessionReq = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "LoginWithRefreshToken", refreshsession_obj, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject sessionResponse) {
                // The dialog is closed as soon as any reply arrives; a follow-up fetchProfile
                // opens it again.
                hideProgress();
                try {
                    JSONObject loginWithRefreshTokenResultObject = sessionResponse.getJSONObject("LoginWithRefreshTokenResult");
                    int session_status = 0;
                    String ErrorMesss = "";
                    if (loginWithRefreshTokenResultObject.has(AppConstants.ecTag)) {
                        session_status = loginWithRefreshTokenResultObject.getInt(AppConstants.ecTag);
                    }

                    if (loginWithRefreshTokenResultObject.has(AppConstants.emailTag)) {
                        ErrorMesss = loginWithRefreshTokenResultObject.getString(AppConstants.emailTag);
                    }

                    if (loginWithRefreshTokenResultObject.has(AppConstants.accessErrorTag)) {

                        int access_error = loginWithRefreshTokenResultObject.getInt(AppConstants.accessErrorTag);

                        // Only access error 8 is handled, and only with status 200; other codes
                        // fall through to the token check below.
                        switch (access_error) {
                            case 8:
                                if (session_status == 200) {

                                    // The saved login type picks the sign-out path: 2 logs out of
                                    // Facebook through LoginManager, 3 signs out of Google through
                                    // Home, and any other value just opens the login screen. The
                                    // type and login flag are cleared first so a failed sign-out
                                    // still leaves the app logged out.
                                    int loginType = prefs.getInt("login_type");
                                    prefs.putInt("login_type", 0);
                                    prefs.putBoolean("LOGIN_STAT", false);
                                    if (loginType == 2) {
                                        try {
                                            LoginManager.getInstance().logOut();
                                            startActivity(new Intent(ViewProfileActivity.this, LoginActivity.class));
                                            // finishAffinity closes this activity and the ones
                                            // below it in the task, so back from the login screen
                                            // cannot return to the profile.
                                            finishAffinity();
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    } else if (loginType == 3) {
                                        try {
                                            Home.signOutGoogle();
                                            startActivity(new Intent(ViewProfileActivity.this, LoginActivity.class));
                                            finishAffinity();
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    } else {

                                        startActivity(new Intent(ViewProfileActivity.this, LoginActivity.class));
                                        finishAffinity();
                                    }


                                }
                                break;
                        }
                    }
                    if (loginWithRefreshTokenResultObject.has(AppConstants.returnValueTag)) {
                        if (session_status == 200) {
                            JSONObject sessionObject = loginWithRefreshTokenResultObject.getJSONObject(AppConstants.returnValueTag);
                            if (sessionObject.has(AppConstants.accessTokenKey)) {
                                // The new token replaces the old one before fetchProfile runs,
                                // because getHeaders reads it from preferences.
                                prefs.putProfileString("PROFILE_ACCESS_TOKEN", sessionObject.getString(AppConstants.accessTokenKey));
                                fetchProfile();
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    hideProgress();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                boolean isNetConnected = AppUtils.isNetworkConnected(context);
                if (isNetConnected) {
                    if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
                        showRefreshRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRefreshRetry();

                    } else if (error instanceof ParseError) {
                        showRefreshRetry();

                    } else if ((error instanceof TimeoutError)) {
                        // Uses the same counter as fetchProfile's timeouts, so timeouts from
                        // profile fetches and refreshes are counted together toward the limit of
                        // 3.
                        retryCount = retryCount + 1;
                        if (retryCount != 3) {
                            refreshSession();
                        } else {
                            retryCount = 0;
                            showRefreshRetry();
                        }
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
        sessionReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(sessionReq);

    }

    /**
     * Hides the dialog and swaps the content for the retry view; the retry button is rebound each
     * time, so it repeats whichever call failed last.
     */
    private void showProfileRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again on tap so an offline tap only shows a toast and
                // keeps the retry view.
                boolean isNetConnected = AppUtils.isNetworkConnected(context);
                if (isNetConnected) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    fetchProfile();
                } else {
                    Toast.makeText(ViewProfileActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same screen as showProfileRetry, but the retry button repeats the token refresh instead of
     * the profile fetch.
     */
    private void showRefreshRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetConnected = AppUtils.isNetworkConnected(context);
                if (isNetConnected) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    refreshSession();

                } else {
                    Toast.makeText(ViewProfileActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reuses the existing dialog when one is held, otherwise builds a new one; it is not
     * cancelable, so the user waits until a listener calls hideProgress.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // No dialog is shown once the activity is finishing, and any exception from showing it
            // is only printed.
            if (!((Activity) context).isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The reference is dropped only after a dismiss, so the next showProgress builds a fresh
     * dialog.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    // Converts a Julian day number to a date-time string in Indian time
    public String julianDayToDateString(double defd) {

        int def1;
        int I;
        double F;
        int A, B;

        // Julian days start at noon, so adding 0.5 makes the whole part count days from midnight
        // and the fraction the time of day.
        defd = defd + (0.5);//Add 0.5 as its noon
        I = ((int) (defd));
        F = defd - I; // Factional part
        // Day numbers at or past 2299161 get the century correction A. For 2451545.0: I = 2451545,
        // F = 0.5, A = 15, B = 2451545 + 1 + 15 - 3 = 2451558.
        if (I >= 2299161) {
            A = (int) ((I - 1867216.25) / (36524.25));
            B = I + 1 + A - ((int) (A / 4));
        } else {
            B = I;
        }
        // Continuing the example: def1 = 2453082, C = 6715, D = 2452653, E = 14, and day = 429 -
        // 428 + 0.5 = 1.5.
        def1 = B + 1524;
        int C = ((int) ((def1 - 122.1) / 365.25));
        int D = (int) (365.25 * C);
        int E = (int) ((def1 - D) / 30.6001);
        double day = def1 - D - (int) (30.6001 * E) + F;
        int day1 = (int) day;

        // The fractional day becomes hours, then minutes, then rounded seconds; a day of 1.5 gives
        // 12:00:00.
        double hour1 = (day - (int) day) * 24;
        int hour = (int) hour1;

        double min1 = (hour1 - hour) * 60;
        int min = (int) min1;

        int sec = (int) Math.round((min1 - min) * 60);

        // E is folded into a month number; E = 14 gives month 1, and months 1 and 2 take C - 4715
        // so the example year is 6715 - 4715 = 2000.
        if (E < 13.5) {
            E = E - 1;
        } else {
            E = E - 13;
        }

        if (E > 2.5) {
            C = C - 4716;
        } else {
            C = C - 4715;
        }
        // Fields are not zero-padded, e.g. "2000-1-1 12:0:0"; the lenient parse still reads it.
        String utcTime = C + "-" + E + "-" + day1 + " " + hour + ":" + min + ":" + sec;
        SimpleDateFormat sdfUS = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        // The string is read as UTC and written back in India time, so the example prints
        // "2000-01-01 17:30:00".
        sdfUS.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = sdfUS.parse(utcTime);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        sdfUS.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // If parsing failed, date is still null when it is formatted here.
        return sdfUS.format(date);
    }

    /**
     * POSTs the geo id with an empty IP field to GetLocation; the reply fills the location text
     * and saves the birth city, country, geo id and time zone name to preferences.
     */
    public void fetchLocation(String geoId) {
        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put("GeoId", geoId);
            locationObject.put("IPAdress", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        com.android.volley.toolbox.JsonObjectRequest stationRequest = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "GetLocation", locationObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject stationObj = response.getJSONObject("GetLocationResult");
                    // The dialog is closed before the return value is read, so a reply missing
                    // that value still dismisses it.
                    hideProgress();
                    JSONObject value = stationObj.getJSONObject(AppConstants.returnValueTag);
                    // Shown as City,Country with no space after the comma.
                    locationTv.setText(value.getString("City") + "," + value.getString("Country"));
                    prefs.putProfileString("PROFILE_BIRTH_CITY", value.getString("City"));
                    prefs.putProfileString("PROFILE_BIRTH_COUNTRY", value.getString("Country"));
                    prefs.putProfileString("PROFILE_BIRTH_GID", value.getString("GeoId"));
                    prefs.putString("bs_timez_name", value.getString("TimeZoneName"));

                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure only the dialog is closed; the location text and saved birth place
                // are left unchanged.
                hideProgress();
            }

        });
        stationRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stationRequest);

    }

    /**
     * Adds a slide-out animation after the normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against the three views that register this listener in initViews and
        // onEvent.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // Passes the loaded model and the geo-id flag to the edit screen, then finishes this
            // activity, so the profile is not still on the back stack.
            case R.id.edit_icon_img:
                trackEvent(context, myAccountTitle, "Profile_Edit");
                Intent startProfileEditIntent = new Intent(this, UserProfileActivity.class);
                startProfileEditIntent.putExtra("hasEdit", true);
                startProfileEditIntent.putExtra("profile_model", profileModel);
                startProfileEditIntent.putExtra("isGeoiIdAvailable", hasGeoId);

                startActivity(startProfileEditIntent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
                break;
            // Unlike the edit path, this activity stays open under the change-password screen.
            case R.id.change_pass_img:
                trackEvent(context, myAccountTitle, "Change_Password");
                startActivity(new Intent(this, ChangePassActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        // context must be set before Preferences, initViews and any request, since they all read
        // it.
        context = this;
        // The connectivity receiver is registered only on API 24 and above; onDestroy unregisters
        // under the same test so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        prefs = new Preferences(context);
        sessionModel = new SessionModel();
        profileModel = new GetMyProfileModel();

        initViews();
        // Offline at start, the content is hidden behind the waiting view with no retry button,
        // and nothing is fetched until onEvent sees a connection.
        if (AppUtils.isNetworkConnected(context)) {
            fetchProfile();
        } else {
            netLayout.setVisibility(View.VISIBLE);
            waitingNetLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check must match the one in onCreate, since unregisterReceiver throws for a
        // receiver that was never registered.
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkChangeReceiver);
        }
        // Registration lives from the first onResume until here, so events can still arrive while
        // the activity is paused.
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);

    }

    /**
     * Acts only on the message matching this screen's name and only while the network view is
     * showing, so an event during normal display does not refetch.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("viewProfilectivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                boolean isNetConnected = AppUtils.isNetworkConnected(context);
                if (isNetConnected) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    // The edit icon is recoloured white, enabled and given its listener again,
                    // undoing the disabled state set by initViews when the screen opened offline.
                    Drawable normalDrawable = getResources().getDrawable(R.drawable.top_edit);
                    Drawable wrapDrawable = normalDrawable;
                    wrapDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    editIcon.setImageDrawable(wrapDrawable);
                    editIcon.setEnabled(true);
                    editIcon.setOnClickListener(this);
                    try {
                        fetchProfile();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The language is reapplied on each resume, before any text is set by later handlers.
        AppUtils.applyLanguage(this);

        // Records the same screen string that onEvent matches on.
        AppUtils.lastMessage = "viewProfilectivity";
        // The check prevents a second registration when onResume runs again.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }
}
