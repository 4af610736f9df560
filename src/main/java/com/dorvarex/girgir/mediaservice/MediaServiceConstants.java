/*
 * Declares an empty final class in the media service package, with no members.
 */
package com.dorvarex.girgir.mediaservice;

public final class MediaServiceConstants {
}
