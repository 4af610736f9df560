package com.dorvarex.girgir.personal;

/**
 * Build constants of the personal module: the product flavor (as AppManager's flavor).
 */
public final class BuildConfig {
    public static final String FLAVOR = "findyou";
}
