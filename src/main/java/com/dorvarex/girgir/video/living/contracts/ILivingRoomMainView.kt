/*
 * Declares what the living room's parts may ask of the room's main page: its fragment, lifecycle
 * owner and views, the room's sid and APIs, and actions such as applying for a seat link, closing
 * it or following a user.
 */
package com.dorvarex.girgir.video.living.contracts

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.game.micseatgame.IMicSeatGameManager
import com.girgir.proto.nano.GirgirUser

interface ILivingRoomMainView {
    fun updateOnMicUserRankData()

    /**
     * Nullable; MoreSettingDialog treats null the same as false.
     */
    fun isAdministor(): Boolean?

    fun showEnterRoomPwdDialog()

    fun getMicSeatGameManager(): IMicSeatGameManager?

    fun showApplyDialog(from: String, applyPosition: Int?)

    fun applyLink(applyFrom: String, applyPosition: Int?)

    fun backClick()

    fun closeLink(needTwiceCheck: Boolean?, willExitRoom: Boolean?)

    fun followSomeone(userInfo: GirgirUser.UserInfo?)

    fun getLifecycleOwnerForView(): LifecycleOwner

    fun queryRoomNoticeData()

    fun <T : IBaseApi> getRoomApiService(apiClass: Class<T>): T?

    fun sid(): Long

    fun getFragment(): Fragment

    fun <T : View> findViewById(id: Int): T?

    fun showRoomRankDialog()
}
