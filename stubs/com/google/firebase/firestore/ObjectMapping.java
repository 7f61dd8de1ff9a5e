// Part of the Firestore stand-in: maps the app's objects to and from stored trees of maps, lists and plain values.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored values are String, Boolean, Long (whole numbers), Double, Date, List and Map with String
 * keys; enums are stored by name. An object is stored as a map of its properties: its public
 * fields, under @PropertyName if given, and the values of its public no-argument get..()/is..()
 * methods, under the rest of the method name with a lower-case first letter ("isMaster" gives
 * "master"). Static members and those marked @Exclude are left out. Reading back fills a new
 * object made with the no-argument constructor: a key with a public one-argument set..() method of
 * the same property goes through it, otherwise to its field (final fields included); keys with
 * neither are skipped.
 */
final class ObjectMapping {

    private ObjectMapping() {
    }

    /** The stored form of a Map or an object given to set(). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Object tree = toTree(data);
        if (!(tree instanceof Map))
            throw new IllegalArgumentException("Not a document: " + data);
        return (Map<String, Object>) tree;
    }

    /** The stored form of a value; for a stored value this makes a deep copy. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                map.put((String) e.getKey(), toTree(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object e : (List<?>) value) list.add(toTree(e));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            for (Field f : value.getClass().getFields())
                if (isStored(f)) map.put(name(f, f.getName()), toTree(f.get(value)));
            for (Method m : value.getClass().getMethods()) {
                String property = property(m, 0);
                if (property == null) continue;
                m.setAccessible(true); // a public method of a non-public (e.g. anonymous) class
                map.put(property, toTree(m.invoke(value)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            return valueType.cast(fromTree(data, valueType));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType.getName(), e);
        }
    }

    /** A new value of the given type from a stored value; a stored value of another type throws. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromTree(Object value, Type type) throws ReflectiveOperationException {
        if (value == null) return null;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Type rawType = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        Class<?> c = rawType instanceof Class ? (Class<?>) rawType : Object.class;
        if (c == Object.class) return toTree(value);
        if (c == int.class || c == Integer.class) return ((Number) value).intValue();
        if (c == long.class || c == Long.class) return ((Number) value).longValue();
        if (c == double.class || c == Double.class) return ((Number) value).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) value).floatValue();
        if (c == boolean.class) c = Boolean.class;
        if (c == Date.class) return new Date(((Date) value).getTime());
        if (c.isEnum()) return Enum.valueOf((Class) c, (String) value);
        if (List.class.isAssignableFrom(c)) {
            List<Object> list = new ArrayList<>();
            for (Object e : (List<?>) value) list.add(fromTree(e, args == null ? Object.class : args[0]));
            return list;
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, ?> e : ((Map<String, ?>) value).entrySet())
                map.put(e.getKey(), fromTree(e.getValue(), args == null ? Object.class : args[1]));
            return map;
        }
        if (c == String.class || c == Boolean.class || !(value instanceof Map)) return c.cast(value);

        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
            setProperty(object, e.getKey(), e.getValue());
        return object;
    }

    private static void setProperty(Object object, String key, Object value) throws ReflectiveOperationException {
        for (Method m : object.getClass().getMethods()) {
            if (!key.equals(property(m, 1))) continue;
            Object v = fromTree(value, m.getGenericParameterTypes()[0]);
            if (v == null && m.getParameterTypes()[0].isPrimitive()) return;
            m.setAccessible(true);
            m.invoke(object, v);
            return;
        }
        for (Field f : object.getClass().getFields()) {
            if (!isStored(f) || !key.equals(name(f, f.getName()))) continue;
            Object v = fromTree(value, f.getGenericType());
            if (v == null && f.getType().isPrimitive()) return;
            f.setAccessible(true);
            f.set(object, v);
            return;
        }
    }

    private static boolean isStored(Field f) {
        int modifiers = f.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !f.isAnnotationPresent(Exclude.class);
    }

    /**
     * The property a public getter (parameters 0: get..()/is..()) or setter (parameters 1:
     * set..(x)) stands for, or null if the method is neither.
     */
    private static String property(Method m, int parameters) {
        if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class || m.isBridge()
                || m.getParameterTypes().length != parameters || m.isAnnotationPresent(Exclude.class))
            return null;
        String n = m.getName();
        String prefix = parameters == 1 ? "set" : n.startsWith("is") ? "is" : "get";
        if (!n.startsWith(prefix) || n.length() == prefix.length()) return null;
        if (parameters == 0 && m.getReturnType() == void.class) return null;
        String rest = n.substring(prefix.length());
        return name(m, Character.toLowerCase(rest.charAt(0)) + rest.substring(1));
    }

    private static String name(AnnotatedElement member, String defaultName) {
        PropertyName p = member.getAnnotation(PropertyName.class);
        return p == null ? defaultName : p.value();
    }
}
