/*
 * Holds two global mutable boolean switches, both false until something assigns them.
 */
package app.flags;

public class Flags {
    public static boolean debugMode;
    public static boolean enabled;
}
