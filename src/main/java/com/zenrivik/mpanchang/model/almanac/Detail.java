/*
 * Plain mutable bean with four text fields and a list of PeriodInfo entries. Each setter
 * overwrites its field and each getter returns it unchanged, with no checks or defaults, so
 * anything unset reads as null.
 */
package com.zenrivik.mpanchang.model.almanac;

import java.util.ArrayList;

public class Detail {

    private String title, summary, category, note;

    private ArrayList<PeriodInfo> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the stored list itself, so edits made through it change this Detail's items.
     */
    public ArrayList<PeriodInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<PeriodInfo> items) {
        this.items = items;
    }
}
