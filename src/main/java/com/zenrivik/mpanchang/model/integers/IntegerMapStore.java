/*
 * Lazily created singleton that shares one Integer-to-String map. getMap returns null until some
 * caller passes a map to setMap, and each later setMap replaces it.
 */
package com.zenrivik.mpanchang.model.integers;

import java.util.HashMap;

public class IntegerMapStore {
    private static IntegerMapStore instance;
    private HashMap<Integer,String> map;

    public static IntegerMapStore getInstance() {
        if(instance == null) {
            instance = new IntegerMapStore();
        }
        return instance;
    }


    public HashMap<Integer, String> getMap() {
        return map;
    }

    public void setMap(HashMap<Integer, String> map) {
        this.map = map;
    }
}
