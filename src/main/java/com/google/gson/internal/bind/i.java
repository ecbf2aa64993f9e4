/*
 * Builds Gson adapters by reflection for class types. For a requested type, it walks the class and
 * its superclasses and turns each included field into a bound field stored under every JSON name
 * that field answers to. Each bound field resolves its own value adapter when it is created. The
 * adapter a_2 writes a JSON object by visiting the bound fields in map order. It reads by creating
 * an instance through the ObjectConstructor and then dispatching each incoming name to its bound
 * field. Which fields take part depends on the Excluder, and their names come from @SerializedName
 * or the FieldNamingStrategy.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class i implements TypeAdapterFactory {
    private final ConstructorConstructor a;
    private final com.google.gson.FieldNamingStrategy b;
    private final Excluder c;

    public i(ConstructorConstructor constructorConstructor, com.google.gson.FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.a = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.c = excluder;
    }

    /**
     * Creates one bound field. The raw type is checked for being primitive once, here, and the
     * value adapter is resolved once, in the instance initializer, then reused for every read and
     * write.
     */
    private b a(final Gson context, final Field field, String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        final boolean isPrimitive = Primitives.isPrimitive((Type) fieldType.getRawType());
        return new b(name, serialize, deserialize) {
            final TypeAdapter<?> a;

            {
                // Calls the resolver further down, where a @JsonAdapter annotation on the field
                // takes precedence over the adapter Gson would pick for the field's type.
                this.a = i.this.a(context, field, fieldType);
            }

            @Override
            void a(JsonReader in, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = this.a.read(in);
                // a null is never stored into a primitive field
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            void a(JsonWriter out, Object value) throws IOException, IllegalAccessException {
                // A new TypeAdapterRuntimeTypeWrapper is built on every write, so the adapter can
                // follow the class of the current value rather than only the declared field type.
                new TypeAdapterRuntimeTypeWrapper(context, this.a, fieldType.getType()).write(out, field.get(value));
            }

            @Override
            public boolean a(Object value) throws IllegalAccessException {
                // skips a field that refers to its own owner
                return this.h && field.get(value) != value;
            }
        };
    }

    static List<String> a(com.google.gson.FieldNamingStrategy fieldNamingPolicy, Field field) {
        SerializedName annotation = field.getAnnotation(SerializedName.class);
        List<String> linkedList = new LinkedList<>();
        if (annotation == null) {
            linkedList.add(fieldNamingPolicy.translateName(field));
        } else {
            linkedList.add(annotation.value());
            for (String alternate : annotation.alternate()) {
                linkedList.add(alternate);
            }
        }
        return linkedList;
    }

    private List<String> a(Field field) {
        return a(this.b, field);
    }

    /**
     * Interfaces have no fields to bind, so they get an empty map. Otherwise the one LinkedHashMap
     * collects fields from the subclass up to, but not including, Object. Its iteration order is
     * declaration order, with subclass fields first.
     */
    private Map<String, b> a(Gson context, TypeToken<?> type, Class<?> raw) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (raw.isInterface()) {
            return linkedHashMap;
        }
        Type declaredType = type.getType();
        TypeToken<?> fieldOwner = type;
        Class<?> current = raw;
        while (current != Object.class) {
            for (Field field : current.getDeclaredFields()) {
                boolean excludeField = a(field, true);
                boolean excludeField2 = a(field, false);
                // A field is bound when it is included for at least one direction. The two flags
                // are then passed on as that binding's serialize and deserialize settings.
                if (excludeField || excludeField2) {
                    field.setAccessible(true);
                    // Resolves the field's generic type against the actual owner type. For
                    // example, field T v of Box<T>, seen through Box<String>, resolves to String.
                    Type fieldType = $Gson$Types.resolve(fieldOwner.getType(), current, field.getGenericType());
                    List<String> fieldNames = a(field);
                    b boundField = null;
                    for (int index = 0; index < fieldNames.size(); index++) {
                        String str = fieldNames.get(index);
                        // alternate names are only used for reading
                        if (index != 0) {
                            excludeField = false;
                        }
                        // put returns the binding previously stored under this name. That includes
                        // a name already taken by a field of a subclass or by another field's
                        // alternate.
                        b boundField2 = (b) linkedHashMap.put(str, a(context, field, str, TypeToken.get(fieldType), excludeField, excludeField2));
                        if (boundField == null) {
                            boundField = boundField2;
                        }
                    }
                    // Only the first collision found for this field is reported, and it stops
                    // building the whole adapter.
                    if (boundField != null) {
                        throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + boundField.g);
                    }
                }
            }
            // Moves up to the superclass, resolving its generic form against the current owner, so
            // that a type argument bound in a subclass, such as extends Box<String>, reaches the
            // inherited fields.
            fieldOwner = TypeToken.get($Gson$Types.resolve(fieldOwner.getType(), current, current.getGenericSuperclass()));
            current = fieldOwner.getRawType();
        }
        return linkedHashMap;
    }

    /**
     * Returns true only when neither the field's declared class nor the field itself is excluded
     * for the given direction.
     */
    static boolean a(Field field, boolean serialize, Excluder excluder) {
        return (excluder.excludeClass(field.getType(), serialize) || excluder.excludeField(field, serialize)) ? false : true;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class raw = type.getRawType();
        // Only primitive raw types fail this test, and for them the factory returns null.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        return new a_2(this.a.get(type), a(gson, type, raw));
    }

    TypeAdapter<?> a(Gson gson, Field field, TypeToken<?> fieldType) {
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        // The annotation path may still return null, and in that case the field falls back to
        // Gson's adapter for its type.
        TypeAdapter<?> typeAdapter = annotation != null ? new JsonAdapterAnnotationTypeAdapterFactory(this.a).getTypeAdapter(this.a, gson, fieldType, annotation) : null;
        return typeAdapter != null ? typeAdapter : gson.getAdapter(fieldType);
    }

    public boolean a(Field field, boolean serialize) {
        return a(field, serialize, this.c);
    }

    /**
     * The adapter produced by create. It pairs the object constructor with the name-to-binding map
     * and uses both for every read and write.
     */
    public static final class a_2<T> extends TypeAdapter<T> {
        private final Map<String, b> b;
        private final ObjectConstructor<T> a;

        a_2(ObjectConstructor<T> constructor, Map<String, b> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            try {
                // Alternate-name entries also appear in this map, but their serialize flag is
                // false, so only the primary name of each field is written.
                for (b boundField : this.b.values()) {
                    if (boundField.a(value)) {
                        out.name(boundField.g);
                        boundField.a(out, value);
                    }
                }
                out.endObject();
            } catch (IllegalAccessException e) {
                // The fields were made accessible when they were bound, so an access failure here
                // is treated as impossible.
                throw new AssertionError(e);
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // The instance is created only after a JSON null has been ruled out. Fields that never
            // appear in the input keep whatever value the constructor gave them.
            T instance = this.a.construct();
            try {
                in.beginObject();
                while (in.hasNext()) {
                    b boundField = this.b.get(in.nextName());
                    // Unknown names, and names whose binding is not deserialized, have their
                    // values skipped. A name that repeats sets the field again, and the later
                    // value wins.
                    if (boundField == null || !boundField.i) {
                        in.skipValue();
                    } else {
                        boundField.a(in, instance);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (IllegalStateException e2) {
                // Reader state errors, such as an unexpected token, are reported as syntax errors.
                // endObject below runs outside this try.
                throw new JsonSyntaxException(e2);
            }
            in.endObject();
            return instance;
        }
    }

    /**
     * One JSON name bound to one field: g is the name, h says whether it is written, and i says
     * whether it is read.
     */
    abstract static class b {
        final boolean i;
        final String g;
        final boolean h;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.g = name;
            this.h = serialized;
            this.i = deserialized;
        }

        abstract void a(JsonReader in, Object value) throws IOException, IllegalAccessException;

        abstract void a(JsonWriter out, Object value) throws IOException, IllegalAccessException;

        abstract boolean a(Object value) throws IllegalAccessException;
    }
}
