/*
 * Reflection helpers that reduce a Type to its raw Class and test whether a class is primitive, a
 * box type, String or Void.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {
    public static Class<?> getRawType2(Type type) {
        // Peels ParameterizedType layers until a Class remains, so Map<String, List<Integer>>
        // yields Map.class. A TypeVariable, WildcardType or GenericArrayType throws
        // IllegalArgumentException.
        while (true) {
            if (type instanceof Class) {
                return (Class<?>) type;
            } else if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            } else {
                throw new IllegalArgumentException("TODO");
            }
        }
    }

    public static boolean isPrimitiveOrWrapper(Class<?> clazz) {
        // isPrimitive is also true for void.class. A null clazz throws NullPointerException here,
        // and array classes such as int[].class fall through every check to false.
        if (clazz.isPrimitive()) {
            return true;
        }
        if (clazz.equals(String.class)) {
            return true;
        }
        if (clazz.equals(Integer.class)) {
            return true;
        }
        if (clazz.equals(Long.class)) {
            return true;
        }
        if (clazz.equals(Double.class)) {
            return true;
        }
        if (clazz.equals(Float.class)) {
            return true;
        }
        if (clazz.equals(Boolean.class)) {
            return true;
        }
        if (clazz.equals(Short.class)) {
            return true;
        }
        if (clazz.equals(Character.class)) {
            return true;
        }
        if (clazz.equals(Byte.class)) {
            return true;
        }
        return clazz.equals(Void.class);
    }
}
