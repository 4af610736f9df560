/*
 * Bridges a chat-list callback to a suspended caller by resuming the continuation with one Session
 * per flipped chat, keyed by targetUid.
 */
package com.dorvarex.girgir.im.data.remote

import com.girgir.proto.nano.FindYouPrivilege
import com.dorvarex.girgir.im.data.entity.Session
import kotlin.coroutines.Continuation

internal class FlippedSessionListLambda(private val result: Continuation<List<Session>>) :
    (List<FindYouPrivilege.FlippedChat>) -> Unit {
    override fun invoke(chats: List<FindYouPrivilege.FlippedChat>) {
        // Order is kept, and an empty chat list resumes with an empty list.
        result.resumeWith(
            Result.success(chats.map {
                Session(it.targetUid)
            }.toList()))
    }
}
