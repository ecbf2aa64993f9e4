/*
 * Gson target for one assessment object: each field is filled from the JSON key named in its
 * SerializedName, and a key absent from the response leaves that field null.
 */
package com.zenrivik.mpanchang.model.analysis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Assessment {

    @Expose
    @SerializedName("Challenges")
    private ArrayList<String> challenges;

    @Expose
    @SerializedName("Factors")
    private ArrayList<String> factors;

    @Expose
    @SerializedName("Conclusion")
    private String conclusion;

    /**
     * Renaming this field does not affect parsing; the Desc string alone decides which key fills
     * it.
     */
    @Expose
    @SerializedName("Desc")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getConclusion() {
        return conclusion;
    }

    public ArrayList<String> getFactors() {
        return factors;
    }

    public ArrayList<String> getChallenges() {
        return challenges;
    }
}
