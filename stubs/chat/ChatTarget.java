// Stand-in for the IM cloud SDK: the identity a message is sent to or from.
package chat;

public interface ChatTarget {
    long getId();

    /** The id under the name some callers use. */
    default long 忹() {
        return getId();
    }
}
