/*
 * Serializable record of a year, month and day plus an int named lunarDay. Each setter stores its
 * value and each getter returns it, with 0 for anything unset.
 */
package com.zenrivik.mpanchang.model.genderpredictor;

import java.io.Serializable;

/**
 * Class for used for Lunar Calender
 */
public class LunarCalenderClass implements Serializable {
    private int year;
    private int month;
    private int day;
    private int lunarDay;

    /**
     * Leaves every field at 0, so each object is filled through its setters.
     */
    public LunarCalenderClass() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(int lunarDay) {
        this.lunarDay = lunarDay;
    }

}
