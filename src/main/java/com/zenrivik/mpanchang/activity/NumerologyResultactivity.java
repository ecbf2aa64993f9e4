/*
 * Shows the report for the three numbers passed in by NumerologyActivity. onCreate reads the
 * extras "lp_no", "dst_no" and "matur_no" and the "backstack" flag. It then calls initViews, which
 * writes the numbers into the tab labels, and parseResultData, which loads the report.
 * loadJsonData reads a Hindi or a default JSON asset according to the stored language, and Gson
 * turns it into a NumerologyReport. showNumber fills the description, conclusion, five factors and
 * five challenges for the chosen tab. Tapping one of three tab images re-renders that tab and
 * swaps the selected styling, and two further rows open MangalDoshActivity and
 * KaalSarpDoshaActivity.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.analysis.Assessment;
import com.zenrivik.mpanchang.model.analysis.NumerologyReport;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NumerologyResultactivity extends BannerAdActivity implements View.OnClickListener {
    /**
     * Index of the tab last chosen: 0 for life path, 1 for destiny, 2 for maturity.
     */
    private int selectedTab;
    private ImageView lifeImg, destinyImg, maturityImg;
    private TextView lifeNoTv, destinyTv, maturityTv;
    /**
     * Read from the intent extras; each is 0 when its extra is missing.
     */
    private int lifeNo, destinyNo, maturityNo;
    /**
     * Parsed report, which is null when the asset could not be read.
     */
    private NumerologyReport numerologyData;
    boolean fromBackStack;

    /**
     * Each number n selects element n - 1 of its list, so number 1 reads element 0 and number 9
     * reads element 8. Numbers must lie between 1 and the list size, and each entry needs at least
     * five factors and five challenges, or get() throws IndexOutOfBoundsException. A missing extra
     * gives 0 and so index -1.
     */
    private void showNumber(int selectedTab) {
        TextView lefTextView = (TextView) findViewById(R.id.left_tv);
        TextView rightTextView = (TextView) findViewById(R.id.point_tv);
        TextView descriptionTextView = (TextView) findViewById(R.id.description_top);
        TextView footerTextView = (TextView) findViewById(R.id.footer_tv);

        TextView positivePoint1 = (TextView) findViewById(R.id.positive_point1);
        TextView positivePoint2 = (TextView) findViewById(R.id.positive_point2);
        TextView positivePoint3 = (TextView) findViewById(R.id.positive_point3);
        TextView positivePoint4 = (TextView) findViewById(R.id.positive_point4);
        TextView positivePoint5 = (TextView) findViewById(R.id.positive_point5);

        TextView challangePoint1 = (TextView) findViewById(R.id.challange_point1);
        TextView challangePoint2 = (TextView) findViewById(R.id.challange_point2);
        TextView challangePoint3 = (TextView) findViewById(R.id.challange_point3);
        TextView challangePoint4 = (TextView) findViewById(R.id.challange_point4);
        TextView challangePoint5 = (TextView) findViewById(R.id.challange_point5);

        // Gson returns null for a null JSON string, so a failed asset read ends here and no report
        // text is shown.
        if(numerologyData!=null) {
            ArrayList<Assessment> assessmentList;
            // The three cases differ only in the label, the number and the list taken from the
            // report: getLNumbers, getDNumbers or getMNumbers.
            switch (selectedTab) {
                case 0:
                    lefTextView.setText(getString(R.string.numero_life_path));
                    rightTextView.setText(getString(R.string.your_no) + " '" + lifeNo + "'");
                    assessmentList = numerologyData.getLNumbers();
                    // The description and conclusion come from the same Assessment entry as the
                    // factor and challenge lists below.
                    descriptionTextView.setText(assessmentList.get(lifeNo - 1).getDescription());
                    footerTextView.setText(assessmentList.get(lifeNo - 1).getConclusion());

                    positivePoint1.setText(assessmentList.get(lifeNo - 1).getFactors().get(0));
                    positivePoint2.setText(assessmentList.get(lifeNo - 1).getFactors().get(1));
                    positivePoint3.setText(assessmentList.get(lifeNo - 1).getFactors().get(2));
                    positivePoint4.setText(assessmentList.get(lifeNo - 1).getFactors().get(3));
                    positivePoint5.setText(assessmentList.get(lifeNo - 1).getFactors().get(4));

                    challangePoint1.setText(assessmentList.get(lifeNo - 1).getChallenges().get(0));
                    challangePoint2.setText(assessmentList.get(lifeNo - 1).getChallenges().get(1));
                    challangePoint3.setText(assessmentList.get(lifeNo - 1).getChallenges().get(2));
                    challangePoint4.setText(assessmentList.get(lifeNo - 1).getChallenges().get(3));
                    challangePoint5.setText(assessmentList.get(lifeNo - 1).getChallenges().get(4));
                    break;
                case 1:
                    lefTextView.setText(getString(R.string.numero_destiny_no));
                    rightTextView.setText(getString(R.string.your_no) + " '" + destinyNo + "'");
                    assessmentList = numerologyData.getDNumbers();

                    descriptionTextView.setText(assessmentList.get(destinyNo - 1).getDescription());
                    footerTextView.setText(assessmentList.get(destinyNo - 1).getConclusion());

                    positivePoint1.setText(assessmentList.get(destinyNo - 1).getFactors().get(0));
                    positivePoint2.setText(assessmentList.get(destinyNo - 1).getFactors().get(1));
                    positivePoint3.setText(assessmentList.get(destinyNo - 1).getFactors().get(2));
                    positivePoint4.setText(assessmentList.get(destinyNo - 1).getFactors().get(3));
                    positivePoint5.setText(assessmentList.get(destinyNo - 1).getFactors().get(4));

                    challangePoint1.setText(assessmentList.get(destinyNo - 1).getChallenges().get(0));
                    challangePoint2.setText(assessmentList.get(destinyNo - 1).getChallenges().get(1));
                    challangePoint3.setText(assessmentList.get(destinyNo - 1).getChallenges().get(2));
                    challangePoint4.setText(assessmentList.get(destinyNo - 1).getChallenges().get(3));
                    challangePoint5.setText(assessmentList.get(destinyNo - 1).getChallenges().get(4));
                    break;
                case 2:
                    lefTextView.setText(getString(R.string.numero_maturity_no));
                    rightTextView.setText(getString(R.string.your_no) + " '" + maturityNo + "'");
                    assessmentList = numerologyData.getMNumbers();

                    descriptionTextView.setText(assessmentList.get(maturityNo - 1).getDescription());
                    footerTextView.setText(assessmentList.get(maturityNo - 1).getConclusion());

                    positivePoint1.setText(assessmentList.get(maturityNo - 1).getFactors().get(0));
                    positivePoint2.setText(assessmentList.get(maturityNo - 1).getFactors().get(1));
                    positivePoint3.setText(assessmentList.get(maturityNo - 1).getFactors().get(2));
                    positivePoint4.setText(assessmentList.get(maturityNo - 1).getFactors().get(3));
                    positivePoint5.setText(assessmentList.get(maturityNo - 1).getFactors().get(4));

                    challangePoint1.setText(assessmentList.get(maturityNo - 1).getChallenges().get(0));
                    challangePoint2.setText(assessmentList.get(maturityNo - 1).getChallenges().get(1));
                    challangePoint3.setText(assessmentList.get(maturityNo - 1).getChallenges().get(2));
                    challangePoint4.setText(assessmentList.get(maturityNo - 1).getChallenges().get(3));
                    challangePoint5.setText(assessmentList.get(maturityNo - 1).getChallenges().get(4));
                    break;
            }
        }
    }

    /**
     * Tab 0, life path, is rendered right after parsing; selectedTab keeps its default of 0 until
     * a tab image is tapped.
     */
    private void parseResultData() {
        Gson gson = new Gson();
        numerologyData = gson.fromJson(loadJsonData(), NumerologyReport.class);
        showNumber(0);
    }

    private void initViews() {
        lifeImg = (ImageView) findViewById(R.id.life_img);
        destinyImg = (ImageView) findViewById(R.id.destiny_img);
        maturityImg = (ImageView) findViewById(R.id.maturuty_img);

        lifeNoTv = (TextView) findViewById(R.id.life_no_tv);
        destinyTv = (TextView) findViewById(R.id.destinty_tv);
        maturityTv = (TextView) findViewById(R.id.maturity_tv);
        RelativeLayout backBtn= (RelativeLayout) findViewById(R.id.back_button);
        TextView titleTextView = (TextView) findViewById(R.id.title_center_tv);

        titleTextView.setText(getString(R.string.numero_title));

        // Rows leading to the Mangal Dosh and Kaal Sarp screens; both are handled in onClick.
        RelativeLayout mangalDoshRL = (RelativeLayout) findViewById(R.id.mangal_dosh_rl);
        RelativeLayout kaalSarpRL = (RelativeLayout) findViewById(R.id.kaal_sarp_rl);


        // Concatenating with an empty string turns the int into text. Passing a bare int to
        // setText would be read as a string resource id.
        lifeNoTv.setText("" + lifeNo);
        destinyTv.setText("" + destinyNo);
        maturityTv.setText("" + maturityNo);

        lifeImg.setOnClickListener(this);
        destinyImg.setOnClickListener(this);
        maturityImg.setOnClickListener(this);

        mangalDoshRL.setOnClickListener(this);
        kaalSarpRL.setOnClickListener(this);

        backBtn.setOnClickListener(this);
    }

    /**
     * Returns the whole asset as a UTF-8 string, or null when opening or reading fails.
     */
    public String loadJsonData() {
        String json = null;
        Preferences pref = Preferences.getInstance(this);
        try {

            InputStream is;
            // The "LANGUAGE_CONSTANT" preference decides the asset: "hi" in any letter case picks
            // the Hindi file, and anything else picks the default one.
            if (pref.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")){
                is = getAssets().open("WhatNumberSays_hindi.json");
            }
            else {
                is = getAssets().open("WhatNumberSays.json");
            }

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            // The failure is only logged. The null return makes parseResultData produce a null
            // report, so nothing is rendered.
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        return json;
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. With "backstack" set, Home is then started with
        // "taptonotification" and this activity is finished.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        if (fromBackStack){
            startActivity(new Intent(NumerologyResultactivity.this,Home.class).putExtra("taptonotification",true));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tab case sets selectedTab and renders that number. It gives the chosen image
            // the selected drawable and its label white text, while the other two get the
            // unselected drawable and the accent colour.
            case R.id.life_img:
            selectedTab = 0;
            showNumber(0);
            destinyImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            maturityImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            lifeImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_selected));
            destinyTv.setTextColor(getResources().getColor(R.color.colorAccent));
            maturityTv.setTextColor(getResources().getColor(R.color.colorAccent));
            lifeNoTv.setTextColor(getResources().getColor(R.color.color_white));

            break;
            case R.id.destiny_img:
                selectedTab = 1;
            showNumber(1);
            lifeImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            maturityImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            destinyImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_selected));
            lifeNoTv.setTextColor(getResources().getColor(R.color.colorAccent));
            destinyTv.setTextColor(getResources().getColor(R.color.color_white));
            maturityTv.setTextColor(getResources().getColor(R.color.colorAccent));

            break;
            case R.id.maturuty_img:
                selectedTab = 2;
            showNumber(2);
            destinyImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            lifeImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_unselected));
            maturityImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_selected));
            lifeNoTv.setTextColor(getResources().getColor(R.color.colorAccent));
            destinyTv.setTextColor(getResources().getColor(R.color.colorAccent));
            maturityTv.setTextColor(getResources().getColor(R.color.color_white));
            break;
            case R.id.back_button:
                    onBackPressed();
                break;
            case R.id.mangal_dosh_rl:
                // The static resultShown flag on MangalDoshActivity is cleared before that
                // activity is started.
                MangalDoshActivity.resultShown= false;
                    Intent intent = new Intent(NumerologyResultactivity.this, MangalDoshActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            break;
            case R.id.kaal_sarp_rl:
                        Intent kaalSarpIntent = new Intent(NumerologyResultactivity.this, KaalSarpDoshaActivity.class);
                        startActivity(kaalSarpIntent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numero_result);
        // The extras are read before initViews and parseResultData, because both use lifeNo,
        // destinyNo and maturityNo.
        if (getIntent() != null) {
            lifeNo = getIntent().getIntExtra("lp_no", 0);
            destinyNo = getIntent().getIntExtra("dst_no", 0);
            maturityNo = getIntent().getIntExtra("matur_no", 0);
        }
        if ((getIntent() != null && getIntent().getExtras() != null)) {
            fromBackStack = getIntent().getExtras().getBoolean("backstack");
        }
        initViews();
        parseResultData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied on every resume, but the report is loaded only in onCreate.
        AppUtils.applyLanguage(this);
    }
}
