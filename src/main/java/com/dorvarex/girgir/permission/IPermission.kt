package com.dorvarex.girgir.permission

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import android.content.Context

/** What the user card may do to a user in a room: block, mute (banned from speaking), report. */
interface IPermission {
    fun init(uid: Long)

    fun blockOperate(context: Context)

    fun bannerOperate()

    fun queryBlockStatus()

    fun queryBannedStatus()

    fun isBanned(uid: Long): MutableLiveData<Pair<Long, Boolean>>

    fun getBlocked(): MutableLiveData<Boolean>

    fun observerBlockStatus(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun reportOperate(type: Int)

    fun getBanned(): MutableLiveData<Boolean>

    fun observerBannedStatus(owner: LifecycleOwner, observer: Observer<Boolean>)
}
