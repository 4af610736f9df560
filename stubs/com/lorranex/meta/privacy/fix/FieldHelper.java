// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import java.lang.reflect.Field;

public final class FieldHelper {
    private FieldHelper() {
    }

    public static Object get(Field field, Object target) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(target);
    }
}
