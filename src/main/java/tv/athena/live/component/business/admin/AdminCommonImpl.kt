/*
 * Implements AdminApi by forwarding each call to the mPermissionImpl of the AdminViewModel
 * supplied through setComponent. Until setComponent has run, or while the view model or its
 * mPermissionImpl is null, the safe-call chains make each void call do nothing, make isAdministor
 * return false and make every getter return null.
 */
package tv.athena.live.component.business.admin

import androidx.lifecycle.MutableLiveData

import com.yy.liveplatform.proto.nano.LpfChannel

import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.admin.ChannelManagerResp
import tv.athena.live.api.admin.ChannelRoleResp
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.callback.IKickOutCallback
import tv.athena.live.api.callback.KickOutUserCallback
import tv.athena.live.api.callback.QueryChatDisableUserCallback
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.component.business.admin.core.UserPermissionImpl
import tv.athena.live.model.bean.LiveDataRet

class AdminCommonImpl  : AdminApi {

    /**
     * Both fields start null and are filled only by setComponent, which AdminComponent calls from
     * onAllComponentsReady.
     */
    var mAdminViewModel: AdminViewModel? = null
    var mAdminView: AdminView? = null


    /**
     * Reads view and viewModel from the component at call time; if the component's view model is
     * still null then, the api stays unwired.
     */
    fun setComponent(adminComponent: AdminComponent){
        mAdminView = adminComponent.view
        mAdminViewModel = adminComponent.viewModel
    }

    /**
     * Returns the AdminApi interface class as this api's key.
     */
    override fun getApiKey(): Class<out IComponentApi> = AdminApi::class.java

    override fun getAdminList(topSid: Long) {
        mAdminViewModel?.mPermissionImpl?.getAdminList(topSid)
    }

    override fun isAdministor(targetUid: Long, topSid: Long): Boolean{
        // Falls back to false when either link in the chain is null, so an unwired api reports no
        // one as administrator.
        return  mAdminViewModel?.mPermissionImpl?.isAdministor(targetUid, topSid) ?: false
    }

    override fun isChatDisableUser(targetUid: Long, topSid: Long, callback: QueryChatDisableUserCallback){
        mAdminViewModel?.mPermissionImpl?.isChatDisableUser(targetUid, topSid, callback)
    }

    override fun getChatDisableUserList(topSid: Long) {
        mAdminViewModel?.mPermissionImpl?.getChatDisableUserList(topSid)
    }

    override fun setUserKickOutCallback(callback: IKickOutCallback?) {
        mAdminViewModel?.mPermissionImpl?.setUserKickOutCallback(callback)
    }

    override fun blockUserSpeaker(targetUid: Long, op: Boolean, callback: Callback?) {
        mAdminViewModel?.mPermissionImpl?.blockUserSpeaker(targetUid, op, callback)
    }

    /**
     * Example: kickOutUser(1001, 60, "spam", cb) before wiring returns without ever calling cb.
     */
    override fun kickOutUser(targetUid: Long, seconds: Int, reason: String, callback: KickOutUserCallback?) {
        mAdminViewModel?.mPermissionImpl?.kickOutUser(targetUid, seconds, reason, callback)
    }

    override fun removeUserKickOutCallback() {
        mAdminViewModel?.mPermissionImpl?.removeUserKickOutCallback()
    }

    override fun getUserKickOutCallback(): IKickOutCallback? {
        return mAdminViewModel?.mPermissionImpl?.getUserKickOutCallback()
    }

    override fun editChannelManager(sid: Long, targetUid: Long, op: Boolean, channelRole: Int, callback: Callback?) {
        mAdminViewModel?.mPermissionImpl?.editChannelManager(sid, targetUid, op, channelRole, callback)
    }

    /**
     * The LiveData comes from mPermissionImpl; callers must handle null while the api is not
     * wired.
     */
    override fun getChannelRole(sid: Long, uid: Long): MutableLiveData<ChannelRoleResp>? {
        return mAdminViewModel?.mPermissionImpl?.getChannelRole(sid, uid)
    }

    override fun transferChannelManager(sid: Long, uid: Long): MutableLiveData<LiveDataRet<ChannelManagerResp>>? {
        return mAdminViewModel?.mPermissionImpl?.transferChannelManager(sid,uid)
    }

    override fun observeChannelManager(): MutableLiveData<List<LpfChannel.ChannelManager>>?{
        return mAdminViewModel?.mPermissionImpl?.observeChannelManager()
    }

    override fun getSelfChannelRole(): MutableLiveData<Int>?{
        return mAdminViewModel?.mPermissionImpl?.getSelfChannelRole() ?: null
    }

}
