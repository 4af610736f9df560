// Stand-in for the IM cloud SDK's chat service, in process: a sent message is stored and
// acknowledged at once (state Archived); an incoming message is handed in by the run through
// receive()/receiveText(), or from the file named by the system property "im.incoming"
// (lines "fromUid<TAB>text", delivered when the session opens). The server refuses a send when the
// server stand-in's data folder holds im/send.json, {"error": {"code": 30009, "desc": "…"}}: the
// message's state is then Failed with that error and commit() throws.
package com.syroren.im;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hydra.ServerStandIn;
import com.syroren.im.model.chat.AppContent;
import com.syroren.im.model.chat.Content;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.MessageOptions;
import com.syroren.im.model.chat.contents.Audio;
import com.syroren.im.model.chat.contents.CustomContent;
import com.syroren.im.model.chat.contents.Image;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.chat.contents.Video;
import com.syroren.im.model.chat.states.Archived;
import com.syroren.im.model.chat.states.Failed;
import com.syroren.im.model.chat.states.Revoked;
import com.syroren.im.model.chat.store.MessageStoreStrategy;
import com.syroren.im.service.ChatService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import chat.ChatRoomMember;
import chat.ChatTarget;

public final class StandInChatService implements ChatService {
    private static final StandInChatService INSTANCE = new StandInChatService();

    private volatile long currentUid;
    private final List<Message> sent = new CopyOnWriteArrayList<>();
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<MessageServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    private boolean pendingDelivered;

    private StandInChatService() {
    }

    public static StandInChatService get() {
        return INSTANCE;
    }

    public static long currentUid() {
        return INSTANCE.currentUid;
    }

    void setCurrentUid(long uid) {
        currentUid = uid;
    }

    /** Messages sent so far, oldest first. */
    public List<Message> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** Messages received so far, oldest first. */
    public List<Message> receivedMessages() {
        return new ArrayList<>(received);
    }

    /** Stores and acknowledges an outgoing message; throws when it has no receiver or the server refuses it. */
    public void commit(Message message) {
        if (message.getReceiver() == null) {
            throw new IllegalStateException("message has no receiver");
        }
        Error refusal = refusal();
        if (refusal != null) {
            message.setState(new Failed(refusal));
            throw new IllegalStateException(refusal.desc);
        }
        for (MessageListener l : messageListeners) {
            l.beforeSendingMessage(message);
        }
        message.setTimestamp(System.currentTimeMillis());
        message.setState(new Archived());
        sent.add(message);
        HMR.log("sent " + message);
        for (MessageListener l : messageListeners) {
            l.afterSendingMessage(message);
        }
        for (MessageServiceListener l : serviceListeners) {
            l.onMessageStateUpdated(message);
        }
    }

    /** The server's refusal of sends that the data folder gives (im/send.json), or null. */
    private static Error refusal() {
        File dir = ServerStandIn.dataDir();
        File file = dir == null ? null : new File(dir, "im/send.json");
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            JsonObject err = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("error");
            return new Error(err.get("code").getAsInt(), err.has("desc") ? err.get("desc").getAsString() : "");
        } catch (Exception e) {
            HMR.log("im/send.json not read: " + e);
            return null;
        }
    }

    /** Hands an incoming message to the listeners, as the cloud would. */
    public void receive(Message message) {
        if (message.getTimestamp() == 0L) {
            message.setTimestamp(System.currentTimeMillis());
        }
        message.setState(new Archived());
        received.add(message);
        HMR.log("received " + message);
        for (MessageListener l : messageListeners) {
            l.beforeReceivingMessage(message);
        }
        for (MessageListener l : messageListeners) {
            l.afterReceivingMessage(message);
        }
        for (MessageServiceListener l : serviceListeners) {
            l.onMessageReceived(message);
        }
    }

    /** A text from fromUid to the current user. */
    public Message receiveText(long fromUid, String text) {
        Message message = new Message(new ChatRoomMember(currentUid), new Text(text));
        message.setSender(new ChatRoomMember(fromUid));
        message.setStoreStrategy(new MessageStoreStrategy());
        receive(message);
        return message;
    }

    void deliverPending() {
        String path = System.getProperty("im.incoming");
        if (pendingDelivered || path == null || path.isEmpty()) {
            return;
        }
        pendingDelivered = true;
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    receiveText(Long.parseLong(line.substring(0, tab).trim()), line.substring(tab + 1));
                }
            }
        } catch (Exception e) {
            HMR.log("im.incoming not read: " + e);
        }
    }

    @Override
    public Message createMessage(@NonNull ChatTarget id, @NonNull Content content) {
        return new Message(id, content);
    }

    @Override
    public Message createMessage(@NonNull ChatTarget id, @NonNull Content content, @NonNull MessageStoreStrategy storeStrategy) {
        Message message = new Message(id, content);
        message.setStoreStrategy(storeStrategy);
        return message;
    }

    @Override
    public Text createText(String text) {
        return new Text(text);
    }

    @Override
    public AppContent createAppContent(int appContentType, byte[] body) {
        return new AppContent(appContentType, body);
    }

    @Override
    public Audio createAudio(@NonNull String localPath, int duration) {
        return Audio.create(localPath, duration);
    }

    @Override
    public Image createImage(@NonNull String localPath, int width, int height) {
        return Image.create(localPath, width, height);
    }

    @Override
    public Video createVideo(@NonNull String localPath, long duration, int width, int height, int thumb,
                             @NonNull String localThumbPath, int thumbWidth, int thumbHeight) {
        return Video.create(localPath, duration, width, height, thumb, localThumbPath, thumbWidth, thumbHeight);
    }

    @Override
    public CustomContent createCustomContent(byte[] body) {
        return new CustomContent(body);
    }

    @Override
    public void revoke(@NonNull Message message, @Nullable HMR.Completion resultListener) {
        message.setState(new Revoked());
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    @Override
    public void sendMessage(@NonNull Message message, MessageOptions options, HMR.Completion resultListener) {
        send(message, resultListener);
    }

    @Override
    public void send(@NonNull Message message, @Nullable HMR.Completion resultListener) {
        try {
            commit(message);
        } catch (RuntimeException e) {
            if (resultListener != null) {
                resultListener.onFailed(message.getState() instanceof Failed ? ((Failed) message.getState()).error
                        : new Error(-1, String.valueOf(e.getMessage())));
            }
            return;
        }
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    @Override
    public void addMessageServiceListener(MessageServiceListener l) {
        serviceListeners.add(l);
    }

    @Override
    public void removeMessageServiceListener(MessageServiceListener l) {
        serviceListeners.remove(l);
    }

    @Override
    public void addStateListener(@Nullable Message message, @NonNull StateListener stateListener) {
    }

    @Override
    public void removeStateListener(@Nullable Message message, @NonNull StateListener stateListener) {
    }

    @Override
    public void addMessageListener(@Nullable ChatTarget id, @NonNull MessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    @Override
    public void removeMessageListener(@Nullable ChatTarget id, @NonNull MessageListener l) {
        messageListeners.remove(l);
    }

    @Override
    public void sendReceiptMessage(@NonNull ChatTarget to, Long deliveryTs, Set<String> readSet, HMR.Completion completion) {
        if (completion != null) {
            completion.onSuccess();
        }
    }

    @Override
    public void startReceiveIMMessage(HMR.Completion completion) {
        if (completion != null) {
            completion.onSuccess();
        }
    }
}
