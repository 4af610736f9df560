package com.dorvarex.girgir.home.api

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.vip.FreeVipBean
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import kotlinx.coroutines.CoroutineScope

/**
 * The home module's service: the main screen (MainActivity and its tabs), the home dialogs and
 * quick video match. Implemented by com.dorvarex.girgir.home.impl.HomeServiceImpl.
 */
interface IHomeService : ConfessionGiftMngrHolder {

    fun checkUserBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit)

    fun gotoExclusiveRecommend(position: Int)

    fun getFreeVipLiveData(): MutableLiveData<FreeVipBean>

    fun setConfessionGiftDataSource(targetView: View)

    fun addNoticeBarObserver(attachedOwner: LifecycleOwner, observer: Observer<Boolean>)

    fun setConfessionDataFilter(filter: ConfessionGiftDataFilter)

    fun queryConfessionGiftMessages(scope: CoroutineScope?)

    fun clearConfessionData()

    fun reqCountStrikeUpUsers(uidList: List<Long>)

    fun isMainActivityClass(context: Context): Boolean

    /**
     * Opens MainActivity on the main tab [mainTab] (a FragmentTab value) and its sub tab [subTab].
     */
    fun toHome(
        act: Activity,
        fromRegister: Boolean? = false,
        mainTab: String? = null,
        subTab: String? = null,
        inviteEvent: VCInviteDialogEvent? = null,
        refreshAfterSelect: Boolean? = false,
        isFirstActivity: Boolean? = false,
        jumpFirstActivity: String? = null,
        pushLink: String? = null
    )

    fun energyIsInMainTab(): Boolean

    fun videoIsInMainTab(): Boolean

    fun showDynamicFunc(): Boolean

    fun showAd(activity: Activity, source: String)

    fun showStrikeUpDialog(context: Context, from: String)

    fun showBatchHelloDialog(context: Context)

    fun showPartApplyDialogNeed(context: Context)

    /** [activity]: the screen a link was opened over; else the top one. */
    fun tryEnterVideoMatch(activity: Activity? = null)

    fun tryEnterVideoMatchNew(isFirstActivity: Boolean)

    fun tryEnterVideoMatchPickup(called: Boolean, inviteId: Int)

    /** Takes the quick video invitation off the screen. */
    fun hideQuickInvite()

    /** The home's quick match button: asks the match state again and enters the quick match. */
    fun refreshQuickMatch()

    fun fetchPreMaskedInfo(scope: LifecycleCoroutineScope)

    fun observePreMaskedInfo(owner: LifecycleOwner, observer: Observer<GirgirLiveplay.GetPreMaskedInfoResp>)

    fun getCurFragmentName(): String

    fun initConfig()

    fun getGetConfigInfos(callback: ((ConfigInfo) -> Unit)?, forceLoad: Boolean)
}
