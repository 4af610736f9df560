/*
 * Declares the task center contract: reporting mission completion, entrance texts, and
 * user-information tasks exposed as LiveData for observers.
 */
package com.dorvarex.girgir.taskcenter.api

import android.app.Activity
import androidx.lifecycle.LiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.yy.spf.proto.nano.SpfMission

interface ItaskCenter {

    fun init()



    /**
     * The defaults let callers pass only missionType, with qid 0, count 1 and no callback.
     * Overriding implementations inherit these defaults.
     */
    fun reportTaskComplete(missionType : Int, qid:Long = 0, count: Int = 1, callback: IDataCallback<SpfMission.TouchMissionReportResp>? = null)


    fun getShowTaskEntranceTexts(): Array<SpfMission.MissionInfo>?

    fun initTaskDataNeed(baseActivity: BaseActivity)

    /**
     * The LiveData value may be null.
     */
    fun getUserInformationTasks(): LiveData<SpfMission.GetUserInformationMissionInfoResp?>

    fun hasUserInformationTask(): LiveData<Boolean>

    fun upDataUserInformationTask()


    fun showGuideRedBagDelayNeed(baseActivity: BaseActivity)

    fun showMainPageTaskEntrance() : LiveData<Boolean>

    fun showFemaleChatPrizeDialog()

    fun showUserInformationTipNeed(baseActivity: Activity)
}
