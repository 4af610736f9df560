package com.dorvarex.girgir.personal.api

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.notice.nano.Notice

/**
 * The ME tab's entrances for other modules: the profile editor, relation lists, common settings,
 * information verify, logout, the customer-service red dot and award dialogs.
 */
interface IPersonalService {

    /** Where the common settings page was opened from (reported with its open event). */
    enum class CommonSettingFrom(val value: Int) {
        ME(0),
        EXCLUSIVE_RECOMMEND(1)
    }

    /** Opens the current user's profile editor (URI PROFILE_EDITOR). */
    fun showUserDialog(activity: Activity, hiidoStaticType: String = "", from: String = "", scrollType: String = "")

    fun gotoFriend(activity: Activity)

    fun gotoPersonalCommonSetting(context: Context, from: Int)

    fun gotoInformationVerify(activity: Activity)

    /** Signs the current user out; [type] tells why (1: privacy policy refused). */
    fun userLogout(type: Int)

    fun showAward(activity: Activity, title: String, awardText: String, skipUrl: String)

    fun observePersonCsTips(owner: LifecycleOwner, observer: (Notice.CustomerServerRedDotTipsUniCast) -> Unit)

    fun shouldShowPersonCsTip(cast: Notice.CustomerServerRedDotTipsUniCast): Boolean

    fun addUrlProvider()

    /** Whether [userInfo] registered within the new-user period. */
    fun isNewUser(userInfo: GirgirUser.UserInfo): Boolean
}
