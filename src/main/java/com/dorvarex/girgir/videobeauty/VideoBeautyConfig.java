/*
 * Empty final class with no fields or methods.
 */
package com.dorvarex.girgir.videobeauty;

public final class VideoBeautyConfig {
}
