/*
 * Drives the sign list in Hindi to the Leo facts page and checks that the HTML handed to the facts
 * screen's WebView holds decoded Devanagari text.
 */
package com.zenrivik.mpanchang.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZodiacSignResultActivityTest {

    @Test
    public void hindiFactsComeAsUtf16BytesAndAreShownDecoded() throws Exception {
        // The facts come from the local test server, which must be running before the click starts
        // the request.
        AppDriver.startServer();
        // The language is read from Preferences, so it is stored before the sign screen is built.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("LANGUAGE_CONSTANT", "hi");
        Activity signs = Robolectric.buildActivity(ZodiacSignActivity.class).setup().get();
        signs.findViewById(R.id.tv_leo).performClick();
        // Lets the pending request finish and its handler start the next screen before that intent
        // is fetched.
        AppDriver.settle();
        Intent next = shadowOf(signs).getNextStartedActivity();
        Activity facts = Robolectric.buildActivity(ZodiacSignResultActivity.class, next).setup().get();
        // getLastLoadData returns the string last passed to loadData, so this is the page after
        // the bytes were turned into text.
        String page = shadowOf((WebView) facts.findViewById(R.id.webview_sign)).getLastLoadData().data;
        assertTrue(page.contains("<h3>सिंह</h3>") && page.contains("अग्नि"));
    }
}
