/*
 * Holds a label and two ints set through setters; the ints read as 0 and the label as null until
 * set.
 */
package com.zenrivik.mpanchang.model.almanac;

public class PeriodInfo {

    private String label;

    private int index, count;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
