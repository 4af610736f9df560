package com.dorvarex.girgir.im.ui.faterecommend

import android.content.Context
import androidx.lifecycle.ViewModel
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser

/**
 * The fate recommendation's high-potential users: those this user has accosted from the list (their
 * rows show the accost as under way), and the accost itself.
 */
class FateRecommendViewModel : ViewModel() {

    private val uidList = ArrayList<String>()

    /** The uids accosted from the list. */
    fun getUidList(): List<String> = uidList

    /** Accosts uid as the one-key accost does for one user; once taken, the uid is kept. */
    fun preemptAccost(uid: Long?, context: Context) {
        uid ?: return
        val userInfo = GirgirUser.UserInfo().also { it.uid = uid }
        ServiceHub.getService(IUserService::class.java)?.accostReq(context, userInfo, SCENE_FATE_RECOMMEND,
            object : IDataCallback<Boolean> {
                override fun onDataLoaded(result: Boolean) {
                    if (result && !uidList.contains(uid.toString())) uidList.add(uid.toString())
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {}
            })
    }

    companion object {
        /** The accost's scene for the fate recommendation list. */
        const val SCENE_FATE_RECOMMEND = 3
    }
}
