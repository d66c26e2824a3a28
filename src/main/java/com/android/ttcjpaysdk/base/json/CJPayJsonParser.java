/*
 * Maps plain beans to and from org.json by reflection and holds no state. Reading goes
 * fromJson(String) → fromJson(JSONObject), which builds the bean and passes each present field's
 * value through convert. convert recurses into nested beans, lists and maps and turns misfits into
 * null, so the field keeps its default. Writing goes toJsonObject → toJsonValue, recursing through
 * collections, arrays, maps and nested beans. fieldsOf picks the field set for both directions, so
 * reading and writing use the same keys.
 */
package com.android.ttcjpaysdk.base.json;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps beans to and from JSON by reflection. Rules:
 * <ul>
 * <li>Every instance field of the class and its super classes is mapped under its own name, public or
 * not (Kotlin {@code var}s are private fields); static, transient and synthetic fields and fields
 * whose name holds a '$' (Kotlin delegates) are not.</li>
 * <li>Reading: a key that is missing or JSON null, or a value that does not fit the field's type,
 * leaves the field at the value the no-argument constructor gave it. Numbers fit any number field,
 * also from a numeric string; any value fits a String field as its text; nested
 * {@link CJPayObject}s, lists, maps and enums (by name) are read by their declared generic types.</li>
 * <li>Writing: null fields are left out; beans, collections, arrays and maps nest.</li>
 * </ul>
 * Written in Java so that Kotlin callers see the results as platform types.
 */
public final class CJPayJsonParser {
    private CJPayJsonParser() {
    }

