// Stand-in for the IM cloud SDK: kinds of channel.
package com.syroren.im.channel.model;

public enum ChannelType {
    Group
}
