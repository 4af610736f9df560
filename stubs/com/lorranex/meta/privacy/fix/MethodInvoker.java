// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker {
    private MethodInvoker() {
    }

    public static Object invoke(Method method, Object target, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
