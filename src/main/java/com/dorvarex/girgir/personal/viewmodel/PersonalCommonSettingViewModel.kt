/*
 * Drives the settings-screen toggles for auto greeting (send and receive), personalized
 * recommendation and masked-face dating priority. A toggle enters handleSwitchBizType, which
 * reports an analytics event for some types and then calls the matching switch method. Each switch
 * method checks the network first, then sends the new value through CommonSwitchRepository, and on
 * failure flips the item back. The SwitchItem passed in is changed in place, so the caller's item
 * and the emitted LiveData value are the same object. Rollbacks for every switch are emitted on
 * faceMaskLiveData, while personalityLiveData is emitted only after a successful personalization
 * save.
 */
package com.dorvarex.girgir.personal.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import axis.ServiceHub
import log.LogUtil
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.bean.SwitchBizType
import com.dorvarex.girgir.repository.CommonSwitchRepository
import com.dorvarex.girgir.store.IPersonalityStore
import model.SwitchItem
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

/**
 * 各类setting开关设置
 */
class PersonalCommonSettingViewModel : ViewModel() {

    /**
     * Every rollback in this class is posted here, whatever the switch type, including the offline
     * rollback in revertIfNoNetwork.
     */
    val faceMaskLiveData = SafeLiveData<SwitchItem>()
    /**
     * Set only after a successful personality recommendation save, and it carries the same
     * SwitchItem that was passed in.
     */
    val personalityLiveData = SafeLiveData<SwitchItem>()
    /**
     * Set to true once queryGeneralSwitchList succeeds; the response contents are not read here,
     * so false is never emitted.
     */
    val generalSwitchLiveData = SafeLiveData<Boolean>()

    /**
     * Read-only views over the mutable holders above, so observers outside the class cannot post
     * values through them.
     */
    val faceMaskData: LiveData<SwitchItem>
        get() = faceMaskLiveData

    val personalityData: LiveData<SwitchItem>
        get() = personalityLiveData

    val generalSwitchData: LiveData<Boolean>
        get() = generalSwitchLiveData

    /**
     * 开关状态是否与本地记录一致
     */
    fun isSwitchStateSynced(bean: SwitchItem): Boolean {
        // Compares the item's selected state with the repository's cached flag for its type; e.g.
        // MATCHMAKER_SEND with selected true and autoSayHiSendHello false returns false.
        when (bean.bizType) {
            SwitchBizType.MATCHMAKER_SEND -> {
                return CommonSwitchRepository.autoSayHiSendHello == bean.selected
            }
            SwitchBizType.MATCHMAKER_RECEIVE -> {
                return CommonSwitchRepository.autoSayHiReceiveHello == bean.selected
            }
            SwitchBizType.PERSONALITY_RECOMMEND -> {
                return CommonSwitchRepository.personalityRecommendOpen == bean.selected
            }
            SwitchBizType.FACE_MASK_DATING -> {
                return CommonSwitchRepository.maskedPlayPriorityOpen == bean.selected
            }
            else -> {
            }
        }
        // Any type not listed above is treated as in sync.
        return true
    }

    /**
     * 切换开关
     */
    fun handleSwitchBizType(bean: SwitchItem) {
        LogUtil.info(
            TAG,
            "switchBizType: ${bean.bizType} open:${bean.selected}"
        )
        when (bean.bizType) {
            SwitchBizType.MATCHMAKER_SEND -> {
                val hiido = ServiceHub.getService(IHiido::class.java)
                // The third argument marks the send direction ("1", against "2" for receive), and
                // the last argument is "1" when the item is now unselected and "2" when it is
                // selected.
                hiido?.sendEvent(
                    "57006",
                    "0004",
                    "1",
                    if (!bean.selected) "1" else "2"
                )
                // true selects the send direction inside switchMatchMaker, which decides both the
                // request and the success toast.
                switchMatchMaker(bean, true)
            }
            SwitchBizType.MATCHMAKER_RECEIVE -> {
                val hiido = ServiceHub.getService(IHiido::class.java)
                hiido?.sendEvent(
                    "57006",
                    "0004",
                    "2",
                    if (!bean.selected) "1" else "2"
                )
                switchMatchMaker(bean, false)
            }
            SwitchBizType.PERSONALITY_RECOMMEND -> {
                val hiido = ServiceHub.getService(IHiido::class.java)
                // Same event shape as above, but without a direction argument.
                hiido?.sendEvent(
                    "57006",
                    "0003",
                    if (!bean.selected) "1" else "2"
                )
                switchPersonalityRecommend(bean)
            }
            SwitchBizType.FACE_MASK_DATING -> {
                // This switch reports no analytics event before it is dispatched.
                switchFaceMask(bean)
            }
            else -> {
            }
        }
    }

