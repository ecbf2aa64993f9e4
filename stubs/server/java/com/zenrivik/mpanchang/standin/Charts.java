/*
 * Each service method reads a birth record with Birth.of, or with partner for matching. Birth
 * resolves the place by GeoId, falls back to the nearest place when the id does not match and
 * coordinates are given, turns local time into a Julian day and takes thirteen longitudes from
 * Sky. Divisional charts, dashas, ashtakvarga, doshas and match points are then worked out from
 * those longitudes by integer arithmetic on 30-degree signs and 360/27-degree nakshatras, and each
 * reply is wrapped by StandInServer.ok. kundliInfo and kundliMilan number their requests from one
 * shared atomic counter and store each request body in TRANSACTION_LOG. updateTransactionEmail
 * adds a Contact entry to a stored body, so its id must come from one of those two calls first, or
 * the reply is a 404 failure. The horoscopes pick text from horoscope.json by the house of a
 * body's sidereal sign, counted from the requested sign.
 */
package com.zenrivik.mpanchang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server (see StandInServer): birth charts and what is read from them
 * (divisional charts, dashas, ashtakvarga, doshas, signs, matching) and the horoscopes. Every value
 * comes from the longitudes Sky gives for the birth moment and place, by the usual rules of
 * Parashari astrology written as plain arithmetic.
 */
final class Charts {

    /** Divisional charts in the order of the "Kundlis" list. */
    static final int[] VARGAS = {1, 2, 3, 4, 7, 9, 10, 12, 16, 20, 24, 27, 30, 40, 45, 60};
    private static final int[] SIGN_LORD = {3, 6, 4, 2, 1, 4, 6, 3, 5, 7, 7, 5};
    private static final double[] COMBUST = {0, 0, 12, 17, 14, 11, 10, 15};
    // Benefic places (houses 1..12 as base-13 digits) of each contributor (Sun..Saturn, Lagna) in the
    // ashtakvarga of each planet Sun..Saturn.
    private static final String[][] BAV = {
            {"124789ab", "36ab", "124789ab", "3569abc", "569b", "67c", "124789ab", "346abc"},
            {"3678ab", "1367ab", "23569ab", "134578ab", "1478abc", "34579ab", "356b", "36ab"},
            {"356ab", "36b", "12478ab", "356b", "6abc", "68bc", "14789ab", "136ab"},
            {"569bc", "2468ab", "124789ab", "13569abc", "68bc", "1234589b", "124789ab", "12468ab"},
            {"1234789ab", "2579b", "12478ab", "124569ab", "123478ab", "2569ab", "356c", "1245679ab"},
            {"8bc", "1234589bc", "3569bc", "3569b", "589ab", "1234589ab", "34589ab", "1234589b"},
            {"12478ab", "36b", "356abc", "689abc", "56bc", "6bc", "356b", "1346ab"}};
    private static final String[] VARNA = "Kshatriya,Vaishya,Shudra,Brahmin".split(",");
    private static final int[] VARNA_RANK = {3, 2, 1, 4};
    private static final String[] VASHYA = "Chatushpada,Manava,Jalachara,Vanachara,Keeta".split(",");
    private static final int[] SIGN_VASHYA = {0, 0, 1, 2, 3, 1, 1, 4, 1, 0, 1, 2};
    private static final String[] YONI = "Horse,Elephant,Sheep,Serpent,Dog,Cat,Rat,Cow,Buffalo,Tiger,Deer,Monkey,Mongoose,Lion".split(",");
    private static final int[] NAK_YONI = {0, 1, 2, 3, 3, 4, 5, 2, 5, 6, 6, 7, 8, 9, 8, 9, 10, 10, 4, 11, 12, 11, 13, 0, 13, 7, 1};
    private static final String GANA = "012101002211020202211022110";
    private static final String[] GANA_NAMES = "Deva,Manushya,Rakshasa".split(",");
    private static final String[] NADI = "Adi,Madhya,Antya".split(",");
    private static final String[] GUNAS = "Varna,Vashya,Tara,Yoni,Graha Maitri,Gana,Bhakoot,Nadi".split(",");
    private static final String[] GUNA_TEXT = ("Temperament and work,Mutual attraction and control,Birth star harmony and health,"
            + "Physical compatibility,Friendship of the moon-sign lords,Nature and behaviour,Family welfare and prosperity,"
            + "Health and progeny").split(",");

