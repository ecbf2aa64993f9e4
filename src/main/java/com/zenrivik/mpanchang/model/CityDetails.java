/*
 * Plain holder for one city's names, region, time zone name, ID and coordinates, filled through
 * setters.
 */
package com.zenrivik.mpanchang.model;

public class CityDetails {
    /**
     * The time zone is held only by name as a string; no numeric offset is stored here.
     */
    private String cityName,stateName,countryName,displayName,shortName,timezoneName,region;
    /**
     * Boxed Double, so coordinates are null until set, and unboxing an unset getLatitude or
     * getLongitude result into a double throws NullPointerException.
     */
    private Double latitude, longitude;
    private int cityId;

    public String getCityName() {
        return cityName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getTimezoneName() {
        return timezoneName;
    }

    /**
     * The parameter is named timezone but fills timezoneName, which getTimezoneName returns.
     */
    public void setTimezoneName(String timezone) {
        this.timezoneName = timezone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }
}
