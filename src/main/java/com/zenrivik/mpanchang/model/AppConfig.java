package com.zenrivik.mpanchang.model;

import android.content.Context;

import com.zenrivik.mpanchang.R;

import java.util.ArrayList;

/**
 * The chart settings: the names of the bodies of a chart string, in chart order, in the current
 * language. planetNames and settings are the same list. The Context forms (re)load it from the
 * resources; init(), load() and reset() empty it before a reload.
 */
public class AppConfig {
    private static AppConfig instance;

    public static final ArrayList<String> planetNames = new ArrayList<String>();
    public static final ArrayList<String> settings = planetNames;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void reset() {
        planetNames.clear();
    }

    public static void init() {
        reset();
    }

    public static void load() {
        reset();
    }

    public static void init(Context context) {
        loadPlanetNames(context);
    }

    public static void load(Context context) {
        loadPlanetNames(context);
    }

    public static void update(Context context) {
        loadPlanetNames(context);
    }

    /**
     * Ascendant, the nine grahas, then Uranus, Neptune and Pluto, taken from planet_array_name,
     * which lists Sun .. Saturn, Uranus, Neptune, Pluto, Rahu, Ketu.
     */
    public static void loadPlanetNames(Context context) {
        String[] outer = context.getResources().getStringArray(R.array.planet_array_name);
        planetNames.clear();
        planetNames.add(context.getString(R.string.lagna));
        planetNames.add(context.getString(R.string.IDS_Su));
        planetNames.add(context.getString(R.string.IDS_mo));
        planetNames.add(context.getString(R.string.IDS_ma));
        planetNames.add(context.getString(R.string.IDS_me));
        planetNames.add(context.getString(R.string.IDS_ju));
        planetNames.add(context.getString(R.string.IDS_ve));
        planetNames.add(context.getString(R.string.IDS_sa));
        planetNames.add(context.getString(R.string.IDS_ra));
        planetNames.add(context.getString(R.string.IDS_ke));
        planetNames.add(outer[7]);
        planetNames.add(outer[8]);
        planetNames.add(outer[9]);
    }
}
