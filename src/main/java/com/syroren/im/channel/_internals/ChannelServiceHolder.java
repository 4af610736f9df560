/*
 * Holds the process-wide ChannelService, created eagerly as a ChannelServiceImpl when the class
 * loads.
 */
package com.syroren.im.channel._internals;

import com.syroren.im.channel.ChannelService;

public class ChannelServiceHolder {
    public static ChannelService instance = new ChannelServiceImpl();

    public static ChannelService getInstance() {
        return instance;
    }
}
