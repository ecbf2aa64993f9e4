package com.zenrivik.mpanchang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store: one SharedPreferences file (the default one, which also holds the
 * SAVE_LOCATION list). Every getter and setter takes the key, and all of them reach the same
 * entry, so a value can be written through one method and read through another, e.g.
 * putProfileString("PROFILE_ACCESS_TOKEN", t) and getString("PROFILE_ACCESS_TOKEN").
 *
 * Values are kept as text, so a key written as a number can be read as text and the other way
 * round (GEO_CODE and gid are written both ways). A missing key reads as null, 0 or false; so
 * does a number or flag that does not parse. Writing null removes the key.
 */
public class Preferences {

    private static Preferences instance;

    private final Context appContext;
    private final SharedPreferences store;

    public Preferences(Context context) {
        appContext = context.getApplicationContext();
        store = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** One instance per application; a new application (as in tests) gets a new one. */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new Preferences(context);
        return instance;
    }

    private void write(String key, Object value) {
        if (value == null)
            store.edit().remove(key).apply();
        else
            store.edit().putString(key, String.valueOf(value)).apply();
    }

    private String read(String key) {
        Object value = store.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    private long readLong(String key) {
        String value = read(key);
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int readInt(String key) {
        return (int) readLong(key);
    }

    private boolean readBoolean(String key) {
        return Boolean.parseBoolean(read(key));
    }

    // ---- text ----

    public String getString(String key) {
        return read(key);
    }

    public String getStoredString(String key) {
        return read(key);
    }

    public String getStoredValue(String key) {
        return read(key);
    }

    public String getSavedString(String key) {
        return read(key);
    }

    public String readString(String key) {
        return read(key);
    }

    public String getOptionalString(String key) {
        return read(key);
    }

    public String getStringValue(String key) {
        return read(key);
    }

    public String getValue(String key) {
        return read(key);
    }

    public String getProfile(String key) {
        return read(key);
    }

    public String getProfileString(String key) {
        return read(key);
    }

    public String getBasicString(String key) {
        return read(key);
    }

    public String getRateString(String key) {
        return read(key);
    }

    public String getLanguageString(String key) {
        return read(key);
    }

    public String getObject(String key) {
        return read(key);
    }

    public void putString(String key, String value) {
        write(key, value);
    }

    public void putStoredString(String key, String value) {
        write(key, value);
    }

    public void putCachedString(String key, Object value) {
        write(key, value);
    }

    public void putBasic(String key, Object value) {
        write(key, value);
    }

    public void putBasicString(String key, Object value) {
        write(key, value);
    }

    public void putProfile(String key, String value) {
        write(key, value);
    }

    public void putProfileString(String key, String value) {
        write(key, value);
    }

    public void putProfileInfo(String key, String value) {
        write(key, value);
    }

    /** Kept as given: the same keys are read back through the plain getters. */
    public void putEncryptedString(String key, String value) {
        write(key, value);
    }

    public void putSecureString(String key, String value) {
        write(key, value);
    }

    public void putPassword(String key, String value) {
        write(key, value);
    }

    public void putRateString(String key, String value) {
        write(key, value);
    }

    public void putLanguageString(String key, String value) {
        write(key, value);
    }

    public void putValue(String key, String value) {
        write(key, value);
    }

    public void put(String key, String value) {
        write(key, value);
    }

    public void setString(String key, String value) {
        write(key, value);
    }

    public void setValue(String key, String value) {
        write(key, value);
    }

    public void saveString(String key, String value) {
        write(key, value);
    }

    public void save(String key, String value) {
        write(key, value);
    }

    // ---- numbers ----

    public int getInt(String key) {
        return readInt(key);
    }

    public int getLocationInt(String key) {
        return readInt(key);
    }

    public int getLoginInt(String key) {
        return readInt(key);
    }

    public int getSelectionInt(String key) {
        return readInt(key);
    }

    public int getYearInt(String key) {
        return readInt(key);
    }

    public int getSavedYear(String key) {
        return readInt(key);
    }

    public int getGeoId(String key) {
        return readInt(key);
    }

    public long getAdTime(String key) {
        return readLong(key);
    }

    public long getUpdateTime(String key) {
        return readLong(key);
    }

    public void putInt(String key, int value) {
        write(key, value);
    }

    public void putLocationInt(String key, int value) {
        write(key, value);
    }

    public void putLoginInt(String key, int value) {
        write(key, value);
    }

    public void putSelectionInt(String key, int value) {
        write(key, value);
    }

    public void putYearInt(String key, int value) {
        write(key, value);
    }

    public void putAdTime(String key, long value) {
        write(key, value);
    }

    public void putUpdateTime(String key, long value) {
        write(key, value);
    }

    // ---- flags ----

    public boolean getBoolean(String key) {
        return readBoolean(key);
    }

    public boolean getRateBoolean(String key) {
        return readBoolean(key);
    }

    public boolean getVersionBoolean(String key) {
        return readBoolean(key);
    }

    public boolean isFlagSet(String key) {
        return readBoolean(key);
    }

    /** True when anything is stored under the key, whatever its value. */
    public boolean contains(String key) {
        return store.contains(key);
    }

    public void putBoolean(String key, boolean value) {
        write(key, value);
    }

    public void put(String key, boolean value) {
        write(key, value);
    }

    public void putProfileBoolean(String key, boolean value) {
        write(key, value);
    }

    public void putRateBoolean(String key, boolean value) {
        write(key, value);
    }

    public void putNotificationBoolean(String key, boolean value) {
        write(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        write(key, value);
    }

    public void setBoolean(String key, boolean value) {
        write(key, value);
    }

    public void setFlag(String key, boolean value) {
        write(key, value);
    }

    public void remove(String key) {
        write(key, null);
    }

    // ---- language (LANGUAGE_CONSTANT holds "hi" for Hindi, anything else is English) ----

    /** 2 for Hindi, 1 for English. */
    public int getLanguage() {
        return "hi".equalsIgnoreCase(read("LANGUAGE_CONSTANT")) ? 2 : 1;
    }

    public int getLanguageId() {
        return getLanguage();
    }

    public int getLanguageCode() {
        return getLanguage();
    }

    public int getLanguageTag() {
        return getLanguage();
    }

    /** Label layout of PopUplistAcativity: 1 is "Name upto hh:mm", 2 the Hindi order. */
    public int getFormatStyle() {
        return getLanguage();
    }

    /** The festival-description cache table of the current language. */
    public String getEntryType() {
        return getLanguage() == 2 ? "festdescriptionHindi" : "festdescription";
    }
}
