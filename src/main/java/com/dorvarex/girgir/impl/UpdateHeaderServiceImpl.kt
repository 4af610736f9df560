/*
 * Shows ReplaceHeaderDialogFragment at most once per source (home or profile) for each service
 * instance, and only while the current user's avatar status does not match
 * ChannelType2.getFirstType() and a stored counter is below three. showUpdateHeaderFragment checks
 * the in-memory per-source flag first. It then calls shouldShowHeaderDialog, which also raises the
 * persisted counter, and only after that sets the flag and shows the dialog.
 */
package com.dorvarex.girgir.impl

import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.profile.api.IUpdateHeaderService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.widget.ReplaceHeaderDialogFragment
import log.LogUtil
import storage.AppStorage
import tv.athena.annotation.ServiceRegister
import app.url.ChannelType2

@ServiceRegister(serviceInterface = IUpdateHeaderService::class)
class UpdateHeaderServiceImpl : IUpdateHeaderService {

    private val tag = "UpdateHeaderService"
    /**
     * These flags live in memory, so they reset whenever this instance is recreated, unlike the
     * persisted counter.
     */
    private var homeShowOneTime = false
    private var profileShowOneTime = false
    private val photoCountKey = "update_header_photo_count"

    override fun showUpdateHeaderFragment(type: IUpdateHeaderService.SourceType, activity: FragmentActivity) {
        LogUtil.info(tag, "type = $type, homeShowOneTime = $homeShowOneTime, profileShowOneTime = $profileShowOneTime")
        // The per-source flag is checked before shouldShowHeaderDialog because that call
        // increments the stored counter; any other source type, or a source already shown, returns
        // here without using up a count.
        if (!(type == IUpdateHeaderService.SourceType.HOME && !homeShowOneTime) &&
            !(type == IUpdateHeaderService.SourceType.PROFILE && !profileShowOneTime)
        ) return
        if (!shouldShowHeaderDialog()) return
        if (type == IUpdateHeaderService.SourceType.HOME && !homeShowOneTime) {
            homeShowOneTime = true
            ReplaceHeaderDialogFragment.newInstance(type)
                .show(
                    activity,
                    "ReplaceHeaderDialogFragment"
                )
        }
        if (type == IUpdateHeaderService.SourceType.PROFILE && !profileShowOneTime) {
            profileShowOneTime = true
            ReplaceHeaderDialogFragment.newInstance(type)
                .show(
                    activity,
                    "ReplaceHeaderDialogFragment"
                )
        }
    }

    private fun shouldShowHeaderDialog(): Boolean {
        // A missing user service or missing user info counts as not yet passed, so the counter
        // check still runs.
        var currentUserInfo = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()
        if (currentUserInfo != null && currentUserInfo.avatarStatus == ChannelType2.getFirstType()) {
            LogUtil.info(tag, "has pass needless show")
            return false
        }
        val commMMKV = AppStorage
        // A missing store or key reads as 0; for example, a stored 2 shows the dialog and writes
        // 3, and the next call returns false.
        val currentCount = commMMKV.getStore()?.getInt(photoCountKey, 0) ?: 0
        LogUtil.info(tag, "currentCount = $currentCount")
        // The dialog is offered at most three times
        if (currentCount < 3) {
            commMMKV.getStore()?.putInt(photoCountKey, currentCount + 1)
            return true
        }
        return false
    }
}
