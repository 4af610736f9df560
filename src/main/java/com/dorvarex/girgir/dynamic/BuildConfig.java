package com.dorvarex.girgir.dynamic;

/**
 * Build constants of the dynamic module: the service app id of each environment (the app's one,
 * as in the login module's BuildConfig).
 */
public final class BuildConfig {
    public static final String service_appid_product = "1081087509";
    public static final String service_appid_test = "1044144755";
    public static final String service_appid_dev = "1044144755";
}
