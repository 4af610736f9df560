/*
 * Declares LocationUtils, a final class with no fields or methods.
 */
package com.dorvarex.girgir.framework.location;

public final class LocationUtils {
}
