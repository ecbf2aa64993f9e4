/*
 * Looks up a display string by key in the lookup map of the shared AartiRepository instance.
 */
package com.zenrivik.mpanchang.model;

import android.content.Context;

public class LocalizedStrings {

    public String getLocalizedString(String name, Context context) {
        // The value is cast to String, so a non-string value under the key throws
        // ClassCastException; a missing key returns null.
        String returnString = (String) AartiRepository.getInstance(context).getLookupMap().get(name);
        if(returnString !=null) {
           return returnString;
        }else {
            return null;
        }
    }
}
