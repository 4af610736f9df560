// Stand-in for the IM cloud SDK: a chat room's id as message receiver (the room's top sid).
package ids;

import chat.ChatTarget;

public class ChatRoom implements ChatTarget {
    private final long id;

    public ChatRoom(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatRoom && ((ChatRoom) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "ChatRoom{" + id + "}";
    }
}
