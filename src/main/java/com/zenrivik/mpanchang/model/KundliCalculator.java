package com.zenrivik.mpanchang.model;

import java.util.ArrayList;

/**
 * Reads the charts of the kundli held in KundliSession (the "Kundlis" strings of the reply) and
 * lays a chart string out as twelve houses. Position i of a chart string is the body at index i
 * of AppConfig.planetNames (0 the ascendant, then Sun, Moon, Mars, Mercury, Jupiter, Venus,
 * Saturn, Rahu, Ketu, Uranus, Neptune, Pluto).
 */
public class KundliCalculator extends PanchangData {

    /**
     * The chart string at index of the current kundli, or null when no kundli is held.
     */
    @Override
    public String getChartString(int index) {
        PanchangDay kundli = KundliSession.getInstance().getData();
        return kundli == null ? null : kundli.getItems().get(index);
    }

    /**
     * House 1 holds the ascendant's sign (position 0), house 2 the next sign, and so on round the
     * zodiac. Each house lists, in position order, the named bodies whose character is its sign.
     */
    @Override
    public ArrayList<HouseInfo> parseHouses(String chart) {
        ArrayList<String> names = AppConfig.planetNames;
        int ascendant = Character.digit(chart.charAt(0), 12);
        ArrayList<HouseInfo> houses = new ArrayList<HouseInfo>();
        for (int house = 0; house < 12; house++) {
            int sign = (ascendant + house) % 12;
            StringBuilder planets = new StringBuilder();
            for (int i = 0; i < chart.length() && i < names.size(); i++) {
                if (Character.digit(chart.charAt(i), 12) == sign) {
                    if (planets.length() > 0) {
                        planets.append(' ');
                    }
                    planets.append(names.get(i));
                }
            }
            houses.add(new HouseInfo(sign + 1, planets.toString()));
        }
        return houses;
    }
}
