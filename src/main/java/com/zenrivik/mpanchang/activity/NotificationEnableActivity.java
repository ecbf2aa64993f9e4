/*
 * Shows a three-page auto-scrolling horoscope preview with dot indicators and lets the user tick
 * up to seven concern rows. On Continue, registered users have their profile posted to the
 * CreateMyProfile service; other users have it stored locally and are sent to the login screen.
 * The request turns the birth date and time into a UTC Julian day and sends it with the selected
 * concern ids and a bearer token. A successful reply is persisted in Preferences before the
 * activity leaves. A 401 unauthorised reply runs LoginWithRefreshToken, which stores a new token
 * and calls createProfile again. Network failures swap the main layout for an error layout whose
 * retry button, or a connectivity event delivered through EventBus, restarts the request.
 */
package com.zenrivik.mpanchang.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.login.LoginManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.adapter.HoroscopePagerAdapter;
import com.zenrivik.mpanchang.model.ProfilePojo;
import com.zenrivik.mpanchang.model.integers.IntegerMapStore;
import com.zenrivik.mpanchang.model.mangaldoshresultmodel.DailyHoroscope;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ProfileStorage;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change, click and checkbox listener, so onPageSelected, onClick and
 * onCheckedChanged dispatch on the page index or the view id.
 */
