/*
 * Declares an empty final class Sentinel with no members or behavior.
 */
package app.sentinel;

public final class Sentinel {
}
