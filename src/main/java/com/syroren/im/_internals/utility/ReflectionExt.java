/*
 * Finds module loader classes by name from a fixed list, loading each accepted name reflectively
 * and keeping only concrete classes assignable to the requested supertype. ServiceProvider uses it
 * to discover which loaders are present at run time.
 */
package com.syroren.im._internals.utility;

import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;

import java.util.HashSet;
import java.util.Set;

class ReflectionExt {

    /**
     * Candidate names, tried in this order; a name whose class is not on the classpath fails to
     * load and is skipped.
     */
    public static String[] moduleLoaderClassNames = new String[] {
        "com.syroren.im._internals.SPCoreModuleLoader",
        "com.syroren.im.chatroom._internals.SPChatRoomModuleLoader",
        "com.syroren.im.channel._internals.SPChannelModuleLoader",
        "com.syroren.im._internals.SPChatStoreModuleLoader",
        "com.syroren.im.db._internals.SPDBModuleLoader"
    };

    public interface Filter {
        boolean shouldAccept(String className);
    }

    public static Set<Class<?>> loadClasses(String prefix, final Class<?> superClass, Filter filter) {
        Set<Class<?>> classSet = new HashSet<>();
        for (String className : moduleLoaderClassNames) {
            // The prefix and the filter must both accept a name before Class.forName is attempted.
            if (className.startsWith(prefix) && filter.shouldAccept(className)) {
                try {
                    Class<?> clazz = Class.forName(className);
                    final boolean isInterface = clazz.isInterface();
                    boolean ok = false;
                    // Interfaces are never kept, since ServiceProvider instantiates every class
                    // returned.
                    if (!isInterface) {
                        ok = superClass.isAssignableFrom(clazz);
                    }
                    if (ok) {
                        classSet.add(clazz);
                    }
                } catch (Exception e) {
                    Log.e("ReflectionExt", Trace.method("loadClasses")
                            .msg("error"));
                }
            }
        }
        // A HashSet, so callers get the loaders in no particular order.
        return classSet;
    }

}