public class NotificationEnableActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView loveText, marriageText, dynamicContentText;
    Context context;
    Button continueButton;
    Button retryButton;
    ObjectAnimator fadeAnimator;
    ProgressDialog progressDialog;
    ProfilePojo profile;
    DailyHoroscope dailyHoroscope;
    Preferences prefs;
    CheckBox educationCheck, childrenCheck, healthCheck, placeCheck,
            marriageCheck, loveCheck, financeCheck;
    TextView educationText, financeText, childrenText, healthText, placeText;
    /**
     * Holds one key per ticked concern, named by the concern label with the value 1. toggleSetting
     * adds and removes keys, and saveSettings hands the object to ProfileStorage after a
     * successful CreateMyProfile reply.
     */
    JSONObject notificationSettings;
    /**
     * Concern ids from 1 to 7 in the order they were ticked. Unticking removes the id, and
     * Continue copies the list into the profile with setMatches.
     */
    ArrayList<Integer> selectedConcerns;
    ArrayList<String> concernNames;
    SwitchCompat notifySwitch;
    OneSignal oneSignal;
    /**
     * Assigned from IntegerMapStore.getInstance() in onCreate. While its map is null, the checkbox
     * handler falls back to built-in English labels.
     */
    IntegerMapStore concernCache;
    /**
     * Milliseconds between auto-scroll steps, so the three preview pages appear 2000 ms apart.
     */
    int autoScrollDelay = 2000;
    /**
     * Index of the next page the auto-scroll task shows. Only that task advances it, so a manual
     * swipe does not change where auto-scrolling continues.
     */
    int currentPage = 0;
    /**
     * Created when the activity is constructed and bound to that thread's looper; the auto-scroll
     * task is posted to it repeatedly.
     */
    Handler handler = new Handler();
    Runnable autoScrollTask;
    EventBus eventBus = EventBus.getDefault();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Kept as a field rather than a local so the createProfile response listener can log the exact
     * body that was posted.
     */
    JSONObject requestBody = null;
    ViewPager viewPager;
    private HoroscopePagerAdapter pagerAdapter;
    private LinearLayout dotsContainer, mainLayout;
    private int dotCount;
    private ImageView[] dots;
    private String enableNotificationText;
    private RelativeLayout noNetLayout, waitingLayout;
    /**
     * Counts timeouts for both createProfile and loginWithRefreshToken together. It is reset to 0
     * only when it reaches 3, so timeouts from either request add up.
     */
    private int retryCount;
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use only. onDestroy stops it only if it was ever created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Sends an analytics event through AppUtils; callers in this activity pass the notific_enable
     * string as the category.
     */
    private void trackEvent(Context context, String category, String action) {
        AppUtils.sendEvent(context, category, action);
    }

    /**
     * Flips presence rather than setting a value: the first call for a name adds it with the
     * value, and the next call removes it. Two changes of the same checkbox therefore cancel out.
     * A JSONException from put is only logged.
     */
    private void toggleSetting(String name, int value) {
        if (!notificationSettings.has(name)) {
            try {
                notificationSettings.put(name, value);
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        } else {
            notificationSettings.remove(name);
        }
    }

    // Converts the local date and time to UTC before computing the Julian day
    private double toUtcJulianDay(int day, int month, int year, int hour, int minute, int second) {
        // Stays 0.0 if parsing fails, and that 0.0 is then sent as the birth time.
        double result = 0.0;
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Builds an unpadded string such as 1990-8-15 6:0:0. For parsing, SimpleDateFormat ignores
        // the count of pattern letters in numeric fields that are separated, so single digits are
        // accepted.
        String dateString = year + "-" + month + "-" + day + " " + hour + ":" + minute
                + ":" + second;
        try {
            // The string is parsed in the device's default time zone, because the formatter's zone
            // is changed only after this call.
            Date date1 = format.parse(dateString);
            // Switching the same formatter to UTC makes the next format call render that instant
            // in UTC. For example, 1990-8-15 6:0:0 parsed on a device at UTC+5:30 formats as
            // 1990-08-15 00:30:00, and the day can shift across midnight.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String[] result1 = format.format(date1).split(" ");
            String datePart = result1[0];
            String timePart = result1[1];

            String[] yearMonthDay = datePart.split("-");
            String[] time = timePart.split(":");
            // The UTC parts come back in year-month-day order and are passed as day, month, year
            // to match julianDay's parameter order.
            result = julianDay(Integer.parseInt(yearMonthDay[2]), Integer.parseInt(yearMonthDay[1]),
                    Integer.parseInt(yearMonthDay[0]), Integer.parseInt(time[0]),
                    Integer.parseInt(time[1]), Integer.parseInt(time[2]));
        } catch (ParseException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Adds the id when absent and removes it when present, mirroring toggleSetting for the same
     * checkbox change.
     */
    private void toggleConcern(int id) {
        if (!selectedConcerns.contains(id)) {
            selectedConcerns.add(id);
        } else {
            // Removal goes through indexOf so that remove(int) deletes by position. Passing the
            // int id directly would also select remove(int) and delete whatever sits at index id.
            int index = selectedConcerns.indexOf(id);
            selectedConcerns.remove(index);
        }
    }

    /**
     * Builds a task that reposts itself every autoScrollDelay ms. Its first run happens at once
     * and shows currentPage, which is 0 on a fresh start.
     */
    private void startAutoScroll() {
        autoScrollTask = new Runnable() {
            // The page count is captured once, when the task is created, so later adapter changes
            // do not move the limit.
            int pageCount = pagerAdapter.getCount();

            @Override
            public void run() {
                // Example with 3 pages: pages 0, 1 and 2 are shown at 0, 2000 and 4000 ms. After
                // that the task keeps rescheduling itself without moving the pager until onStop
                // removes it.
                if (currentPage < pageCount) {
                    viewPager.setCurrentItem(currentPage);
                    currentPage++;
                }
                handler.postDelayed(this, autoScrollDelay);
            }
        };
        handler.post(autoScrollTask);
    }

    /**
     * Adds one indicator ImageView per adapter page to dotsContainer, each with 4-pixel left and
     * right margins.
     */
    private void setupDots() {
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.circle_back));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dots[i], params);
        }

        // Marks the first dot with dot_deactivate, the same drawable onPageSelected uses for the
        // selected page. dots[0] is indexed without a check, so the adapter must report at least
        // one page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_deactivate));
    }

    /**
     * Called from Continue, from the network retry button, from a connectivity event, after a
     * timeout and after a token refresh. Each call shows the spinner and builds a fresh body and
     * request.
     */
    private void createProfile() {
        showProgress();
        final Preferences mPrefs = new Preferences(context);
        JSONArray concernArray = new JSONArray(selectedConcerns);
        // The getName value is split on '-' and read as day, month, year; the getCity value is
        // split on ':' and read as hour, minute, second. A value with fewer parts or non-numeric
        // parts throws here before any request is queued.
        String[] date = profile.getName().toString().split("-");
        String[] time = profile.getCity().toString().split(":");

        double birthTime = toUtcJulianDay(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
                Integer.parseInt(date[2]), Integer.parseInt(time[0]),
                Integer.parseInt(time[1]), Integer.parseInt(time[2]));

        try {
            requestBody = new JSONObject();
            requestBody.put(AppConstants.birthTimeKey, birthTime);
            requestBody.put(AppConstants.genderKey, profile.getHour());
            requestBody.put(AppConstants.birthGeoIdKey, mPrefs.getString("PROFILE_BIRTH_GID"));
            requestBody.put(AppConstants.currentGeoIdKey, mPrefs.getSavedString("GEO_CODE"));
            requestBody.put(AppConstants.maritalStatusKey, profile.getMinute());
            // Concerns go out as a JSON array of the selected ids, for example [1,6] after
            // Education and then Marriage were ticked.
            requestBody.put(AppConstants.concernsKey, concernArray);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest createProfileRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "CreateMyProfile", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Passes a timestamp, the posted body and the raw reply to
                        // AppUtils.logIfEnabled with the astrogurulogs.txt name.
                        AppUtils.logIfEnabled("Create profile response " + new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis())) + "\n Post perameter " + requestBody + " \n\n" + response.toString(), "astrogurulogs.txt");
                        hideProgress();
                        String email = "";
                        try {
                            JSONObject result = response.getJSONObject("CreateMyProfileResult");
                            // ec is read unconditionally. If the result lacks it, getInt throws
                            // and the rest of the handler is skipped, with the spinner already
                            // hidden.
                            int ec = result.getInt(AppConstants.ecTag);
                            if (result.has(AppConstants.emailTag))
                                email = result.getString(AppConstants.emailTag);
                            // An access error is shown as a toast through ErrorMessages, but it
                            // does not stop the success and 401 checks below.
                            if (result.has(AppConstants.accessErrorTag)) {
                                int accessError = result.getInt(AppConstants.accessErrorTag);
                                Toast.makeText(context, "" + ErrorMessages.getErrorMessage(accessError, context), Toast.LENGTH_SHORT).show();
                            }
                            if (result.has(AppConstants.returnValueTag)) {
                                // Only a reply that has a return value and an ec of 200 counts as
                                // success; any other code leaves the user on this screen.
                                if (ec == 200) {
                                    final JSONObject entry = result.getJSONObject(AppConstants.returnValueTag);

                                    // Stores the Zodiac field of the returned value as a string
                                    // under zodiac_sign.
                                    mPrefs.putString("zodiac_sign", String.valueOf(entry.get("Zodiac")));
                                    Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_create_profile), Toast.LENGTH_SHORT).show();

                                    trackEvent(context, enableNotificationText, "Notific_enable_to_Home");
                                    // The settings and profile are saved before the next screen is
                                    // started below.
                                    saveSettings();
                                    //to save profile details
                                    mPrefs.putBoolean("IS_PROFILE_CONFIRM", true);
                                    mPrefs.putStoredString("PROFILE_DATE", profile.getName());
                                    mPrefs.putStoredString("PROFILE_TIME", profile.getCity());
                                    mPrefs.putStoredString("PROFILE_MARITAL_STS", String.valueOf(profile.getMinute()));
                                    mPrefs.putStoredString("PROFILE_GENDER_STS", "" + profile.getHour());
                                    mPrefs.putCachedString("basic_date", profile.getName().toString());
                                    mPrefs.putCachedString("basic_time", profile.getCity().toString());
                                    // The basic_* cache copies birth city, coordinates, geo id,
                                    // country and state from the PROFILE_BIRTH_* preferences, so
                                    // those preferences must already be filled by earlier screens.
                                    mPrefs.putCachedString("basic_city", mPrefs.getString("PROFILE_BIRTH_CITY"));
                                    mPrefs.putCachedString("basic_lat", mPrefs.getString("PROFILE_BIRTH_LAT"));
                                    mPrefs.putCachedString("basic_long", mPrefs.getString("PROFILE_BIRTH_LONG"));
                                    mPrefs.putCachedString("basic_geoid", mPrefs.getString("PROFILE_BIRTH_GID"));
                                    mPrefs.putCachedString("basic_country", mPrefs.getString("PROFILE_BIRTH_COUNTRY"));
                                    mPrefs.putCachedString("basic_state", mPrefs.getString("PROFILE_BIRTH_STATE"));

                                    // Stores the concern ids as Gson JSON, for example "[1,6]".
                                    String concernList = new Gson().toJson(profile.getMatches());
                                    mPrefs.putStoredString("PROFILE_CONCERN", concernList);
                                    // Registered users go to Home; others go to LoginActivityNew
                                    // with the profile attached. finishAffinity closes this
                                    // activity and those below it in the task, so back does not
                                    // return here.
                                    if (mPrefs.getBoolean("IS_USER_REGISTERED"))
                                    {
                                        startActivity(new Intent(NotificationEnableActivity.this, Home.class));
                                        finishAffinity();
                                    } else {
                                        startActivity(new Intent(NotificationEnableActivity.this, LoginActivityNew.class).putExtra("profileModel", profile));
                                        finishAffinity();
                                    }
                                }
                            }

                            // A reply whose email field carries the unauthorised marker, together
                            // with ec 401, starts a refresh-token login. On success that login
                            // stores a new token and calls createProfile again.
                            if (email.equalsIgnoreCase(AppConstants.unauthorisedAccess) && ec == 401) {
                                loginWithRefreshToken();
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are classified only while AppUtils reports a connection. Connection,
                // server and parse errors show the retry layout at once, while timeouts are
                // retried.
                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showNetworkError();
                    } else if (error instanceof ServerError) {
                        noNetLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showNetworkError();
                    } else if (error instanceof ParseError) {
                        showNetworkError();
                    } else if (error instanceof TimeoutError) {
                        // Trace: the first timeout sets the count to 1 and the second to 2, and
                        // each reissues the request. The third sets it to 3, resets it to 0 and
                        // shows the retry layout.
                        retryCount++;
                        if (retryCount != 3) {
                            createProfile();
                        } else {
                            retryCount = 0;
                            showNetworkError();
                        }
                    }
                } else {
                    // With no connection, the waiting layout is shown without a retry button.
                    // Recovery then comes from onEvent once the "notificationActivity" message
                    // arrives while this layout is visible.
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley sends the request, so the bearer value is whatever
                // PROFILE_ACCESS_TOKEN holds at that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + mPrefs.getString("PROFILE_ACCESS_TOKEN"));
                return headers;
            }
        };
        // One queue is shared by this screen's requests, including each timeout retry.
        RequestQueue queue = getRequestQueue();
        // Volley also retries internally under this policy before a TimeoutError reaches the
        // listener, so each counted timeout may already include several attempts.
        createProfileRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.timeoutMillis, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        queue.add(createProfileRequest);
    }

    /**
     * Hands the concern settings to a new ProfileStorage. It is called only on the success path of
     * CreateMyProfile.
     */
    private void saveSettings() {
        ProfileStorage profileStorage = new ProfileStorage();
        profileStorage.save(notificationSettings);
    }

    /**
     * Posts the stored refresh token, the client id and key constants from AppConstants, and an
     * empty social token to LoginWithRefreshToken.
     */
    private void loginWithRefreshToken() {
        showProgress();
        // This local shadows the requestBody field, so the body logged by createProfile is not
        // replaced by this one.
        JSONObject requestBody = null;

        try {
            requestBody = new JSONObject();
            requestBody.put(AppConstants.clientIdKey, AppConstants.appName);
            requestBody.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            requestBody.put(AppConstants.refreshTokenKey, prefs.getString("PROFILE_REFRESH_TOKEN"));
            requestBody.put(AppConstants.socialTokenKey, "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "LoginWithRefreshToken", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            JSONObject result = response.getJSONObject("LoginWithRefreshTokenResult");
                            // ec defaults to 0 when absent, so neither block below treats such a
                            // reply as success.
                            int ec = 0;

                            if (result.has(AppConstants.ecTag))
                                ec = result.getInt(AppConstants.ecTag);

                            if (result.has(AppConstants.emailTag))
                                result.getString(AppConstants.emailTag);

                            if (result.has(AppConstants.accessErrorTag)) {
                                int accessError = result.getInt(AppConstants.accessErrorTag);
                                // Access error 8 together with ec 200 signs the user out.
                                // login_type is reset to 0 and LOGIN_STAT to false. The previous
                                // type then picks the path: 2 logs out through the Facebook
                                // LoginManager, 3 calls Home.signOutGoogle, and any other value
                                // only clears local data. Every path clears the stored profile and
                                // restarts at LoginActivityNew.
                                if (accessError == 8 && ec == 200) {
                                    int loginType = prefs.getInt("login_type");
                                    prefs.putInt("login_type", 0);
                                    prefs.putBoolean("LOGIN_STAT", false);
                                    if (loginType == 2) {
                                        try {
                                            LoginManager.getInstance().logOut();
                                            clearProfileData();
                                            startActivity(new Intent(NotificationEnableActivity.this, LoginActivityNew.class));
                                            finishAffinity();
                                        } catch (Exception ex) {
                                            ThrowableExtension.printStackTrace(ex);
                                        }

                                    } else if (loginType == 3) {
                                        try {
                                            Home.signOutGoogle();
                                            clearProfileData();
                                            startActivity(new Intent(NotificationEnableActivity.this, LoginActivityNew.class));
                                            finishAffinity();
                                        } catch (Exception ex) {
                                            ThrowableExtension.printStackTrace(ex);

                                        }
                                    } else {
                                        clearProfileData();
                                        startActivity(new Intent(NotificationEnableActivity.this, LoginActivityNew.class));
                                        finishAffinity();
                                    }
                                }
                            }
                            // This check runs even after the sign-out branch above. A returned
                            // access token is stored under PROFILE_ACCESS_TOKEN, and createProfile
                            // is run again so its headers pick up the new value.
                            if (result.has(AppConstants.returnValueTag)) {
                                if (ec == 200) {
                                    final JSONObject entry = result.getJSONObject(AppConstants.returnValueTag);
                                    if (entry.has(AppConstants.accessTokenKey)) {
                                        prefs.putSecureString("PROFILE_ACCESS_TOKEN", entry.getString(AppConstants.accessTokenKey));
                                        createProfile();
                                    }


                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            // The spinner was already hidden at the top of the handler. The second
                            // call does nothing because hideProgress checks for null and for
                            // showing.
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (AppUtils.isNetworkConnected(context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showLoginError();
                    } else if (error instanceof ServerError) {
                        noNetLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showLoginError();
                    } else if (error instanceof ParseError) {
                        showLoginError();
                    } else if (error instanceof TimeoutError) {
                        // Uses the same three-timeout rule and the same shared counter as
                        // createProfile. For example, one createProfile timeout followed by two
                        // refresh timeouts reaches 3 and shows the login error.
                        retryCount++;

                        if (retryCount != 3) {
                            loginWithRefreshToken();
                        } else {
                            retryCount = 0;
                            showLoginError();
                        }
                    }
                } else {
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });

        RequestQueue queue = getRequestQueue();
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.timeoutMillis, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        queue.add(loginRequest);
    }

    /**
     * Resets the confirm flag and writes null to the five stored profile fields. The cached
     * basic_* values and the tokens are left as they are.
     */
    private void clearProfileData() {
        prefs.putBoolean("IS_PROFILE_CONFIRM", false);
        prefs.putStoredString("PROFILE_DATE", null);
        prefs.putStoredString("PROFILE_TIME", null);
        prefs.putStoredString("PROFILE_MARITAL_STS", null);
        prefs.putStoredString("PROFILE_GENDER_STS", null);
        prefs.putStoredString("PROFILE_CONCERN", null);
    }

    /**
     * Hides the spinner, shows the error layout with its retry button, and replaces the button's
     * listener. The last error shown therefore decides whether retry reruns createProfile or
     * loginWithRefreshToken.
     */
    private void showNetworkError() {
        hideProgress();
        noNetLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry first checks connectivity and only toasts when offline. When online, it
                // restores the main layout before resending.
                if (AppUtils.isNetworkConnected(context)) {
                    noNetLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    createProfile();
                } else {
                    Toast.makeText(NotificationEnableActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same layout switch as showNetworkError, but the retry button is rebound to the refresh-token
     * call.
     */
    private void showLoginError() {
        hideProgress();
        noNetLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the network retry, this leaves the error layout visible while the refresh
                // request runs.
                if (AppUtils.isNetworkConnected(context)) {
                    loginWithRefreshToken();
                } else {
                    Toast.makeText(NotificationEnableActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reuses a kept dialog if there is one, shows it only while the activity is not finishing, and
     * logs any exception instead of throwing. The cast relies on context being this activity, as
     * set in onCreate.
     */
    private void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Dismisses and drops the dialog only when it is showing; a kept dialog that is not showing is
     * reused by the next showProgress.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Only four manufacturers, matched case-insensitively, get the prompt; on any other device
     * turning the switch on does nothing. onCreate hides the switch's layout on those same other
     * devices.
     */
    private void openAutoStartSettings() {
        try {
            new Intent();
            String manufacturer = Build.MANUFACTURER;

            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                showAutoStartDialog("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity", "xiaomi");
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                showAutoStartDialog("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity", "oppo");
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                showAutoStartDialog("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", "vivo");
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                showAutoStartDialog("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity", "letv");
            }

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    // Julian day for the given date and time
    public double julianDay(int day, int month, int year, int hour, int minute, int second) {
        // Despite its name, this ends up as a fraction of a day: 6:30:00 gives 6.5 hours and then
        // about 0.2708 days.
        double timeAsMinute = hour + (minute + second / 60.0) / 60.0;
        timeAsMinute = timeAsMinute / 24;
        // Trace for 1 January 2000 at 12:00:00: 734000 - 3500 + 30 + 1 + 1721013.5 + 0.5 =
        // 2451545.0. The last term is -0.5 times the sign of (100*year + month - 190002.5), plus
        // 0.5. It is 0 for dates after February 1900 and 1 before, and the .5 keeps the divisor
        // from ever being zero.
        return (367 * year - Math.floor(7 * (year + Math.floor((month + 9) / 12.0)) / 4.0) +
                Math.floor(275 * month / 9.0) + day + 1721013.5 + timeAsMinute -
                0.5 * (100 * year + month - 190002.5) / Math.abs((double) (100 * year + month - 190002.5)) + 0.5);
    }


    /**
     * Required by ViewPager.OnPageChangeListener; scroll state and offsets are not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The given package and class name the manufacturer's auto-start screen; the manu argument is
     * not read.
     */
    public void showAutoStartDialog(final String pack, final String clas, String manu) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(pack, clas));
                            // The component is started only if the package manager resolves it, so
                            // a device without that screen silently does nothing.
                            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfoList.size() > 0) {
                                NotificationEnableActivity.this.startActivity(intent);
                            }
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Answering NO unchecks the switch; its listener acts only on true, so no
                        // second dialog opens.
                        notifySwitch.setChecked(false);
                        break;
                }
            }
        };

        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setMessage("Enable Notification").setPositiveButton("YES", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener).show();
    }

    /**
     * Resets every dot to circle_back and then marks the selected one, so exactly one dot shows as
     * current.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.circle_back));
        }
        // Reaching page index 2 enables Continue and gives it the matchrectangle background.
        // Nothing disables it again, so swiping back keeps it enabled.
        if (position == 2) {
            continueButton.setEnabled(true);
            continueButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.matchrectangle));
        }
        dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_deactivate));

        // Pages 0 to 2 each restart the 700 ms fade-in and set their caption; any other index only
        // updates the dots.
        switch (position) {
            case 0:
                fadeAnimator.start();
                dynamicContentText.setText(R.string.daily_horo_txt);
                break;

            case 1:
                fadeAnimator.start();
                dynamicContentText.setText(R.string.IDS_lucly_color_txt);
                break;

            case 2:
                fadeAnimator.start();
                dynamicContentText.setText(R.string.IDS_prediction_txt);
                break;
        }
    }

    /**
     * Fetches the concern id-to-label map once so checkbox changes can use server labels instead
     * of the English fallbacks.
     */
    public void fetchConcernList() {
        JsonObjectRequest concernRequest = new JsonObjectRequest(
                Request.Method.GET, AppConstants.priceListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject result = response.getJSONObject("UserConcerns");
                            // The TypeToken makes Gson turn the JSON's string keys into Integer
                            // keys, so {"1":"Education"} becomes 1 mapped to "Education".
                            Type type = new TypeToken<HashMap<Integer, String>>() {
                            }.getType();
                            HashMap<Integer, String> map = gson.fromJson(result.toString(), type);
                            IntegerMapStore.getInstance().setMap(map);
                            // concernCache was taken from IntegerMapStore.getInstance() in
                            // onCreate before this fetch started, so later checkbox lookups see
                            // the new map.
                            concernCache.setMap(map);
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored. The map stays null and the checkbox handler keeps using the
            // fallback labels.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Uses a fixed 20000 ms timeout rather than the AppConstants one used by the profile and
        // login requests.
        concernRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, AppConstants.maxRetries,
                AppConstants.backoffMultiplier));
        getRequestQueue().add(concernRequest);
    }


    /**
     * Empty override, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String concernName = "";
        // Each box maps to a fixed concern id: education 1, finance 2, children 3, health 4, place
        // 5, marriage 6, love 7. The label comes from the cached map by that id, or from the
        // fallback when no map is loaded.
        switch (buttonView.getId()) {
            case R.id.education_chk:
                toggleConcern(1);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(1);
                } else {
                    concernName = "Education";
                }
                break;

            case R.id.finance_chk:
                toggleConcern(2);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(2);
                } else {
                    concernName = "Finance";
                }
                break;

            case R.id.children_chk:
                toggleConcern(3);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(3);
                } else {
                    concernName = "Children";
                }
                break;

            case R.id.health_chk:
                toggleConcern(4);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(4);
                } else {
                    concernName = "Health";
                }
                break;

            case R.id.place_chk:
                toggleConcern(5);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(5);
                } else {
                    concernName = "Place";
                }
                break;

            case R.id.marriage_chk:
                toggleConcern(6);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(6);
                } else {
                    concernName = "Marriage";
                }
                break;

            case R.id.love_chk:
                toggleConcern(7);
                if (concernCache.getMap() != null) {
                    concernName = concernCache.getMap().get(7);
                } else {
                    concernName = "Love";
                }
                break;

            // Views without a known id return here, before any settings key is touched.
            default:
                return;
        }
        // Both toggles flip membership, so selectedConcerns and notificationSettings stay in step
        // as long as each box change arrives exactly once.
        toggleSetting(concernName, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_btn: {
                // The selected ids are attached to the profile before either branch, so the stored
                // PROFILE_CONCERN value includes them in both paths.
                profile.setMatches(selectedConcerns);
                prefs.putBoolean("IS_Skiped", true);

                if (prefs.getBoolean("IS_USER_REGISTERED")) {
                    createProfile();
                } else {
                    // storing basic profile data
                    prefs.putBoolean("IS_PROFILE_CONFIRM", true);
                    prefs.putStoredString("PROFILE_DATE", profile.getName());
                    prefs.putStoredString("PROFILE_TIME", profile.getCity());
                    prefs.putStoredString("PROFILE_MARITAL_STS", String.valueOf(profile.getMinute()));
                    prefs.putStoredString("PROFILE_GENDER_STS", "" + profile.getHour());
                    String concernList = new Gson().toJson(profile.getMatches());
                    prefs.putStoredString("PROFILE_CONCERN", concernList);

                    trackEvent(context, enableNotificationText, "Notific_Enable_To_Login_Home");
                    startActivity(new Intent(this, LoginActivityNew.class).putExtra("profileModel", profile));
                    finishAffinity();
                }
                break;
            }

            case R.id.education_rl: {
                // performClick toggles the checkbox and fires onCheckedChanged before the check
                // below, so the label's bold state matches the new checked state.
                educationCheck.performClick();

                if (educationCheck.isChecked()) {
                    educationText.setTypeface(null, Typeface.BOLD);
                } else educationText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.finance_rl: {
                financeCheck.performClick();

                if (financeCheck.isChecked()) {
                    financeText.setTypeface(null, Typeface.BOLD);
                } else financeText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.children_rl: {
                childrenCheck.performClick();

                if (childrenCheck.isChecked()) {
                    childrenText.setTypeface(null, Typeface.BOLD);
                } else childrenText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.health_rl: {
                healthCheck.performClick();

                if (healthCheck.isChecked()) {
                    healthText.setTypeface(null, Typeface.BOLD);
                } else healthText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.place_rl: {
                placeCheck.performClick();

                if (placeCheck.isChecked()) {
                    placeText.setTypeface(null, Typeface.BOLD);
                } else placeText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.marriage_rl: {
                marriageCheck.performClick();

                if (marriageCheck.isChecked()) {
                    marriageText.setTypeface(null, Typeface.BOLD);
                } else marriageText.setTypeface(null, Typeface.NORMAL);
                break;
            }

            case R.id.love_rl: {
                loveCheck.performClick();

                if (loveCheck.isChecked()) {
                    loveText.setTypeface(null, Typeface.BOLD);
                } else loveText.setTypeface(null, Typeface.NORMAL);
                break;
            }

        }
    }

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any findViewById below, and context must be set before
        // Preferences and the dialogs use it.
        setContentView(R.layout.activity_enable_notification);
        context = this;
        prefs = new Preferences(context);


        //Network Check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // getExtras() is read without a null check, so the activity expects to be started with the
        // profileModel and dailyHoroscope extras.
        if (getIntent() != null) {
            profile = (ProfilePojo)
                    getIntent().getExtras().getSerializable("profileModel");
            dailyHoroscope = (DailyHoroscope)
                    getIntent().getExtras().getSerializable("dailyHoroscope");

        }

        enableNotificationText = getResources().getString(R.string.notific_enable);
        dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        LinearLayout hideEnableLayout = (LinearLayout) findViewById(R.id.hide_enable_rl);
        dynamicContentText = (TextView) findViewById(R.id.dynamic_content_tv);
        dynamicContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        notifySwitch = (SwitchCompat) findViewById(R.id.notifi_enable_switch);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        selectedConcerns = new ArrayList<>();
        notificationSettings = new JSONObject();
        concernNames = new ArrayList<>();
        oneSignal = new OneSignal();
        pagerAdapter = new HoroscopePagerAdapter(this);
        // The adapter is attached before setupDots reads its page count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter.notifyDataSetChanged();
        // Fades the caption's alpha from 0 to 1 over 700 ms; onPageSelected restarts it on each
        // page change.
        fadeAnimator = ObjectAnimator.ofFloat(dynamicContentText, "Alpha", 0f, 1f);
        fadeAnimator.setDuration(700);
        continueButton = (Button) findViewById(R.id.continue_btn);
        setupDots();
        // Continue starts with the disabled background and receives its enabled look only when
        // page index 2 is selected.
        continueButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.continue_disable));
        continueButton.setOnClickListener(this);
        // Auto-scroll starts before the error layouts are looked up; its first run reselects page
        // 0.
        startAutoScroll();

        noNetLayout = (RelativeLayout) findViewById(R.id.net_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);


        RelativeLayout educationLayout = (RelativeLayout) findViewById(R.id.education_rl);
        RelativeLayout financeLayout = (RelativeLayout) findViewById(R.id.finance_rl);
        RelativeLayout childLayout = (RelativeLayout) findViewById(R.id.children_rl);
        RelativeLayout healthLayout = (RelativeLayout) findViewById(R.id.health_rl);
        RelativeLayout placeLayout = (RelativeLayout) findViewById(R.id.place_rl);
        RelativeLayout marriageLayout = (RelativeLayout) findViewById(R.id.marriage_rl);
        RelativeLayout loveLayout = (RelativeLayout) findViewById(R.id.love_rl);
        educationCheck = (CheckBox) findViewById(R.id.education_chk);
        financeCheck = (CheckBox) findViewById(R.id.finance_chk);
        childrenCheck = (CheckBox) findViewById(R.id.children_chk);
        healthCheck = (CheckBox) findViewById(R.id.health_chk);
        placeCheck = (CheckBox) findViewById(R.id.place_chk);
        marriageCheck = (CheckBox) findViewById(R.id.marriage_chk);
        loveCheck = (CheckBox) findViewById(R.id.love_chk);
        educationText = (TextView) findViewById(R.id.ed_chk_tv);
        financeText = (TextView) findViewById(R.id.fin_chk_tv);
        childrenText = (TextView) findViewById(R.id.chi_chk_tv);
        healthText = (TextView) findViewById(R.id.health_chk_tv);
        placeText = (TextView) findViewById(R.id.place_chk_tv);
        marriageText = (TextView) findViewById(R.id.marriage_chk_tv);
        loveText = (TextView) findViewById(R.id.love_chk_tv);


        // A row click is routed to onClick, which clicks the row's checkbox; the checkbox changes
        // are routed to onCheckedChanged.
        educationLayout.setOnClickListener(this);
        financeLayout.setOnClickListener(this);
        childLayout.setOnClickListener(this);
        healthLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);

        educationCheck.setOnCheckedChangeListener(this);
        healthCheck.setOnCheckedChangeListener(this);
        childrenCheck.setOnCheckedChangeListener(this);
        placeCheck.setOnCheckedChangeListener(this);
        marriageCheck.setOnCheckedChangeListener(this);
        loveCheck.setOnCheckedChangeListener(this);
        financeCheck.setOnCheckedChangeListener(this);

        String manufacturer = Build.MANUFACTURER;
        // Hides the auto-start option unless the device is one of the four manufacturers that
        // openAutoStartSettings handles. INVISIBLE keeps the space the layout takes.
        if (!"xiaomi".equalsIgnoreCase(manufacturer) && !"oppo".equalsIgnoreCase(manufacturer) &&
                !"vivo".equalsIgnoreCase(manufacturer) && !"Letv".equalsIgnoreCase(manufacturer)) {
            hideEnableLayout.setVisibility(View.INVISIBLE);
        }
        // Only turning the switch on opens the prompt; turning it off does nothing.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openAutoStartSettings();
                }
            }
        });
        dynamicContentText.setText(R.string.daily_horo_txt);

        concernCache = IntegerMapStore.getInstance();
        // The list is fetched only when no map is cached yet, so a map loaded on an earlier visit
        // is reused.
        if (concernCache.getMap() == null)
            fetchConcernList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same API-level guard as the registration in onCreate, so unregisterReceiver
        // runs only where registerReceiver did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        // Registration happens in onResume, so the check avoids unregistering a subscriber that
        // was never registered.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * Reacts only to the "notificationActivity" message, only while the error layout is showing,
     * and only once the network is back. It then reruns createProfile even if the last failure
     * came from the refresh-token call.
     */
    @Subscribe
    public void onEvent(String lastMessage) {
        if (lastMessage.equalsIgnoreCase("notificationActivity")) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    noNetLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    createProfile();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppUtils.fullAdShown is true only between onResume and onPause of this activity.
        AppUtils.fullAdShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.applyLanguage(this);
        // Records this screen in AppUtils.lastMessage using the same string that onEvent matches.
        AppUtils.lastMessage = "notificationActivity";
        // onResume can run many times while the registration lasts until onDestroy, so registering
        // again is skipped.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        AppUtils.fullAdShown = true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the auto-scroll loop. Nothing restarts it, so the pages no longer advance after
        // the activity has been stopped once.
        handler.removeCallbacks(autoScrollTask);
    }
}
