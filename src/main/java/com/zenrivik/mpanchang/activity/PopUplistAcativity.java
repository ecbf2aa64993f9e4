/*
 * Shows the full panchang details for one day, passed in as a CAL record through the launching
 * intent. onCreate binds the views, works out the panchang day's year, month and day from the
 * record's tick-based Gregorian date, and then passes each Julian-day time through
 * julianToDateTime. That method returns an "HH:mm" string whose hour runs past 23 when the moment
 * falls after that day. The per-item setters split this string and either print the time or, for
 * hours of 24 and more, show an underlined clickable span whose tap calls showNextDayTime, which
 * shows the real next-day date and time in a shared PopupHelper. List-valued periods get one
 * inflated row per entry, and optional rows in the container are hidden, removed and then given
 * alternating colours. The context field and the three day limits must be set before any setter
 * runs, and onCreate assigns them first.
 */
package com.zenrivik.mpanchang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.StringCallback;
import com.zenrivik.mpanchang.model.monthPanchangPojo.AbhijitMahurat;
import com.zenrivik.mpanchang.model.monthPanchangPojo.AmritKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.DurmuhurthamsKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.GulikaKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.RahuKalam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.Varjyam;
import com.zenrivik.mpanchang.model.monthPanchangPojo.YamaGandamKalam;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.PopupHelper;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity holding every detail view for one panchang day. It is also the click listener for its
 * own back button.
 */
