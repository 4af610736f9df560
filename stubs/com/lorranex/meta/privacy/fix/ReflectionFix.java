// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import java.lang.reflect.Field;

public final class ReflectionFix {
    private ReflectionFix() {
    }

    public static Object fieldGet(Field field, Object target) throws IllegalAccessException {
        return FieldFix.get(field, target);
    }
}
