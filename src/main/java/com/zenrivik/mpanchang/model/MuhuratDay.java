/*
 * Groups the day and night ChoghadiyaItem lists that ChoghadiyaLocation holds as its timings. Each
 * list stays null until its setter runs, and the getters return the stored list itself.
 */
package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

/**
 * Day and night Choghadiya periods of one date, in server order.
 */
public class MuhuratDay {
    private ArrayList<ChoghadiyaItem> dayList, nightList;

    public ArrayList<ChoghadiyaItem> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<ChoghadiyaItem> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<ChoghadiyaItem> getNightList() {
        return nightList;
    }

    public void setNightList(ArrayList<ChoghadiyaItem> nightList) {
        this.nightList = nightList;
    }
}
