package com.zenrivik.mpanchang.listener;

import org.json.JSONObject;

/**
 * Receives a service reply together with the name of the endpoint that produced it.
 */
public interface JsonCallback {
    void onResult(JSONObject response, String endpoint);
}