    /** The bean read from {@code json}, or null for null or malformed JSON or a class without a no-argument constructor. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null, empty or whitespace-only text returns null before any parsing.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // A top-level JSON array is malformed here: new JSONObject throws, and the catch
            // returns null.
            return fromJson(new JSONObject(json), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        try {
            // Only a no-argument constructor is found. A Kotlin class has one when every
            // primary-constructor parameter has a default, and setAccessible below lets a private
            // one be used too.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : fieldsOf(clazz)) {
                String name = field.getName();
                if (!json.has(name) || json.isNull(name)) {
                    continue;
                }
                Object value = convert(json.opt(name), field.getGenericType());
                // A null from convert means no fit, so the field keeps its constructor default.
                // Skipping it also avoids set throwing on a primitive field.
                if (value != null) {
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /** The bean (or map) as a JSON object; null for null. */
    public static JSONObject toJsonObject(Object bean) {
        if (bean == null) {
            return null;
        }
        // A JSONObject argument is returned as the same object, not a copy.
        if (bean instanceof JSONObject) {
            return (JSONObject) bean;
        }
        JSONObject json = new JSONObject();
        if (bean instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) bean).entrySet()) {
                // Keys pass through String.valueOf, so the keys 1 and "1" land on one JSON key and
                // the later entry wins.
                putSafely(json, String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        // fieldsOf lists a subclass's fields before its parent's, and put replaces, so for a name
        // declared at both levels the parent's value wins.
        for (Field field : fieldsOf(bean.getClass())) {
            try {
                putSafely(json, field.getName(), toJsonValue(field.get(bean)));
            } catch (IllegalAccessException e) {
                // not readable: left out
            }
        }
        return json;
    }

    /** Each element of the collection as JSON; null for null. */
    public static JSONArray toJsonArray(Collection<?> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(toJsonValue(item));
        }
        return array;
    }

    private static void putSafely(JSONObject json, String key, Object value) {
        // Null values are skipped, so null fields are absent from the result, unlike
        // JSBBaseOutput.toJson, which writes JSON null.
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            // NaN and infinite numbers are not JSON: left out
        }
    }

    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up to Object, child first, which fixes the order in which fields are read and
        // written.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().contains("$")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object toJsonValue(Object value) {
        // These pass through untouched; a JSONObject or JSONArray is inserted as the same object.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Characters and other CharSequences, such as a StringBuilder, are written as their text.
        if (value instanceof Character || value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Enum) {
            // Enums are written by name, which is how convert reads them back.
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            return toJsonArray((Collection<?>) value);
        }
        // Array.get boxes each element, so primitive arrays work too: an int[] of 1 and 2 becomes
        // [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        // Anything else, including a Map value, goes to toJsonObject and is written by recursion,
        // so the object graph must be acyclic.
        return toJsonObject(value);
    }

    /** The JSON value as an instance of {@code type}, or null when it does not fit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A wildcard such as ? extends Foo is read as Foo, and an unbounded ? is read as Object.
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            type = upper.length > 0 ? upper[0] : Object.class;
        }
        Class<?> raw = rawClass(type);
        // A type variable or generic array type gives a null raw class. That case and Object both
        // take the org.json value unchanged.
        if (raw == null || raw == Object.class) {
            return value;
        }
        // Any JSON value fits a String: the number 12 becomes "12", and an object becomes its JSON
        // text.
        if (raw == String.class || raw == CharSequence.class) {
            return value.toString();
        }
        // Numbers narrow like Java casts: 3.9 gives 3, " 42 " is trimmed and parsed to 42, and
        // 4294967297 wraps to 1.
        if (raw == int.class || raw == Integer.class) {
            Number n = toNumber(value);
            return n == null ? null : n.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            Number n = toNumber(value);
            return n == null ? null : n.longValue();
        }
        if (raw == double.class || raw == Double.class) {
            Number n = toNumber(value);
            return n == null ? null : n.doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            Number n = toNumber(value);
            return n == null ? null : n.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            Number n = toNumber(value);
            return n == null ? null : n.shortValue();
        }
        // Only a real Boolean or the text true or false, in any case, fits; 1 and 0 don't, so the
        // field keeps its default.
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
                return Boolean.parseBoolean(value.toString());
            }
            return null;
        }
        // A JSONObject field also accepts a string of object text, parsed here; unparsable text
        // gives null.
        if (raw == JSONObject.class) {
            if (value instanceof JSONObject) {
                return value;
            }
            try {
                return value instanceof String ? new JSONObject((String) value) : null;
            } catch (Exception e) {
                return null;
            }
        }
        if (raw == JSONArray.class) {
            if (value instanceof JSONArray) {
                return value;
            }
            try {
                return value instanceof String ? new JSONArray((String) value) : null;
            } catch (Exception e) {
                return null;
            }
        }
        // Enum names must match exactly, case included, so "red" doesn't match RED.
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        }
        // An interface or abstract type gets an ArrayList. A Set field gets null, because
        // ArrayList is not a Set, and so keeps its default.
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            Collection<Object> list = newInstance(raw, ArrayList.class);
            if (list == null) {
                return null;
            }
            // The item type is the first type argument; a raw List gets Object and keeps org.json
            // values.
            Type itemType = typeArgument(type, 0);
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = convert(array.opt(i), itemType);
                // Items that don't fit are dropped rather than kept as null: [1,"x",3] read as
                // List<Integer> gives [1,3].
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            // Keys stay the JSON strings whatever key type is declared, and values use the second
            // type argument.
            Map<String, Object> map = newInstance(raw, LinkedHashMap.class);
            if (map == null) {
                return null;
            }
            Type valueType = typeArgument(type, 1);
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object item = convert(json.opt(key), valueType);
                if (item != null) {
                    map.put(key, item);
                }
            }
            return map;
        }
        // Any other class given a JSON object is read as a nested bean; if that bean can't be
        // built, the result is null.
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value, raw);
        }
        // Last resort: the value is kept only if it already has the type. A byte or char field
        // never fits, since isInstance on a primitive class is always false.
        return raw.isInstance(value) ? value : null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                String s = ((String) value).trim();
                // Text containing '.', 'e' or 'E' parses as a Double, and other text as a Long. So
                // "1e3" gives 1000.0 and "7" gives 7, while "" or "1,000" gives null.
                return s.contains(".") || s.contains("e") || s.contains("E") ? Double.valueOf(s) : Long.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Booleans and nested JSON never count as numbers.
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        return null;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        // A raw or missing type argument becomes Object, so convert keeps those values as they
        // are.
        return Object.class;
    }

    /** An instance of {@code raw}, or of {@code fallback} when {@code raw} is an interface or abstract. */
    @SuppressWarnings("unchecked")
    private static <C> C newInstance(Class<?> raw, Class<?> fallback) {
        try {
            Class<?> cls = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? fallback : raw;
            // raw must accept the class that was chosen, so a fallback that doesn't implement the
            // declared type gives null.
            if (!raw.isAssignableFrom(cls)) {
                return null;
            }
            // A class without an accessible no-argument constructor throws here, and the result is
            // null.
            return (C) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
