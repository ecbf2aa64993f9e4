/*
 * Shows two birth charts side by side, reading the boy's and girl's details from the host
 * activity's intent. It prints each person's name, date, time and place, and lays each chart's
 * twelve houses (from KundliCalculator.getHouses) into fixed, id-named TextViews. Tapping either
 * details text stores that person in AstroCacheUtil and posts their birth data as JSON to the
 * GetKundliInfo service through a lazily created Volley queue. A good reply is parsed into
 * KundliSession and VargaActivity is opened. A failure swaps the chart for an error layout; its
 * retry button, or a matching EventBus string, sends the request for lastChartType again.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.SplashActivity;
import com.zenrivik.mpanchang.activity.VargaActivity;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.BoyDetail;
import com.zenrivik.mpanchang.model.GirlDetail;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.TimeWindow;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so both details texts share one onClick that branches on
 * the view id. The retry button gets its own anonymous listener in showNetError instead.
 */
public class KundaliMatchChartFragment extends Fragment implements View.OnClickListener {

    /**
     * The scrolling chart content: every error path hides it and every retry path shows it again.
     */
    private NestedScrollView mainContainer;
    /**
     * Shown by both error paths. onEvent treats its visibility as the sign that a request failed
     * and should be sent again.
     */
    private RelativeLayout netErrorLayout;
    /**
     * Shown only when the device has no network at the moment of the error; showNetError hides it
     * when the device is online.
     */
    private RelativeLayout waitingNetLayout;
    /**
     * Visible only on the online error screen. showNetError replaces its listener on every call,
     * so a tap always resends the chart type of the request that just failed.
     */
    private Button retryButton;
    /**
     * Counts consecutive TimeoutErrors across calls of requestKundaliInfo for both charts. It is
     * reset after the third timeout and on any response.
     */
    private int timeoutRetryCount;
    /**
     * The process-wide default bus. onViewCreated registers with it behind an isRegistered check,
     * and onDestroy unregisters.
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * Read from the activity's intent extras in onViewCreated. They feed the header texts, both
     * chart layouts and the request body built in requestKundaliInfo.
     */
    BoyDetail boyDetail;
    GirlDetail girlDetail;
    /**
     * 1 for the boy and 2 for the girl, written at the start of every requestKundaliInfo call and
     * zero before the first one; onEvent sends whatever value it holds.
     */
    int lastChartType;
    /**
     * Copied from the default display's metrics in onViewCreated before the charts are laid out.
     * The width becomes both chart containers' heights, and the height drives every house's text
     * size.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Header texts are written once by setDetailTexts. The two details texts are the tap targets
     * that start a request, and sorryText is only made visible in the offline error path.
     */
    TextView boyNameText, boyDobText, boyTobText, boyPlaceText,girlPlaceText, girlTobText, girlDobText, girlNameText, sorryText, boyKundaliDetailsText, girlKundaliDetailsText;

    /**
     * Built in onViewCreated, and again lazily in showProgress if absent. It is shown while a
     * request runs and cancelled by the response, error and failure paths.
     */
    ProgressDialog progressDialog;
    /**
     * The attach-time context. It owns the dialog, feeds the network check, the Volley queue and
     * Preferences, and is cast to Activity in showProgress.
     */
    Context context;
    Preferences preferences;
    /**
     * Null until the first request; onDestroy stops it and sets it back to null.
     */
    private RequestQueue requestQueue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kundali_match_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the same string that onEvent later compares incoming bus events against.
        AppUtils.lastMessage = "kundaliChartFragment";

        progressDialog = new ProgressDialog(context);

        // EventBus throws if the same subscriber registers twice, for example when the view is
        // created again while this fragment instance survives; the check avoids that.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Display metrics are read through the WindowManager here. Their width and height are
        // copied into fields only after the views are bound further down.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        sorryText = (TextView) view.findViewById(R.id.sorry);
        netErrorLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        waitingNetLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        mainContainer = (NestedScrollView) view.findViewById(R.id.main_container);
        retryButton = (Button) view.findViewById(R.id.retry_net);


        // getParcelableExtra returns null when an extra is absent, and the next line then calls
        // getChartData on the result. The launching intent is therefore expected to carry both
        // parcels.
        boyDetail = getActivity().getIntent().getParcelableExtra("boyDetail");
        girlDetail = getActivity().getIntent().getParcelableExtra("girlDetail");
        // Without chart data for the boy, SplashActivity is started and this activity is finished.
        // fillBoyChart repeats the same check right before it reads the data.
        if (boyDetail.getChartData() == null) {

            Intent intent = new Intent(getActivity(), SplashActivity.class);
            startActivity(intent);
            getActivity().finish();

        }

        // Must run before setDetailTexts, which writes to the TextView fields this call assigns.
        bindViews(view);

        // Must be assigned before fillBoyChart and fillGirlChart, which compute the text size from
        // screenHeight. With a height of zero, every size would come out as (int)(3.5 * 0 / 100) =
        // 0.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The boy's chart parent gets a height equal to the screen width, e.g. 1080 px on a
        // 1080×1920 display, overriding the layout's own value. The cast works only because
        // getLayoutParams returns the parent's params type, which must be
        // LinearLayout.LayoutParams here.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.parent_ll1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height = screenWidth;
        linearLayout.setLayoutParams(layoutParams);


