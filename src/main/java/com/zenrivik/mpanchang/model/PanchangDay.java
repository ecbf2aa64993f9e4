/*
 * Holds one named panchang entry with a list of text items and a list of TimeWindow periods.
 */
package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

public class PanchangDay {
    private ArrayList<String> items;
    /**
     * Null until setEntries runs; like items, the list is kept by reference.
     */
    private  ArrayList<TimeWindow> entries;
    private String name;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getItems.
     */
    public void setItems(ArrayList<String> rahuList) {
        this.items = rahuList;
    }

    public ArrayList<TimeWindow> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<TimeWindow> entries) {
        this.entries = entries;
    }
}
