/*
 * Outermost Gson target; the GetKaalSarpDoshResponseResult key fills its one field, which stays
 * null if that key is absent.
 */
package com.zenrivik.mpanchang.model.kaalsarp;

import com.google.gson.annotations.SerializedName;

public class KaalSarpResponse {

    @SerializedName("GetKaalSarpDoshResponseResult")
    private GetKaalSarpDoshResponseResult response;

    public GetKaalSarpDoshResponseResult getResponse() {
        return response;
    }
}
