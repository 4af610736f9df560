package com.dorvarex.girgir.profile.api

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import kotlinx.coroutines.flow.StateFlow

/**
 * @Description : UserService
 */
interface IUserService {

    /**
     * Plain Boolean here. isUserVerifyRealNameBySuspend takes any uid and returns Boolean?, so
     * null is possible there but not here.
     */
    fun selfRealNameVerifyStatus(): Boolean

    /**
     *
     * description  userInfo是否绑定了手机号

     **/
    val isPhoneBinded: Boolean

    /**
     * Description 挂起方法，userInfo是否绑定了手机号（自己）
     *
     * */
    suspend fun isPhoneBindedBySuspend(): Boolean?

    fun isVip(): Boolean

    /**
     *
     * 更新当前用户VIP信息
     * @param info
     */
    fun updateCurrentUserVipInfo(info: GirgirVip.VipLevelInfo?)

    /**
     *
     * 当前用户
     * @return
     */
    fun getCurrentUserInfo(): GirgirUser.UserInfo?

    fun observeCurrentUserInfo(lifecycleOwner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo>)

    /**
     * The value type is nullable, so observers of this LiveData must handle a null user.
     */
    fun getCurrentUserInfoLivaData(): LiveData<GirgirUser.UserInfo>

    /**
     * 用户绑定账号信息
     */
    fun obseverUserBindInfos(lifecycleOwner: LifecycleOwner, observer: Observer<List<GirgirUser.UserBindInfo>>)

    /**
     *
     * 怎么看当前我是新用户
     * @return
     */
    fun currentIsNewUser(): Boolean

    /**
     * 保存话题模板授权
     */
    suspend fun saveTopicTemplateAuthorize(topicTempAuthorize: Int): Boolean?
    fun getTopicTempAuthorize(): Int

    /**
     * 保存第三方的照片&视频
     */
    fun save3rdPartyMultiMedia(key: Int, value: GirgirUser.ThirdPartyMultiMedia)

    /**
     * 获取个性化推荐是否开启
     */
    fun isOpenPersonalityRecommend(): Boolean

    fun isOpenAutoSayHiSendHello(): Boolean

    /**
     * 按场景查询开关配置
     */
    suspend fun querySwitchByScene(scene: Int): List<GirgirUser.ActionSwitchConfig>?

    fun querySwitchByScene(scene: Int, callback: (MutableList<GirgirUser.ActionSwitchConfig>) -> Unit)

    fun setUserHeartbeatSid(sid: Long)

    fun startUserHeartBeeat()

    fun stopUserHeartBeat()

    fun init()

    /**
     *
     * 怎么看现前我是主播么
     * @return
     */
    fun currentIsPartner(): Boolean

    /**
     *
     * 怎么看现前我是萌妹么
     * @return
     */
    fun currentIsFemale(): Boolean

    /**
     *
     * 怎么看现前我是甚叔么
     * @return
     */
    fun currentIsMale(): Boolean

    /**
     *
     * 用户基础信息
     * @param callback
     */
    fun getBaseInfo(callback: IDataCallback<GirgirUser.GetBaseInfosResp>?)

    /**
     * 获取用户信息
     * UserInfo
     * @param uid
     * @param callback
     * @param callbackMode , 默认值为1
     * @return
     */
    fun getUserInfo(uid: Long, callback: IDataCallback<GirgirUser.UserInfo>? = null, dataType: DataType? = DataType.BASE_VIP_INFO, callbackMode: Int = 1): GirgirUser.UserInfo?
    fun isProfileActivity(activity: Activity?): Boolean

    /**
     * 获取用户信息
     * @param uids
     * @param callback
     */
    fun getUserInfos(uids: LongArray, callback: IDataCallback<List<GirgirUser.UserInfo>>?, dataType: DataType = DataType.BASE_VIP_INFO)

    /**
     * 获取用户信息 , 协程方法 , 支持多uid
     * @see   dataType 返回结果完整度 0全量 , 1基础字段 + VIP信息, 2基础字段
     **/
    suspend fun getUserInfosSuspend(uids: LongArray, dataType: DataType = DataType.BASE_VIP_INFO): List<GirgirUser.UserInfo>?

    /** The uids of the users with a chat session on this device (the IM cache), most recent first. */
    suspend fun getCacheChatUids(): LongArray?

    /** The intimacy with each of [uids], by uid; users without one are left out. */
    suspend fun getUserIntimacies(uids: LongArray): Map<Long, GirgirNotice.UserIntimacy>?

    /** The users the current user most often exchanges gifts with; null when the server does not answer. */
    suspend fun queryGiftInteractiveList(): List<GirgirUser.UserInfo>?

    /**
     *
     * 保存用户信息到缓存
     * @param info
     */
    fun saveUserInfoToCache(info: GirgirUser.UserInfo)

