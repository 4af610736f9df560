/*
 * Declares an empty final class Marker that holds no state or methods.
 */
package app.biz;

public final class Marker {
}
