package com.dorvarex.girgir.home.page.home.beans

import com.girgir.proto.nano.GirgirUser

/** A user near the signed-in user. */
class NearbyUserItem(recommendUserInfo: GirgirUser.RecommendUserInfo) : RecommendUserItem(recommendUserInfo)
