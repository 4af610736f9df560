package com.dorvarex.girgir.framework.util;

/** The framework's Java code logs through {@link Logger} under this name. */
public final class LogHelper {
    public static final com.dorvarex.girgir.framework.util.Logger Logger =
            com.dorvarex.girgir.framework.util.Logger.INSTANCE;

    private LogHelper() {
    }
}
