/*
 * Holds one shared set of inputs: title texts, a date and time split into numeric parts plus
 * display strings, a weekday, and a latitude and longitude pair. getInstance creates one object on
 * first use and hands back that same object afterwards, so a setter called anywhere is seen by
 * every later getter. Numbers start at 0 and strings at null until set.
 */
package com.zenrivik.mpanchang.model.common;

import java.io.Serializable;

/**
 * Singleton basic data model
 */

public class BasicModel implements Serializable {

    private String title, subtitle, dateText, timeText;

    private int year, month, day;

    private int hour, minute, second, weekday;

    /**
     * Stored as given; no range is enforced on either coordinate.
     */
    private double latitude, longitude;

    /**
     * Because it is static, it is shared across the process and is not part of an instance's
     * serialized state.
     */
    private static BasicModel instance;

    /**
     * Creates the object on the first call and returns that same object on each later call;
     * objects made with new BasicModel() are separate and are not seen through this method.
     */
    public static BasicModel getInstance() {
        if (instance == null) {
            instance = new BasicModel();
        }

        return instance;
    }

    public String getDateText() {
        return dateText;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getYear() {
        return year;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMonth() {
        return month;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getDay() {
        return day;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getWeekday() {
        return weekday;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
