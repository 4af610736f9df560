/*
 * Declares an empty final class Token2 with no members or behavior.
 */
package app.token;

public final class Token2 {
}
