/*
 * Fetches the target user's full profile from IUserService and publishes it through a live data
 * that the view model and the fragment observe. A successful load replaces the value, while a
 * failure only logs.
 */
package com.duowan.voice.videochat.userinfo

import com.duowan.voice.videochat.base.AbsDataSource
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.profile.api.IUserService
import services.ServiceHub
import android.util.Log

open class UserInfoDataSource: AbsDataSource(), IUserInfoDS {
    /**
     * Only this class can swap the instance, so observers attached to it stay valid.
     */
    var userInfoLiveData = SafeLiveData<UserInfo>()
        private set

    override fun loadData() {
        // If no IUserService is found, the safe call skips the request and the live data stays
        // empty.
        ServiceHub.getService(IUserService::class.java)?.getUserInfo(targetUid,
            object : IDataCallback<UserInfo> {
                override fun onDataLoaded(result: UserInfo) {
                    userInfoLiveData.setValue(result)
                }

                // Errors are logged; the live data keeps its previous value.
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    Log.w("UserInfoDataSource", "getUserInfo failed uid=$targetUid code=$errorCode desc=$desc")
                }
            }, IUserService.DataType.ALL_INFO, 2)
    }

    /**
     * Returns the same instance that userInfoLiveData holds.
     */
    override fun getTargetUserInfo() = userInfoLiveData

    companion object
}
