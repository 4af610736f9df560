/*
 * Declares the contract the app uses for gifts: loading gift lists, sending gifts to one or
 * several users, and showing gift panels and animation views. The install and register methods
 * return the service itself, so several of them can be chained on one instance. Results come back
 * through IDataCallback, IResult, Kotlin function types, or a suspend return value from findGift.
 * The nested SVGAData carries the settings for an SVGA animation view. IRevenueCallback lets a
 * caller supply channel users to the gift panel opened by showGift.
 */
package com.dorvarex.girgir.revenue.api.gift

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.pay.base.IPayCallback
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import java.util.HashMap
import proto.ConsumeAndUseMultipleResponse
import proto.GiftSendResult

/**
 * Most methods return Unit and report their outcome only through a callback parameter, and many of
 * those parameters are nullable, so a caller may pass null and get no result back.
 */
interface IGiftUIService {

    /**
     * The explicit public modifier changes nothing here, because members of a Kotlin interface are
     * public by default.
     */
    public fun init()

    /**
     * The baggage gift list is never returned directly; it can only reach the caller through the
     * nullable callback.
     */
    fun getBaggageGift(channelId: Int, callback: IDataCallback<List<GiftInfo>>?): Unit

    /**
     * Unlike getBaggageGift, this takes no callback, so the signature gives the caller no success
     * or failure signal.
     */
    fun sendBaggageGift(sid: Long, targetUid: Long, uniqueId: String, uniqueData: String): Unit

    /**
     * targetUser and sendCallback default to null, so a call with only groupId compiles;
     * sendCallback is a no-argument lambda, not a result callback.
     */
    fun getFamilyGiftFragment(groupId: String, targetUser : UserInfo? = null, sendCallback: (() -> Unit)? = null): Fragment

    /**
     * 添加SVGA动画
     */
    fun installSVGAView(context: Context, data: SVGAData? = null, giftViewId: Int? = null, vipViewId: Int? = null,
                        guardTopViewId : Int? = null,guardAllScreenViewId : Int? = null, imGiftViewId: Int? = null
    ): IGiftUIService

    /**
     * 添加流光特效
     */
    fun installStreamLightView(context: Context, viewId: Int, topMargin: Int): IGiftUIService

    /**
     * 注册礼物收益变化
     */
    fun registerRevenueBroadcast(sid: Long): IGiftUIService

    /**
     * Takes an sid just as registerRevenueBroadcast does and, like the install methods, returns
     * the service so calls can be chained.
     */
    fun unRegisterRevenueBroadcast(sid: Long): IGiftUIService

    /**
     * 添加连击view
     *
     * @param sid            业务场景id（例如直播间id等）
     * @param showGiftDialogCallback 用户点击连击动画之后，显示礼物面板的回调。可空
     */
    fun installComboView(context: Context, giftChannelId:Int, viewId: Int, sid: Long?, showGiftDialogCallback: Runnable?): IGiftUIService

    /**
     * 获取给定房间的礼物列表
     *
     * @param sid            业务场景id（例如直播间id等）
     * @param anchorUid  指定anchor id
     * @param callback   回调。可空
     */
    public fun getGiftList(sid: Long, anchorUid: Long, giftChannelId: Int, callback: IDataCallback<LoadAllGiftResult>?, forceUpdate: Boolean? = false)

    /**
     * 查询表白礼物
     */
    fun queryConfessionGifts(sid: Long, anchorUid: Long, giftChannelId: Int, callback: IDataCallback<List<GiftInfo>>?)

    /**
     * The channel's gifts of one gift type (18: the room's quick gift, 19: its free-CD gift).
     */
    fun queryGiftsByType(giftChannelId: Int, sid: Long, anchorUid: Long, type: Int, callback: IDataCallback<List<GiftInfo>>?)

    /**
     * How many quick gifts the user has sent.
     */
    fun queryQuickPropsCount(callback: IResult<Int>)

    /**
     * 搭讪礼物赠送
     * @param toUser             接受方
     * @param giftId             礼物id
     * @param sendCount          赠送数量
     */
    fun sendAccostGift(context: Context?, toUser: UserInfo?, giftId: Int, sendCount: Int,
                       callback: IDataCallback<GiftSendResult>?)

    /**
     * The result lambda takes five nullable parameters matching toUser, giftInfo, sendCount and
     * isLock, plus a giftType. showGiftInIM's sendResultCallback has the same shape.
     */
    fun sendIMGift(
        context: Context,
        toUser: UserInfo?,
        giftInfo: GiftInfo?,
        sendCount: Int,
        isLock: Boolean,
        isOnlySvga: Boolean,
        callback: ((toUser: UserInfo?, giftInfo: GiftInfo?,
                    sendCount: Int?, isLock: Boolean?, giftType: Int?) -> Unit)?
    ): Unit