public class PopUplistAcativity extends BannerAdActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate. Every setter reads strings, colours and inflaters through
     * it, so none of them can run before that assignment.
     */
    Context context;
    RelativeLayout backButton;
    TextView titleText;

    /**
     * Receives the plain text of each popup through onResult. onCreate points it at the same
     * PopupHelper object held in popupHelper, so the text hand-off and the show/dismiss toggle in
     * showPopupText both reach one object.
     */
    public StringCallback tracker;

    /**
     * Found by id in onCreate but not otherwise used in this class.
     */
    View bottomMarginView;

    TextView sunSignText;
    TextView pakshaText, locationText;
    ImageView dayIconView;
    TextView monthNameText, pakshaNameText, samvatYearText, dateDayView, monthYearText;
    TextView moonriseText, moonsetText;
    TextView sunriseText, sunsetText;
    TextView moonriseAltText, moonsetAltText;
    TextView moonSignText;
    TextView tithiText, nakshatraText;
    TextView skippedTithiText, skippedNkText, skippedYogaText,
            skippedKaranText;
    TextView yogaText;
    TextView dayText;
    TextView samvatText;
    TextView amantaText;
    TextView purmintaText;
    TextView dateDayText, dateDayAltText;
    TextView abhijitStartText, abhijitEndText, yamagandaStartText,
            yamagandaEndText, gulikaStartText, gulikaEndText, rahuStartText,
            rahuEndText, firstKaranText, secondKaranText;
    /**
     * Day record read from the "cell_data" intent extra. It is the source of every value shown
     * here, and showNextDayTime also reads its tick-based Gregorian date each time a next-day time
     * is tapped.
     */
    CAL cellData;

    /**
     * popLayout, amritLayout and varjyamLayout each hold one inflated details_child_layout row per
     * period. The four numbered line layouts are shown or hidden in onCreate, and containerLayout
     * holds the detail rows that get alternating backgrounds.
     */
    LinearLayout popLayout, amritLayout, varjyamLayout,secondLineLayout, fourthLineLayout,containerLayout,seventhLineLayout, tenthLineLayout;
    /**
     * Popup shared by every tappable time. showPopupText opens it anchored at the tapped view, or
     * closes it if it is already open.
     */
    PopupHelper popupHelper;

    /**
     * yearLimit, monthLimit and dayLimit hold the panchang day's calendar parts, read in onCreate
     * before any time is converted. julianToDateTime compares each converted local date against
     * them to decide whether to add 24 to the hour.
     */
    int yearLimit;
    int monthLimit;
    int dayLimit;
    AdView adView;
    Preferences preferences;
    /**
     * Tick count at the Unix epoch. ticksToDate subtracts it so that the rest of the value becomes
     * a millisecond offset that Date accepts.
     */
    private static final long epochTicks = 621355968000000000L;
    
    /**
     * Starts at 1 and is replaced in onCreate by the stored preference. buildUptoLabel uses style
     * 1 to put the time after the upto word, and any other value to put it before.
     */
    int formatStyle = 1;

    /**
     * Handles only the back button. Other views that use this listener are ignored.
     */
    @Override
    public void onClick(View v) {
        // The back button takes the same path as the system back key: onBackPressed finishes the
        // activity and plays the slide-out animation.
        if (v == backButton) {
            onBackPressed();
            this.finish();
            overridePendingTransition(R.anim.slide_from_leftt,R.anim.slide_to_rightt);
        }
    }

    /**
     * Pads single-digit values with a zero, for example 7 gives "07" and 0 gives "00". Values of
     * 10 and more come back unchanged, so a next-day hour such as 25 stays "25".
     */
    private String twoDigits(int i){
        String result;
        if (i==0 || i<10)
            result = String.format("0%s", Integer.toString(i));
        else
            result = Integer.toString(i);
        return result;
    }

    /**
     * Builds "name upto time" when the style is 1, and "name, time upto" for any other style. The
     * upto word comes from the IDS_upto resource. For example, a name N with time 25:10 under
     * style 1 gives "N <upto> 25:10".
     */
    private String buildUptoLabel(int formatStyle, String paccangTitleName, String paccangTime) {
        String paccangTime1;
        if (formatStyle == 1) {
            paccangTime1 = paccangTitleName + " " + context.getString(R.string.IDS_upto) + " " + paccangTime;
        } else {
            paccangTime1 = paccangTitleName + ", " + paccangTime + " " + context.getString(R.string.IDS_upto);
        }
        return paccangTime1;
    }

    /**
     * Concatenating with an empty string turns the spannable into a plain String, so the tracker
     * receives the text without its colour span. The popup is then toggled: a tap while it is open
     * closes it instead of showing the new text, so the user has to tap again to see the next
     * value.
     */
    private void showPopupText(SpannableString spannableString, TextView view) {
        tracker.onResult(spannableString+"");
        if (!popupHelper.isShowing()){
            popupHelper.show(view);
        } else{
            popupHelper.dismiss();
        }
    }

        /**
         * Tap handler tied to moonriseText. It sends a white moonrise string to showPopupText
         * anchored at that view.
         */
        private ClickableSpan moonriseSpan = new ClickableSpan() {
            public void onClick(View v) {
                SimpleDateFormat format1 = new SimpleDateFormat("EEE MMM d yyyy HH:mm");
                String formatted = format1.format(julianToDateTime(cellData.getMoonrise()));
                SpannableString spannableString = new SpannableString(formatted);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
                showPopupText(spannableString, moonriseText);

            }
        };

        /**
         * Same as the moonrise handler above, except that the popup is anchored at
         * moonriseAltText.
         */
        private ClickableSpan moonriseAltSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String formatted = new SimpleDateFormat("EEE MMM d yyyy HH:mm").format(julianToDateTime(cellData.getMoonrise()));
                SpannableString spannableString = new SpannableString(formatted);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
                showPopupText(spannableString, moonriseAltText);
            }
        };

    /**
     * Tap handler tied to moonsetText, using the record's moonset value and anchoring the popup at
     * that view.
     */
    private ClickableSpan moonsetSpan = new ClickableSpan() {
        public void onClick(View v) {
            String formatted = new SimpleDateFormat("EEE MMM d yyyy HH:mm").format(julianToDateTime(cellData.getMoonset()));
            SpannableString spannableString = new SpannableString(formatted);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
            showPopupText(spannableString, moonsetText);

        }
    };
    /**
     * Moonset handler anchored at moonsetAltText instead of moonsetText.
     */
    private ClickableSpan moonsetAltSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            String formatted = new SimpleDateFormat("EEE MMM d yyyy HH:mm").format(julianToDateTime(cellData.getMoonset()));
            SpannableString spannableString = new SpannableString(formatted);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
            showPopupText(spannableString, moonsetAltText);
        }
    };

    /**
     * Fills the Abhijit start and end views from the period's two Julian-day times. Each end is
     * handled on its own, so the start can be plain text while the end is a next-day link. The
     * result has three cases per end: an hour of 24 or more gives an underlined link, an hour of 0
     * gives the none text, and anything else gives padded "HH:mm".
     */
    private void setAbhijitTimes(AbhijitMahurat abhijitMahurat) {
        try {
            Double durationEnd = abhijitMahurat.getEndTime();
            Double durationStart = abhijitMahurat.getStartTime();
            String abhijitStartTime = julianToDateTime(durationStart);
            String abhijitEndTime = julianToDateTime(durationEnd);
            // julianToDateTime always returns "HH:mm", so index 0 is the hour, which may run past
            // 23 for the next day, and index 1 is the minute.
            String[] sphStartEndSplit = abhijitStartTime.split(":");
            String[] gureStartEndSplit = abhijitEndTime.split(":");
            final int abhijitStartHour = Integer.parseInt(sphStartEndSplit[0].trim());
            final int abhijitEndHour = Integer.parseInt(gureStartEndSplit[0].trim());
            final int abhijitStartMin = Integer.parseInt(sphStartEndSplit[1].trim());
            final int abhijitEndMin = Integer.parseInt(gureStartEndSplit[1].trim());
            // An hour of 24 or more means the moment falls after the panchang day. The raw hour
            // stays on screen, for example "25:10", and a tap shows the real calendar date with
            // "01:10".
            if (abhijitStartHour >= 24)
            {
                String newAbhijitStartIncreasedTime = twoDigits(abhijitStartHour) + ":" + twoDigits(abhijitStartMin);
                SpannableString abhijitStartUnderlineText = new SpannableString(newAbhijitStartIncreasedTime);
                abhijitStartUnderlineText.setSpan(new UnderlineSpan(), 0, abhijitStartUnderlineText.length(), 0);
                // The anonymous span captures the final hour and minute, so each tap rebuilds the
                // popup text from the values present when this row was set up.
                abhijitStartUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(abhijitStartText, abhijitStartHour, abhijitStartMin);
                    }
                }, 0, abhijitStartUnderlineText.length(), 0);

                // The black foreground is applied after the underline and click spans, so the link
                // shows in black rather than the default link colour.
                abhijitStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, abhijitStartUnderlineText.length(), 0);
                abhijitStartText.setText(abhijitStartUnderlineText);
                // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan,
                // and tapping the time would do nothing.
                abhijitStartText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (abhijitStartHour == 0) {
                abhijitStartText.setText(this.context.getString(R.string.none));
            }  else {
                abhijitStartText.setText(twoDigits(abhijitStartHour) + ":" + twoDigits(abhijitStartMin));
            }
            if (abhijitEndHour >= 24)
            {
                String newAbhijitEndIncreasedTime = twoDigits(abhijitEndHour) + ":" + twoDigits(abhijitEndMin);
                SpannableString abhijitEndUnderlineText = new SpannableString(newAbhijitEndIncreasedTime);
                abhijitEndUnderlineText.setSpan(new UnderlineSpan(), 0, abhijitEndUnderlineText.length(), 0);
                abhijitEndUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(abhijitEndText, abhijitEndHour, abhijitEndMin);
                    }
                }, 0, abhijitEndUnderlineText.length(), 0); // set the span

                abhijitEndUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, abhijitEndUnderlineText.length(), 0);
                abhijitEndText.setText(abhijitEndUnderlineText);
                abhijitEndText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (abhijitEndHour == 0){
                abhijitEndText.setText(this.context.getString(R.string.none));
            } else {
                abhijitEndText.setText(twoDigits(abhijitEndHour) + ":" + twoDigits(abhijitEndMin));
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Same three-case rendering as the Abhijit setter, applied to the Gulika start and end views.
     * Hours of 24 and more become next-day links, an hour of 0 shows the none text, and other
     * hours print as "HH:mm".
     */
    private void setGulikaTimes(GulikaKalam gulikaKalam) {
        try {
            Double durationEnd = gulikaKalam.getEndTime();
             Double durationStart = gulikaKalam.getStartTime();
            String gulikaStartTime = julianToDateTime(durationStart);
            String gulikaEndTime = julianToDateTime(durationEnd);
            String[] gulikaStartEndSplit = gulikaStartTime.split(":");
            String[] gulikaStartEndSplit1 = gulikaEndTime.split(":");
            final int gulikaStartHour = Integer.parseInt(gulikaStartEndSplit[0].trim());
            final int gulikaEndHour = Integer.parseInt(gulikaStartEndSplit1[0].trim());
            final int gulikaStartMin = Integer.parseInt(gulikaStartEndSplit[1].trim());
            final int gulikaEndMin = Integer.parseInt(gulikaStartEndSplit1[1].trim());
            // Start and end are judged separately, so a period that crosses the end of the day
            // shows a plain start and a linked end.
            if (gulikaStartHour >= 24)
            {
                String newGulikaStartIncreasedTime = twoDigits(gulikaStartHour) + ":" + twoDigits(gulikaStartMin);
                SpannableString gulikaStartUnderlineText = new SpannableString(newGulikaStartIncreasedTime);
                gulikaStartUnderlineText.setSpan(new UnderlineSpan(), 0, gulikaStartUnderlineText.length(), 0);
                gulikaStartUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(gulikaStartText, gulikaStartHour, gulikaStartMin);
                    }
                }, 0, gulikaStartUnderlineText.length(), 0);

                gulikaStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, gulikaStartUnderlineText.length(), 0);
                gulikaStartText.setText(gulikaStartUnderlineText);
                gulikaStartText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (gulikaStartHour == 0) {
                gulikaStartText.setText(this.context.getString(R.string.none));
            }  else {
                gulikaStartText.setText(twoDigits(gulikaStartHour) + ":" + twoDigits(gulikaStartMin));
            }
            if (gulikaEndHour >= 24)
            {
                String newGulikaEndIncreasedTime = twoDigits(gulikaEndHour) + ":" + twoDigits(gulikaEndMin);
                SpannableString gulikaEndUnderlineText = new SpannableString(newGulikaEndIncreasedTime);
                gulikaEndUnderlineText.setSpan(new UnderlineSpan(), 0, gulikaEndUnderlineText.length(), 0);
                gulikaEndUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(gulikaEndText, gulikaEndHour, gulikaEndMin);
                    }
                }, 0, gulikaEndUnderlineText.length(), 0);

                gulikaEndUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, gulikaEndUnderlineText.length(), 0);
                gulikaEndText.setText(gulikaEndUnderlineText);
                gulikaEndText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (gulikaEndHour == 0){
                gulikaEndText.setText(this.context.getString(R.string.none));
            } else {
                gulikaEndText.setText(twoDigits(gulikaEndHour) + ":" + twoDigits(gulikaEndMin));
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Same three-case rendering as the Abhijit setter, applied to the Rahu start and end views.
     * onCreate calls it only when the record's RahuKalam is not null.
     */
    private void setRahuTimes(RahuKalam rahukalam) {
        try {
            Double durationEnd = rahukalam.getEndTime();
            Double durationStart = rahukalam.getStartTime();
            String rahuStartTime = julianToDateTime(durationStart);
            String rahuEndTime = julianToDateTime(durationEnd);
            String[] rahuKStartEndSplit = rahuStartTime.split(":");
            String[] rahuKStartEndSplit1 = rahuEndTime.split(":");
            final int rahuStartHour = Integer.parseInt(rahuKStartEndSplit[0].trim());
            final int rahuEndHour = Integer.parseInt(rahuKStartEndSplit1[0].trim());
            final int rahuStartMin = Integer.parseInt(rahuKStartEndSplit[1].trim());
            final int rahuEndMin = Integer.parseInt(rahuKStartEndSplit1[1].trim());
            // For example, a start of "24:45" becomes a link whose tap shows "00:45" on the
            // following date.
            if (rahuStartHour >= 24)
            {
                String newRahuStartIncreasedTime = twoDigits(rahuStartHour) + ":" + twoDigits(rahuStartMin);
                SpannableString rahuKStartUnderlineText = new SpannableString(newRahuStartIncreasedTime);
                rahuKStartUnderlineText.setSpan(new UnderlineSpan(), 0, rahuKStartUnderlineText.length(), 0);
                rahuKStartUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(rahuStartText, rahuStartHour, rahuStartMin);
                    }
                }, 0, rahuKStartUnderlineText.length(), 0);

                rahuKStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, rahuKStartUnderlineText.length(), 0);
                rahuStartText.setText(rahuKStartUnderlineText);
                rahuStartText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (rahuStartHour == 0) {
                rahuStartText.setText(this.context.getString(R.string.none));
            }  else {
                rahuStartText.setText(twoDigits(rahuStartHour) + ":" + twoDigits(rahuStartMin));
            }
            if (rahuEndHour >= 24)
            {
                String newRahuEndIncreasedTime = twoDigits(rahuEndHour) + ":" + twoDigits(rahuEndMin);
                SpannableString rahuKenUnderlineText = new SpannableString(newRahuEndIncreasedTime);
                rahuKenUnderlineText.setSpan(new UnderlineSpan(), 0, rahuKenUnderlineText.length(), 0);
                rahuKenUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(rahuEndText, rahuEndHour, rahuEndMin);
                    }
                }, 0, rahuKenUnderlineText.length(), 0);

                rahuKenUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, rahuKenUnderlineText.length(), 0);
                rahuEndText.setText(rahuKenUnderlineText);
                rahuEndText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (rahuEndHour == 0){
                rahuEndText.setText(this.context.getString(R.string.none));
            } else {
                rahuEndText.setText(twoDigits(rahuEndHour) + ":" + twoDigits(rahuEndMin));
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Same three-case rendering as the Abhijit setter, applied to the Yamaganda start and end
     * views.
     */
    private void setYamaGandaTimes(YamaGandamKalam yamaGandam) {
        try {
            Double ygEnd = yamaGandam.getEndTime();
            Double ygStart = yamaGandam.getStartTime();
            String ygStartTime = julianToDateTime(ygStart);
            String ygEndTime = julianToDateTime(ygEnd);
            String[] ygStartEndSplit = ygStartTime.split(":");
            String[] ygStartEndSplit1 = ygEndTime.split(":");
            final int ygStartHour = Integer.parseInt(ygStartEndSplit[0].trim());
            final int ygEndHour = Integer.parseInt(ygStartEndSplit1[0].trim());
            final int ygStartMin = Integer.parseInt(ygStartEndSplit[1].trim());
            final int ygEndMin = Integer.parseInt(ygStartEndSplit1[1].trim());
            // The next-day check runs on the start hour alone. The end is checked again separately
            // below.
            if (ygStartHour >= 24)
            {
                String newYgStartIncreasedTime = twoDigits(ygStartHour) + ":" + twoDigits(ygStartMin);
                SpannableString ygStartUnderlineText = new SpannableString(newYgStartIncreasedTime);
                ygStartUnderlineText.setSpan(new UnderlineSpan(), 0, ygStartUnderlineText.length(), 0);
                ygStartUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(yamagandaStartText, ygStartHour, ygStartMin);
                    }
                }, 0, ygStartUnderlineText.length(), 0);

                ygStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, ygStartUnderlineText.length(), 0);
                yamagandaStartText.setText(ygStartUnderlineText);
                yamagandaStartText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (ygStartHour == 0) {
                yamagandaStartText.setText(this.context.getString(R.string.none));
            }  else {
                yamagandaStartText.setText(twoDigits(ygStartHour) + ":" + twoDigits(ygStartMin));
            }
            if (ygEndHour >= 24)
            {
                String newYgEndIncreasedTime = twoDigits(ygEndHour) + ":" + twoDigits(ygEndMin);
                SpannableString ygEndUnderlineText = new SpannableString(newYgEndIncreasedTime);
                ygEndUnderlineText.setSpan(new UnderlineSpan(), 0, ygEndUnderlineText.length(), 0);
                ygEndUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(yamagandaEndText, ygEndHour, ygEndMin);
                    }
                }, 0, ygEndUnderlineText.length(), 0);

                ygEndUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, ygEndUnderlineText.length(), 0);
                yamagandaEndText.setText(ygEndUnderlineText);
                yamagandaEndText.setMovementMethod(LinkMovementMethod.getInstance());
            }else if (ygEndHour == 0){
                yamagandaEndText.setText(this.context.getString(R.string.none));
            } else {
                yamagandaEndText.setText(twoDigits(ygEndHour) + ":" + twoDigits(ygEndMin));
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }


    /**
     * Shows the karan line that onCreate makes visible when the record's sankranti id is non-zero,
     * as an upto label built by buildUptoLabel. There is no try block here, unlike the kalam
     * setters, so a parse failure propagates to onCreate.
     */
    private void setSkippedKaranTimes(String skippedKaranName, double skippedetkEnds){
        String skippedketKarantimeFirst = julianToDateTime(skippedetkEnds);
        final String[] skippedsplttimes = skippedketKarantimeFirst.split(":");
        final int skippedketKarantHr = Integer.parseInt(skippedsplttimes[0].trim());
        final int skippedketKarantMt = Integer.parseInt(skippedsplttimes[1].trim());
        // For a next-day end, the whole label, name included, is underlined and clickable, and the
        // tap shows the following date with the hour reduced by 24.
        if (skippedketKarantHr >= 24) {
            String newskippedketKarantHrIncreasedTime = String.format(twoDigits(skippedketKarantHr) + ":" + twoDigits(skippedketKarantMt));
            SpannableString skippedketKarantHrUnderlineText = new SpannableString(buildUptoLabel(formatStyle, skippedKaranName, newskippedketKarantHrIncreasedTime ));
            // A transparent background span is added before the underline. Only the underline and
            // the black foreground change how the label looks.
            skippedketKarantHrUnderlineText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, skippedketKarantHrUnderlineText.length(), 0);
            skippedketKarantHrUnderlineText.setSpan(new UnderlineSpan(), 0, skippedketKarantHrUnderlineText.length(), 0);
            skippedketKarantHrUnderlineText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(skippedKaranText, skippedketKarantHr, skippedketKarantMt);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, skippedketKarantHrUnderlineText.length(), 0);
            skippedketKarantHrUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, skippedketKarantHrUnderlineText.length(), 0);
            skippedKaranText.setText(skippedketKarantHrUnderlineText);
            skippedKaranText.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            // Same-day ends show the plain label with padded "HH:mm".
            skippedKaranText.setText(buildUptoLabel(formatStyle, skippedKaranName, twoDigits(skippedketKarantHr) + ":" + twoDigits(skippedketKarantMt)));
        }
    }


    /**
     * Rebuilds popLayout with one row per durmuhurtham period. The template row is inflated before
     * the old rows are cleared, so that it can serve as the single "none / none" row when the list
     * is empty. With entries, each one gets a freshly inflated row whose two times follow the
     * next-day link rule.
     */
    private void setDurmuhurthamsTimes(List<DurmuhurthamsKalam> durmuhurthams){
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with attachToRoot false only uses popLayout for layout params. The row is
            // added by hand later.
            View childView = inflater.inflate(R.layout.details_child_layout, popLayout, false);
            popLayout.removeAllViews();
            int durmuhurthamsSize = durmuhurthams.size();
            // An empty list gives one row showing the none text in both columns and returns before
            // the loop.
            if(durmuhurthamsSize == 0){
                TextView durmuhurthamStartTime = ((TextView) childView.findViewById(R.id.startTime_tv));
                TextView durmuhurthamEndTime = ((TextView) childView.findViewById(R.id.endTime_tv));
                durmuhurthamStartTime.setText(this.context.getString(R.string.none));
                durmuhurthamEndTime.setText(this.context.getString(R.string.none));
                popLayout.addView(childView);
                return;
            }
            // The try wraps the whole loop, so one failing entry stops every later row from being
            // added, while rows added before it stay on screen.
            for (int l = 0; l < durmuhurthamsSize; l++) {
                DurmuhurthamsKalam durmuhurthamsKlm = durmuhurthams.get(l);
                Double durationStart = durmuhurthamsKlm.getStartTime();
                Double durationEnd = durmuhurthamsKlm.getEndTime();
                String durmuhurthamStartTime = julianToDateTime(durationStart);
                String durmuhurthamEndTime = julianToDateTime(durationEnd);
                String[] durmuhurthamStartEndSplit = durmuhurthamStartTime.split(":");
                String[] durmuhurthamStartEndSplit1 = durmuhurthamEndTime.split(":");
                final int startHour = Integer.parseInt(durmuhurthamStartEndSplit[0].trim());
                final int endHour = Integer.parseInt(durmuhurthamStartEndSplit1[0].trim());
                final int startMin = Integer.parseInt(durmuhurthamStartEndSplit[1].trim());
                final int endMin = Integer.parseInt(durmuhurthamStartEndSplit1[1].trim());
                LayoutInflater rowInflater = LayoutInflater.from(context);
                // Each entry gets its own inflated row. Reusing one view would make addView fail
                // once the view already has a parent.
                childView = rowInflater.inflate(R.layout.details_child_layout, popLayout, false);
                final TextView startTimeView = ((TextView) childView.findViewById(R.id.startTime_tv));
                final TextView endTimeView = ((TextView) childView.findViewById(R.id.endTime_tv));
                // There is no check for an hour of 0 here, unlike the single kalam setters, so a
                // time just after midnight shows as "00:mm" instead of the none text.
                if (startHour >= 24) {
                    String newStartIncreasedTime = twoDigits(startHour) + ":" + twoDigits(startMin);

                    SpannableString startUnderlineText = new SpannableString(newStartIncreasedTime);
                    startUnderlineText.setSpan(new UnderlineSpan(), 0, startUnderlineText.length(), 0);
                    startUnderlineText.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(startTimeView, startHour, startMin);
                        }
                    }, 0, startUnderlineText.length(), 0); // set the span

                    startUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, startUnderlineText.length(), 0);
                    startTimeView.setText(startUnderlineText);
                    startTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    startTimeView.setText(twoDigits(startHour) + ":" + twoDigits(startMin));
                }
                if (endHour >= 24) {
                    String newEndIncreasedTime = twoDigits(endHour) + ":" + twoDigits(endMin);
                    SpannableString endUnderlineText = new SpannableString(newEndIncreasedTime);
                    endUnderlineText.setSpan(new UnderlineSpan(), 0, endUnderlineText.length(), 0);
                    endUnderlineText.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(endTimeView, endHour, endMin);
                        }
                    }, 0, endUnderlineText.length(), 0); // set the span

                    endUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, endUnderlineText.length(), 0);
                    endTimeView.setText(endUnderlineText);
                    endTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    endTimeView.setText(twoDigits(endHour) + ":" + twoDigits(endMin));
                }
                // The row is added only after both times are set, so a failure part-way leaves no
                // half-filled row.
                popLayout.addView(childView);
            }
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Shows the second karan line that onCreate fills from the record's sukarma fields, as an upto
     * label. The digits are parsed without trimming, which works because julianToDateTime output
     * contains no spaces.
     */
    private void setSecondKaranTimes(String secondKaranName, double secondKaranEnd){
        String secondketKarantimeFirst = julianToDateTime(secondKaranEnd);
        final String[] secondsplittime;
        secondsplittime = secondketKarantimeFirst.split(":");
        final int secondketKarantHr = Integer.parseInt(secondsplittime[0]);
        final int secondketKarantMt = Integer.parseInt(secondsplittime[1]);
        // For an end such as "26:05", the label is "name upto 26:05" in style 1, and a tap shows
        // "02:05" on the next date.
        if (secondketKarantHr >= 24) {
            String newsecondketKarantHrIncreasedTime = String.format(twoDigits(secondketKarantHr) + ":" + twoDigits(secondketKarantMt));
            final SpannableString secondketKarantHrUnderlineText = new SpannableString(buildUptoLabel(formatStyle, secondKaranName, newsecondketKarantHrIncreasedTime));
            secondketKarantHrUnderlineText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, secondketKarantHrUnderlineText.length(), 0);
            secondketKarantHrUnderlineText.setSpan(new UnderlineSpan(), 0, secondketKarantHrUnderlineText.length(), 0);
            secondketKarantHrUnderlineText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(secondKaranText, secondketKarantHr, secondketKarantMt);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, secondketKarantHrUnderlineText.length(), 0);
            secondketKarantHrUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, secondketKarantHrUnderlineText.length(), 0);
            secondKaranText.setText(secondketKarantHrUnderlineText);
            secondKaranText.setMovementMethod(LinkMovementMethod.getInstance());
        } else{
            secondKaranText.setText(buildUptoLabel(formatStyle, secondKaranName, twoDigits(secondketKarantHr) + ":" + twoDigits(secondketKarantMt)));
        }
    }


    /**
     * Rebuilds varjyamLayout with one row per period, following the same empty-list and next-day
     * rules as the durmuhurtham rows. Here the try sits inside the loop, so a bad entry is skipped
     * and the entries after it are still added.
     */
    private void setVarjyamTimes(List<Varjyam> varjyams){
        LayoutInflater inflater = LayoutInflater.from(context);
        View  vjChildView = inflater.inflate(R.layout.details_child_layout, varjyamLayout, false);
        varjyamLayout.removeAllViews();
        // A null list would fail here. onCreate checks for null first and builds its own none row
        // instead.
        int varjyamsSize = varjyams.size();
        if (varjyamsSize == 0) {
            TextView varjyamStartTime = ((TextView) vjChildView.findViewById(R.id.startTime_tv));
            TextView varjyamEndTime = ((TextView) vjChildView.findViewById(R.id.endTime_tv));
            varjyamStartTime.setText(this.context.getString(R.string.none));
            varjyamEndTime.setText(this.context.getString(R.string.none));
            varjyamLayout.addView(vjChildView);
            return;
        }
        // Each row is added only when both of its times parse, so a broken entry leaves no partial
        // row.
        for (int k = 0; k < varjyamsSize; k++) {
            try {
                Varjyam varjyam = varjyams.get(k);
                Double vjDurationStart = varjyam.getStartTime();
                Double vjDurationEnd = varjyam.getEndTime();
                LayoutInflater vjInflater = LayoutInflater.from(context);
                vjChildView = vjInflater.inflate(R.layout.details_child_layout, varjyamLayout, false);
                final TextView vjStartTimeView = ((TextView) vjChildView.findViewById(R.id.startTime_tv));
                final TextView vjEndTimeView = ((TextView) vjChildView.findViewById(R.id.endTime_tv));
                String vjStartTime = julianToDateTime(vjDurationStart);
                String vjEndTime = julianToDateTime(vjDurationEnd);
                String[] vjStartEndSplit = vjStartTime.split(":");
                String[] vjStartEndSplit1 = vjEndTime.split(":");
                final int vjStartHour = Integer.parseInt(vjStartEndSplit[0].trim());
                final int vjEndHour = Integer.parseInt(vjStartEndSplit1[0].trim());
                final int vjStartMin = Integer.parseInt(vjStartEndSplit[1].trim());
                final int vjEndMin = Integer.parseInt(vjStartEndSplit1[1].trim());
                // For example, a start of "24:20" becomes a link that opens the popup with "00:20"
                // and the next date.
                if (vjStartHour >= 24) {
                    String vjIncreasedStartTime = twoDigits(vjStartHour) + ":" + twoDigits(vjStartMin);
                    SpannableString vjStartUnderlineText = new SpannableString(vjIncreasedStartTime);
                    vjStartUnderlineText.setSpan(new UnderlineSpan(), 0, vjStartUnderlineText.length(), 0);
                    vjStartUnderlineText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(vjStartTimeView, vjStartHour, vjStartMin);
                        }
                    }, 0, vjStartUnderlineText.length(), 0); // set the span
                    vjStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, vjStartUnderlineText.length(), 0);
                    vjStartTimeView.setText(vjStartUnderlineText);
                    vjStartTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    vjStartTimeView.setText(twoDigits(vjStartHour) + ":" + twoDigits(vjStartMin));
                }
                if (vjEndHour >= 24) {
                    String vjIncreasedEndTime = twoDigits(vjEndHour) + ":" + twoDigits(vjEndMin);
                    SpannableString vjEndUnderlineText = new SpannableString(vjIncreasedEndTime);
                    vjEndUnderlineText.setSpan(new UnderlineSpan(), 0, vjEndUnderlineText.length(), 0);
                    vjEndUnderlineText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(vjEndTimeView, vjEndHour, vjEndMin);
                        }
                    }, 0, vjEndUnderlineText.length(), 0);
                    vjEndUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, vjEndUnderlineText.length(), 0);
                    vjEndTimeView.setText(vjEndUnderlineText);
                    vjEndTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    vjEndTimeView.setText(twoDigits(vjEndHour) + ":" + twoDigits(vjEndMin));
                }
                varjyamLayout.addView(vjChildView);

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Shows moonset as padded "HH:mm", or as a next-day link when the hour is 24 or more. There is
     * no try block, so a parse failure propagates to onCreate. onCreate calls this only for a
     * non-zero moonset, and otherwise leaves the layout text in place.
     */
    private void setMoonsetTimes(double moonsetTimeMilli){
        String moonsettime = julianToDateTime(moonsetTimeMilli);
        final String[] msSplitText = moonsettime.split(":");
        int ms, mm;
        ms = Integer.parseInt(msSplitText[0].trim());
        mm = Integer.parseInt(msSplitText[1].trim());
        final int moonsetHour = ms;
        final int moonsetMin = mm;
        if (moonsetHour >= 24) {
            String newsetIncreasedTime = twoDigits(moonsetHour) + ":" + twoDigits(moonsetMin);
            SpannableString setUnderlineText = new SpannableString(newsetIncreasedTime);
            setUnderlineText.setSpan(new UnderlineSpan(), 0, setUnderlineText.length(), 0);
            // The link is marked with the spanTextColor background instead of the black foreground
            // used by the kalam rows.
            setUnderlineText.setSpan(new BackgroundColorSpan(this.context.getResources().getColor(R.color.spanTextColor)), 0, setUnderlineText.length(), 0);
            setUnderlineText.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    showNextDayTime(moonsetText, moonsetHour, moonsetMin);
                }
            }, 0, setUnderlineText.length(), 0); // set the span

            // The movement method is set before the text here. That order is irrelevant to the
            // outcome, because the TextView only needs both in place before the user taps.
            moonsetText.setMovementMethod(LinkMovementMethod.getInstance());
            moonsetText.setText(setUnderlineText);
        } else {
            moonsetText.setText(twoDigits(moonsetHour) + ":" + twoDigits(moonsetMin));
        }

    }

    /**
     * Rebuilds amritLayout with one row per amrit period, with the same empty-list and next-day
     * handling as the varjyam rows. Per-entry failures are caught inside the loop, so the
     * remaining periods are still shown.
     */
    private void setAmritTimes(List<AmritKalam> amritKalams){
        LayoutInflater inflater = LayoutInflater.from(context);
        View amritChildView = inflater.inflate(R.layout.details_child_layout, amritLayout, false);
        amritLayout.removeAllViews();
        // An empty list gives a single none row and returns. A null list never reaches here,
        // because onCreate builds that none row itself.
        int amritsize = amritKalams.size();
        if(amritsize == 0){
            TextView amritStartTime = ((TextView) amritChildView.findViewById(R.id.startTime_tv));
            TextView amritEndTime = ((TextView) amritChildView.findViewById(R.id.endTime_tv));
            amritStartTime.setText(this.context.getString(R.string.none));
            amritEndTime.setText(this.context.getString(R.string.none));
            amritLayout.addView(amritChildView);
            return;
        }
        for (int m = 0; m < amritsize ; m++) {
            try {
                AmritKalam amrit = amritKalams.get(m);
                Double aDurationStart = amrit.getStartTime();
                Double aDurationEnd = amrit.getEndTime();
                LayoutInflater aInflater = LayoutInflater.from(context);
                amritChildView = aInflater.inflate(R.layout.details_child_layout, amritLayout, false);
                final TextView aStartTimeView = ((TextView)amritChildView.findViewById(R.id.startTime_tv));
                final TextView aEndTimeView = ((TextView)amritChildView.findViewById(R.id.endTime_tv));
                String aStartTime = julianToDateTime(aDurationStart);
                String aEndTime = julianToDateTime(aDurationEnd);
                String[] aStartEndSplit = aStartTime.split(":");
                String[] aStartEndSplit1 = aEndTime.split(":");
                final int aStartHour = Integer.parseInt(aStartEndSplit[0].trim());
                final int aEndHour = Integer.parseInt(aStartEndSplit1[0].trim());
                final int aStartMin = Integer.parseInt(aStartEndSplit[1].trim());
                final int aEndMin = Integer.parseInt(aStartEndSplit1[1].trim());
                // The start and end of each row are judged separately against hour 24.
                if (aStartHour >= 24) {
                    String aIncreasedStartTime = twoDigits(aStartHour) + ":" + twoDigits(aStartMin);
                    SpannableString aStartUnderlineText = new SpannableString(aIncreasedStartTime);
                    aStartUnderlineText.setSpan(new UnderlineSpan(), 0, aStartUnderlineText.length(), 0);
                    aStartUnderlineText.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(aStartTimeView, aStartHour, aStartMin);
                        }
                    }, 0, aStartUnderlineText.length(), 0); // set the span

                    aStartUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, aStartUnderlineText.length(), 0);
                    aStartTimeView.setText(aStartUnderlineText);
                    aStartTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    aStartTimeView.setText(twoDigits(aStartHour) + ":" + twoDigits(aStartMin));
                }
                if (aEndHour >= 24) {
                    String aIncreasedEndTime = twoDigits(aEndHour) + ":" + twoDigits(aEndMin);
                    SpannableString aEndUnderlineText = new SpannableString(aIncreasedEndTime);
                    aEndUnderlineText.setSpan(new UnderlineSpan(), 0, aEndUnderlineText.length(), 0);
                    aEndUnderlineText.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            showNextDayTime(aEndTimeView, aEndHour, aEndMin);
                        }
                    }, 0, aEndUnderlineText.length(), 0); // set the span

                    aEndUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, aEndUnderlineText.length(), 0);
                    aEndTimeView.setText(aEndUnderlineText);
                    aEndTimeView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    aEndTimeView.setText(twoDigits(aEndHour) + ":" + twoDigits(aEndMin));
                }
                amritLayout.addView(amritChildView);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

    }

    /**
     * Shows the first karan line as an upto label. The local formatStyle re-reads the preference
     * and hides the field, so this line follows the stored style even if the field changed since
     * onCreate.
     */
    private void setFirstKaranTimes(String firstKaranName, double firstketKarantimeE){
        String firstketKarantimeFirst = julianToDateTime(firstketKarantimeE);
        final String[] splittime;
        splittime = firstketKarantimeFirst.split(":");
        final int firstketKarantHr = Integer.parseInt(splittime[0]);
        final int firstketKarantMt = Integer.parseInt(splittime[1]);
        int formatStyle = preferences.getFormatStyle();
        // A next-day end makes the whole label a link. The caught NumberFormatException is only
        // printed, leaving the popup closed.
        if (firstketKarantHr >= 24) {
            String newFirstketKarantHrIncreasedTime = String.format(twoDigits(firstketKarantHr) + ":" + twoDigits(firstketKarantMt));
            SpannableString firstketKarantHrUnderlineText = new SpannableString(buildUptoLabel(formatStyle, firstKaranName, newFirstketKarantHrIncreasedTime ));
            firstketKarantHrUnderlineText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, firstketKarantHrUnderlineText.length(), 0);
            firstketKarantHrUnderlineText.setSpan(new UnderlineSpan(), 0, firstketKarantHrUnderlineText.length(), 0);
            firstketKarantHrUnderlineText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(firstKaranText, firstketKarantHr, firstketKarantMt);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, firstketKarantHrUnderlineText.length(), 0);
            firstketKarantHrUnderlineText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, firstketKarantHrUnderlineText.length(), 0);
            firstKaranText.setText(firstketKarantHrUnderlineText);
            firstKaranText.setMovementMethod(LinkMovementMethod.getInstance());
        } else{
            firstKaranText.setText(buildUptoLabel(formatStyle, firstKaranName, twoDigits(firstketKarantHr) + ":" + twoDigits(firstketKarantMt)));
        }
    }

    /**
     * Shows moonrise, or the no_moon_rise text when the value is exactly 0. Hour and minute are
     * joined without padding, so 9 and 5 show as "9:5" and a next-day 25 and 7 as "25:7".
     */
    private void setMoonriseTimes(double moonriseTimeMilli){
        try{
            // onCreate passes 0 whenever the record has no moonrise, so this branch is the only
            // place that text is set.
            if (moonriseTimeMilli == 0){
                moonriseText.setText(context.getResources().getString(R.string.no_moon_rise));
                return;
            }
            String risettime = julianToDateTime(moonriseTimeMilli);
            String[] msSplitText = risettime.split(":");
            int mh, mm;
            mh = Integer.parseInt(msSplitText[0].trim());
            mm = Integer.parseInt(msSplitText[1].trim());
            final int moonriseHour = mh;
            final int moonriseMin = mm;
            // Next-day moonrise uses the spanTextColor background like moonset, not the black
            // foreground used by the other rows.
            if (moonriseHour >= 24) {
                String newriseIncreasedTime = moonriseHour + ":" + moonriseMin;
                SpannableString riseUnderlineText = new SpannableString(newriseIncreasedTime);
                riseUnderlineText.setSpan(new UnderlineSpan(), 0, riseUnderlineText.length(), 0);
                riseUnderlineText.setSpan(new BackgroundColorSpan(this.context.getResources().getColor(R.color.spanTextColor)), 0, riseUnderlineText.length(), 0);
                riseUnderlineText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        showNextDayTime(moonriseText, moonriseHour, moonriseMin);
                    }
                }, 0, riseUnderlineText.length(), 0); // set the span

                moonriseText.setMovementMethod(LinkMovementMethod.getInstance());
                moonriseText.setText(riseUnderlineText);
            } else {
                moonriseText.setText(moonriseHour + ":" + moonriseMin);
            }
        }catch(Exception ne)
        {
            ThrowableExtension.printStackTrace(ne);
        }
    }

    /**
     * Shows the yoga line that onCreate makes visible when the record's sun yoga value is
     * non-zero, as an upto label with padded time. No try block, so parse failures propagate to
     * onCreate.
     */
    private void setSkippedYogaTimes(String yogaNameSkiped, double yogaSkippedTime) {

        String skipped_yogaEnd = julianToDateTime(yogaSkippedTime); //Yoga Skipped End
        final String[] skipped_yogaTimeSplits = skipped_yogaEnd.split(":");
        final int skipedYoga_hour = Integer.parseInt(skipped_yogaTimeSplits[0]);
        final int skipedYoga_min = Integer.parseInt(skipped_yogaTimeSplits[1]);
        // Both branches build the same label text. The next-day branch adds underline, black
        // colour and a tap that shows the real date and time.
        if (skipedYoga_hour >= 24) {
            String skipYoga_UpTo_Details =buildUptoLabel(formatStyle, yogaNameSkiped,twoDigits(skipedYoga_hour)+":"+twoDigits(skipedYoga_min));
            SpannableString skipYoga_UpTo_Text = new SpannableString(skipYoga_UpTo_Details);
            skipYoga_UpTo_Text.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, skipYoga_UpTo_Text.length(), 0);
            skipYoga_UpTo_Text.setSpan(new UnderlineSpan(), 0, skipYoga_UpTo_Text.length(), 0);
            skipYoga_UpTo_Text.setSpan(new ClickableSpan() { // show the next day skipped yoga end time
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(skippedYogaText, skipedYoga_hour, skipedYoga_min);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, skipYoga_UpTo_Text.length(), 0); // set the span
            skipYoga_UpTo_Text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, skipYoga_UpTo_Text.length(), 0);
            skippedYogaText.setText(skipYoga_UpTo_Text);
            skippedYogaText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String skipYoga_UpTo = buildUptoLabel(formatStyle, yogaNameSkiped,twoDigits(skipedYoga_hour)+":"+twoDigits(skipedYoga_min));
            skippedYogaText.setText(skipYoga_UpTo);
        }
    }

    /**
     * Shows the main yoga line as an upto label. onCreate calls it only when the yoga id is
     * non-zero, and otherwise leaves the layout text.
     */
    private void setYogaTimes(String yogaName, double yogaEndTime) {
        String yogaEnd = julianToDateTime(yogaEndTime);
        final String[] yogaTimeSplits = yogaEnd.split(":");
        final int yogaHour = Integer.parseInt(yogaTimeSplits[0]);
        final int yogaMin = Integer.parseInt(yogaTimeSplits[1]);
        // For example, "25:40" stays on screen inside the label, and a tap shows "01:40" with the
        // next date.
        if (yogaHour >= 24) {
            String yoga_upTo_Details = buildUptoLabel(formatStyle, yogaName, twoDigits(yogaHour) + ":" + twoDigits(yogaMin));
            SpannableString yoga_upTo_Text = new SpannableString(yoga_upTo_Details);
            yoga_upTo_Text.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, yoga_upTo_Text.length(), 0);
            yoga_upTo_Text.setSpan(new UnderlineSpan(), 0, yoga_upTo_Text.length(), 0);
            yoga_upTo_Text.setSpan(new ClickableSpan() { // show the next day yoga end time
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(yogaText, yogaHour, yogaMin);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, yoga_upTo_Text.length(), 0); // set the span
            yoga_upTo_Text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, yoga_upTo_Text.length(), 0);
            yogaText.setText(yoga_upTo_Text);
            yogaText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String yoga_upTo = buildUptoLabel(formatStyle, yogaName, twoDigits(yogaHour) + ":" + twoDigits(yogaMin));
            yogaText.setText(yoga_upTo);
        }
    }

    /**
     * Shows the nakshatra line that onCreate makes visible when the record's nakshatra id is
     * non-zero, using the record's sun nakshatra end time. Padding and next-day handling match the
     * yoga setter.
     */
    private void setSkippedNkTimes(String skipedNkName, double skipedNkEndTimee) {

        String skipedNK_justEnd = julianToDateTime(skipedNkEndTimee); //Skipped NK End
        final String[] skipedNK_timeSplits = skipedNK_justEnd.split(":");
        final int skipedNKHour = Integer.parseInt(skipedNK_timeSplits[0]);
        final int skipedNKMin = Integer.parseInt(skipedNK_timeSplits[1]);
        if (skipedNKHour >= 24) {
            String skipedNKUpToDetails = buildUptoLabel(formatStyle, skipedNkName,twoDigits(skipedNKHour)+":"+twoDigits(skipedNKMin));
            SpannableString skipedNKUpToText = new SpannableString(skipedNKUpToDetails);
            skipedNKUpToText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, skipedNKUpToText.length(), 0);
            skipedNKUpToText.setSpan(new UnderlineSpan(), 0, skipedNKUpToText.length(), 0);
            skipedNKUpToText.setSpan(new ClickableSpan() { // show the next day skipedNK end time
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(skippedNkText, skipedNKHour, skipedNKMin);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, skipedNKUpToText.length(), 0); // set the span
            skipedNKUpToText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, skipedNKUpToText.length(), 0);
            skippedNkText.setText(skipedNKUpToText);
            skippedNkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String skipedNKUpTo = buildUptoLabel(formatStyle, skipedNkName,twoDigits(skipedNKHour)+":"+twoDigits(skipedNKMin));
            skippedNkText.setText(skipedNKUpTo);
        }
    }

    /**
     * Shows the main nakshatra line as an upto label with padded time. onCreate calls it only when
     * the nakshatra value is non-zero.
     */
    private void setNakshatraTimes(String nakshName, double nakshatraTimeMillis) {

        String nakshEndJustTime = julianToDateTime(nakshatraTimeMillis); //Nakshatra End
        final String[] splits = nakshEndJustTime.split(":");
        final int nakshHour = Integer.parseInt(splits[0]);
        final int nakshMins = Integer.parseInt(splits[1]);
        // A tap on a next-day label passes the raw hour to showNextDayTime, which subtracts 24 for
        // the popup.
        if (nakshHour >= 24) {
            String nakshUpToDetails = buildUptoLabel(formatStyle, nakshName,twoDigits(nakshHour)+":"+twoDigits(nakshMins));
            SpannableString nakshUpToText = new SpannableString(nakshUpToDetails);
            nakshUpToText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, nakshUpToText.length(), 0);
            nakshUpToText.setSpan(new UnderlineSpan(), 0, nakshUpToText.length(), 0);
            nakshUpToText.setSpan(new ClickableSpan() { // show the next day nakshatra end time
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(nakshatraText, nakshHour, nakshMins);
                    }catch (NumberFormatException ne) {ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, nakshUpToText.length(), 0); // set the span
            nakshUpToText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, nakshUpToText.length(), 0);
            nakshatraText.setText(nakshUpToText);
            nakshatraText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String nakshUpTo = buildUptoLabel(formatStyle, nakshName,twoDigits(nakshHour)+":"+twoDigits(nakshMins));
            nakshatraText.setText(nakshUpTo);
        }
    }

    /**
     * Shows the tithi line that onCreate makes visible when sthiti is non-zero. The hour and
     * minute are joined without padding, so an end at 25 and 7 is labelled "25:7", while the popup
     * still shows padded "01:07".
     */
    private void setSkippedTithiTimes(String skippedthName, double skippedthEndTime) {

        String skipedTHjustEndTime = julianToDateTime(skippedthEndTime); //Skipped Tithi End
        final String[] split_time = skipedTHjustEndTime.split(":");
        final int skipedTH_hour = Integer.parseInt(split_time[0]);
        final int skipedTH_min = Integer.parseInt(split_time[1]);
        if (skipedTH_hour >= 24) {
            String skipedTHDetails = buildUptoLabel(formatStyle, skippedthName, skipedTH_hour+":"+skipedTH_min);
            SpannableString skipedTHul = new SpannableString(skipedTHDetails);
            skipedTHul.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, skipedTHul.length(), 0);
            skipedTHul.setSpan(new UnderlineSpan(), 0, skipedTHul.length(), 0);
            skipedTHul.setSpan(new ClickableSpan() { // show the next day skipped Tithi end time
                @Override
                public void onClick(View widget) {
                    try{
                        showNextDayTime(skippedTithiText, skipedTH_hour, skipedTH_min);
                    }catch (NumberFormatException ne){ThrowableExtension.printStackTrace(ne);}
                }
            }, 0, skipedTHul.length(), 0); // set  the span
            skipedTHul.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, skipedTHul.length(), 0);
            skippedTithiText.setText(skipedTHul);
            skippedTithiText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String skipedTHUpTo = buildUptoLabel(formatStyle, skippedthName, skipedTH_hour+":"+skipedTH_min);
            skippedTithiText.setText(skipedTHUpTo);
        }
    }

    /**
     * Shows the main tithi line as an upto label. onCreate calls it only for a non-zero tithi. As
     * in the sthiti setter, the time is joined unpadded, for example "18:5".
     */
    private void setTithiTimes(String tithiName, double tithiDuration) {
        String justEndTime = julianToDateTime(tithiDuration); //Tithi end
        final String[] timeSplits = justEndTime.split(":");
        final int tithiHour = Integer.parseInt(timeSplits[0]); // till time hour
        final int tithiMin = Integer.parseInt(timeSplits[1]); // till time minute
        // The next-day branch keeps the same label text and adds underline, black colour and a tap
        // that shows the following date with the hour reduced by 24.
        if (tithiHour >= 24) {
            String tithiUpToDetails = buildUptoLabel(formatStyle, tithiName, tithiHour + ":" + tithiMin);
            SpannableString tithiUpTo = new SpannableString(tithiUpToDetails);
            tithiUpTo.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, tithiUpTo.length(), 0);
            tithiUpTo.setSpan(new UnderlineSpan(), 0, tithiUpTo.length(), 0);
            tithiUpTo.setSpan(new ClickableSpan() { // show the next day tithi end time
                @Override
                public void onClick(View v) {
                    try {
                        showNextDayTime(tithiText, tithiHour, tithiMin);
                    } catch (NumberFormatException ne) {
                        ThrowableExtension.printStackTrace(ne);
                    }
                }
            }, 0, tithiUpTo.length(), 0); // set the span
            tithiUpTo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_black)), 0, tithiUpTo.length(), 0);
            tithiText.setText(tithiUpTo);
            tithiText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String tithiUpToStr = buildUptoLabel(formatStyle, tithiName, tithiHour + ":" + tithiMin);
            tithiText.setText(tithiUpToStr);
        }
    }

    /**
     * Finds a drawable by its resource name at run time. onCreate uses it for the day icon, where
     * a tithi of 7 loads the drawable named "m7".
     */
    @SuppressWarnings("deprecation")
    public Drawable loadDrawable(String ndigit) {
        return getBaseContext().getResources().getDrawable(
                getBaseContext().getResources().getIdentifier(ndigit,
                        "drawable", getBaseContext().getPackageName()));
    }

    /**
     * Read from the "tZ" intent extra in onCreate.
     */
    String timeZoneId;

    // Converts a Julian day number to a local "HH:mm" time; times that fall after
    // the panchang day get 24 added to the hour.
    public String julianToDateTime(double jdate) {
        // Turns a Julian day number into a calendar date and time in UTC, reformats it in a time
        // zone, and compares the local date with the panchang day limits. The returned "HH:mm" has
        // 24 added to the hour when the local date is later than that day.
        int b = 0, c = 0, d = 0, e = 0;
        int dYear, dMonth;
        int dDay, dHour, dMin, dSec;

        // Julian days begin at noon, so adding 0.5 moves the start to midnight. After that, i
        // counts whole calendar days and f1 is the fraction of the day elapsed.
        Double zD = jdate + 0.5;
        int i = zD.intValue(); // integer part of baseJD
        double d1 = i;
        double f1 = zD - d1; // decimal part of baseJD
        // Day numbers from 2299161 on get the Gregorian leap-century correction through a. Earlier
        // days are treated as Julian-calendar days, and b is the shifted day count either way.
        if (i >= 2299161) {
            int a = (int) ((i - 1867216.25) / 36524.25);
            b = i + 1 + a - (int) (a / 4.0);
        } else {
            b = i;
        }
        // c, d, e and g are the steps of the usual day-count to calendar conversion. d is a year
        // count, e the whole days in those years, and g a month index counted from March.
        c = b + 1524;
        d = (int) ((c - 122.1) / 365.25);
        e = (int) (365.25 * d);
        int g = (int) ((c - e) / 30.6001);
        double g1 = g;
        // dd is the day of the month, with f1 carried along as its fraction, because every other
        // term is a whole number.
        double dd = c - e - (int) (30.6001 * g1) + f1;
        int d2 = (int) dd;
        // The fraction becomes hours, then minutes, then seconds. For example, a jdate ending in
        // .7604 leaves f1 of .2604, so h is 6.25, h2 is 6 and min2 is 15, which gives 06:15 UTC.
        double h = 24 * (dd - d2);
        int h2 = (int) h;
        double min = (h - h2) * 60.0;
        double min1 = min - (int) min;
        int min2 = (int) min;
        int s = (int) (min1 * 60.0);
        // g counts months from March, so values up to 13 map to g-1 and 14 or 15 map to January or
        // February through g-13.
        if (g1 < 13.5) {
            dMonth = g - 1;
        } else {
            dMonth = g - 13;
        }
        // January and February belong to the following year in this count, so they take d-4715 and
        // every other month takes d-4716.
        if (dMonth > 2.5) {
            dYear = d - 4716;
        } else {
            dYear = d - 4715;
        }
        dDay = d2;
        dHour = h2;
        dMin = min2;
        dSec = s;
        // The fields are joined without padding, for example "Y-1-5 6:15:0". The parser below
        // reads unpadded numbers, and UTC is set so the string is read as a UTC instant.
        String dtStart = dYear + "-" + dMonth + "-" + dDay + " " + dHour + ":"
                + dMin + ":" + dSec;
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, date stays null and the format call below fails too, so the caller's
        // own handling decides what is shown.
        try {
            date = sdf.parse(dtStart);
        } catch (ParseException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        if (TimeZone.getDefault().equals(timeZoneId)) {
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        } else {
            sdf.setTimeZone(TimeZone.getDefault());
        }

        // Formatting in the chosen zone gives "year-MM-dd HH:mm:ss". The space split separates the
        // date from the time, and the dash split gives local year, month and day.
        String localTime = sdf.format(date);
        String[] sphStartEndSplit2 = localTime.split(" ");
        String[] sph_dateSplit = sphStartEndSplit2[0].split("-");
        int yearTemp= Integer.parseInt(sph_dateSplit[0]);
        int monthTemp = Integer.parseInt(sph_dateSplit[1]);
        int dayTemp = Integer.parseInt(sph_dateSplit[2]);

        // for correction of the time (Adding 24 hours) if the given day is ahead of the panchang day
        if(dayTemp>dayLimit || monthTemp >monthLimit|| yearTemp> yearLimit){
            String[] timeSplits = sphStartEndSplit2[1].split(":");
            String cHour = "";
            String cMin = "";
            // The hour is at least 24 on this branch, so it always has two digits. The minute is
            // padded below.
            final int chourTemp = 24 + Integer.parseInt(timeSplits[0]);
            final int cminTemp = Integer.parseInt(timeSplits[1]);
            if (chourTemp < 10) {
                cHour = "0" + chourTemp;
            } else {
                cHour = "" + chourTemp;
            }
            if (cminTemp < 10) {
                cMin = "0" + cminTemp;
            } else {
                cMin = "" + cminTemp;
            }
            return cHour + ":" + cMin;
        }else {
            // Same-day results return the local hour and minute padded to "HH:mm". The seconds are
            // dropped.
            String[] sphStartEndSplit1 = sphStartEndSplit2[1].split(":");
            String hr = "", m = "";
            final int hour = Integer.parseInt(sphStartEndSplit1[0]);
            final int min5 = Integer.parseInt(sphStartEndSplit1[1]);
            if (hour < 10) {
                hr = "0" + hour;
            } else {
                hr = "" + hour;
            }
            if (min5 < 10) {
                m = "0" + min5;
            } else {
                m = "" + min5;
            }
            return hr + ":" + m;
        }

    }

    // Converts .NET ticks (100 ns units since 0001-01-01) to a Date.
    public Date ticksToDate(long ticsTime) {
        // Subtracting the epoch tick count and dividing by 10,000 turns 100 ns ticks into
        // milliseconds. For example, epochTicks plus 864,000,000,000 gives 86,400,000 ms, one day
        // after the epoch.
        long tt = ticsTime - epochTicks;
        Date d = new Date((long) tt / 10000);
        return d;
    }

    /**
     * Shows in the popup the real time behind an extended hour. The record's date moves forward
     * one calendar day, and the hour drops by 24. For example, hour 25 and minute 7 give "<next
     * date> 01:07" in white, anchored at the tapped view.
     */
    public void showNextDayTime(TextView textView, int hour, int min) {
        Date d = ticksToDate(cellData.getGregorianDate());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar.add handles month and year rollover, so the last day of a month correctly
        // becomes the first of the next.
        c.add(Calendar.DATE, 1);
        d = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy");
        String date_ = sdf.format(d);
        // Callers pass only hours of 24 or more, so hour-24 stays within 0 to 23 and twoDigits
        // pads it.
        String backToTime = twoDigits(hour - 24)+":"+twoDigits(min);
        String timeText = date_ + " " + backToTime;
        SpannableString spannableString = new SpannableString(timeText);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);
        showPopupText(spannableString, textView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_popup);

        // The context field has to be set before any setter or the view lookups below use it.
        this.context = this;

        preferences = Preferences.getInstance(context);
        // The stored style replaces the default 1 before any upto label is built.
        formatStyle = preferences.getFormatStyle();
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText(getString(R.string.IDS_Menu_Today_Panchang));
        adView = (AdView) findViewById(R.id.ad_view);
        // Loads the top banner into ad_view, with the placement key passed to the shared base
        // class.
        loadBannerAd(context, adView, "M_TODAY_PAN_TOP");
        popupHelper = new PopupHelper(this);
        // The tracker and the popup are the same object, so showPopupText sends its text and its
        // show/dismiss calls to one place.
        tracker = popupHelper;
        AppUtils.sendScreenView(this, getString(R.string.IDS_Today_Panchang_SCREEN));
        Intent intent = getIntent();
        // Reads the day record and the time zone id from the launching intent. Everything below
        // dereferences cellData, so this activity must be started with the "cell_data" extra.
        if (intent != null) {
            cellData = (CAL) intent.getSerializableExtra("cell_data");
            Bundle b = intent.getExtras();
            this.timeZoneId = b.getString("tZ");
        }
        bottomMarginView = (View) findViewById(R.id.tooltip_bottom_margin);
        sunSignText = (TextView) findViewById(R.id.sunsign1_tv);
        pakshaText = (TextView) findViewById(R.id.paksha1_tv);
        locationText = (TextView) findViewById(R.id.popuplocation_tv);
        dayIconView = (ImageView) findViewById(R.id.day_icon_iv);
        monthNameText = (TextView) findViewById(R.id.popmonthname_tv);
        pakshaNameText = (TextView) findViewById(R.id.poppakhsha_tv);
        samvatYearText = (TextView) findViewById(R.id.popsamvat_tv);
        dateDayView = (TextView) findViewById(R.id.popdateDay_tv);
        monthYearText = (TextView) findViewById(R.id.popmonthYear_tv);
        moonSignText = (TextView) findViewById(R.id.moonsign1_tv);
        sunriseText = (TextView) findViewById(R.id.psunrise_tv);
        sunsetText = (TextView) findViewById(R.id.pSunset_tv);
        moonriseText = (TextView) findViewById(R.id.pmoonrise_tv);
        moonsetText = (TextView) findViewById(R.id.pmoonset_tv);
        tithiText = (TextView) findViewById(R.id.tithi2_tv);
        nakshatraText = (TextView) findViewById(R.id.nakshtra2_tv);
        firstKaranText = (TextView) findViewById(R.id.first_karan_tv);
        secondKaranText = (TextView) findViewById(R.id.second_karan_tv);
        skippedNkText = (TextView) findViewById(R.id.skipedNK_tv);
        yogaText = (TextView) findViewById(R.id.yoga2_tv);
        dayText = (TextView) findViewById(R.id.day2_tv);

        // These labels get their localised name plus ": " at run time, rather than text fixed in
        // the layout.
        TextView tv_sunrise = (TextView)findViewById(R.id.sunrise_tv);
        tv_sunrise.setText(getResources().getString(R.string.IDS_Menu_Sunrise) + ": ");
        TextView tv_sunset = (TextView) findViewById(R.id.sunset_tv);
        tv_sunset.setText(getResources().getString(R.string.IDS_Menu_Sunset) + ": ");
        TextView tv_moonrise = (TextView) findViewById(R.id.moonrice_tv);
        TextView tv_moonset = (TextView) findViewById(R.id.moonset_tv);
        tv_moonrise.setText(getResources().getString(R.string.IDS_Menu_Moonrise) + ": ");
        tv_moonset.setText(getResources().getString(R.string.IDS_Menu_Moonset) + ": ");

        samvatText = (TextView) findViewById(R.id.samvat1_tv);
        amantaText = (TextView) findViewById(R.id.amanta_tv);
        purmintaText = (TextView) findViewById(R.id.purminta_tv);
        dateDayText = (TextView) findViewById(R.id.popdateDay1_tv);
        dateDayAltText = (TextView) findViewById(R.id.popdateDay_tv1);
        abhijitStartText = (TextView) findViewById(R.id.abhijitST_tv);
        abhijitEndText = (TextView) findViewById(R.id.abhijitET_tv);
        gulikaStartText = (TextView) findViewById(R.id.Gulikai_KalamST_tv);
        gulikaEndText = (TextView) findViewById(R.id.Gulikai_KalamET_tv);
        rahuStartText = (TextView) findViewById(R.id.Rahu_KalamST_tv);
        rahuEndText = (TextView) findViewById(R.id.Rahu_KalamET_tv);
        yamagandaStartText = (TextView) findViewById(R.id.YamagandaST_tv);
        yamagandaEndText = (TextView) findViewById(R.id.YamagandaET_tv);
        skippedTithiText = (TextView) findViewById(R.id.skippedTithi_tv);
        skippedYogaText = (TextView) findViewById(R.id.skipped_yoga_tv);
        skippedKaranText = (TextView) findViewById(R.id.skipped_karan_tv);
        popLayout = (LinearLayout) findViewById(R.id.pop_parent_layout);
        amritLayout = (LinearLayout) findViewById(R.id.amrit_parent_layout);
        varjyamLayout = (LinearLayout) findViewById(R.id.vk_parent_layout);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        secondLineLayout = (LinearLayout) findViewById(R.id.lineasr_second);
        fourthLineLayout = (LinearLayout) findViewById(R.id.linear_four);
        seventhLineLayout = (LinearLayout) findViewById(R.id.lineasr_seven);
        tenthLineLayout = (LinearLayout) findViewById(R.id.lineasr_ten);

        // Shows the stored city and country, joined by a comma.
        locationText.setText(preferences.getString("city") + ", " + preferences.getString("country"));

        // These limits must be set before the first julianToDateTime call below, because that
        // method compares every converted date against them. The date is formatted in the device's
        // default zone.
        Date dd = ticksToDate(cellData.getGregorianDate());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = format.format(dd);
        String[] myDate_Month_Split = strDate.split("-");
        yearLimit = Integer.parseInt(myDate_Month_Split[0].trim());
        monthLimit = Integer.parseInt(myDate_Month_Split[1].trim());
        dayLimit = Integer.parseInt(myDate_Month_Split[2].trim());

        // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so index 0 is the weekday
        // abbreviation and index 1 the month abbreviation, both used below for localised names.
        String[] dateSplit = dd.toString().split("\\s");

        // amavasya and purnima days & 15 day will be calculated
        int sthiti = cellData.getSthiti();
        if (cellData.getTithiName().equalsIgnoreCase(context.getString(R.string.amavasya)))
            dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m30));
        else if (cellData.getTithiName().equalsIgnoreCase(context.getString(R.string.purnima)))
            dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m15));
        else {
            if (sthiti == 15)
                dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m15));
            else if (sthiti == 30)
                dayIconView.setImageDrawable(getResources().getDrawable(R.drawable.m30));
            else
                dayIconView.setImageDrawable(loadDrawable("m"+cellData.getTithi()));
        }

        // getDate returns the day of the month, which is used for the suffix text.
        int date = dd.getDate();
        monthNameText.setText(cellData.getPurnimantaMonthName() + "");
        // The paksha value is compared with the shukla_pk string. Any other value, including the
        // krishna one, shows the krishna text in both views.
        if (cellData.getPaksha().equals(context.getString(R.string.shukla_pk))) {
            pakshaNameText.setText(getString(R.string.shukla) + ", " + cellData.getTithiName());
            pakshaText.setText(getString(R.string.shukla));
        } else {
            pakshaNameText.setText(getString(R.string.krishna) + ", " + cellData.getTithiName());
            pakshaText.setText(getString(R.string.krishna));
        }
        samvatYearText.setText(cellData.getSamvatYear() + " " + cellData.getSamvatName());


        int screenHeight = ScreenMetrics.getInstance(context).getHeight();

        // The text size is 2.4% of the screen height. For example, a 2000 px screen asks
        // fitTextSize for about 48 px for this typeface.
        dateDayAltText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateDayAltText.getTypeface(), (float) (screenHeight * 2.4 / 100.0)));

        String strDateValue = dd + "";
        // Fills the shared application context if it is not yet set, before the AppUtils name
        // lookups that follow use it.
        if (AppUtils.appContext == null)
            AppUtils.appContext = context.getApplicationContext();
        try {
            dateDayText.setText(AppUtils.getFullMonthName(context, dateSplit[1]));
        } catch(Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        AppUtils.setDaySuffix(context, date, dateDayView, dateDayAltText);
        // The substring from the last space keeps the year with its leading space, and the
        // localised full weekday name is appended in brackets, giving " yyyy (weekday)".
        monthYearText.setText(strDateValue.substring(strDateValue.lastIndexOf(' '), strDateValue.length()) + " (" + AppUtils.getWeekdayFullName(context, dateSplit[0]) + ")");
        sunSignText.setText(cellData.getSunsignName() + "");

        // Both branches call the setter. A zero value leads to the no_moon_rise text inside
        // setMoonriseTimes.
        double moonriseDouble = cellData.getMoonrise();
        if (moonriseDouble != 0) {
            setMoonriseTimes(moonriseDouble);

        } else {
            setMoonriseTimes(0);
        }

        // A zero moonset is not passed on, so the moonset view keeps its layout text.
        double moonsetDouble = cellData.getMoonset();
        if (moonsetDouble != 0) {
            setMoonsetTimes(moonsetDouble);
        }

        double sunriseDouble = cellData.getSunrise();
        if (sunriseDouble != 0) {
            // Sunrise and sunset show the converted string as plain text with no next-day link, so
            // a late value appears as an extended hour such as "24:10".
            sunriseText.setText(julianToDateTime(sunriseDouble) + "");
        }

        double sunsetDouble = cellData.getSunset();
        if (sunsetDouble != 0) {
            sunsetText.setText(julianToDateTime(sunsetDouble) + "");
        }

        // Each main element is filled only when its number is non-zero. Otherwise the view keeps
        // the text from the layout.
        if (cellData.getTithi() != 0) {
            setTithiTimes(cellData.getTithiName(), cellData.getTithiEndTime());
        }

        // Each optional second line is made visible only when its id is non-zero and is otherwise
        // hidden with GONE. The cleanup loop below depends on this visibility.
        if(cellData.getSthiti() != 0){
            secondLineLayout.setVisibility(View.VISIBLE);
            setSkippedTithiTimes(cellData.getSthitiName(), cellData.getSthitiEndTime());
        }else {
            secondLineLayout.setVisibility(View.GONE);
        }

        if (cellData.getNakshatra() != 0) {
            setNakshatraTimes(cellData.getNakshatraLabel(), cellData.getNakshatraEndTime());
        }

        if( cellData.getNakshatraId()!= 0){
            fourthLineLayout.setVisibility(View.VISIBLE);
            setSkippedNkTimes(cellData.getNakshatraName(), cellData.getSunNakshatraEndTime());
        }else{
            fourthLineLayout.setVisibility(View.GONE);
        }

        if (cellData.getYogaId() != 0) {
            setYogaTimes(cellData.getYogaName(), cellData.getYogaEndTime());
        }

        if( cellData.getSunYoga()!= 0){
            tenthLineLayout.setVisibility(View.VISIBLE);
            setSkippedYogaTimes(cellData.getSunYogaName(), cellData.getSunYogaEndTime());
        }else{
            tenthLineLayout.setVisibility(View.GONE);
        }

        if (cellData.getKarana() != 0) {
            setFirstKaranTimes(cellData.getKaranaName(), cellData.getKaranaEndTime());
        }

        // Unlike the other kalam periods, a null Rahu period gets no none text here.
        RahuKalam rahukalam = cellData.getRahuKalam();
        if(rahukalam != null){
            setRahuTimes(rahukalam);
        }

        if (cellData.getSukarma() != 0) {
            setSecondKaranTimes(cellData.getSukarmaName(), cellData.getSukarmaEndTime());
        }

        if(cellData.getSankrantiId()!=0){
            seventhLineLayout.setVisibility(View.VISIBLE);
            setSkippedKaranTimes(cellData.getSankrantiName(), cellData.getSunSukarmaEndTime());
        }else{
            seventhLineLayout.setVisibility(View.GONE);
        }

        // A zero moon sign leaves the layout text.
        if (cellData.getMoonsign() != 0) {
            moonSignText.setText(cellData.getMoonsignName());
        }

        // Display Details Popup
        dayText.setText(AppUtils.getWeekdayFullName(context, dateSplit[0]));
        samvatText.setText(cellData.getSamvatYear() + " " + cellData.getSamvatName());
        purmintaText.setText(cellData.getPurnimantaMonthName());
        amantaText.setText(cellData.getAmantaMonthName());

        // The child count is read once. As children are removed, later indexes can run past the
        // end, where getChildAt returns null and the null check skips them.
        int childCount = containerLayout.getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            LinearLayout view = (LinearLayout) containerLayout.getChildAt(i);

            if(view != null && view.getVisibility() != View.VISIBLE)
            {
                containerLayout.removeViewAt(i);
            }
        }

        // This loop re-reads the child count after the removals. Even positions get white and odd
        // positions gray, so the shown rows alternate from the top.
        for(int i = 0; i < containerLayout.getChildCount(); i++)
        {
            LinearLayout view = (LinearLayout) containerLayout.getChildAt(i);
            if ( i % 2 == 0)
            {
                view.setBackgroundColor(getResources().getColor(R.color.color_white));
            }else {
                view.setBackgroundColor(getResources().getColor(R.color.detail_row_graycolor));
            }
        }


        // A null list builds the same single none row that the setter builds for an empty list.
        List<DurmuhurthamsKalam> durmuhurthams = cellData.getDurmuhurthamsKalams();
        if(durmuhurthams != null)
        {
           setDurmuhurthamsTimes(durmuhurthams);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View childView = inflater.inflate(R.layout.details_child_layout, popLayout, false);
            popLayout.removeAllViews();
            TextView durmuhurthamStartTime = ((TextView) childView.findViewById(R.id.startTime_tv));
            TextView durmuhurthamEndTime = ((TextView) childView.findViewById(R.id.endTime_tv));
            durmuhurthamStartTime.setText(this.context.getString(R.string.none));
            durmuhurthamEndTime.setText(this.context.getString(R.string.none));
            popLayout.addView(childView);
        }

        // Details Amrit Timings
        List<AmritKalam> amritKalams = cellData.getAmritKalams();
        if(amritKalams != null) {
            try {
                setAmritTimes(amritKalams);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View amritChildView = inflater.inflate(R.layout.details_child_layout, amritLayout, false);
            amritLayout.removeAllViews();
            TextView amritStartTime = ((TextView) amritChildView.findViewById(R.id.startTime_tv));
            TextView amritEndTime = ((TextView) amritChildView.findViewById(R.id.endTime_tv));
            amritStartTime.setText(this.context.getString(R.string.none));
            amritEndTime.setText(this.context.getString(R.string.none));
            amritLayout.addView(amritChildView);
        }

        // Details Abhijit Timings
        AbhijitMahurat abhijitMahurat = cellData.getAbhijitMahurat();
        if(abhijitMahurat != null)
        {
            setAbhijitTimes(abhijitMahurat);

        }else{
            abhijitStartText.setText(this.context.getString(R.string.none));
            abhijitEndText.setText(this.context.getString(R.string.none));
        }

        // A null varjyam list gets a none row built inline, the same way the setter handles an
        // empty list.
        List<Varjyam> varjyams = cellData.getVarjyams();
        if(varjyams != null){
        setVarjyamTimes(varjyams);
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View vjChildView = inflater.inflate(R.layout.details_child_layout, varjyamLayout, false);
            varjyamLayout.removeAllViews();
            TextView varjyamStartTime = ((TextView) vjChildView.findViewById(R.id.startTime_tv));
            TextView varjyamEndTime = ((TextView) vjChildView.findViewById(R.id.endTime_tv));
            varjyamStartTime.setText(this.context.getString(R.string.none));
            varjyamEndTime.setText(this.context.getString(R.string.none));
            varjyamLayout.addView(vjChildView);
        }

        // Details Gulika Timings
        GulikaKalam gulikaKalam = cellData.getGulikaKalam();
        if(gulikaKalam != null)
        {
           setGulikaTimes(gulikaKalam);
        }
        else {

            gulikaStartText.setText(this.context.getString(R.string.none));
            gulikaEndText.setText(this.context.getString(R.string.none));
        }

        // Details Yamaganda Timings
        YamaGandamKalam yamaGandamKalam = cellData.getYamaGandamKalam();
        if(yamaGandamKalam != null)
        {
            setYamaGandaTimes(yamaGandamKalam);
        }else {
            yamagandaStartText.setText(this.context.getString(R.string.none));
            yamagandaEndText.setText(this.context.getString(R.string.none));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // The language is applied after super.onResume, so it runs each time the activity comes
        // back to the foreground.
        AppUtils.applyLanguage(this);
    }
}
