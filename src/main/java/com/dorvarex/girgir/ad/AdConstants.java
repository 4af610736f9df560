/*
 * Declares an empty final class with no members.
 */
package com.dorvarex.girgir.ad;

public final class AdConstants {
}
