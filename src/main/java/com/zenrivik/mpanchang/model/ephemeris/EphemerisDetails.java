/*
 * Gson target read from the RV key of EphemerisResult. The TZ key fills timezone as text and the
 * CAL key fills a CAL object; either stays null if absent.
 */
package com.zenrivik.mpanchang.model.ephemeris;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;

public class EphemerisDetails {

    @Expose
    @SerializedName("TZ")
    private String timezone;

    @Expose
    @SerializedName("CAL")
    private CAL calendar;

    public CAL getCalendar() {
        return calendar;
    }

    public String getTimezone() {
        return timezone;
    }
}
