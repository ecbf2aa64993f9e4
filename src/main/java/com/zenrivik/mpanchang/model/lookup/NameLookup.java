/*
 * Process-wide lookup table from Integer keys to names. getInstance builds the single object on
 * first use, and the map stays null until setNames stores one, which getNames then returns as is.
 */
package com.zenrivik.mpanchang.model.lookup;

import java.util.HashMap;

/**
 * Singleton class for name lookup table
 */

public class NameLookup {

    private static NameLookup instance;

    private HashMap<Integer, String> names;

    public static NameLookup getInstance() {
        if (instance == null) {
            instance = new NameLookup();
        }

        return instance;
    }

    public HashMap<Integer, String> getNames() {
        return names;
    }

    public void setNames(HashMap<Integer, String> names) {
        this.names = names;
    }
}
