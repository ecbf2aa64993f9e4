package com.zenrivik.mpanchang.model;

/**
 * The "RV" part of a GetHora reply: GeoId, Location and the periods.
 */
public class HoraLocation {
    private int geoId;
    private String location;
    private HoraDay timings;

    public void setGeoId(int geoId) {
        this.geoId = geoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public HoraDay getTimings() {
        return timings;
    }

    public void setTimings(HoraDay timings) {
        this.timings = timings;
    }
}
