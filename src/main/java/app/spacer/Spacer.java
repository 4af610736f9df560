/*
 * Declares an empty final class Spacer with no members or behavior.
 */
package app.spacer;

public final class Spacer {
}
