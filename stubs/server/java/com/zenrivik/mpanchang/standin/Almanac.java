package com.zenrivik.mpanchang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Part of the stand-in server (see StandInServer): the panchang methods. Each day is worked out
 * from the sun and moon of Sky at sunrise: tithi from their distance, nakshatra and moon sign from
 * the moon, yoga from their sum, the lunar month from the sun's sign at the last new moon; end
 * times follow from the mean daily motions. Times are Julian days (UT) unless the app wants text.
 */
final class Almanac {

    static final String[] TITHIS = ("Pratipada,Dwitiya,Tritiya,Chaturthi,Panchami,Shashthi,Saptami,Ashtami,Navami,"
            + "Dashami,Ekadashi,Dwadashi,Trayodashi,Chaturdashi,Purnima").split(",");
    static final String[] YOGAS = ("Vishkambha,Priti,Ayushman,Saubhagya,Shobhana,Atiganda,Sukarma,Dhriti,Shula,Ganda,"
            + "Vriddhi,Dhruva,Vyaghata,Harshana,Vajra,Siddhi,Vyatipata,Variyan,Parigha,Shiva,Siddha,Sadhya,Shubha,"
            + "Shukla,Brahma,Indra,Vaidhriti").split(",");
    static final String[] KARANAS = "Bava,Balava,Kaulava,Taitila,Gara,Vanija,Vishti,Shakuni,Chatushpada,Naga,Kimstughna".split(",");
    static final String[] MONTHS = ("Chaitra,Vaishakha,Jyeshtha,Ashadha,Shravana,Bhadrapada,Ashwin,Kartika,"
            + "Margashirsha,Pausha,Magha,Phalguna").split(",");
    static final String[] SAMVATSARAS = ("Prabhava,Vibhava,Shukla,Pramoda,Prajapati,Angirasa,Shrimukha,Bhava,Yuva,Dhatri,"
            + "Ishvara,Bahudhanya,Pramathi,Vikrama,Vrisha,Chitrabhanu,Subhanu,Tarana,Parthiva,Vyaya,Sarvajit,"
            + "Sarvadhari,Virodhi,Vikriti,Khara,Nandana,Vijaya,Jaya,Manmatha,Durmukhi,Hemalambi,Vilambi,Vikari,"
            + "Sharvari,Plava,Shubhakrit,Shobhakrit,Krodhi,Vishvavasu,Parabhava,Plavanga,Kilaka,Saumya,Sadharana,"
            + "Virodhakrit,Paridhavi,Pramadi,Ananda,Rakshasa,Nala,Pingala,Kalayukta,Siddharthi,Raudra,Durmati,"
            + "Dundubhi,Rudhirodgari,Raktakshi,Krodhana,Akshaya").split(",");
    private static final String[] CHOGHADIYA = "Udveg,Char,Labh,Amrit,Kaal,Shubh,Rog".split(",");
    private static final int[] CHOGHADIYA_START = {0, 3, 6, 2, 5, 1, 4};
    private static final String[] GOWRI = "Uthi,Amirdha,Rogam,Laabam,Dhanam,Sugam,Soram,Visham".split(",");
    private static final String[] HORA = "Sun,Venus,Mercury,Moon,Saturn,Jupiter,Mars".split(",");
    private static final int[] HORA_START = {0, 3, 6, 2, 5, 1, 4};
    // Eighth of the day (1-based) held by Rahu, Yamaganda and Gulika, Sunday first.
    private static final int[] RAHU = {8, 2, 7, 5, 6, 4, 3}, YAMA = {5, 4, 3, 2, 1, 7, 6}, GULIKA = {7, 6, 5, 4, 3, 2, 1};
    // Muhurtas (1-based, of 15 in the day) that are durmuhurtam, Sunday first.
    private static final int[][] DURMUHURTA = {{14}, {9, 12}, {4}, {8}, {6, 12}, {4, 9}, {1, 2}};
    /**
     * The rates are mean motions in degrees per day: tithi is moon minus sun, yoga is moon plus
     * sun. An end time is sunrise plus the degrees left over the rate. For example, elong 100
     * gives tithi 9, which ends at 108°, (108 − 100) / 12.1907 ≈ 0.66 day after sunrise.
     */
    private static final double TITHI_RATE = 12.1907, MOON_RATE = 13.1764, YOGA_RATE = 14.1620, NAK = 360.0 / 27;

    private Almanac() {
    }

