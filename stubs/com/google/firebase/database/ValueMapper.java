// Part of the Firebase Realtime Database stand-in (no public counterpart): turns Java objects into
// tree values and back, as the callers rely on.
// Writing: null removes; String and Boolean stay; whole numbers become Long, others Double; enums
// their name; Maps and Lists become children (list items keyed "0", "1", ...); arrays are refused;
// any other object is written through its public getters (getX / isX, property "x"), skipping
// those marked @Exclude.
// Reading: children whose keys are all integers, with at least half of the places up to the
// largest filled, read as an ArrayList (gaps as null); other children as a HashMap. A class is
// filled by creating it with its no-argument constructor and setting its fields by their Java names.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes go through toTree into the TreeMap nodes that MemoryTree stores. Reads go back through
 * toPlain, which turns nodes into ArrayLists and HashMaps, and then through toType, which converts
 * those to the requested generic type, recursing into map values, list items and fields.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    static void checkKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
            }
        }
    }

    // ---------- Java object -> tree value ----------

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> node = MemoryTree.newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) entry.getKey();
                checkKey(key);
                putChild(node, key, entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) putChild(node, String.valueOf(index++), item);
        } else if (value instanceof Character || value instanceof Number) {
            throw new DatabaseException("Values of type " + value.getClass().getName() + " are not supported");
        } else {
            // Only public getters are written, whereas Firebase also writes a class's public
            // fields, which are left out here.
            for (Method getter : value.getClass().getMethods()) {
                String property = propertyName(getter);
                if (property == null) continue;
                try {
                    getter.setAccessible(true);
                    putChild(node, property, getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Could not read property " + property + " of " + value.getClass().getName(), e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }

    /** "x" for a public getter getX() / isX() not marked @Exclude, else null. */
    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()) return null;
        if (method.getParameterTypes().length != 0 || method.getDeclaringClass() == Object.class) return null;
        if (method.getReturnType() == void.class || method.isAnnotationPresent(Exclude.class)) return null;
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) rest = name.substring(3);
        else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) rest = name.substring(2);
        else return null;
        // Only the first letter is lowered, so getURL gives uRL, whereas Firebase lowers every
        // leading capital and names it url.
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    // ---------- tree value -> plain Java value ----------

    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        int largest = -1;
        boolean allIndexes = !children.isEmpty();
        for (String key : children.keySet()) {
            Integer index = MemoryTree.asInt(key);
            if (index == null) {
                allIndexes = false;
                break;
            }
            largest = Math.max(largest, index);
        }
        if (allIndexes && largest < 2 * children.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(largest + 1, null));
            for (Map.Entry<String, Object> child : children.entrySet()) {
                list.set(MemoryTree.asInt(child.getKey()), toPlain(child.getValue()));
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }

    // ---------- plain Java value -> requested type ----------

    static Object toType(Object plain, Type type) {
        if (plain == null) return null;
        if (type instanceof WildcardType) return toType(plain, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) return toMap(plain, raw, arguments[1]);
            if (Collection.class.isAssignableFrom(raw)) return toList(plain, raw, arguments[0]);
            return toType(plain, raw);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (!(type instanceof Class)) return plain;
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) return plain;
        if (cls == String.class) return expect(plain, String.class);
        if (cls == Boolean.class || cls == boolean.class) return expect(plain, Boolean.class);
        if (cls == Long.class || cls == long.class) return expect(plain, Number.class).longValue();
        if (cls == Integer.class || cls == int.class) return toInt(expect(plain, Number.class));
        if (cls == Double.class || cls == double.class) return expect(plain, Number.class).doubleValue();
        if (cls == Float.class || cls == float.class) return expect(plain, Number.class).floatValue();
        if (cls == Short.class || cls == short.class) return expect(plain, Number.class).shortValue();
        if (cls == Byte.class || cls == byte.class) return expect(plain, Number.class).byteValue();
        if (cls.isEnum()) return toEnum(expect(plain, String.class), cls);
        if (cls.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (Map.class.isAssignableFrom(cls)) return toMap(plain, cls, Object.class);
        if (Collection.class.isAssignableFrom(cls)) return toList(plain, cls, Object.class);
        return toBean(plain, cls);
    }

    private static <T> T expect(Object plain, Class<T> cls) {
        if (!cls.isInstance(plain)) {
            throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to " + cls.getSimpleName());
        }
        return cls.cast(plain);
    }

    private static int toInt(Number number) {
        long value = number.longValue();
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
        }
        return (int) value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(String name, Class<?> cls) {
        try {
            return Enum.valueOf((Class<? extends Enum>) cls, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + cls.getName() + " for value \"" + name + "\"");
        }
    }

    private static Object toMap(Object plain, Class<?> cls, Type valueType) {
        if (!(plain instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + plain.getClass());
        }
        if (!cls.isAssignableFrom(HashMap.class)) {
            throw new DatabaseException("Only Maps assignable from HashMap can be read, not " + cls.getName());
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
            map.put((String) entry.getKey(), toType(entry.getValue(), valueType));
        }
        return map;
    }

    private static Object toList(Object plain, Class<?> cls, Type itemType) {
        if (!(plain instanceof List)) {
            throw new DatabaseException("Expected a List while deserializing, but got a " + plain.getClass());
        }
        if (!cls.isAssignableFrom(ArrayList.class)) {
            throw new DatabaseException("Only Lists assignable from ArrayList can be read, not " + cls.getName());
        }
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : (List<?>) plain) list.add(toType(item, itemType));
        return list;
    }

    private static Object toBean(Object plain, Class<?> cls) {
        if (!(plain instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + plain.getClass().getName() + " to type " + cls.getName());
        }
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + cls.getName(), e);
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
            // Fields are set directly by name, private ones too, and setters are never called,
            // whereas Firebase fills a class through its setters and public fields.
            Field field = findField(cls, (String) entry.getKey());
            // Keys with no matching field are skipped silently whether or not the class carries
            // @IgnoreExtraProperties, whereas Firebase logs a warning for them unless the class
            // carries it.
            if (field == null) continue;
            Object value = toType(entry.getValue(), field.getGenericType());
            if (value == null && field.getType().isPrimitive()) continue;
            try {
                field.setAccessible(true);
                field.set(bean, value);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not set field " + field.getName() + " of " + cls.getName(), e);
            }
        }
        return bean;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(name) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic() && !field.isAnnotationPresent(Exclude.class)) {
                    return field;
                }
            }
        }
        return null;
    }
}
