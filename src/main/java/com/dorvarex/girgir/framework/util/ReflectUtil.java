/*
 * Reads one field by name that is declared directly on clazz, not inherited, forcing it accessible
 * and reading it through FieldFix; any exception is printed and null returned.
 */
package com.dorvarex.girgir.framework.util;

import com.lorranex.meta.privacy.fix.FieldFix;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public class ReflectUtil {
    public static Object getFieldValue(Class<?> clazz, String fieldName, Object target) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return FieldFix.get(field, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