    static String tithiName(int tithi) {
        return tithi == 30 ? "Amavasya" : TITHIS[(tithi - 1) % 15];
    }

    /** Karana id 1..11 (Bava .. Kimstughna) of the karana number 1..60 in the lunar month. */
    static int karana(int k) {
        // k 1 gives 11 (Kimstughna); k 2 to 57 cycle through the seven movable karanas, so 2 gives
        // 1 (Bava) and 57 gives 7 (Vishti); 58 to 60 give 8 to 10 (Shakuni to Naga).
        return k == 1 ? 11 : k >= 58 ? k - 50 : (k - 2) % 7 + 1;
    }

    /** One day of the panchang: the keys of the app's CAL model. */
    static final class Day {
        final int y, m, d, weekday, tithi, amanta, purnimanta;
        final double sunrise, sunset, nextSunrise, elong, sunSid, moonSid;
        final boolean sankranti;

        Day(Places.Place p, int y, int m, int d) {
            this.y = y;
            this.m = m;
            this.d = d;
            weekday = Sky.weekday(y, m, d);
            double[] rs = Sky.sunRiseSet(y, m, d, p.lat, p.lon);
            sunrise = rs[0];
            sunset = rs[1];
            nextSunrise = Sky.sunRiseSet(y, m, d + 1, p.lat, p.lon)[0];
            sunSid = Sky.sidereal(1, sunrise);
            moonSid = Sky.sidereal(2, sunrise);
            elong = Sky.norm(moonSid - sunSid);
            tithi = (int) (elong / 12) + 1;
            double newMoon = sunrise - elong / TITHI_RATE;
            // The sun's sign index at the new moon is shifted by two. Sign 0 (Aries) gives 2
            // (Vaishakha), and sign 11 (Pisces) gives 1 (Chaitra).
            amanta = ((int) (Sky.sidereal(1, newMoon) / 30) + 1) % 12 + 1;
            // In the dark half the purnimanta month is one ahead, wrapping 12 to 1.
            purnimanta = tithi > 15 ? amanta % 12 + 1 : amanta;
            sankranti = (int) (sunSid / 30) != (int) (Sky.sidereal(1, nextSunrise) / 30);
        }

        /** Samvat base year: the Gregorian year in which this lunar year began. */
        int lunarYear() {
            // January to April days still in Pausha, Magha or Phalguna (amanta 10 to 12) belong to
            // the lunar year begun the previous Gregorian year.
            return y - (m <= 4 && amanta >= 10 ? 1 : 0);
        }
    }

    private static JsonObject window(double st, double et) {
        return J.o("ST", st, "ET", et);
    }