    private static final AtomicInteger TRANSACTIONS = new AtomicInteger(1000);
    /** Birth details of each chart served, by TransactionId, with what UpdateTransactionEmail added. */
    static final Map<Integer, JsonObject> TRANSACTION_LOG = new ConcurrentHashMap<>();

    private Charts() {
    }

    /** A birth moment and place read from a request. */
    static final class Birth {
        String name;
        int y, m, d;
        double hours, jd, lat, lon;
        Places.Place place;
        double[] lon13;

        Birth(String name, int y, int m, int d, double hours, int geoId, Double lat, Double lon) {
            this.name = name;
            this.y = y;
            this.m = m;
            this.d = d;
            this.hours = hours;
            place = Places.byId(geoId);
            if (place.id != geoId && lat != null && lon != null) {
                Places.Place near = Places.nearest(lat, lon, 20000);
                place = near != null ? near : place;
            }
            this.lat = lat != null ? lat : place.lat;
            this.lon = lon != null ? lon : place.lon;
            jd = Sky.fromLocal(y, m, d, hours, place.tz);
            lon13 = Sky.chart(jd, this.lat, this.lon);
        }

        static Birth of(JsonObject b) {
            double hours = J.num(b, "Hour", 0) + J.num(b, "Minute", 0) / 60 + J.num(b, "Second", 0) / 3600;
            return new Birth(J.str(b, "Name", ""), J.integer(b, "Year", 2000), J.integer(b, "Month", 1), J.integer(b, "Day", 1),
                    hours, J.integer(b, "GeoId", 0), J.has(b, "Latitude") ? J.num(b, "Latitude", 0) : null,
                    J.has(b, "Longitude") ? J.num(b, "Longitude", 0) : null);
        }

        int sign(int body) {
            return (int) (lon13[body] / 30);
        }

        int nakshatra(int body) {
            return (int) (lon13[body] * 27 / 360);
        }
    }

    /** Sign (0..11) of longitude l in divisional chart n. */
    static int varga(double l, int n) {
        int s = (int) (l / 30);
        double deg = l % 30;
        int part = (int) (deg * n / 30);
        boolean odd = s % 2 == 0;
        int r;
        switch (n) {
            case 2: r = odd == (part == 0) ? 4 : 3; break;
            case 3: r = s + 4 * part; break;
            case 4: r = s + 3 * part; break;
            case 7: r = s + (odd ? 0 : 6) + part; break;
            case 9: r = (int) (l * 9 / 30); break;
            case 10: r = s + (odd ? 0 : 8) + part; break;
            case 12: case 60: r = s + part; break;
            case 16: case 45: r = new int[]{0, 4, 8}[s % 3] + part; break;
            case 20: r = new int[]{0, 8, 4}[s % 3] + part; break;
            case 24: r = (odd ? 4 : 3) + part; break;
            case 27: r = new int[]{0, 3, 6, 9}[s % 4] + part; break;
            case 30:
                r = odd ? (deg < 5 ? 0 : deg < 10 ? 10 : deg < 18 ? 8 : deg < 25 ? 2 : 6)
                        : (deg < 5 ? 1 : deg < 12 ? 5 : deg < 20 ? 11 : deg < 25 ? 9 : 7);
                break;
            case 40: r = (odd ? 0 : 6) + part; break;
            default: r = s;
        }
        return r % 12;
    }