    /**
     * 显示昵称备注弹窗
     *
     * @param uid
     */
    fun showNicknameRemarkDialog(context: Context, uid: Long, label: String)


    /**
     * Both the callback and the list it delivers are nullable, so callers must check each.
     */
    fun oneKeyAccostListReq(callback: IDataCallback<List<FindYouUserPromote.StrikeUpUserV1>>?)

    /**
     * 一键搭讪请求
     *
     * @param onlineUserList
     */
    fun oneKeyAccostReq(context: Context?, onlineUserList: List<FindYouUserPromote.StrikeUpUserV1>, callback: IDataCallback<Boolean>?)

    /** Accosts one user (e.g. from the room's user card, scene 2) as the one-key accost does. */
    fun accostReq(context: Context?, userInfo: GirgirUser.UserInfo?, scene: Int, callback: IDataCallback<Boolean>?)

    fun getAccostContent(uids: LongArray, type: Int, callback: IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp>?)
    fun hasInvokeAutoLogin(): Boolean

    fun getLastSpLoginUid(): Long
    fun getLastSpLoginGender(): Int

    fun autoLoginSuccess(lastSpLoginUid: Long, callback: IDataCallback<GirgirUser.UserInfo>?, loginType: Int)

    fun sendChannelReportInfo()

    fun getCachedRandomAvatarInfo(): GirgirUser.RandomAvatarInfo?

    fun clearCachedRandomAvatarInfo()

    /**
     * 获取用户名片信息
     * @param uid
     * @param callback
     */
    fun fetchProfileCardInfo(uid: Long, callback: ((GirgirUser.GetTargetBusinessCardResp) -> Unit))

    /**
     * As a StateFlow it always holds a current, non-null GetSaAuthInfoResp, so collectors get a
     * value at once. Null cannot mean "not loaded".
     */
    fun userVerifyRealName(): StateFlow<GirgirUser.GetSaAuthInfoResp>

    /**
     * 查询用户实名认证信息
     **/
    fun isUserVerifyRealName(uid: Long, callback: IDataCallback<GirgirUser.GetSaAuthInfoResp>?)

    /**
     * 挂起方法,用户是否已实名认证
     **/
    suspend fun isUserVerifyRealNameBySuspend(uid: Long): Boolean?


    fun loginSuccess(gitGirUser: GirgirUser.UserInfo, targetId: String, callback: IDataCallback<GirgirUser.UserInfo>?, subBizEnum: Int, fromInviteCode: Boolean = false, inviteUrl: String = "")

    fun logout()

    /**
     * extraMap is required and non-null, so pass an empty map when there are no extras. The three
     * edit flags default to false.
     */
    fun updateUserInfo(userInfo: GirgirUser.UserInfo,
                        callback: IDataCallback<GirgirUser.UserInfo>?,
                        extraMap: HashMap<String, String>,
                        isEditNickName: Boolean = false,
                        isEditAvatar: Boolean = false,
                        isFromPersonalizedRecommend: Boolean = false)

    fun gotoVoiceCard(context: Context)

    fun showNewUserGiftDialog(context: Context, timeMillis: Long = 0)

    fun updateCurrentUserIdentifyStatus(identifyStatus: Int)

    fun getNowTime(): Long
    /**
     * Each constant carries an explicit number, so reordering the constants does not change value.
     * The numbers match the doc on getUserInfosSuspend: 0 is all fields, 1 is base fields plus
     * VIP, and 2 is base fields only.
     */
    enum class DataType(val value: Int) {
        ALL_INFO(0),
        BASE_VIP_INFO(1),
        BASE_INFO(2)
    }


    /**
     * 进入用户个人主页
     */
    fun toProfile(uid: Long,
                   sid: Long? = 0,
                   from: String? = "-1",
                   chatFrom: String? = "",
                   roleType: String? = "0",
                   targetRoleType: String? = "0",
                   fromCtx: Context? = null,
                   extraMessage: String = "",
                   playType: Int? = 1,
                   target: Long? = 0,
                   realAnchorUid: Long? = 0,
                   roomType: Int? = 1,
                   recommendUidList: List<Long>? = null,
                   isFromHome: Boolean? = false)

    /**
     * Unlike in toProfile, from is required and non-null here. chatFrom still defaults.
     */
    fun toProfileByUserInfo(userInfo: GirgirUser.UserInfo, from: String, chatFrom: String? = "")

    /**
     * 获取用户特权气泡
     *
     * @param uid
     */
    fun getPrivilegeBubble(uid: Long): String

    /**
     * The return type is non-null even though updatePrivilegeInfo accepts null URLs. An absent
     * frame cannot show up as null here.
     */
    fun getPrivilegeFrame(uid: Long): String

    fun updatePrivilegeInfo(uid: Long, bubbleUrl: String?, frameUrl: String?)

    fun cleanPrivilege()
}
