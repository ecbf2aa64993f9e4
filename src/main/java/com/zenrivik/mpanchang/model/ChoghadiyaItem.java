package com.zenrivik.mpanchang.model;

/**
 * One Choghadiya period as read from a DayChoghadiya/NightChoghadiya entry of GetChoghadiya:
 * name from "Choghadiya", times as the server sends them, "Vela" (empty when none) and "isGood"
 * (1, 2 or 3 pick the row colour).
 */
public class ChoghadiyaItem {
    private String name, startTime, endTime, vela;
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

    public String getVela() {
        return vela;
    }

    public void setVela(String vela) {
        this.vela = vela;
    }

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }
}
