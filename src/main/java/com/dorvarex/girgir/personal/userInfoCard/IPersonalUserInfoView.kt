package com.dorvarex.girgir.personal.userInfoCard

import com.girgir.proto.nano.GirgirUser
import com.yy.spf.proto.nano.SpfRelationshipchain.QueryRelationshipStatisticsInfoResp

/**
 * Implementations receive a nullable relationship response and must handle null themselves.
 */
interface IPersonalUserInfoView {

    /**
     * Update by [GirgirUser.UserInfo], including avatar, nick name, etc.
     */
    fun updateUserInfo(user: GirgirUser.UserInfo)

    /**
     * Update concern info
     */
    fun updateRelationData(resp: QueryRelationshipStatisticsInfoResp?)
}
