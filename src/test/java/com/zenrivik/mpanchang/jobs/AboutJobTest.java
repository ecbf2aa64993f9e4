/*
 * Walks from Home's drawer to the about screen and each page it opens. Browser links are checked
 * by their address and by a real HTTP fetch, in-app pages by what their WebView loads, and the
 * developer apps screen by which button it shows for an installed or missing package.
 */
package com.zenrivik.mpanchang.jobs;

import static com.zenrivik.mpanchang.jobs.HoroscopeJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AboutZenrivik;
import com.zenrivik.mpanchang.activity.Aboutus;
import com.zenrivik.mpanchang.activity.FAQActivity;
import com.zenrivik.mpanchang.activity.MPancDetailActivity;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** The about screen, from Home's drawer, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    /** Taps a row that hands a page to the browser; returns the address after checking that it answers. */
    private static String browse(Activity screen, int row) throws Exception {
        // The click must start an ACTION_VIEW intent; getNextStartedActivity removes it from the
        // shadow's queue, so each call sees only its own tap.
        screen.findViewById(row).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The address is really opened and must answer 200; passing it as the assertion message
        // makes a failure name the address.
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(view.getDataString(), 200, page.getResponseCode());
        page.disconnect();
        return view.getDataString();
    }

    @Test
    public void aboutScreenOpensItsPages() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("LOGIN_STAT", true);
        // LOGIN_STAT makes launch open Home, whose drawer holds the about row; tap is the helper
        // from HoroscopeJobTest.
        Activity about = tap(AppDriver.launch(), R.id.about_app);
        assertEquals(MPancDetailActivity.class, about.getClass());
        assertTrue(AppDriver.visibleTexts(about).contains("Version 1.9.27"));

        // the video link of the price list, not the app's fallback
        assertEquals(AppConstants.appVideoUrl + "?from=price_list", browse(about, R.id.lay_app_vdo));
        // The website row opens baseUrl exactly, with nothing appended.
        assertEquals(AppConstants.baseUrl, browse(about, R.id.lay_website));
        // The privacy address is a fixed path built on HOST, not on baseUrl.
        assertEquals(AppConstants.HOST + "content/app-policy.html", browse(about, R.id.lay_privacy));

        Activity faq = tap(about, R.id.lay_faq);
        assertEquals(FAQActivity.class, faq.getClass());
        // The FAQ stays in the app: its WebView loads faqUrl instead of handing the address to a
        // browser.
        assertEquals(AppConstants.faqUrl, shadowOf((WebView) faq.findViewById(R.id.faqwebView)).getLastLoadedUrl());

        Activity us = tap(about, R.id.lay_about_mpanchang);
        assertEquals(Aboutus.class, us.getClass());
        assertTrue(AppDriver.visibleTexts(us).contains("Version 1.9.27"));
        // The about-us text is loaded into the WebView as data, so the check is that the loaded
        // string contains the about_us_content resource.
        assertTrue(shadowOf((WebView) us.findViewById(R.id.webview1)).getLastLoadData().data
                .contains(us.getString(R.string.about_us_content)));

        Activity developer = tap(about, R.id.lay_app_zenrivik);
        assertEquals(AboutZenrivik.class, developer.getClass());
        // none of the promoted apps is installed: each offers its store page
        assertEquals(View.VISIBLE, developer.findViewById(R.id.clean_btn).getVisibility());
        assertEquals(View.GONE, developer.findViewById(R.id.clean_btn1).getVisibility());
        // startsWith allows extra query parameters after the package id.
        assertTrue(browse(developer, R.id.clean_btn).startsWith(AppConstants.storeUrl + "store/apps/details?id=com.zenrivik.cleanupmaster"));

        // once the cleaner from that store page is installed, the screen offers to open it
        PackageInfo cleaner = new PackageInfo();
        cleaner.packageName = "com.zenrivik.cleanupmaster";
        // Installing through the shadow package manager is what the screen's installed-package
        // lookup sees.
        shadowOf(developer.getPackageManager()).installPackage(cleaner);
        // A fresh instance is opened so that the installed-package check runs again when the
        // screen is created; the old instance is not re-checked.
        Activity back = Steps.open(new Intent(developer, AboutZenrivik.class));
        assertEquals(View.GONE, back.findViewById(R.id.clean_btn).getVisibility());
        assertEquals(View.VISIBLE, back.findViewById(R.id.clean_btn1).getVisibility());
    }
}
