/*
 * Turns an object into nested HashMaps by reflection. deepToMap walks each class from the object's
 * own up to, but not including, Object. isPlain decides which field values are stored as they are
 * and which go through the same walk again.
 */
package com.example.yingzi_flutter_lfeartag.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    /**
     * The object's instance fields by name; fields holding other objects become maps in turn,
     * while strings, numbers, booleans and characters stay as they are.
     */
    public static Map<String, Object> deepToMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        // Subclass fields are put first, so a superclass field with the same name overwrites them.
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Statics and synthetic fields, such as an inner class's link to its outer
                // instance, are not part of the object's own state.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(object);
                    map.put(field.getName(), isPlain(value) ? value : deepToMap(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static boolean isPlain(Object value) {
        return value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character;
    }
}
