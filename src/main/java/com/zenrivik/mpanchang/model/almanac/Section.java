/*
 * Groups a name, a long offset and a list of Detail objects, and sits between Segment and Detail.
 * Only the detail list can be read back, and it is null until setDetails is called.
 */
package com.zenrivik.mpanchang.model.almanac;

import java.util.ArrayList;

public class Section {

    private String name;

    private ArrayList<Detail> details;

    private long offset;

    public ArrayList<Detail> getDetails() {
        return details;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setDetails(ArrayList<Detail> details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }
}
