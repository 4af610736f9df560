/*
 * Declares the sharing service, which the Axis binder backs with ShareServiceImpl. Both calls take
 * the host activity, nullable ShareData, an optional CivilizationHolder and an OnResultCallBack
 * whose onSuccess receives a nullable ShareProduct. Only shareRequest names the target product up
 * front.
 */
package com.dorvarex.girgir.share.api

import androidx.fragment.app.FragmentActivity
import sharecallback.CivilizationHolder
import tv.athena.share.api.ShareProduct

interface IShareService {


    /**
     * 发起分享 弹出面板
     */
    fun doShare(
        activity: FragmentActivity,
        data: ShareData?,
        shareActivityCallback: CivilizationHolder?,
        onResultCallBack: OnResultCallBack<ShareProduct?>
    )

    /**
     * 分享 直接分享请求
     */
    fun shareRequest(
        activity: FragmentActivity,
        product: ShareProduct,
        data: ShareData?,
        shareActivityCallback: CivilizationHolder?,
        onResultCallBack: OnResultCallBack<ShareProduct?>
    )
}
