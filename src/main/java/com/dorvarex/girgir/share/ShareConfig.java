/*
 * Empty final class with no fields or methods.
 */
package com.dorvarex.girgir.share;

public final class ShareConfig {
}
