/*
 * Declares block and unblock operations on chat room members, plus listing the block list and
 * checking whether a member is blocked. Results arrive asynchronously through HMR completion
 * callbacks.
 */
package com.syroren.im.service;

import androidx.annotation.NonNull;

import com.syroren.im.HMR;

import java.util.List;

import chat.ChatRoomMember;

public interface BlacklistService {
    void block(@NonNull ChatRoomMember blockId, HMR.Completion completion);

    void unblock(@NonNull ChatRoomMember unblockId, HMR.Completion completion);

    void listBlacklist(HMR.CompletionArg<List<ChatRoomMember>> completion);

    void isBlocked(@NonNull ChatRoomMember id, HMR.CompletionArg<Boolean> completion);

    void addListener(BlacklistListener blacklistListener);

    void removeListener(BlacklistListener blacklistListener);

    /**
     * Listeners are registered with addListener and dropped with removeListener. They get one
     * callback per block or unblock event, each carrying the member concerned.
     */
    interface BlacklistListener {
        void onBlockUser(@NonNull ChatRoomMember user);

        void onUnblockUser(@NonNull ChatRoomMember user);

        void onBlockedByUser(@NonNull ChatRoomMember user);

        void onUnblockedByUser(@NonNull ChatRoomMember user);
    }
}
