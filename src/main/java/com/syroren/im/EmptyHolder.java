/*
 * Declares an empty final class with no fields or methods.
 */
package com.syroren.im;

public final class EmptyHolder {
}
