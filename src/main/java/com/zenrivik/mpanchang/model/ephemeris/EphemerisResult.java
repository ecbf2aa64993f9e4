/*
 * Middle Gson level: EC fills errorCode and RV fills EphemerisDetails. errorCode is a boxed
 * Integer, so unboxing it when EC is absent throws NullPointerException.
 */
package com.zenrivik.mpanchang.model.ephemeris;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EphemerisResult {

    @Expose
    @SerializedName("EC")
    private Integer errorCode;

    @Expose
    @SerializedName("RV")
    private EphemerisDetails result;

    public Integer getErrorCode() {
        return errorCode;
    }

    public EphemerisDetails getResult() {
        return result;
    }
}
