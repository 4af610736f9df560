/*
 * Holds two fixed Long ids and makes the first one the default.
 */
package com.dorvarex.girgir.login;

public final class LoginConstants {
    public static final Long idFirst = 1081087509L;
    public static final Long idSecond = 1044144755L;
    public static final Long idDefault = idFirst;
}
