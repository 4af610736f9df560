/*
 * Declares asynchronous operations on chats and their message history. Results come back through
 * HMR completion callbacks. The operations cover fetching the chat list and chat info for a list
 * of holders, and fetching history and receipt messages for a target from a given index. They also
 * cover marking a chat's latest read timestamp and deleting a single message or a whole chat.
 */
package com.syroren.im.service;

import androidx.annotation.NonNull;

import com.syroren.im.HMR;
import com.syroren.im.model.chat.Message;

import java.util.List;

import chat.ChatTarget;

import core.ChatInfo;
import core.DecodedIndex;
import core.CivilizationHolder;
import core.ResourceHelper;

public interface RoamingService {

    void fetchChatInfoList(@NonNull List<CivilizationHolder> localMaxReadId, HMR.CompletionArg<List<ChatInfo>> completion);

    void fetchHistoryMessages(@NonNull ChatTarget chatType,
                              @NonNull DecodedIndex sendId,
                              HMR.CompletionArg<ResourceHelper> callback);

    void markChatLatestReadTs(@NonNull ChatTarget chatType, @NonNull long lastTs,
                              HMR.Completion callback);

    void fetchChats(HMR.CompletionArg<List<CivilizationHolder>> completion);

    void fetchHistoryReceiptMessages(@NonNull ChatTarget chatType,
                                     @NonNull DecodedIndex sendId,
                                     HMR.CompletionArg<ResourceHelper> callback
    );

    void deleteMessage(@NonNull Message message, HMR.Completion completion);

    void deleteChat(@NonNull ChatTarget id, HMR.Completion completion);
}
