package com.dorvarex.girgir.home.page.home.beans

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.page.home.HomeUserAdapter

/** A recommended user of the recommend list; unlike the other items it holds the user itself. */
class NewUserItem(val info: GirgirUser.UserInfo) : MultiItemEntity {

    val userInfo: GirgirUser.UserInfo get() = info

    override fun getItemType(): Int = HomeUserAdapter.getNewUserType()

    companion object {
        fun fromUserInfos(users: List<GirgirUser.UserInfo>): List<NewUserItem> = users.map { NewUserItem(it) }
    }
}
