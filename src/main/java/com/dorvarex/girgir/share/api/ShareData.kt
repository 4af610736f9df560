/*
 * Holds share parameters and is Serializable, so it can be stored wherever Java serialization is
 * accepted. The title, image, link, description and scheme have no defaults and must be passed,
 * possibly as null. The numeric fields default to 0, showType to LINK and linkDesc to an empty
 * string.
 */
package com.dorvarex.girgir.share.api

import java.io.Serializable

class ShareData (
    /**
     * 分享标题
     */
    var shareTitle: String?,

    /**
     * 分享图片
     */
    var imageUrl: String?,

    /**
     * 分享链接url
     */
    var shareLink: String?,

    /**
     * 房间号
     */
    var topSid: Long = 0L,

    var categaryId: Int = 0,
    /**
     * 房间类型
     */
    var type: Int = 0,

    /**
     * 描述
     */
    var description: String?,


    /**
     * scheme打开app
     */
    var schemeUri: String?,

    var showType: ShowType = ShowType.LINK,


    var isFromLiveRoom: Boolean? = false,

    /**
     * 是否是好友邀请
     */
    var isFromInvite: Boolean? = false,
    /**
     * 房间号
     */
    var roomSid: Long = 0L,


    var linkDesc: String = ""
) : Serializable
