/*
 * Shows one zodiac sign's monthly horoscope, fetched from a JSON web service with Volley, and lets
 * the user step through the twelve signs. onCreateView binds the views, sizes them from the screen
 * metrics and starts the first load. Arrow clicks, taps and upward swipes move the shared
 * app.sessionCount through 0 to 11, with wrap-around, and each move calls loadHoroscope. Its
 * response handler stores one HoroGetSet, and displayHoroscape renders it into the WebView, sets
 * the header from applySignTheme and writes the server's sign back into app.sessionCount. Failed
 * requests switch to an offline or retry layout, timeouts reissue the request, and an EventBus
 * string message can trigger a reload.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.HoroscopeMainActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.HoroGetSet;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two arrow images. It relies on onAttach having set
 * context before onCreateView runs, because most methods here read that field.
 */
public class MonthHoroscopeFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares the last size measured by updateScreenSize, and the layout
     * math in onCreateView reads these values after that call.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static view references, reassigned each time onCreateView inflates a new layout.
     */
    public static ImageView leftArrow;
    public static ImageView rightArrow;
    public static ImageView zodiacImage;

    EventBus eventBus = EventBus.getDefault();
    String date;
    /**
     * Cleared at the start of each load and given one entry per successful response;
     * displayHoroscape reads only element 0.
     */
    ArrayList<HoroGetSet> horoscopes;
    ProgressDialog progressDialog;
    /**
     * An identity table: signIndexes[i] equals i, so the index passed to loadHoroscope is always
     * the same as app.sessionCount.
     */
    int[] signIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    Context context;
    LinearLayout contentLayout;
    private RelativeLayout netLayout;
    WebView webView;
    Button retryButton;
    TextView waitText;
    TextView sorryText;
    HoroscopeMainActivity activity;
    DisplayMetrics metrics;
    HoroGetSet horoscope;
    /**
     * Counts timeouts in a row for the automatic retry in onErrorResponse.
     */
    int retryCount = 0;
    Astromux app;
    ProgressBar progressBar;
    TextView rashiNameView;
    TextView titleView;
    String content;
    String signName;
    String title;
    int year;
    int zodiacIndex;
    TextView monthView;
    ScrollView scrollView;
    private RelativeLayout waitingNetLayout;
    /**
     * Created lazily by loadHoroscope and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Moves forward one sign, wrapping from 11 back to 0, then either loads that sign or shows the
     * offline layout. For example, a count of 4 becomes 5 and sign 5 is requested, while 11
     * becomes 0.
     */
    private void showNextSign() {
        // Counts outside 0 to 11 would index past signIndexes, so the method does nothing for
        // them.
        if (app.sessionCount > 11 || app.sessionCount < 0)
            return;
        // The last sign wraps to the first instead of incrementing, which keeps the array index in
        // range.
        if (app.sessionCount == 11) {
            app.sessionCount = 0;
            int signIndex = signIndexes[app.sessionCount];
            if (AppUtils.isNetworkConnected(context)) {
                contentLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
                loadHoroscope(signIndex);
            } else {
                contentLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        } else {
            // The offline branch below still changes the count, so the next successful load
            // fetches the sign the user moved to.
            app.sessionCount++;
            int signIndex = signIndexes[app.sessionCount];

            if (AppUtils.isNetworkConnected(context)) {
                contentLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
                loadHoroscope(signIndex);
            } else {
                contentLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a POST body of year, zodiac, month and language code and queues it. The listeners
     * either render the result, fall back to the daily tab, retry, or show an error layout. zodiac
     * is expected in 0 to 11, because applySignTheme has a case only for those values.
     */
    private void loadHoroscope(final int zodiac) {
        // Emptying the list first keeps displayHoroscape from reading a previous sign's entry at
        // index 0.
        horoscopes.clear();
        int languageCode = Preferences.getInstance(context).getLanguageCode();
        showProgress();
        try {
            // Scrolls back to the top so a newly loaded sign starts at its beginning; a failure
            // here is only logged and does not stop the load.
            scrollView.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        int month;
        int year;
        // The date string is split on '-' with the month at index 0 and the year at index 2, so
        // any date taken from the daily screen must use the MM-dd-yyyy order that the fallback
        // below produces.
        if (date == null) {
            Date mDate = new Date();
            // With no selected date, today's date is formatted in that same MM-dd-yyyy pattern, so
            // both branches parse it in the same way.
            String dateString = new SimpleDateFormat("MM-dd-yyyy").format(mDate.getTime());
            month = Integer.parseInt(dateString.split("-")[0]);
            // the day part is parsed but not used
            Integer.parseInt(dateString.split("-")[1]);
            year = Integer.parseInt(dateString.split("-")[2]);
        } else {
            // A selected date that is not in that form throws here, from Integer.parseInt or from
            // the array index, before any request is built.
            month = Integer.parseInt(date.split("-")[0]);
            Integer.parseInt(date.split("-")[1]);
            year = Integer.parseInt(date.split("-")[2]);
        }
        // If a put fails, jsonObject is set back to null and the request is still sent, with a
        // null body object.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Year", year);
            jsonObject.put("Zodiac", zodiac);
            jsonObject.put("Month", month);
            jsonObject.put("LanguageCode", languageCode);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            jsonObject = null;
        }
        // The endpoint is AppConstants.SERVICE_URL with GetMonthHoroscope appended, and the answer
        // is expected as a JSON object.
        JsonObjectRequest mDialyHoroJsObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.SERVICE_URL + "GetMonthHoroscope", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any response ends a run of timeouts, so the next timeout starts the
                        // count again from one.
                        retryCount = 0;
                        try {
                            JSONObject objectResult = response
                                    .getJSONObject("GetMonthHoroscopeResult");
                            // The value is discarded, but getInt throws if EC is missing or not a
                            // number, which sends the response to the fallback below.
                            objectResult.getInt("EC");
                            JSONObject rv = objectResult.getJSONObject("RV");
                            // displayHoroscape renders only from getSign, getSummary, getRating,
                            // getTotal, getIndex and getRemedy, so of the keys stored here it uses
                            // Content, OG_Site_Name, Month, Year, ZodiacSign and OG_Image_Url.
                            // Every getString and getInt throws JSONException when its key is
                            // absent.
                            horoscope = new HoroGetSet();
                            horoscope.setDate(rv.getString("Classification"));
                            horoscope.setSign(rv.getString("Content"));
                            horoscope.setName(rv.getString("DC_Description"));
                            horoscope.setDetail(rv.getString("DC_Subject"));
                            horoscope.setLuckyColor(rv.getString("DC_title"));
                            horoscope.setLuckyNumber(rv.getString("ErrorMessage"));
                            horoscope.setCareer(rv.getString("MetaDescription"));
                            horoscope.setHealth(rv.getString("MetaKeyWords"));
                            horoscope.setFinance(rv.getString("MetaTitle"));
                            horoscope.setRating(rv.getInt("Month"));
                            horoscope.setTip(rv.getString("OG_Description"));
                            horoscope.setRemedy(rv.getString("OG_Image_Url"));
                            horoscope.setSummary(rv.getString("OG_Site_Name"));
                            horoscope.setNote(rv.getString("OG_Title"));
                            horoscope.setImageUrl(rv.getString("SecurityKey"));
                            horoscope.setCount(rv.getInt("TemplateId"));
                            horoscope.setTotal(rv.getInt("Year"));
                            horoscope.setIndex(rv.getInt("ZodiacSign"));

                            // One entry is added per response, then displayed at once on the main
                            // thread, where Volley delivers its listeners.
                            horoscopes.add(horoscope);
                            displayHoroscape();

                        } catch (JSONException e) {
                            // fall back to the daily horoscope tab
                            hideProgress();
                            // The static tab index and tab layout of HoroscopeMainActivity are
                            // updated together, so the selected tab matches the daily fragment
                            // placed into R.id.match_layout.
                            HoroscopeMainActivity.currentTab = 0;
                            HoroscopeMainActivity.tabLayout.getTabAt(0).select();
                            HoroscopeDailyFragment dailyFragment = HoroscopeDailyFragment.getInstance();
                            getFragmentManager().beginTransaction().replace(R.id.match_layout, dailyFragment).commit();
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Checking connectivity first separates a device that is offline from a failing
                // server or a failing request.
                if (AppUtils.isNetworkConnected(context)) {
                    // Connection, server and parse errors all end with the manual retry button for
                    // the same zodiac; only timeouts retry on their own.
                    if (error instanceof NoConnectionError || error instanceof NetworkError) {
                        showRetry(zodiac);
                    } else if (error instanceof ServerError) {
                        netLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        showRetry(zodiac);
                    } else if (error instanceof ParseError) {
                        showRetry(zodiac);
                    } else if (error instanceof TimeoutError) {
                        // retry automatically until the third timeout, then offer a manual retry
                        retryCount++;
                        // Every timeout that reaches this point reissues the whole request. The
                        // retry button appears only on the third one, so counting Volley's own
                        // retries that is up to 12 attempts, roughly 12 minutes. retryCount is
                        // reset here and on any response, so only timeouts in a row count.
                        if (retryCount != 3) {
                            loadHoroscope(zodiac);
                        } else {
                            retryCount = 0;
                            showRetry(zodiac);
                        }
                    }
                } else {
                    // Offline: the waiting layout and the sorry text replace the content, and the
                    // retry button stays hidden.
                    hideProgress();
                    netLayout.setVisibility(View.VISIBLE);
                    waitingNetLayout.setVisibility(View.VISIBLE);
                    sorryText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });

        // A 60000 ms timeout with 3 retries and a backoff multiplier of 0, so every attempt waits
        // the same 60 seconds instead of growing.
        mDialyHoroJsObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                3, 0.0F));

        // The request queue is created on the first load and shared by every sign change or retry.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(mDialyHoroJsObjReq);
    }

    /**
     * Replaces the content with the retry button; the listener is set again on each call, so a
     * click reloads the zodiac from the latest failure.
     */
    private void showRetry(final int resId) {
        hideProgress();
        netLayout.setVisibility(View.VISIBLE);
        waitingNetLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // A click reloads only when connected; otherwise a short toast is shown and the retry
        // layout stays on screen.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showProgress is also called by loadHoroscope, so this click shows the dialog
                // twice.
                if (AppUtils.isNetworkConnected(context)) {
                    showProgress();
                    netLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loadHoroscope(resId);
                } else
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.internet_con_toast_msg),
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView, so EventBus holds no reference to a destroyed
        // fragment.
        eventBus.unregister(this);
        if (requestQueue != null) {
            // Stopping the queue means responses still in flight are not delivered after destroy;
            // clearing the field makes a later loadHoroscope build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_month_horoscope, container, false);
        // The cast requires the application class to be Astromux, whose sessionCount holds the
        // current sign across fragment instances.
        app = (Astromux) context.getApplicationContext();
        // This is the same string that onEvent compares against to trigger a reload.
        AppUtils.lastMessage = "monthhoroscope";
        // The guard avoids registering twice when the view is recreated. The unregister in onDestroy pairs
        // with this.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        progressDialog = new ProgressDialog(context);
        metrics = new DisplayMetrics();
        // It must run after metrics is created and before any height-based sizing below, which
        // reads screenHeight.
        updateScreenSize();
        horoscopes = new ArrayList<HoroGetSet>();
        // The date is read once per view creation, so a date picked later on the daily screen is
        // used only after the view is rebuilt.
        date = HoroscopeDailyFragment.selectedDate;
        scrollView=(ScrollView)rootView.findViewById(R.id.horo_month_scroll);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.month_horo_ll);
        netLayout = (RelativeLayout) rootView.findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) rootView.findViewById(R.id.waiting_net);
        progressBar = (ProgressBar) rootView.findViewById(R.id.waitpro);
        waitText = (TextView) rootView.findViewById(R.id.waittext);
        sorryText = (TextView) rootView.findViewById(R.id.sorry);
        retryButton = (Button) rootView.findViewById(R.id.retry_net);
        netLayout.setVisibility(View.GONE);
        leftArrow = (ImageView) rootView.findViewById(R.id.img_month_left);
        rightArrow = (ImageView) rootView.findViewById(R.id.img_month_right);
        zodiacImage = (ImageView) rootView.findViewById(R.id.img_month_horo);
        rashiNameView = (TextView) rootView.findViewById(R.id.tv_horo_month_rashiName);
        titleView = (TextView) rootView.findViewById(R.id.tv_horo_month_text);
        monthView = (TextView) rootView.findViewById(R.id.tv_horo_month);
        LinearLayout upperStrip = (LinearLayout) rootView.findViewById(R.id.uper_month_ll);
        LinearLayout.LayoutParams upperParams = (LinearLayout.LayoutParams) upperStrip.getLayoutParams();
        // The top strip takes 18% of the screen height in integer math: on a 1920 px screen, 1920
        // * 18 / 100 = 345 px.
        upperParams.height = screenHeight * 18 / 100;
        upperStrip.setLayoutParams(upperParams);
        webView = (WebView) rootView.findViewById(R.id.web_horo_month_dis);
        webView.setBackgroundColor(Color.TRANSPARENT);

        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);

        // On the WebView, a tap moves to the next sign and an upward swipe moves to the previous
        // one, matching the right and left arrows.
        View.OnTouchListener touchListener = new OnSwipeTouchListener(context) {

            @Override
            public void onTap() {
                super.onTap();
                showNextSign();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                showPreviousSign();
            }
        };

        webView.setOnTouchListener(touchListener);

        // The first load uses app.sessionCount directly, which is valid because signIndexes maps
        // each index to itself.
        if (AppUtils.isNetworkConnected(context)) {
            contentLayout.setVisibility(View.VISIBLE);
            netLayout.setVisibility(View.GONE);
            // Because the count is kept on the application object, reopening this screen shows the
            // sign that was last displayed.
            loadHoroscope(app.sessionCount);
        } else {
            contentLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            waitingNetLayout.setVisibility(View.VISIBLE);
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so each size is in pixels; the target heights are
        // 3.7%, 3.1% and 3.2% of the screen, for example 71.04 px for the sign name on a 1920 px
        // screen.
        rashiNameView.setTextSize(0,TextSizeUtils.fitTextSize(rashiNameView.getTypeface(),(float)(screenHeight*3.7/100.0)));
        titleView.setTextSize(0,TextSizeUtils.fitTextSize(titleView.getTypeface(),(float)(screenHeight*3.1/100.0)));
        monthView.setTextSize(0,TextSizeUtils.fitTextSize(monthView.getTypeface(),(float)(screenHeight*3.2/100.0)));

        AppUtils.sendScreenView(context, context.getString(R.string.IDS_Horoscope_Monthly_SCREEN));
        return rootView;
    }

    /**
     * The mirror of showNextSign: steps back one sign and wraps from 0 to 11, with the same range
     * guard and the same offline layout.
     */
    private void showPreviousSign() {
        if (app.sessionCount > 11 || app.sessionCount < 0)
            return;
        // Wrapping at 0 avoids decrementing to -1, which would index outside signIndexes.
        if (app.sessionCount == 0) {
            app.sessionCount = 11;
            zodiacIndex = signIndexes[app.sessionCount];

            if (AppUtils.isNetworkConnected(context)) {
                contentLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);

                loadHoroscope(zodiacIndex);
            } else {
                contentLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        } else {
            // For example, a count of 5 becomes 4 and sign 4 is requested.
            app.sessionCount--;
            zodiacIndex = signIndexes[app.sessionCount];

            if (AppUtils.isNetworkConnected(context)) {
                contentLayout.setVisibility(View.VISIBLE);
                netLayout.setVisibility(View.GONE);
                loadHoroscope(zodiacIndex);
            } else {
                contentLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                sorryText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The context is taken from the host activity here, before onCreateView, because onCreateView
     * and the load path use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // The cast makes attaching this fragment to any activity other than HoroscopeMainActivity
        // throw ClassCastException.
        this.activity = (HoroscopeMainActivity) context;
    }



    /**
     * Cancels the progress dialog when one exists; any exception is swallowed, so hiding can be
     * called on any failure path.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null){
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Renders the first stored horoscope and does nothing when the list is null or empty.
     */
    public void displayHoroscape() {
        if (horoscopes != null && horoscopes.size() > 0) {

            signName = horoscopes.get(0).getRemedy().toLowerCase();
            rightArrow.setOnClickListener(this);
            leftArrow.setOnClickListener(this);
            content = horoscopes.get(0).getSign();
            title = horoscopes.get(0).getSummary();
            // The value from getRating is passed to AppUtils.getMonthName, and the value from
            // getTotal is appended after it, separated by a space.
            year = horoscopes.get(0).getRating();
            monthView.setText(AppUtils.getMonthName(context, year) + " " + horoscopes.get(0).getTotal());

            // JavaScript is enabled, and the cache and history are cleared before each load, so
            // the WebView shows only the current sign's content.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSaveFormData(false);
            webView.clearHistory();
            webView.clearView();
            webView.clearCache(true);
            // The HTML body is the response's content string, placed unescaped inside a minimal
            // html wrapper.
            String htmlContent = "<html><body\">" + content + "</body></Html>";
            webView.loadDataWithBaseURL(null, String.format(" %s ", htmlContent),
                    "text/html", "utf-8", null);

            // The sign reported by the server replaces the local count, so later next and previous
            // steps start from the sign actually shown.
            app.sessionCount = horoscopes.get(0).getIndex();
            // applySignTheme also sets the title, the image and the color as side effects; its
            // return value becomes the sign name text.
            rashiNameView.setText(applySignTheme(app.sessionCount));
            leftArrow.setImageResource(R.drawable.left);
            rightArrow.setImageResource(R.drawable.right);

            hideProgress();
        }

    }

    /**
     * Fills the shared metrics from the default display and copies its pixel height and width into
     * the static fields.
     */
    public void updateScreenSize() {
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

    }

    /**
     * Maps a sign index from 0 to 11 to its localized name, the title text, the zodiac image and
     * the name color. Any other value matches no case, returns an empty string and leaves the
     * views unchanged.
     */
    public String applySignTheme(int sessionCount) {
        String displaySign = "";
        switch (sessionCount) {
            case 0:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_38);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_38)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.aries);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_aries));
                break;
            case 1:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_39);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_39)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.taurus);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_taurus));

                break;
            case 2:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_40);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_40)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.gemini);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_gemini));

                break;
            case 3:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_41);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_41)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.cancer);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_cancer));

                break;
            case 4:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_42);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_42)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.leo);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_leo));

                break;
            case 5:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_43);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_43)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.virgo);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_virgo));

                break;
            case 6:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_44);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_44)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.libra);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_libra));

                break;
            case 7:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_45);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_45)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.scorpio);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_scorpio));

                break;
            case 8:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_46);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_46)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.sagittarius);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_sagittarius));

                break;
            case 9:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_47);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_47)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.capricorn);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_capricorn));

                break;
            case 10:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_48);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_48)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.aquarius);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_aquarius));

                break;
            case 11:
                displaySign = context
                        .getString(R.string.IDS_Menu_newhome_49);
                titleView
                        .setText(context
                                .getString(R.string.IDS_Menu_newhome_49)
                                + " "
                                + context
                                .getString(R.string.IDS_monthly_horoscope));
                zodiacImage.setImageResource(R.drawable.pisces);
                rashiNameView.setTextColor(context.getResources().getColor(
                        R.color.horo_pisces));

                break;
        }
        // Each case builds the title from the same string resource it returns, followed by a space
        // and the monthly horoscope label.
        return displaySign;

    }

    /**
     * Shows a non-cancelable spinner with the please-wait text; exceptions are logged and not
     * thrown, so a load still proceeds if the dialog fails.
     */
    public void showProgress() {
        try {
            // Needed because hideProgress leaves the field in place but nothing else stops it from
            // being null.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Showing a dialog for a finishing activity can fail, so it is skipped then; the cast
            // assumes context is an Activity, as onAttach ensures.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Left arrow goes back one sign and right arrow goes forward; clicks from other views are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_month_left:
                showPreviousSign();
                break;
            case R.id.img_month_right:
                showNextSign();
                break;

        }

    }

    /**
     * Receives String events from the default EventBus; without a thread mode it runs on the
     * posting thread, and since it changes views, posts must come from the main thread.
     */
    @Subscribe
    public void onEvent(String refreshMessage) {
        // Only the monthhoroscope message triggers a reload, with the case ignored; when offline,
        // nothing happens and the current layout stays.
        if (refreshMessage.equalsIgnoreCase("monthhoroscope")) {
            if (AppUtils.isNetworkConnected(context)) {
                netLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadHoroscope(app.sessionCount);
            }
        }
    }
}
