package com.dorvarex.girgir.components.roomheadercomponent.roomnotice

import com.dorvarex.girgir.core.IBaseApi
import com.yy.liveplatform.proto.nano.LpfChannel.GetNoticeResp
import com.yy.liveplatform.proto.nano.LpfChannel.SetNoticeResp
import tv.athena.live.api.IDataCallback

/**
 * 房间公告接口
 */
interface IRoomNotice : IBaseApi {

    /**
     * 设置房间公告
     */
    fun setNotice(content: String, callback: IDataCallback<SetNoticeResp>)

    /**
     * 获取当前频道的房间公告
     */
    fun getNotice(callback: IDataCallback<GetNoticeResp>?)

    /**
     * getVersion() always returns 1 for any caller checking this interface's version.
     */
    companion object{
        private const val VERSION = 1
        /** Notice status: the notice was set and is being reviewed (the host may still edit it). */
        const val STATUS_SET = 1
        /** Notice status: the notice passed review and is shown. */
        const val SUCCEED = 0
        fun getVersion() = VERSION
    }
}
