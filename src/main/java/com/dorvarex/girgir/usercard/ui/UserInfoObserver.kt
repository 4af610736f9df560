/*
 * Applies user-info updates to the open card: updates for another uid are ignored, and a matching
 * one is stored on the builder before the card's show and update helpers redraw from it. When the
 * info has forbidStatus 1, a confirm dialog is shown whose button text depends on the block state,
 * and the stored info is swapped for an empty UserInfo, so the helpers that read builder.userInfo
 * draw empty fields while showPayGrowth still gets the received object.
 */
package com.dorvarex.girgir.usercard.ui

import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.profile.api.IFollowService
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis
import app.log.LogFacade

internal class UserInfoObserver(private val dialog: UserCardDialog) : Observer<GirgirUser.UserInfo> {
    override fun onChanged(userInfo: GirgirUser.UserInfo?) {
        onUserInfoChanged(userInfo)
    }

    fun onUserInfoChanged(userInfo: GirgirUser.UserInfo?) {
        LogFacade.info(UserCardDialog.tag, "it.uid = ${userInfo?.uid}, mBuilder.uid = ${dialog.builder?.uid}")

        if (userInfo?.uid == dialog.builder?.uid) {
            dialog.builder?.userInfo =  userInfo
            if (userInfo!!.forbidStatus == 1) {
                // Block state read once from the LiveData's current value; a missing service or
                // value counts as not blocked.
                val hasBlock = Axis.getService(IFollowService::class.java)?.getBlockStatusData(dialog.builder?.uid
                        ?: 0)?.value ?: false
                CommonDialog.Builder()
                        .setMessage(dialog.getString(R.string.anti_garbage_user_banned_tips))
                        .setConfirmText(dialog.getString(if (hasBlock) 2131689669 else R.string.fobid_block_confirm))
                        .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                // followUser runs only when not blocked; confirming or cancelling
                                // both dismiss the card.
                                if (!hasBlock) {
                                    Axis.getService(IFollowService::class.java)?.followUser(true, userInfo.uid)
                                }
                                dialog.dismiss()
                            }
                        })
                        .setOnCancelListener {
                            dialog.dismiss()
                        }
                        .build()
                        .show(dialog.activity)

                dialog.builder?.userInfo =  GirgirUser.UserInfo()
            }
            dialog.showAge()
            dialog.updateAgeBackground()
            dialog.showLocation()
            dialog.showVipIcon()
            dialog.showPayGrowth(userInfo)
            dialog.showNickName()
            dialog.updateAvatar()
            dialog.showMedals()
            dialog.showGuardInfo()
        }
    }

}
