// Stand-in for the IM cloud SDK: a user id as message sender or receiver.
package chat;

public class ChatRoomMember implements ChatTarget {
    private final long id;

    public ChatRoomMember(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatRoomMember && ((ChatRoomMember) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "ChatRoomMember{" + id + "}";
    }
}
