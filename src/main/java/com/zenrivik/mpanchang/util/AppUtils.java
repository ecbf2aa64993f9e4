/*
 * Shared static helpers for the app's screens: applying the stored language to resources, sending
 * analytics events and screen views, checking connectivity, formatting days, months and weekdays,
 * comparing dates, and loading a full-screen ad. Several static fields hold state that the methods
 * share. The stored preferences object is created lazily, and the application context is recorded
 * by the connectivity and day-suffix helpers. The ad loader reads that context, so one of those
 * helpers must run before the first ad load. The alias methods at the end only forward to the
 * helpers above.
 */
package com.zenrivik.mpanchang.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.LocationModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Used only through static members; no instance state exists.
 */
public class AppUtils {

    private static boolean debugEnabled = false;

    /**
     * Shared mutable list visible to every caller; nothing here synchronizes access to it.
     */
    public static ArrayList<LocationModel> locationList = new ArrayList<>();
    public static String lastMessage;
    /**
     * Created lazily by the first helper that needs stored settings and reused by all later calls.
     */
    public static Preferences settingsStore;
    public static boolean fullAdShown;
    public static int dayCount;
    /**
     * Written by the connectivity and day-suffix helpers; the ad loader and its click callback
     * read it, so it must be set before they run.
     */
    public static Context appContext;
    /**
     * A single ad object shared across the app; it is created once and reloaded after each close.
     */
    public static InterstitialAd fullScreenAd;

    /**
     * Applies the stored language to the given context's resources and to the JVM default locale.
     * The result depends only on the stored value, not on the device setting.
     */
    public static void applyLanguage(Context context) {

        if (settingsStore == null)
            settingsStore = Preferences.getInstance(context);

        String language = settingsStore.getString("LANGUAGE_CONSTANT");
        Configuration config = context.getResources().getConfiguration();

        Locale locale;
        // With no language stored yet, "en" is saved for later runs, but this run uses the empty
        // locale rather than English.
        if (language == null) {
            settingsStore.putString("LANGUAGE_CONSTANT", "en");
            locale = new Locale("");
        } else if (language.equalsIgnoreCase("hi")) {
            locale = new Locale("hi");
        } else {
            locale = new Locale("en");
        }
        Locale.setDefault(locale);
        config.locale = locale;
        // Updating the configuration makes later resource lookups on this context use the chosen
        // locale.
        context.getResources().updateConfiguration(
                config, context.getResources().getDisplayMetrics());
    }

