/*
 * Mutable record of panchang values: weekday name, tithi and yoga numbers, a kshaya flag, moon
 * sign, a timestamp, a list of NamedValue events and a list of Long times. Setters store values as
 * given, and the getters that exist return them unchanged.
 */
package com.zenrivik.mpanchang.model.panchang;

import java.util.ArrayList;

public class PanchangDetails {

    /**
     * Static, so one value is shared by every PanchangDetails object instead of being held per
     * object.
     */
    public static boolean hasAdhik;

    private String weekdayName;
    private int tithiNumber;
    private boolean isKshaya;
    private ArrayList<NamedValue> events;
    private String moonSign;
    private int yogaNumber;
    private long timestamp;
    private ArrayList<Long> times;

    /**
     * Returns the stored list itself, so edits made through it change this object's times.
     */
    public ArrayList<Long> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Long> times) {
        this.times = times;
    }

    public void setTithiNumber(int tithiNumber) {
        this.tithiNumber = tithiNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public void setKshaya(boolean kshaya) {
        isKshaya = kshaya;
    }

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setYogaNumber(int yogaNumber) {
        this.yogaNumber = yogaNumber;
    }

    public void setMoonSign(String moonSign) {
        this.moonSign = moonSign;
    }

    public void setEvents(ArrayList<NamedValue> events) {
        this.events = events;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<NamedValue> getEvents() {
        return events;
    }

    public String getMoonSign() {
        return moonSign;
    }
}
