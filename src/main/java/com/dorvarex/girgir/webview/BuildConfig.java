package com.dorvarex.girgir.webview;

/**
 * Build constants of the web view module: the service app id of each environment (the one the
 * login module names).
 */
public final class BuildConfig {
    public static final String service_appid_product = com.dorvarex.girgir.login.BuildConfig.service_appid_product;
    public static final String service_appid_test = com.dorvarex.girgir.login.BuildConfig.service_appid_test;
}
