// Stand-in for the IM cloud SDK: the identity a message is sent to or from.
package chat;

public interface ChatTarget {
    long getId();
}
