/*
 * Holds two Long ID constants; DEFAULT_ID refers to the same value as PRIMARY_ID.
 */
package app.constants;

public final class Keys {
    public final static Long PRIMARY_ID = 1081087509L;
    public final static Long SECONDARY_ID = 1044144755L;
    public final static Long DEFAULT_ID = PRIMARY_ID;

}
