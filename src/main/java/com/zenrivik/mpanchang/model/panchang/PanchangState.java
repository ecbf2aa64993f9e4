/*
 * Shared state holding a paksha, a lunar day, an amavasya flag, an epoch and two NamedValue
 * collections, a flat list and a list of lists. getInstance creates one object lazily and returns
 * it afterwards.
 */
package com.zenrivik.mpanchang.model.panchang;

import java.util.ArrayList;

/**
 * Singleton data model
 */

public class PanchangState {

    /**
     * Public as well as static, so any code can replace or clear it. The next getInstance after it
     * is set to null builds a fresh object with all fields reset.
     */
    public static PanchangState instance;

    private boolean isAmavasya;
    private int paksha, lunarDay;
    private ArrayList<NamedValue> items;
    private ArrayList<ArrayList<NamedValue>> groups;
    private long epoch;

    public static PanchangState getInstance() {
        if (instance == null) {
            instance = new PanchangState();
        }

        return instance;
    }

    public void setLunarDay(int lunarDay) {
        this.lunarDay = lunarDay;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setItems(ArrayList<NamedValue> items) {
        this.items = items;
    }

    public void setAmavasya(boolean amavasya) {
        isAmavasya = amavasya;
    }

    public ArrayList<NamedValue> getItems() {
        return items;
    }

    public void setPaksha(int paksha) {
        this.paksha = paksha;
    }

    public void setGroups(ArrayList<ArrayList<NamedValue>> groups) {
        this.groups = groups;
    }

    public ArrayList<ArrayList<NamedValue>> getGroups() {
        return groups;
    }
}
