/*
 * Shows a Kaal Sarp result screen built from a JSON response string and a BasicModel that arrive
 * in the launching intent. onCreate parses the string in two ways. org.json stores the chart
 * strings in the KundliSession singleton, after which a chart string from KundliCalculator fills
 * the twelve house cells and decides whether a dosha is present and which one. Gson builds one row
 * per planet position. The report button sends a GetKundliInfo request through ApiService; its
 * reply comes back through onResult, is stored in KundliSession and AstroCacheUtil, and leads to
 * VargaActivity while this screen finishes.
 */
package com.zenrivik.mpanchang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.AppConfig;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.HouseInfo;
import com.zenrivik.mpanchang.model.KundliCalculator;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.TimeWindow;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.model.kaalsarp.KaalSarpResponse;
import com.zenrivik.mpanchang.model.kaalsarp.PlanetPosition;
import com.zenrivik.mpanchang.uiview.KundliChartFragment2;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back, report and astrologer buttons, and as the
 * JsonCallback that ApiService calls with the reply to the GetKundliInfo request.
 */
public class KaalSarpResultActivity extends AppCompatActivity
        implements View.OnClickListener, JsonCallback {


    /**
     * Shared preference store; written on every back press ("edit_db_record") and just before
     * leaving for VargaActivity ("come_from").
     */
    private Preferences preferences;
    /**
     * Localized planet names loaded in insertDynamicView and read by row position, so this array
     * needs at least as many entries as the response has planet positions.
     */
    String[] planetNames;
    /**
     * Handed to ApiService together with retryNetButton and scrollView when the report request is
     * sent; this class only binds them and never changes them itself.
     */
    private RelativeLayout waitingNetLayout, netLayout;
    private Button retryNetButton;
    /**
     * Dosha text views written by calculateKaalSarpDosha, highlightString and
     * showDoshaDescription; they must be bound before the response is parsed.
     */
    private TextView titleTextView, doshaIntroTextView, doshaDescTextView, doshaPreTextView, doshaMiddleTextView, doshaTypeTextView;
    private LinearLayout doshaLayout, kundliLayout;
    /**
     * House indices (0 to 11) that hold planet 0, planet 8 and planet 9, found in
     * calculateKaalSarpDosha before the ignorable planets are stripped; signCalculate turns them
     * into house numbers counted from the house of planet 0.
     */
    private int eighthHouseIndex, ninthHouseIndex, firstHouseIndex;
    /**
     * Raw response string from the "resp" extra; Gson parses it into kaalSarpResponse and
     * parseResponseKaalSarp reads it again with org.json.
     */
    String responseJson;
    private AstrologyDatabase activityHelper;
    /**
     * Created on the first showProgress call and reused after that; hideProgress cancels it when a
     * reply arrives or its parsing fails.
     */
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    /**
     * Gson view of the response, used only to build the planet rows in insertDynamicView.
     */
    KaalSarpResponse kaalSarpResponse;
    /**
     * Birth details, first taken from the "basicmodel" extra and then replaced by the BasicModel
     * singleton in getKundliInfo; parseResponseData reads its title, date and time.
     */
    BasicModel basicModel;
    /**
     * Read from the "backstack" extra. When true, a back press clears the task and opens Home
     * instead of closing only this screen.
     */
    private boolean fromBackstack;

    /**
     * Counts how many houses forward row2 lies from row1 on a circle of twelve, giving 0 to 11 for
     * inputs in 0 to 11. Example: row1 = 10 and row2 = 3 give 12 - 10 + 3 = 5; row1 = 2 and row2 =
     * 8 give 8 - 2 = 6; equal rows give 0. The caller adds 1 to turn the distance into a house
     * number from 1 to 12.
     */
    private int signCalculate(int row1, int row2) {
        int resul;
        if (row1 > row2) {
            resul = 12 - row1 + row2;
        } else {
            resul = row2 - row1;
        }
        return resul;
    }

    /**
     * Prints at most two decimals, drops trailing zeros and uses no grouping separator. For
     * example, 23.456 becomes "23.46", 5.0 becomes "5" and -1.234 becomes "-1.23". Used for
     * degree, speed and longitude in the planet rows.
     */
    private String formatDegree(double value) {

        DecimalFormat dec = new DecimalFormat("#####.##");
        return dec.format(value);
    }

    /**
     * Appends one inflated row per planet position to dynamic_ll, in the order the response lists
     * them. A null response adds nothing. Rows are only added here and never removed.
     */
    private void insertDynamicView(KaalSarpResponse response) {


        LinearLayout layout = (LinearLayout) findViewById(R.id.dynamic_ll);
        planetNames = getResources().getStringArray(R.array.planet_array_name);
        // The icon order here must match the order of positions in the response and of names in
        // planet_array_name, because all three are read with the same index. With twelve icons,
        // the response may hold at most twelve positions.
        int[] predefArray = new int[]{R.drawable.sun, R.drawable.moon, R.drawable.mercury, R.drawable.venus, R.drawable.mars,
                R.drawable.jupiter, R.drawable.saturn, R.drawable.uranus, R.drawable.neptune, R.drawable.pluto,
                R.drawable.rahu, R.drawable.ketu};
        if (response != null) {
            // The size of this list alone sets how many rows are added.
            ArrayList<PlanetPosition> positionArrayList = response.getResponse().getPlanetData().getPlanetPosition().getPositions();
            if (response != null) {
                for (int i = 0; i < positionArrayList.size(); i++) {
                    // Inflated with the container as parent but not attached, so layout params
                    // from dynamic_layout apply; addView at the end of the loop attaches each row
                    // once.
                    View inflatedView = LayoutInflater.from(this).inflate(R.layout.dynamic_layout, layout, false);
                    TextView tv_value1 = (TextView) inflatedView.findViewById(R.id.label_value1);
                    TextView tv_value2 = (TextView) inflatedView.findViewById(R.id.label_value2);
                    TextView tv_value3 = (TextView) inflatedView.findViewById(R.id.label_value3);
                    TextView tv_value4 = (TextView) inflatedView.findViewById(R.id.label_value4);
                    TextView tv_value5 = (TextView) inflatedView.findViewById(R.id.label_value5);
                    TextView tv_value6 = (TextView) inflatedView.findViewById(R.id.label_value6);
                    TextView tv_value7 = (TextView) inflatedView.findViewById(R.id.label_value7);
                    TextView tv_value8 = (TextView) inflatedView.findViewById(R.id.label_value8);
                    ImageView img_planet = (ImageView) inflatedView.findViewById(R.id.planet_img);
                    TextView planet_name = (TextView) inflatedView.findViewById(R.id.planet_name_head);

                    // Fills label_value1 to label_value8 with degree, sign, nakshatra, nakshatra
                    // lord, padam, speed, motion and longitude, in that order; this is the only
                    // place that ties each value to its label.
                    tv_value1.setText(formatDegree(positionArrayList.get(i).getDegree()));
                    tv_value2.setText(positionArrayList.get(i).getSign());
                    tv_value3.setText(positionArrayList.get(i).getNakshatra());
                    tv_value4.setText(positionArrayList.get(i).getNakshatraLord());
                    tv_value5.setText(positionArrayList.get(i).getPadam());
                    tv_value6.setText(formatDegree(positionArrayList.get(i).getSpeed()));
                    // A negative speed marks the planet as retrograde and shows the retrograde
                    // string; zero or a positive speed shows a dash. Example: -0.05 shows the
                    // retrograde string, 0.0 shows "-".
                    tv_value7.setText(positionArrayList.get(i).getSpeed() >= 0 ? "-" : getString(R.string.retrograde));
                    tv_value8.setText(formatDegree(positionArrayList.get(i).getLongitude()));

                    // Name and icon come from the same index i as the position, so row i pairs the
                    // i-th name and icon with the i-th position.
                    planet_name.setText(planetNames[i]);
                    img_planet.setImageResource(predefArray[i]);
                    layout.addView(inflatedView);
                }
            }
        }
    }

    /**
     * Reads the GetKaalSarpDoshResponseResult object. Its ISEX flag goes to
     * KundliSession.setExists, and each RV.Kundlis entry becomes a string item of a new
     * PanchangDay, which then becomes the session's panchang. The chart cells and the dosha check
     * run after the catch, so they run even when parsing throws; in that case this call does not
     * replace the session's panchang.
     */
    private void parseResponseKaalSarp(String responseJson) {
        KundliSession session = KundliSession.getInstance();
        try {
            JSONObject mainObj = new JSONObject(responseJson);
            mainObj = mainObj.getJSONObject("GetKaalSarpDoshResponseResult");
            session.setExists(mainObj.getBoolean("ISEX"));

            JSONObject rvObj = mainObj.getJSONObject("RV");
            ArrayList<String> kundali = new ArrayList<>();
            // Entries are stored as their toString form, so nested objects or numbers in the array
            // become strings.
            for (int i = 0; i < rvObj.getJSONArray("Kundlis").length(); i++) {
                kundali.add(rvObj.getJSONArray("Kundlis").get(i).toString());
            }

            PanchangDay day = new PanchangDay();
            day.setItems(kundali);

            session.setPanchang(day);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Both steps build their chart through KundliCalculator rather than from the kundali list
        // built above; fillHouses writes the house cells and loadKundliData decides the dosha.
        fillHouses();
        loadKundliData();
    }


    /**
     * Sets str on doshaPreTextView with every occurrence of sub colored red. Each search starts
     * just past the previous match, so matches never overlap: highlighting "aa" in "aaaa" colors
     * positions 0 to 1 and 2 to 3. The target view is fixed; callers choose only the message and
     * the word.
     */
    private void highlightString(String str, String sub) {
        Spannable wordtoSpan = new SpannableString(str);

        int index = TextUtils.indexOf(wordtoSpan, sub);
        while (index >= 0) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either
            // edge of a match.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), index, index + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = TextUtils.indexOf(wordtoSpan, sub, index + sub.length());
        }
        doshaPreTextView.setText(wordtoSpan);
    }

    /**
     * Handles the GetKundliInfo reply. From GetKundliInfoResult it stores ISEX in KundliSession.
     * From RV it stores TransactionId in AppUtils.dayCount, KarakamsaAscendent as the day name,
     * each Kundlis entry as an item and each Planets entry as a TimeWindow. It then fills
     * AstroCacheUtil with location, title, date and time, records "K" as the source, opens
     * VargaActivity and finishes this screen. Any exception only hides the dialog and logs, so the
     * user stays here.
     */
    private void parseResponseData(JSONObject dataResult) {
        try {

            KundliSession session = KundliSession.getInstance();
            dataResult = dataResult.getJSONObject("GetKundliInfoResult");

            session.setExists(dataResult.getBoolean("ISEX"));
            dataResult = dataResult.getJSONObject("RV");
            // AppUtils.dayCount is a shared static value, so each reply overwrites the
            // TransactionId of the previous one.
            AppUtils.dayCount = dataResult.getInt("TransactionId");
            PanchangDay day = new PanchangDay();
            day.setName(dataResult.getString("KarakamsaAscendent"));
            ArrayList<String> kundali = new ArrayList<>();
            ArrayList<TimeWindow> planets = new ArrayList<>();
            day.setItems(kundali);
            day.setEntries(planets);

            session.setPanchang(day);
            // Every entry must parse: a missing Kundlis or Planets key, or a planet without one of
            // the read fields, throws and aborts the whole navigation through the outer catch.
            for (int i = 0; i < dataResult.getJSONArray("Kundlis").length(); i++) {
                kundali.add(dataResult.getJSONArray("Kundlis").get(i).toString());
            }
            for (int i = 0; i < dataResult.getJSONArray("Planets").length(); i++) {
                // Reply fields map into TimeWindow as follows: Id to index, IsCombusted to
                // auspicious, IsRetrograde to inauspicious, Longitude to durationHours, NakshtraId
                // to startHour and Pada to endHour. Code that reads these entries later must use
                // the same mapping.
                TimeWindow planet = new TimeWindow();
                JSONObject planetObj = dataResult.getJSONArray("Planets")
                        .getJSONObject(i);
                planet.setIndex(planetObj.getInt("Id"));
                planet.setAuspicious(planetObj.getBoolean("IsCombusted"));
                planet.setInauspicious(planetObj.getBoolean("IsRetrograde"));
                planet.setDurationHours(planetObj.getDouble("Longitude"));
                planet.setStartHour(planetObj.getInt("NakshtraId"));
                planet.setEndHour(planetObj.getInt("Pada"));
                planets.add(planet);
            }
            AstroCacheUtil kDate = AstroCacheUtil.getInstance();
            JSONObject locationInfoObj = dataResult
                    .getJSONObject("LocationInfo");
            // Builds the location as "City State,Country": a space between city and state, and a
            // comma with no space before the country.
            kDate.setLocation(locationInfoObj.getString("City") + " " + locationInfoObj.getString("State") + "," +
                                              locationInfoObj.getString("Country"));
            // basicModel here is the BasicModel singleton assigned in getKundliInfo, not the
            // object from the intent.
            kDate.setTitle(basicModel.getTitle());
            // Date is day, month and year joined by hyphens, with day and month passed through
            // AppUtils.toTwoDigits; time is hour, minute and second joined by colons, each passed
            // through the same helper.
            kDate.setDate(AppUtils.toTwoDigits(basicModel.getDay()) + "-"
                                  + AppUtils.toTwoDigits(basicModel.getMonth()) + "-"
                                  + basicModel.getYear());
            kDate.setTime(AppUtils.toTwoDigits(basicModel.getHour())
                                  + ":" + AppUtils.toTwoDigits(basicModel.getMinute()) + ":"
                                  + AppUtils.toTwoDigits(basicModel.getSecond()));
            kDate.setType(2);
            // "come_from" is set to "K" before VargaActivity starts, so the value is already
            // stored when that screen opens.
            preferences.put("come_from", "K");
            Intent astroActivity = new Intent(
                    getApplicationContext(),
                    VargaActivity.class);
            // The screen finishes right after starting VargaActivity, so it is no longer on the
            // back stack and back from VargaActivity does not return here.
            astroActivity.putExtra("EXIT", true);
            startActivity(astroActivity);
            hideProgress();
            KaalSarpResultActivity.this.finish();
        } catch (Exception e) {
            // The dialog is hidden on both paths, so a failed parse does not leave the
            // non-cancelable spinner on screen.
            hideProgress();
            ThrowableExtension.printStackTrace(e);
            e.getMessage();
        }

    }

    /**
     * The value passed in is a planet index from calculateKaalSarpDosha. Returns true for indices
     * 0, 10, 11 and 12 (signIndex 1, 11, 12 and 13); those planets are dropped before the first
     * and last occupied houses are compared. Example: index 10 gives signIndex 11 and is
     * ignorable; index 5 gives 6 and is kept.
     */
    private boolean checkSign(int kundliHouse) {
        boolean isIgnorable;
        int signIndex = kundliHouse + 1;
        switch (signIndex) {
            case 1:
                isIgnorable = true;
                break;
            case 13:
                isIgnorable = true;
                break;
            case 12:
                isIgnorable = true;
                break;
            case 11:
                isIgnorable = true;
                break;
            default:
                isIgnorable = false;
        }
        return isIgnorable;
    }

    /**
     * Returns the name of the Kaal Sarp dosha for the given pair of houses, or an empty string
     * when the pair matches none.
     */
    private String getKSarpName(int house1, int house2) {
        // The pair is the house numbers 1 to 12 of planet 8 and planet 9, counted from the house
        // of planet 0. Each named pair has its second house six ahead of the first; for example,
        // (3, 9) returns the vasuki string. Any other pair, such as (2, 9), returns "", and
        // showDoshaDescription then changes neither description nor intro.
        String resultValue = "";
        if (house1 == 1 && (house2 == 7)) {
            // Anant Kaal Sarp Dosh
            resultValue = getResources().getString(R.string.anant);
        } else if (house1 == 2 && (house2 == 8)) {
            // Kulik Kaal Sarp Dosh
            resultValue = getResources().getString(R.string.kulik);
        } else if (house1 == 3 && (house2 == 9)) {
            //Vasuki kaal sarp dosha
            resultValue = getResources().getString(R.string.vasuki);
        } else if (house1 == 4 && (house2 == 10)) {
            //Shankpal kaal sarp dosh
            resultValue = getResources().getString(R.string.shankpal);
        } else if (house1 == 5 && (house2 == 11)) {
            //Padam Kaal Sarp Dosh
            resultValue = getResources().getString(R.string.padam);
        } else if (house1 == 6 && (house2 == 12)) {
            // Mahapadam kaal sarp dosha
            resultValue = getResources().getString(R.string.mahapadam);
        } else if (house1 == 7 && (house2 == 1)) {
            //Takshak Kaal Sarp Dosh
            resultValue = getResources().getString(R.string.takshak);
        } else if (house1 == 8 && (house2 == 2)) {
            //Karkotak kaal sarp dosh
            resultValue = getResources().getString(R.string.karkotak);
        } else if (house1 == 9 && (house2 == 3)) {
            //Shankachud Kaal Sarp Yog
            resultValue = getResources().getString(R.string.shankachood);
        } else if (house1 == 10 && (house2 == 4)) {
            //Ghatak Kaal Sarp Yog
            resultValue = getResources().getString(R.string.ghatak);
        } else if (house1 == 11 && (house2 == 5)) {
            //Vishdhar Kal Sarp Yog
            resultValue = getResources().getString(R.string.vishdhar);
        } else if (house1 == 12 && (house2 == 6)) {
            //Sheshnag Kal Sarp Yog
            resultValue = getResources().getString(R.string.sheshnag);
        }

        return resultValue;
    }

    /**
     * Groups the planet positions of the chart string by house (one character per planet,
     * '0'-'9', 'a' and 'b'), drops the ignorable ones and shows whether a Kaal Sarp dosha is present.
     */
    private void calculateKaalSarpDosha(String kaalsarpString) {

        // One empty bucket per character, indexed by house value, so each house value must be
        // below the string length. A 12-character string allows houses 0 to 11, that is '0' to
        // 'b'.
        ArrayList<ArrayList<Integer>> houseList = new ArrayList<>();
        char[] houseArr = kaalsarpString.toCharArray();


        for (char i : houseArr) {
            houseList.add(new ArrayList<Integer>());
        }
        // Adds each planet index j to the bucket of its house. Example: a '2' at index 8 adds 8 to
        // bucket 2. Digits go through Character.getNumericValue; 'a' and 'b' give 10 and 11.
        for (int j = 0; j < houseArr.length; j++) {
            int val;
            switch (houseArr[j]) {
                case 'a':
                    val = 10;
                    break;
                case 'b':
                    val = 11;
                    break;
                default:
                    val = Character.getNumericValue(houseArr[j]);

            }

            ArrayList<Integer> holderList = houseList.get(val);
            holderList.add(j);
            houseList.set(val, holderList);
        }


        // Keeps the occupied houses in ascending house order. These lists are the same objects as
        // in houseList, so the removals below also change houseList; that is why the houses of
        // planets 0, 8 and 9 are read from houseList in the next loop, before any removal.
        ArrayList<ArrayList<Integer>> finalHouseList = new ArrayList<>();
        int len = houseList.size();
        for (int m = 0; m < len; m++) {
            if (houseList.get(m).size() != 0) {
                finalHouseList.add(houseList.get(m));
            }
        }
        // A planet index that appears in no bucket, for example with a string shorter than ten
        // characters, leaves its field at the value from an earlier run, or 0 on first use.
        for (int n = 0; n < houseList.size(); n++) {
            if (houseList.get(n).contains(0)) {
                firstHouseIndex = n;
            }
            if (houseList.get(n).contains(8)) {
                eighthHouseIndex = n;
            }
            if (houseList.get(n).contains(9)) {
                ninthHouseIndex = n;
            }
        }

        // Marks the ignorable planets as -1 in one pass and deletes the marks in the next, so no
        // element shifts under the index while checkSign is still being applied.
        for (int a = 0; a < finalHouseList.size(); a++) {
            ArrayList<Integer> subHouse = finalHouseList.get(a);
            for (int b = 0; b < subHouse.size(); b++) {
                if (checkSign(subHouse.get(b)))
                    subHouse.set(b, -1);
            }

        }

        for (int a = 0; a < finalHouseList.size(); a++) {
            ArrayList<Integer> subHouse = finalHouseList.get(a);
            for (int b = 0; b < subHouse.size(); b++) {
                {
                    // indexOf(-1) finds the first remaining mark, which is the one at b because
                    // earlier marks are already gone. b-- re-checks the element that shifted into
                    // position b. Example: [-1, -1, 5] becomes [-1, 5], b returns to 0, then [5],
                    // and 5 is kept.
                    if (subHouse.get(b) == -1) {
                        subHouse.remove(subHouse.indexOf(-1));
                        b--;
                    }
                }
            }

        }

        // Finds the lowest and the highest houses that still hold a planet after the removal; with
        // a single occupied house, both names refer to the same list.
        ArrayList<Integer> firstList = null;
        ArrayList<Integer> lastList = new ArrayList<>();
        for (int length = 0; length < finalHouseList.size(); length++) {
            if (!finalHouseList.get(length).isEmpty()) {
                if (firstList == null)
                    firstList = finalHouseList.get(length);

                lastList = finalHouseList.get(length);
            }
        }


        // A dosha is found when the lowest and the highest occupied houses each hold planet 8 or
        // planet 9. Example string "233456772819", where character j is the house of planet j:
        // bucket 1 is [10], bucket 2 is [0, 8], bucket 8 is [9] and bucket 9 is [11]. After
        // planets 0, 10 and 11 are dropped, the first occupied list is [8] and the last is [9], so
        // the dosha is found.
        boolean hasKSarpDosha = ((firstList.contains(8) || firstList.contains(9)) && ((lastList.contains(8) || lastList.contains(9))));
        if (hasKSarpDosha) {

            String kSarpDosha;
            // Continuing the example: firstHouseIndex 2, eighthHouseIndex 2 and ninthHouseIndex 8
            // give signCalculate results 0 and 6, so the pair is (1, 7) and the name is Anant.
            kSarpDosha = getKSarpName((signCalculate(firstHouseIndex, eighthHouseIndex) + 1), (signCalculate(firstHouseIndex, ninthHouseIndex) + 1));

            doshaLayout.setVisibility(View.VISIBLE);
            doshaMiddleTextView.setVisibility(View.VISIBLE);
            // The type view gets the name even when it is "" because no pair matched.
            doshaTypeTextView.setText(kSarpDosha);
            doshaDescTextView.setVisibility(View.VISIBLE);
            doshaIntroTextView.setVisibility(View.VISIBLE);
            showDoshaDescription(kSarpDosha);
        } else {
            // With no dosha, the layout and intro are hidden and the "no dosha" message goes into
            // doshaPreTextView with its sarp_dosha word highlighted.
            doshaLayout.setVisibility(View.GONE);
            doshaIntroTextView.setVisibility(View.GONE);
            highlightString(getString(R.string.no_ksarp_dosha), getString(R.string.sarp_dosha));
        }
    }

    /**
     * Puts the "has dosha" message into doshaPreTextView, then finds which localized name kdosa
     * equals, ignoring case, and sets the matching description. Each branch only records the intro
     * view, resources and string id in t, r and s, and the single setText after the chain applies
     * them. The final else returns before that line because t and s would be unassigned, so an
     * unmatched name such as "" leaves the description and intro unchanged.
     */
    private void showDoshaDescription(String kdosa) {
        highlightString(getString(R.string.has_ksarp_dosha), getString(R.string.sarp_dosha));
        TextView t;
        Resources r;
        int s;
        // Matching works only because getKSarpName returns these same string resources; comparing
        // against any other text would fall through to the return.
        if (kdosa.equalsIgnoreCase(getResources().getString(R.string.anant))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Anant));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Anant;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.ghatak))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Ghatak));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Ghatak;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.karkotak))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Karkotak));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Karkotak;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.kulik))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Kulik));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Kulik;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.mahapadam))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Mahapadam));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Mahapadam;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.padam))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Padam));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Padam;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.shankachood))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Shankachood));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Shankachood;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.shankpal))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Shankpal));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Shankpal;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.sheshnag))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Sheshnag));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Sheshnag;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.takshak))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Takshak));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Takshak;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.vasuki))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp_Desc_Vasuki));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Vasuki;
        } else if (kdosa.equalsIgnoreCase(getResources().getString(R.string.vishdhar))) {
            doshaDescTextView.setText(getResources().getString(R.string.IDS_Kaal_Sarp__Desc_Vishdhar));
            t = doshaIntroTextView;
            r = getResources();
            s = R.string.IDS_Kaal_Sarp_Intro_Vishdhar;
        } else {
            return;
        }
        t.setText(r.getString(s));

    }

    /**
     * Binds the views that the dosha and house steps write into and wires the three buttons; it
     * must run before parseResponseKaalSarp. The chart container's height and weight are both set
     * to the first value returned by AppUtils.getScreenSize; if that value is 1080, the container
     * is 1080 pixels tall.
     */
    private void initViews() {
        int width = AppUtils.getScreenSize(this)[0];

        titleTextView = (TextView) findViewById(R.id.title_center_tv);
        kundliLayout = (LinearLayout) findViewById(R.id.main_layout_kundly);
        doshaLayout = (LinearLayout) findViewById(R.id.dosha_ll);
        doshaIntroTextView = (TextView) findViewById(R.id.kaalsarp_dosha_intro_tv);
        doshaDescTextView = (TextView) findViewById(R.id.kaal_sarp_dosha_desc);
        doshaPreTextView = (TextView) findViewById(R.id.kaalsarp_dosha_pre_tv);
        doshaMiddleTextView = (TextView) findViewById(R.id.kaalsarp_dosha_middle_tv);
        doshaTypeTextView = (TextView) findViewById(R.id.kaalsarp_dosha_type_tv);
        // The back control is a RelativeLayout with a click listener, not a Button; onClick tells
        // the controls apart by view id.
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        Button getKReport = (Button) findViewById(R.id.get_kreport_btn);
        Button talkAstrologer = (Button) findViewById(R.id.talk_astro_btn);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        waitingNetLayout = (RelativeLayout) findViewById(R.id.waiting_net);
        retryNetButton = (Button) findViewById(R.id.retry_net);
        getKReport.setOnClickListener(this);
        talkAstrologer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleTextView.setText(getString(R.string.sarp_dosha));
        LinearLayout.LayoutParams kundliLayoutParam = (LinearLayout.LayoutParams) kundliLayout.getLayoutParams();

        kundliLayoutParam.height = width;
        kundliLayoutParam.weight = width;
        kundliLayout.setLayoutParams(kundliLayoutParam);
    }

    private void loadKundliData() {
        // Resets the static KundliChartFragment2.chartLoaded flag before a new chart string is
        // built.
        KundliChartFragment2.chartLoaded = false;
        AppConfig.load();
        AppConfig.load(this);
        // Builds the chart string for index 0 with its own KundliCalculator; fillHouses builds the
        // same string separately with another instance.
        KundliCalculator calc = new KundliCalculator();
        String lagnaJson = calc.getKundliJson(0);
        calculateKaalSarpDosha(lagnaJson);
    }

    /**
     * Writes the house number and planet labels of each of the twelve house cells. Text size is
     * 3.5% of the second value of AppUtils.getScreenSize, truncated to an int (1920 gives 67), and
     * then passed through TextSizeUtils.fitTextSize. If getKundliJson returns null, houses stays
     * empty and no cell changes. Case m fills cell m, so parseHouses must return houses in cell
     * order.
     */
    private void fillHouses() {
        int width = AppUtils.getScreenSize(this)[1];
        int textSize = (int) ((3.5f * width) / 100);

        AppConfig.load();
        AppConfig.load(this);
        String lagnaJson;
        KundliCalculator calc = new KundliCalculator();
        lagnaJson = calc.getKundliJson(0);
        ArrayList<HouseInfo> houses = new ArrayList<HouseInfo>();
        if (lagnaJson != null)
            houses = calc.parseHouses(lagnaJson);
        // Cells 2, 4, 8 and 10 have one planet view and take the whole planets string. The other
        // cells split it on single spaces, so consecutive spaces yield empty tokens that still
        // count. Up to the cell's slot count, token i goes to slot i of its list and leftover
        // slots are cleared. A few larger counts share slots by a fixed plan, and beyond those
        // some cells put the whole string in one slot. The house number is set after the catch, so
        // it appears even when filling the planets throws.
        for (int m = 0; m < houses.size(); m++) {
            switch (m) {
                case 0:
                     {
                        TextView house1 = (TextView) findViewById(R.id.first_house_num_tv);
                        TextView planet1 = (TextView) findViewById(R.id.first_house_pl_tv);
                        TextView planet2 = (TextView) findViewById(R.id.first_house_pl_2);
                        TextView planet3 = (TextView) findViewById(R.id.first_house_pl_3);
                        TextView planet4 = (TextView) findViewById(R.id.first_house_pl_1);
                        // Slot order comes from this list, not from the view ids: the first four
                        // tokens go to first_house_pl_tv, first_house_pl_2, first_house_pl_1 and
                        // first_house_pl_3.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet1);
                        list.add(planet2);
                        list.add(planet4);
                        list.add(planet3);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 4) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet1.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }
                                    }
                                } else {
                                    // Five tokens "A B C D E" give first_house_pl_2 "A B",
                                    // first_house_pl_tv "C", first_house_pl_1 "D" and
                                    // first_house_pl_3 "E". With more than seven tokens, the whole
                                    // string goes to first_house_pl_2 and the other slots keep
                                    // their earlier text.
                                    if (subString.length == 5) {
                                        planet2.setText(subString[0] + " " + subString[1]);
                                        planet1.setText(subString[2]);
                                        planet4.setText(subString[3]);
                                        planet3.setText(subString[4]);
                                    }
                                    if (subString.length == 6) {
                                        planet2.setText(subString[0] + " " + subString[1]);
                                        planet4.setText(subString[3] + " " + subString[4]);
                                        planet1.setText(subString[2]);
                                        planet3.setText(subString[5]);
                                    }
                                    if (subString.length == 7) {
                                        planet2.setText(subString[0] + " " + subString[1] + " " + subString[2]);
                                        planet4.setText(subString[3] + " " + subString[4]);
                                        planet1.setText(subString[5]);
                                        planet3.setText(subString[6]);
                                    }
                                    if (subString.length > 7) {
                                        planet2.setText(mPlanets + "");
                                    }
                                    // In this branch every slot gets a size after the texts are
                                    // set; in the plain branch only filled slots get one.
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet4.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house1.getTypeface(), textSize));
                        house1.setText(houses.get(m).getHouseNumber() + "");
                        break;
                    }
                case 1:
                     {
                        TextView house2 = (TextView) findViewById(R.id.second_house_num_tv);
                        TextView planet5 = (TextView) findViewById(R.id.second_house_pl_tv);
                        TextView planett6 = (TextView) findViewById(R.id.second_house_pl_2);
                        TextView planet7 = (TextView) findViewById(R.id.second_house_pl_3);
                        TextView planet8 = (TextView) findViewById(R.id.second_house_pl_4);
                        // Slot order for the second cell is second_house_pl_3, second_house_pl_tv,
                        // second_house_pl_2, second_house_pl_4.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet7);
                        list.add(planet5);
                        list.add(planett6);
                        list.add(planet8);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 4) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet8.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {

                                    if (subString.length == 5) {
                                        planet5.setText(subString[0] + " " + subString[1]);
                                        planet7.setText(subString[2]);
                                        planett6.setText(subString[3]);
                                        planet8.setText(subString[4]);
                                    }
                                    // Six tokens "A B C D E F" give second_house_pl_tv "A B",
                                    // second_house_pl_3 "C F", second_house_pl_2 "D" and
                                    // second_house_pl_4 "E", so the sixth token joins the third
                                    // slot.
                                    if (subString.length == 6) {
                                        planet5.setText(subString[0] + " " + subString[1]);
                                        planet7.setText(subString[2] + " " + subString[5]);
                                        planett6.setText(subString[3]);
                                        planet8.setText(subString[4]);
                                    }
                                    if (subString.length == 7) {
                                        planet5.setText(subString[0] + " " + subString[1]);
                                        planet7.setText(subString[2] + " " + subString[5]);
                                        planett6.setText(subString[3] + " " + subString[6]);
                                        planet8.setText(subString[4]);
                                    }

                                    if (subString.length > 7) {
                                        planet5.setText(mPlanets + "");
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planett6.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house2.getTypeface(), textSize));
                        house2.setText(houses.get(m).getHouseNumber() + "");
                        break;
                    }
                case 2:
                     {
                        TextView house3 = (TextView) findViewById(R.id.third_house_num_tv);
                        TextView house3_planets = (TextView) findViewById(R.id.third_house_pl_tv);
                        house3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house3.getTypeface(), textSize));
                        house3_planets.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house3_planets.getTypeface(), textSize));
                        house3.setText("" + houses.get(m).getHouseNumber());
                        house3_planets.setText(houses.get(m).getPlanets());

                        break;
                    }
                case 3:
                     {
                        TextView house4 = (TextView) findViewById(R.id.fourth_house_num_tv);
                        TextView planet9 = (TextView) findViewById(R.id.fourth_house_pl_1);
                        TextView planet10 = (TextView) findViewById(R.id.fourth_house_pl_2);
                        TextView planet11 = (TextView) findViewById(R.id.fourth_house_pl_tv);
                        TextView planet12 = (TextView) findViewById(R.id.fourth_house_pl_3);
                        TextView planet13 = (TextView) findViewById(R.id.fourth_house_pl_4);
                        // The fourth cell has five slots, in the order fourth_house_pl_tv, pl_2,
                        // pl_3, pl_1, pl_4, so it holds five single tokens before any slot is
                        // shared.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet11);
                        list.add(planet10);
                        list.add(planet12);
                        list.add(planet9);
                        list.add(planet13);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 5) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet11.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    if (subString.length == 6) {
                                        planet11.setText(subString[0] + " " + subString[1]);
                                        planet10.setText(subString[2]);
                                        planet12.setText(subString[3]);
                                        planet9.setText(subString[4]);
                                        planet13.setText(subString[5]);
                                    }
                                    // Seven tokens "A B C D E F G" give pl_tv "A B", pl_2 "C G",
                                    // and D, E and F in pl_3, pl_1 and pl_4.
                                    if (subString.length == 7) {
                                        planet11.setText(subString[0] + " " + subString[1]);
                                        planet10.setText(subString[2] + " " + subString[6]);
                                        planet12.setText(subString[3]);
                                        planet9.setText(subString[4]);
                                        planet13.setText(subString[5]);
                                    }
                                    if (subString.length > 7) {
                                        planet11.setText(mPlanets + "");
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet9.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house4.getTypeface(), textSize));
                        house4.setText(houses.get(m).getHouseNumber() + "");
                        break;
                    }
                case 4:
                     {
                        TextView house5 = (TextView) findViewById(R.id.five_house_num_tv);
                        TextView house5_planets = (TextView) findViewById(R.id.five_house_pl_tv);
                        house5.setText("" + houses.get(m).getHouseNumber());
                        house5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house5.getTypeface(), textSize));
                        house5_planets.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house5_planets.getTypeface(), textSize));
                        house5_planets.setText(houses.get(m).getPlanets());
                        break;
                    }
                case 5:
                     {
                        TextView house6 = (TextView) findViewById(R.id.six_house_num_tv);
                        TextView planet_5 = (TextView) findViewById(R.id.six_house_pl_tv);
                        TextView planet14 = (TextView) findViewById(R.id.six_house_pl_1);
                        TextView planet15 = (TextView) findViewById(R.id.six_house_pl_2);
                        // The sixth cell has three slots, in the order six_house_pl_1,
                        // six_house_pl_2, six_house_pl_tv.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet14);
                        list.add(planet15);
                        list.add(planet_5);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = houses.get(m).getPlanets().split(" ");
                                if (subString.length <= 3) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet_5.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    if (subString.length == 4) {
                                        planet14.setText(subString[0] + " " + subString[1]);
                                        planet15.setText(subString[2]);
                                        planet_5.setText(subString[3]);
                                    }
                                    // Five tokens "A B C D E" give pl_1 "A B", pl_2 "C E" and
                                    // pl_tv "D"; with more than five, the whole string goes to
                                    // six_house_pl_1.
                                    if (subString.length == 5) {
                                        planet14.setText(subString[0] + " " + subString[1]);
                                        planet15.setText(subString[2] + " " + subString[4]);
                                        planet_5.setText(subString[3]);
                                    }
                                    if (subString.length > 5) {
                                        planet14.setText(mPlanets + "");
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(planet14.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        house6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house6.getTypeface(), textSize));
                        house6.setText("" + houses.get(m).getHouseNumber());
                        break;
                    }
                case 6:
                     {
                        TextView house7 = (TextView) findViewById(R.id.seven_house_num_tv);
                        TextView house7_planets = (TextView) findViewById(R.id.seven_house_pl_tv);
                        TextView planet16 = (TextView) findViewById(R.id.seven_house_pl_1);
                        TextView planet17 = (TextView) findViewById(R.id.seven_house_pl_2);
                        TextView planet18 = (TextView) findViewById(R.id.seven_house_pl_3);
                        TextView planet19 = (TextView) findViewById(R.id.seven_house_pl_4);
                        // The seventh cell has five slots (seven_house_pl_1 to pl_4, then pl_tv)
                        // and plans up to eight tokens; with nine or more, only sizes change and
                        // the slots keep their earlier text.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet16);
                        list.add(planet17);
                        list.add(planet18);
                        list.add(planet19);
                        list.add(house7_planets);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 5) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house7_planets.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    if (subString.length == 6) {
                                        planet17.setText(subString[0] + " " + subString[1]);
                                        planet16.setText(subString[2]);
                                        planet18.setText(subString[3]);
                                        planet19.setText(subString[4]);
                                        house7_planets.setText(subString[5]);
                                    }
                                    if (subString.length == 7) {
                                        planet17.setText(subString[0] + " " + subString[1]);
                                        planet16.setText(subString[2] + " " + subString[6]);
                                        planet18.setText(subString[3]);
                                        planet19.setText(subString[4]);
                                        house7_planets.setText(subString[5]);
                                    }
                                    // Eight tokens "A B C D E F G H" give pl_2 "A B", pl_1 "C G",
                                    // pl_3 "D H", pl_4 "E" and pl_tv "F".
                                    if (subString.length == 8) {
                                        planet17.setText(subString[0] + " " + subString[1]);
                                        planet16.setText(subString[2] + " " + subString[6]);
                                        planet18.setText(subString[3] + " " + subString[7]);
                                        planet19.setText(subString[4]);
                                        house7_planets.setText(subString[5]);
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house7_planets.getTypeface(), textSize));
                                    }
                                }

                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house7.getTypeface(), textSize));
                        house7.setText("" + houses.get(m).getHouseNumber());
                        break;
                    }
                case 7:
                     {
                        TextView house8 = (TextView) findViewById(R.id.eight_house_num_tv);
                        TextView house8_planets = (TextView) findViewById(R.id.eight_house_pl_tv);
                        TextView planet20 = (TextView) findViewById(R.id.eight_house_pl_1);
                        TextView planet21 = (TextView) findViewById(R.id.eight_house_pl_2);
                        // The eighth cell has three slots, in the order eight_house_pl_1,
                        // eight_house_pl_2, eight_house_pl_tv.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet20);
                        list.add(planet21);
                        list.add(house8_planets);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 3) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house8_planets.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    if (subString.length == 4) {
                                        planet21.setText(subString[0] + " " + subString[1]);
                                        planet20.setText(subString[2]);
                                        house8_planets.setText(subString[3]);
                                    }
                                    if (subString.length == 5) {
                                        planet21.setText(subString[0] + " " + subString[1]);
                                        planet20.setText(subString[2] + " " + subString[3]);
                                        house8_planets.setText(subString[4]);
                                    }
                                    // Six tokens give pl_2 "A B C", pl_1 "D E" and pl_tv "F";
                                    // unlike the other cells, neighbouring tokens stay together
                                    // here. More than six puts the whole string in
                                    // eight_house_pl_2.
                                    if (subString.length == 6) {
                                        planet21.setText(subString[0] + " " + subString[1] + " " + subString[2]);
                                        planet20.setText(subString[3] + " " + subString[4]);
                                        house8_planets.setText(subString[5]);
                                    }
                                    if (subString.length > 6) {
                                        planet21.setText(mPlanets);
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house8_planets.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house8.getTypeface(), textSize));
                        house8.setText("" + houses.get(m).getHouseNumber());
                        break;
                    }
                case 8:
                     {
                        TextView house9 = (TextView) findViewById(R.id.nine_house_num_tv);
                        TextView house9_planets = (TextView) findViewById(R.id.nine_house_pl_tv);
                        house9.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house9.getTypeface(), textSize));
                        house9_planets.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house9_planets.getTypeface(), textSize));
                        house9.setText("" + houses.get(m).getHouseNumber());
                        house9_planets.setText(houses.get(m).getPlanets());
                        break;
                    }
                case 9:
                     {
                        TextView house10 = (TextView) findViewById(R.id.ten_house_num_tv);
                        TextView house10_planets = (TextView) findViewById(R.id.ten_house_pl_tv);
                        TextView planet22 = (TextView) findViewById(R.id.ten_house_pl_1);
                        TextView planet23 = (TextView) findViewById(R.id.ten_house_pl_2);
                        TextView planet24 = (TextView) findViewById(R.id.ten_house_pl_3);
                        TextView planet25 = (TextView) findViewById(R.id.ten_house_pl_4);
                        // The tenth cell's order is ten_house_pl_4, pl_2, pl_3, pl_1, pl_tv. Plans
                        // cover up to eight tokens; with more, the slots keep their earlier text.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet25);
                        list.add(planet23);
                        list.add(planet24);
                        list.add(planet22);
                        list.add(house10_planets);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 5) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house10_planets.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    // Six tokens give pl_4 "A B", pl_2 "C", pl_tv "D", pl_3 "E"
                                    // and pl_1 "F".
                                    if (subString.length == 6) {
                                        planet25.setText(subString[0] + " " + subString[1]);
                                        planet23.setText(subString[2]);
                                        house10_planets.setText(subString[3]);
                                        planet24.setText(subString[4]);
                                        planet22.setText(subString[5]);
                                    }
                                    if (subString.length == 7) {
                                        planet25.setText(subString[0] + " " + subString[1]);
                                        planet23.setText(subString[2] + " " + subString[6]);
                                        house10_planets.setText(subString[3]);
                                        planet24.setText(subString[4]);
                                        planet22.setText(subString[5]);
                                    }
                                    if (subString.length == 8) {
                                        planet25.setText(subString[0] + " " + subString[1]);
                                        planet23.setText(subString[2] + " " + subString[6]);
                                        house10_planets.setText(subString[3] + " " + subString[7]);
                                        planet24.setText(subString[4]);
                                        planet22.setText(subString[5]);
                                    }

                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house10_planets.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        house10.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house10.getTypeface(), textSize));
                        house10.setText("" + houses.get(m).getHouseNumber());
                        break;
                    }
                case 10:
                     {
                        TextView house11 = (TextView) findViewById(R.id.eleven_house_num_tv);
                        TextView house11_planets = (TextView) findViewById(R.id.eleven_house_pl_tv);
                        house11.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house11.getTypeface(), textSize));
                        house11_planets.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house11_planets.getTypeface(), textSize));
                        house11.setText("" + houses.get(m).getHouseNumber());
                        house11_planets.setText(houses.get(m).getPlanets());
                        break;
                    }
                case 11:
                     {
                        TextView house12 = (TextView) findViewById(R.id.twelve_house_num_tv);
                        TextView house12_planets = (TextView) findViewById(R.id.twelve_house_pl_tv);
                        TextView planet26 = (TextView) findViewById(R.id.twelve_house_pl_2);
                        TextView planet27 = (TextView) findViewById(R.id.twelve_house_pl_3);
                        TextView planet28 = (TextView) findViewById(R.id.twelve_house_pl_4);
                        // The twelfth cell's order is twelve_house_pl_2, pl_3, pl_tv, pl_4. Plans
                        // cover up to seven tokens; with more, only sizes are set.
                        List<TextView> list = new ArrayList<>();
                        list.add(planet26);
                        list.add(planet27);
                        list.add(house12_planets);
                        list.add(planet28);
                        try {
                            String mPlanets = houses.get(m).getPlanets();
                            if (mPlanets != null && mPlanets.length() != 0) {
                                String[] subString = mPlanets.split(" ");
                                if (subString.length <= 4) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i < subString.length) {
                                            list.get(i).setText(subString[i] + "");
                                            list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house12_planets.getTypeface(), textSize));
                                        } else {
                                            list.get(i).setText("");
                                        }

                                    }
                                } else {
                                    // Five tokens give pl_tv "A B", pl_3 "C", pl_4 "D" and pl_2
                                    // "E".
                                    if (subString.length == 5) {
                                        house12_planets.setText(subString[0] + " " + subString[1]);
                                        planet27.setText(subString[2]);
                                        planet28.setText(subString[3]);
                                        planet26.setText(subString[4]);
                                    }
                                    if (subString.length == 6) {
                                        house12_planets.setText(subString[0] + " " + subString[1]);
                                        planet27.setText(subString[2]);
                                        planet28.setText(subString[3] + " " + subString[5]);
                                        planet26.setText(subString[4]);
                                    }
                                    if (subString.length == 7) {
                                        house12_planets.setText(subString[0] + " " + subString[1]);
                                        planet27.setText(subString[2] + " " + subString[6]);
                                        planet28.setText(subString[3] + " " + subString[5]);
                                        planet26.setText(subString[4]);
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house12_planets.getTypeface(), textSize));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        house12.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(house12.getTypeface(), textSize));
                        house12.setText("" + houses.get(m).getHouseNumber());
                        break;
                    }
            }
        }
    }

    /**
     * Builds the GetKundliInfo request from the BasicModel singleton: name, year to second, GeoId
     * taken from getWeekday, latitude and longitude. ApiService sends it, and the reply returns to
     * onResult on this activity. If the try fails part way, the request still goes out with the
     * fields put so far, because dataObj is created first.
     */
    private void getKundliInfo() {

        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject();
            AppPreferences pref = AppPreferences.getInstance();
            // Replaces the BasicModel from the intent with the singleton; parseResponseData later
            // reads title, date and time from it.
            basicModel = BasicModel.getInstance();
            dataObj.put("Name", basicModel.getTitle());
            dataObj.put("Year", basicModel.getYear());
            dataObj.put("Month", basicModel.getMonth());
            dataObj.put("Day", basicModel.getDay());
            dataObj.put("Hour", basicModel.getHour());
            dataObj.put("Minute", basicModel.getMinute());
            dataObj.put("Second", basicModel.getSecond());
            dataObj.put("GeoId", basicModel.getWeekday());
            dataObj.put("Latitude", basicModel.getLatitude());
            dataObj.put("Longitude", basicModel.getLongitude());

            // Before sending, the request JSON and weekday are copied into AppPreferences, and
            // several BasicModel fields are copied into the SunMoonTimes singleton.
            pref.setLanguage(dataObj.toString());
            pref.setCalendarType("" + basicModel.getWeekday());

            SunMoonTimes object = SunMoonTimes.getInstance();

            object.setSunrise(basicModel.getSubtitle());
            object.setMoonrise(basicModel.getDateText());
            object.setMoonset(basicModel.getTimeText());
            object.setSunset("" + basicModel.getWeekday());

            object.setLatitude(basicModel.getLatitude());
            object.setLongitude(basicModel.getLongitude());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        String reqType = "GetKundliInfo";
        ApiService service = new ApiService(this);
        // The layouts and retry button go to ApiService together with this activity as the
        // callback.
        service.sendRequest(1, reqType, dataObj, this, netLayout, waitingNetLayout, retryNetButton, scrollView);
    }

    /**
     * Hides the dialog for every reply, whatever its type; only GetKundliInfo, matched without
     * regard to case, is parsed, and other replies are ignored.
     */
    @Override
    public void onResult(JSONObject result, String type) {
        hideProgress();
        if (type.equalsIgnoreCase("GetKundliInfo")) {
            parseResponseData(result);
        }
    }

    /**
     * Keeps a single dialog and sets it non-cancelable, so the user cannot dismiss it while the
     * request runs. show() is skipped once the activity is finishing, and any failure is only
     * logged.
     */
    public void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));
            if (!isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Does nothing when no dialog was ever created; errors from cancel are ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {

        }

    }

    /**
     * With the backstack flag set, finishes every activity of this task affinity and starts Home
     * in a new task with taptonotification true; otherwise it runs the default back handling. Both
     * paths then apply the slide animation and store edit_db_record as true.
     */
    @Override
    public void onBackPressed() {

        if (fromBackstack) {
            finishAffinity();
             startActivity(new Intent(KaalSarpResultActivity.this, Home.class).putExtra("taptonotification", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        preferences.put("edit_db_record", true);

    }

    /**
     * The back control goes through onBackPressed so it gets the same handling as the system back
     * key. The report button shows the dialog before sending, and onResult or a parse failure
     * hides it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.talk_astro_btn: {
                startActivity(new Intent(this, AstrologerActivity.class));
            }
            break;
            case R.id.back_button: {
                onBackPressed();
            }
            break;
            case R.id.get_kreport_btn: {
                showProgress();
                getKundliInfo();
            }
            break;

        }
    }

    /**
     * Order matters here. initViews binds the views that the parsing steps write into;
     * parseResponseKaalSarp then fills the house cells and decides the dosha; insertDynamicView
     * adds the planet rows last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaal_sarp_result);
        preferences = Preferences.getInstance(this);
        activityHelper = new AstrologyDatabase(this);
        initViews();
        if (getIntent() != null) {
            responseJson = getIntent().getStringExtra("resp");
            // The same string is parsed here by Gson for the planet rows and again by org.json in
            // parseResponseKaalSarp for the chart strings.
            kaalSarpResponse = new Gson().fromJson(responseJson, KaalSarpResponse.class);
            basicModel = (BasicModel) getIntent().getExtras().getSerializable("basicmodel");
        }

        if (getIntent() != null || getIntent().getExtras() != null) {
            // The "backstack" flag decides whether back returns to the previous screen or restarts
            // at Home.
            fromBackstack = getIntent().getExtras().getBoolean("backstack");
        }
        parseResponseKaalSarp(responseJson);
        insertDynamicView(kaalSarpResponse);
    }
}
