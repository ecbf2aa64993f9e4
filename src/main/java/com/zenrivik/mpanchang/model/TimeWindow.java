/*
 * Describes one period of a day by start and end hour, duration, position index and auspicious or
 * inauspicious flags.
 */
package com.zenrivik.mpanchang.model;

public class TimeWindow{
    private int  startHour, endHour,index;
    /**
     * Two independent flags; both can be true or both false, since neither setter clears the
     * other.
     */
    private boolean isAuspicious, isInauspicious;
    /**
     * Stored apart from the hours; setting start 6 and end 9 keeps whatever duration was set, not
     * 3.
     */
    private double durationHours;

    public void setDurationHours(double durationHours) {
        this.durationHours = durationHours;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAuspicious(boolean auspicious) {
        isAuspicious = auspicious;
    }

    public boolean isAuspicious() {
        return isAuspicious;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setInauspicious(boolean inauspicious) {
        isInauspicious = inauspicious;
    }

    public boolean isInauspicious() {
        return isInauspicious;
    }

    public double getDurationHours() {
        return durationHours;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

}
