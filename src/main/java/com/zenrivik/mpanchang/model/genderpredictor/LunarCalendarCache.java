/*
 * Process-wide holder for one map from an Integer key to a list of LunarCalenderClass entries.
 * getInstance creates the single object lazily and returns it on later calls.
 */
package com.zenrivik.mpanchang.model.genderpredictor;

import java.util.ArrayList;
import java.util.HashMap;

/*
Singleton Class for LunarCalendar Cache
 */

public class LunarCalendarCache {

    private static LunarCalendarCache instance;

    /**
     * Null until setCalendarsByDay is called, so getCalendarsByDay returns null before then.
     */
    private HashMap<Integer, ArrayList<LunarCalenderClass>> calendarsByDay;

    public static LunarCalendarCache getInstance() {
        if (instance == null) {
            instance = new LunarCalendarCache();
        }

        return instance;
    }

    public HashMap<Integer, ArrayList<LunarCalenderClass>> getCalendarsByDay() {
        return calendarsByDay;
    }

    public void setCalendarsByDay(HashMap<Integer,ArrayList<LunarCalenderClass>> map) {
        this.calendarsByDay = map;
    }
}
