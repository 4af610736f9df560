package com.yy.platform.base;

/**
 * Declares no members.
 */
public final class PlaceholderTwo {
}
