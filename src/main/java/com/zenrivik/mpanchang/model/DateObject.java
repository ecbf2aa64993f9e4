/*
 * Carries one displayed date through a Parcel. writeToParcel writes day, month, year and header,
 * and CREATOR rebuilds the object through the Parcel constructor, which reads them back in that
 * same order.
 */
package com.zenrivik.mpanchang.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The date shown on the muhurat and Rahu kaal screens: day, month (1-12), year and the header
 * text drawn above the timings. Parcelable so it survives in the saved instance state.
 */
public class DateObject implements Parcelable {
    private int day, month, year;
    private String header;

    /**
     * Leaves day, month and year at 0 and header null until the setters run.
     */
    public DateObject() {
    }

    /**
     * Reads by position, so this order must match writeToParcel exactly; reordering either side
     * would, for example, put the month value into day.
     */
    protected DateObject(Parcel in) {
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        header = in.readString();
    }

    /**
     * Parcelable requires this; it rebuilds a DateObject from a Parcel through the constructor
     * above.
     */
    public static final Creator<DateObject> CREATOR = new Creator<DateObject>() {
        @Override
        public DateObject createFromParcel(Parcel in) {
            return new DateObject(in);
        }

        @Override
        public DateObject[] newArray(int size) {
            return new DateObject[size];
        }
    };

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeString(header);
    }
}
