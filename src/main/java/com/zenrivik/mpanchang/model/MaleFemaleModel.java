/*
 * Serializable holder for one person's birth details: name, parents' names, birth place, time,
 * year and month, country, time zone and coordinates.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;

public class MaleFemaleModel implements Serializable {
    /**
     * Birth time and place are kept as text, so their format is whatever callers store.
     */
    private String name, birthPlace, birthTime, fatherName,motherName,country,timezone;
    /**
     * Year and month default to 0; nothing here checks their range or whether month counts from 0
     * or 1.
     */
    private int year,month;
    /**
     * Boxed Double, so coordinates stay null until set, and unboxing an unset getLatitude or
     * getLongitude result throws NullPointerException.
     */
    private Double latitude,longitude;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getName() {
        return name;
    }

    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public String getBirthTime() {
        return birthTime;
    }

}
