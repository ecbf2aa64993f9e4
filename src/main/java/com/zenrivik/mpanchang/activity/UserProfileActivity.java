/*
 * Collects a user's birth date and time, name, gender, marital status, family details and concern
 * check boxes, then posts them as JSON with a bearer token to either the create-profile or the
 * update-profile endpoint. Before each request, the form's date and time text is turned into a UTC
 * Julian day by julianDayFromLocal and julianDay. A birth time returned by the server goes back
 * through formatJulianDate into stored preferences. The integer action code (1 for create, 2 for
 * update) is passed through the submit methods, the retry views and refreshLogin, so a 401 or a
 * failed request resumes the same kind of submission. Timeouts from all three requests share one
 * retry counter, and network failures swap the form for an error layout whose retry button is
 * rebound on each failure.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.facebook.login.LoginManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.GetMyProfileModel;
import com.zenrivik.mpanchang.model.integers.IntegerMapStore;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ProfileStorage;
import com.zenrivik.mpanchang.util.TextSizeUtils;
import com.zenrivik.mpanchang.util.TimePicker;
import com.zenrivik.mpanchang.util.TimePickerDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row, picker field and button wired in initViews, and as the
 * check listener for all seven concern boxes; the view id picks the branch in onClick and
 * onCheckedChanged.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The birth date parts are static so the static DatePickerFragment can read and write them;
     * birthMonth is 1-based (January is 1), unlike Calendar.MONTH.
     */
    static int birthYear;
    static int birthMonth;
    static int birthDay;
    /**
     * Static for the same reason as the date parts; onResume re-binds it to the current instance's
     * view, and onDestroy clears it only while it still points at this instance's view.
     */
    private static TextView dobText;
    Spinner maritalSpinner;
    String[] genderLabels;
    /**
     * Concern ids 1 to 7 that are currently checked, in the order they were checked; sent as the
     * concerns JSON array.
     */
    ArrayList<Integer> selectedConcerns;
    ArrayList<String> concernLabels;
    CheckBox educationCheck;
    CheckBox childrenCheck;
    CheckBox healthCheck;
    CheckBox placeCheck;
    CheckBox marriageCheck;
    CheckBox loveCheck;
    CheckBox financeCheck;
    ProgressDialog progressDialog;
    /**
     * Never null after onCreate. Form values are carried under the getter and setter names as they
     * stand, for example the gender label through setPhone/getPhone and the marital label through
     * setCountry/getCountry.
     */
    GetMyProfileModel profile;
    /**
     * Set from the "hasEdit" extra. Together with an email value other than "0" it selects the
     * update endpoint; otherwise the create endpoint is used.
     */
    boolean editMode;
    /**
     * Set from the "comeFromprofile" extra; hides the name fields and skips name validation in
     * onContinueClicked.
     */
    boolean comeFromProfile;
    boolean geoIdAvailable;
    /**
     * Set from the "fromNotification" extra; after a successful submission the screen just
     * finishes instead of opening the next screen.
     */
    boolean fromNotification;
    Preferences prefs;
    ArrayAdapter genderAdapter;
    ArrayAdapter maritalAdapter;
    Button retryButton;
    LinearLayout spouseLayout;
    LinearLayout childrenLayout;
    /**
     * Keyed by concern label with value 1; toggleConcern adds or removes a key on each check
     * change, and the object is handed to ProfileStorage after a successful submission.
     */
    JSONObject profileJson;
    ArrayList<String> pendingItems;
    OneSignal oneSignal;
    IntegerMapStore concernCache;
    private int screenHeight;
    private int screenWidth;
    /**
     * gender is 1 or 2 and maritalStatus is 1 to 4; both are the 0-based spinner position plus
     * one, and both go into the request body.
     */
    private int gender;
    private int maritalStatus;
    private int birthHour;
    private int birthMinute;
    private int birthSecond;
    private int genderPosition;
    private int maritalPosition;
    /**
     * UTC Julian day of the form's birth date and time, refreshed by computeJulianDate just before
     * each submission.
     */
    private double julianDate;
    private RelativeLayout networkErrorLayout;
    private RelativeLayout waitingLayout;
    private ScrollView mainScroll;
    Context context;
    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText kidsEdit;
    EditText spouseEdit;
    TextView timeText;
    TextView birthPlaceText;
    TextView locationText;
    TextView educationText;
    TextView financeText;
    TextView childrenText;
    TextView healthText;
    TextView placeConcernText;
    TextView marriageText;
    TextView loveText;
    Spinner genderSpinner;
    private int kidCount = 0;
    /**
     * Counts timeouts across submitProfileUpdate, submitNewProfile and refreshLogin alike; it goes
     * back to 0 only when it reaches 3 and a retry view is shown.
     */
    private int retryCount = 0;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Set once the profile's concern ids have been applied to the check boxes, so later onResume
     * calls skip the restore loop.
     */
    private boolean concernsRestored;
    EventBus eventBus = EventBus.getDefault();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Body of the most recent update request; kept in a field so the update listeners can log it.
     */
    JSONObject requestJson = null;
    String savedFirstName = "";
    String savedLastName = "";
    String pendingText = "";


    /**
     * Takes the Julian day the server returns as text and converts it with formatJulianDate to an
     * Asia/Kolkata "yyy-MM-dd HH:mm:ss" string. It parses that string back and stores the date as
     * dd-MM-yyyy under basic_date and the time as HH:mm:ss under basic_time. The literal text
     * "null" skips everything and leaves the stored values unchanged. Example: "2451545.0" is
     * stored as 01-01-2000 and 17:30:00.
     */
    private void saveBirthTime(String birthTime) {
        if (!birthTime.equals("null")) {
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            Date dateLocal = null;
            try {
                // Parsing and formatting both use the device's default zone, so the stored
                // wall-clock values are the Kolkata ones whatever zone the device is in.
                dateLocal = dateTimeFormatter.parse(formatJulianDate(Double.parseDouble(birthTime)));
                SimpleDateFormat parsedFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                prefs.putBasic("basic_date", dateFormat.format(dateLocal));
                prefs.putBasic("basic_time", timeFormat.format(dateLocal));
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Flips whether concernName is present in profileJson: an absent key is added with value, and
     * a present key is removed whatever its value. Two calls with the same name leave profileJson
     * as it was, matching one check and one uncheck of a box.
     */
    private void toggleConcern(String concernName, int value) {
        if (!profileJson.has(concernName)) {
            try {
                profileJson.put(concernName, value);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            profileJson.remove(concernName);
        }
    }

    /**
     * Reads the local date and time in the device's default time zone, re-expresses the instant in
     * UTC and passes the UTC parts to julianDay. The numbers are joined without padding, for
     * example 2000-1-1 17:30:0, which the lenient parser accepts. With the device set to
     * Asia/Kolkata, 1 January 2000 17:30:00 becomes 2000-01-01 12:00:00 UTC and then 2451545.0. A
     * parse failure returns 0.
     */
    private double julianDayFromLocal(int day, int month, int year, int hour, int minute, int sec) {
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String localDateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + sec;
        Date dateLocal;
        try {
            dateLocal = dateTimeFormatter.parse(localDateStr);
            TimeZone utcZone = TimeZone.getTimeZone("UTC");
            // Switching the same formatter to UTC after parsing is what makes the later format
            // print the instant's UTC fields instead of the local ones.
            dateTimeFormatter.setTimeZone(utcZone);
            String dateStrUtc = dateTimeFormatter.format(dateLocal);

            // The UTC text is split back into numbers. Index 0 of the date part is the year, so
            // the arguments are reordered into julianDay's day, month, year order.
            String[] dateTimeArr = dateStrUtc.split(" ");
            String[] dateArr = dateTimeArr[0].split("-");
            String[] timeArr = dateTimeArr[1].split(":");
            return julianDay(Integer.parseInt(dateArr[2]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[0]), Integer.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]), Integer.parseInt(timeArr[2]));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Left-pads single-digit values with a zero: 7 gives "07", and 12 stays "12".
     */
    private static String twoDigits(int n) {
        return (n >= 10) ? Integer.toString(n) : String.format("0%s", Integer.toString(n));
    }

    /**
     * Built on the application context and reused by both submissions and by refreshLogin.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Sends the form to UpdateMyProfile. A birth place is required; without one, only a snackbar
     * is shown and nothing is sent. action is passed on to the retry views and to the
     * resubmissions so they call this method again. A 401 with the unauthorised message refreshes
     * the token, and refreshLogin(2) then resubmits here.
     */
    private void submitProfileUpdate(final int action) {

        if (birthPlaceText.getText().toString().length() == 0) {
            Snackbar.make(lastNameEdit, context.getString(R.string.IDS_Menu_Boy_Detail_7), Snackbar.LENGTH_SHORT).show();
        } else {
            // The Julian day must be computed before the body is built, because the body reads
            // julianDate.
            computeJulianDate();
            showProgress();
            // Built from the selected ids at call time; for example, after checking education and
            // then health it holds [1, 4].
            JSONArray concernArray = new JSONArray(selectedConcerns);
            try {
                requestJson = new JSONObject();
                // An empty kids field counts as 0 kids; any other text is parsed as an integer.
                if (kidsEdit.getText().toString().equals("")) {
                    kidCount = 0;
                } else {
                    kidCount = Integer.parseInt(kidsEdit.getText().toString());
                }

                requestJson.put(AppConstants.birthTimeKey, julianDate);
                requestJson.put(AppConstants.firstNameKey, firstNameEdit.getText().toString());
                requestJson.put(AppConstants.lastNameKey, lastNameEdit.getText().toString());
                requestJson.put(AppConstants.genderKey, gender);
                // The birth geo id comes from the stored profile preferences, not from the form;
                // the current geo id comes from the GEO_CODE preference.
                requestJson.put(AppConstants.birthGeoIdKey, prefs.getProfile("PROFILE_BIRTH_GID"));
                requestJson.put(AppConstants.currentGeoIdKey, prefs.getString("GEO_CODE"));
                requestJson.put(AppConstants.maritalStatusKey, maritalStatus);
                requestJson.put("SpouseName", spouseEdit.getText().toString());
                requestJson.put("KidCount", kidCount);
                requestJson.put(AppConstants.concernsKey, concernArray);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.baseUrl + "UpdateMyProfile", requestJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the time, the request body and the response through
                    // AppUtils.logIfEnabled into astrogurulogs.txt.
                    AppUtils.logIfEnabled("UpdateMyProfile susc " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost perameter :" + requestJson + " \n\n" + response.toString(), "astrogurulogs.txt");

                    hideProgress();
                    String errorMessage = "";
                    try {
                        // The server wraps its answer in UpdateMyProfileResult; ecTag holds the
                        // status code, and emailTag holds a message compared against the
                        // unauthorised text below.
                        JSONObject jsonObj = response.getJSONObject("UpdateMyProfileResult");
                        int status = jsonObj.getInt(AppConstants.ecTag);
                        if (jsonObj.has(AppConstants.emailTag)) {
                            errorMessage = jsonObj.getString(AppConstants.emailTag);
                        }
                        // Success needs both a return value and status 200. The profile's birth
                        // place values are copied into the basic ones, and the name is written to
                        // both stores, so basic and profile preferences agree after an update.
                        if (jsonObj.has(AppConstants.returnValueTag) && status == 200) {
                            JSONObject jsonObject = null;
                            Toast.makeText(context, "" + getString(R.string.IDS_update_profile), Toast.LENGTH_SHORT).show();
                            prefs.putBasic("basic_username", firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());
                            prefs.putProfile("PROFILE_FULL_NAME", firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());
                            prefs.putBasic("basic_city", prefs.getProfile("PROFILE_BIRTH_CITY"));
                            prefs.putBasic("basic_country", prefs.getProfile("PROFILE_BIRTH_COUNTRY"));
                            prefs.putBasic("basic_lat", prefs.getProfile("PROFILE_BIRTH_LAT"));
                            prefs.putBasic("basic_long", prefs.getProfile("PROFILE_BIRTH_LONG"));
                            prefs.putBasic("basic_geoid", prefs.getProfile("PROFILE_BIRTH_GID"));
                            prefs.putBasic("basic_state", prefs.getProfile("PROFILE_BIRTH_STATE"));
                            jsonObject = jsonObj.getJSONObject(AppConstants.returnValueTag);
                            if (jsonObject.has("Zodiac")) {
                                prefs.put("zodiac_sign", String.valueOf(jsonObject.get("Zodiac")));
                            }
                            // The returned BirthTime is a Julian day; saveBirthTime turns it into
                            // the stored date and time.
                            if (jsonObject.has("BirthTime")) {
                                saveBirthTime(jsonObject.getString("BirthTime"));
                            }
                            syncBasicProfile();
                            // When opened from a notification the screen only closes; otherwise
                            // the profile view is started first, and this activity finishes in
                            // both cases.
                            if (!fromNotification) {
                                startActivity(new Intent(UserProfileActivity.this, ViewProfileActivity.class));
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                            finish();
                        }
                        // A 401 with the unauthorised message starts a token refresh with action
                        // 2, which resubmits this update once the new token is stored.
                        if (errorMessage.equalsIgnoreCase(AppConstants.unauthorisedAccess) && status == 401) {
                            refreshLogin(2);
                        }


                    } catch (JSONException e) {

                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.logIfEnabled("UpdateMyProfile error " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\nPost perameter :" + requestJson + " \n\n" + error.toString(), "astrogurulogs.txt");

                    // The handling depends on connectivity. While connected, connection and server
                    // errors show the retry view, and a parse error also shows it and then
                    // returns. A timeout retries automatically, and any other error only hides the
                    // progress dialog.
                    if (AppUtils.isNetworkConnected(context)) {
                        if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            showRetryView(action);
                        } else if (error instanceof ServerError) {
                            networkErrorLayout.setVisibility(View.GONE);
                            mainScroll.setVisibility(View.VISIBLE);
                            showRetryView(action);
                        } else {
                            if (error instanceof ParseError) {
                                showRetryView(action);
                            }
                            if (!(error instanceof TimeoutError)) {
                                hideProgress();
                                return;
                            }

                            // With retryCount starting at 0, the first and second timeouts (1 and
                            // 2) resubmit at once. The third (3) resets the count and shows the
                            // retry view. The count is shared with the create and refresh
                            // requests.
                            retryCount++;
                            if (retryCount != 3) {
                                submitProfileUpdate(action);
                            } else {
                                retryCount = 0;
                                showRetryView(action);
                            }
                        }
                    } else {
                        // Offline, the form is hidden and the waiting view is shown without a
                        // retry button; onEvent resubmits when connectivity returns.
                        hideProgress();
                        mainScroll.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + prefs.getProfile("PROFILE_ACCESS_TOKEN"));
                    return headers;
                }
            };
            RequestQueue queue = getRequestQueue();
            // Volley's own retry policy applies inside each request, before any of the app-level
            // timeout retries above.
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
            queue.add(request);
        }
    }

    /**
     * Swaps the form for the error layout with a visible retry button. The button's listener is
     * replaced on every call, so it always resubmits with the action of the latest failure: 1
     * calls submitNewProfile, and anything else calls submitProfileUpdate. Without a connection, a
     * tap only shows a toast.
     */
    private void showRetryView(final int action) {
        hideProgress();
        networkErrorLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(context)) {
                    networkErrorLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    if (action == 1) {
                        submitNewProfile(1);
                    } else {
                        submitProfileUpdate(2);
                    }
                } else {
                    Toast.makeText(UserProfileActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the same layout as showRetryView, but the retry button repeats the token refresh rather
     * than the submission; a successful refresh resubmits by itself.
     */
    private void showLoginRetry(final int action) {
        hideProgress();
        networkErrorLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(context)) {
                    if (action == 1) {
                        refreshLogin(1);
                        return;
                    }
                    refreshLogin(2);
                    return;
                }
                Toast.makeText(UserProfileActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the form to CreateMyProfile with the same body fields as submitProfileUpdate, built
     * here in a local object. A birth place is required. On success it marks the user as logged in
     * and continues to Home, unless the screen was opened from a notification.
     */
    private void submitNewProfile(final int action) {
        if (birthPlaceText.getText().toString().length() == 0) {
            Snackbar.make(lastNameEdit, context.getString(R.string.IDS_Menu_Boy_Detail_7), Snackbar.LENGTH_SHORT).show();
        } else {
            showProgress();
            computeJulianDate();
            JSONArray concernArray = new JSONArray(selectedConcerns);
            // This local shadows the requestJson field, so the field still holds the last update
            // body.
            JSONObject requestJson = null;
            try {
                requestJson = new JSONObject();
                if (kidsEdit.getText().toString().equals("")) {
                    kidCount = 0;
                } else {
                    kidCount = Integer.parseInt(kidsEdit.getText().toString());

                }

                requestJson.put(AppConstants.birthTimeKey, julianDate);
                requestJson.put(AppConstants.firstNameKey, firstNameEdit.getText().toString());
                requestJson.put(AppConstants.lastNameKey, lastNameEdit.getText().toString());
                requestJson.put(AppConstants.genderKey, gender);
                requestJson.put(AppConstants.birthGeoIdKey, prefs.getProfile("PROFILE_BIRTH_GID"));
                requestJson.put(AppConstants.currentGeoIdKey, prefs.getString("GEO_CODE"));
                requestJson.put(AppConstants.maritalStatusKey, maritalStatus);
                requestJson.put("SpouseName", spouseEdit.getText().toString());
                requestJson.put("KidCount", kidCount);
                requestJson.put(AppConstants.concernsKey, concernArray);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.baseUrl + "CreateMyProfile", requestJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgress();
                    String errorMessage = "";
                    try {
                        JSONObject jsonObj = response.getJSONObject("CreateMyProfileResult");
                        int status = jsonObj.getInt(AppConstants.ecTag);
                        if (jsonObj.has(AppConstants.emailTag)) {
                            errorMessage = jsonObj.getString(AppConstants.emailTag);
                        }
                        // An access error code is shown as a toast, with its text from
                        // ErrorMessages, whether or not the request succeeded.
                        if (jsonObj.has(AppConstants.accessErrorTag)) {
                            Toast.makeText(context, "" + ErrorMessages.getErrorMessage(jsonObj.getInt(AppConstants.accessErrorTag), context), Toast.LENGTH_SHORT).show();
                        }
                        // Success needs a return value and status 200. The zodiac sign and birth
                        // time are stored, the login state is set with login_type 1, and the
                        // profile's birth place values are copied into the basic ones.
                        if (jsonObj.has(AppConstants.returnValueTag) && status == 200) {
                            JSONObject jsonObject = null;
                            jsonObject = jsonObj.getJSONObject(AppConstants.returnValueTag);
                            if (jsonObject.has("Zodiac")) {
                                prefs.put("zodiac_sign", String.valueOf(jsonObject.get("Zodiac")));
                            }
                            if (jsonObject.has("BirthTime")) {
                                saveBirthTime(jsonObject.getString("BirthTime"));
                            }
                            Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_create_profile), Toast.LENGTH_SHORT).show();
                            prefs.put("LOGIN_STAT", true);
                            prefs.putInt("login_type", 1);
                            prefs.putBasic("basic_username", firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());
                            prefs.putBasic("basic_city", prefs.getProfile("PROFILE_BIRTH_CITY"));
                            prefs.putBasic("basic_country", prefs.getProfile("PROFILE_BIRTH_COUNTRY"));
                            prefs.putBasic("basic_lat", prefs.getProfile("PROFILE_BIRTH_LAT"));
                            prefs.putBasic("basic_long", prefs.getProfile("PROFILE_BIRTH_LONG"));
                            prefs.putBasic("basic_geoid", prefs.getProfile("PROFILE_BIRTH_GID"));
                            prefs.putBasic("basic_state", prefs.getProfile("PROFILE_BIRTH_STATE"));
                            // From a notification the screen just closes; otherwise Home is
                            // started and this activity stays on the back stack. syncBasicProfile
                            // runs afterwards in both cases.
                            if (fromNotification) {
                                finish();
                            } else {
                                startActivity(new Intent(UserProfileActivity.this, Home.class));
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                            syncBasicProfile();
                        }
                        // A 401 with the unauthorised message refreshes the token with action 1,
                        // which resubmits the create request.
                        if (errorMessage.equalsIgnoreCase(AppConstants.unauthorisedAccess) && status == 401) {
                            refreshLogin(1);

                        }

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the same error routing as the update request; here timeouts resubmit
                    // the create request and count toward the shared retryCount.
                    if (AppUtils.isNetworkConnected(context)) {
                        if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            showRetryView(action);
                        } else if (error instanceof ServerError) {
                            networkErrorLayout.setVisibility(View.GONE);
                            mainScroll.setVisibility(View.VISIBLE);
                            showRetryView(action);
                        } else {
                            if (error instanceof ParseError) {
                                showRetryView(action);
                            }
                            if (!(error instanceof TimeoutError)) {
                                hideProgress();
                                return;
                            }

                            retryCount++;
                            if (retryCount != 3) {
                                submitNewProfile(action);
                            } else {
                                retryCount = 0;
                                showRetryView(action);
                            }
                        }
                    } else {
                        hideProgress();
                        mainScroll.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        waitingLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + prefs.getProfile("PROFILE_ACCESS_TOKEN"));
                    return headers;
                }
            };
            RequestQueue queue = getRequestQueue();
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
            queue.add(request);
        }
    }


    /**
     * Exchanges the stored refresh token for a new access token through LoginWithRefreshToken,
     * then resubmits by action: 1 creates, and anything else updates. If the answer carries access
     * error 8 with status 200, the user is logged out and sent to LoginActivity instead. Network
     * failures lead to showLoginRetry, whose button repeats this refresh.
     */
    private void refreshLogin(final int action) {
        showProgress();
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            requestJson.put(AppConstants.loginTypeKey, AppConstants.loginTypeValue);
            requestJson.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            requestJson.put(AppConstants.refreshTokenKey, prefs.getProfile("PROFILE_REFRESH_TOKEN"));
            requestJson.put(AppConstants.emptyValueKey, "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.baseUrl + "LoginWithRefreshToken", requestJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    JSONObject jsonObj = response.getJSONObject("LoginWithRefreshTokenResult");
                    // The status stays 0 when ecTag is missing, which fails both status-200 checks
                    // below.
                    int status = 0;
                    if (jsonObj.has(AppConstants.ecTag)) {
                        status = jsonObj.getInt(AppConstants.ecTag);
                    }
                    String errorMessage = "";
                    if (jsonObj.has(AppConstants.emailTag)) {
                        errorMessage = jsonObj.getString(AppConstants.emailTag);
                    }
                    // Access error 8 with status 200 logs the user out. login_type 2 also logs out
                    // of the LoginManager session, 3 signs out through Home.signOutGoogle, and any
                    // other type goes straight to LoginActivity. finishAffinity then closes this
                    // task's activities.
                    if (jsonObj.has(AppConstants.accessErrorTag)) {
                        if ((jsonObj.getInt(AppConstants.accessErrorTag) == 8) && status == 200) {
                            // The login type has to be read before it is reset
                            int loginType = prefs.getInt("login_type");
                            prefs.putInt("login_type", 0);
                            prefs.put("LOGIN_STAT", false);
                            if (loginType == 2) {
                                try {
                                    LoginManager.getInstance().logOut();
                                    startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
                                    finishAffinity();
                                } catch (Exception ex) {
                                    ThrowableExtension.printStackTrace(ex);
                                }
                            } else if (loginType == 3) {
                                try {
                                    Home.signOutGoogle();
                                    startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
                                    finishAffinity();
                                } catch (Exception ex) {
                                    ThrowableExtension.printStackTrace(ex);
                                }

                            } else {
                                startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
                                finishAffinity();
                            }
                        }
                    }

                    // The new access token is stored before resubmitting, so the resubmission's
                    // getHeaders sends it. If the return value has no access token, nothing is
                    // resubmitted.
                    if (jsonObj.has(AppConstants.returnValueTag) && status == 200) {
                        JSONObject jsonObj1 = jsonObj.getJSONObject(AppConstants.returnValueTag);
                        if (jsonObj1.has(AppConstants.accessTokenKey)) {
                            String returnedToken = jsonObj1.getString(AppConstants.accessTokenKey);
                            prefs.putProfile("PROFILE_ACCESS_TOKEN", returnedToken);
                            if (action == 1) {

                                submitNewProfile(1);
                            } else {
                                submitProfileUpdate(2);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response only hides the dialog; nothing is resubmitted.
                    ThrowableExtension.printStackTrace(e);
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mirrors the submission error routing, but failures lead to showLoginRetry, and
                // timeouts re-run the refresh with the shared retryCount.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showLoginRetry(action);
                    } else if (error instanceof ServerError) {
                        networkErrorLayout.setVisibility(View.GONE);
                        mainScroll.setVisibility(View.VISIBLE);
                        showLoginRetry(action);
                    } else {
                        if (error instanceof ParseError) {
                            showLoginRetry(action);
                        }
                        if (!(error instanceof TimeoutError)) {
                            hideProgress();
                            return;
                        }
                        retryCount++;
                        if (retryCount != 3) {
                            refreshLogin(action);
                        } else {
                            retryCount = 0;
                            showLoginRetry(action);
                        }
                    }
                } else {
                    hideProgress();
                    mainScroll.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        RequestQueue queue = getRequestQueue();
        request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        queue.add(request);
    }

    /**
     * Adds chId if it is absent, otherwise removes it. The index is looked up first because remove
     * with an int argument removes by position; passing chId directly would remove the element at
     * index chId.
     */
    private void toggleSelectedConcern(int chId) {
        if (!selectedConcerns.contains(chId)) {
            selectedConcerns.add(chId);
        } else {
            int pos = selectedConcerns.indexOf(chId);
            selectedConcerns.remove(pos);
        }
    }

    /**
     * A static nested class, so it holds no reference to the activity and reaches the birth date
     * and dobText only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Opens on today's date at first; updateDate below then moves it to the current birth
            // fields.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 3, this, year, month, day);
            // The earliest selectable date is 1 January 1800 (Calendar.MONTH 0 is January),
            // keeping today's time of day. The latest is now, so future dates can't be picked.
            int mMaxYear = 1800, mMaxMonth = 0, mMaxDay = 1;
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mMaxYear);
            calendar.set(Calendar.MONTH, mMaxMonth);
            calendar.set(Calendar.DAY_OF_MONTH, mMaxDay);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            Calendar calendar2 = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendar2.getTimeInMillis());
            // setCalendarViewShown exists from API 11, so it is only called on those versions.
            if (Build.VERSION.SDK_INT >= 11) {
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
            }
            datePickerDialog.getDatePicker().setVerticalScrollBarEnabled(true);
            // birthMonth is 1-based while the picker's month is 0-based, hence the minus one.
            datePickerDialog.updateDate(birthYear, birthMonth - 1, birthDay);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int yr, int month, int day) {
            birthYear = yr;
            birthMonth = month + 1;
            birthDay = day;
            dobText.setText(twoDigits(birthDay) + "-" + twoDigits(birthMonth) + "-" + birthYear);
        }
    }

    /**
     * Binds views, adapters and listeners, and seeds the birth time and date from the profile or
     * from the clock. It reads editMode, comeFromProfile and profile, so onCreate must set them
     * first. selectedConcerns is created at the end, and it must exist before onResume restores
     * the check boxes, since each setChecked there adds to it.
     */
    private void initViews() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The button text size is 3.1% of the screen height, for example 59 px on a 1920 px tall
        // screen, passed through TextSizeUtils.fitTextSize.
        int textSize = (int) (screenHeight * 3.1f / 100.0f);
        mainScroll = (ScrollView) findViewById(R.id.main_layout);
        genderSpinner = (Spinner) findViewById(R.id.spinner_gender);
        maritalSpinner = (Spinner) findViewById(R.id.spinner_marital_status);
        // Spinner order matters: gender positions 0 and 1 map to 1 and 2, and marital positions 0
        // to 3 map to 1 to 4 in the listeners below.
        genderLabels = new String[]{context.getString(R.string.IDS_male), context.getString(R.string.IDS_female)};
        String[] maritalStatuses = new String[]{context.getString(R.string.IDS_single), context.getString(R.string.IDS_married), context.getString(R.string.IDS_divorced), context.getString(R.string.IDS_widow)};
        genderAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, genderLabels);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        maritalAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, maritalStatuses);
        maritalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maritalSpinner.setAdapter(maritalAdapter);
        networkErrorLayout = (RelativeLayout) findViewById(R.id.net_layout);
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        childrenLayout = (LinearLayout) findViewById(R.id.children_layout);
        spouseLayout = (LinearLayout) findViewById(R.id.spouse_layout);
        retryButton = (Button) findViewById(R.id.retry_net);
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        LinearLayout nameFieldLayout = (LinearLayout) findViewById(R.id.name_field_layout);
        // When opened from the profile screen, both name layouts are hidden.
        if (comeFromProfile) {
            nameLayout.setVisibility(View.GONE);
            nameFieldLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
            nameFieldLayout.setVisibility(View.VISIBLE);
        }
        locationText = (TextView) findViewById(R.id.vp_location_tv);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_button);
        back.setOnClickListener(this);
        RelativeLayout eduArea = (RelativeLayout) findViewById(R.id.education_rl);
        RelativeLayout financeArea = (RelativeLayout) findViewById(R.id.finance_rl);
        RelativeLayout childArea = (RelativeLayout) findViewById(R.id.children_rl);
        RelativeLayout healthArea = (RelativeLayout) findViewById(R.id.health_rl);
        RelativeLayout placeArea = (RelativeLayout) findViewById(R.id.place_rl);
        RelativeLayout marriageArea = (RelativeLayout) findViewById(R.id.marriage_rl);
        RelativeLayout loveArea = (RelativeLayout) findViewById(R.id.love_rl);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setText(editMode ? context.getResources().getString(R.string.IDS_edit_profile) : context.getResources().getString(R.string.IDS_profile));
        dobText = (TextView) findViewById(R.id.profile_dob_edt);
        timeText = (TextView) findViewById(R.id.profile_time_edt);
        firstNameEdit = (EditText) findViewById(R.id.profile_fname_edt);
        lastNameEdit = (EditText) findViewById(R.id.profile_lname_edt);
        kidsEdit = (EditText) findViewById(R.id.profile_kids_edt);
        birthPlaceText = (TextView) findViewById(R.id.profile_place_tv);
        spouseEdit = (EditText) findViewById(R.id.profile_spouse_edt);
        educationCheck = (CheckBox) findViewById(R.id.education_chk);
        financeCheck = (CheckBox) findViewById(R.id.finance_chk);
        childrenCheck = (CheckBox) findViewById(R.id.children_chk);
        healthCheck = (CheckBox) findViewById(R.id.health_chk);
        placeCheck = (CheckBox) findViewById(R.id.place_chk);
        marriageCheck = (CheckBox) findViewById(R.id.marriage_chk);
        loveCheck = (CheckBox) findViewById(R.id.love_chk);
        Button continueBtn = (Button) findViewById(R.id.profile_continue_btn);
        continueBtn.setOnClickListener(this);
        eduArea.setOnClickListener(this);
        financeArea.setOnClickListener(this);
        childArea.setOnClickListener(this);
        healthArea.setOnClickListener(this);
        placeArea.setOnClickListener(this);
        marriageArea.setOnClickListener(this);
        loveArea.setOnClickListener(this);
        dobText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        birthPlaceText.setOnClickListener(this);
        educationCheck.setOnCheckedChangeListener(this);
        healthCheck.setOnCheckedChangeListener(this);
        childrenCheck.setOnCheckedChangeListener(this);
        placeCheck.setOnCheckedChangeListener(this);
        marriageCheck.setOnCheckedChangeListener(this);
        loveCheck.setOnCheckedChangeListener(this);
        financeCheck.setOnCheckedChangeListener(this);
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(continueBtn.getTypeface(), textSize));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) (screenWidth / 1.1), screenHeight / 16);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (screenWidth / 1.1) / 3, screenHeight / 16, 3);
        btnParams.setMargins(0, screenHeight / 40, 0, 0);
        lparams.setMargins(screenHeight / 90, screenHeight / 40, 0, 0);
        lparams.gravity = Gravity.START;
        // Gender is the position plus one. The chosen label is kept in profile via setPhone, and
        // onResume looks that label up in the adapter again to restore the selection.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        gender = 1;
                        profile.setPhone(parent.getSelectedItem().toString());
                        break;
                    case 1:
                        profile.setPhone(parent.getSelectedItem().toString());
                        gender = 2;
                        break;
                    default:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Marital status is the position plus one, and only the first entry hides the spouse
        // field. The label is kept via setCountry so onResume can reselect it.
        maritalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        maritalStatus = 1;
                        profile.setCountry(parent.getSelectedItem().toString());
                        spouseLayout.setVisibility(View.GONE);
                        return;
                    case 1:
                        maritalStatus = 2;
                        profile.setCountry(parent.getSelectedItem().toString());
                        spouseLayout.setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        maritalStatus = 3;
                        profile.setCountry(parent.getSelectedItem().toString());
                        spouseLayout.setVisibility(View.VISIBLE);
                        return;
                    case 3:
                        maritalStatus = 4;
                        profile.setCountry(parent.getSelectedItem().toString());
                        spouseLayout.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Calendar c = Calendar.getInstance();
        // profile is never null here, since onCreate creates an empty one. Its time string must be
        // HH:mm:ss and its date string dd-MM-yyyy, because both are split and parsed into the
        // birth fields.
        if (profile != null) {
            if (profile.getFullName() == null) {
                // Without a stored time, the current clock time is used and shown padded, for
                // example 09:05:07.
                birthHour = c.get(Calendar.HOUR_OF_DAY);
                birthMinute = c.get(Calendar.MINUTE);
                birthSecond = c.get(Calendar.SECOND);
                timeText.setText(twoDigits(birthHour) + ":" + twoDigits(birthMinute) + ":" + twoDigits(birthSecond));
            } else {
                timeText.setText(profile.getFullName());
                String[] splitTime = timeText.getText().toString().split(":");
                birthHour = Integer.parseInt(splitTime[0]);
                birthMinute = Integer.parseInt(splitTime[1]);
                birthSecond = Integer.parseInt(splitTime[2]);
            }
            if (profile.getBirthDate() == null) {
                // Without a stored date, today is used, with the month converted to 1-based.
                birthYear = c.get(Calendar.YEAR);
                birthMonth = c.get(Calendar.MONTH) + 1;
                birthDay = c.get(Calendar.DAY_OF_MONTH);
                dobText.setText(twoDigits(birthDay) + "-" + twoDigits(birthMonth) + "-" + birthYear);
            } else {
                dobText.setText("" + profile.getBirthDate());

                String[] splitDate = dobText.getText().toString().split("-");
                birthYear = Integer.parseInt(splitDate[2]);
                birthMonth = Integer.parseInt(splitDate[1]);
                birthDay = Integer.parseInt(splitDate[0]);
            }
        }
        selectedConcerns = new ArrayList<>();
        concernLabels = new ArrayList<>();
    }

    /**
     * Parses the shown date (dd-MM-yyyy) and time (HH:mm:ss) and stores their Julian day; the text
     * must be in those formats, which the pickers and onResume write. Example: 01-01-2000 and
     * 17:30:00 on a device in Asia/Kolkata give 2451545.0.
     */
    private void computeJulianDate() {
        String[] splitDate = dobText.getText().toString().split("-");
        String[] splitTime = timeText.getText().toString().split(":");
        julianDate = julianDayFromLocal(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]), Integer.parseInt(splitDate[2]), Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), Integer.parseInt(splitTime[2]));
    }

    /**
     * Opens the app's own picker with seconds in 24-hour mode, starting at the current birth
     * fields, and writes the choice back to them and to timeText.
     */
    private void showTimePicker() {
        new TimePickerDialog(context, R.style.AlertDialogCustom, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                birthHour = hourOfDay;
                birthMinute = minute;
                birthSecond = seconds;
                timeText.setText(twoDigits(birthHour) + ":" + twoDigits(birthMinute) + ":" + twoDigits(birthSecond));
            }
        }, birthHour, birthMinute, birthSecond, true) {
        }.show();
    }

    /**
     * Checks the names only when the name fields are shown, then picks the endpoint: update when
     * in edit mode and the profile's email value is not "0", create otherwise. Offline, the
     * waiting view replaces the form and nothing is sent until onEvent sees the connection return.
     */
    private void onContinueClicked() {
        if (!comeFromProfile) {
            if (firstNameEdit.getText().toString().length() == 0) {
                Snackbar.make(firstNameEdit, context.getString(R.string.IDS_signup_fname), Snackbar.LENGTH_SHORT).show();
                return;
            } else if (lastNameEdit.getText().toString().length() == 0) {
                Snackbar.make(lastNameEdit, context.getString(R.string.IDS_signup_lname), Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        if (AppUtils.isNetworkConnected(context)) {
            if (editMode && !profile.getEmail().equals("0")) {
                submitProfileUpdate(2);
            } else {
                submitNewProfile(1);
            }
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            mainScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Hands profileJson, which holds the checked concern labels, to ProfileStorage.
     */
    private void syncBasicProfile() {
        new ProfileStorage().save(profileJson);
    }

    /**
     * Reuses an existing dialog or builds a new one, and shows it only while the activity is not
     * finishing. Any exception here is logged and swallowed, so the caller goes on to send its
     * request.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this.context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(this.context.getString(R.string.please_wait));
            if (!((Activity) this.context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e2) {
            ThrowableExtension.printStackTrace(e2);
        }
    }

    /**
     * Drops the dialog after dismissing it, so the next showProgress builds a fresh one; a dialog
     * that is not showing is left as it is.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Julian day of the given UTC date and time.
    public double julianDay(int d, int m, int y, int hr, int min, int sec) {
        // c is positive for dates from March 1900 on and negative before that. It always has a .5
        // fraction, so it is never 0, and the term c * 0.5 / |c| is +0.5 or -0.5. Example for 1
        // January 2000 12:00: 734000 - 3500 + 30 + 1 + 0.5 + 1721013.5 - 0.5 + 0.5 = 2451545.0.
        double c = 100.0d * y + m - 190002.5d;
        return 367.0d * y - Math.floor((y + Math.floor((m + 9.0d) / 12.0d)) * 7.0d / 4.0d) + Math.floor(m * 275.0d / 9.0d) + d + (hr + (min + sec / 60.0d) / 60.0d) / 24.0d + 1721013.5d - c * 0.5d / Math.abs(c) + 0.5d;
    }

    // Converts a Julian day into a "yyy-MM-dd HH:mm:ss" string in Indian time.
    public String formatJulianDate(double julianDate) {
        // Adding 0.5 moves the day boundary from noon to midnight, so Z becomes the whole day
        // number and F the fraction of the day since midnight. For 2451545.0, Z is 2451545 and F
        // is 0.5.
        julianDate += 0.5d;


        int Z = (int) julianDate;
        double F = julianDate - ((double) Z);
        double A;
        // For Z at or above 2299161 the alpha correction is added; below it, A is Z itself. With Z
        // = 2451545, alpha is 15 and A is 2451545 + 1 + 15 - 3 = 2451558.
        if (Z >= 2299161) {
            int alpha = (int) ((((double) Z) - 1867216.25d) / 36524.25d);
            A = (double) ((Z + 1) + (alpha - ((int) (((double) alpha) / 4.0d))));

        } else {
            A = (double) Z;

        }
        // Continuing the example, B = 2453082 gives C = 6715, D = 2452653 and E = 14, so day = 429
        // - 428 + 0.5 = 1.5.
        double B = A + 1524.0d;
        int C = (int) ((B - 122.1d) / 365.25d);
        int D = (int) (((double) C) * 365.25d);
        int E = (int) (((double) (B - ((double) D))) / 30.6001d);
        double day = ((B - ((double) D)) - ((double) ((int) (30.6001d * ((double) E))))) + F;
        int i = (int) day;
        // Each name holds one unit larger than it says: hour is the day fraction in hours, min its
        // whole hours, sec the leftover minutes and s the whole minutes. The seconds are computed
        // inline in the string below. For day 1.5: hour 12.0, min 12, s 0.
        double hour = ((day - ((double) i)) * 24.0d);
        int min = (int) hour;
        double sec = (hour - ((double) min)) * 60.0d;
        int s = (int) sec;
        int month;
        // E below 13.5 gives month E - 1, otherwise E - 13. A month of 1 or 2 takes the year C -
        // 4715 instead of C - 4716, so E = 14 gives month 1 and year 6715 - 4715 = 2000.
        if (((double) E) < 13.5d) {
            month = E - 1;
        } else {
            month = E - 13;
        }
        int year;
        if (month > 2.5d) {
            year = C - 4716;
        } else {
            year = C - 4715;
        }

        // The parts are joined unpadded (2000-1-1 12:0:0), read as UTC and reformatted in
        // Asia/Kolkata, so 2451545.0 returns 2000-01-01 17:30:00.
        String date = year + "-" + month + "-" + i + " " + min + ":" + s + ":" + ((int) ((sec - ((double) s)) * 60.0d));
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        dateTimeFormatter.setTimeZone(utcZone);
        Date dateDate = null;
        try {
            dateDate = dateTimeFormatter.parse(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        TimeZone indianTIme = TimeZone.getTimeZone("Asia/Kolkata");
        dateTimeFormatter.setTimeZone(indianTIme);
        return dateTimeFormatter.format(dateDate);

    }


    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Loads the concern id-to-label map from the UserConcerns object at priceListUrl. Gson turns
     * the object's string keys into Integer keys, so {"1":"x"} gives key 1. Any exception is
     * logged, and error responses are ignored, leaving onCheckedChanged on its English default
     * labels.
     */
    public void fetchConcernList() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConstants.priceListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        HashMap<Integer, String> map = null;
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.getJSONObject("UserConcerns");
                            Type concernType = new TypeToken<HashMap<Integer, String>>() {
                            }.getType();
                            map = gson.fromJson(jsonObject.toString(), concernType);
                            IntegerMapStore.getInstance().setMap(map);
                            // concernCache is assigned in onCreate before this request is sent, so
                            // it is set when the response arrives.
                            concernCache.setMap(map);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Uses a 20 second timeout and a new queue of its own rather than the one from
        // getRequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        RequestQueue queue = Volley.newRequestQueue(this.context);
        queue.add(request);
    }

    /**
     * Resets Astromux.appKey to "0" after the default back handling and plays the reverse slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Astromux.appKey = "0";
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);

    }

    /**
     * Each box has a fixed concern id, from 1 (education) to 7 (love), matching the restore switch
     * in onResume. The id is toggled in selectedConcerns and the label in profileJson, using the
     * label from concernCache once its map is loaded and an English default before that. Fires for
     * direct taps, for row clicks via performClick and for the setChecked calls in onResume.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        int i = view.getId();


        switch (i) {
            case R.id.education_chk:
                toggleSelectedConcern(1);
                String labelEdu = "Education";
                if (concernCache.getMap() != null) {
                    labelEdu = (String) concernCache.getMap().get(1);
                }
                toggleConcern(labelEdu, 1);

                break;
            case R.id.finance_chk:
                toggleSelectedConcern(2);
                String labelFin = "Finance";
                if (concernCache.getMap() != null) {
                    labelFin = (String) concernCache.getMap().get(2);
                }
                toggleConcern(labelFin, 1);
                break;
            case R.id.children_chk:
                toggleSelectedConcern(3);
                String labelChil = "Children";
                if (concernCache.getMap() != null) {
                    labelChil = (String) concernCache.getMap().get(3);
                }
                toggleConcern(labelChil, 1);
                break;
            case R.id.health_chk:
                toggleSelectedConcern(4);
                String labelHealth = "Health";
                if (concernCache.getMap() != null) {
                    labelHealth = (String) concernCache.getMap().get(4);
                }
                toggleConcern(labelHealth, 1);
                break;
            case R.id.place_chk:
                toggleSelectedConcern(5);
                String labelPlace = "Place";
                if (concernCache.getMap() != null) {
                    labelPlace = (String) concernCache.getMap().get(5);
                }
                toggleConcern(labelPlace, 1);
                break;
            case R.id.marriage_chk:
                toggleSelectedConcern(6);
                String labelMarry = "Marriage";
                if (concernCache.getMap() != null) {
                    labelMarry = (String) concernCache.getMap().get(6);
                }
                toggleConcern(labelMarry, 1);
                break;
            case R.id.love_chk:
                toggleSelectedConcern(7);
                String labelLove = "Love";
                if (concernCache.getMap() != null) {
                    labelLove = (String) concernCache.getMap().get(7);
                }
                toggleConcern(labelLove, 1);
                break;
        }
    }

    /**
     * Row clicks toggle their check box through performClick, which fires onCheckedChanged, then
     * set bold or normal text from the new checked state. The date, time and place fields open
     * their pickers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                return;
            case R.id.children_rl:
                childrenCheck.performClick();
                if (childrenCheck.isChecked()) {
                    childrenText.setTypeface(null, Typeface.BOLD);

                } else {
                    childrenText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.education_rl:
                educationCheck.performClick();
                if (educationCheck.isChecked()) {
                    educationText.setTypeface(null, Typeface.BOLD);

                } else {
                    educationText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.finance_rl:
                financeCheck.performClick();
                if (financeCheck.isChecked()) {
                    financeText.setTypeface(null, Typeface.BOLD);

                } else {
                    financeText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.health_rl:
                healthCheck.performClick();
                if (healthCheck.isChecked()) {
                    healthText.setTypeface(null, Typeface.BOLD);

                } else {
                    healthText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.love_rl:
                loveCheck.performClick();
                if (loveCheck.isChecked()) {
                    loveText.setTypeface(null, Typeface.BOLD);

                } else {
                    loveText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.marriage_rl:
                marriageCheck.performClick();
                if (marriageCheck.isChecked()) {
                    marriageText.setTypeface(null, Typeface.BOLD);

                } else {
                    marriageText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.place_rl:
                placeCheck.performClick();
                if (placeCheck.isChecked()) {
                    placeConcernText.setTypeface(null, Typeface.BOLD);

                } else {
                    placeConcernText.setTypeface(null, Typeface.NORMAL);
                }
                return;
            case R.id.profile_continue_btn:
                onContinueClicked();
                return;
            case R.id.profile_dob_edt:
                new DatePickerFragment().show(getSupportFragmentManager(), "Date Picker");
                return;
            case R.id.profile_place_tv:
                // On return, onResume reads the PROFILE_BIRTH_* preferences to fill in the birth
                // place.
                startActivity(new Intent(this, KundliLocationActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                AppNavigator.getInstance().navigateTo(7);
                return;
            case R.id.profile_time_edt:
                showTimePicker();
                return;
            default:
                return;
        }

    }

    /**
     * Order matters: prefs, the extras and profile must be set before initViews, which reads them.
     * From Android N (API 24) the connectivity receiver is registered at runtime, where manifest
     * receivers no longer get CONNECTIVITY_CHANGE, and onDestroy unregisters it under the same
     * check. The concern labels are fetched only when no map is stored yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        prefs = new Preferences(context);
        // Without extras every flag stays false and profile is a new, empty one, which means
        // create mode with the name fields shown.
        if (getIntent().getExtras() != null) {
            editMode = getIntent().getExtras().getBoolean("hasEdit");
            fromNotification = getIntent().getExtras().getBoolean("fromNotification");
            comeFromProfile = getIntent().getExtras().getBoolean("comeFromprofile");
            geoIdAvailable = getIntent().getExtras().getBoolean("isGeoiIdAvailable");
            profile = (GetMyProfileModel) getIntent().getSerializableExtra("profile_model");
        }
        if (profile == null)
            profile = new GetMyProfileModel();
        // profileJson starts empty on each creation, so only concern changes made on this screen
        // (including the restore in onResume) reach ProfileStorage.
        profileJson = new JSONObject();
        pendingItems = new ArrayList<>();
        oneSignal = new OneSignal();
        initViews();
        concernCache = IntegerMapStore.getInstance();
        if (concernCache.getMap() == null) {
            fetchConcernList();
        }
    }


    /**
     * Undoes the registrations from onCreate and onResume and stops the shared queue. The static
     * dobText is cleared only if it is still this instance's view, since another instance may
     * already have taken it in its own onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (dobText == findViewById(R.id.profile_dob_edt)) {
            dobText = null;
        }
    }


    // Resubmits the profile when the connection comes back while the network error view is shown.
    @Subscribe
    public void onEvent(String string) {
        // Only the "userProfileActivity" message, the value onResume sets as AppUtils.lastMessage,
        // is handled. The form is resubmitted only when the error layout is visible and the device
        // is connected, choosing update or create the same way onContinueClicked does.
        if (string.equalsIgnoreCase("userProfileActivity")) {
            if ((networkErrorLayout.getVisibility() == View.VISIBLE) && AppUtils.isNetworkConnected(context)) {
                networkErrorLayout.setVisibility(View.GONE);
                mainScroll.setVisibility(View.VISIBLE);
                try {
                    if (editMode && !profile.getEmail().equals("0")) {
                        submitProfileUpdate(2);
                    } else {
                        submitNewProfile(1);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }
    }

    /**
     * Re-binds the static dobText, registers for EventBus messages, fills the birth place from
     * preferences and restores form values from profile. Each time the screen comes back, such as
     * from the place picker, the concern labels are looked up again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dobText = (TextView) findViewById(R.id.profile_dob_edt);
        AppUtils.lastMessage = "userProfileActivity";
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The city is shown only when the city, geo id, latitude and longitude are all stored.
        if (prefs.getProfile("PROFILE_BIRTH_CITY") != null && prefs.getProfile("PROFILE_BIRTH_GID") != null && prefs.getProfile("PROFILE_BIRTH_LAT") != null && prefs.getProfile("PROFILE_BIRTH_LONG") != null) {
            birthPlaceText.setText(prefs.getProfile("PROFILE_BIRTH_CITY"));
        }
        educationText = (TextView) findViewById(R.id.ed_chk_tv);
        financeText = (TextView) findViewById(R.id.fin_chk_tv);
        childrenText = (TextView) findViewById(R.id.chi_chk_tv);
        healthText = (TextView) findViewById(R.id.health_chk_tv);
        placeConcernText = (TextView) findViewById(R.id.place_chk_tv);
        marriageText = (TextView) findViewById(R.id.marriage_chk_tv);
        loveText = (TextView) findViewById(R.id.love_chk_tv);
        if (profile != null) {
            if (profile.getGender() != null) {
                savedFirstName = profile.getGender();
                savedFirstName = firstNameEdit.getText().toString().trim();
                // The field's current text wins; profile's value is used only while the field is
                // blank, so typed names survive a trip to the place picker.
                firstNameEdit.setText(savedFirstName.equals("") ? profile.getGender() : savedFirstName);
            }
            if (profile.getCity() != null) {
                savedLastName = profile.getCity();
                savedLastName = lastNameEdit.getText().toString().trim();
                lastNameEdit.setText(savedLastName.equals("") ? profile.getCity() : savedLastName);
            }
            // Kids and spouse follow the same rule: they are filled from profile only while the
            // field is empty.
            if (profile.getPhoto() != null && kidsEdit.getText().toString().trim().equals("")) {
                kidsEdit.setText("" + profile.getPhoto());
            }
            if (profile.getState() != null && spouseEdit.getText().toString().trim().equals("")) {
                spouseEdit.setText("" + profile.getState());
            }
            if (profile.getFullName() != null) {
                timeText.setText("" + profile.getFullName());
            }
            if (profile.getBirthDate() != null) {
                dobText.setText("" + profile.getBirthDate());
            }

            // Runs once per activity. Each setChecked(true) that changes a box fires
            // onCheckedChanged, which adds the id to selectedConcerns and the label to
            // profileJson, so restored concerns are part of the next request.
            if (!concernsRestored && profile.getRelatedIds() != null && profile.getRelatedIds().size() > 0) {
                concernsRestored = true;
                for (int i = 0; i < profile.getRelatedIds().size(); i++) {
                    switch ((Integer) profile.getRelatedIds().get(i)) {
                        case 1:
                            educationCheck.setChecked(true);
                            educationText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 2:
                            financeCheck.setChecked(true);
                            financeText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 3:
                            childrenCheck.setChecked(true);
                            childrenText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 4:
                            healthCheck.setChecked(true);
                            healthText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 5:
                            placeCheck.setChecked(true);
                            placeConcernText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 6:
                            marriageCheck.setChecked(true);
                            marriageText.setTypeface(null, Typeface.BOLD);
                            break;
                        case 7:
                            loveCheck.setChecked(true);
                            loveText.setTypeface(null, Typeface.BOLD);
                            break;
                    }

                }

            }
            // The stored labels are looked up in the adapters to restore the spinner positions; a
            // position change then fires the spinner listeners that set gender and maritalStatus.
            if (profile.getPhone() != null) {
                genderPosition = genderAdapter.getPosition(profile.getPhone());
                genderSpinner.setSelection(genderPosition);
            }
            if (profile.getCountry() != null) {
                maritalPosition = maritalAdapter.getPosition(profile.getCountry());
                maritalSpinner.setSelection(maritalPosition);
            }
        }


        // The birth fields, not the profile strings set above, decide the final text, so values
        // picked in the time or date dialog survive a resume.
        timeText.setText(twoDigits(birthHour) + ":" + twoDigits(birthMinute) + ":" + twoDigits(birthSecond));

        dobText.setText(twoDigits(birthDay) + "-" + twoDigits(birthMonth) + "-" + birthYear);
    }

    /**
     * Hides the keyboard whenever the screen leaves view, for example when the place picker opens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }
}
