// Stand-in for the IM cloud SDK: a member (user id) of a chat room, as ChatRoomService names it.
package ids;

public class ChatRoomMember extends chat.ChatRoomMember {
    public ChatRoomMember(long id) {
        super(id);
    }
}
