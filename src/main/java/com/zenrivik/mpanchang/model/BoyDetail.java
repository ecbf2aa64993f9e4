package com.zenrivik.mpanchang.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One person of a kundli match, handed to the match result screen as an Intent extra: name,
 * email, birth date, birth time, birth place and the chart string of the match reply ("Data").
 * The form screens write the details under other names (birthDate/DOB, birthTime/TOB,
 * city/birthplace, kundaliData) than the result screen reads them (dob, tob, place, chartData).
 */
public class BoyDetail implements Parcelable {
    private String name;
    private String email;
    private String dob;
    private String tob;
    private String place;
    private String chartData;

    public BoyDetail() {
    }

    protected BoyDetail(Parcel in) {
        name = in.readString();
        email = in.readString();
        dob = in.readString();
        tob = in.readString();
        place = in.readString();
        chartData = in.readString();
    }

    public static final Creator<BoyDetail> CREATOR = new Creator<BoyDetail>() {
        @Override
        public BoyDetail createFromParcel(Parcel in) {
            return new BoyDetail(in);
        }

        @Override
        public BoyDetail[] newArray(int size) {
            return new BoyDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(dob);
        dest.writeString(tob);
        dest.writeString(place);
        dest.writeString(chartData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setBirthDate(String dob) {
        this.dob = dob;
    }

    public void setDOB(String dob) {
        this.dob = dob;
    }

    public String getTob() {
        return tob;
    }

    public void setBirthTime(String tob) {
        this.tob = tob;
    }

    public void setTOB(String tob) {
        this.tob = tob;
    }

    public String getPlace() {
        return place;
    }

    public void setCity(String place) {
        this.place = place;
    }

    public void setBirthplace(String place) {
        this.place = place;
    }

    public String getChartData() {
        return chartData;
    }

    public void setKundaliData(String chartData) {
        this.chartData = chartData;
    }
}
