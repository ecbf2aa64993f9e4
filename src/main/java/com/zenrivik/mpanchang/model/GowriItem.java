package com.zenrivik.mpanchang.model;

/**
 * One Gowri Panchangam period: name from "GowriPanchangam", times as the server sends them and
 * "isGood". Unlike Choghadiya there is no Vela.
 */
public class GowriItem {
    private String name, startTime, endTime;
    private int isGood;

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

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }
}
