/*
 * Keeps the calendar type and language in one in-memory instance shared by the whole process;
 * nothing here saves them, so they reset when the process restarts.
 */
package com.zenrivik.mpanchang.model;

public class AppPreferences {
    private static AppPreferences instance;
    private String calendarType, language;

    private AppPreferences() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public String getCalendarType() {
        return language;
    }

    public void setCalendarType(String calendarType) {
        this.language = calendarType;
    }

    public String getLanguage() {
        return calendarType;
    }

    public void setLanguage(String language) {
        this.calendarType = language;
    }
}
