/*
 * Converts between JSON and plain Java values for anything declared as Object. Reading builds a
 * value from the reader's current token: arrays become Lists, objects become LinkedTreeMaps, and
 * nested values are read by calling read recursively. Writing asks the shared Gson for the adapter
 * of the value's runtime class and hands the value to it. The factory in field a creates this
 * adapter only when the requested raw type is exactly Object.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class h extends TypeAdapter<Object> {
    /**
     * Returns null for every type except Object, so Gson moves on to its other factories for those
     * types.
     */
    public static final TypeAdapterFactory a = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() == Object.class) {
                return (TypeAdapter<T>) new h(gson);
            }
            return null;
        }
    };
    private final Gson b;

    h(Gson gson) {
        this.b = gson;
    }

    @Override
    public void write(JsonWriter out, Object obj) throws IOException {
        if (obj == null) {
            out.nullValue();
            return;
        }
        // The lookup uses the runtime class, so a String held in an Object field is written by
        // Gson's String adapter rather than by this one.
        TypeAdapter typeAdapter = this.b.getAdapter(obj.getClass());
        // a plain Object is written as an empty JSON object
        if (typeAdapter instanceof h) {
            out.beginObject();
            out.endObject();
            return;
        }
        typeAdapter.write(out, obj);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List arrayList = new ArrayList();
                in.beginArray();
                while (in.hasNext()) {
                    // Each element goes back through read, so nested arrays and objects of any
                    // depth are built the same way.
                    arrayList.add(read(in));
                }
                in.endArray();
                return arrayList;
            case BEGIN_OBJECT:
                Map linkedTreeMap = new LinkedTreeMap();
                in.beginObject();
                while (in.hasNext()) {
                    // Map.put replaces an earlier entry, so if a name repeats in one JSON object,
                    // its last value is kept.
                    linkedTreeMap.put(in.nextName(), read(in));
                }
                in.endObject();
                return linkedTreeMap;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Every number comes back as a Double, so JSON 3 reads as 3.0.
                return in.nextDouble();
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached only when the reader is not at the start of a value, for example at a
                // name or an end token.
                throw new IllegalStateException();
        }
    }
}
