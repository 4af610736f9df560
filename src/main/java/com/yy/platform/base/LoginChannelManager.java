/*
 * Keeps a process-wide ordered list of login channels, sends requests on them by position and
 * looks them up by type. The list is static and shared by every instance, so addChannel also
 * affects the singleton from getInstance. Channels must be added before initAll, send or
 * sendOnChannel is called, because each of these throws IllegalArgumentException when the list is
 * empty. send always uses the first registered channel.
 */
package com.yy.platform.base;

import java.util.LinkedList;
import java.util.List;

public class LoginChannelManager {
    public static volatile LoginChannelManager instance;
    /**
     * Insertion order sets channel priority; addChannel skips null and any channel already present
     * by equals.
     */
    public static List<IYYLoginLiteChannel> channels = new LinkedList<>();

    public static void addChannel(IYYLoginLiteChannel channel) {
        if (channel == null) {
            return;
        }
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
    }

    /**
     * Double-checked locking; the volatile field makes the published instance visible to other
     * threads.
     */
    public static LoginChannelManager getInstance() {
        if (instance == null) {
            synchronized (LoginChannelManager.class) {
                if (instance == null) {
                    instance = new LoginChannelManager();
                }
            }
        }
        return instance;
    }

    public void initAll() {
        if (channels.isEmpty()) {
            throw new IllegalArgumentException("lack of IYYLoginLiteChannel");
        }
        for (IYYLoginLiteChannel loginChannel : channels) {
            loginChannel.init();
        }
    }

    public IYYLoginLiteChannel getChannelAt(int index){
        if (index >= channels.size()) {
            return null;
        }
        return channels.get(index);
    }

    public IYYLoginLiteChannel getChannelByType(ChannelType type) {
        if (type == null) {
            return null;
        }
        for (IYYLoginLiteChannel loginChannel : channels) {
            if (loginChannel.getChannelType() == type) {
                return loginChannel;
            }
        }
        return null;
    }

    public long sendOnChannel(int pos, LoginLiteRequest.Request request, Callback callback) {

        if (channels.isEmpty()) {
            throw new IllegalArgumentException("lack of IYYLoginLiteChannel,please init one");
        }
        IYYLoginLiteChannel loginChannel = getChannelAt(pos);
        // Returns -1 instead of throwing when pos is past the end or an argument is null;
        // otherwise returns whatever the channel's send returns.
        if (loginChannel == null || callback == null || request == null) {
            return -1;
        }
        return loginChannel.send(request, callback);
    }

    public long send(LoginLiteRequest.Request request, Callback callback) {
        return sendOnChannel(0, request, callback);
    }
}
