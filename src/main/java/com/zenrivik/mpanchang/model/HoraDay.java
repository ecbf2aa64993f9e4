package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

/**
 * Day and night Hora periods of one date, in server order.
 */
public class HoraDay {
    private ArrayList<HoraItem> dayList, nightList;

    public ArrayList<HoraItem> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<HoraItem> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<HoraItem> getNightList() {
        return nightList;
    }

    public void setNightList(ArrayList<HoraItem> nightList) {
        this.nightList = nightList;
    }
}
