package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

/**
 * Day and night Gowri Panchangam periods of one date, in server order.
 */
public class GowriDay {
    private ArrayList<GowriItem> dayList, nightList;

    public ArrayList<GowriItem> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<GowriItem> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<GowriItem> getNightList() {
        return nightList;
    }

    public void setNightList(ArrayList<GowriItem> nightList) {
        this.nightList = nightList;
    }
}
