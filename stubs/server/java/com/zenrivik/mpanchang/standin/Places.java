package com.zenrivik.mpanchang.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the stand-in server (see StandInServer): the location methods, answered from the small
 * list of real cities in content/places.tsv. A geo id the list does not hold, and the caller's own
 * address, both resolve to the first city of the list.
 */
final class Places {

    static final class Place {
        int id;
        String city, state, country;
        double lat, lon;
        TimeZone tz;

        /** Standard (winter) offset of the zone in hours, e.g. 5.5. */
        double tzHours() {
            return tz.getRawOffset() / 3600000.0;
        }
    }

    private static List<Place> all;

    private Places() {
    }

    static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            for (String line : StandInServer.content("places.tsv").split("\n")) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 7) {
                    continue;
                }
                Place p = new Place();
                p.id = Integer.parseInt(f[0]);
                p.city = f[1];
                p.state = f[2];
                p.country = f[3];
                p.lat = Double.parseDouble(f[4]);
                p.lon = Double.parseDouble(f[5]);
                p.tz = TimeZone.getTimeZone(f[6].trim());
                list.add(p);
            }
            all = list;
        }
        return all;
    }

    /** The city with this geo id, else the first city of the list. */
    static Place byId(int id) {
        for (Place p : all()) {
            if (p.id == id) {
                return p;
            }
        }
        return all().get(0);
    }

    /** Cities whose name (or "name state country") holds the typed text, name prefixes first. */
    static List<Place> search(String text) {
        String q = text.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        List<Place> first = new ArrayList<>();
        List<Place> rest = new ArrayList<>();
        for (Place p : all()) {
            String name = p.city.toLowerCase(Locale.ROOT);
            if (name.startsWith(q)) {
                first.add(p);
            } else if (q.length() > 0 && (name + " " + p.state + " " + p.country).toLowerCase(Locale.ROOT).contains(q)) {
                rest.add(p);
            }
        }
        first.addAll(rest);
        return first;
    }

    /** The nearest city within maxKm, or null. */
    static Place nearest(double lat, double lon, double maxKm) {
        Place best = null;
        double bestKm = maxKm;
        for (Place p : all()) {
            double dLat = Math.toRadians(p.lat - lat);
            double dLon = Math.toRadians(p.lon - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 12742 * Math.asin(Math.sqrt(h));
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    // --- service methods ---

    static JsonObject getGeoId() {
        return StandInServer.ok(String.valueOf(all().get(0).id));
    }

    static JsonObject getLocation(JsonObject body) {
        Place p = byId(J.integer(body, "GeoId", 0));
        return StandInServer.ok(J.o("City", p.city, "State", p.state, "Country", p.country, "GeoId", String.valueOf(p.id),
                "Latitude", String.valueOf(p.lat), "Longitude", String.valueOf(p.lon), "TimeZoneName", p.tz.getID()));
    }

    static JsonObject getGeoLocations(String query) {
        List<JsonObject> rows = new ArrayList<>();
        for (Place p : search(query)) {
            rows.add(J.o("GID", String.valueOf(p.id), "LO", p.city, "ST", p.state, "CO", p.country,
                    "LAT", p.lat, "LON", p.lon, "TZH", p.tzHours()));
        }
        return StandInServer.ok(J.a(rows));
    }

    static JsonObject getLocationFromLatLong(double lat, double lon) {
        Place p = nearest(lat, lon, 150);
        if (p == null) {
            return J.o("EC", 100, "EM", "No known city near " + lat + "," + lon, "ISEX", false);
        }
        return StandInServer.ok(J.o("TimeZoneHour", String.valueOf(p.tzHours()), "Country", p.country, "City", p.city,
                "State", p.state, "Latitude", lat, "Longitude", lon, "GeoId", String.valueOf(p.id)));
    }
}