    /**
     * 无网络时提示并回滚开关状态
     */
    fun revertIfNoNetwork(bean: SwitchItem): Boolean {
        // When offline, flips the item's selected state back in place and emits it so the UI shows
        // the previous value; callers return early on true, so no request is sent.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            faceMaskLiveData.value = bean.apply {
                selected = !selected
            }
            return true
        }
        return false
    }

    /**
     * 自动打招呼开关open/close
     */
    fun switchMatchMaker(bean: SwitchItem, isSend: Boolean) {
        if (revertIfNoNetwork(bean)) return
        // open is the 1/0 form the repository takes. isOpen keeps the requested state so each
        // callback can set !isOpen rather than toggling, which gives the same result even if bean
        // was changed meanwhile.
        val open = if (bean.selected) 1 else 0
        val isOpen = bean.selected

        // Turning auto greeting on requires personalized recommendation to be on already, while
        // turning it off is always allowed; e.g. selected true with personalityRecommendOpen false
        // shows a toast and flips selected back to false without any request.
        if (CommonSwitchRepository.personalityRecommendOpen.not() && open == 1) {//个性化推荐未开启时不允许开启
            ToastUtils.showToastRes(R.string.personal_match_maker_open_toast)
            faceMaskLiveData.value = bean.apply {
                selected = !selected
            }
            return
        }
        CommonSwitchRepository.saveAutoSayHi(
            open,
            isSend,
            object : IDataCallback<GirgirUser.SaveAutoSayHiResp> {
                // On a request failure, shows the server description and resets selected to the
                // opposite of the requested value.
                override fun onDataNotAvailable(code: Int, desc: String) {
                    ToastUtils.showShortToast(desc)
                    faceMaskLiveData.value = bean.apply {
                        selected = !isOpen
                    }
                }

                override fun onDataLoaded(result: GirgirUser.SaveAutoSayHiResp) {
                    // Code 0 means the value was saved; the toast text depends on both the
                    // direction and the new state.
                    if (result.code == 0) {
                        if (isSend) {
                            ToastUtils.showShortToast(
                                ResourceUtil.getString(
                                    if (bean.selected) R.string.personal_match_maker_send_open_success else R.string.personal_match_maker_send_close_success
                                )
                            )
                        } else {
                            ToastUtils.showShortToast(
                                ResourceUtil.getString(
                                    if (bean.selected) R.string.personal_match_maker_receive_open_success else R.string.personal_match_maker_receive_close_success
                                )
                            )
                        }
                    } else {
                        // A non-zero code shows a fixed message when the server sent none, then
                        // rolls back the same way as onDataNotAvailable.
                        ToastUtils.showShortToast(
                            if (TextUtils.isEmpty(result.message)) "保存失败" else result.message
                        )
                        faceMaskLiveData.value = bean.apply {
                            selected = !isOpen
                        }
                    }
                }
            })
    }

    fun loadGeneralSwitch() {
        // Unlike the switch methods, being offline here only shows a toast and emits nothing.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        CommonSwitchRepository.queryGeneralSwitchList(object :
            IDataCallback<GirgirUser.QueryGeneralSwitchListResp> {
            override fun onDataLoaded(result: GirgirUser.QueryGeneralSwitchListResp) {
                generalSwitchLiveData.value = true
            }

            override fun onDataNotAvailable(code: Int, desc: String) {
                // A failed query posts nothing to generalSwitchLiveData, so observers keep their
                // previous state.
                ToastUtils.showToastRes(R.string.request_server_exception)
            }
        })
    }

    fun switchFaceMask(bean: SwitchItem) {
        if (revertIfNoNetwork(bean)) return
        val open = if (bean.selected) 1 else 0
        val isOpen = bean.selected
        // Follows the same check, send and rollback pattern as switchMatchMaker, but without the
        // personalization precondition.
        CommonSwitchRepository.updateMaskedPlayPriority(
            open,
            object : IDataCallback<GirgirUser.UpdateMaskedPlayPriorityResp> {
                override fun onDataNotAvailable(code: Int, desc: String) {
                    ToastUtils.showShortToast(desc)
                    faceMaskLiveData.value = bean.apply {
                        selected = !isOpen
                    }
                }

                override fun onDataLoaded(result: GirgirUser.UpdateMaskedPlayPriorityResp) {
                    if (result.code == 0) {
                        ToastUtils.showShortToast(
                            ResourceUtil.getString(
                                if (bean.selected) R.string.personal_face_mask_date_open else R.string.personal_face_mask_date_close
                            )
                        )

                        val ps = ServiceHub.getService(IPersonalityStore::class.java)
                        // The store receives the inverse of the new selected state.
                        ps?.faceMaskedPrioritySwitch(!bean.selected)
                    } else {
                        ToastUtils.showShortToast(
                            if (TextUtils.isEmpty(result.message)) "保存失败" else result.message
                        )
                        faceMaskLiveData.value = bean.apply {
                            selected = !isOpen
                        }
                    }
                }
            })
    }

    /**
     * 个性化推荐
     */
    fun switchPersonalityRecommend(bean: SwitchItem) {
        if (revertIfNoNetwork(bean)) return
        val open = if (bean.selected) 1 else 0
        val isOpen = bean.selected
        CommonSwitchRepository.savePersonalizedRecommend(
            open,
            object : IDataCallback<GirgirUser.SavePersonalizedRecommendResp> {
                override fun onDataNotAvailable(code: Int, desc: String) {
                    ToastUtils.showShortToast(desc)
                    faceMaskLiveData.value = bean.apply {
                        selected = !isOpen
                    }
                }

                override fun onDataLoaded(result: GirgirUser.SavePersonalizedRecommendResp) {
                    if (result.code == 0) {
                        ToastUtils.showShortToast(
                            ResourceUtil.getString(
                                if (bean.selected) R.string.personality_recommend_maker_open_success else R.string.personality_recommend_maker_close_success
                            )
                        )
                        // This is the only path that emits on personalityLiveData; every failure
                        // instead rolls back on faceMaskLiveData.
                        personalityLiveData.value = bean

                        val ps = ServiceHub.getService(IPersonalityStore::class.java)
                        // As with the face mask switch, the store receives the inverse of the new
                        // selected state.
                        ps?.personalityRecommendSwitch(!bean.selected)
                    } else {
                        ToastUtils.showShortToast(
                            if (TextUtils.isEmpty(result.message)) "保存失败" else result.message
                        )
                        faceMaskLiveData.value = bean.apply {
                            selected = !isOpen
                        }
                    }
                }
            })
    }

    companion object {
        private const val TAG = "PersonalCommonSettingViewModel"
    }
}
