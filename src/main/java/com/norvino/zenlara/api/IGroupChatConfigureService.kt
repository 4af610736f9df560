package com.norvino.zenlara.api

import androidx.lifecycle.MutableLiveData
import model.GroupInfo

/** The group chat (family) set-up: its channel follows the IM session, and the count of pending join requests. */
interface IGroupChatConfigureService {

    /** Join requests waiting for the signed-in manager. */
    val applyNum: MutableLiveData<Int>?

    /** Opens the group chat channel once the IM session is open. */
    fun initGroupChatChannel()

    /** Closes the group chat channel when the IM session closes. */
    fun destroyGroupChatChannel()

    /** Hides the gift panel of the group chat. */
    fun hideGiftPanel()

    /** The owner of the current family, or null when it is not known. */
    fun getFamilyOwnerUser(): GroupInfo?
}