    static JsonObject cal(Places.Place p, int y, int m, int d, boolean withFestivals) {
        Day x = new Day(p, y, m, d);
        JsonObject c = new JsonObject();
        c.addProperty("GD", Sky.ticks(Sky.jd(y, m, d, 0)));
        c.addProperty("SR", x.sunrise);
        c.addProperty("SS", x.sunset);
        double moonrise = x.sunrise + x.elong / 360 * 1.0351;
        c.addProperty("MR", moonrise);
        c.addProperty("MS", moonrise + (x.sunset - x.sunrise));
        c.addProperty("TH", x.tithi);
        c.addProperty("HD", x.tithi);
        c.addProperty("THN", tithiName(x.tithi));
        c.addProperty("PK", x.tithi <= 15 ? "S" : "K");
        double thon = x.sunrise + (x.tithi * 12 - x.elong) / TITHI_RATE;
        c.addProperty("THON", thon);
        if (thon + 12 / TITHI_RATE < x.nextSunrise) {
            c.addProperty("STH", x.tithi % 30 + 1);
            c.addProperty("STHN", tithiName(x.tithi % 30 + 1));
            c.addProperty("STET", thon + 12 / TITHI_RATE);
        }
        int nk = (int) (x.moonSid / NAK) + 1;
        double net = x.sunrise + (nk * NAK - x.moonSid) / MOON_RATE;
        c.addProperty("NK", nk);
        c.addProperty("NKS", Sky.NAKSHATRAS[nk - 1]);
        c.addProperty("NET", net);
        if (net + NAK / MOON_RATE < x.nextSunrise) {
            c.addProperty("SNK", nk % 27 + 1);
            c.addProperty("SNKN", Sky.NAKSHATRAS[nk % 27]);
            c.addProperty("SNET", net + NAK / MOON_RATE);
        }
        double sum = Sky.norm(x.sunSid + x.moonSid);
        int yg = (int) (sum / NAK) + 1;
        double yet = x.sunrise + (yg * NAK - sum) / YOGA_RATE;
        c.addProperty("YG", yg);
        c.addProperty("YGN", YOGAS[yg - 1]);
        c.addProperty("YET", yet);
        if (yet + NAK / YOGA_RATE < x.nextSunrise) {
            c.addProperty("SYG", yg % 27 + 1);
            c.addProperty("SYGN", YOGAS[yg % 27]);
            c.addProperty("SYET", yet + NAK / YOGA_RATE);
        }
        int k = (int) (x.elong / 6) + 1;
        double fket = x.sunrise + (k * 6 - x.elong) / TITHI_RATE;
        c.addProperty("FK", karana(k));
        c.addProperty("FKN", KARANAS[karana(k) - 1]);
        c.addProperty("FKET", fket);
        c.addProperty("SK", karana(k % 60 + 1));
        c.addProperty("SKAN", KARANAS[karana(k % 60 + 1) - 1]);
        c.addProperty("SKET", fket + 6 / TITHI_RATE);
        if (fket + 12 / TITHI_RATE < x.nextSunrise) {
            c.addProperty("SKN", karana((k + 1) % 60 + 1));
            c.addProperty("SKNN", KARANAS[karana((k + 1) % 60 + 1) - 1]);
            c.addProperty("SSKET", fket + 12 / TITHI_RATE);
        }
        int msn = (int) (x.moonSid / 30) + 1;
        c.addProperty("MSN", msn);
        c.addProperty("MSNN", Sky.SIGNS[msn - 1]);
        c.addProperty("MSET", x.sunrise + (msn * 30 - x.moonSid) / MOON_RATE);
        int ssn = (int) (x.sunSid / 30) + 1;
        c.addProperty("SSN", ssn);
        c.addProperty("SSNN", Sky.SIGNS[ssn - 1]);
        c.addProperty("AM", x.amanta);
        c.addProperty("AMN", MONTHS[x.amanta - 1]);
        c.addProperty("PM", x.purnimanta);
        c.addProperty("PMN", MONTHS[x.purnimanta - 1]);
        // 1987 maps to index 0 (Prabhava). Adding 60 before the second modulo keeps earlier years
        // in range: 1986 gives 59.
        int samvat = ((x.lunarYear() - 1987) % 60 + 60) % 60;
        c.addProperty("SSV", samvat + 1);
        c.addProperty("SSVN", SAMVATSARAS[samvat]);
        c.addProperty("SSVY", x.lunarYear() + 57);
        double part = (x.sunset - x.sunrise) / 8, muhurta = (x.sunset - x.sunrise) / 15;
        c.add("RK", window(x.sunrise + (RAHU[x.weekday] - 1) * part, x.sunrise + RAHU[x.weekday] * part));
        c.add("YGK", window(x.sunrise + (YAMA[x.weekday] - 1) * part, x.sunrise + YAMA[x.weekday] * part));
        c.add("GK", window(x.sunrise + (GULIKA[x.weekday] - 1) * part, x.sunrise + GULIKA[x.weekday] * part));
        c.add("AMT", window(x.sunrise + 7 * muhurta, x.sunrise + 8 * muhurta));
        JsonArray dk = new JsonArray();
        for (int n : DURMUHURTA[x.weekday]) {
            dk.add(window(x.sunrise + (n - 1) * muhurta, x.sunrise + n * muhurta));
        }
        c.add("DK", dk);
        // Varjyam and amrit kalam: four ghatis (of sixty) of the nakshatra, at an offset that
        // moves with the nakshatra number.
        double span = NAK / MOON_RATE, nkStart = net - span;
        int vg = 14 + nk * 11 % 40, ag = (vg + 24) % 56;
        JsonArray vk = new JsonArray();
        vk.add(window(nkStart + span * vg / 60, nkStart + span * (vg + 4) / 60));
        c.add("VK", vk);
        JsonArray amg = new JsonArray();
        amg.add(window(nkStart + span * ag / 60, nkStart + span * (ag + 4) / 60));
        c.add("AMG", amg);
        if (withFestivals) {
            JsonArray fn = new JsonArray();
            for (JsonObject f : festivals(x)) {
                fn.add(J.o("FID", J.integer(f, "id", 0), "FSN", J.str(f, "name", ""), "FSND", J.str(f, "key", ""),
                        "TID", x.tithi));
            }
            c.add("FN", fn);
        }
        return c;
    }

