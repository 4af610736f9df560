/*
 * Plain request holders whose public fields are set in constructors and read back through getters.
 * BaseRequest carries handle, name and type, and HandleRequestWithId and MapRequest add an id,
 * MapRequest also a parameter map. ListRequest, HandleRequest and MemberListRequest instead wrap
 * their long handle in a new ChatRoom and carry ChatRoomMember collections.
 */
package app.hummer.bridge;

import chatroom.ChatRoom;
import chatroom.ChatRoomMember;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestModels {

    /**
     * Has no constructor of its own, so subclasses assign handle, name and type directly; a plain
     * new BaseRequest leaves them at 0, null and 0.
     */
    public static class BaseRequest {
        public long handle;
        public String name;
        public int type;

        public long getHandle() {
            return handle;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    public static class HandleRequestWithId extends BaseRequest {
        public long id;

        public HandleRequestWithId(long handle, int type, String name, long id) {
            this.handle = handle;
            this.type = type;
            this.name = name;
            this.id = id;
        }
    }

    public static class ListRequest {
        public ChatRoom handle;
        public ChatRoomMember owner;
        public List<ChatRoomMember> items;
        public String name;
        public int flags;

        public ListRequest(long handle, ChatRoomMember owner, List<ChatRoomMember> items, String name, int flags) {
            // Each construction wraps the raw handle in a fresh ChatRoom, so getHandle returns
            // that object rather than the long.
            this.handle = new ChatRoom(handle);
            this.owner = owner;
            // The list is stored by reference, so later changes made by the caller show through
            // getItems.
            this.items = items;
            this.name = name;
            this.flags = flags;
        }

        public ChatRoom getHandle() {
            return handle;
        }

        public List<ChatRoomMember> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public int getFlags() {
            return flags;
        }

        public ChatRoomMember getOwner() {
            return owner;
        }
    }

    public static class HandleRequest {
        public ChatRoom handle;
        public ChatRoomMember owner;
        public Set<ChatRoomMember> members;
        public String name;

        public HandleRequest(long handle, ChatRoomMember owner, Set<ChatRoomMember> members, String name) {
            this.handle = new ChatRoom(handle);
            this.owner = owner;
            // The set is stored by reference, not copied into a new set.
            this.members = members;
            this.name = name;
        }

        public ChatRoom getHandle() {
            return handle;
        }

        public ChatRoomMember getOwner() {
            return owner;
        }

        public Set<ChatRoomMember> getMembers() {
            return members;
        }

        public String getName() {
            return name;
        }
    }

    public static class MemberListRequest {
        public ChatRoom handle;
        public List<ChatRoomMember> members;

        public MemberListRequest(long handle, List<ChatRoomMember> members) {
            this.handle = new ChatRoom(handle);
            this.members = members;
        }

        public ChatRoom getHandle() {
            return handle;
        }

        public List<ChatRoomMember> getMembers() {
            return members;
        }
    }

    public static class MapRequest extends BaseRequest {
        public long id;
        /**
         * No field is checked for null; a null params is kept as given.
         */
        public Map<String, String> params;

        public MapRequest(long handle, int type, String name, long id, Map<String, String> params) {
            this.handle = handle;
            this.type = type;
            this.name = name;
            this.id = id;
            this.params = params;
        }
    }
}
