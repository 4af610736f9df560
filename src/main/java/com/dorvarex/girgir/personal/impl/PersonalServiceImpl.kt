/*
 * Implements the personal service. Each entrance forwards to its activity's start method, logout
 * calls the user service and then the login service, award dialogs are built here, and the red dot
 * is read from CustomerService. The class keeps no state of its own, so any instance behaves the
 * same.
 */
package com.dorvarex.girgir.personal.impl

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.activity.InformationVerifyActivity
import com.dorvarex.girgir.personal.activity.PersonalCommonSettingActivity
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.personal.customerservice.CustomerService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.notice.nano.Notice
import log.LogUtil
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPersonalService::class)
class PersonalServiceImpl : IPersonalService {

    override fun showUserDialog(activity: Activity, hiidoStaticType: String, from: String, scrollType: String) {
        ProfileEditActivity.start(activity, hiidoStaticType, from, scrollType)
    }

    override fun gotoFriend(activity: Activity) {
        // Type 1 with status 3 is the friends list.
        RelationShipActivity.start(activity, 1, 3)
    }

    override fun gotoPersonalCommonSetting(context: Context, from: Int) {
        PersonalCommonSettingActivity.start(context, from)
    }

    override fun gotoInformationVerify(activity: Activity) {
        InformationVerifyActivity.start(activity)
    }

    override fun userLogout(type: Int) {
        LogUtil.info(TAG, "userLogout type $type")
        // The user service logs out first, then the login service with a null argument; a missing
        // service is skipped.
        ServiceHub.getService(IUserService::class.java)?.logout()
        ServiceHub.getService(ILoginService::class.java)?.logout(null)
    }

    override fun showAward(activity: Activity, title: String, awardText: String, skipUrl: String) {
        CommonDialog.Builder()
            .title(title)
            .content(awardText)
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // Confirming with an empty skipUrl opens nothing.
                    if (skipUrl.isNotEmpty()) {
                        ServiceHub.getService(IUriService::class.java)?.handlerUriDefaults(skipUrl)
                    }
                }
            }).build().show(activity)
    }

    override fun observePersonCsTips(owner: LifecycleOwner, observer: (Notice.CustomerServerRedDotTipsUniCast) -> Unit) {
        // The Observer is tied to owner's lifecycle, so the lambda gets the latest red dot once
        // the owner is active and stops at destroy.
        CustomerService.getRedDotLiveData().observe(owner, Observer { observer(it) })
    }

    override fun shouldShowPersonCsTip(cast: Notice.CustomerServerRedDotTipsUniCast): Boolean =
        CustomerService.isRedDotVisible(cast)

    override fun addUrlProvider() {
        // Only logs; no provider is added here.
        LogUtil.info(TAG, "addUrlProvider")
    }

    override fun isNewUser(userInfo: GirgirUser.UserInfo): Boolean {
        // The config value times 1000 is compared in milliseconds, so it is read as seconds: 86400
        // gives 86,400,000 ms.
        val period = AppConfigV2.getInt(AppConfigKey.NEW_USER_AVAILABLE_TIME) * 1000L
        val now = ServiceHub.getService(IUserService::class.java)?.getNowTime() ?: System.currentTimeMillis()
        // The user service's getNowTime is used when the service is found, else the device clock.
        // With that period, a user created 3,600,000 ms before now is new, and one created
        // 90,000,000 ms before is not.
        return now - userInfo.createTime < period
    }

    companion object {
        private const val TAG = "PersonalServiceImpl"
    }
}