    static String chartString(double[] lon13, int n) {
        StringBuilder sb = new StringBuilder();
        for (double l : lon13) {
            sb.append(Character.forDigit(varga(l, n), 12));
        }
        return sb.toString();
    }

    static List<String> kundlis(Birth b) {
        List<String> list = new ArrayList<>();
        for (int n : VARGAS) {
            list.add(chartString(b.lon13, n));
        }
        return list;
    }

    private static boolean combust(Birth b, int body) {
        double gap = Math.abs(b.lon13[body] - b.lon13[1]);
        return body < COMBUST.length && COMBUST[body] > 0 && Math.min(gap, 360 - gap) < COMBUST[body];
    }

    // --- service methods ---

    static JsonObject kundliInfo(JsonObject body) {
        Birth b = Birth.of(body);
        List<JsonObject> planets = new ArrayList<>();
        int atmakaraka = 1;
        for (int i = 0; i < 13; i++) {
            planets.add(J.o("Id", i, "IsCombusted", combust(b, i), "IsRetrograde", i == 8 || i == 9 || i > 0 && Sky.speed(i, b.jd) < 0,
                    "Longitude", b.lon13[i], "NakshtraId", b.nakshatra(i) + 1, "Pada", (int) (b.lon13[i] * 108 / 360) % 4 + 1));
            if (i >= 1 && i <= 7 && b.lon13[i] % 30 > b.lon13[atmakaraka] % 30) {
                atmakaraka = i;
            }
        }
        int id = TRANSACTIONS.incrementAndGet();
        TRANSACTION_LOG.put(id, body);
        return StandInServer.ok(J.o("TransactionId", id, "KarakamsaAscendent", Sky.SIGNS[varga(b.lon13[atmakaraka], 9)],
                "Kundlis", kundlis(b), "Planets", J.a(planets),
                "LocationInfo", J.o("City", b.place.city, "State", b.place.state, "Country", b.place.country)));
    }

    static JsonObject updateTransactionEmail(JsonObject body) {
        JsonObject entry = TRANSACTION_LOG.get(J.integer(body, "Id", -1));
        if (entry == null) {
            return StandInServer.fail(404, "Unknown transaction", 0);
        }
        entry.add("Contact", body);
        return StandInServer.ok(true);
    }

    /** Vimshottari maha dashas from the moon's nakshatra at birth. */
    static JsonObject vimshottari(JsonObject body) {
        Birth b = Birth.of(body);
        double inNak = b.lon13[2] * 27 / 360;
        int start = (int) inNak % 9;
        double jd = b.jd - (inNak - (int) inNak) * Sky.DASHA_YEARS[start] * 365.25;
        List<Long> ends = new ArrayList<>();
        double t = jd;
        for (int i = 0; i < 9; i++) {
            t += Sky.DASHA_YEARS[(start + i) % 9] * 365.25;
            ends.add(Sky.ticks(t));
        }
        return StandInServer.ok(J.o("Start", start, "StartTime", Sky.ticks(jd), "EndTimes", ends));
    }

