/*
 * Declares ReservedHelper, a public class with no fields or methods.
 */
package com.dorvarex.girgir.framework.util;

public class ReservedHelper {
}
