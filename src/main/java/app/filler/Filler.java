/*
 * Declares an empty public class Filler with no members or behavior.
 */
package app.filler;

public class Filler {
}
