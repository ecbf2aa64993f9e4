/*
 * Runs the app's login screen: a plain-login button, skip and swipe links, and Facebook and Google
 * sign-in. A social sign-in stores the returned identity in Preferences and posts it to
 * ContinueWithExternal, adding the stored birth profile when IS_PROFILE_CONFIRM is true. It then
 * reads GetMyProfile with the returned bearer token, refreshes the token on a 401 reply, and looks
 * up the birth place with GetLocation before navigateAfterLogin opens Home or
 * KundaliOverViewActivity. All requests share one lazily built Volley queue, the retryCount
 * timeout counter, the progress dialog and the network panel, whose retry button is rebound to
 * whichever step failed.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.ProfilePojo;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ProfileStorage;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View.OnClickListener serves only the continue button; the GoogleApiClient callbacks exist
 * because buildGoogleClient passes this activity to enableAutoManage as its connection-failure
 * listener.
 */
public class LoginActivityNew extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public GoogleSignInOptions gso;
    SpannableString skipLabel;
    Animation slideUpAnimation;
    ImageView logoImage;
    public GoogleApiClient googleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to route
     * the result to handleGoogleResult.
     */
    private int requestCodeGoogle = 30;
    private TextView gPlusOverrideButton,swipeRightText,skipText;
    /**
     * Created in onCreate and fed every activity result in onActivityResult, which is how the
     * Facebook LoginButton's callback registered in loginWithFacebook receives the login outcome.
     */
    private com.facebook.CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    private TextView fbOverrideButton;
    String screenName;
    private ProgressDialog progressDialog;
    Context context;
    Preferences prefs;
    /**
     * Which social login was chosen last: 2 for Facebook, 3 for Google, 0 until a button is
     * clicked. onEvent reads it to replay that login once the network returns.
     */
    private int loginMode;
    /**
     * Registered in onResume and unregistered in onDestroy, so onEvent only receives posts while
     * this activity is alive.
     */
    org.greenrobot.eventbus.EventBus eventBus=org.greenrobot.eventbus.EventBus.getDefault();
    /**
     * Counts TimeoutError replies across all four request kinds of this screen. It is reset only
     * when it reaches three, so timeouts from different requests add to the same count.
     */
    private int retryCount;
    /**
     * Shown instead of mainLayout when a request fails or there is no connection; waitingNetLayout
     * and retryButton inside it are toggled to show either a waiting state or a retry button.
     */
    private RelativeLayout netLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout waitingNetLayout;
    Button retryButton;
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy, both only
     * on API level 24 and above, so the two calls stay paired.
     */
    NetworkChangeReceiver networkReceiver=new NetworkChangeReceiver();
    /**
     * Created on first use by whichever request runs first and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Read from the launching intent's extras, if any, and passed on unchanged to
     * BaseLoginActivity by the continue button; it stays null when the screen starts without
     * extras.
     */
    ProfilePojo profile;
    /**
     * Collects the concern flags that applyInterests sets from the server profile before they are
     * handed to ProfileStorage; continueWithProfileData declares its own local of the same name,
     * which does not touch this field.
     */
    JSONObject profileObject;
    ArrayList<String> concerns;
    boolean fromBackStack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before any Facebook login starts, because the LoginButton callback is
        // registered against it and onActivityResult forwards results to it.
        callbackManager = com.facebook.CallbackManager.Factory.create();
        setContentView(R.layout.activity_login_new);
        context = LoginActivityNew.this;
        slideUpAnimation= AnimationUtils.loadAnimation(LoginActivityNew.this, R.anim.slide_up);
        // Most callers start this screen without extras.
        if(getIntent().getExtras()!=null){
            profile=(ProfilePojo)getIntent().getExtras().getSerializable("profileModel");
            fromBackStack=getIntent().getExtras().getBoolean("backstack");
        }
        prefs = new Preferences(context);
        // Connectivity broadcasts are registered at runtime only on newer API levels; onDestroy
        // checks the same condition before unregistering, so both sides must change together.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // initViews also builds the Google client through buildGoogleClient, so the sign-in
        // buttons are ready once this returns.
        initViews();
        profileObject=new JSONObject();
        concerns=new ArrayList<>();
        oneSignal=new OneSignal();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
        // onResume registers only when not registered, so this check keeps unregister paired with
        // it.
        if(eventBus.isRegistered(this)){
            eventBus.unregister(this);
        }
        if(requestQueue!=null){
            // Stopping the queue halts its dispatchers, so requests still queued are not processed
            // after the screen is destroyed.
            requestQueue.stop();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(String event){
        if(event.equalsIgnoreCase("loginActivityNew") && (netLayout.getVisibility()==View.VISIBLE)){
            if(AppUtils.isNetworkConnected(context)){
                netLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                try{
                    // Replays the login the user started before the connection dropped, using the
                    // same calls as the Facebook and Google button handlers; with loginMode 0
                    // nothing is replayed.
                    if(loginMode==2){
                        fbLoginButton.performClick();
                        showProgress();
                        loginWithFacebook();
                    }else if(loginMode==3){
                        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, requestCodeGoogle);
                    }
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is false while this screen is paused and set true again in onResume.
        AppUtils.fullAdShown=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLanguage(LoginActivityNew.this);
        // Records this screen's tag in a shared field; it is the same string that onEvent accepts.
        AppUtils.lastMessage="loginActivityNew";
        if(!eventBus.isRegistered(this)){
            eventBus.register(this);
        }
        AppUtils.fullAdShown=true;
        // Reads the boolean that navigateAfterLogin and loginWithRefreshToken store under
        // LOGIN_STAT; logout stores it false.
        if (prefs.getBoolean("LOGIN_STAT")) {
            // A stored logged-in state skips this screen: finishAffinity closes this task's
            // activities before Home is opened, so back does not return here.
            finishAffinity();
            Intent intent = new Intent(LoginActivityNew.this, Home.class);
            startActivity(intent);
        }
    }

    private void initViews() {
        // Used as the context name for every logEvent call on this screen.
        screenName=getResources().getString(R.string.login_main);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        swipeRightText= (TextView) findViewById(R.id.swipe_right_tv);
        skipText= (TextView) findViewById(R.id.skip_tv);
        logoImage= (ImageView) findViewById(R.id.logos);
        // Sizes the logo from the screen, half its width by a quarter of its height; a 1080 by
        // 1920 pixel display gives a 540 by 480 pixel logo.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width/2,height/4);
        params.gravity= Gravity.CENTER;
        logoImage.setLayoutParams(params);
        TextView continueBtn = (TextView) findViewById(R.id.continue_btn);
        fbOverrideButton= (TextView) findViewById(R.id.fb_override_btn);
        gPlusOverrideButton= (TextView) findViewById(R.id.g_plus_overide_btn);
        fbLoginButton= (LoginButton) findViewById(R.id.fb_login_btn);
        netLayout= (RelativeLayout) findViewById(R.id.net_layout);
        mainLayout= (RelativeLayout) findViewById(R.id.main_layout);
        waitingNetLayout= (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton= (Button) findViewById(R.id.retry_net);
        continueBtn.setOnClickListener(this);
        // The skip text is underlined over its full length and reused both by the delayed skip
        // link and by the swipe link once IS_Skiped exists.
        skipLabel=new SpannableString(context.getResources().getString(R.string.IDS_skip));
        skipLabel.setSpan(new UnderlineSpan(), 0 , skipLabel.length(), 0);
        // Only the presence of IS_Skiped is checked, not its value: once it exists the swipe text
        // becomes the accent-coloured skip link and the separate skip text is hidden.
        if(prefs.contains("IS_Skiped")){
            swipeRightText.setTextSize(22);
            swipeRightText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            swipeRightText.setPaintFlags(swipeRightText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            swipeRightText.setText(skipLabel);
            skipText.setVisibility(View.GONE);
        }else {
            try{
                // On a first run the skip link appears after 500 milliseconds with the slide-up
                // animation; the Handler is bound to the main thread's looper, so the view update
                // runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipText.setVisibility(View.VISIBLE);
                        skipText.startAnimation(slideUpAnimation);
                        skipText.setText(skipLabel);
                    }
                },500);
            }catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            SpannableString span ;
            ForegroundColorSpan color;
            // where the highlighted part of the text starts, per language
            int start;
            // start is a character index into the translated swipe text; the text from there to
            // the end is underlined and coloured. Each offset must not exceed that string's length
            // in its language, or setSpan throws.
            if(prefs.getStringValue("LANGUAGE_CONSTANT").equalsIgnoreCase("hi") ){
                span=new SpannableString(context.getResources().getString(R.string.IDS_swipe_left));
                start=18;
                span.setSpan(new UnderlineSpan(), start , span.length(), 0);
                color= new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
            }else{
                span=new SpannableString(context.getResources().getString(R.string.IDS_swipe_left));
                start=9;
                span.setSpan(new UnderlineSpan(), start , span.length(), 0);
                color= new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
            }
            span.setSpan(color, start , span.length(), 0);
            swipeRightText.setText(span);
        }
        // Routes by the same IS_Skiped presence check as above: skipped users go to Home with
        // isSkippedFromMain, others to KundaliOverViewActivity.
        swipeRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.contains("IS_Skiped")){
                    logEvent(context,screenName,"Login_Main_To_Home_When_Skip");
                    startActivity(new Intent(LoginActivityNew.this, Home.class).putExtra("isSkippedFromMain",true));
                }else{
                    logEvent(context,screenName,"Login_Main_To_Kundali_Report");
                    startActivity(new Intent(LoginActivityNew.this, KundaliOverViewActivity.class));
                }
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        // Shown only on a first run, so this event name marks a skip from the first launch.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(context,screenName,"Login_Main_Skipped_when_First_Launch");
                startActivity(new Intent(LoginActivityNew.this, Home.class).putExtra("isSkippedFromMain",true));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        // Sets loginMode before the connectivity check, so that if the device is offline onEvent
        // can later replay the Facebook login.
        fbOverrideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMode=2;
                if(AppUtils.isNetworkConnected(context)){
                    // The click on the hidden LoginButton starts the SDK login screen;
                    // loginWithFacebook then registers the callback synchronously, which is before
                    // the result can come back through onActivityResult.
                    fbLoginButton.performClick();
                    showProgress();
                    loginWithFacebook();
                    logEvent(context,screenName,"Login_Main_FaceBook_Login");
                }else{
                    // Offline state: the panel shows the waiting layout without a retry button;
                    // onEvent brings mainLayout back and replays the login when the activity
                    // receives the loginActivityNew event.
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
                loginMode=3;
                if(AppUtils.isNetworkConnected(context)){
                    // The dialog is shown before the sign-in screen opens; handleGoogleResult
                    // hides it on failure, and on success the request chain hides it later.
                    showProgress();
                    Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, requestCodeGoogle);
                    logEvent(context,screenName,"Login_Main_Google_Login");
                }else{
                    netLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
        buildGoogleClient();
    }

    private void buildGoogleClient() {
        // Asks Google Sign-In for the email, the account id and an ID token for the configured
        // client id; that ID token is what handleGoogleResult sends to the server as the external
        // access token.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.google_client_id))
                .requestId()
                .build();
        // The client is built only once; enableAutoManage binds it to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    private void loginWithFacebook() {
        AppEventsLogger.activateApp(this);
        // Only public_profile is requested, so the Graph reply may lack email; the callback checks
        // each field with has before reading it.
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(final com.facebook.login.LoginResult loginResult) {

                // After a successful SDK login a Graph me request fetches the profile fields
                // listed below; onCompleted runs when that asynchronous call returns.
                com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new com.facebook.GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {

                                JSONObject jsonObject = object;
                                String email = "";
                                String userId = "";
                                String firstName = "";
                                String lastName = "";

                                // The SDK access token, not the user id, is what goes to the
                                // server as ExternalAccessToken.
                                String token = loginResult.getAccessToken().getToken();
                                try {
                                    // An absent email is stored as an empty string so an earlier
                                    // account's email is not left behind; absent names and id
                                    // leave their earlier stored values.
                                    if (jsonObject.has("email")) {
                                        email = jsonObject.getString("email");
                                        prefs.putEncryptedString("PROFILE_EMAIL", email);
                                    } else {
                                        prefs.putEncryptedString("PROFILE_EMAIL", "");
                                    }
                                    // basic_username first gets the first name alone and is
                                    // overwritten below with the full name when last_name is also
                                    // present.
                                    if (jsonObject.has("first_name")) {
                                        firstName = jsonObject.getString("first_name");
                                        prefs.putEncryptedString("PROFILE_FIRSTNAME", firstName);
                                        try {
                                            prefs.putString("basic_username", firstName);

                                        } catch (Exception e) {
                                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                    if (jsonObject.has("last_name")) {
                                        lastName = jsonObject.getString("last_name");
                                        prefs.putEncryptedString("PROFILE_LASTNAME", lastName);
                                    }
                                    if (jsonObject.has("id")) {
                                        userId = jsonObject.getString("id");
                                        prefs.putEncryptedString("PROFILE_ID", userId);
                                    }
                                    // With first_name First and last_name Last, basic_username
                                    // becomes "First Last".
                                    if (jsonObject.has("first_name") && jsonObject.has("last_name")) {
                                        firstName = jsonObject.getString("first_name");
                                        lastName = jsonObject.getString("last_name");
                                        prefs.putString("basic_username", firstName + " " + lastName);
                                    }
                                } catch (Exception e) {
                                    // a failed profile field is reported; login goes on with what was read
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                                try {
                                    // IS_PROFILE_CONFIRM picks the request: true sends the stored
                                    // birth profile along with the identity, false sends the
                                    // identity only. Both use fromFB as the flow that
                                    // navigateAfterLogin later checks.
                                    prefs.putEncryptedString("PROFILE_TOKEN",token);
                                    if(prefs.getBoolean("IS_PROFILE_CONFIRM")){
                                        continueWithProfileData(token, firstName, lastName, email, userId, "Facebook","fromFB");
                                    }else{
                                        continueWithExternal(token, firstName, lastName, email, userId, "Facebook","fromFB");
                                    }
                                } catch (Exception e) {
                                    hideProgress();
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The Graph API returns only the fields named here.
                parameters.putString("fields", "id,name,first_name,last_name,email,gender,locale");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error end the Facebook flow before any request, so only the dialog
                // needs closing.
                hideProgress();
            }

            @Override
            public void onError(FacebookException error) {
                hideProgress();
            }
        });
    }


    /**
     * Sends the identity from Facebook or Google to ContinueWithExternal. On ec 200 with a
     * return-value object it stores the server's user name, tokens, local-account flag and user
     * id, then calls fetchProfile; other replies close the dialog. type is the provider name sent
     * to the server, while flow (fromFB or fromGplus) travels on to navigateAfterLogin.
     */
    private void continueWithExternal(final String token, final String firstName, final String lastName, final String email, final String userId, final String type,final String flow) {
        JSONObject postData = new JSONObject();
        try {
            // A JSONException here is printed and the request is still sent with whatever fields
            // were put before it.
            postData.put(AppConstants.clientIdKey, AppConstants.appName);
            postData.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            postData.put("Provider", type);
            postData.put("ExternalUserId", userId);
            postData.put("ExternalAccessToken", token);
            postData.put(AppConstants.firstNameKey, firstName);
            postData.put(AppConstants.emailKey, email);
            postData.put(AppConstants.lastNameKey, lastName);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // method 1 is POST
        final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "ContinueWithExternal", postData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the reply lacks ContinueWithExternalResult this throws and the catch
                    // below closes the dialog without navigating.
                    JSONObject result = response.getJSONObject("ContinueWithExternalResult");
                    int ec = 0;
                    if (result.has(AppConstants.ecTag)) {
                        ec = result.getInt(AppConstants.ecTag);
                    }
                    if (result.has(AppConstants.emailTag)) {
                        result.getString(AppConstants.emailTag);
                    }
                    if (result.has("AEM")) {
                        // AEM carries an error code that ErrorMessages turns into a toast; the
                        // reply is still processed after the toast.
                        String errorCode = "" + ErrorMessages.getErrorMessage(result.getInt("AEM"), context);
                        Toast.makeText(context, "" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                    boolean flag = false;
                    JSONObject resultValuesObject = null;
                    // flag records whether the return-value object exists; each field inside it is
                    // stored only if present, so absent fields keep their earlier stored values.
                    if (result.has(AppConstants.returnValueTag)) {
                        flag = true;
                        resultValuesObject = result.getJSONObject(AppConstants.returnValueTag);
                        if (resultValuesObject.has(AppConstants.userNameKey)) {
                            prefs.putEncryptedString("PROFILE_FULL_NAME", resultValuesObject.getString(AppConstants.userNameKey));
                            prefs.putString("basic_username", resultValuesObject.getString(AppConstants.userNameKey));
                        }
                        if (resultValuesObject.has(AppConstants.accessTokenKey)) {
                            prefs.putEncryptedString("PROFILE_ACCESS_TOKEN", resultValuesObject.getString(AppConstants.accessTokenKey));
                        }
                        if (resultValuesObject.has(AppConstants.refreshTokenKey)) {
                            prefs.putEncryptedString("PROFILE_REFRESH_TOKEN", resultValuesObject.getString(AppConstants.refreshTokenKey));
                        }
                        if (resultValuesObject.has(AppConstants.hasLocalAccountKey)) {
                            // Only this request stores PROFILE_HAS_LOCAL_ACC;
                            // continueWithProfileData does not.
                            prefs.setBoolean("PROFILE_HAS_LOCAL_ACC", resultValuesObject.getBoolean(AppConstants.hasLocalAccountKey));
                        }
                        if (resultValuesObject.has(AppConstants.userIdKey)) {
                            prefs.putEncryptedString("PROFILE_LOGIN_USER_ID", String.valueOf(resultValuesObject.getInt(AppConstants.userIdKey)));
                        }
                    }

                    // Without a return-value object or ec 200 the chain ends here, so the dialog is
                    // closed. Otherwise the dialog stays open for fetchProfile.
                    if (!flag || ec != 200)
                        hideProgress();
                    // resultValuesObject becomes dataObj in fetchProfile and later
                    // navigateAfterLogin, which reads its new-account flag from it.
                    if (ec==200 && flag) {
                        fetchProfile(ec,resultValuesObject,flag,flow);
                    }
                } catch (JSONException e) {
                    hideProgress();
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connected failures show the retry panel, except timeouts, which re-send up to
                // the shared three-timeout limit; with no connection the waiting panel is shown
                // instead.
                if (AppUtils.isNetworkConnected(context)){
                    if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetryForExternal(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof NoConnectionError || error instanceof NetworkError ) {
                        showRetryForExternal(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof ParseError) {
                        showRetryForExternal(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof TimeoutError) {
                        // With retryCount at 0, the first timeout makes it 1 and re-sends, the
                        // second makes it 2 and re-sends, and the third makes it 3, resets it to 0
                        // and shows the retry panel.
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showRetryForExternal(token, firstName, lastName, email, userId, type, flow);
                        } else {
                            continueWithExternal(token, firstName, lastName, email, userId, type,flow);
                        }
                    } else {
                        showRetryForExternal(token, firstName, lastName, email, userId, type, flow);
                    }
                }else{
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        // Each request method creates the shared queue on first use, so any of them may be the
        // first to run.
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        RequestQueue queue = requestQueue;
        // Volley retries inside this policy before the error listener runs, so a TimeoutError here
        // means all of its attempts timed out.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        queue.add(request);
    }
    /**
     * Same exchange as continueWithExternal, but the body also carries a user profile built from
     * stored values: birth geo id, birth time as a Julian day, concerns, current geo id, gender
     * and marital status.
     */
    private void continueWithProfileData(final String token, final String firstName, final String lastName, final String email, final String userId, final String type, final String flow) {
        JSONObject userObject = new JSONObject();
        // PROFILE_DATE must hold day-month-year numbers and PROFILE_TIME hour:minute:second; these
        // parses run before the try block, so a malformed value throws NumberFormatException out
        // of this method.
        String datetime=prefs.getObject("PROFILE_DATE").toString();
        String[] dateData=datetime.split("-");
        String timeValues=prefs.getObject("PROFILE_TIME").toString();
        String[] timeData=timeValues.split(":");
        // For PROFILE_DATE 15-08-1990 and PROFILE_TIME 10:30:00 on a device set to Asia/Kolkata,
        // toJulianDay converts to 05:00:00 UTC and returns 2448118.708333.
        double julianDate=toJulianDay(Integer.parseInt(dateData[0]),Integer.parseInt(dateData[1]),Integer.parseInt(dateData[2]),Integer.parseInt(timeData[0]),Integer.parseInt(timeData[1]),Integer.parseInt(timeData[2]));
        try {
            Gson gson=new Gson();
            // PROFILE_CONCERN is read as a JSON list of integers such as [1,4], which becomes the
            // concerns array in the profile.
            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Integer>>(){}.getType();
            ArrayList<Integer> concern=gson.fromJson(prefs.getObject("PROFILE_CONCERN"),listType);
            JSONArray jsonArray=new JSONArray(concern);
            userObject.put(AppConstants.clientIdKey, AppConstants.appName);
            userObject.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            userObject.put("Provider", type);
            userObject.put("ExternalUserId", userId);
            userObject.put("ExternalAccessToken", token);
            userObject.put(AppConstants.firstNameKey, firstName);
            userObject.put(AppConstants.emailKey, email);
            userObject.put(AppConstants.lastNameKey, lastName);

            // This local is built only for the request body; the field of the same name is filled
            // separately by applyInterests.
            JSONObject profileObject=new JSONObject();
            profileObject.put(AppConstants.birthGeoIdKey,prefs.getStoredString("PROFILE_BIRTH_GID"));
            profileObject.put(AppConstants.birthTimeKey,julianDate);
            profileObject.put(AppConstants.concernsKey,jsonArray);
            profileObject.put(AppConstants.currentGeoIdKey,prefs.getValue("GEO_CODE"));
            profileObject.put(AppConstants.genderKey,prefs.getObject("PROFILE_GENDER_STS"));
            profileObject.put(AppConstants.maritalStatusKey,prefs.getObject("PROFILE_MARITAL_STS"));
            userObject.put(AppConstants.userProfileKey,profileObject);

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        // method 1 is POST
        final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "ContinueWithExternal", userObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("ContinueWithExternalResult");
                    int ec = 0;
                    if (result.has(AppConstants.ecTag)) {
                        ec = result.getInt(AppConstants.ecTag);
                    }
                    if (result.has(AppConstants.emailTag)) {
                        result.getString(AppConstants.emailTag);
                    }
                    if (result.has("AEM")) {
                        String errorCode = "" + ErrorMessages.getErrorMessage(result.getInt("AEM"), context);
                        Toast.makeText(context, "" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                    boolean flag = false;
                    JSONObject resultValuesObject = null;
                    if (result.has(AppConstants.returnValueTag)) {
                        flag = true;
                        resultValuesObject = result.getJSONObject(AppConstants.returnValueTag);
                        if (resultValuesObject.has(AppConstants.userNameKey)) {
                            prefs.putEncryptedString("PROFILE_FULL_NAME", resultValuesObject.getString(AppConstants.userNameKey));
                            prefs.putString("basic_username", resultValuesObject.getString(AppConstants.userNameKey));
                        }
                        if (resultValuesObject.has(AppConstants.accessTokenKey)) {
                            prefs.putEncryptedString("PROFILE_ACCESS_TOKEN", resultValuesObject.getString(AppConstants.accessTokenKey));
                        }
                        if (resultValuesObject.has(AppConstants.refreshTokenKey)) {
                            prefs.putEncryptedString("PROFILE_REFRESH_TOKEN", resultValuesObject.getString(AppConstants.refreshTokenKey));
                        }
                        if (resultValuesObject.has(AppConstants.userIdKey)) {
                            prefs.putEncryptedString("PROFILE_LOGIN_USER_ID", String.valueOf(resultValuesObject.getInt(AppConstants.userIdKey)));
                        }
                    }

                    if (!flag || ec != 200)
                        hideProgress();
                    if (ec==200 && flag) {
                        fetchProfile(ec, resultValuesObject,flag,flow);
                    }
                } catch (JSONException e) {
                    hideProgress();
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkConnected(context)){
                    if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetryForProfileData(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        showRetryForProfileData(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof ParseError) {
                        showRetryForProfileData(token, firstName, lastName, email, userId, type, flow);
                    } else if (error instanceof TimeoutError) {
                        // A timeout re-entry calls this method again, which re-reads the stored
                        // date, time and concerns rather than reusing the earlier body.
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showRetryForProfileData(token, firstName, lastName, email, userId, type, flow);
                        } else {
                            continueWithProfileData(token, firstName, lastName, email, userId, type, flow);
                        }
                    } else {
                        showRetryForProfileData(token, firstName, lastName, email, userId, type, flow);
                    }
                }else{
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        RequestQueue queue = requestQueue;
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis,
                AppConstants.maxRetries, AppConstants.backoffMultiplier));
        queue.add(request);
    }
    /**
     * Reads the user's profile with the stored access token. ec, dataObj and success come from the
     * caller's earlier reply and type is the login flow. A 200 caller result with a BirthGeoId
     * leads to navigation, directly or through fetchLocation; a 401 unauthorised reply leads to
     * loginWithRefreshToken.
     */
    private void fetchProfile(final int ec, final JSONObject dataObj, final boolean success, final String type) {
        // method 0 is GET
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(0, AppConstants.serviceUrl + "GetMyProfile", null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // AppUtils.logIfEnabled receives the message and the log file name
                // astrogurulogs.txt, prefixed with the current time.
                AppUtils.logIfEnabled("Get profile sucs "+new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis()))+"\n "+response.toString(),"astrogurulogs.txt");
                // The dialog closes as soon as any reply arrives; fetchLocation and
                // loginWithRefreshToken manage it from here.
                hideProgress();
                try {
                    JSONObject result = response.getJSONObject("GetMyProfileResult");
                    String errorMessage = "";
                    String geoId = "";
                    // An absent ec makes getInt throw, which the catch only prints, so such a
                    // reply neither navigates nor refreshes.
                    int code = result.getInt(AppConstants.ecTag);
                    if (result.has(AppConstants.emailTag)) {
                        errorMessage = result.getString(AppConstants.emailTag);
                    }

                    // The test uses the caller's ec and success, not this reply's code, so the
                    // profile fields are read whenever the earlier step succeeded.
                    if (ec == 200 && success) {
                        JSONObject resValObj = result.getJSONObject("RV");
                        if (resValObj.has("BirthGeoId")){
                            geoId=resValObj.getString("BirthGeoId");
                            // org.json returns the text null for a JSON null value, so both checks
                            // are needed; with no geo id the user navigates at once, otherwise
                            // fetchLocation navigates after the lookup. Without a BirthGeoId key
                            // nothing in this reply navigates.
                            if(geoId==null || geoId.equals("null")){
                                navigateAfterLogin(ec, success, type, dataObj);
                            }else {
                                prefs.putString("basic_geoid", resValObj.getString("BirthGeoId"));
                                fetchLocation(resValObj.getString("BirthGeoId"), ec, success, type,dataObj);
                            }
                        }
                        // BirthTime is a Julian day sent as text; parseBirthTime turns it into the
                        // stored date, time and zodiac index.
                        if(resValObj.has("BirthTime")){
                            String birthTime=resValObj.getString("BirthTime");
                            if(birthTime!=null && !birthTime.equals("null")){
                                parseBirthTime(resValObj.getString("BirthTime"));
                            }
                        }
                        if (resValObj.has("FirstName") && resValObj.has("LastName")) {
                            prefs.putString("basic_username", resValObj.getString("FirstName") + " " + resValObj.getString("LastName"));
                        }
                    }

                    JSONObject resultValObj=result.getJSONObject(AppConstants.returnValueTag);
                    applyInterests(resultValObj);
                    // Both the message and the code must match before the refresh flow starts;
                    // other failures end here with the dialog already closed.
                    if (errorMessage.equalsIgnoreCase(AppConstants.unauthorisedAccess) && code == 401) {
                            loginWithRefreshToken(ec, dataObj, success, type);
                    } 
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled("Get profile error "+new SimpleDateFormat("EEE MMM d hh:mm:ss").format(new Date(System.currentTimeMillis()))+"\n "+error.toString(),"astrogurulogs.txt");

                if(AppUtils.isNetworkConnected(context)){
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetryForProfile(ec, dataObj, success, type);
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetryForProfile(ec, dataObj, success, type);
                    } else if (error instanceof ParseError) {
                        showRetryForProfile(ec, dataObj, success, type);
                    } else if (error instanceof TimeoutError) {
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount = 0;
                            showRetryForProfile(ec, dataObj, success, type);
                        } else {
                            fetchProfile(ec, dataObj, success, type);
                        }
                    } else {
                        showRetryForProfile(ec, dataObj, success, type);
                    }
                }else {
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
                headers.put("Authorization", "Bearer " + prefs.getStoredString("PROFILE_ACCESS_TOKEN"));
                return headers;
            }
        };
        // One queue is shared by the requests of this screen and is made on first use.
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(request);
    }
    OneSignal oneSignal;
    /**
     * Marks the login done and opens the next screen for a 200 result with success. login_type
     * becomes 2 for fromFB or 3 for fromGplus, LOGIN_STAT becomes true, and a true new-account
     * flag in dataObj leads to KundaliOverViewActivity with IS_USER_REGISTERED set, else to Home.
     * Any other type, or a failed result, changes nothing.
     */
    private void navigateAfterLogin(final int ec, final boolean success, final String type, final JSONObject dataObj) throws JSONException {
        if(!prefs.getBoolean("IS_PROFILE_CONFIRM")){
            if (ec == 200 && success) {
                if (type.equalsIgnoreCase("fromFB")) {
                    prefs.putInt("login_type",2);
                    prefs.putBoolean("LOGIN_STAT",true);
                    // Without the new-account key this branch writes the login flags but opens no
                    // screen.
                    if (dataObj.has(AppConstants.isNewAccountKey)) {
                        if (dataObj.getBoolean(AppConstants.isNewAccountKey)) {
                            prefs.putBoolean("IS_USER_REGISTERED",true);
                            startActivity(new Intent(LoginActivityNew.this, KundaliOverViewActivity.class));
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                            finish();
                        } else {
                            startActivity(new Intent(LoginActivityNew.this, Home.class));
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            finish();
                        }
                    }
                }
            }
            if (ec == 200 && success) {
                if (type.equalsIgnoreCase("fromGplus")) {
                    prefs.putInt("login_type",3);
                    prefs.putBoolean("LOGIN_STAT",true);
                    if (dataObj.has(AppConstants.isNewAccountKey)) {
                        if (dataObj.getBoolean(AppConstants.isNewAccountKey)) {
                            prefs.putBoolean("IS_USER_REGISTERED",true);
                            startActivity(new Intent(LoginActivityNew.this, KundaliOverViewActivity.class));
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            finish();
                        } else {
                            startActivity(new Intent(LoginActivityNew.this, Home.class));
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            finish();
                        }
                    }
                }
            }
        }else{
            if (ec == 200 && success) {
                if (type.equalsIgnoreCase("fromFB")) {
                    if (dataObj.has(AppConstants.isNewAccountKey)) {
                        Intent intent;
                        if (dataObj.getBoolean(AppConstants.isNewAccountKey)) {
                            if(prefs.contains("IS_PROFILE_CONFIRM")){
                                prefs.putInt("login_type",2);
                                prefs.putBoolean("LOGIN_STAT",true);
                                intent = new Intent(LoginActivityNew.this, Home.class);
                            }else{
                                prefs.putInt("login_type",2);
                                prefs.putBoolean("LOGIN_STAT",true);
                                prefs.putBoolean("IS_USER_REGISTERED",true);
                                intent = new Intent(LoginActivityNew.this, KundaliOverViewActivity.class);
                            }
                        } else {
                            prefs.putInt("login_type",2);
                            prefs.putBoolean("LOGIN_STAT",true);
                            intent = new Intent(LoginActivityNew.this, Home.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        finish();
                    }
                }
            }
            if (ec == 200 && success) {
                if (type.equalsIgnoreCase("fromGplus")) {
                    Intent intent;
                    // Unlike the fromFB branch, the key is read without a has check here, so an
                    // absent key throws JSONException to the caller before anything is stored.
                    if (dataObj.getBoolean(AppConstants.isNewAccountKey)) {
                        if(prefs.contains("IS_PROFILE_CONFIRM")){
                            prefs.putInt("login_type",3);
                            prefs.putBoolean("LOGIN_STAT",true);
                            intent = new Intent(LoginActivityNew.this, Home.class);
                        }else{
                            prefs.putInt("login_type",3);
                            prefs.putBoolean("LOGIN_STAT",true);
                            prefs.putBoolean("IS_USER_REGISTERED",true);
                            intent = new Intent(LoginActivityNew.this, KundaliOverViewActivity.class);
                        }
                    } else {
                        prefs.putInt("login_type",3);
                        prefs.putBoolean("LOGIN_STAT",true);
                        intent = new Intent(LoginActivityNew.this, Home.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    finish();
                }
            }
        }
    }
    /**
     * Sets a flag of 1 in the profileObject field for each concern code from 1 to 7 in the
     * profile's concerns array, ignoring other codes, then saves the whole object. Nothing is
     * saved when the key is absent or holds null; repeated calls add to the same field, so earlier
     * flags remain.
     */
    private void applyInterests(JSONObject resultValuesObject) {

        try {
            if(resultValuesObject.has(AppConstants.concernsKey) && !resultValuesObject.getString(AppConstants.concernsKey).equals("null")){
            JSONArray concernValues=resultValuesObject.getJSONArray(AppConstants.concernsKey);
            for (int i = 0; i <concernValues.length(); i++) {
                switch (concernValues.getInt(i)){
                    case 1:
                        profileObject.put("Education",1);
                        break;
                    case 2:
                        profileObject.put("Finance",1);
                        break;
                    case 3:
                        profileObject.put("Children",1);
                        break;
                    case 4:
                        profileObject.put("Health",1);
                        break;
                    case 5:
                        profileObject.put("Place",1);
                        break;
                    case 6:
                        profileObject.put("Marriage",1);
                        break;
                    case 7:
                        profileObject.put("Love",1);
                        break;
                }
            }
            saveProfile(profileObject);
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    private void saveProfile(JSONObject dataObject){
        ProfileStorage profileStorage=new ProfileStorage();
        profileStorage.save(dataObject);
    }

    /**
     * Treats its arguments as device-local time, converts them to UTC and passes the UTC fields to
     * computeJulianDay. Note the argument order: day, month, year.
     */
    private double toJulianDay(int day, int month, int year, int hour, int minute, int second)
    {
        // The formatter uses the device's default time zone for parsing; switching it to UTC
        // before formatting re-expresses the same instant in UTC fields.
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentTime=year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
        try {
            Date date = df.parse(currentTime);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateTime= df.format(date);
            String[] birthDTime=dateTime.split(" ");
            String[] dates=birthDTime[0].split("-");
            String[] times=birthDTime[1].split(":");
            // The formatted string is year-month-day, so dates[2] is the day and dates[0] the
            // year, matching computeJulianDay's parameter order.
            return computeJulianDay(Integer.parseInt(dates[2]),Integer.parseInt(dates[1]),Integer.parseInt(dates[0]),Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // An unparseable date yields 0.0, which is then sent as the birth time.
            return 0.0;
        }
    }
    /**
     * Exchanges the stored refresh token for a new access token and repeats fetchProfile. A reply
     * with access error 8 and code 200 instead logs the user out of the recorded provider and
     * restarts at LoginActivity. Timeouts re-send up to the shared three-timeout limit.
     */
    private void loginWithRefreshToken(final int ec, final JSONObject dataObj, final boolean success, final String type) {
        showProgress();
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put(AppConstants.clientIdKey, AppConstants.appName);
            postData.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            postData.put(AppConstants.refreshTokenKey, prefs.getStoredString("PROFILE_REFRESH_TOKEN"));
            postData.put(AppConstants.refreshExtraKey, "");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // method 1 is POST
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "LoginWithRefreshToken", postData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog closes on any reply; fetchProfile, if called below, runs without
                // showing it again.
                hideProgress();
                try {
                    JSONObject result = response.getJSONObject("LoginWithRefreshTokenResult");
                    int code = 0;
                    if (result.has(AppConstants.ecTag)) {
                        code = result.getInt(AppConstants.ecTag);
                    }
                    if (result.has(AppConstants.emailTag)) {
                        result.getString(AppConstants.emailTag);
                    }

                    // Logging out clears login_type to 0 and LOGIN_STAT to false before signing
                    // out of Facebook for type 2 or Google for type 3; finishAffinity then removes
                    // this task's activities.
                    if(result.has(AppConstants.accessErrorTag) && result.getInt(AppConstants.accessErrorTag) == 8 && code == 200) {
                        int loginType = prefs.getInt("login_type");
                        prefs.putInt("login_type",0);
                        prefs.putBoolean("LOGIN_STAT",false);
                        if(loginType==2){
                            try{
                                LoginManager.getInstance().logOut();
                                startActivity(new Intent(LoginActivityNew.this, LoginActivity.class));
                                LoginActivityNew.this.finishAffinity();
                            }catch (Exception e){
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        else if(loginType==3) {
                            try{
                                Home.signOutGoogle();
                                startActivity(new Intent(LoginActivityNew.this, LoginActivity.class));
                                LoginActivityNew.this.finishAffinity();
                            }catch (Exception e){
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }else{
                            startActivity(new Intent(LoginActivityNew.this, LoginActivity.class));
                            LoginActivityNew.this.finishAffinity();
                        }
                    }
                    // Both checks can pass after the logout branch above, since nothing stops
                    // processing there.
                    if (result.has(AppConstants.returnValueTag) && code == 200) {
                        JSONObject resultValuesObject = result.getJSONObject(AppConstants.returnValueTag);
                        if (resultValuesObject.has(AppConstants.accessTokenKey)) {
                            prefs.putEncryptedString("PROFILE_ACCESS_TOKEN", resultValuesObject.getString(AppConstants.accessTokenKey));
                            // The refresh reply's return values replace the original dataObj, so
                            // navigateAfterLogin later reads the new-account flag from this
                            // object.
                            fetchProfile(ec, resultValuesObject, success, type);
                        }
                    }
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    hideProgress();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppUtils.isNetworkConnected(context)){
                    if(error instanceof ParseError){
                        showRetryForRefresh(ec, dataObj, success, type);
                    }else if(error instanceof ServerError){
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRetryForRefresh(ec, dataObj, success, type);
                    }else if(error instanceof NoConnectionError || error instanceof NetworkError){
                        showRetryForRefresh(ec, dataObj, success, type);
                    }else if(error instanceof TimeoutError){
                        retryCount++;
                        if (retryCount == 3) {
                            retryCount=0;
                            showRetryForRefresh(ec, dataObj, success, type);
                        } else {
                            loginWithRefreshToken(ec, dataObj, success, type);
                        }
                    }else{
                        showRetryForRefresh(ec, dataObj, success, type);
                    }
                }else{
                    hideProgress();
                    mainLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        });
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        requestQueue.add(request);
    }
    /**
     * Looks up the birth place by geo id. On success it navigates first and stores the place
     * fields afterwards. finish() does not stop this method, so the writes still happen unless
     * navigateAfterLogin throws. On error it hides the dialog and navigates without storing the
     * place fields.
     */
    public void fetchLocation(final String geoId, final int ec, final boolean success, final String type, final JSONObject dataObj) {
        // The request body holds the geo id and an empty IPAdress value.
        JSONObject object = new JSONObject();
        try {
            object.put("GeoId", geoId);
            object.put("IPAdress", "");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // method 1 is POST
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(1, AppConstants.serviceUrl + "GetLocation", object, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject locationResult = response.getJSONObject("GetLocationResult");
                    hideProgress();
                    JSONObject resultValues = locationResult.getJSONObject(AppConstants.returnValueTag);
                    navigateAfterLogin(ec, success, type, dataObj);
                    // Each getString throws if its key is absent, which stops the remaining
                    // writes; the catch only prints the exception.
                    prefs.putString("basic_city", resultValues.getString("City"));
                    prefs.putString("basic_country", resultValues.getString("Country"));
                    prefs.putString("basic_geoid", resultValues.getString("GeoId"));
                    prefs.putString("basic_state", resultValues.getString("State"));

                    prefs.putString("basic_lat", resultValues.getString("Latitude"));
                    prefs.putString("basic_long", resultValues.getString("Longitude"));
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup still completes the login; only the place fields go unstored.
                hideProgress();
                try {
                    navigateAfterLogin(ec, success, type, dataObj);
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);

    }
    /**
     * Converts the server's Julian-day birth time to local date and time text. For 2451545.0,
     * formatJulianDay gives 2000-01-01 17:30:00, stored as basic_date 01-01-2000 and basic_time
     * 17:30:00, and getSankrantiIndex receives day 1 and month text 01. Parsing and formatting
     * both use the device zone, so the Asia/Kolkata fields are kept as they are.
     */
    private void parseBirthTime(String userBirthTime) {
        if(!userBirthTime.equals("null")){
        DateFormat userDateFormat= new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        try {
            Date birthDate = userDateFormat.parse(formatJulianDay(Double.parseDouble(userBirthTime)));
            SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            SimpleDateFormat separateTime=new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat separateDate=new SimpleDateFormat("dd-MM-yyyy");
            prefs.putString("basic_date",separateDate.format(birthDate));
            prefs.putString("basic_time",separateTime.format(birthDate));
            try{
                String[] sepDate=separateDate.format(birthDate).split("-");
                prefs.putValue("zodiac_sign",""+AppUtils.getSankrantiIndex(Integer.parseInt(sepDate[0]),sepDate[1]));
            }catch (NumberFormatException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    }
    /**
     * Each retry method replaces the retry button's listener, so the button always repeats the
     * step that failed last. A retry here shows the dialog and repeats fetchProfile with the same
     * caller result.
     */
    private void showRetryForProfile(final int ec, final JSONObject dataObj, final boolean success, final String type) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(context)){
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    showProgress();
                    fetchProfile(ec, dataObj, success, type);
                }else{
                    Toast.makeText(context, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * A retry re-sends the identity-only request with the arguments captured here; while offline
     * it only shows a toast and keeps the panel up.
     */
    private void showRetryForExternal(final String token, final String firstName, final String lastName, final String email, final String userId, final String type,final String flow) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(context)){
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    continueWithExternal(token, firstName, lastName, email, userId, type,flow);
                }else {
                    Toast.makeText(LoginActivityNew.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Closes the dialog; loginWithRefreshToken shows it again when the retry is clicked.
     */
    private void showRetryForRefresh(final int ec, final JSONObject dataObj, final boolean success, final String type) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(context)){
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    loginWithRefreshToken(ec, dataObj, success, type);
                }else{
                    Toast.makeText(LoginActivityNew.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A retry re-runs continueWithProfileData, which reads the stored birth profile again at that
     * time.
     */
    private void showRetryForProfileData(final String token, final String firstName, final String lastName, final String email, final String userId, final String type, final String flow) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkConnected(context)){
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    continueWithProfileData(token, firstName, lastName, email, userId, type,flow);
                }else {
                    Toast.makeText(LoginActivityNew.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }




    /**
     * Every result is forwarded to the Facebook callback manager first; only the Google request
     * code goes on to handleGoogleResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeGoogle) {
            handleGoogleResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below this one in
     * the task.
     */
    @Override
    public void onBackPressed() {
            super.onBackPressed();
            finishAffinity();
    }

    /**
     * These callbacks are empty; Google sign-in works through the intent and onActivityResult, not
     * through them.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * The only view with this activity as its click listener is continue_btn; it opens
     * BaseLoginActivity with the profile from the launching extras, which may be null.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.continue_btn:
                logEvent(context,screenName,"Login_Main_To_Simple_Login");
                Intent intent=new Intent(LoginActivityNew.this,BaseLoginActivity.class).putExtra("profileModel",profile);
                startActivity(intent);
                break;
        }
    }

    /**
     * The context_name argument is the screen name sent with each event.
     */
    private void logEvent(Context context, String context_name, String event_name){
        AppUtils.sendEvent(context, context_name, event_name);
    }

    /**
     * On success stores the account's names, id, email and ID token, then sends the ID token as
     * the external access token, choosing the request by IS_PROFILE_CONFIRM just as the Facebook
     * callback does. Any failure, including a cancelled sign-in, only closes the dialog opened by
     * the Google button.
     */
    private void handleGoogleResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            prefs.putEncryptedString("PROFILE_FIRSTNAME",acct.getGivenName());
            prefs.putEncryptedString("PROFILE_ID",acct.getId());
            prefs.putEncryptedString("PROFILE_LASTNAME",acct.getFamilyName());
            prefs.putEncryptedString("PROFILE_EMAIL",acct.getEmail());
            prefs.putEncryptedString("PROFILE_TOKEN",acct.getIdToken());
            try{
                prefs.putString("basic_username",acct.getGivenName()+" "+acct.getFamilyName());
            }catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            if(prefs.getBoolean("IS_PROFILE_CONFIRM")){
                continueWithProfileData(acct.getIdToken(),acct.getGivenName(),acct.getFamilyName(),acct.getEmail(),acct.getId(),"Google","fromGplus");
            }else{
                continueWithExternal(acct.getIdToken(),acct.getGivenName(),acct.getFamilyName(),acct.getEmail(),acct.getId(),"Google","fromGplus");
            }
        } else {
              hideProgress();
        }
    }

    /**
     * Reuses an existing dialog or creates one, and skips show when the activity is finishing; any
     * exception is printed, so callers never see one.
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
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Dismisses and forgets the dialog so the next showProgress builds a fresh one; if it is not
     * showing, the field is left as it is.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;

        }
    }

    /**
     * Returns the Julian day for a UTC date and time. For 1 January 2000 at 12:00:00: c is 9998.5,
     * the first line gives 734000 - 3500 = 730500, adding 30, 1 and 0.5 gives 730531.5, plus
     * 1721013.5 gives 2451545.0, and the sign term of -0.5 and the final +0.5 cancel, leaving
     * 2451545.0.
     */
    public double computeJulianDay (int day, int month, int year, int hour, int minute, int second)
    {
        double julianDay;
        double a = (double)year;
        double b = (double)month;
        double d = (double)day;
        double utDay = hour + (double)minute/60.0 + (double)second/3600.0;   // hour of day with fraction
        // The term -0.5*c/|c| is -0.5 when c is positive and +0.5 when it is negative. Since
        // 100*a+b is a whole number, c always ends in .5, so it is never zero and the division
        // cannot give NaN.
        double c = (100*a+b-190002.5);

        julianDay = 367*a - Math.floor(7*(a+Math.floor((b+9)/12))/4);
        julianDay += Math.floor(275*b/9) + d + utDay/24 + 1721013.5 - 0.5*c/Math.abs(c) + 0.5;
        return julianDay;
    }

    /**
     * Turns a Julian day into a date and time, then reformats it from UTC to Asia/Kolkata. For
     * 2451545.0: Z is 2451545 and f 0.5, alpha 15, a 2451558, b 2453082, c 6715, d 2452653 and e
     * 14, giving day 1, 12:00:00, month 1 and year 2000, which becomes 2000-01-01 17:30:00.
     */
    public String formatJulianDay(double jd){
        // converts a Julian day to a date-time string in Asia/Kolkata time
        double z,f,a,b,c,d,e,dec_months;
        int Z,alpha;
        int year,month,day;
        int hours,minutes,seconds;

        // Adding 0.5 moves the day boundary to midnight, so Z counts whole civil days and f is the
        // fraction of the day since midnight.
        jd = jd + 0.5;
        Z = (int) jd;
        f = jd - Z;

        if (Z < 2299161) {
            a = Z;
        } else {
            alpha = (int) ((Z-1867216.25)/36524.25);
            a = Z + 1 + alpha - (int) (alpha/4);
        }

        b = a + 1524;
        c = (int) ((b-122.1)/365.25);
        d = (int) (365.25*c);
        e = (int) ((b-d)/30.6001);

        dec_months = b-d-(int) (30.6001*e)+f;  // day of month with fraction
        // The fraction is peeled off in stages: whole days, then hours from 24 times the rest,
        // minutes from 60 times what remains, and seconds from the final remainder, each
        // truncated.
        day = (int) dec_months;
        dec_months = dec_months - day;
        hours = (int) (24*dec_months);
        dec_months = 24*dec_months - hours;
        minutes = (int) (60*dec_months);
        seconds = (int) (60*(60*dec_months - minutes));

        // e from 14 up gives January and February (e minus 13), which belong to year c minus 4715;
        // lower e gives March to December and year c minus 4716.
        if (e < 13.5) {
            month = (int) (e - 1);
        } else {
            month = (int) (e - 13);
        }
        if (month > 2.5) {
            year = (int) (c - 4716);
        } else {
            year = (int) (c - 4715);
        }
        // The fields are not zero-padded, for example 2000-1-1 12:0:0; the pattern still parses
        // them, and formatting pads them again, as in 2000-01-01 17:30:00.
        String currentTime=year+"-"+month+"-"+day+" "+hours+":"+minutes+":"+seconds;
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = df.parse(currentTime);
        } catch (ParseException e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
        }
        df.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String dateTime= df.format(date);
        return dateTime;
    }

}
