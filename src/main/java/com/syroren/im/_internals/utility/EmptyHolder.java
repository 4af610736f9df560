/*
 * Empty final class with no members; it cannot be subclassed.
 */
package com.syroren.im._internals.utility;

public final class EmptyHolder {
}
