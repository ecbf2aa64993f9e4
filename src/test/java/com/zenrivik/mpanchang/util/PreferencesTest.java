package com.zenrivik.mpanchang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aValueWrittenThroughOneMethodIsReadThroughTheOthersUnderTheSameKey() {
        Preferences writer = new Preferences(context);
        Preferences reader = Preferences.getInstance(context);

        writer.putEncryptedString("PROFILE_ACCESS_TOKEN", "tok");
        assertEquals("tok", reader.getProfileString("PROFILE_ACCESS_TOKEN"));
        assertEquals("tok", reader.getStoredString("PROFILE_ACCESS_TOKEN"));

        // GEO_CODE is written as a number and as text, and read both ways
        writer.putLocationInt("GEO_CODE", 1277333);
        assertEquals("1277333", reader.getValue("GEO_CODE"));
        writer.putString("GEO_CODE", "1261481");
        assertEquals(1261481, reader.getGeoId("GEO_CODE"));

        writer.saveBoolean("from_noti", true);
        assertTrue(reader.isFlagSet("from_noti"));
        writer.putAdTime("LAST_FALCON_SHOW", 1700000000000L);
        assertEquals(1700000000000L, reader.getAdTime("LAST_FALCON_SHOW"));
        writer.putBasic("basic_lat", 18.52);
        assertEquals("18.52", reader.getBasicString("basic_lat"));

        // null removes the key: text reads null, numbers 0, flags false
        writer.putProfileInfo("PROFILE_DATE", null);
        writer.setValue("key_kundali", null);
        assertNull(reader.getObject("PROFILE_DATE"));
        assertEquals(0, reader.getInt("key_kundali"));
        assertFalse(reader.getBoolean("LOGIN_STAT"));
        assertFalse(reader.contains("LOGIN_STAT"));
        writer.put("LOGIN_STAT", false);
        assertTrue(reader.contains("LOGIN_STAT"));
    }

    @Test
    public void theLanguageGettersFollowTheStoredLanguage() {
        Preferences prefs = Preferences.getInstance(context);
        prefs.putLanguageString("LANGUAGE_CONSTANT", "hi");
        assertEquals(2, prefs.getLanguage());
        assertEquals(2, prefs.getLanguageCode());
        assertEquals("festdescriptionHindi", prefs.getEntryType());
        prefs.putString("LANGUAGE_CONSTANT", "en");
        assertEquals(1, prefs.getLanguageId());
        assertEquals(1, prefs.getFormatStyle());
        assertEquals("festdescription", prefs.getEntryType());
    }
}
