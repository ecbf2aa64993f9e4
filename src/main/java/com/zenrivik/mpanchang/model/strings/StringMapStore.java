/*
 * Lazily created singleton holding one shared String-to-String map. getMap yields null until
 * setMap supplies a map, and each later setMap replaces the previous one.
 */
package com.zenrivik.mpanchang.model.strings;

import java.util.HashMap;

public class StringMapStore {
    private static StringMapStore instance;
    private HashMap <String,String> map;

    public static StringMapStore getInstance() {
        if(instance == null) {
            instance = new StringMapStore();
        }
        return instance;
    }


    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
