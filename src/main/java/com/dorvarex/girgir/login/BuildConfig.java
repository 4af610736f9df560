package com.dorvarex.girgir.login;

/**
 * Build constants of the login module: the sign-in service app id of each environment.
 */
public final class BuildConfig {
    public static final String service_appid_product = "1081087509";
    public static final String service_appid_test = "1044144755";
    public static final String service_appid_dev = "1044144755";
}
