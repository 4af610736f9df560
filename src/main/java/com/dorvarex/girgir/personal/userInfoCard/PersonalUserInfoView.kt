/*
 * Acts as a container that picks one concrete IPersonalUserInfoView by build flavor, adds it as
 * its only child, and forwards data to it. Current-user info comes from IUserService and
 * relationship counts come from PersonalViewModel, and both are observed with the context as
 * LifecycleOwner. initLazy must run first, because observeData relies on the child view and the
 * view model that initLazy sets.
 */
package com.dorvarex.girgir.personal.userInfoCard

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
import app.axis.AxisServices
import log.LogUtil

/**
 * @Description    当前uid信息卡片View, 不同maker 不同UI
 */
class PersonalUserInfoView @JvmOverloads constructor(context : Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val TAG = "PersonalUserInfoView"
    private var personalUserInfoView: IPersonalUserInfoView? = null

    private var viewModel: PersonalViewModel? = null


    /**
     * 延迟初始化
      */
   fun initLazy() {
        // Any flavor not listed falls through to PersonalUserInfoNormalView, so there is always
        // exactly one child view after this block.
        when (AppManager.buildFlavor) {
            "tcduiai" -> {
                val tcdaInfoView = PersonalUserInfoTCDAView(context)
                personalUserInfoView = tcdaInfoView
                addView(tcdaInfoView)
            }
            "aixiangyu" -> {
                val axyInfoView = PersonalUserInfoAXYView(context)
                personalUserInfoView = axyInfoView
                addView(axyInfoView)
            }
            "youai" -> {
                val youaiView = PersonalUserInfoYAView(context)
                personalUserInfoView = youaiView
                addView(youaiView)
            }
            else -> {
                    val tcdaView = PersonalUserInfoNormalView(context)
                    personalUserInfoView = (tcdaView)
                    addView(tcdaView)
            }
        }
       (context as? FragmentActivity)?.let {
           // The view model is scoped to the activity, so it is shared with other users of
           // PersonalViewModel there. Without a FragmentActivity context it stays null and
           // relationship counts are never observed.
           viewModel = ViewModelProvider(it).get(PersonalViewModel::class.java)
       }

       observeData()
    }


    fun observeData() {
        //观察Uid信息变化，更新View
        (context as? LifecycleOwner)?.let { lifecycleOwner ->
            AxisServices.getService(IUserService::class.java)?.observeCurrentUserInfo(lifecycleOwner) { userInfo ->
                personalUserInfoView?.updateUserInfo(userInfo)
            }
            // A null value posted to relationStatisticsData is passed on as is, and the child view
            // shows zeros for it.
            viewModel?.let {
                it?.relationStatisticsData?.observe(lifecycleOwner, Observer {userData ->
                    //显示本人关系链
                    LogUtil.info(TAG, "RelationshipStatisticsData,data:$userData")
                    personalUserInfoView?.updateRelationData(userData)
                })
            }
        }
    }


}
