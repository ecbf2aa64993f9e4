/*
 * Checks how KundliCalculator lays out the chart string, the second item of the day held by
 * KundliSession, as twelve houses. Each character gives the sign of the planet name at the same
 * position in AppConfig.planetNames, and the houses start at the ascendant's sign.
 */
package com.zenrivik.mpanchang.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class KundliCalculatorTest {

    @Test
    public void chartStringIsLaidOutAsTwelveHousesFromTheAscendant() {
        // planetNames is shared static state, so it is reset first; its order must match the chart
        // string, one name per character (13 here).
        AppConfig.planetNames.clear();
        AppConfig.planetNames.addAll(Arrays.asList(
                "As", "Su", "Mo", "Ma", "Me", "Ju", "Ve", "Sa", "Ra", "Ke", "Ur", "Ne", "Pl"));
        // Ascendant in Leo; the Sun in Pisces ('b'), Mercury in Aquarius ('a').
        String chart = "4b40a71282311";
        PanchangDay kundli = new PanchangDay();
        kundli.setItems(new ArrayList<String>(Arrays.asList("000000000000", chart)));
        KundliSession.getInstance().setDay(kundli);

        PanchangData data = new KundliCalculator();
        ArrayList<HouseInfo> houses = data.getHouses(data.calculate(1));

        assertEquals(12, houses.size());
        // A house number is its sign counted from 1 (Aries 1 .. Pisces 12), so the ascendant '4'
        // gives 5; at index 8 the numbering wraps, since (4 + 8) mod 12 = 0 gives 1.
        assertEquals(5, houses.get(0).getHouseNumber());
        assertEquals("As Mo", houses.get(0).getPlanets());
        assertEquals("", houses.get(1).getPlanets());
        assertEquals(11, houses.get(6).getHouseNumber());
        assertEquals("Me", houses.get(6).getPlanets());
        assertEquals(12, houses.get(7).getHouseNumber());
        assertEquals("Su", houses.get(7).getPlanets());
        assertEquals(1, houses.get(8).getHouseNumber());
        // Planets sharing a sign are joined by single spaces in planetNames order: Ve, Ne and Pl
        // all carry '1', which lands at index 9, number 2.
        assertEquals("Ve Ne Pl", houses.get(9).getPlanets());
        assertEquals("Sa Ke", houses.get(10).getPlanets());
    }
}
