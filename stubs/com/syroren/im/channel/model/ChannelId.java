// Stand-in for the IM cloud SDK: a named channel as message receiver.
package com.syroren.im.channel.model;

import chat.ChatTarget;

public class ChannelId implements ChatTarget {
    public final String channelName;

    public ChannelId(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public String toString() {
        return "ChannelId{" + channelName + "}";
    }
}
