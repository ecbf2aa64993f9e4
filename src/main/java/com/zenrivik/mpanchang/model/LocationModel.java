/*
 * Serializable location record whose identity is its integer geo code, since equals and hashCode
 * read only that code.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private String id,country,state,city;
    /**
     * Primitive doubles, so unset coordinates and offset read as 0.0.
     */
    private double latitude,longitude,offset;
    private String timezone;
    /**
     * Backs setGeoId and getGeoId and is the only value equality uses, so two models with code 5
     * but different cities or coordinates are equal and count as one entry in a HashSet.
     */
    private int code;

    public String getTimezone() {
        return timezone;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setGeoId(int code) {
        this.code = code;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getId() {
        return id;
    }
    @Override
    public boolean equals(Object object) {
        LocationModel locationModel = (LocationModel) object;
        return locationModel.getGeoId() == code;
    }

    /**
     * Returns the code itself, matching equals; changing the code of a model already used as a
     * hash key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public int getGeoId() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
