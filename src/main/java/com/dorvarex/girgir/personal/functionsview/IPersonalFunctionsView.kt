/*
 * Defines the contract between a host view and a panel of personal-page functions. The host
 * registers one show-index callback through switchShowIndex and pushes each data change in through
 * the matching upData method.
 */
package com.dorvarex.girgir.personal.functionsview

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig

interface IPersonalFunctionsView {
    /**
     * 注册展示索引开关切换的回调
     */
    fun switchShowIndex(showIndex: (show: Boolean) -> Unit)

    /**
     * 用户改变
     */
    fun upDataUserInfo(userInfo: GirgirUser.UserInfo)

    /**
     * 客服红点状态变化
     */
    fun upDataCusRed(red: Notice.CustomerServerRedDotTipsUniCast)
    /**
     * 是否展示Task
     */
    fun upDataTaskData(task: Boolean)

    /**
     * 是否展示索引
     */
    fun upDataShowIndex(show: Boolean)

    /**
     * 公会改变
     */
    fun upDataGuild(guild: PersonTabConfig.JumpItem)

    /**
     * 仪表盘
     */
    fun upDataDashboard(dashboard: PersonTabConfig.JumpItem)

    /**
     * 开播入口查询结果
     */
    fun upDataCreateLiveRoom(resp: GirgirLiveplay.QueryOpenLiveEntranceResp)
}
