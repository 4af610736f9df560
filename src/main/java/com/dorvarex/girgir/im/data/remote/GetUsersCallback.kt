/*
 * Adapts a user-list data callback to a coroutine continuation, which resumes with the converted
 * Users or with null.
 */
package com.dorvarex.girgir.im.data.remote

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.im.data.entity.User
import kotlin.coroutines.Continuation

class GetUsersCallback(private val continuation: Continuation<List<User>?>) :
    IDataCallback<List<GirgirUser.UserInfo>> {
    override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
        // An empty result resumes with null, not an empty list, so the caller cannot tell it apart
        // from a failure.
        if (result.isNotEmpty().isTrue) {
            // Each plus builds a new list in input order, so three infos give three Users in the
            // same order.
            var users = listOf<User>()
            for (info in result) {
                users = users.plus(User().covertFromUserInfo(info))
            }
            continuation.resumeWith(Result.Companion.success(users))
        } else {
            continuation.resumeWith(Result.Companion.success(null))
        }
    }

    override fun onDataNotAvailable(code: Int, desc: String) {
        continuation.resumeWith(Result.Companion.success(null))
    }
}
