/*
 * Hosts the revenue section and routes live data into it. The constructors build nothing; initLazy
 * must be called to add the flavor-specific child (PersonalRevenueYAView for "youai",
 * PersonalRevenueNormalView otherwise), fetch the activity-scoped PersonalViewModel and start
 * observing. Observers bind to the context's lifecycle, so a context that is not a LifecycleOwner
 * gets no updates, and one that is not a FragmentActivity gets no VIP notices.
 */
package com.dorvarex.girgir.personal.revenueview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import axis.ServiceHub.AxisServices
import log.LogUtil

class PersonalRevenueView : FrameLayout {
    private val TAG = "PersonalRevenueView"
    /**
     * Uid of the last user info seen; because it starts at 0, the first non-zero uid counts as a
     * user change.
     */
    private var uid = 0L
    private var viewModel: PersonalViewModel? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var personalRevenueView: IPersonalRevenueView? = null

    fun initLazy(){
        if (AppManager.getFlavor() == "youai") {
            personalRevenueView = PersonalRevenueYAView(context)
            addView(personalRevenueView as PersonalRevenueYAView)
        } else {
            personalRevenueView = PersonalRevenueNormalView(context)
            addView(personalRevenueView as PersonalRevenueNormalView)
        }

        //init viewModel
        (context as? FragmentActivity)?.let {
            // Scoped to the activity, so other holders of the same activity share this view model
            // instance.
            viewModel = ViewModelProvider(it).get(PersonalViewModel::class.java)
        }
        observeLiveData()
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun observeLiveData() {
        (context as? LifecycleOwner)?.let {
            AxisServices.getService(IUserService::class.java)?.observeCurrentUserInfo(it) { userInfo ->
                personalRevenueView?.updateUserInfo(userInfo)
                // The child receives the new info before the view model is reset, and uid is
                // stored on every emission, so the reset runs once per change of user.
                if (uid != userInfo.uid) {
                    viewModel?.resetForNewUser()
                }
                uid = userInfo.uid
            }
            viewModel?.getVipNoticeLiveData()?.observe(it, Observer { userVipClientNotice ->
                LogUtil.info(TAG, "userVipClientNotice:$userVipClientNotice")
                userVipClientNotice?.let {
                    personalRevenueView?.upDataVip(it)
                }
            })


            // Null account emissions are skipped, which leaves the last figures on screen.
            AxisServices.getService(IPayUIService::class.java)?.getUserAccountLiveData()?.observe(it, Observer {
                it?.let {
                    personalRevenueView?.upDataAccount(it)
                }

            })

        }

    }


}
