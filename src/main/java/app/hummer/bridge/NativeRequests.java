/*
 * Request packets that extend u6e47.u536f and, in marshall, pass their own fields to inherited
 * methods before returning the parent's bytes. TextRequest and ProcessRequest set 弐 in their
 * constructors; HandleOnlyRequest does not, so whoever creates it must set it.
 */
package app.hummer.bridge;

import com.syroren.im._internals.bridge.helper.u6e47;

import chatroom.ChatRoom;

import java.util.Map;

public class NativeRequests {

    public static class TextRequest extends u6e47.u536f {
        public String text;

        public TextRequest(String text) {
            this.弐 = 300;
            this.text = text;
        }

        @Override
        public byte[] marshall() {
            // The text is handed over before super.marshall() is called.
            椞(text);
            return super.marshall();
        }
    }

    public static class HandleOnlyRequest extends u6e47.u536f {
        public long handle;
        public ChatRoom owner;

        public HandleOnlyRequest(long handle, ChatRoom owner) {
            this.handle = handle;
            this.owner = owner;
        }

        @Override
        public byte[] marshall() {
            測(handle);
            // A missing owner is passed as 0L instead of dereferencing null.
            壅(owner == null ? 0L : owner.getId());
            return super.marshall();
        }
    }

    public static class ProcessRequest extends u6e47.u536f {
        public long handle;
        public ChatRoom owner;
        public Map<String, String> params;

        public ProcessRequest(long handle, ChatRoom owner, Map<String, String> params) {
            this.弐 = 401;
            this.handle = handle;
            this.owner = owner;
            this.params = params;
        }

        @Override
        public byte[] marshall() {
            測(handle);
            壅(owner == null ? 0L : owner.getId());
            // Same order as HandleOnlyRequest, handle then owner id, with the map passed last.
            洞(params, String.class);
            return super.marshall();
        }
    }
}
