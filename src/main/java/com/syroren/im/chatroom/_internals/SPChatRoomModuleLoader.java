/*
 * Loads the chat room module. It adds an IDFactory extension that maps ChatRoom ids to and from
 * strings like "chatRoom_42", and it supplies one ChatRoomServiceImpl under the ChatRoomService
 * key.
 */
package com.syroren.im.chatroom._internals;

import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.chatroom.ChatRoomService;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.id.IDType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ids.ChatRoom;
import ids.ChatTarget;

public class SPChatRoomModuleLoader implements ServiceProvider.ModuleLoader {

    public static void registerIdentifiableExtension() {
        IDFactory.addExtension(new IDFactory.Extension() {
            @Override
            public IDType makeType(ChatTarget id) {
                if (id instanceof ChatRoom) {
                    return IDType.CHAT_ROOM;
                }
                return null;
            }

            @Override
            public ChatTarget makeId(String idString) {
                // Only "chatRoom_" followed by digits is accepted. substring(9) skips that
                // nine-character prefix, so "chatRoom_42" becomes room 42; any other string
                // returns null.
                if (idString.matches("^chatRoom_\\d+$")) {
                    long id = Long.parseLong(idString.substring(9));
                    return new ChatRoom(id);
                }
                return null;
            }

            @Override
            public String makeString(ChatTarget id) {
                if (id instanceof ChatRoom) {
                    // Locale.US keeps the digits ASCII, so the output matches the pattern that
                    // makeId accepts.
                    return String.format(Locale.US, "%s_%d", "chatRoom", id.getId());
                }
                return null;
            }
        });
    }

    @Override
    public void initModule() {
        registerIdentifiableExtension();
    }

    @Override
    public void deInitModule() { }

    @Override
    public Map<Class, ServiceProvider.Service> getServices() {
        // Each call builds a new map holding a new service instance.
        return new HashMap<Class, ServiceProvider.Service>(2, 1) {{
            put(ChatRoomService.class, new ChatRoomServiceImpl());
        }};
    }
}
