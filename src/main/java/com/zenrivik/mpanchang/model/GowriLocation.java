package com.zenrivik.mpanchang.model;

/**
 * The "RV" part of a GetGowriPanchangam reply: GeoId, Location and the periods.
 */
public class GowriLocation {
    private int geoId;
    private String location;
    private GowriDay timings;

    public void setGeoId(int geoId) {
        this.geoId = geoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public GowriDay getTimings() {
        return timings;
    }

    public void setTimings(GowriDay timings) {
        this.timings = timings;
    }
}
