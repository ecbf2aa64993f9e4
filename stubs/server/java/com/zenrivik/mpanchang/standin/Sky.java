package com.zenrivik.mpanchang.standin;

import java.util.TimeZone;

/**
 * Part of the stand-in server (see StandInServer): the plain arithmetic its replies are derived
 * from. Julian days, .NET ticks, mean longitudes with one correction term, circular orbits for the
 * planets, a simple sunrise formula and the ascendant from local sidereal time. It is not real
 * astronomy; it only gives values that move with the date and place the way the app expects.
 */
final class Sky {

    static final double J2000 = 2451545.0;
    static final String[] SIGNS = "Aries,Taurus,Gemini,Cancer,Leo,Virgo,Libra,Scorpio,Sagittarius,Capricorn,Aquarius,Pisces".split(",");
    static final String[] RASHIS = "Mesha,Vrishabha,Mithuna,Karka,Simha,Kanya,Tula,Vrishchika,Dhanu,Makara,Kumbha,Meena".split(",");
    static final String[] NAKSHATRAS = ("Ashwini,Bharani,Krittika,Rohini,Mrigashira,Ardra,Punarvasu,Pushya,Ashlesha,Magha,"
            + "Purva Phalguni,Uttara Phalguni,Hasta,Chitra,Swati,Vishakha,Anuradha,Jyeshtha,Mula,Purva Ashadha,"
            + "Uttara Ashadha,Shravana,Dhanishta,Shatabhisha,Purva Bhadrapada,Uttara Bhadrapada,Revati").split(",");
    /** Chart order of the bodies: position i of a chart string is body i. */
    static final String[] BODIES = "Ascendant,Sun,Moon,Mars,Mercury,Jupiter,Venus,Saturn,Rahu,Ketu,Uranus,Neptune,Pluto".split(",");
    /** Vimshottari lords in cycle order (Ketu first), as the dasha screens index them. */
    static final String[] DASHA_LORDS = "Ketu,Venus,Sun,Moon,Mars,Rahu,Jupiter,Saturn,Mercury".split(",");
    static final double[] DASHA_YEARS = {7, 20, 6, 10, 7, 18, 16, 19, 17};

    // Circular heliocentric orbits, by chart index: mean longitude at J2000, degrees a day, radius.
    private static final double[][] ORBITS = new double[13][];
    static {
        ORBITS[3] = new double[]{355.433, 0.5240208, 1.524};
        ORBITS[4] = new double[]{252.251, 4.0923344, 0.387};
        ORBITS[5] = new double[]{34.351, 0.0830853, 5.203};
        ORBITS[6] = new double[]{181.980, 1.6021302, 0.723};
        ORBITS[7] = new double[]{50.077, 0.0334442, 9.537};
        ORBITS[10] = new double[]{314.055, 0.0117308, 19.19};
        ORBITS[11] = new double[]{304.349, 0.0059810, 30.07};
        ORBITS[12] = new double[]{238.929, 0.0039746, 39.48};
    }

    private Sky() {
    }

    static double jd(int y, int m, int d, double hours) {
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5 + hours / 24.0;
    }

    static long millis(double jd) {
        return Math.round((jd - 2440587.5) * 86400000.0);
    }

    static double jdOfMillis(long ms) {
        return ms / 86400000.0 + 2440587.5;
    }

    /** .NET ticks: 100 ns steps since 0001-01-01 UTC. */
    static long ticks(double jd) {
        return (millis(jd) + 62135596800000L) * 10000L;
    }

    static double jdOfTicks(long ticks) {
        return jdOfMillis(ticks / 10000L - 62135596800000L);
    }

