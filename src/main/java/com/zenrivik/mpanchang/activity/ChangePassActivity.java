/*
 * Lets a logged-in user change their password. The form is checked locally, then posted as JSON to
 * the ChangePassword service with the stored bearer token. A 401 unauthorised reply triggers
 * LoginWithRefreshToken, and a new access token from that call is saved before the change request
 * is sent again. An access error of 8 from the refresh logs the user out. Network and server
 * failures replace the form with an offline panel that either waits for connectivity or offers a
 * retry button bound to whichever request last failed. Both request flows share the progress
 * dialog, the layout visibility and retryCount.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Registered in onResume and unregistered only in onDestroy, so events keep arriving while the
     * screen is paused.
     */
    EventBus eventBus = EventBus.getDefault();
    RequestQueue requestQueue;
    Context context;
    private Preferences prefs;
    private RelativeLayout netLayout;
    LinearLayout mainLayout;
    private RelativeLayout waitingNetLayout;
    Button retryButton;
    ProgressDialog progressDialog;
    /**
     * Registered for connectivity broadcasts only on API 24 and above, and onDestroy unregisters
     * it under the same version check so the two calls stay paired.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private EditText oldPassEdt;
    private EditText newPassEdt;
    private EditText confirmPassEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        prefs = new Preferences(context);
        oldPassEdt = (EditText) findViewById(R.id.old_pass_edt);
        newPassEdt = (EditText) findViewById(R.id.new_pass_edt);
        confirmPassEdt = (EditText) findViewById(R.id.confirm_pass_edt);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_button);
        backLayout.setOnClickListener(this);

        TextView centerTV = (TextView) findViewById(R.id.title_center_tv);
        centerTV.setText(context.getResources().getString(R.string.IDS_change_pass));

        Button continueBtn = (Button) findViewById(R.id.change_pass_continue_btn);
        continueBtn.setOnClickListener(this);

        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryButton = (Button) findViewById(R.id.retry_net);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Button text targets 3.5% of the screen height in pixels, truncated to an int: a 1920 px
        // tall display gives 67.2, cast to 67, which fitTextSize then adjusts for the button's
        // typeface.
        int tempTextSize = (int) (3.5f * height / 100);
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(continueBtn.getTypeface(), tempTextSize));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.change_pass_continue_btn:
                // The keyboard is hidden on every tap of the continue button, whether validation
                // failed or a request was sent.
                validateAndSubmit();
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows a Snackbar anchored to
     * its field: empty old password, empty new password, new password shorter than 6 characters,
     * empty confirmation, then a mismatch. For example, an old password plus a new password of
     * "abc" stops at the length check. When every check passes, the request is sent only if the
     * device is online. Otherwise the form is replaced by the waiting panel with no retry button,
     * and onEvent resubmits once connectivity returns.
     */
    private void validateAndSubmit() {

        if (oldPassEdt.getText().toString().length() == 0) {
            Snackbar snackbar = Snackbar.make(oldPassEdt, context.getString(R.string.IDS_enter_old_pass), Snackbar.LENGTH_SHORT);
            snackbar.show();

        } else if (newPassEdt.getText().toString().length() == 0) {
            Snackbar snackbar = Snackbar.make(newPassEdt, context.getString(R.string.IDS_enter_new_pass), Snackbar.LENGTH_SHORT);
            snackbar.show();

        } else if (newPassEdt.getText().toString().length() < 6) {
            Snackbar snackbar = Snackbar.make(newPassEdt, context.getString(R.string.IDS_pass_lenght), Snackbar.LENGTH_SHORT);
            snackbar.show();

        } else if (confirmPassEdt.getText().toString().length() == 0) {
            Snackbar snackbar = Snackbar.make(confirmPassEdt, context.getString(R.string.IDS_signup_cpass), Snackbar.LENGTH_SHORT);
            snackbar.show();

        } else if (!newPassEdt.getText().toString().equals(confirmPassEdt.getText().toString())) {
            Snackbar snackbar = Snackbar.make(confirmPassEdt, context.getString(R.string.IDS_pass_dont_match), Snackbar.LENGTH_SHORT);
            snackbar.show();

        } else {
            if (AppUtils.isNetworkConnected(context)) {
                sendChangePassword();
            } else {
                netLayout.setVisibility(View.VISIBLE);
                waitingNetLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the body from the client id and secret constants, the stored user id and the three
     * field values, shows the progress dialog and queues a POST. It is re-entered by the timeout
     * auto-retry, the retry button, onEvent and a successful token refresh, so each call reads the
     * field texts and the token afresh.
     */
    private void sendChangePassword() {
        showProgress();
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(AppConstants.clientIdKey, AppConstants.appName);
            object.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            object.put(AppConstants.userIdKey, prefs.getString("PROFILE_LOGIN_USER_ID"));
            object.put(AppConstants.oldPasswordKey, oldPassEdt.getText().toString());
            object.put(AppConstants.newPasswordKey, newPassEdt.getText().toString());
            object.put(AppConstants.confirmPasswordKey, confirmPassEdt.getText().toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "ChangePassword", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so it does not stay up after any reply,
                // including one that fails to parse.
                hideProgress();
                try {
                    JSONObject changePassword = response.getJSONObject("ChangePasswordResult");
                    String returnValue = "";
                    int ec;
                    // ec is read unconditionally; if the result object lacks it, getInt throws and
                    // the catch below swallows the whole reply.
                    ec = changePassword.getInt(AppConstants.ecTag);

                    // The value under emailTag is used only for the unauthorisedAccess comparison
                    // further down.
                    if (changePassword.has(AppConstants.emailTag)) {
                        returnValue = changePassword.getString(AppConstants.emailTag);
                    }

                    // Any access error code is shown as a toast, independently of the success and
                    // refresh branches that follow.
                    if (changePassword.has(AppConstants.accessErrorTag)) {
                        int accessError = changePassword.getInt(AppConstants.accessErrorTag);

                        Toast.makeText(context, "" + ErrorMessages.getErrorMessage(accessError, context), Toast.LENGTH_SHORT).show();
                    }
                    if (changePassword.has(AppConstants.returnValueTag)) {
                        // Success needs both a returnValueTag entry and ec 200. It resets
                        // login_type and LOGIN_STAT, then starts LoginActivityNew with
                        // finishAffinity clearing this task, so the user must sign in again.
                        if (ec == 200) {
                            Toast.makeText(context, "" + context.getResources().getString(R.string.IDS_pass_change), Toast.LENGTH_SHORT).show();
                            prefs.putInt("login_type", 0);
                            prefs.putBoolean("LOGIN_STAT", false);
                            Intent intent = new Intent(ChangePassActivity.this, LoginActivityNew.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            finishAffinity();
                        }
                    }
                    // Only the unauthorised reply paired with ec 401 starts a token refresh; the
                    // same text with any other code does nothing.
                    if (returnValue.equalsIgnoreCase(AppConstants.unauthorisedAccess)) {
                        if (ec == 401) {
                            loginWithRefreshToken();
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
                // While a connection is present, every Volley error class ends on the retry panel
                // except timeouts, which are resent automatically. Without a connection the
                // waiting panel is shown instead, and recovery is left to onEvent.
                if (AppUtils.isNetworkConnected(ChangePassActivity.this.context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showChangePassRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showChangePassRetry();
                    } else if (error instanceof ParseError) {
                        showChangePassRetry();
                    } else if (error instanceof TimeoutError) {
                        // The first timeout sets retryCount to 1 and resends, and the second sets
                        // it to 2 and resends. The third reaches 3, resets the count to 0 and
                        // shows the retry panel. These resends come on top of Volley's own retries
                        // from DefaultRetryPolicy. The dialog stays up across resends because
                        // showProgress reuses the existing instance.
                        retryCount++;
                        if (retryCount != 3) {
                            sendChangePassword();
                        } else {
                            retryCount = 0;

                            showChangePassRetry();
                        }
                    } else {
                        showChangePassRetry();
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + prefs.getString("PROFILE_ACCESS_TOKEN"));
                return headers;
            }
        };
        // The queue is created once, on first use, and shared with loginWithRefreshToken.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        // Volley applies its own timeout and retry count from AppConstants before the error
        // listener ever sees a TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));
        // Add the request to the RequestQueue.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Exchanges the stored refresh token for a new access token. Unlike the change request, it
     * adds no Authorization header. Its error handling mirrors sendChangePassword but routes
     * retries back to this method.
     */
    private void loginWithRefreshToken() {
        showProgress();
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(AppConstants.clientIdKey, AppConstants.appName);
            object.put(AppConstants.clientSecretKey, AppConstants.secretKey);
            object.put(AppConstants.refreshTokenKey, prefs.getString("PROFILE_REFRESH_TOKEN"));
            object.put(AppConstants.blankFieldKey, "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "LoginWithRefreshToken", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    JSONObject loginResult = response.getJSONObject("LoginWithRefreshTokenResult");
                    String returnValue = "";
                    // ec defaults to 0 when absent, so neither ec == 200 branch below can fire
                    // without it.
                    int ec = 0;
                    if (loginResult.has(AppConstants.ecTag)) {
                        ec = loginResult.getInt(AppConstants.ecTag);
                    }
                    if (loginResult.has(AppConstants.emailTag)) {
                        returnValue = loginResult.getString(AppConstants.emailTag);
                    }

                    if (loginResult.has(AppConstants.accessErrorTag)) {
                        int accessError = loginResult.getInt(AppConstants.accessErrorTag);
                        // Access error 8 with ec 200 signs the user out. login_type is read before
                        // it is reset so the matching provider sign-out runs: 2 logs out of the
                        // Facebook LoginManager and 3 calls Home.signOutGoogle. Every path then
                        // opens LoginActivity and clears the task with finishAffinity. An
                        // exception in a provider sign-out also skips the navigation for that
                        // path.
                        if (accessError == 8) {
                            if (ec == 200) {

                                int loginType = prefs.getInt("login_type");
                                prefs.putInt("login_type", 0);
                                prefs.putBoolean("LOGIN_STAT", false);
                                if (loginType == 2) {
                                    try {
                                        LoginManager.getInstance().logOut();
                                        Intent intent = new Intent(ChangePassActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finishAffinity();
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else if (loginType == 3) {
                                    try {
                                        Home.signOutGoogle();
                                        Intent intent = new Intent(ChangePassActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finishAffinity();
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } else {
                                    Intent intent = new Intent(ChangePassActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            }
                        }
                    }
                    // A returnValueTag object holding an access token, together with ec 200,
                    // counts as a successful refresh: the token is saved and the change request is
                    // resent. Without the access token key nothing further happens.
                    if (loginResult.has(AppConstants.returnValueTag)) {
                        if (ec == 200) {
                            JSONObject refreshObject = loginResult.getJSONObject(AppConstants.returnValueTag);
                            if (refreshObject.has(AppConstants.accessTokenKey)) {
                                prefs.putString("PROFILE_ACCESS_TOKEN", refreshObject.getString(AppConstants.accessTokenKey));
                                sendChangePassword();
                            }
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
                if (AppUtils.isNetworkConnected(ChangePassActivity.this.context)) {
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRefreshTokenRetry();
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        showRefreshTokenRetry();
                    } else if (error instanceof ParseError) {
                        showRefreshTokenRetry();
                    } else if (error instanceof TimeoutError) {
                        // Shares retryCount with sendChangePassword, so timeouts from both flows
                        // add to the same count.
                        retryCount++;
                        if (retryCount != 3) {
                            loginWithRefreshToken();
                        } else {
                            retryCount = 0;
                            showRefreshTokenRetry();
                        }
                    } else {
                        showRefreshTokenRetry();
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
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.timeoutMillis, AppConstants.maxRetries, AppConstants.backoffMultiplier));

        // Add the request to the RequestQueue.
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Shows the retry panel and binds the retry button to resend the change request. The listener
     * set here replaces any listener bound by showRefreshTokenRetry, so the button repeats the
     * latest failing flow.
     */
    private void showChangePassRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is restored before resending; if the device is still offline, only a
                // toast appears and the panel stays.
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    sendChangePassword();
                } else {
                    Toast.makeText(ChangePassActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the same panel as showChangePassRetry, but the button repeats the token refresh and
     * does not restore the form first.
     */
    private void showRefreshTokenRetry() {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        waitingNetLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context))
                    loginWithRefreshToken();
                else
                    Toast.makeText(ChangePassActivity.this, getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Timeout counter shared by both request flows. It is reset to 0 only when it reaches 3;
     * successful replies leave it unchanged.
     */
    private int retryCount = 0;

    @Subscribe
    public void onEvent(String events) {
        if (events.equalsIgnoreCase("changePassActivity")) {
            if (netLayout.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNetworkConnected(context)) {
                    netLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    try {
                        sendChangePassword();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(networkReceiver);
        }
        // The check is needed because registration happens in onResume, which may not have run
        // before the activity is destroyed.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }
    /**
     * The dialog cannot be cancelled, so it blocks the screen until hideProgress runs. An existing
     * dialog is reused, the dialog is not shown when the activity is finishing, and any exception
     * from showing it is only logged.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * Nulling the field makes the next showProgress build a fresh dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLanguage(this);
        // Marks this screen as current under the tag that onEvent matches.
        AppUtils.lastMessage = "changePassActivity";
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void hideKeyboard() {
        // Only hide when a view has focus:
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when nothing has focus, and dismissing the keyboard needs
        // that view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
