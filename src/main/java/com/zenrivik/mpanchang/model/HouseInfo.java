package com.zenrivik.mpanchang.model;

/**
 * One house of a chart: the number of the sign that stands in it (1 for Aries to 12 for Pisces)
 * and the names of the bodies placed in it, separated by single spaces ("" when it is empty).
 * Screens read the sign number as getHouseNumber, getNumber or getSign, and the names as
 * getPlanets or getName.
 */
public class HouseInfo {
    private final int number;
    private final String planets;

    public HouseInfo(int number, String planets) {
        this.number = number;
        this.planets = planets;
    }

    public int getHouseNumber() {
        return number;
    }

    public int getNumber() {
        return number;
    }

    public int getSign() {
        return number;
    }

    public String getPlanets() {
        return planets;
    }

    public String getName() {
        return planets;
    }
}
