/*
 * Outermost Gson target; its one field takes the object under the
 * GetDayPanchangFromEphemeriesResult key, or null if that key is absent.
 */
package com.zenrivik.mpanchang.model.ephemeris;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EphemerisEnvelope {

    @Expose
    @SerializedName("GetDayPanchangFromEphemeriesResult")
    private EphemerisResult dayPanchang;

    public EphemerisResult getDayPanchang() {
        return dayPanchang;
    }
}