    private static List<JsonObject> festivals(Day x) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.parse(StandInServer.content("festivals.json")).getAsJsonArray("festivals")) {
            JsonObject f = e.getAsJsonObject();
            boolean lunar = J.integer(f, "month", 0) == x.amanta && J.integer(f, "tithi", 0) == x.tithi;
            // A solar festival matches when the sign entered by next sunrise, counted 1 to 12,
            // equals its sign.
            boolean solar = x.sankranti && J.integer(f, "sign", 0) == (int) (Sky.sidereal(1, x.nextSunrise) / 30) + 1;
            if (lunar || solar) {
                out.add(f);
            }
        }
        return out;
    }

    private static JsonObject place(Places.Place p) {
        return J.o("LO", p.city, "ST", p.state, "CO", p.country, "GID", p.id, "TZ", p.tz.getID());
    }

    // --- service methods ---

    static JsonObject monthPanchang(JsonObject body) {
        Places.Place p = Places.byId(J.integer(body, "GeoId", 0));
        int month = J.integer(body, "Month", 1), year = J.integer(body, "Year", 2000);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - 1));
        JsonArray days = new JsonArray();
        // Whole weeks from the Sunday on or before the 1st to the Saturday on or after the last.
        while (days.size() % 7 != 0 || c.get(Calendar.MONTH) == month - 1 || days.size() == 0) {
            days.add(cal(p, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject rv = place(p);
        rv.add("CAL", days);
        return StandInServer.ok(rv);
    }

    static JsonObject dayPanchang(JsonObject body) {
        Places.Place p = Places.byId(J.integer(body, "GeoId", 0));
        JsonObject c = cal(p, J.integer(body, "Year", 2000), J.integer(body, "Month", 1), J.integer(body, "Day", 1),
                J.integer(body, "IsSendFastival", 0) != 0);
        return StandInServer.ok(J.o("TZ", p.tz.getID(), "CAL", c));
    }

    /** Choghadiya, Gowri panchangam or Hora of one day: the day and the night cut into equal parts. */
    static JsonObject muhurat(String method, JsonObject body) {
        Places.Place p = Places.byId(J.integer(body, "GeoId", 0));
        int y = J.integer(body, "Year", 2000), m = J.integer(body, "Month", 1), d = J.integer(body, "Day", 1);
        Day x = new Day(p, y, m, d);
        boolean hora = method.equals("GetHora"), gowri = method.equals("GetGowriPanchangam");
        int parts = hora ? 12 : 8;
        JsonObject item = new JsonObject();
        for (int night = 0; night < 2; night++) {
            double from = night == 0 ? x.sunrise : x.sunset, to = night == 0 ? x.sunset : x.nextSunrise;
            JsonArray list = new JsonArray();
            for (int i = 0; i < parts; i++) {
                double st = from + (to - from) * i / parts, et = from + (to - from) * (i + 1) / parts;
                JsonObject row = J.o("StartTime", Sky.hhmm(Sky.localHours(st, p.tz, y, m, d)),
                        "EndTime", Sky.hhmm(Sky.localHours(et, p.tz, y, m, d)));
                if (hora) {
                    row.addProperty("Hora", HORA[(HORA_START[x.weekday] + night * 12 + i) % 7]);
                } else if (gowri) {
                    String name = GOWRI[(x.weekday * 2 % 7 + night * 4 + i) % 8];
                    row.addProperty("GowriPanchangam", name);
                    row.addProperty("isGood", name.matches("Rogam|Soram|Visham") ? 0 : 1);
                } else {
                    int start = (CHOGHADIYA_START[x.weekday] + night * 5) % 7;
                    // At night the start shifts by five, and each later part steps five names
                    // ahead modulo 7.
                    String name = CHOGHADIYA[(start + (night == 0 ? i : i * 5)) % 7];
                    row.addProperty("Choghadiya", name);
                    row.addProperty("Vela", "");
                    row.addProperty("isGood", name.matches("Udveg|Kaal|Rog") ? 0 : 1);
                }
                list.add(row);
            }
            String kind = hora ? "Hora" : gowri ? "GowriPanchangam" : "Choghadiya";
            item.add((night == 0 ? "Day" : "Night") + kind, list);
        }
        JsonArray wrap = new JsonArray();
        wrap.add(item);
        return StandInServer.ok(J.o("GeoId", p.id, "Location", p.city,
                hora ? "hora" : gowri ? "gawriPanjang" : "choghadiya", wrap));
    }

    static JsonObject rahuKalam(JsonObject body) {
        Places.Place p = Places.byId(J.integer(body, "GeoId", 0));
        int[] ymd = Sky.civil(Sky.jdOfTicks((long) J.num(body, "CurrentDate", 0)), p.tz);
        Day x = new Day(p, ymd[0], ymd[1], ymd[2]);
        double part = (x.sunset - x.sunrise) / 8;
        double st = Sky.localHours(x.sunrise + (RAHU[x.weekday] - 1) * part, p.tz, x.y, x.m, x.d);
        // part is in days, so part * 24 turns it into hours. Both ends are rounded to two decimals
        // of local hours.
        return StandInServer.ok(J.o("ST", String.valueOf(Math.round(st * 100) / 100.0),
                "ET", String.valueOf(Math.round((st + part * 24) * 100) / 100.0)));
    }

    static JsonObject festivalDescription(JsonObject body) {
        int id = J.integer(body, "FestivalId", 0), tithi = J.integer(body, "TithiId", 0);
        int month = J.integer(body, "HinduMonthId", 0);
        for (JsonElement e : J.parse(StandInServer.content("festivals.json")).getAsJsonArray("festivals")) {
            JsonObject f = e.getAsJsonObject();
            if (J.integer(f, "id", -1) == id) {
                String when = tithi >= 1 && tithi <= 30 && month >= 1 && month <= 12
                        ? "<p>" + tithiName(tithi) + (tithi <= 15 ? " (Shukla)" : " (Krishna)") + " of " + MONTHS[month - 1] + ".</p>" : "";
                return StandInServer.ok("<h3>" + J.str(f, "name", "") + "</h3><p>" + J.str(f, "text", "") + "</p>" + when);
            }
        }
        return StandInServer.ok("");
    }

    /** The four vrat-date methods: every day of the year whose sunrise tithi (or sankranti) matches. */
    static JsonObject vratDates(String method, JsonObject body) {
        Places.Place p = Places.byId(J.integer(body, "GeoId", 0));
        int year = J.integer(body, "Year", 2000), want = J.integer(body, "HinduDayId", 0);
        String paksha = J.str(body, "Paksha", "");
        JsonArray rows = new JsonArray();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, 0, 1);
        while (c.get(Calendar.YEAR) == year) {
            Day x = new Day(p, year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            boolean match;
            switch (method) {
                case "GetSunSankrantiDatesInYear":
                    match = x.sankranti;
                    break;
                case "GetAllRequestedTithiInBothPaksha":
                    match = x.tithi == want || x.tithi == want + 15;
                    break;
                default:
                    match = x.tithi == want && (paksha.isEmpty() || paksha.equals(x.tithi <= 15 ? "S" : "K"));
            }
            if (match) {
                double end = x.sunrise + (x.tithi * 12 - x.elong) / TITHI_RATE;
                List<JsonObject> fests = new ArrayList<>();
                for (JsonObject f : festivals(x)) {
                    fests.add(J.o("Day", x.d, "Id", J.integer(f, "id", 0), "Name", J.str(f, "name", "")));
                }
                String name = x.sankranti ? Sky.SIGNS[(int) (Sky.sidereal(1, x.nextSunrise) / 30)] : MONTHS[x.purnimanta - 1];
                rows.add(J.o("DateString", x.m + "/" + x.d + "/" + x.y,
                        "TithiDate", stamp(end - 12 / TITHI_RATE, p.tz), "TithiEndTime", stamp(end, p.tz),
                        "TithiName", method.equals("GetSunSankrantiDatesInYear") ? name : MONTHS[x.purnimanta - 1],
                        "Festivals", fests.isEmpty() ? null : J.a(fests)));
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return StandInServer.ok(J.o("GeoId", p.id, "Location", p.city, "TithiForOtherDates", rows));
    }

    private static String stamp(double jd, TimeZone tz) {
        int[] ymd = Sky.civil(jd, tz);
        return ymd[1] + "/" + ymd[2] + "/" + ymd[0] + " " + Sky.hhmm(Sky.localHours(jd, tz, ymd[0], ymd[1], ymd[2]));
    }
}
