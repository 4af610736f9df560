/*
 * Turns each channel operation into a request object from RequestTypes and hands it to
 * HummerNative.sdkProcess, so callers never build requests themselves. The caller's requestId
 * travels inside every request unchanged.
 */
package app.bridge;

import app.chat.ChannelOptions;
import app.chat.ChannelUser;
import app.message.BaseMessage;
import app.send.SendOptions;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im.channel.model.ChannelType;

public class ChannelBridge {

    /**
     * A null user, type or options is replaced with a default by the ChannelInfoRequest
     * constructor, not here.
     */
    public static void queryChannelInfo(long requestId , final ChannelUser user , final ChannelType type , final ChannelOptions options) {
        HummerNative.sdkProcess(
            new RequestTypes.ChannelInfoRequest(requestId , user , type , options));
    }

    public static void subscribeChannel(long requestId , final ChannelUser user , final ChannelType type , final boolean subscribe) {
        HummerNative.sdkProcess(
            new RequestTypes.ChannelSubscribeRequest(requestId , user , type , subscribe));
    }

    /**
     * Only the user gets a default: message must be non-null, because SendMessageRequest.marshall
     * reads it without a check.
     */
    public static void sendMessage(long requestId , final ChannelUser user, final BaseMessage message, final SendOptions options) {
        HummerNative.sdkProcess(
            new RequestTypes.SendMessageRequest(requestId , user , message , options));
    }
}
