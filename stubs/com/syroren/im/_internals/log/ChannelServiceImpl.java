// Stand-in for the IM cloud SDK's internal log: a trace line built from a name and message parts.
package com.syroren.im._internals.log;

public final class ChannelServiceImpl {
    private final StringBuilder text;

    private ChannelServiceImpl(String name) {
        text = new StringBuilder(name);
    }

    public static ChannelServiceImpl create(String name) {
        return new ChannelServiceImpl(name);
    }

    public ChannelServiceImpl message(String message, Object... args) {
        text.append(' ').append(message);
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
