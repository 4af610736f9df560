/*
 * Declares an empty final class with no members, so it cannot be extended.
 */
package app.placeholder.marker;

public final class FinalMarker {
}
