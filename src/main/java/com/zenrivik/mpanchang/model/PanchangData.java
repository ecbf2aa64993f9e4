package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

/**
 * Source of the divisional charts of the current kundli. A chart is a string with one character
 * per body, giving the sign the body stands in ('0' Aries to '9' Capricorn, 'a' Aquarius, 'b'
 * Pisces). Screens call the two operations under several names; all of them end in
 * getChartString or parseHouses.
 */
public abstract class PanchangData {

    /**
     * The chart string of divisional chart index (0 lagna D1, 1 hora D2 ... 15 D60).
     */
    public abstract String getChartString(int index);

    /**
     * The twelve houses of a chart string, the ascendant's house first.
     */
    public abstract ArrayList<HouseInfo> parseHouses(String chart);

    public String calculate(int index) {
        return getChartString(index);
    }

    public String calculateChart(int index) {
        return getChartString(index);
    }

    public String getChartData(int index) {
        return getChartString(index);
    }

    public String getHouseData(int index) {
        return getChartString(index);
    }

    public String getHouseText(int index) {
        return getChartString(index);
    }

    public String getRawData(int index) {
        return getChartString(index);
    }

    public String buildKundli(int index) {
        return getChartString(index);
    }

    public String getChart(int index) {
        return getChartString(index);
    }

    public String getChartJson(int index) {
        return getChartString(index);
    }

    public String getKundliJson(int index) {
        return getChartString(index);
    }

    public ArrayList<HouseInfo> getHouses(String chart) {
        return parseHouses(chart);
    }

    public ArrayList<HouseInfo> getHouseList(String chart) {
        return parseHouses(chart);
    }
}
