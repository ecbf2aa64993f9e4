package com.zenrivik.mpanchang.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): a reply to a request sent with "culture: hi-IN"
 * names tithis, months, nakshatras, yogas, karanas, signs, samvatsaras, muhurat periods and
 * festivals in Hindi, from content/hindi.tsv. Codes ("PK"), description keys ("FSND", also image
 * names) and places stay as they are.
 */
final class Hindi {

    /** Reply key to the kinds of name it holds, tried in order. */
    private static final Map<String, String[]> KINDS = new HashMap<>();

    static {
        String[][] keys = {{"THN", "tithi"}, {"STHN", "tithi"}, {"AMN", "month"}, {"PMN", "month"}, {"NKS", "nakshatra"},
                {"SNKN", "nakshatra"}, {"YGN", "yoga"}, {"SYGN", "yoga"}, {"FKN", "karana"}, {"SKAN", "karana"},
                {"SKNN", "karana"}, {"MSNN", "sign"}, {"SSNN", "sign"}, {"SSVN", "samvat"}, {"FSN", "festival"},
                {"Name", "festival"}, {"Choghadiya", "choghadiya"}, {"GowriPanchangam", "gowri"}, {"Hora", "hora"},
                {"TithiName", "month,sign"}};
        for (String[] k : keys) {
            KINDS.put(k[0], k[1].split(","));
        }
    }

    private static Map<String, String> names;

    private Hindi() {
    }

    private static synchronized Map<String, String> names() {
        if (names == null) {
            names = new HashMap<>();
            for (String line : StandInServer.content("hindi.tsv").split("\n")) {
                String[] f = line.split("\t");
                if (f.length == 3 && !line.startsWith("#")) {
                    names.put(f[0] + "/" + f[1], f[2].trim());
                }
            }
        }
        return names;
    }

    /** Puts the Hindi names into the reply, in place. */
    static void translate(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                translate(item);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                JsonElement v = entry.getValue();
                String[] kinds = KINDS.get(entry.getKey());
                if (kinds != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    for (String kind : kinds) {
                        String hindi = names().get(kind + "/" + v.getAsString());
                        if (hindi != null) {
                            entry.setValue(new JsonPrimitive(hindi));
                            break;
                        }
                    }
                } else {
                    translate(v);
                }
            }
        }
    }
}
