package com.syroren.im.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.HMR;
import com.syroren.im.model.chat.AppContent;
import com.syroren.im.model.chat.Content;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.MessageOptions;
import com.syroren.im.model.chat.contents.Audio;
import com.syroren.im.model.chat.contents.CustomContent;
import com.syroren.im.model.chat.contents.Image;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.chat.contents.Video;
import com.syroren.im.model.chat.store.MessageStoreStrategy;

import java.util.Set;

import chat.ChatTarget;

/**
 * Creating, sending and revoking messages, plus listener registration.
 */
public interface ChatService {

    /**
     * This interface's only method is deprecated.
     */
    public interface StateListener {
        @Deprecated
        void onUpdateMessageState(@NonNull Message message, @NonNull Message.State state);
    }

    /**
     * Deprecated as a whole. MessageServiceListener carries the same receipt, delete, revoke and
     * modify events, and adds state and progress updates.
     */
    @Deprecated
    public interface MessageListener {
        /**
         * Only the four before/after hooks are deprecated individually; the other four methods are
         * not, although the interface itself is.
         */
        @Deprecated
        void beforeSendingMessage(@NonNull Message message);

        @Deprecated
        void afterSendingMessage(@NonNull Message message);

        @Deprecated
        void beforeReceivingMessage(@NonNull Message message);

        @Deprecated
        void afterReceivingMessage(@NonNull Message message);

        /**
         * Each of these four has a same-named counterpart in MessageServiceListener.
         */
        void onReceiptMessageReceived(@NonNull Message message);

        void onDeleteMessage(@NonNull Message message);

        void onRevokeMessage(@NonNull Message message);

        void onMessageModified(@NonNull Message message);
    }

    /**
     * Every callback receives a non-null Message. State changes arrive here through
     * onMessageStateUpdated, with no separate state value as in StateListener.
     */
    public interface MessageServiceListener {
        void onMessageReceived(@NonNull Message message);

        void onMessageDeleted(@NonNull Message message);

        void onMessageStateUpdated(@NonNull Message message);

        void onMessageModified(@NonNull Message message);

        void onReceiptMessageReceived(@NonNull Message message);

        /**
         * No counterpart exists in the deprecated MessageListener.
         */
        void onContentProgressUpdated(@NonNull Message message);

        void onRevokeMessage(@NonNull Message message);
    }

    /**
     * @param id   ChatTarget
     * @param content Content
     */
    Message createMessage(@NonNull ChatTarget id, @NonNull Content content);

    /**
     * @param id   ChatTarget
     * @param content Content
     * @param storeStrategy MessageStoreStrategy
     */
    Message createMessage(@NonNull ChatTarget id, @NonNull Content content, @NonNull MessageStoreStrategy storeStrategy);

    /**
     * createText
     *
     * @param text String
     * @return Text
     */
    Text createText(String text);

    /**
     * Create a message for app.
     *
     * @param appContentType type of the app content
     * @param body           Byte array of content.
     * @return object of AppContent
     */
    AppContent createAppContent(int appContentType, byte[] body);

    /**
     * createAudio
     *
     * @param localPath String
     * @param duration  int
     * @return Audio
     */
    Audio createAudio(@NonNull String localPath, int duration);

    /**
     * createImage
     *
     * @param localPath String
     * @param width     int
     * @param height    int
     * @return Image
     */
    Image createImage(@NonNull String localPath, int width, int height);

    /**
     * createVideo
     *
     * @param localPath String
     * @param duration  long
     * @param width     int
     * @param height    int
     * @param thumb     int
     * @return Video
     */
    Video createVideo(
        @NonNull String localPath,
        long duration,
        int width,
        int height,
        int thumb,
        @NonNull String localThumbPath,
        int thumbWidth,
        int thumbHeight
    );

    /**
     * Create a message for custom.
     *
     * @param body Byte array of content.
     * @return object of CustomContent
     */
    CustomContent createCustomContent(byte[] body);

    /**
     * revoke
     *
     * @param message        Message
     * @param resultListener Completion
     */
    void revoke(@NonNull Message message, @Nullable HMR.Completion resultListener);

    /**
     * @param message        Message
     * @param resultListener Completion
     */
    void sendMessage(@NonNull Message message, MessageOptions options, HMR.Completion resultListener);

    /**
     * send
     *
     * @param message        Message
     * @param resultListener Completion
     */
    void send(@NonNull Message message, @Nullable HMR.Completion resultListener);

    /**
     * addMessageServiceListener
     *
     * @param messageServiceListener MessageServiceListener
     */
    void addMessageServiceListener(MessageServiceListener messageServiceListener);

    /**
     * removeMessageServiceListener
     *
     * @param messageServiceListener MessageServiceListener
     */
    void removeMessageServiceListener(MessageServiceListener messageServiceListener);

    /**
     * addStateListener
     *
     * @param message       Message
     * @param stateListener StateListener
     */
    void addStateListener(@Nullable Message message, @NonNull StateListener stateListener);

    /**
     * removeStateListener
     *
     * @param message       Message
     * @param stateListener StateListener
     */
    void removeStateListener(@Nullable Message message, @NonNull StateListener stateListener);

    /**
     * addMessageListener
     *
     * @param id                ChatTarget
     * @param messageListener MessageListener
     */
    void addMessageListener(@Nullable ChatTarget id, @NonNull MessageListener messageListener);

    /**
     * removeMessageListener
     *
     * @param id                ChatTarget
     * @param messageListener MessageListener
     */
    void removeMessageListener(@Nullable ChatTarget id, @NonNull MessageListener messageListener);

    /**
     * Unlike the other senders, this takes a target rather than a Message. deliveryTs is boxed, so
     * its type allows null, and readSet and completion carry no nullness annotation.
     */
    void sendReceiptMessage(@NonNull ChatTarget to, Long deliveryTs, Set<String> readSet, HMR.Completion completion);

    /**
     * Starts receiving messages from IM.
     *
     * @param completion completion
     */
    void startReceiveIMMessage(HMR.Completion completion);

}
