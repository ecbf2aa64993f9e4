/*
 * Lets the user pick two zodiac signs from icon spinners and shows a compatibility text for the
 * pair in a WebView. A button press shows a progress dialog and fetches "<first>-<second>.txt"
 * from the compatibility host path with Volley. The response gets a style block prepended and is
 * rendered as HTML; a failed request swaps the main layout for the network layout, which an
 * EventBus string event restores once the device is connected again. Sizes of the layouts, icons
 * and labels are set in code as percentages of the screen's pixel size. onCreate must assign
 * context before findViews and read screen metrics before any sizing method runs.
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
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignCompatibilityActivity extends BannerAdActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Lowercased names of the current spinner selections, set in onItemSelected and joined into
     * the file name in onClick. For example, selections named Aries and Leo give baseUrl +
     * "aries-leo.txt".
     */
    String signOne,signTwo;
    Spinner signSpinnerOne,spinnerTwo;
    LinearLayout mainLayout,layoutOne,layoutTwo ,layOne,layTwo;
    RelativeLayout netLayout,waitingNet,backButton,imgOneContainer,imgTwoContainer;
    Button retryNetButton,loveCompatButton;
    Context context;
    WebView signWebView;
    /**
     * Screen size in pixels, filled by initScreenMetrics; both stay 0 until then, so
     * adjustLayoutSizes and applyTextSizes must run after it.
     */
    private int screenHeight,screenWidth;
    private DisplayMetrics metrics;
    TextView signOneText,signTwoText,titleText;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Taken from the "backstack" intent extra in onCreate; false when the extra is absent, and it
     * decides which branch onBackPressed takes.
     */
    private boolean fromBackStack;
    ImageView imgRashiOne,imgRashiTwo;
    String[] signNames,signDates;
    /**
     * Registered in onCreate and unregistered in onDestroy, each only on API 24 and above. The two
     * version checks must stay matched, because unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    EventBus eventBus = EventBus.getDefault();
    String baseUrl = AppConstants.HOST + "content/compatibility/";
    /**
     * Prepended to every fetched response so that h2 headings in the content render red, bold and
     * uppercase at 15px.
     */
    String cssStyle = "<style>h2 {\n" +
            "    font-size: 15px;\n" +
            "    color: #cd1a1a;\n" +
            "    font-weight: 700;\n" +
            "    text-transform: uppercase;\n" +
            "}</style>";


    /**
     * Index i is the icon for spinner position i and pairs with entry i of sign_array and
     * sign_date_array. SignAdapter.getCount uses this array's length, 12, so both string arrays
     * need at least 12 entries or getView goes out of bounds.
     */
    int[] signIcons = new int[]{
            R.drawable.aries,
            R.drawable.taurus,
            R.drawable.gemini,
            R.drawable.cancer,
            R.drawable.leo,
            R.drawable.virgo,
            R.drawable.libra,
            R.drawable.scorpio,
            R.drawable.sagittarius,
            R.drawable.capricorn,
            R.drawable.aquarius,
            R.drawable.pisces,
    };

    /**
     * Maps a spinner position to the same drawable order as signIcons; a position outside 0–11
     * leaves the current image unchanged.
     */
    private void setRashiImageOne(int pos){
        switch (pos){
            case 0:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.aries));
                break;
            case 1:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.taurus));
                break;
            case 2:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.gemini));
                break;
            case 3:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.cancer));
                break;
            case 4:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.leo));
                break;
            case 5:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.virgo));
                break;
            case 6:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.libra));
                break;
            case 7:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.scorpio));
                break;
            case 8:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.sagittarius));
                break;
            case 9:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.capricorn));
                break;
            case 10:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.aquarius));
                break;
            case 11:imgRashiOne.setImageDrawable(getResources().getDrawable(R.drawable.pisces));
                break;
        }
    }

    /**
     * Fetches the text at url, puts cssStyle in front of it and shows the result in the WebView.
     * The RequestQueue is created on the first call and reused. On error the retry button stays hidden, so only
     * onEvent makes the main layout visible again.
     */
    private void loadCompatibility(String url) {
        if (url.equalsIgnoreCase("") && url.equalsIgnoreCase(null)){
            return;
        }
        // The queue is created lazily on the first request and stopped in onDestroy, so repeated
        // button presses share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        RequestQueue request = requestQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        String responseWeb = response.toString();
                        // A space separates the style block from the fetched text, which is
                        // treated as HTML.
                        String cntDatas = cssStyle+" "+responseWeb;
                        signWebView.setVisibility(View.VISIBLE);
                        // These settings are reapplied on every successful response, before the
                        // content is loaded.
                        signWebView.getSettings().setJavaScriptEnabled(true);
                        signWebView.getSettings().setDomStorageEnabled(true);
                        signWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        signWebView.getSettings().setAppCacheEnabled(false);
                        signWebView.loadDataWithBaseURL("", cntDatas ,"text/html", "UTF-8", null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // On failure the main content is hidden and the network layout shown, so the user
                // stays on the offline view until onEvent swaps it back.
                mainLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.VISIBLE);
                retryNetButton.setVisibility(View.GONE);
            }
        });
        // A 2000 ms initial timeout with 2 retries allows up to three attempts. Volley grows the
        // timeout on each retry by the AppConstants backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                2, AppConstants.backoffMultiplier));
        request.add(stringRequest);
    }

    /**
     * Same position-to-drawable mapping as setRashiImageOne, applied to the second image.
     */
    private void setRashiImageTwo(int pos){
        switch (pos){
            case 0:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.aries));
                break;
            case 1:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.taurus));
                break;
            case 2:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.gemini));
                break;
            case 3:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.cancer));
                break;
            case 4:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.leo));
                break;
            case 5:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.virgo));
                break;
            case 6:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.libra));
                break;
            case 7:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.scorpio));
                break;
            case 8:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.sagittarius));
                break;
            case 9:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.capricorn));
                break;
            case 10:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.aquarius));
                break;
            case 11:imgRashiTwo.setImageDrawable(getResources().getDrawable(R.drawable.pisces));
                break;
        }
    }


    private void applyTextSizes() {
        // The target size is 4% of the screen height; on a 1920 px tall screen that is 76 px,
        // which TextSizeUtils.fitTextSize then adjusts for the label's typeface.
        signOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signOneText.getTypeface(), (screenHeight * 4) / 100));
        signTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signTwoText.getTypeface(), (screenHeight * 4) / 100));
    }

    /**
     * The activity itself is the listener for both spinners and both buttons. onItemSelected and
     * onClick tell the sources apart by view id.
     */
    private void bindListeners(){
        signSpinnerOne.setOnItemSelectedListener(this);
        spinnerTwo.setOnItemSelectedListener(this);
        backButton.setOnClickListener(this);
        loveCompatButton.setOnClickListener(this);
    }

    private void adjustLayoutSizes() {
        // The casts require each view's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams layoutOneParams = (LinearLayout.LayoutParams) layoutOne.getLayoutParams();
        layoutOneParams.height = (screenHeight * 40) / 100;
        layoutOne.setLayoutParams(layoutOneParams);

        LinearLayout.LayoutParams layoutTwoParams = (LinearLayout.LayoutParams) layoutTwo.getLayoutParams();
        layoutTwoParams.height = (screenHeight * 50) / 100;
        layoutTwo.setLayoutParams(layoutTwoParams);

        LinearLayout.LayoutParams layOneParams = (LinearLayout.LayoutParams) layOne.getLayoutParams();
        // On a 1080x1920 screen, layoutOne gets 768 px and layoutTwo gets 960 px of height. Each
        // column is 432 px wide with 54 px margins on both sides, so two columns fill the full
        // 2*(432+108)=1080 px width.
        layOneParams.width = (screenWidth * 40) / 100;
        layOneParams.setMargins((screenWidth*5)/100,0,(screenWidth*5)/100,0);
        layOne.setLayoutParams(layOneParams);

        LinearLayout.LayoutParams layTwoParams = (LinearLayout.LayoutParams) layTwo.getLayoutParams();
        layTwoParams.width = (screenWidth * 40) / 100;
        layTwoParams.setMargins((screenWidth*5)/100,0,(screenWidth*5)/100,0);
        layTwo.setLayoutParams(layTwoParams);

        LinearLayout.LayoutParams imgOneParams = (LinearLayout.LayoutParams) imgOneContainer.getLayoutParams();
        // The icon containers are square, with both sides taken from the height. At 1920 px,
        // 1920*16/100 truncates 307.2 to 307 px.
        imgOneParams.height = (screenHeight * 16) / 100;
        imgOneParams.width = (screenHeight * 16) / 100;
        imgOneContainer.setLayoutParams(imgOneParams);

        LinearLayout.LayoutParams imgTwoParams = (LinearLayout.LayoutParams) imgTwoContainer.getLayoutParams();
        imgTwoParams.height = (screenHeight * 16) / 100;
        imgTwoParams.width = (screenHeight * 16) / 100;
        imgTwoContainer.setLayoutParams(imgTwoParams);

    }


    private void findViews(){
        titleText = findViewById(R.id.title_center_tv);
        // Uses context, which is why onCreate assigns context before calling findViews.
        progressDialog = new ProgressDialog(context);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        waitingNet = (RelativeLayout) findViewById(R.id.waiting_net);
        retryNetButton = findViewById(R.id.retry_net);
        backButton = findViewById(R.id.back_button);
        loveCompatButton = findViewById(R.id.btn_love_compatibal);
        signWebView = findViewById(R.id.webview_sign);
        imgRashiOne = (ImageView) findViewById(R.id.img_rashi_one);
        imgRashiTwo = (ImageView) findViewById(R.id.img_rashi_two);
        signSpinnerOne = findViewById(R.id.sign_spinner_one);
        spinnerTwo = findViewById(R.id.sign_spinner_two);
        layOne = (LinearLayout)findViewById(R.id.lay_one_);
        layTwo = (LinearLayout)findViewById(R.id.lay_two_);
        layoutOne = (LinearLayout)findViewById(R.id.layout_one);
        layoutTwo = (LinearLayout)findViewById(R.id.layout_two);
        signOneText = findViewById(R.id.txt_sign_one);
        signTwoText = findViewById(R.id.txt_sign_two);
        imgOneContainer = findViewById(R.id.img_lays_one);
        imgTwoContainer = findViewById(R.id.img_lays_two);

        // signNames is indexed by spinner position in onItemSelected and is also shown as row
        // labels by SignAdapter.
        signNames = getResources().getStringArray(R.array.sign_array);
        signDates = getResources().getStringArray(R.array.sign_date_array);

    }

    public void initScreenMetrics() {
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            // The dialog cannot be dismissed by the user; only hideProgress closes it, once the
            // request succeeds or fails, or when the activity pauses.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));

            // Showing a dialog for a finishing activity would fail with a window error, so the
            // show is skipped in that case. Any exception is printed rather than rethrown.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void hideProgress() {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                // Hides and then cancels the dialog; exceptions are swallowed so that callers such
                // as onPause and the Volley callbacks never fail here.
                progressDialog.hide();
                progressDialog.cancel();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onBackPressed(){
         // When the activity was opened with the backstack flag, the whole task is finished and
         // Home is started in a new task with the taptonotification extra, instead of returning to
         // a previous screen.
         if (fromBackStack){
            finishAffinity();
            Intent homePage = new Intent(this, Home.class).putExtra("taptonotification", true);
            homePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homePage);
        }else{
            super.onBackPressed();
        }
        // The slide-out transition is applied in both branches.
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back_button:onBackPressed();
                break;
            // The progress dialog is shown before the request is queued; the response and error
            // callbacks both close it.
            case R.id.btn_love_compatibal:showProgress();
                loadCompatibility(baseUrl+signOne+"-"+signTwo+".txt");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_compatibility);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Connectivity broadcasts are registered only from API 24, matching the check in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= 24) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        }

        // Must come before findViews, showProgress and initScreenMetrics, which all use context.
        context = this;

        findViews();
        initScreenMetrics();
        adjustLayoutSizes();
        bindListeners();
        applyTextSizes();

        titleText.setText(getResources().getString(R.string.Ids_Sign_Compatibility));

        ArrayAdapter<CharSequence> defaultAdapter = ArrayAdapter.createFromResource(this, R.array.sign_array, R.layout.spinner_row);
        signSpinnerOne.setAdapter(defaultAdapter);
        // Each spinner gets its own adapter instance over the same icon, name and date arrays, so
        // both list the signs in the same order.
        SignAdapter signOneAdapter = new SignAdapter(context, signIcons, signNames,signDates);
        signSpinnerOne.setAdapter(signOneAdapter);

        SignAdapter signtwoAdapter = new SignAdapter(context, signIcons, signNames,signDates);
        spinnerTwo.setAdapter(signtwoAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 24) {
            unregisterReceiver(networkReceiver);
        }
        // Balances the registration made in onResume, so the activity receives no events after it
        // is destroyed.
        eventBus.unregister(this);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    // Shows the main layout again once the network is back.
    @Subscribe
    public void onEvent(String event) {
        // Reacts only to the "Sign_Compatibility" event, only while the network layout is showing,
        // and only if AppUtils reports a connection. Otherwise the offline view stays in place.
        if (event.equalsIgnoreCase("Sign_Compatibility"))
            if (netLayout.getVisibility() == View.VISIBLE)
                if (AppUtils.isNetworkConnected(context)) {
                    mainLayout.setVisibility(View.VISIBLE);
                    netLayout.setVisibility(View.GONE);
                }
    }

    /**
     * Builds each spinner row from the icon, name and date that share one index across the three
     * arrays.
     */
    private class SignAdapter extends BaseAdapter {
        Context context;
        int[] icons;
        String[] names,dates;
        LayoutInflater inflater;

        public SignAdapter(Context context, int[] icons, String[] names,String[] dates) {
            this.context = context;
            this.dates = dates;
            this.icons = icons;
            this.names = names;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Uses the outer signIcons array, which is the same array onCreate passes in as icons,
            // so the count matches the icon array.
            return signIcons.length;
        }

        @Override
        public Object getItem(int i) {
            return signIcons.length;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. BaseAdapter's
            // default getDropDownView calls this method, so the dropdown list uses the same row
            // layout.
            convertView = inflater.inflate(R.layout.custom_spinner_items, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.spin_img);
            TextView signText = (TextView) convertView.findViewById(R.id.spin_sign_text);
            TextView signDate = (TextView) convertView.findViewById(R.id.spin_sign_date);
            icon.setImageResource(icons[position]);
            signText.setText(names[position]);
            signDate.setText(dates[position]);
            return convertView;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        Spinner spinner = (Spinner) adapterView;
        // The spinner position indexes signNames directly, so the adapter order and sign_array
        // must stay aligned.
        String selectedItemText = signNames[pos];
        switch (spinner.getId()) {
            case R.id.sign_spinner_one:
                // The name is stored lowercased because it becomes part of the requested file name
                // in onClick.
                signOne = selectedItemText.toLowerCase();
                setRashiImageOne(pos);
                break;
            case R.id.sign_spinner_two:
                signTwo = selectedItemText.toLowerCase();
                setRashiImageTwo(pos);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog when the activity leaves the foreground, so it is not
        // left showing.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets lastMessage to the same string onEvent checks for. Registration is guarded because
        // onResume runs on every return to the foreground while registration lasts until
        // onDestroy, and EventBus throws on a second registration.
        AppUtils.lastMessage = "Sign_Compatibility";
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }
}
