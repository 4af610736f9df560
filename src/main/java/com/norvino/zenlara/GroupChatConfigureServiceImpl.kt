package com.norvino.zenlara

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.framework.util.AppManager
import com.norvino.zenlara.api.IGroupChatConfigureService
import com.norvino.zenlara.apply.ApplyRepository
import com.norvino.zenlara.chat.ChannelConnectManager
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import config.DefaultConfig
import model.GroupInfo

/** The group chat's channel follows the IM session: joined when it opens, left when it closes. */
class GroupChatConfigureServiceImpl : IGroupChatConfigureService {
    private var channelUid = 0L

    private companion object {
        const val GIFT_PANEL = "com.dorvarex.girgir.revenue.gift.giftbar.FamilyGiftDialog"
    }

    override val applyNum: MutableLiveData<Int>
        get() = ApplyRepository.applyUnDealNum

    override fun initGroupChatChannel() {
        val uid = ZenlaRaSdk.getUid()
        if (uid != channelUid) {
            channelUid = uid
            ChannelConnectManager.initWithUid(uid)
        }
        ChannelConnectManager.onHummerLogin()
    }

    override fun destroyGroupChatChannel() {
        ChannelConnectManager.leaveAllChannels()
    }

    /** Closes the family gift panel shown over the current page. */
    override fun hideGiftPanel() {
        val activity = AppManager.getCurrentActivity() as? FragmentActivity ?: return
        activity.supportFragmentManager.fragments.filter { it.javaClass.name == GIFT_PANEL }
            .forEach { (it as DialogFragment).dismissAllowingStateLoss() }
    }

    /** The member of the current group whose role is owner, from the group's cached members. */
    override fun getFamilyOwnerUser(): GroupInfo? =
        CurGroupChatDataCachePool.getUsers().find { it.groupUserInfo?.roleId == DefaultConfig.ROLE_OWNER }
            ?.let { GroupInfo(it.userInfo.uid, it.userInfo.nickname, it.userInfo.logoUrl) }
}