    public static void sendEvent(Context context, String category, String action) {
        Astromux application = Astromux.getInstance();
        Tracker tracker = application.getTracker();

        // Concatenating with "" turns a null category or action into the text "null" instead of
        // failing.
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("" + category)
                        .setAction("" + action)
                        .build()
        );
    }

    public static void sendEventDetailed(Context context, String category, String action, String label) {
        Astromux application = Astromux.getInstance();
        Tracker tracker = application.getTracker();

        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("" + category)
                        .setAction("" + action)
                        .setLabel("" + label)
                        .build()
        );
    }

    public static void sendScreenView(Context context, String name) {
        try {
            // The context must be an AppCompatActivity whose application is the app class;
            // otherwise the cast throws and the catch below prints the error, so no hit is sent.
            Astromux application = (Astromux) ((android.support.v7.app.AppCompatActivity) context).getApplication();

            Tracker tracker = application.getTracker();

            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // Records the application context as a side effect; the ad loader depends on it.
        AppUtils.appContext = context.getApplicationContext();
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            @SuppressWarnings("deprecation")
            NetworkInfo[] intArray = cm.getAllNetworkInfo();

            if (intArray != null) {
                for (int counter = 0; counter < intArray.length; counter++) {
                    if (intArray[counter].getState() == NetworkInfo.State.CONNECTED) {
                        status = true;
                        break;
                    }
                }
            }
        }
        return status;
    }

    public static String md5(final String input) {
        try {
            // Hashes the string's bytes in the platform default charset and builds the result by
            // appending each digest byte in hexadecimal.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (byte b : digest) {
                result.append(Integer.toHexString(0xFF & b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
        // Reached only when MD5 is unavailable; the input is then returned unchanged, and a null
        // input becomes "null".
        return "" + input;
    }


    /**
     * Writes the day number followed by a space into dayText, then an English ordinal suffix into
     * suffixText. For example, day 22 gives "22 " and "nd ". When the stored language is Hindi,
     * the method returns early and suffixText keeps whatever it showed before.
     */
    public static void setDaySuffix(Context context, int day, TextView dayText, TextView suffixText) {
        appContext = context.getApplicationContext();

        if (settingsStore == null)
            settingsStore = Preferences.getInstance(appContext);

        switch (day) {
            case 1:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("st ");
                break;
            case 2:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("nd ");
                break;
            case 3:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("rd ");
                break;
            case 21:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("st ");
                break;
            case 22:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("nd ");
                break;
            case 23:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("rd ");
                break;
            case 31:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("st ");
                break;
            // Every day not listed above gets "th ", including 11, 12 and 13, which have their own
            // cases in neither list.
            default:
                dayText.setText((day) + " ");
                if (settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
                    return;
                }
                suffixText.setText("th ");
                break;
        }
    }

    /**
     * Returns the English suffix for the day alone, such as "rd " for 23. Like the setter, it also
     * records the application context and creates the preferences object if needed.
     */
    public static String getDaySuffix(Context context, int day) {
        appContext = context.getApplicationContext();

        if (settingsStore == null)
            settingsStore = Preferences.getInstance(appContext);

        // The language is looked up, but every language gets the same suffix
        switch (day) {
            case 1:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "st ";
            case 2:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "nd ";
            case 3:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "rd ";
            case 21:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "st ";
            case 22:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "nd ";
            case 23:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "rd ";
            case 31:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "st ";
            default:
                settingsStore.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi");
                return "th ";
        }
    }

    /**
     * Returns true when the given date lies strictly between a fixed start date and two days from
     * now. fromMonth goes straight into Calendar.MONTH, so it is zero-based.
     */
    public static boolean isInAllowedWindow(int fromYear, int fromMonth, int fromDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        Date endDate = calendar.getTime();
        // The start date and the parameter date are set on the same calendar, so all three dates
        // share the current time of day, and only the date fields decide the comparison.
        calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, 2017);
        calendar.set(Calendar.MONTH, 6 - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 20);
        Date startDate = calendar.getTime();

        //Set the parameter dates.
        calendar.set(Calendar.YEAR, fromYear);
        calendar.set(Calendar.MONTH, fromMonth);
        calendar.set(Calendar.DAY_OF_MONTH, fromDay);
        Date paramDate = calendar.getTime();
        return (paramDate.after(startDate) && paramDate.before(endDate));
    }

    /**
     * The time fields are zeroed first and stay zeroed when the parameter date is set, so the
     * comparison is date only. The result is true when the given date is today or earlier, and
     * fromMonth is zero-based.
     */
    public static boolean isTodayOrAfter(int fromYear, int fromMonth, int fromDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        calendar.getTimeInMillis();

        //Set the parameter dates.
        calendar.set(Calendar.YEAR, fromYear);
        calendar.set(Calendar.MONTH, fromMonth);
        calendar.set(Calendar.DAY_OF_MONTH, fromDay);
        Date paramDate = calendar.getTime();

        // Date.compareTo returns 0 when the dates are equal and 1 when today is later, so a date
        // after today gives -1 and false.
        int result1 = today.compareTo(paramDate);

        if (result1 == 0)
            return true;

        return (result1 == 1);
    }

    public static void logIfEnabled(String tag, String message) {
        // Logging is switched off; the flag is read but nothing is written
        if (!AppConstants.isEnabled) {
        }
    }

    /**
     * Pads values below ten with one leading zero, so 5 becomes "05" while 12 stays "12".
     */
    public static String toTwoDigits(int value) {
        if (value >= 10) {
            return Integer.toString(value);
        } else {
            return String.format("0%s", Integer.toString(value));
        }
    }

    /**
     * A single replaceAll can leave pairs behind: three spaces become two. The loop repeats until
     * no double space remains, and trim then strips spaces and control characters at both ends.
     */
    public static String removeExtraSpaces(String text) {
        // Collapse runs of spaces into single spaces
        while (text.indexOf("  ") >= 0) {
            text = text.replaceAll("  ", " ");
        }
        return text.trim();
    }

    /**
     * Maps a three-letter month abbreviation, in any case, to the localized full name from the
     * month_full_name array. For example, "JAN" gives element 0. An unknown abbreviation returns
     * "", and an exception while reading the array also leaves "".
     */
    public static String getFullMonthName(Context context, String name) {

        String abbrName = name.toLowerCase();
        String tempName = "";
        try {
            String[] monthsArray = context.getResources().getStringArray(R.array.month_full_name);

            switch (abbrName) {
                case "jan":
                    tempName = monthsArray[0];
                    break;
                case "feb":
                    tempName = monthsArray[1];
                    break;
                case "mar":
                    tempName = monthsArray[2];
                    break;
                case "apr":
                    tempName = monthsArray[3];
                    break;
                case "may":
                    tempName = monthsArray[4];
                    break;
                case "jun":
                    tempName = monthsArray[5];
                    break;
                case "jul":
                    tempName = monthsArray[6];
                    break;
                case "aug":
                    tempName = monthsArray[7];
                    break;
                case "sep":
                    tempName = monthsArray[8];
                    break;
                case "oct":
                    tempName = monthsArray[9];
                    break;
                case "nov":
                    tempName = monthsArray[10];
                    break;
                case "dec":
                    tempName = monthsArray[11];
                    break;
                default:
                    return "";
            }
        } catch (Exception ex) {
        }
        return tempName;
    }

    /**
     * Same lookup for weekdays, starting with "sun" at element 0. Unlike the month helper, an
     * unknown abbreviation returns null, and exceptions are not caught.
     */
    public static String getWeekdayFullName(Context context, String name) {

        String abbrName = name.toLowerCase();

        String[] weekdayArray = context.getResources().getStringArray(R.array.week_full_name);
        switch (abbrName) {
            case "sun":
                return weekdayArray[0];
            case "mon":
                return weekdayArray[1];
            case "tue":
                return weekdayArray[2];
            case "wed":
                return weekdayArray[3];
            case "thu":
                return weekdayArray[4];
            case "fri":
                return weekdayArray[5];
            case "sat":
                return weekdayArray[6];
            default:
                return null;
        }
    }

    /**
     * A string counts as valid only if it is non-null, non-empty and fully matches Android's
     * built-in email pattern.
     */
    public static boolean isValidEmail(String email) {
        if (email != null && !TextUtils.isEmpty(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return true;
        else
            return false;
    }

    public static void hideKeyboard(Activity activity) {
        // Only hide the keyboard when a view has focus
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Uses the focused view's window token to close the soft keyboard; with nothing
            // focused there is nothing to hide.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses both strings as epoch values and returns the absolute difference between them,
     * whatever their order. For example, "5000" and "2000" give 3000. A null or negative input
     * returns 900000000 instead, and text that is not a number throws NumberFormatException.
     */
    public static long secondsBetween(String initial, String later) {
        if (initial == null || later == null)
            return 900000000;

        long initVal = Long.parseLong(initial);
        long laterVal = Long.parseLong(later);

        if (initVal < 0 || laterVal < 0)
            return 900000000;

        Date date1 = new Date(initVal);
        Date date2 = new Date(laterVal);

        long diff = initVal > laterVal ? date1.getTime() : date2.getTime();
        diff = diff - (initVal > laterVal ? date2.getTime() : date1.getTime());

        return TimeUnit.SECONDS.toSeconds(diff);
    }

    /**
     * Returns the default display's size in pixels as {width, height}, as reported by the window
     * manager.
     */
    public static int[] getScreenSize(Context c) {

        int width = 0;
        int height = 0;

        int result[] = new int[2];

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;

        result[0] = width;
        result[1] = height;

        return result;
    }

    /**
     * Takes a one-based month, so 1 reads element 0 of month_full_name and 12 reads element 11.
     */
    public static String getMonthName(Context context, int month) {
        String[] arr = context.getResources().getStringArray(R.array.month_full_name);
        ArrayList<String> monthArray = new ArrayList<>(Arrays.asList(arr));

        return monthArray.get(month > 0 ? month - 1 : 1);
    }


    /**
     * Needs appContext to be set before the first call, because that is where the ad object is
     * created. A load is requested only when no ad is already loaded.
     */
    public static void loadFullScreenAd() {

        if (fullScreenAd == null) {
            fullScreenAd = new InterstitialAd(appContext);
            fullScreenAd.setAdUnitId(appContext.getString(R.string.fullAd_id));
        }

        if (!fullScreenAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            fullScreenAd.loadAd(adRequest);
        }

        // The listener is replaced on every call, so only one set of callbacks is active at a
        // time.
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starts loading the next ad as soon as the shown one closes, so one is ready for
                // the next display.
                loadFullScreenAd();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Records each ad click as an analytics event, using the stored application
                // context.
                sendEventDetailed(AppUtils.appContext, "AD_FULL", "HINDU", "AD");
            }
        });

    }

    /**
     * Returns false for null, empty or whitespace-only text; anything else counts as not blank.
     */
    public static boolean isNotBlank(String someString) {
        if (someString == null) {
            return false;
        }
        if (someString.isEmpty()) {
            return false;
        }

        if (someString.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Matching is case-sensitive and needs the capitalized form: "Jan" gives 1, but "jan" or any
     * other text gives 0. A null argument throws from the string switch.
     */
    public static int monthNumberFromAbbr(String abbr) {
        int retVal = 0;
        switch (abbr) {
            case "Jan":
                retVal = 1;
                break;
            case "Feb":
                retVal = 2;
                break;
            case "Mar":
                retVal = 3;
                break;
            case "Apr":
                retVal = 4;
                break;
            case "May":
                retVal = 5;
                break;
            case "Jun":
                retVal = 6;
                break;
            case "Jul":
                retVal = 7;
                break;
            case "Aug":
                retVal = 8;
                break;
            case "Sep":
                retVal = 9;
                break;
            case "Oct":
                retVal = 10;
                break;
            case "Nov":
                retVal = 11;
                break;
            case "Dec":
                retVal = 12;
                break;
        }
        return retVal;
    }

    /**
     * Parses the month string as a number from 1 to 12 and maps the day into date ranges, each
     * returning an index from 0 to 11. For example, day 15 of month "1" gives 9, and day 23 of
     * month "8" gives 5. A date matching no range, such as a month outside 1 to 12, also returns
     * 0, the same as the range from March 20 to April 19.
     */
    public static int getSankrantiIndex(int day, String month) {
        int currMonth = Integer.parseInt(month);

        if ((currMonth == 12 && day >= 22 && day <= 31)
                || (currMonth == 1 && day >= 1 && day <= 19)) {
            return 9;
        } else if ((currMonth == 1 && day >= 20 && day <= 31)
                || (currMonth == 2 && day >= 1 && day <= 17)) {
            return 10;
        } else if ((currMonth == 2 && day >= 18 && day <= 29)
                || (currMonth == 3 && day >= 1 && day <= 19)) {
            return 11;
        } else if ((currMonth == 3 && day >= 20 && day <= 31)
                || (currMonth == 4 && day >= 1 && day <= 19)) {
            return 0;
        } else if ((currMonth == 4 && day >= 20 && day <= 30)
                || (currMonth == 5 && day >= 1 && day <= 20)) {
            return 1;
        } else if ((currMonth == 5 && day >= 21 && day <= 31)
                || (currMonth == 6 && day >= 1 && day <= 20)) {
            return 2;
        } else if ((currMonth == 6 && day >= 21 && day <= 30)
                || (currMonth == 7 && day >= 1 && day <= 22)) {
            return 3;
        } else if ((currMonth == 7 && day >= 23 && day <= 31)
                || (currMonth == 8 && day >= 1 && day <= 22)) {
            return 4;
        } else if ((currMonth == 8 && day >= 23 && day <= 31)) {
            return 5;
        } else if ((currMonth == 9 && day >= 1 && day <= 22)) {
            return 5;
        } else if ((currMonth == 9 && day >= 23 && day <= 30)
                || (currMonth == 10 && day >= 1 && day <= 22)) {
            return 6;
        } else if ((currMonth == 10 && day >= 23 && day <= 31)
                || (currMonth == 11 && day >= 1 && day <= 21)) {
            return 7;
        } else if ((currMonth == 11 && day >= 22 && day <= 30)
                || (currMonth == 12 && day >= 1 && day <= 21)) {
            return 8;
        }
        return 0;
    }

    // Other names under which the screens call the helpers above.

    public static String collapseSpaces(String text) {
        return removeExtraSpaces(text);
    }

    public static String encodeName(String name) {
        return removeExtraSpaces(name);
    }

    public static String formatName(String name) {
        return removeExtraSpaces(name);
    }

    public static String encrypt(String input) {
        // Returns the MD5 hex digest from md5, a one-way hash that cannot be turned back into the
        // input.
        return md5(input);
    }

    public static String toStorageKey(String input) {
        return md5(input);
    }

    public static boolean isValidName(String name) {
        // Passes when the name has at least one non-whitespace character; no other rule is
        // checked.
        return isNotBlank(name);
    }

    public static String padZero(int value) {
        return toTwoDigits(value);
    }

    public static String getDayName(Context context, String name) {
        return getWeekdayFullName(context, name);
    }

    public static String getLocalizedMonth(Context context, String name) {
        return getFullMonthName(context, name);
    }

    public static void setDateText(Context context, int day, TextView dayText, TextView suffixText) {
        setDaySuffix(context, day, dayText, suffixText);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Also records the application context, just as the underlying check does.
        return isNetworkConnected(context);
    }

    public static boolean isInternetAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        sendEventDetailed(context, category, action, label);
    }

    public static void writeLog(String tag, String message) {
        logIfEnabled(tag, message);
    }

    /** Re-applies the stored language, as screens do when they resume or navigate. */
    public static void refreshContext(Context context) {
        // Each of these entry points re-reads the stored language, so a language change takes
        // effect on the next screen that calls one of them.
        applyLanguage(context);
    }

    public static void prepareActivity(Context context) {
        applyLanguage(context);
    }

    public static void onActivityResume(Context context) {
        applyLanguage(context);
    }

    public static void onScreenResumed(Context context) {
        applyLanguage(context);
    }

    public static void setCurrentActivity(Context context) {
        applyLanguage(context);
    }
}
