// Stand-in for the IM cloud SDK: a chat message. commit() hands it to the local stand-in service,
// which stores and acknowledges it at once.
package com.syroren.im.model.chat;

import com.syroren.im.StandInChatService;
import com.syroren.im.model.chat.states.Init;
import com.syroren.im.model.chat.store.MessageStoreStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import chat.ChatRoomMember;
import chat.ChatTarget;

public class Message {
    /** A message's sending state. */
    public interface State {
    }

    private String uuid = UUID.randomUUID().toString();
    private ChatTarget sender = new ChatRoomMember(StandInChatService.currentUid());
    private ChatTarget receiver;
    private Content content;
    private String appExtra = "";
    private PushContent pushContent;
    private long timestamp = System.currentTimeMillis();
    private State state = new Init();
    private MessageStoreStrategy storeStrategy;
    private Map<String, String> kvExtra = new HashMap<>();

    public Message() {
    }

    public Message(ChatTarget receiver, Content content) {
        this.receiver = receiver;
        this.content = content;
    }

    /** Sends this message through the stand-in service; throws if it cannot be sent. */
    public void commit() {
        StandInChatService.get().commit(this);
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public ChatTarget getSender() { return sender; }
    public void setSender(ChatTarget sender) { this.sender = sender; }
    public ChatTarget getReceiver() { return receiver; }
    public void setReceiver(ChatTarget receiver) { this.receiver = receiver; }
    public Content getContent() { return content; }
    public void setContent(Content content) { this.content = content; }
    public String getAppExtra() { return appExtra; }
    public void setAppExtra(String appExtra) { this.appExtra = appExtra; }
    public PushContent getPushContent() { return pushContent; }
    public void setPushContent(PushContent pushContent) { this.pushContent = pushContent; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
    public MessageStoreStrategy getStoreStrategy() { return storeStrategy; }
    public void setStoreStrategy(MessageStoreStrategy storeStrategy) { this.storeStrategy = storeStrategy; }
    public Map<String, String> getKvExtra() { return kvExtra; }
    public void setKvExtra(Map<String, String> kvExtra) { this.kvExtra = kvExtra; }

    @Override
    public String toString() {
        return "Message{" + uuid + " " + sender + "->" + receiver + " " + content + " " + state + "}";
    }
}
