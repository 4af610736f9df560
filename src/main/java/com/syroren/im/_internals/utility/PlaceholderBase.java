/*
 * Empty class with no members or behaviour of its own.
 */
package com.syroren.im._internals.utility;

public class PlaceholderBase {
}