    /**
     * 赠送道具
     * @param giftChennelId     礼物场景
     * @param giftInfo          礼物信息
     * @param toUser            接受方
     * @param sendCount         赠送数量
     * @param sid               业务场景id（例如直播间id等）
     */
    fun sendGift(
        context: Context, giftChennelId: Int, giftInfo: GiftInfo?, toUser: UserInfo?, sendCount: Int,
        sid: Long? = 0, autoBuy : Boolean? = true, extenndMap : HashMap<String,Long>? = null,
        showGiftDialogCallback: Runnable? = null, sendResultCallback: IDataCallback<GiftSendResult>? = null
    ): Unit

    /**
     * 赠送道具
     * @param toUsers           接受方多选
     * @param giftInfo          礼物信息
     * @param sendCount         赠送数量
     * @param sid               业务场景id（例如直播间id等）
     */
    fun sendGiftToMultiUser(
        toUsers: List<UserInfo>, giftChennelId: Int, giftInfo: GiftInfo, sendCount: Int,
        sid: Long?, autoBuy : Boolean?, extenndMap : HashMap<String,Long>?,
        showGiftDialogCallback: Runnable?, sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?
    ): Unit

    /**
     * 直接点击礼物单个礼物赠送
     * @param propsId            礼物id
     * @param giftChannelId      礼物场景ID
     * @param sendResultCallback 回调
     */
    fun sendGiftById(context: Context, toUser: UserInfo?, propsId: Int, giftChannelId: Int, sendCount: Int,
                     sendResultCallback: IDataCallback<GiftSendResult>?,
                     payCallback: IPayCallback<String>?, paySource: IPaySource): Unit

    /**
     * 修改礼物的目标接收人信息
     */
    fun updateTargetUserInfo(fragment: Fragment, userInfo: UserInfo)

    /**
     * 查找指定礼物
     *
     *@param propsId 礼物id
     *@param useChannel 使用场景
     */
    suspend fun findGift(propsId: Int, useChannel: Int): GiftInfo?

    fun showGift(context: Context, toUser: UserInfo?,
                  giftChennelId: Int, sid: Long? = 0, anchorUid: Long? = 0, users: List<UserInfo>? = null,
                  onlyShowToUser : Boolean = false, showSelectUserDialog : Boolean = false, 
                  showSendAllPackage : Boolean = false, showSendAllMic : Boolean = false,
                  isFromLiveRoom : Boolean = false,
                  showUserCardCallback: Function1<Long?, Unit>? = null,
                  clickSendCallback: Function5<UserInfo?, GiftInfo?, Int?, Boolean?, Boolean?, Unit>? = null,
                  clickPackageSendAllCallback: Function2<UserInfo?, List<GiftInfo>?, Unit>? = null,
                  revenueCallback : IRevenueCallback? = null
    ) : BaseDialog

    /**
     * The caller implements this and passes it to showGift as revenueCallback. It receives a
     * LifecycleOwner and an androidx Observer of LpfUser.UserInfo lists, so the caller decides
     * which source feeds channel users to that observer.
     */
    interface IRevenueCallback {
        /**
         * 提供收益服务中的频道用户数据源
         */
        fun observerCacheChannelUsers(lifecycleOwner: LifecycleOwner, observer: Observer<List<LpfUser.UserInfo>>)
    }

    /**
     * 私信聊天的弹窗
     */
    fun showGiftInIM(context: Context, toUser: UserInfo?,  isLock : Boolean = true ,targetTabIndex: Int? = -1,
                     sendResultCallback: ((toUser: UserInfo?, giftInfo: GiftInfo?,
                                           sendCount: Int?, isLock: Boolean?, giftType: Int?) -> Unit)? = null
    ) : Unit

    /**
     * 是否选择全麦赠送
     */
    fun getIsSelectSendAllMic() : Boolean
    /**
     * Paired with getIsSelectSendAllMic as two plain methods rather than one Kotlin property.
     */
    fun setIsSelectSendAllMic(isChecked : Boolean)


    /**
     * 跳转到公会守护页面
     */
    fun toGuardPage(activity: Activity,sid : Long, anchorUid: Long = 0L, giftChannelId: Int = 1,
                    guardUid : Long = 0L,targetUid : Long = 0L, guardType : Int = 1)


    /**
     * A mutable holder of the settings passed to installSVGAView. Every field has a default, so a
     * bare SVGAData() describes a LIVE gift whose sid, giftCount and roomType are all 0.
     */
    class SVGAData {
        // 公用参数
        var source = From.LIVE
        // Defaults to 0, the same default that sendGift and showGift give their nullable sid
        // parameters.
        var sid = 0L

        // 礼物专用参数
        var giftCount = 0

        /** The room's seat type (ILink's seat type) where the gift plays. */
        var roomType = 0

        // An alias for source: reading from returns source, and writing from assigns source, so
        // the two always hold the same value.
        var from: From
            get() = source
            set(value) {
                // The setter assigns source instead of field, so from has no backing field and
                // stores nothing of its own.
                source = value
            }

        /**
         * IM - 在聊天消息流中
         * LIVE - 在直播间
         * GUARD_WEB - 公会守护页(直接发送礼物)
         */
        enum class From { LIVE, IM, GUARD_WEB  }
    }

}
