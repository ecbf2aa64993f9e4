/*
 * Gson target whose three lists of Assessment come from the LNumber, DNumber and MNumber keys.
 * Each getter returns its list as parsed, or null when that key is missing.
 */
package com.zenrivik.mpanchang.model.analysis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NumerologyReport {

    @Expose
    @SerializedName("LNumber")
    private ArrayList<Assessment> lNumbers;

    @Expose
    @SerializedName("DNumber")
    private ArrayList<Assessment> dNumbers;

    @Expose
    @SerializedName("MNumber")
    private ArrayList<Assessment> mNumbers;

    public ArrayList<Assessment> getLNumbers() {
        return lNumbers;
    }

    public ArrayList<Assessment> getDNumbers() {
        return dNumbers;
    }

    public ArrayList<Assessment> getMNumbers() {
        return mNumbers;
    }
}
