/*
 * A FrameLayout that hosts one flavor-specific IPersonalFunctionsView panel and feeds it data.
 * Call initLazy first: it adds the panel, obtains the view model and then starts observing. User
 * info, task-center, customer-service and view-model LiveData each forward to the matching panel
 * method. A change of user also triggers a query for the create-live-room entrance.
 */
package com.dorvarex.girgir.personal.functionsview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.personal.customerservice.CustomerService
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter

import axis.ServiceHub
import log.LogUtil

class PersonalFunctionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    :
    FrameLayout(context, attrs) {
    private val TAG = "PersonalFunctionsView"
    /**
     * This stays null until initLazy runs. Every forwarding method uses a safe call, so updates
     * that arrive earlier are dropped.
     */
    private var personalFunctionsView: IPersonalFunctionsView? = null
    private var viewModel: PersonalViewModel? = null
    /**
     * Holds the uid of the last user seen. Because it starts at 0, the first user info with a
     * nonzero uid triggers a live-entrance query.
     */
    private var uid: Long = 0

    fun initLazy() {
        // The "youai" flavor gets the YA panel and every other flavor gets the normal panel. The
        // chosen panel is added as a child of this layout.
        personalFunctionsView = if (AppManager.getFlavor() == "youai") {
            PersonalFunctionsYAView(context).also { addView(it) }
        } else {
            PersonalFunctionsNormalView(context).also { addView(it) }
        }
        // The view model is scoped to the hosting activity. If the context is not a
        // FragmentActivity, the view model stays null, so the view-model observers and the toggle
        // callback have no effect.
        val activity = context as? FragmentActivity
        activity?.run {
            viewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
        }
        // This must run after viewModel is assigned; otherwise the view-model LiveData would be
        // skipped.
        observeLiveData()
        // Toggle changes go to the view model instead of being applied to the panel directly.
        personalFunctionsView?.switchShowIndex { show ->
            viewModel?.updateShowIndex(show)
        }
    }

    fun observeLiveData() {
        (context as? LifecycleOwner)?.let {
            ServiceHub.AxisServices.getService(IUserService::class.java)?.observeCurrentUserInfo(it) { info ->
                onUserInfoChanged(info)
            }
            ServiceHub.AxisServices.getService(ItaskCenter::class.java)?.run {
                showMainPageTaskEntrance()?.observe(it, Observer {
                    onTaskData(it)
                })
            }
            CustomerService.getRedDotLiveData().observe(it, Observer { remind ->
                onCustomerRedDot(remind)
            })
            viewModel?.run {
                dashboardLiveData?.observe(it, Observer { item ->
                    onDashboardItem(item)
                })
                guildLiveData?.observe(it, Observer { item ->
                    onGuildItem(item)
                })
                // This LiveData drives the panel's show-index state. The task entrance itself
                // comes from the task center above.
                taskDataLiveData?.observe(it, Observer { show ->
                    onShowIndex(show)
                })
            }
        }
    }

    private fun onCustomerRedDot(remind: Notice.CustomerServerRedDotTipsUniCast) {
        personalFunctionsView?.upDataCusRed(remind)
    }

    private fun onTaskData(task: Boolean) {
        personalFunctionsView?.upDataTaskData(task)
    }

    private fun onShowIndex(show: Boolean) {
        personalFunctionsView?.upDataShowIndex(show)
    }

    /**
     * A null item is ignored, so the panel keeps the guild or dashboard entry it already shows.
     */
    private fun onGuildItem(item: PersonTabConfig.JumpItem?) {
        item?.run {
            personalFunctionsView?.upDataGuild(item)
        }
    }

    private fun onDashboardItem(item: PersonTabConfig.JumpItem?) {
        item?.run {
            personalFunctionsView?.upDataDashboard(item)
        }
    }

    /** monitor the change of user data */
    private fun onUserInfoChanged(userInfo: GirgirUser.UserInfo) {
        personalFunctionsView?.upDataUserInfo(userInfo)
        // The comparison happens before uid is overwritten, so the query runs only when the user
        // changes. For example, a change from 0 to 123 queries, but a second update for 123 does
        // not.
        if (uid != userInfo.uid) {
            refreshCreateLiveRoom()
        }
        uid = userInfo.uid
    }

    /** Refresh status of create live room */
    private fun refreshCreateLiveRoom() {
        ServiceHub.AxisServices.getService(IVideoChatService::class.java)
            ?.queryOpenLiveEntrance {
                LogUtil.info("PersonalFragment", "queryOpenLiveEntrance ${it?.show}")
                // A null response only gets logged, and the panel keeps its current
                // create-live-room state.
                it?.run {
                    personalFunctionsView?.upDataCreateLiveRoom(this)
                }
            }
    }


}
