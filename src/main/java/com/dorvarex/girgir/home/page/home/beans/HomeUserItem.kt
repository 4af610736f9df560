package com.dorvarex.girgir.home.page.home.beans

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser

/** A recommended user on a home list; [info] is the server's recommendation. */
abstract class HomeUserItem(val info: GirgirUser.RecommendUserInfo) : MultiItemEntity
