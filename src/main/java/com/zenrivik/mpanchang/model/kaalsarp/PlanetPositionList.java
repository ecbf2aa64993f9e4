/*
 * Innermost wrapper: the PlanetPositions key fills an ArrayList of PlanetPosition. getPositions
 * returns that list itself, or null when the key is absent.
 */
package com.zenrivik.mpanchang.model.kaalsarp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlanetPositionList {

    @Expose
    @SerializedName("PlanetPositions")
    ArrayList<PlanetPosition> positions;

    public ArrayList<PlanetPosition> getPositions() {
        return positions;
    }
}
