package com.zenrivik.mpanchang.model;

/**
 * Holds the kundli of the last GetKundliInfo-style reply for the chart screens: its chart
 * strings (items) and planets (entries), and the reply's ISEX flag. Screens store the kundli
 * under several setter names; all of them set the one value getData returns.
 */
public class KundliSession {
    private static KundliSession instance;

    private PanchangDay data;
    private boolean exception;

    public static KundliSession getInstance() {
        if (instance == null) {
            instance = new KundliSession();
        }
        return instance;
    }

    public PanchangDay getData() {
        return data;
    }

    public void setPanchangDay(PanchangDay data) {
        this.data = data;
    }

    public void setChartData(PanchangDay data) {
        this.data = data;
    }

    public void setDay(PanchangDay data) {
        this.data = data;
    }

    public void setKundliData(PanchangDay data) {
        this.data = data;
    }

    public void setPanchang(PanchangDay data) {
        this.data = data;
    }

    /**
     * The ISEX flag of the reply.
     */
    public void setIsEx(boolean exception) {
        this.exception = exception;
    }

    public void setExists(boolean exception) {
        this.exception = exception;
    }

    public void setSex(boolean exception) {
        this.exception = exception;
    }
}
