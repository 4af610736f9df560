/*
 * Static entry points that each wrap their arguments in one RequestMessages packet and pass it to
 * HummerNative.sdkProcess, returning that call's long result unchanged. No method here keeps state
 * or checks its arguments.
 */
package com.syroren.im._internals.bridge.helper;

import androidx.annotation.NonNull;

import com.syroren.im.model.chat.Message;

import java.util.List;

public class SdkRequests {

    public static long sendUserRequest(long requestId, Identities.ChatId target) {
        RequestMessages.UserRequest request = new RequestMessages.UserRequest(requestId, target);
        return HummerNative.sdkProcess(request);
    }

    public static long sendConversationRequest(long requestId, @NonNull Identities.ChatId chatId,
                                               @NonNull QueryParams.MessageCursor cursor) {
        RequestMessages.ConversationRequest request = new RequestMessages.ConversationRequest(requestId, chatId, cursor);
        return HummerNative.sdkProcess(request);
    }

    /**
     * The list is iterated when the packet is marshalled, so later changes to it before that point
     * would be included.
     */
    public static long sendBatchUserRequest(long requestId, @NonNull List<QueryParams.GroupMember> idList) {
        RequestMessages.BatchUserRequest request = new RequestMessages.BatchUserRequest(requestId, idList);
        return HummerNative.sdkProcess(request);
    }

    /**
     * 用于发送消息
     */
    public static long sendMessage(long requestId, Message message) {
        // Only the routing id, timestamp and uuid of the message go into the packet.
        RequestMessages.SendMessageRequest messageRequest = new RequestMessages.SendMessageRequest(requestId, message);
        return HummerNative.sdkProcess(messageRequest);
    }

    public static long sendReadReceipt(long requestId, Identities.ChatId object, long timestamp) {
        RequestMessages.ReadReceiptRequest readReceiptRequest =
                new RequestMessages.ReadReceiptRequest(requestId, object, timestamp);
        return HummerNative.sdkProcess(readReceiptRequest);
    }

    /**
     * The packet carries just the request id.
     */
    public static long sendSingleId(long requestId) {
        RequestMessages.SingleIdRequest idRequest = new RequestMessages.SingleIdRequest(requestId);
        return HummerNative.sdkProcess(idRequest);
    }

    public static long sendSyncConversation(long requestId, @NonNull Identities.ChatId chatId,
                                            @NonNull QueryParams.MessageCursor cursor) {
        RequestMessages.SyncConversationRequest request =
                new RequestMessages.SyncConversationRequest(requestId, chatId, cursor);
        return HummerNative.sdkProcess(request);
    }
}
