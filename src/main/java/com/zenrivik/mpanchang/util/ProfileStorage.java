package com.zenrivik.mpanchang.util;

import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends the user's chosen concerns (e.g. {"Education": 1, "Love": 1}) to the push service as
 * tags, one tag per key, so notifications can be targeted. Home deletes every tag on logout.
 */
public class ProfileStorage {

    public void save(JSONObject profile) {
        Iterator<String> keys = profile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            OneSignal.sendTag(key, String.valueOf(profile.opt(key)));
        }
    }
}
