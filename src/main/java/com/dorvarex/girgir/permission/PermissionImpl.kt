/*
 * Holds the permission actions for one target user, who is set by init. Blocking goes through the
 * follow service, turning the chat ban on or off goes through the live admin API, and reports go
 * through the order-punish service. Ban state lives in a LiveData that queryBannedStatus fills and
 * that bannerOperate flips once the server confirms. Block state is read from the follow service
 * on each call. While the module is created it is registered on SlyBus, so unicast punish notices
 * reach registerUnicast.
 */
package com.dorvarex.girgir.permission

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.ModuleBase
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IFollowService
import kotlin.Pair
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.callback.QueryChatDisableUserCallback
import tv.athena.service.api.event.UnicastEvent
import tv.athena.util.AppContext

class PermissionImpl : ModuleBase() , IPermission {

    private val tag = "PermissionImpl"

    /**
     * Target user of every operation. It stays 0 until init is called.
     */
    private var userUid = 0L

    /**
     * Stays empty until queryBannedStatus gets an answer, and bannerOperate needs that answer
     * before it will act.
     */
    private val bannedData : MutableLiveData<Boolean> = MutableLiveData()

    override fun init(uid: Long) {
        this.userUid = uid
    }

    override fun blockOperate(context: Context) {
        // Only an explicit false leads to blocking. Both true and a value that is still empty
        // (null) take the unblock branch.
        if (getBlocked().value == false) {
            Axis.getService(IFollowService::class.java)?.blockUser(userUid , context)
        } else {
            Axis.getService(IFollowService::class.java)?.setBlocked(false , userUid)
        }
    }

    override fun bannerOperate() {
        val preValue = bannedData.value
        // No change is attempted before the ban status is known. For example, when preValue is
        // false the call asks to disable speaking (true). On success the stored value becomes true
        // and the block-success text is shown.
        if (preValue!= null) {
            liveExitHelper?.getAdminApi()
                ?.blockUserSpeaker(userUid,!preValue, object : Callback {
                    override fun onSuccess() {
                        bannedData.setValue(!preValue)
                        var tips = if (getBanned().value == true) AppContext.get().getString(R.string.block_success) else AppContext.get().getString(R.string.unblock_success)
                        ToastUtil2.show(tips)
                    }

                    override fun onFailed() {

                    }
                })
        }
    }

    override fun queryBlockStatus() {
        Axis.getService(IFollowService::class.java)?.getBlockStatusData(userUid)
    }

    override fun queryBannedStatus() {
        liveExitHelper?.getAdminApi()?.isChatDisableUser(userUid,liveExitHelper.getCurrentSid(),
            object  : QueryChatDisableUserCallback {
                override fun onQuery(isDisable: Boolean) {
                    bannedData.value = isDisable
                }
            })
    }

    /**
     * Works for any uid and returns a new LiveData on each call, filled once through postValue so
     * the callback may come from any thread. It stays empty when the admin API is unavailable.
     */
    override fun isBanned(uid: Long) : MutableLiveData<Pair<Long,Boolean>> {
        val blockData = MutableLiveData<Pair<Long, Boolean>>()

        liveExitHelper?.getAdminApi()?.isChatDisableUser(uid,liveExitHelper.getCurrentSid(),
            object : QueryChatDisableUserCallback {
                override fun onQuery(isDisable: Boolean) {
                    Logger.debug(tag,"onQeury status = $isDisable")
                    blockData.postValue(Pair(uid,isDisable))
                }
            })
        return blockData
    }

    override fun getBlocked(): MutableLiveData<Boolean> {
        // When there is no follow service, a new empty LiveData is returned that nothing updates,
        // so observers never receive a value.
        return Axis.getService(IFollowService::class.java)?.getBlockStatusData(userUid) ?: MutableLiveData()
    }

    override fun observerBlockStatus(owner: LifecycleOwner, observer: Observer<Boolean>) {
        getBlocked().observe(owner , observer)
    }

    override fun reportOperate(type : Int) {
        Axis.getService(IOrderPunish::class.java)?.let {
            it.reportUser(userUid,type,null , liveExitHelper.getCurrentSid())
        }
    }

    override fun getBanned(): MutableLiveData<Boolean> {
        return bannedData
    }

    override fun observerBannedStatus(owner: LifecycleOwner, observer: Observer<Boolean>) {
        getBanned().observe(owner,observer)
    }

    override fun onCreate() {
        SlyBus.instance.register(this)
    }

    override fun onDestroy() {
        SlyBus.instance.unregister(this)
    }

    @MessageBinding
    fun registerUnicast(unicastEvent: UnicastEvent) {
        Logger.info(tag,"unicast = ${unicastEvent.data},fun name = ${unicastEvent.funName}")

        // Only punish notices from the girgirRcs service are handled. Parsing runs under
        // CrashGuard, so malformed data only prints a stack trace.
        if (unicastEvent.serviceName =="girgirRcs" && unicastEvent.funName == "punishNotice") {
            CrashGuard.instance.guard({
                val punishNotice = GirgirRcs.PunishNoticeResp.parseFrom(unicastEvent.data)
                Logger.debug(tag,"punishNotice come,notice = $punishNotice")
                // Only notice type 9 shows the report-success toast. Other types are only logged.
                if (punishNotice.type == 9) {
                    ToastUtil2.show(ResourceUtil.instance.getString(R.string.report_success_tips))
                }
            },{t ->
                t.printStackTrace()
            })
        }
    }
}