    static double norm(double deg) {
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    static double ayanamsa(double jd) {
        return 23.853 + (jd - J2000) / 365.25 * 0.013969;
    }

    /** Tropical longitude of body i (chart order, 1..12), seen from the earth. */
    static double tropical(int body, double jd) {
        double d = jd - J2000;
        double sun = 280.460 + 0.9856474 * d + 1.915 * sin(357.528 + 0.9856003 * d) + 0.020 * sin(2 * (357.528 + 0.9856003 * d));
        switch (body) {
            case 1:
                return norm(sun);
            case 2:
                return norm(218.316 + 13.176396 * d + 6.289 * sin(134.963 + 13.064993 * d));
            case 8:
                return norm(125.0445 - 0.0529539 * d);
            case 9:
                return norm(305.0445 - 0.0529539 * d);
            default:
                double[] o = ORBITS[body];
                double l = o[0] + o[1] * d;
                return norm(Math.toDegrees(Math.atan2(o[2] * sin(l) + sin(sun), o[2] * cos(l) + cos(sun))));
        }
    }

    static double sidereal(int body, double jd) {
        return norm(tropical(body, jd) - ayanamsa(jd));
    }

    /** Degrees a day; negative while the body moves backwards. */
    static double speed(int body, double jd) {
        double delta = sidereal(body, jd + 0.5) - sidereal(body, jd - 0.5);
        return delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
    }

    /** Sidereal ascendant for east longitude lon and latitude lat. */
    static double ascendant(double jd, double lat, double lon) {
        double lst = 280.46061837 + 360.98564736629 * (jd - J2000) + lon;
        double eps = 23.4393;
        double asc = Math.toDegrees(Math.atan2(-cos(lst), sin(lst) * cos(eps) + Math.tan(Math.toRadians(lat)) * sin(eps))) + 180;
        return norm(asc - ayanamsa(jd));
    }

    /** Sidereal longitudes of the 13 chart bodies (index 0 the ascendant). */
    static double[] chart(double jd, double lat, double lon) {
        double[] l = new double[13];
        l[0] = ascendant(jd, lat, lon);
        for (int i = 1; i < 13; i++) {
            l[i] = sidereal(i, jd);
        }
        return l;
    }

    /** Julian days (UT) of sunrise and sunset on the civil date y-m-d at the place. */
    static double[] sunRiseSet(int y, int m, int d, double lat, double lon) {
        double noon = jd(y, m, d, 12) - lon / 360;
        double dd = noon - J2000;
        double meanL = norm(280.460 + 0.9856474 * dd);
        double lambda = tropical(1, noon);
        double eps = 23.439;
        double decl = Math.toDegrees(Math.asin(sin(eps) * sin(lambda)));
        double ra = norm(Math.toDegrees(Math.atan2(cos(eps) * sin(lambda), cos(lambda))));
        double eot = meanL - ra;
        eot = eot > 180 ? eot - 360 : eot < -180 ? eot + 360 : eot;
        noon -= eot / 360;
        double cosH = (sin(-0.833) - sin(lat) * sin(decl)) / (cos(lat) * cos(decl));
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        return new double[]{noon - h / 360, noon + h / 360};
    }

    /** 0 for Sunday .. 6 for Saturday. */
    static int weekday(int y, int m, int d) {
        return (int) (Math.floor(jd(y, m, d, 0) + 1.5) % 7);
    }

    /** Local wall-clock hours (0..24, may pass 24 after midnight) of jd in zone tz, counted from the civil date y-m-d. */
    static double localHours(double jd, TimeZone tz, int y, int m, int d) {
        long ms = millis(jd);
        return (jd - jd(y, m, d, 0)) * 24 + tz.getOffset(ms) / 3600000.0;
    }

    /** Julian day of local wall-clock time on the civil date in zone tz. */
    static double fromLocal(int y, int m, int d, double hours, TimeZone tz) {
        double guess = jd(y, m, d, hours);
        return guess - tz.getOffset(millis(guess) - tz.getRawOffset()) / 86400000.0;
    }

    static String hhmm(double hours) {
        int mins = (int) Math.round(hours * 60);
        mins = ((mins % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", mins / 60, mins % 60);
    }

    /** [year, month, day] of the civil date that jd falls on in zone tz. */
    static int[] civil(double jd, TimeZone tz) {
        java.util.Calendar c = java.util.Calendar.getInstance(tz);
        c.setTimeInMillis(millis(jd));
        return new int[]{c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)};
    }
}
