// Stand-in for the IM cloud SDK's channel service (group channels): no server, so joining, leaving
// and exiting a channel succeed at once; the channels joined are kept in this process.
package com.syroren.im.channel;

import com.syroren.im.HMR;
import com.syroren.im.channel.model.ChannelId;
import com.syroren.im.channel.model.ChannelType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ChannelService {
    private static final ChannelService INSTANCE = new ChannelService();
    private final Set<String> joined = new CopyOnWriteArraySet<>();

    public static ChannelService getInstance() {
        return INSTANCE;
    }

    public void joinChannel(ChannelId channel, ChannelType channelType, Object userHeader, HMR.Completion onComplete) {
        joined.add(channel.getChannelName());
        if (onComplete != null) {
            onComplete.onSuccess();
        }
    }

    public void leaveChannel(ChannelId channel, ChannelType channelType, HMR.Completion onComplete) {
        joined.remove(channel.getChannelName());
        if (onComplete != null) {
            onComplete.onSuccess();
        }
    }

    public void exitChannel(ChannelId channel, ChannelType channelType, HMR.Completion onComplete) {
        leaveChannel(channel, channelType, onComplete);
    }

    /** Whether this process is in the channel now. */
    public boolean isJoined(String channelName) {
        return joined.contains(channelName);
    }
}
