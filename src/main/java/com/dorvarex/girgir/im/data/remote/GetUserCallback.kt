/*
 * Adapts a single-user data callback to a coroutine continuation, which resumes with the converted
 * User on success.
 */
package com.dorvarex.girgir.im.data.remote

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.data.entity.User
import kotlin.coroutines.Continuation

/**
 * 获取用户信息回调
 * @param continuation 接收协程异步结果
 */
class GetUserCallback(private val continuation: Continuation<User?>) :
    IDataCallback<GirgirUser.UserInfo> {
    override fun onDataLoaded(result: GirgirUser.UserInfo) {
        continuation.resumeWith(Result.Companion.success(User().covertFromUserInfo(result)))
    }

    override fun onDataNotAvailable(code: Int, desc: String) {
        // Failure is not thrown: the code and description are dropped, and the caller receives
        // null.
        continuation.resumeWith(Result.Companion.success(null))
    }
}
