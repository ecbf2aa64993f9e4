/*
 * One planet entry in the position list. Gson maps each capitalised JSON key to a field, including
 * Nakshtra and NakshtraLord onto fields spelled nakshatra and nakshatraLord. Text and Double
 * fields both read as null when their key is missing.
 */
package com.zenrivik.mpanchang.model.kaalsarp;

import com.google.gson.annotations.SerializedName;

public class PlanetPosition {

    @SerializedName("Nakshtra")
    private String nakshatra;

    @SerializedName("Degree")
    private Double degree;

    @SerializedName("NakshtraLord")
    private String nakshatraLord;

    @SerializedName("Padam")
    private String padam;

    @SerializedName("Longitude")
    private Double longitude;

    @SerializedName("Speed")
    private Double speed;

    @SerializedName("Sign")
    private String sign;

    public String getNakshatra() {
        return nakshatra;
    }

    public String getNakshatraLord() {
        return nakshatraLord;
    }

    public String getPadam() {
        return padam;
    }

    public String getSign() {
        return sign;
    }

    /**
     * This and the other Double getters return boxed values, so check for null before unboxing.
     */
    public Double getDegree() {
        return degree;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getSpeed() {
        return speed;
    }
}
