/*
 * Keeps one process-wide set of sunrise, sunset, moonrise and moonset times with the offset and
 * coordinates they belong to. A setter called by any code changes what every other reader gets,
 * and the values live only in memory.
 */
package com.zenrivik.mpanchang.model;

public class SunMoonTimes {
    private static SunMoonTimes instance;
    /**
     * Times are stored as the given strings; no format is parsed here.
     */
    private String sunrise, sunset, moonrise, moonset;
    /**
     * Defaults to 0 until setOffset runs.
     */
    private int offset;
    /**
     * Boxed Double, so coordinates are null until set.
     */
    private Double latitude, longitude;

    private SunMoonTimes() {
    }

    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static SunMoonTimes getInstance() {
        if (instance == null) {
            instance = new SunMoonTimes();
        }
        return instance;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public int getOffset() {
        return offset;
    }

    public void setSunrise(String selectedSunrise) {
        this.sunrise = selectedSunrise;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunset(String selectedSunset) {
        this.sunset = selectedSunset;
    }

    public String getSunset() {
        return sunset;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
