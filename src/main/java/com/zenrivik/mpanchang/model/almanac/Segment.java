/*
 * Wraps one Section with an active flag and an int order. Only the Section can be read back, and
 * it stays null until setSection is called.
 */
package com.zenrivik.mpanchang.model.almanac;

public class Segment {

    private Section section;

    private boolean active;

    private int order;

    public Section getSection() {
        return section;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
