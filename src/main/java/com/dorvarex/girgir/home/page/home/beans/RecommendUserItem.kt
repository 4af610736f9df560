package com.dorvarex.girgir.home.page.home.beans

import com.girgir.proto.nano.GirgirUser

/** A recommended user shown as a card: the adapter draws it as the female card its type stands for. */
open class RecommendUserItem(val recommendUserInfo: GirgirUser.RecommendUserInfo) : RecommendFemaleUserItem(recommendUserInfo)
