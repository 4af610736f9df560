package com.yy.platform.base;

/**
 * Declares no members.
 */
public class PlaceholderThree {
}
