package com.zenrivik.mpanchang.model;

/**
 * One Hora period: the planet name from "Hora" and the times as the server sends them.
 */
public class HoraItem {
    private String name, startTime, endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
