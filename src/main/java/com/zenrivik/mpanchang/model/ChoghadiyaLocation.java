package com.zenrivik.mpanchang.model;

/**
 * The "RV" part of a GetChoghadiya reply: GeoId, Location and the periods.
 */
public class ChoghadiyaLocation {
    private int geoId;
    private String location;
    private MuhuratDay timings;

    public void setGeoId(int geoId) {
        this.geoId = geoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public MuhuratDay getTimings() {
        return timings;
    }

    public void setTimings(MuhuratDay timings) {
        this.timings = timings;
    }
}
