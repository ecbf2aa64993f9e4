/*
 * Gson level between GetKaalSarpDoshResponseResult and PlanetPositionList; the PlanetPosition key
 * fills one list wrapper, or null if absent.
 */
package com.zenrivik.mpanchang.model.kaalsarp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanetPositionHolder {

    @Expose
    @SerializedName("PlanetPosition")
    private PlanetPositionList planetPosition;

    public PlanetPositionList getPlanetPosition() {
        return planetPosition;
    }
}
