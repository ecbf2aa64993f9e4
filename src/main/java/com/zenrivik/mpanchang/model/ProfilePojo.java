/*
 * Serializable holder for a profile name, city, a time as hour and minute, and a list of match
 * numbers.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfilePojo implements Serializable {
    private  String name,city;
    /**
     * Primitive ints, so an unset time reads as 0:00; no range is checked, so an hour of 25 is
     * kept as given.
     */
    private int minute, hour;
    /**
     * Null until setMatches runs; stored and returned by reference.
     */
    private ArrayList<Integer> matches;

    public String getName() {
        return name;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMatches(ArrayList<Integer> matches) {
        this.matches = matches;
    }

    public String getCity() {
        return city;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public ArrayList<Integer> getMatches() {
        return matches;
    }


}
