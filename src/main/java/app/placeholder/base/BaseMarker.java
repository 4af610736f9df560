/*
 * Declares an empty class with no fields or methods that can be instantiated and extended.
 */
package app.placeholder.base;

public class BaseMarker {
}