        // The girl's chart parent gets the same height, so both charts are equally tall.
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.parent_ll2);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) linearLayout2.getLayoutParams();
        layoutParams2.height = screenWidth;
        linearLayout2.setLayoutParams(layoutParams2);

        // Header texts come first, then the boy's chart, then the girl's. fillBoyChart must
        // precede fillGirlChart because only the boy's fill calls AppConfig.init.
        setDetailTexts();
        fillBoyChart(view);
        fillGirlChart(view);
        // preferences is assigned last, so onResume() relies on this method having completed before it
        // runs.
        preferences = Preferences.getInstance(context);

    }

    /**
     * Reuses the dialog built in onViewCreated, or builds one, and configures it as a
     * non-cancelable spinner with the please_wait text. It is shown only while the owning activity
     * is not finishing. Any exception, including a context that is not an Activity, is caught and
     * its stack trace printed.
     */
    public void showProgress() {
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
     * cancel() dismisses the dialog. It runs on every request outcome, sometimes twice
     * (onErrorResponse and then showNetError), and any exception it throws is swallowed.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the eight header TextViews and the two details texts. It makes this fragment the
     * click listener of the latter, which is how taps reach onClick.
     */
    private void bindViews(View view) {
        boyNameText = (TextView) view.findViewById(R.id.boy_name);
        boyDobText = (TextView) view.findViewById(R.id.boy_dob);
        boyTobText = (TextView) view.findViewById(R.id.boy_tob);
        boyPlaceText = (TextView) view.findViewById(R.id.boy_place);

        girlNameText = (TextView) view.findViewById(R.id.girl_name);
        girlTobText = (TextView) view.findViewById(R.id.girl_tob);
        girlDobText = (TextView) view.findViewById(R.id.girl_dob);
        girlPlaceText = (TextView) view.findViewById(R.id.girl_place);


        boyKundaliDetailsText = (TextView) view.findViewById(R.id.boy_kundali_details_txt);
        girlKundaliDetailsText = (TextView) view.findViewById(R.id.girl_kundali_details_txt);
        boyKundaliDetailsText.setOnClickListener(this);
        girlKundaliDetailsText.setOnClickListener(this);

    }

    /**
     * Names are shown as is, while date, time and place get a ": " prefix, so a date of 15-08-1990
     * appears as ": 15-08-1990". A null getter result would show as ": null" through string
     * concatenation.
     */
    private void setDetailTexts() {
        boyNameText.setText(boyDetail.getName());
        boyDobText.setText(": " + boyDetail.getDob());
        boyTobText.setText(": " + boyDetail.getTob());
        boyPlaceText.setText(": " + boyDetail.getPlace());

        girlNameText.setText(girlDetail.getName());
        girlDobText.setText(": " + girlDetail.getDob());
        girlTobText.setText(": " + girlDetail.getTob());
        girlPlaceText.setText(": " + girlDetail.getPlace());

    }

    // Each house spreads its space-separated planet names over the house's text slots.
    private void fillBoyChart(View rootView) {

        // Text size in pixels is 3.5% of the screen height, truncated: a height of 1920 px gives
        // (int) 67.2 = 67. Each slot passes this value, with a typeface, through
        // TextSizeUtils.fitTextSize and applies the result as COMPLEX_UNIT_PX.
        int textSize = (int) (3.5f * screenHeight / 100);
        // Clears the static chartLoaded flag on KundliChartFragment2 before this chart is built;
        // fillGirlChart clears it again.
        KundliChartFragment2.chartLoaded = false;
        // AppConfig is initialised with the context before the calculator is created.
        // fillGirlChart does not repeat this and always runs afterwards in onViewCreated.
        AppConfig.init(context);
        KundliCalculator calculator = new KundliCalculator();
        // Repeats the onViewCreated null check directly before getHouses reads the chart data.
        if (boyDetail.getChartData() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            startActivity(intent);
            getActivity().finish();

        }
        // getHouses returns an ordered list in which index i selects the house block below: index
        // 0 fills the first_house views and index 11 the twelve_house views.
        ArrayList<HouseInfo> arrayList = calculator.getHouses(boyDetail.getChartData());

        // Loops over whatever size the list has. Indices above 11 match no case and are ignored,
        // and houses missing from a short list leave their views as the layout defines them.
        for (int i = 0; i <= arrayList.size() - 1; i++) {
            HouseInfo houseInfo = arrayList.get(i);

            switch (i) {
                // The first house has four planet slots, ordered PlTv, Pl2, Pl1, Pl3. Up to four
                // names go one per slot in that order: "a b c" gives PlTv "a", Pl2 "b", Pl1 "c"
                // and clears Pl3.
                case 0: {


                    final TextView firstHouseNumTv = (TextView) rootView.findViewById(R.id.first_house_num_tv);
                    final TextView firstHousePlTv = (TextView) rootView.findViewById(R.id.first_house_pl_tv);
                    TextView firstHousePl1 = (TextView) rootView.findViewById(R.id.first_house_pl_1);
                    TextView firstHousePl2 = (TextView) rootView.findViewById(R.id.first_house_pl_2);
                    TextView firstHousePl3 = (TextView) rootView.findViewById(R.id.first_house_pl_3);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(firstHousePlTv);
                    textViews.add(firstHousePl2);
                    textViews.add(firstHousePl1);
                    textViews.add(firstHousePl3);
                    try {
                        // A null or empty planet string skips the split entirely, so the slots
                        // keep their earlier text and size. The house number further down is still
                        // set.
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            // split(" ") cuts at every single space. Doubled spaces therefore
                            // produce empty names that take a slot ("a  b" is three elements),
                            // while trailing spaces are dropped.
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 4) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        // In the one-per-slot branch, only filled slots get a new
                                        // size, and all of them use PlTv's typeface.
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five to seven names start doubling up. Five gives Pl2 "a b",
                                // PlTv "c", Pl1 "d", Pl3 "e". Six gives Pl2 "a b", PlTv "c", Pl1
                                // "d e", Pl3 "f".
                                if (strings.length == 5) {
                                    firstHousePl2.setText("" + strings[0] + " " + strings[1]);
                                    firstHousePlTv.setText(strings[2]);
                                    firstHousePl1.setText(strings[3]);
                                    firstHousePl3.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    firstHousePl2.setText("" + strings[0] + " " + strings[1]);
                                    firstHousePl1.setText(strings[3] + " " + strings[4]);
                                    firstHousePlTv.setText(strings[2]);
                                    firstHousePl3.setText("" + strings[5]);
                                }
                                // Seven names give Pl2 "a b c", Pl1 "d e", PlTv "f", Pl3 "g". More
                                // than seven put the whole unsplit string into Pl2 and leave the
                                // other three slots as they were.
                                if (strings.length == 7) {
                                    firstHousePl2.setText(strings[0] + " " + strings[1] + " " + strings[2]);
                                    firstHousePl1.setText(strings[3] + " " + strings[4]);
                                    firstHousePlTv.setText(strings[5]);
                                    firstHousePl3.setText(strings[6]);
                                }
                                if (strings.length > 7) {
                                    firstHousePl2.setText("" + houseInfo.getPlanets());
                                }
                                // After any doubled-up layout, all four slots are resized with
                                // Pl1's typeface, whether or not they were just written.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        // An exception while splitting or writing is printed. The block then goes
                        // on to set the house number, and the loop moves to the next house.
                        ThrowableExtension.printStackTrace(ex);
                    }


                    // The number is written whichever planet branch ran. Prefixing "" makes it a
                    // String, because setText(int) would look up a string resource id instead.
                    firstHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHouseNumTv.getTypeface(), textSize));
                    firstHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                // The second house has four slots, ordered Pl3, PlTv, Pl2, Pl4: "a b" gives Pl3
                // "a" and PlTv "b", and clears Pl2 and Pl4. Filled slots are sized with Pl4's
                // typeface.
                case 1: {


                    final TextView secondHouseNumTv = (TextView) rootView.findViewById(R.id.second_house_num_tv);
                    final TextView secondHousePlTv = (TextView) rootView.findViewById(R.id.second_house_pl_tv);
                    TextView secondHousePl2 = (TextView) rootView.findViewById(R.id.second_house_pl_2);
                    TextView secondHousePl3 = (TextView) rootView.findViewById(R.id.second_house_pl_3);
                    TextView secondHousePl4 = (TextView) rootView.findViewById(R.id.second_house_pl_4);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(secondHousePl3);
                    textViews.add(secondHousePlTv);
                    textViews.add(secondHousePl2);
                    textViews.add(secondHousePl4);

                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 4) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl4.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                // Five names give PlTv "a b", Pl3 "c", Pl2 "d", Pl4 "e". With six,
                                // Pl3 becomes "c f"; with seven, Pl3 is "c f" and Pl2 "d g".
                                // Beyond seven, the whole string goes into PlTv.
                                if (strings.length == 5) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2]);
                                    secondHousePl2.setText(strings[3]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2] + " " + strings[5]);
                                    secondHousePl2.setText(strings[3]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                if (strings.length == 7) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2] + " " + strings[5]);
                                    secondHousePl2.setText(strings[3] + " " + strings[6]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                if (strings.length > 7) {
                                    secondHousePlTv.setText("" + houseInfo.getPlanets());
                                }
                                // All four second-house slots are then resized with Pl2's
                                // typeface.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl2.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }

                    secondHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHouseNumTv.getTypeface(), textSize));
                    secondHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                case 2: {
                    // The third house has a single planet view, so the whole string is written
                    // unsplit after both views are sized.
                    final TextView thirdHouseNumTv = (TextView) rootView.findViewById(R.id.third_house_num_tv);
                    final TextView thirdHousePlTv = (TextView) rootView.findViewById(R.id.third_house_pl_tv);

                    thirdHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHouseNumTv.getTypeface(), textSize));
                    thirdHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHousePlTv.getTypeface(), textSize));

                    thirdHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    thirdHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 3: {

                    // The fourth house has five slots, ordered PlTv, Pl2, Pl3, Pl1, Pl4. Five
                    // names therefore need no doubling: "a b c d e" fills them in that order.
                    final TextView fourthHouseNumTv = (TextView) rootView.findViewById(R.id.fourth_house_num_tv);
                    final TextView fourthHousePlTv = (TextView) rootView.findViewById(R.id.fourth_house_pl_tv);
                    TextView fourthHousePl1 = (TextView) rootView.findViewById(R.id.fourth_house_pl_1);
                    TextView fourthHousePl2 = (TextView) rootView.findViewById(R.id.fourth_house_pl_2);
                    TextView fourthHousePl3 = (TextView) rootView.findViewById(R.id.fourth_house_pl_3);
                    TextView fourthHousePl4 = (TextView) rootView.findViewById(R.id.fourth_house_pl_4);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(fourthHousePlTv);
                    textViews.add(fourthHousePl2);
                    textViews.add(fourthHousePl3);
                    textViews.add(fourthHousePl1);
                    textViews.add(fourthHousePl4);
                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 5) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {

                                // Six names give PlTv "a b", Pl2 "c", Pl3 "d", Pl1 "e", Pl4 "f".
                                // Seven add the last name to Pl2 ("c g"). More than seven go
                                // unsplit into PlTv.
                                if (strings.length == 6) {
                                    fourthHousePlTv.setText(strings[0] + " " + strings[1]);
                                    fourthHousePl2.setText(strings[2]);
                                    fourthHousePl3.setText(strings[3]);
                                    fourthHousePl1.setText(strings[4]);
                                    fourthHousePl4.setText(strings[5]);
                                }
                                if (strings.length == 7) {
                                    fourthHousePlTv.setText(strings[0] + " " + strings[1]);
                                    fourthHousePl2.setText(strings[2] + " " + strings[6]);
                                    fourthHousePl3.setText(strings[3]);
                                    fourthHousePl1.setText(strings[4]);
                                    fourthHousePl4.setText(strings[5]);
                                }
                                if (strings.length > 7) {
                                    fourthHousePlTv.setText("" + houseInfo.getPlanets());
                                }


                                // All five fourth-house slots are resized with Pl1's typeface.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }

                    fourthHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHouseNumTv.getTypeface(), textSize));

                    fourthHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    break;
                }
                case 4: {
                    // The fifth house has a single planet view, showing the whole string unsplit.
                    // Writing the number before sizing does not change the result, since text and
                    // size are set independently.
                    final TextView fiveHouseNumTv = (TextView) rootView.findViewById(R.id.five_house_num_tv);
                    final TextView fiveHousePlTv = (TextView) rootView.findViewById(R.id.five_house_pl_tv);

                    fiveHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    fiveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiveHouseNumTv.getTypeface(), textSize));
                    fiveHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiveHousePlTv.getTypeface(), textSize));


                    fiveHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 5: {

                    // The sixth house has only three slots, ordered Pl1, Pl2, PlTv, so doubling
                    // starts at four names.
                    final TextView sixHouseNumTv = (TextView) rootView.findViewById(R.id.six_house_num_tv);
                    final TextView sixHousePlTv = (TextView) rootView.findViewById(R.id.six_house_pl_tv);
                    TextView sixHousePl1 = (TextView) rootView.findViewById(R.id.six_house_pl_1);
                    TextView sixHousePl2 = (TextView) rootView.findViewById(R.id.six_house_pl_2);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(sixHousePl1);
                    textViews.add(sixHousePl2);
                    textViews.add(sixHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 3) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }

                            } else {
                                // Four names give Pl1 "a b", Pl2 "c", PlTv "d". With five, Pl2
                                // becomes "c e". Six or more go unsplit into Pl1.
                                if (strings.length == 4) {
                                    sixHousePl1.setText(strings[0] + " " + strings[1]);
                                    sixHousePl2.setText(strings[2]);
                                    sixHousePlTv.setText(strings[3]);
                                }
                                if (strings.length == 5) {
                                    sixHousePl1.setText(strings[0] + " " + strings[1]);
                                    sixHousePl2.setText(strings[2] + " " + strings[4]);
                                    sixHousePlTv.setText(strings[3]);
                                }
                                if (strings.length > 5) {
                                    sixHousePl1.setText("" + houseInfo.getPlanets());
                                }
                                // All three sixth-house slots are resized with Pl1's typeface.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {

                    }


                    // The number and its size are set after the planet block, whichever branch
                    // ran.
                    sixHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHouseNumTv.getTypeface(), textSize));
                    sixHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 6: {
                    // The seventh house has five slots, ordered Pl1, Pl2, Pl3, Pl4, PlTv. Up to
                    // five names go one per slot, sized with PlTv's typeface.
                    final TextView sevenHouseNumTv = (TextView) rootView.findViewById(R.id.seven_house_num_tv);
                    final TextView sevenHousePlTv = (TextView) rootView.findViewById(R.id.seven_house_pl_tv);
                    TextView sevenHousePl1 = (TextView) rootView.findViewById(R.id.seven_house_pl_1);
                    TextView sevenHousePl2 = (TextView) rootView.findViewById(R.id.seven_house_pl_2);
                    TextView sevenHousePl3 = (TextView) rootView.findViewById(R.id.seven_house_pl_3);
                    TextView sevenHousePl4 = (TextView) rootView.findViewById(R.id.seven_house_pl_4);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(sevenHousePl1);
                    textViews.add(sevenHousePl2);
                    textViews.add(sevenHousePl3);
                    textViews.add(sevenHousePl4);
                    textViews.add(sevenHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 5) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }

                            } else {
                                // Six names give Pl2 "a b", Pl1 "c", Pl3 "d", Pl4 "e", PlTv "f".
                                // With seven, Pl1 becomes "c g".
                                if (strings.length == 6) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2]);
                                    sevenHousePl3.setText(strings[3]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                if (strings.length == 7) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2] + " " + strings[6]);
                                    sevenHousePl3.setText(strings[3]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                // Eight names: as for seven, with the eighth appended to Pl3 ("d
                                // h"). Nine or more go unsplit into Pl2.
                                if (strings.length == 8) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2] + " " + strings[6]);
                                    sevenHousePl3.setText(strings[3] + " " + strings[7]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                if (strings.length > 8) {
                                    sevenHousePl2.setText("" + houseInfo.getPlanets());
                                }
                                // Every seventh-house slot is resized with PlTv's typeface in this
                                // branch as well.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    sevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHouseNumTv.getTypeface(), textSize));
                    sevenHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 7: {

                    // The eighth house has three slots, ordered Pl1, Pl2, PlTv: "a b" gives Pl1
                    // "a" and Pl2 "b", and clears PlTv.
                    final TextView eightHouseNumTv = (TextView) rootView.findViewById(R.id.eight_house_num_tv);
                    TextView eightHousePlTv = (TextView) rootView.findViewById(R.id.eight_house_pl_tv);
                    TextView eightHousePl1 = (TextView) rootView.findViewById(R.id.eight_house_pl_1);
                    TextView eightHousePl2 = (TextView) rootView.findViewById(R.id.eight_house_pl_2);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(eightHousePl1);
                    textViews.add(eightHousePl2);
                    textViews.add(eightHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 3) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                // Four names give Pl2 "a b", Pl1 "c", PlTv "d". Five give Pl2 "a
                                // b", Pl1 "c d", PlTv "e". Six give Pl2 "a b c", Pl1 "d e", PlTv
                                // "f". Seven or more go unsplit into Pl2.
                                if (strings.length == 4) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1]);
                                    eightHousePl1.setText(strings[2]);
                                    eightHousePlTv.setText(strings[3]);
                                }
                                if (strings.length == 5) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1]);
                                    eightHousePl1.setText(strings[2] + " " + strings[3]);
                                    eightHousePlTv.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1] + " " + strings[2]);
                                    eightHousePl1.setText(strings[3] + " " + strings[4]);
                                    eightHousePlTv.setText("" + strings[5]);
                                }
                                if (strings.length > 6) {
                                    eightHousePl2.setText("" + houseInfo.getPlanets());
                                }


                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    // The eighth-house number is sized and written after the planet block.
                    eightHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHouseNumTv.getTypeface(), textSize));

                    eightHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                case 8: {
                    // The ninth house has a single planet view, showing the whole string unsplit.
                    final TextView nineHouseNumTv = (TextView) rootView.findViewById(R.id.nine_house_num_tv);
                    final TextView ninHousePlTv = (TextView) rootView.findViewById(R.id.nine_house_pl_tv);

                    nineHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nineHouseNumTv.getTypeface(), textSize));
                    ninHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ninHousePlTv.getTypeface(), textSize));

                    nineHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    ninHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 9: {

                    // The tenth house has five slots, ordered Pl4, Pl2, PlTv, Pl3, Pl1: "a b c"
                    // gives Pl4 "a", Pl2 "b", PlTv "c" and clears Pl3 and Pl1.
                    final TextView tenHouseNumTv = (TextView) rootView.findViewById(R.id.ten_house_num_tv);
                    final TextView tenHousePlTv = (TextView) rootView.findViewById(R.id.ten_house_pl_tv);
                    TextView tenHousePl1 = (TextView) rootView.findViewById(R.id.ten_house_pl_1);
                    TextView tenHousePl2 = (TextView) rootView.findViewById(R.id.ten_house_pl_2);
                    TextView tenHousePl3 = (TextView) rootView.findViewById(R.id.ten_house_pl_3);
                    TextView tenHousePl4 = (TextView) rootView.findViewById(R.id.ten_house_pl_4);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(tenHousePl4);
                    textViews.add(tenHousePl2);
                    textViews.add(tenHousePlTv);
                    textViews.add(tenHousePl3);
                    textViews.add(tenHousePl1);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 5) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {


                                // Six names give Pl4 "a b", Pl2 "c", PlTv "d", Pl3 "e", Pl1 "f".
                                // With seven, Pl2 becomes "c g".
                                if (strings.length == 6) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2]);
                                    tenHousePlTv.setText(strings[3]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }
                                if (strings.length == 7) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2] + " " + strings[6]);
                                    tenHousePlTv.setText(strings[3]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }

                                // Eight names: as for seven, with the eighth appended to PlTv ("d
                                // h"). Nine or more go unsplit into Pl4.
                                if (strings.length == 8) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2] + " " + strings[6]);
                                    tenHousePlTv.setText(strings[3] + " " + strings[7]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }
                                if (strings.length > 8) {
                                    tenHousePl4.setText("" + houseInfo.getPlanets());
                                }

                                // All five tenth-house slots take PlTv's typeface after any
                                // doubled-up layout.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    tenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHouseNumTv.getTypeface(), textSize));
                    tenHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 10: {
                    // The eleventh house has a single planet view, showing the whole string
                    // unsplit.
                    final TextView elevenHouseNumTv = (TextView) rootView.findViewById(R.id.eleven_house_num_tv);
                    final TextView elevenHousePlTv = (TextView) rootView.findViewById(R.id.eleven_house_pl_tv);

                    elevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHouseNumTv.getTypeface(), textSize));
                    elevenHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHousePlTv.getTypeface(), textSize));

                    elevenHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    elevenHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 11: {
                    // The twelfth house has four slots, ordered Pl2, Pl3, PlTv, Pl4; no Pl1 view
                    // is looked up. "a b" gives Pl2 "a" and Pl3 "b", and clears PlTv and Pl4.
                    final TextView twelveHouseNumTv = (TextView) rootView.findViewById(R.id.twelve_house_num_tv);
                    final TextView twelveHousePlTv = (TextView) rootView.findViewById(R.id.twelve_house_pl_tv);
                    TextView twelveHousePl2 = (TextView) rootView.findViewById(R.id.twelve_house_pl_2);
                    TextView twelveHousePl3 = (TextView) rootView.findViewById(R.id.twelve_house_pl_3);
                    TextView twelveHousePl4 = (TextView) rootView.findViewById(R.id.twelve_house_pl_4);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(twelveHousePl2);
                    textViews.add(twelveHousePl3);
                    textViews.add(twelveHousePlTv);
                    textViews.add(twelveHousePl4);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            if (strings.length <= 4) {

                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }


                            } else {


                                // Five names give PlTv "a b", Pl3 "c", Pl4 "d", Pl2 "e". With six,
                                // Pl4 becomes "d f".
                                if (strings.length == 5) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2]);
                                    twelveHousePl4.setText(strings[3]);
                                    twelveHousePl2.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2]);
                                    twelveHousePl4.setText(strings[3] + " " + strings[5]);
                                    twelveHousePl2.setText(strings[4]);
                                }

                                // Seven names: as for six, with the seventh appended to Pl3 ("c
                                // g"). Eight or more go unsplit into PlTv.
                                if (strings.length == 7) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2] + " " + strings[6]);
                                    twelveHousePl4.setText(strings[3] + " " + strings[5]);
                                    twelveHousePl2.setText(strings[4]);
                                }
                                if (strings.length > 7) {
                                    twelveHousePlTv.setText("" + houseInfo.getPlanets());
                                }


                                // All four twelfth-house slots are resized with PlTv's typeface.
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                    // The twelfth-house number and its size are set whatever happened in the
                    // planet block.
                    twelveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHouseNumTv.getTypeface(), textSize));

                    twelveHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }


            }
        }


    }


    /**
     * Lays out the girl's chart with the same slot orders and doubling rules as fillBoyChart, but
     * using the "g"-suffixed ids of the second chart. It does not call AppConfig.init, which
     * fillBoyChart has already run by the time onViewCreated gets here.
     */
    private void fillGirlChart(View rootView) {
        // Computed from the same height as the boy's chart, e.g. 67 px on a 1920 px tall screen,
        // so both charts render text at matching sizes.
        int textSize = (int) (3.5f * screenHeight / 100);
        KundliChartFragment2.chartLoaded = false;
        KundliCalculator calculator = new KundliCalculator();
        // The girl's chart data goes straight to getHouses; each index again selects one house
        // block, from first_house_*g at 0 to twelve_house_*g at 11.
        ArrayList<HouseInfo> arrayList = calculator.getHouses(girlDetail.getChartData());

        for (int i = 0; i <= arrayList.size() - 1; i++) {
            HouseInfo houseInfo = arrayList.get(i);

            switch (i) {
                case 0: {


                    final TextView firstHouseNumTv = (TextView) rootView.findViewById(R.id.first_house_num_tvg);
                    final TextView firstHousePlTv = (TextView) rootView.findViewById(R.id.first_house_pl_tvg);
                    TextView firstHousePl1 = (TextView) rootView.findViewById(R.id.first_house_pl_1g);
                    TextView firstHousePl2 = (TextView) rootView.findViewById(R.id.first_house_pl_2g);
                    TextView firstHousePl3 = (TextView) rootView.findViewById(R.id.first_house_pl_3g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(firstHousePlTv);
                    textViews.add(firstHousePl2);
                    textViews.add(firstHousePl1);
                    textViews.add(firstHousePl3);
                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Up to four names: "a b c d" gives PlTv "a", Pl2 "b", Pl1 "c", Pl3
                            // "d".
                            if (strings.length <= 4) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                if (strings.length == 5) {
                                    firstHousePl2.setText("" + strings[0] + " " + strings[1]);
                                    firstHousePlTv.setText(strings[2]);
                                    firstHousePl1.setText(strings[3]);
                                    firstHousePl3.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    firstHousePl2.setText("" + strings[0] + " " + strings[1]);
                                    firstHousePl1.setText(strings[3] + " " + strings[4]);
                                    firstHousePlTv.setText(strings[2]);
                                    firstHousePl3.setText("" + strings[5]);
                                }
                                if (strings.length == 7) {
                                    firstHousePl2.setText(strings[0] + " " + strings[1] + " " + strings[2]);
                                    firstHousePl1.setText(strings[3] + " " + strings[4]);
                                    firstHousePlTv.setText(strings[5]);
                                    firstHousePl3.setText(strings[6]);
                                }
                                // With eight or more names, the full string lands in Pl2, and
                                // PlTv, Pl1 and Pl3 keep their previous text.
                                if (strings.length > 7) {
                                    firstHousePl2.setText("" + houseInfo.getPlanets());
                                }
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);

                    }


                    firstHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(firstHouseNumTv.getTypeface(), textSize));
                    firstHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                case 1: {


                    final TextView secondHouseNumTv = (TextView) rootView.findViewById(R.id.second_house_num_tvg);
                    final TextView secondHousePlTv = (TextView) rootView.findViewById(R.id.second_house_pl_tvg);
                    TextView secondHousePl2 = (TextView) rootView.findViewById(R.id.second_house_pl_2g);
                    TextView secondHousePl3 = (TextView) rootView.findViewById(R.id.second_house_pl_3g);
                    TextView secondHousePl4 = (TextView) rootView.findViewById(R.id.second_house_pl_4g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(secondHousePl3);
                    textViews.add(secondHousePlTv);
                    textViews.add(secondHousePl2);
                    textViews.add(secondHousePl4);

                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Three names leave Pl4 blank: Pl3 "a", PlTv "b", Pl2 "c".
                            if (strings.length <= 4) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl4.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                if (strings.length == 5) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2]);
                                    secondHousePl2.setText(strings[3]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2] + " " + strings[5]);
                                    secondHousePl2.setText(strings[3]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                if (strings.length == 7) {
                                    secondHousePlTv.setText(strings[0] + " " + strings[1]);
                                    secondHousePl3.setText(strings[2] + " " + strings[5]);
                                    secondHousePl2.setText(strings[3] + " " + strings[6]);
                                    secondHousePl4.setText(strings[4]);
                                }
                                // More than seven names show unsplit in PlTv, and all four slots
                                // are then sized with Pl2's typeface.
                                if (strings.length > 7) {
                                    secondHousePlTv.setText("" + houseInfo.getPlanets());
                                }
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHousePl2.getTypeface(), textSize));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }

                    secondHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(secondHouseNumTv.getTypeface(), textSize));
                    secondHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                case 2: {
                    // The girl's third house has a single view showing the string unsplit, like
                    // the boy's.
                    final TextView thirdHouseNumTv = (TextView) rootView.findViewById(R.id.third_house_num_tvg);
                    final TextView thirdHousePlTv = (TextView) rootView.findViewById(R.id.third_house_pl_tvg);

                    thirdHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHouseNumTv.getTypeface(), textSize));
                    thirdHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(thirdHousePlTv.getTypeface(), textSize));

                    thirdHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    thirdHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 3: {

                    final TextView fourthHouseNumTv = (TextView) rootView.findViewById(R.id.fourth_house_num_tvg);
                    final TextView fourthHousePlTv = (TextView) rootView.findViewById(R.id.fourth_house_pl_tvg);
                    TextView fourthHousePl1 = (TextView) rootView.findViewById(R.id.fourth_house_pl_1g);
                    TextView fourthHousePl2 = (TextView) rootView.findViewById(R.id.fourth_house_pl_2g);
                    TextView fourthHousePl3 = (TextView) rootView.findViewById(R.id.fourth_house_pl_3g);
                    TextView fourthHousePl4 = (TextView) rootView.findViewById(R.id.fourth_house_pl_4g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(fourthHousePlTv);
                    textViews.add(fourthHousePl2);
                    textViews.add(fourthHousePl3);
                    textViews.add(fourthHousePl1);
                    textViews.add(fourthHousePl4);
                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Five names map straight onto PlTv, Pl2, Pl3, Pl1, Pl4; only six or
                            // more are doubled.
                            if (strings.length <= 5) {
                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {

                                if (strings.length == 6) {
                                    fourthHousePlTv.setText(strings[0] + " " + strings[1]);
                                    fourthHousePl2.setText(strings[2]);
                                    fourthHousePl3.setText(strings[3]);
                                    fourthHousePl1.setText(strings[4]);
                                    fourthHousePl4.setText(strings[5]);
                                }
                                // Seven names: "a b c d e f g" gives PlTv "a b", Pl2 "c g", Pl3
                                // "d", Pl1 "e", Pl4 "f".
                                if (strings.length == 7) {
                                    fourthHousePlTv.setText(strings[0] + " " + strings[1]);
                                    fourthHousePl2.setText(strings[2] + " " + strings[6]);
                                    fourthHousePl3.setText(strings[3]);
                                    fourthHousePl1.setText(strings[4]);
                                    fourthHousePl4.setText(strings[5]);
                                }
                                if (strings.length > 7) {
                                    fourthHousePlTv.setText("" + houseInfo.getPlanets());
                                }


                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }

                    fourthHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fourthHouseNumTv.getTypeface(), textSize));

                    fourthHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    break;
                }
                case 4: {
                    // The girl's fifth house has a single planet view with the whole string.
                    final TextView fiveHouseNumTv = (TextView) rootView.findViewById(R.id.five_house_num_tvg);
                    final TextView fiveHousePlTv = (TextView) rootView.findViewById(R.id.five_house_pl_tvg);

                    fiveHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    fiveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiveHouseNumTv.getTypeface(), textSize));
                    fiveHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(fiveHousePlTv.getTypeface(), textSize));


                    fiveHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 5: {

                    final TextView sixHouseNumTv = (TextView) rootView.findViewById(R.id.six_house_num_tvg);
                    final TextView sixHousePlTv = (TextView) rootView.findViewById(R.id.six_house_pl_tvg);
                    TextView sixHousePl1 = (TextView) rootView.findViewById(R.id.six_house_pl_1g);
                    TextView sixHousePl2 = (TextView) rootView.findViewById(R.id.six_house_pl_2g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(sixHousePl1);
                    textViews.add(sixHousePl2);
                    textViews.add(sixHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // With three or fewer names each slot holds one: "a" fills Pl1 and
                            // clears Pl2 and PlTv.
                            if (strings.length <= 3) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }

                            } else {
                                if (strings.length == 4) {
                                    sixHousePl1.setText(strings[0] + " " + strings[1]);
                                    sixHousePl2.setText(strings[2]);
                                    sixHousePlTv.setText(strings[3]);
                                }
                                // Five names: "a b c d e" gives Pl1 "a b", Pl2 "c e", PlTv "d".
                                if (strings.length == 5) {
                                    sixHousePl1.setText(strings[0] + " " + strings[1]);
                                    sixHousePl2.setText(strings[2] + " " + strings[4]);
                                    sixHousePlTv.setText(strings[3]);
                                }
                                if (strings.length > 5) {
                                    sixHousePl1.setText("" + houseInfo.getPlanets());
                                }
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHousePl1.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {

                    }


                    sixHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sixHouseNumTv.getTypeface(), textSize));
                    sixHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 6: {
                    final TextView sevenHouseNumTv = (TextView) rootView.findViewById(R.id.seven_house_num_tvg);
                    final TextView sevenHousePlTv = (TextView) rootView.findViewById(R.id.seven_house_pl_tvg);
                    TextView sevenHousePl1 = (TextView) rootView.findViewById(R.id.seven_house_pl_1g);
                    TextView sevenHousePl2 = (TextView) rootView.findViewById(R.id.seven_house_pl_2g);
                    TextView sevenHousePl3 = (TextView) rootView.findViewById(R.id.seven_house_pl_3g);
                    TextView sevenHousePl4 = (TextView) rootView.findViewById(R.id.seven_house_pl_4g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(sevenHousePl1);
                    textViews.add(sevenHousePl2);
                    textViews.add(sevenHousePl3);
                    textViews.add(sevenHousePl4);
                    textViews.add(sevenHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Up to five names fill Pl1, Pl2, Pl3, Pl4, PlTv in that order, so "a
                            // b" leaves Pl3, Pl4 and PlTv empty.
                            if (strings.length <= 5) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }

                            } else {
                                if (strings.length == 6) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2]);
                                    sevenHousePl3.setText(strings[3]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                if (strings.length == 7) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2] + " " + strings[6]);
                                    sevenHousePl3.setText(strings[3]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                // Eight names: "a b c d e f g h" gives Pl2 "a b", Pl1 "c g", Pl3
                                // "d h", Pl4 "e", PlTv "f". Nine or more go unsplit into Pl2.
                                if (strings.length == 8) {
                                    sevenHousePl2.setText(strings[0] + " " + strings[1]);
                                    sevenHousePl1.setText(strings[2] + " " + strings[6]);
                                    sevenHousePl3.setText(strings[3] + " " + strings[7]);
                                    sevenHousePl4.setText(strings[4]);
                                    sevenHousePlTv.setText(strings[5]);
                                }
                                if (strings.length > 8) {
                                    sevenHousePl2.setText("" + houseInfo.getPlanets());
                                }
                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    sevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(sevenHouseNumTv.getTypeface(), textSize));
                    sevenHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 7: {

                    final TextView eightHouseNumTv = (TextView) rootView.findViewById(R.id.eight_house_num_tvg);
                    TextView eightHousePlTv = (TextView) rootView.findViewById(R.id.eight_house_pl_tvg);
                    TextView eightHousePl1 = (TextView) rootView.findViewById(R.id.eight_house_pl_1g);
                    TextView eightHousePl2 = (TextView) rootView.findViewById(R.id.eight_house_pl_2g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(eightHousePl1);
                    textViews.add(eightHousePl2);
                    textViews.add(eightHousePlTv);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Three names give Pl1 "a", Pl2 "b", PlTv "c".
                            if (strings.length <= 3) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {
                                if (strings.length == 4) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1]);
                                    eightHousePl1.setText(strings[2]);
                                    eightHousePlTv.setText(strings[3]);
                                }
                                // Five names: "a b c d e" gives Pl2 "a b", Pl1 "c d", PlTv "e".
                                if (strings.length == 5) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1]);
                                    eightHousePl1.setText(strings[2] + " " + strings[3]);
                                    eightHousePlTv.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    eightHousePl2.setText(strings[0] + " " + strings[1] + " " + strings[2]);
                                    eightHousePl1.setText(strings[3] + " " + strings[4]);
                                    eightHousePlTv.setText("" + strings[5]);
                                }
                                if (strings.length > 6) {
                                    eightHousePl2.setText("" + houseInfo.getPlanets());
                                }


                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    eightHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(eightHouseNumTv.getTypeface(), textSize));

                    eightHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }
                case 8: {
                    // The girl's ninth house has a single planet view with the whole string.
                    final TextView nineHouseNumTv = (TextView) rootView.findViewById(R.id.nine_house_num_tvg);
                    final TextView ninHousePlTv = (TextView) rootView.findViewById(R.id.nine_house_pl_tvg);

                    nineHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(nineHouseNumTv.getTypeface(), textSize));
                    ninHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(ninHousePlTv.getTypeface(), textSize));

                    nineHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    ninHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 9: {

                    final TextView tenHouseNumTv = (TextView) rootView.findViewById(R.id.ten_house_num_tvg);
                    final TextView tenHousePlTv = (TextView) rootView.findViewById(R.id.ten_house_pl_tvg);
                    TextView tenHousePl1 = (TextView) rootView.findViewById(R.id.ten_house_pl_1g);
                    TextView tenHousePl2 = (TextView) rootView.findViewById(R.id.ten_house_pl_2g);
                    TextView tenHousePl3 = (TextView) rootView.findViewById(R.id.ten_house_pl_3g);
                    TextView tenHousePl4 = (TextView) rootView.findViewById(R.id.ten_house_pl_4g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(tenHousePl4);
                    textViews.add(tenHousePl2);
                    textViews.add(tenHousePlTv);
                    textViews.add(tenHousePl3);
                    textViews.add(tenHousePl1);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Five names fill Pl4, Pl2, PlTv, Pl3, Pl1 in that order without
                            // doubling.
                            if (strings.length <= 5) {


                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }
                            } else {


                                if (strings.length == 6) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2]);
                                    tenHousePlTv.setText(strings[3]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }
                                if (strings.length == 7) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2] + " " + strings[6]);
                                    tenHousePlTv.setText(strings[3]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }

                                // Eight names: "a b c d e f g h" gives Pl4 "a b", Pl2 "c g", PlTv
                                // "d h", Pl3 "e", Pl1 "f". Nine or more go unsplit into Pl4.
                                if (strings.length == 8) {
                                    tenHousePl4.setText(strings[0] + " " + strings[1]);
                                    tenHousePl2.setText(strings[2] + " " + strings[6]);
                                    tenHousePlTv.setText(strings[3] + " " + strings[7]);
                                    tenHousePl3.setText(strings[4]);
                                    tenHousePl1.setText(strings[5]);
                                }
                                if (strings.length > 8) {
                                    tenHousePl4.setText("" + houseInfo.getPlanets());
                                }

                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }


                    tenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(tenHouseNumTv.getTypeface(), textSize));
                    tenHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;

                }
                case 10: {
                    // The girl's eleventh house has a single planet view with the whole string.
                    final TextView elevenHouseNumTv = (TextView) rootView.findViewById(R.id.eleven_house_num_tvg);
                    final TextView elevenHousePlTv = (TextView) rootView.findViewById(R.id.eleven_house_pl_tvg);

                    elevenHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHouseNumTv.getTypeface(), textSize));
                    elevenHousePlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(elevenHousePlTv.getTypeface(), textSize));

                    elevenHouseNumTv.setText("" + houseInfo.getHouseNumber());

                    elevenHousePlTv.setText(houseInfo.getPlanets());


                    break;
                }
                case 11: {
                    final TextView twelveHouseNumTv = (TextView) rootView.findViewById(R.id.twelve_house_num_tvg);
                    final TextView twelveHousePlTv = (TextView) rootView.findViewById(R.id.twelve_house_pl_tvg);
                    TextView twelveHousePl2 = (TextView) rootView.findViewById(R.id.twelve_house_pl_2g);
                    TextView twelveHousePl3 = (TextView) rootView.findViewById(R.id.twelve_house_pl_3g);
                    TextView twelveHousePl4 = (TextView) rootView.findViewById(R.id.twelve_house_pl_4g);


                    List<TextView> textViews = new ArrayList<>();
                    textViews.add(twelveHousePl2);
                    textViews.add(twelveHousePl3);
                    textViews.add(twelveHousePlTv);
                    textViews.add(twelveHousePl4);


                    try {
                        if ((houseInfo.getPlanets() != null) && (houseInfo.getPlanets().length() != 0)) {
                            String[] strings = houseInfo.getPlanets().split(" ");
                            // Four names fill Pl2, Pl3, PlTv, Pl4 in that order: "a b c d" gives
                            // Pl2 "a", Pl3 "b", PlTv "c", Pl4 "d".
                            if (strings.length <= 4) {

                                for (int j = 0; j < textViews.size(); j++) {
                                    if (j < strings.length) {
                                        textViews.get(j).setText("" + strings[j]);
                                        textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), textSize));
                                    } else {
                                        textViews.get(j).setText("");
                                    }
                                }


                            } else {


                                if (strings.length == 5) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2]);
                                    twelveHousePl4.setText(strings[3]);
                                    twelveHousePl2.setText(strings[4]);
                                }
                                if (strings.length == 6) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2]);
                                    twelveHousePl4.setText(strings[3] + " " + strings[5]);
                                    twelveHousePl2.setText(strings[4]);
                                }

                                // Seven names: "a b c d e f g" gives PlTv "a b", Pl3 "c g", Pl4 "d
                                // f", Pl2 "e". Eight or more go unsplit into PlTv.
                                if (strings.length == 7) {
                                    twelveHousePlTv.setText(strings[0] + " " + strings[1]);
                                    twelveHousePl3.setText(strings[2] + " " + strings[6]);
                                    twelveHousePl4.setText(strings[3] + " " + strings[5]);
                                    twelveHousePl2.setText(strings[4]);
                                }
                                if (strings.length > 7) {
                                    twelveHousePlTv.setText("" + houseInfo.getPlanets());
                                }


                                for (int j = 0; j < textViews.size(); j++) {
                                    textViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHousePlTv.getTypeface(), textSize));
                                }


                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                    twelveHouseNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(twelveHouseNumTv.getTypeface(), textSize));

                    twelveHouseNumTv.setText("" + houseInfo.getHouseNumber());


                    break;
                }


            }
        }


    }

    /**
     * Builds the JSON body for type 1 (boy) or 2 (girl), saves it and the geo id into
     * AppPreferences, and posts it to AppConstants.serviceUrl + "GetKundliInfo". A good reply
     * hands off to VargaActivity; an error goes through onErrorResponse, which may call this
     * method again for a timeout. Any other type leaves the body null and still posts.
     */
    private void requestKundaliInfo(int type) {
        // Recorded before anything else, so onEvent sends the same chart type again even when
        // building the body fails.
        lastChartType = type;
        // The spinner goes up before the body is built; the response and error handlers hide it.
        showProgress();
        final AppPreferences instance = AppPreferences.getInstance();
        JSONObject jsonObj = null;
        if (type == 1) {
            try {
                int year;
                int month;
                int day;
                int hour;
                int minute;
                int second;
                // The date is expected as day-month-year and the time as hour:minute:second, each
                // part an integer. "15-08-1990" and "10:30:05" give Day 15, Month 8, Year 1990,
                // Hour 10, Minute 30, Second 5. parseInt drops the leading zero of "08".
                String[] dob = boyDetail.getDob().split("-");
                String[] tob = boyDetail.getTob().split(":");
                year = Integer.parseInt(dob[2]);
                month = Integer.parseInt(dob[1]);
                day = Integer.parseInt(dob[0]);
                hour = Integer.parseInt(tob[0]);
                minute = Integer.parseInt(tob[1]);
                second = Integer.parseInt(tob[2]);

                jsonObj = new JSONObject();
                jsonObj.put("Name", boyDetail.getName());

                jsonObj.put("Year", year);
                jsonObj.put("Month", month);
                jsonObj.put("Day", day);
                jsonObj.put("Hour", hour);
                jsonObj.put("Minute", minute);
                jsonObj.put("Second", second);
                // The location comes from the boy's geo id, latitude and longitude in
                // AppNavigator, not from boyDetail, whose place text is only displayed.
                jsonObj.put("GeoId", AppNavigator.getInstance().getBoyGeoId());
                jsonObj.put("Latitude", AppNavigator.getInstance().getBoyLatitude());
                jsonObj.put("Longitude", AppNavigator.getInstance().getBoyLongitude());


                // The serialized body and the geo id are written through setLanguage and
                // setCalendarType of AppPreferences before the network call.
                instance.setLanguage(jsonObj.toString());
                instance.setCalendarType(AppNavigator.getInstance().getBoyGeoId());

            } catch (JSONException ex) {

                // A JSONException from put hides the spinner and prints its trace; execution then
                // continues to the post below.
                hideProgress();
                ThrowableExtension.printStackTrace(ex);
            }
        }

        // The same construction for the girl, using her date and time and the girl's geo id and
        // coordinates in AppNavigator.
        if (type == 2) {
            try {
                int year;
                int month;
                int day;
                int hour;
                int minute;
                int second;
                String[] dob = girlDetail.getDob().split("-");
                String[] tob = girlDetail.getTob().split(":");
                year = Integer.parseInt(dob[2]);
                month = Integer.parseInt(dob[1]);
                day = Integer.parseInt(dob[0]);
                hour = Integer.parseInt(tob[0]);
                minute = Integer.parseInt(tob[1]);
                second = Integer.parseInt(tob[2]);

                jsonObj = new JSONObject();
                jsonObj.put("Name", girlDetail.getName());

                jsonObj.put("Year", year);
                jsonObj.put("Month", month);
                jsonObj.put("Day", day);
                jsonObj.put("Hour", hour);
                jsonObj.put("Minute", minute);
                jsonObj.put("Second", second);
                jsonObj.put("GeoId", AppNavigator.getInstance().getGirlGeoId());
                jsonObj.put("Latitude", AppNavigator.getInstance().getGirlLatitude());
                jsonObj.put("Longitude", AppNavigator.getInstance().getGirlLongitude());


                instance.setLanguage(jsonObj.toString());
                instance.setCalendarType(AppNavigator.getInstance().getGirlGeoId());

            } catch (JSONException ex) {

                hideProgress();
                ThrowableExtension.printStackTrace(ex);
            }
        }

        try {
            // Posts the JSON body. JsonObjectRequest parses the reply as a JSONObject, and a reply
            // that is not a JSON object arrives as a ParseError in onErrorResponse.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.serviceUrl + "GetKundliInfo", jsonObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Any response clears the timeout counter, so a later timeout starts a
                            // fresh count toward three.
                            timeoutRetryCount = 0;
                            try {

                                KundliSession instance = KundliSession.getInstance();

                                // The expected reply shape is GetKundliInfoResult holding ISEX and
                                // an RV object. Any missing key or wrong type throws JSONException
                                // into the catch below.
                                JSONObject json = response.getJSONObject("GetKundliInfoResult");

                                instance.setIsEx(json.getBoolean("ISEX"));

                                JSONObject rv = json.getJSONObject("RV");
                                // The TransactionId of RV is stored in the static
                                // AppUtils.dayCount.
                                AppUtils.dayCount = rv.getInt("TransactionId");
                                // The PanchangDay takes KarakamsaAscendent as its name; the two
                                // lists are attached to it before the loops below add to them.
                                PanchangDay panchangDay = new PanchangDay();
                                panchangDay.setName(rv.getString("KarakamsaAscendent"));
                                ArrayList<String> list = new ArrayList<>();
                                ArrayList<TimeWindow> mList = new ArrayList<>();
                                panchangDay.setItems(list);
                                panchangDay.setEntries(mList);
                                instance.setPanchangDay(panchangDay);
                                // Each Kundlis element is stored in its toString form, so a nested
                                // object becomes its JSON text.
                                for (int i = 0; i < rv.getJSONArray("Kundlis").length(); i++) {

                                    list.add(rv.getJSONArray("Kundlis").get(i).toString());
                                }
                                // Each Planets object becomes one TimeWindow: Id to index,
                                // IsCombusted to auspicious, IsRetrograde to inauspicious,
                                // Longitude to durationHours, NakshtraId to startHour and Pada to
                                // endHour.
                                for (int i = 0; i < rv.getJSONArray("Planets").length(); i++) {
                                    TimeWindow timeWindow = new TimeWindow();
                                    JSONObject object = rv.getJSONArray("Planets").getJSONObject(i);
                                    timeWindow.setIndex(object.getInt("Id"));
                                    timeWindow.setAuspicious(object.getBoolean("IsCombusted"));
                                    timeWindow.setInauspicious(object.getBoolean("IsRetrograde"));
                                    timeWindow.setDurationHours(object.getDouble("Longitude"));
                                    timeWindow.setStartHour(object.getInt("NakshtraId"));
                                    timeWindow.setEndHour(object.getInt("Pada"));
                                    mList.add(timeWindow);

                                }

                                // Marks "come_from" as "k" before opening VargaActivity; onResume()
                                // writes "km" to the same key when this screen is shown again.
                                new Preferences(context).putString("come_from", "k");
                                // VargaActivity is started with FLAG_ACTIVITY_CLEAR_TASK only
                                // after the session is filled; the spinner is hidden after the
                                // start call.
                                Intent intent1 = new Intent(context, VargaActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                hideProgress();

                            } catch (Exception e) {
                                // A reply that fails to parse hides the spinner and logs the
                                // error; no error layout is shown, so the chart stays on screen.
                                hideProgress();
                                ThrowableExtension.printStackTrace(e);
                                String msg = e.getMessage();

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hidden before any branch, including a timeout resend, which shows the
                    // spinner again through requestKundaliInfo.
                    hideProgress();
                    String s = error.getMessage();

                    // When the device is online, the error type decides between the retry screen
                    // and a resend. When it is offline, the waiting layout is shown without a
                    // retry button.
                    if (AppUtils.isNetworkConnected(context)) {
                        // Connection, network and server errors go straight to the retry screen.
                        if ((error instanceof NoConnectionError) || (error instanceof NetworkError) || (error instanceof ServerError)) {
                            showNetError(type);
                        } else {
                            // A ParseError, for a reply that is not a JSON object, also ends on
                            // the retry screen.
                            if (error instanceof ParseError) {
                                showNetError(type);

                            }
                            // A timeout is retried twice before the error screen is shown
                            if (error instanceof TimeoutError) {
                                // Worked count: the first timeout makes it 1 and resends, and the
                                // second makes it 2 and resends. The third makes it 3, resets it
                                // to 0 and shows the retry screen. Each of those three requests
                                // has already used the Volley retries set below.
                                timeoutRetryCount++;
                                if (timeoutRetryCount != 3) {
                                    requestKundaliInfo(type);
                                    return;
                                }
                                timeoutRetryCount = 0;
                            }
                            // Any other error while online, and the third timeout, end on the
                            // retry screen.
                            showNetError(type);
                        }
                    } else {
                        // Offline: sorryText, the waiting layout and the error layout are shown
                        // and the chart hidden. The retry button stays gone, so the resend comes
                        // from onEvent once the network check passes.
                        hideProgress();
                        sorryText.setVisibility(View.VISIBLE);
                        waitingNetLayout.setVisibility(View.VISIBLE);
                        netErrorLayout.setVisibility(View.VISIBLE);
                        mainContainer.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);

                    }
                }
            });


            // Volley's DefaultRetryPolicy with 60 000 ms per attempt, up to 3 retries and a
            // backoff multiplier of 0, so the timeout never grows. One call can make four
            // attempts, about four minutes, before a TimeoutError; across the two resends this
            // reaches twelve attempts.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 3, 0.0F));
            // One queue is created on first use and reused for every call, including each
            // timeout resend.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            // Adding the request returns at once; Volley delivers the listeners later on the main
            // thread.
            requestQueue.add(jsObjRequest);
        } catch (Exception ex) {

            // A failure while creating or queuing the request is printed here.
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Switches to the online error screen: the waiting layout is hidden, the error layout and
     * retry button are shown, and the chart is hidden. sorryText is left as it was.
     */
    private void showNetError(final int type) {
        hideProgress();
        waitingNetLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);

        // A new listener replaces the previous one on each call, bound to this call's type. A tap
        // restores the chart and sends the request again, which shows the spinner.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);

                requestKundaliInfo(type);
            }
        });
    }

    /**
     * Calls super.onDestroy() and then unregisters from the EventBus that onViewCreated registered with,
     * so onEvent stops receiving events.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        eventBus.unregister(this);
        // Stopping the queue halts its cache and network dispatchers, and clearing the field makes
        // any later request build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Both branches store the tapped person's name, date, time and place in the AstroCacheUtil
        // singleton before the request is sent.
        AstroCacheUtil instance = AstroCacheUtil.getInstance();
        switch (v.getId()) {
            case R.id.boy_kundali_details_txt:
                instance.setName(boyDetail.getName());
                instance.setDob(boyDetail.getDob());
                instance.setTob(boyDetail.getTob());
                instance.setPlace(boyDetail.getPlace());
                instance.setType(1);
                // Type 1 builds the body from boyDetail and the boy's coordinates in AppNavigator.
                requestKundaliInfo(1);
                break;
            case R.id.girl_kundali_details_txt:
                instance.setName(girlDetail.getName());
                instance.setDob(girlDetail.getDob());
                instance.setTob(girlDetail.getTob());
                instance.setPlace(girlDetail.getPlace());
                instance.setType(1);
                // Type 2 builds the body from girlDetail and the girl's coordinates in
                // AppNavigator.
                requestKundaliInfo(2);
                break;
        }

    }

    /**
     * Receives every String posted on the default bus, but acts only on "kundaliChartFragment",
     * compared ignoring case. With no thread mode given, EventBus runs it on the posting thread,
     * and because it changes views, posts must come from the main thread.
     */
    @Subscribe
    public void onEvent(String dayName) {

        if (dayName.equalsIgnoreCase("kundaliChartFragment")) {
            if (AppUtils.isNetworkConnected(context)) {
                // The error layout's visibility serves as the "last request failed" signal. If the
                // layout is not visible, the event does nothing; otherwise the chart is restored
                // and lastChartType is requested again.
                if (netErrorLayout.getVisibility() == View.VISIBLE) {
                    netErrorLayout.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.VISIBLE);

                    requestKundaliInfo(lastChartType);

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is applied to the activity on every resume, then come_from is set to "km",
        // replacing the "k" written just before VargaActivity opens.
        AppUtils.applyLanguage(getActivity());
        preferences.putString("come_from", "km");
    }


}
