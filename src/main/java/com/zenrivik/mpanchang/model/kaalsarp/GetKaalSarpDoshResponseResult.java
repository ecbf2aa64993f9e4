/*
 * Serializable Gson level whose RV key fills a PlanetPositionHolder. It sits under
 * KaalSarpResponse and above the planet position lists.
 */
package com.zenrivik.mpanchang.model.kaalsarp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetKaalSarpDoshResponseResult implements Serializable {

    @Expose
    @SerializedName("RV")
    private PlanetPositionHolder planetData;

    public PlanetPositionHolder getPlanetData() {
        return planetData;
    }
}