    /** Sub-periods of the period named by the lord path, starting at StartTime. */
    static JsonObject vimshottariSub(JsonObject body) {
        JsonArray lords = body.has("Lords") && body.get("Lords").isJsonArray() ? body.getAsJsonArray("Lords") : new JsonArray();
        double years = 120;
        int last = 0;
        for (int i = 0; i < lords.size(); i++) {
            last = Integer.parseInt(lords.get(i).getAsString().trim()) % 9;
            years = years * Sky.DASHA_YEARS[last] / 120;
        }
        double t = Sky.jdOfTicks((long) J.num(body, "StartTime", 0));
        List<Long> ends = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            t += years * Sky.DASHA_YEARS[(last + i) % 9] / 120 * 365.25;
            ends.add(Sky.ticks(t));
        }
        return StandInServer.ok(ends);
    }

    /** Yogini dashas: index 0 Sankata (8 years), then Mangala (1) .. Siddha (7). */
    static JsonObject yogini(JsonObject body) {
        Birth b = Birth.of(body);
        double inNak = b.lon13[2] * 27 / 360;
        int start = ((int) inNak + 1 + 3) % 8;
        double jd = b.jd - (inNak - (int) inNak) * yoginiYears(start) * 365.25;
        List<Long> ends = new ArrayList<>();
        List<List<Long>> subs = new ArrayList<>();
        double t = jd;
        for (int i = 0; i < 8; i++) {
            int lord = (start + i) % 8;
            List<Long> sub = new ArrayList<>();
            double s = t;
            for (int j = 0; j < 8; j++) {
                s += yoginiYears(lord) * yoginiYears((lord + j) % 8) / 36 * 365.25;
                sub.add(Sky.ticks(s));
            }
            subs.add(sub);
            t += yoginiYears(lord) * 365.25;
            ends.add(Sky.ticks(t));
        }
        return StandInServer.ok(J.o("Start", start, "StartTime", Sky.ticks(jd), "EndTimes", ends, "SubPeriodEndTimes", subs));
    }

    private static double yoginiYears(int i) {
        return i == 0 ? 8 : i;
    }

    static JsonObject ashtakvarga(JsonObject body) {
        Birth b = Birth.of(body);
        int[] from = new int[8];
        for (int c = 0; c < 8; c++) {
            from[c] = b.sign(c == 7 ? 0 : c + 1);
        }
        List<List<Integer>> total = new ArrayList<>();
        List<JsonObject> prasthara = new ArrayList<>();
        int[] sav = new int[12];
        for (int p = 0; p < 7; p++) {
            List<List<Integer>> rows = new ArrayList<>();
            int[] bav = new int[12];
            for (int c = 0; c < 8; c++) {
                List<Integer> row = new ArrayList<>();
                for (int s = 0; s < 12; s++) {
                    int house = (s - from[c] + 12) % 12 + 1;
                    int point = BAV[p][c].indexOf(Character.forDigit(house, 13)) >= 0 ? 1 : 0;
                    row.add(point);
                    bav[s] += point;
                }
                rows.add(row);
            }
            List<Integer> bavRow = new ArrayList<>();
            for (int s = 0; s < 12; s++) {
                bavRow.add(bav[s]);
                sav[s] += bav[s];
            }
            rows.add(bavRow);
            total.add(bavRow);
            prasthara.add(J.o("Planet", p + 1, "Vargas", rows));
        }
        List<Integer> savRow = new ArrayList<>();
        for (int s : sav) {
            savRow.add(s);
        }
        total.add(savRow);
        return StandInServer.ok(J.o("Ashtakvarga", total, "Prastharashtakvargas", J.a(prasthara)));
    }

    /** Houses of Mars counted from the ascendant, the moon and Venus. */
    static int[] marsHouses(Birth b) {
        int mars = b.sign(3);
        return new int[]{(mars - b.sign(0) + 12) % 12 + 1, (mars - b.sign(2) + 12) % 12 + 1, (mars - b.sign(6) + 12) % 12 + 1};
    }

    static int mangalLevel(Birth b) {
        int level = 0;
        for (int h : marsHouses(b)) {
            level += h == 1 || h == 2 || h == 4 || h == 7 || h == 8 || h == 12 ? 1 : 0;
        }
        return level;
    }

    static JsonObject mangalDosh(JsonObject body) {
        Birth b = Birth.of(body);
        List<JsonObject> houses = new ArrayList<>();
        for (int h : marsHouses(b)) {
            houses.add(J.o("House", h));
        }
        return StandInServer.ok(J.o("Mangaldosh", mangalLevel(b), "HousePositions", J.a(houses), "Kundlis", kundlis(b),
                "DailyHoroscope", new JsonObject()));
    }

    static JsonObject kaalSarp(JsonObject body) {
        Birth b = Birth.of(body);
        List<JsonObject> rows = new ArrayList<>();
        for (int i : new int[]{1, 2, 4, 6, 3, 5, 7, 10, 11, 12, 8, 9}) {
            int nak = b.nakshatra(i);
            rows.add(J.o("Nakshtra", Sky.NAKSHATRAS[nak], "Degree", b.lon13[i] % 30, "NakshtraLord", Sky.DASHA_LORDS[nak % 9],
                    "Padam", String.valueOf((int) (b.lon13[i] * 108 / 360) % 4 + 1), "Longitude", b.lon13[i],
                    "Speed", i == 8 || i == 9 ? -0.053 : Sky.speed(i, b.jd), "Sign", Sky.SIGNS[b.sign(i)]));
        }
        return StandInServer.ok(J.o("Kundlis", kundlis(b), "PlanetPosition", J.o("PlanetPositions", J.a(rows))));
    }

    static JsonObject planetSign(JsonObject body, boolean nakshatra) {
        Birth b = Birth.of(body);
        int body13 = 2;
        String name = J.str(body, "PlanetName", "MOON");
        for (int i = 1; i < 10; i++) {
            if (Sky.BODIES[i].equalsIgnoreCase(name)) {
                body13 = i;
            }
        }
        String planet = Sky.BODIES[body13];
        return StandInServer.ok(J.o("RashiValue", Sky.RASHIS[b.sign(body13)],
                "SignLabel", nakshatra ? planet + " Nakshatra" : planet + " Sign",
                "SignValue", nakshatra ? Sky.NAKSHATRAS[b.nakshatra(body13)] : Sky.SIGNS[b.sign(body13)]));
    }

    static JsonObject kundliMilan(JsonObject body) {
        Birth boy = partner(J.obj(body, "MaleBirthDetails")), girl = partner(J.obj(body, "FemaleBirthDetails"));
        int bs = boy.sign(2), gs = girl.sign(2), bn = boy.nakshatra(2), gn = girl.nakshatra(2);
        String[][] values = {
                {VARNA[bs % 4], VARNA[gs % 4]}, {VASHYA[SIGN_VASHYA[bs]], VASHYA[SIGN_VASHYA[gs]]},
                {Sky.NAKSHATRAS[bn], Sky.NAKSHATRAS[gn]}, {YONI[NAK_YONI[bn]], YONI[NAK_YONI[gn]]},
                {Sky.BODIES[SIGN_LORD[bs]], Sky.BODIES[SIGN_LORD[gs]]},
                {GANA_NAMES[GANA.charAt(bn) - '0'], GANA_NAMES[GANA.charAt(gn) - '0']},
                {Sky.SIGNS[bs], Sky.SIGNS[gs]}, {NADI[nadi(bn)], NADI[nadi(gn)]}};
        int[] yoniEnemy = {8, 13, 11, 12, 10, 6, 5, 9, 0, 7, 4, 2, 3, 1};
        int by = NAK_YONI[bn], gy = NAK_YONI[gn], ba = GANA.charAt(bn) - '0', ga = GANA.charAt(gn) - '0';
        int bhakoot = (bs - gs + 12) % 12 + 1;
        double[] points = {
                VARNA_RANK[bs % 4] >= VARNA_RANK[gs % 4] ? 1 : 0,
                SIGN_VASHYA[bs] == SIGN_VASHYA[gs] ? 2 : Math.abs(SIGN_VASHYA[bs] - SIGN_VASHYA[gs]) == 1 ? 1 : 0,
                1.5 * ((goodTara(gn, bn) ? 1 : 0) + (goodTara(bn, gn) ? 1 : 0)),
                by == gy ? 4 : yoniEnemy[by] == gy ? 0 : 2,
                SIGN_LORD[bs] == SIGN_LORD[gs] ? 5 : friends(SIGN_LORD[bs]) == friends(SIGN_LORD[gs]) ? 4 : 1,
                ba == ga ? 6 : ba + ga == 1 ? 5 : ba + ga == 2 ? 1 : 0,
                "2,12,5,9,6,8".matches("(.*,)?" + bhakoot + "(,.*)?") ? 0 : 7,
                nadi(bn) == nadi(gn) ? 0 : 8};
        List<JsonObject> details = new ArrayList<>();
        // The app reads the eight kutas at fixed list places: Yoni, Gana, Varna, Vashya, Tara,
        // Graha Maitri, Nadi, Bhakoot.
        for (int i : new int[]{3, 5, 0, 1, 2, 4, 7, 6}) {
            details.add(J.o("Description", "<p>" + GUNAS[i] + " (" + GUNA_TEXT[i] + "): " + values[i][0] + " and " + values[i][1]
                            + " give " + points[i] + " of " + (i + 1) + " points.</p>",
                    "MaleGuna", values[i][0], "FemaleGuna", values[i][1], "MatchedPoints", points[i],
                    "Guna", J.o("Id", String.valueOf(i + 1), "Name", GUNAS[i], "Description", GUNA_TEXT[i], "TotalPoints", String.valueOf(i + 1))));
        }
        int id = TRANSACTIONS.incrementAndGet();
        TRANSACTION_LOG.put(id, body);
        return StandInServer.ok(J.o("TransactionId", id,
                "MangalDosh", J.o("Male", String.valueOf(mangalLevel(boy)), "Female", String.valueOf(mangalLevel(girl))),
                "MaleMatchDetails", matchDetails(boy, J.obj(body, "MaleBirthDetails")),
                "FemaleMatchDetails", matchDetails(girl, J.obj(body, "FemaleBirthDetails")),
                "LaganKundaliMale", J.o("Data", chartString(boy.lon13, 1)), "LaganKundaliFemale", J.o("Data", chartString(girl.lon13, 1)),
                "KundliMilanDetails", J.a(details)));
    }

    private static Birth partner(JsonObject p) {
        double time = J.num(p, "TimeOfBirth", 0);
        return new Birth(J.str(p, "Name", ""), J.integer(p, "Year", 2000), J.integer(p, "Month", 1), J.integer(p, "Day", 1),
                time == 0 ? 12 : time, J.integer(p, "GeoId", 0), null, null);
    }

    private static JsonObject matchDetails(Birth b, JsonObject p) {
        return J.o("Name", b.name, "City", b.place.city, "State", b.place.state, "Country", b.place.country,
                "CityLatitude", String.valueOf(b.lat), "CityLongitude", String.valueOf(b.lon),
                "DateOfBirth", b.d + "/" + b.m + "/" + b.y, "TimeOfBirth", J.num(p, "TimeOfBirth", 0),
                "TimeZoneName", b.place.tz.getID(), "LunarLongitude", b.lon13[2], "MoonSign", Sky.SIGNS[b.sign(2)],
                "Nakshtra", Sky.NAKSHATRAS[b.nakshatra(2)]);
    }

    private static int nadi(int nak) {
        return new int[]{0, 1, 2, 2, 1, 0}[nak % 6];
    }

    /** The ninefold tara counted from one birth star to the other is good unless it is 3, 5 or 7. */
    private static boolean goodTara(int from, int to) {
        int tara = ((to - from + 27) % 27) % 9 + 1;
        return tara != 3 && tara != 5 && tara != 7;
    }

    /** Sun, Moon, Mars and Jupiter are one camp; Mercury, Venus and Saturn the other. */
    private static boolean friends(int body) {
        return body == 1 || body == 2 || body == 3 || body == 5;
    }

    // --- horoscopes ---

    private static JsonObject texts(JsonObject body) {
        return J.obj(J.parse(StandInServer.content("horoscope.json")), J.integer(body, "LanguageCode", 1) == 2 ? "hi" : "en");
    }

    private static String signName(JsonObject body, int zodiac) {
        JsonObject signs = J.parse(StandInServer.content("signs.json"));
        return J.str(signs.getAsJsonArray(J.integer(body, "LanguageCode", 1) == 2 ? "hi" : "en").get(zodiac).getAsJsonObject(), "name", "");
    }

    private static String pick(JsonObject texts, String list, int index) {
        JsonArray a = texts.getAsJsonArray(list);
        return a.get(((index % a.size()) + a.size()) % a.size()).getAsString();
    }

    static JsonObject dailyHoroscope(JsonObject body) {
        String[] parts = J.str(body, "HoroscopeDate", "1-1-2000").trim().split("[^0-9]+");
        boolean yearFirst = parts[0].length() == 4;
        int y = Integer.parseInt(parts[yearFirst ? 0 : 2]), m = Integer.parseInt(parts[yearFirst ? 1 : 0]);
        int d = Integer.parseInt(parts[yearFirst ? 2 : 1]);
        int zodiac = J.integer(body, "Zodiac", 0);
        JsonObject t = texts(body);
        double noon = Sky.jd(y, m, d, 12);
        int house = ((int) (Sky.sidereal(2, noon) / 30) - zodiac + 12) % 12;
        int weekday = Sky.weekday(y, m, d);
        double rahu = 6 + 1.5 * (new int[]{8, 2, 7, 5, 6, 4, 3}[weekday] - 1);
        String sign = signName(body, zodiac);
        String title = sign + " " + J.str(t, "daily", "");
        String content = "<p>" + pick(t, "moon", house) + "</p>";
        JsonObject rv = common(t, sign, title, content, "Daily");
        rv.addProperty("HoroscopeDate", m + "/" + d + "/" + y);
        rv.addProperty("HoroscopeDateLong", Sky.ticks(noon));
        rv.addProperty("LuckyColor", pick(t, "colors", (int) noon + zodiac));
        rv.addProperty("LuckyNumber", String.valueOf((d + m + zodiac) % 9 + 1));
        rv.addProperty("RahuKaal", Sky.hhmm(rahu) + " - " + Sky.hhmm(rahu + 1.5));
        rv.addProperty("ZodiacSign", zodiac);
        rv.addProperty("OG_Image_Url", Sky.SIGNS[zodiac]);
        return StandInServer.ok(rv);
    }

    static JsonObject monthHoroscope(JsonObject body) {
        int y = J.integer(body, "Year", 2000), m = J.integer(body, "Month", 1), zodiac = J.integer(body, "Zodiac", 0);
        JsonObject t = texts(body);
        int house = ((int) (Sky.sidereal(1, Sky.jd(y, m, 15, 12)) / 30) - zodiac + 12) % 12;
        String sign = signName(body, zodiac);
        JsonObject rv = common(t, sign, sign + " " + J.str(t, "monthly", ""), "<p>" + pick(t, "sun", house) + "</p>", "Monthly");
        rv.addProperty("Month", m);
        rv.addProperty("Year", y);
        rv.addProperty("ZodiacSign", zodiac);
        rv.addProperty("OG_Image_Url", Sky.SIGNS[zodiac]);
        return StandInServer.ok(rv);
    }

    private static JsonObject common(JsonObject t, String sign, String title, String content, String kind) {
        String summary = content.replaceAll("<[^>]+>", "");
        return J.o("Classification", kind, "Content", content, "DC_Description", summary, "DC_Subject", sign, "DC_title", title,
                "ErrorMessage", "", "MetaDescription", summary, "MetaKeyWords", sign + ", " + kind, "MetaTitle", title,
                "OG_Description", summary, "OG_Site_Name", J.str(t, "site", ""), "OG_Title", title,
                "SecurityKey", "", "TemplateId", 1);
    }
}
