package com.syroren.im.channel;

import androidx.annotation.NonNull;

import app.message.BaseMessage;

import com.syroren.im.HMR;
import com.syroren.im.channel._internals.ChannelServiceHolder;
import com.syroren.im.channel.model.ChannelType;
import com.syroren.im.model.message.TextMessage;

import chat.ChatRoomMember;

import chatchannel.ChatTargetChannel;
import chatchannel.UserHeader;

import member.SenderHeader;

/**
 * Public channel API; getInstance returns the single instance held by ChannelServiceHolder.
 */
public abstract class ChannelService {
    public static ChannelService getInstance() {
        return ChannelServiceHolder.getInstance();
    }

    /**
     * join channel
     *
     * @param channel    target channel
     * @param userHeader user header
     * @param onComplete callback
     */
    public abstract void joinChannel(@NonNull ChatTargetChannel channel, @NonNull ChannelType channelType, UserHeader userHeader, HMR.Completion onComplete);
    /**
     * Without a ChannelType, the implementation joins as ChannelType.Channel.
     */
    public abstract void joinChannel(@NonNull ChatTargetChannel channel, UserHeader userHeader, HMR.Completion onComplete);
    /**
     * leave channel
     *
     * @param channel    target channel
     * @param onComplete callback
     */
    public abstract void leaveChannel(@NonNull ChatTargetChannel channel, @NonNull ChannelType channelType, HMR.Completion onComplete);
    /**
     * Without a ChannelType, the implementation leaves as ChannelType.Channel.
     */
    public abstract void leaveChannel(@NonNull ChatTargetChannel channel, HMR.Completion onComplete);

    /**
     * exit channel
     *
     * @param channel    target channel
     * @param onComplete callback
     */
    public abstract void exitChannel(@NonNull ChatTargetChannel channel, @NonNull ChannelType channelType, HMR.Completion onComplete);

    /**
     * send message channel
     *
     * @param channel    target channel
     * @param message    message payload
     * @param header     chatRoom member send header
     * @param onComplete callback
     */
    public abstract void sendP2CMessage(@NonNull ChatTargetChannel channel,
                               @NonNull BaseMessage message,
                               SenderHeader header,
                               HMR.Completion onComplete);

    /**
     * add channel event listener
     *
     * @param listener received message
     */
    public abstract void addChannelEventListener(ChannelEventListener listener);

    /**
     * remove channel event listener
     *
     * @param listener received message
     */
    public abstract void removeChannelEventListener(ChannelEventListener listener);

    /**
     * Called on the main queue. Only TextMessage payloads are delivered here; other message types
     * reach no listener.
     */
    public interface ChannelEventListener {

        /**
         * 收到通道内其他用户发来的文本消息时会回调此接口。
         *
         * @param channel    通道
         * @param userHeader 用户信息
         * @param textMessage 文本消息内容
         */
        void onP2CTextMessageReceived(ChatTargetChannel channel, ChatRoomMember userHeader, TextMessage textMessage);
    }
}
