package com.dorvarex.girgir.update;

/**
 * Final class with no members; it holds nothing and cannot be extended.
 */
public final class UpdateConfig {
}
