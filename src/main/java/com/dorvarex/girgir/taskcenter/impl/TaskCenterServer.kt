/*
 * Acts as the app's task-center service: it tracks whether daily missions and profile-information
 * missions remain, and turns mission push messages into reward dialogs. Sly.register in init
 * connects the instance to its generated binder, which routes logout, kick-out and push events
 * into onLogoutEvent, onKickOutEvent and registerUnicast. Push handling waits 300 ms on the main
 * thread, then either shows a TaskRedBagDialog on the top BaseActivity or parks the data in
 * pendingGroupProgress or pendingNotices until showGuideRedBagDelayNeed drains them.
 * initTaskDataNeed loads data once, and clearTaskData resets all state, including that guard, so
 * the next call loads again.
 */
package com.dorvarex.girgir.taskcenter.impl

import account.KickOutEvent
import account.LogoutEvent
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import auth.UserSession
import axis.ServiceHub
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.edit.ProfileEditActivity
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.dorvarex.girgir.taskcenter.dialog.FemaleChatPrizeDialog
import com.dorvarex.girgir.taskcenter.dialog.TaskRedBagDialog
import com.dorvarex.girgir.taskcenter.dialog.UserInformationTipDialog
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfMission.GetUserInformationMissionInfoResp
import com.yy.spf.proto.nano.SpfMission.MissionFinishedNotice
import com.yy.spf.proto.nano.SpfMission.MissionGroupProgress
import com.yy.spf.proto.nano.SpfMission.MissionInfo
import com.yy.spf.proto.nano.SpfMission.MissionNodeFinishedNotice
import com.yy.spf.proto.nano.SpfMission.MissionProgressMsg
import com.yy.spf.proto.nano.SpfMission.RegisterMissionFinishedNotice
import com.yy.spf.proto.nano.SpfMission.TodayMissionsFinishedNotice
import com.yy.spf.proto.nano.SpfMission.TouchMissionReportResp
import app.crash.TryCatchUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import log.LogUtil
import mission.CivilizationHolder
import push.PushMessage
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly

@ServiceRegister(serviceInterface = ItaskCenter::class)
class TaskCenterServer : ItaskCenter {

    companion object {
        private const val TAG = "TaskCenterServer"
        fun getTag(): String = TAG
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The scope is built on
     * first use and only runs the account refresh after a finished mission.
     */
    val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    /**
     * Delayed push handling and the pending-queue drain are posted here, so dialog creation and
     * queue changes happen on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Filled by initTaskData from the mission-existence response, and set back to null when that
     * response is null or when data is cleared.
     */
    private var taskEntranceInfos : Array<MissionInfo>? = null

    /**
     * Holds at most one deferred first-open progress; a later registerMissionFinishedNotice that
     * also cannot show replaces the earlier one.
     */
    private var pendingGroupProgress: MissionGroupProgress? = null
    /**
     * Copy-on-write list, so the drain can safely take a snapshot while the notice branch may be
     * adding to it.
     */
    private val pendingNotices = CopyOnWriteArrayList<MissionFinishedNotice>()
    private val mainPageTaskEntrance = SafeLiveData(false)

    private val hasUserInformationTaskData = SafeLiveData(false)

    private val userInformationTasks = SafeLiveData<GetUserInformationMissionInfoResp?>(null)

    /**
     * Read from config once per instance, then used as the maximum number of times the profile tip
     * may be shown.
     */
    private val taskUserInformationInfo: Int by lazy {
        AppConfigV2.getInt(AppConfigKey.TASK_USER_INFORMATION_TIP_TIME)
    }

    /**
     * Guards initTaskDataNeed so repeated calls do not send repeated requests. Only clearTaskData
     * sets it back to false.
     */
    private var initialized: Boolean = false

    override fun init() {
        Sly.register(this)
    }

    override fun initTaskDataNeed(baseActivity: BaseActivity) {
        if (initialized) {
            return
        }
        initialized = true
        LogUtil.info(TAG, "task data init")
        initTaskData()
        requestUserInformationTask()
    }

    /**
     * 接受到退出事件，清理数据
     */
    @MessageBinding
    fun onLogoutEvent(event: LocalLogoutMessage) {
        clearTaskData()
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        clearTaskData()
    }

    @MessageBinding
    fun onKickOutEvent(event: KickOutEvent) {
        clearTaskData()
    }

    /**
     * 每日任务数据是否存在，主要为了判断一些入口是否展示
     * 程序启动的时候默认是false
     */
    override fun showMainPageTaskEntrance(): LiveData<Boolean> = mainPageTaskEntrance

    override fun hasUserInformationTask(): SafeLiveData<Boolean> =
        hasUserInformationTaskData

    override fun getShowTaskEntranceTexts(): Array<MissionInfo>? {
        return taskEntranceInfos
    }

    /**
     * 主动打开红包弹窗的方式
     */
    override fun showGuideRedBagDelayNeed(baseActivity: BaseActivity) {
        // The emptiness check runs on the caller's thread, but the drain runs later on the main
        // thread, so notices added in between are shown as well.
        if (pendingGroupProgress != null || pendingNotices.isNotEmpty()) {
            handler.post {
                pendingGroupProgress?.let {
                    try {
                        val dialog = TaskRedBagDialog()
                        dialog.setFirstOpenDataAndType(it)
                        baseActivity?.showDialogInQueue(dialog, false)
                    } catch (e: Exception) {
                        Log.e(TAG, "dialog show error " + e)
                    }
                    // Cleared even when the dialog threw, so a progress that fails to display is
                    // not retried.
                    pendingGroupProgress = null
                    Log.e(TAG, "service registerMissionFinishedNotice delay show")
                }
                // The list is copied and then cleared before any dialog is built, so each queued
                // notice is shown at most once, even if showing it fails.
                val notices: List<MissionFinishedNotice> = ArrayList(pendingNotices)
                pendingNotices.clear()
                for (notice in notices) {
                    if (notice != null) {
                        try {
                            val dialog = TaskRedBagDialog()
                            dialog.setFinishedNotice(notice)
                            baseActivity?.showDialogInQueue(dialog, false)
                        } catch (e: Exception) {
                            Log.e(TAG, "dialog show error " + e)
                        }
                        Log.e(TAG, "service missionFinishedNotice delay show")
                    }
                }
            }
        }
    }

    override fun reportTaskComplete(missionType: Int, secondTarget: Long, delta: Int, callback: IDataCallback<TouchMissionReportResp>?) {
        LogUtil.info(TAG, "reportTaskComplete,missionType = $missionType,secondTarget = $secondTarget")
        // Delegates straight to CivilizationHolder; the callback may be null.
        CivilizationHolder.reportTaskComplete(missionType,secondTarget,delta, callback)
    }

    @MessageBinding
    fun registerUnicast(push: PushMessage) {
        // Only pushes from the "spfMission" service are handled. Any exception in a branch,
        // including a parse failure, is caught by tryCatch and only printed.
        if (push.service == "spfMission") {
            TryCatchUtils.tryCatch({
                LogUtil.info(getTag(), "registerUnicast ${push.type}")

                when {
                    //  —————————————————————————————————————————————————————————————————————————————
                    //  每日任务运行中提示
                    //  —————————————————————————————————————————————————————————————————————————————
                    push.type == "missionNodeFinishedNotice" -> {
                        // A payload that fails to parse aborts the branch.
                        val missionNodeFinishedNotice =
                            runCatching {
                                MessageNano.mergeFrom(
                                    MissionNodeFinishedNotice::class.java.newInstance(),
                                    push.payload
                                )
                            }.getOrThrow()
                        // The node notice is rebuilt as a MissionFinishedNotice with needTips
                        // forced to true, copying the name, rewards, buttons, links and tips. It
                        // is then fed back through registerUnicast as "missionFinishedNotice", so
                        // it takes the same delay, queue and dialog path.
                        val missionFinishedNotice = MissionFinishedNotice().apply {
                            needTips = true
                            missionType = missionNodeFinishedNotice.missionType
                            this.missionProgressMsg = MissionProgressMsg().apply {
                                val progress = missionNodeFinishedNotice.missionDetailProgressMsg
                                this.missionName = progress.missionName
                                this.missionRewardMsgs = progress.missionRewardMsgs
                            }
                            this.buttonToast = missionNodeFinishedNotice.buttonToast
                            this.secButtonToast = missionNodeFinishedNotice.secButtonToast
                            this.jumpUrl = missionNodeFinishedNotice.jumpUrl
                            this.secJumpUrl = missionNodeFinishedNotice.secJumpUrl
                            this.tipsText = missionNodeFinishedNotice.tipsText
                            this.advertisingStrategyType = missionNodeFinishedNotice.advertisingStrategyType
                        }
                        registerUnicast(
                            PushMessage(
                                uid = push.uid,
                                service = push.service,
                                type = "missionFinishedNotice",
                                payload = MessageNano.toByteArray(missionFinishedNotice)
                            )
                        )
                    }
                    //  —————————————————————————————————————————————————————————————————————————————
                    //  任务完成推送
                    //  —————————————————————————————————————————————————————————————————————————————
                    push.type == "missionFinishedNotice" -> {
                        val notice = MissionFinishedNotice.parseFrom(push.payload)
                        LogUtil.info(getTag(), "service missionFinishedNotice notice = $notice")
                        // The top activity is looked up when the 300 ms delay ends, not when the
                        // push arrives.
                        handler.postDelayed({
                            val activity = AppManager.getNotDestroyedTopFragmentActivity()
                            if (activity != null) {
                                // needDelay is true when a 1v1 video call is active or when the
                                // top activity is one of the listed screens: login confirm, chat,
                                // certification, profile edit, the ICaldeTorService screen, or a
                                // class whose name starts with the given package prefix.
                                val needDelay = ServiceHub.getService(ILoginService::class.java)?.isConfirmActivityClass(activity) == true ||
                                        ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function() == true ||
                                        ServiceHub.getService(IIMChatService::class.java)?.isChatActivity(activity) == true ||
                                        ServiceHub.getService(ICaldeTorService::class.java)?.isCaldeTorActivity(activity) == true ||
                                        ServiceHub.getService(ICertificationService::class.java)?.isCertificationActivity(activity) == true ||
                                        activity is ProfileEditActivity ||
                                        activity.javaClass.canonicalName?.startsWith("com.webank.facelight.ui") == true

                                // A notice is deferred only if it wants tips and teenager mode is
                                // off. Otherwise it falls through, and the same teenager check
                                // below logs it as ignored.
                                if (needDelay && notice.needTips &&
                                    !BooleanUtils.isTrue(ServiceHub.getService(ITeenagerService::class.java)?.isTeenagerMode())
                                ) {
                                    pendingNotices.add(notice)
                                    Log.e(
                                        getTag(),
                                        "service missionFinishedNotice : $notice need delay show"
                                    )
                                    return@postDelayed
                                }
                            }
                            val teenagerService =
                                ServiceHub.getService(ITeenagerService::class.java)
                            val isTeenagerMode = BooleanUtils.isTrue(teenagerService?.isTeenagerMode())
                            // If no activity is found, the BaseActivity check fails and the notice
                            // is queued. For example, a notice that arrives while only a plain
                            // FragmentActivity is open waits until showGuideRedBagDelayNeed is
                            // called.
                            if (notice.needTips && !isTeenagerMode) {
                                val dialog = TaskRedBagDialog()
                                dialog.setFinishedNotice(notice)
                                if (activity is BaseActivity) {
                                    activity.showDialogInQueue(dialog, false)
                                } else {
                                    LogUtil.errorMessage(
                                        getTag(),
                                        "no self activity, pull queue " + notice + "，wait back main show " + activity
                                    )
                                    pendingNotices.add(notice)
                                }
                            } else {
                                LogUtil.errorMessage(getTag(), "ignore mission:" + activity)
                            }
                        }, 300)

                        // 更新宝箱
                        updateUserInformationTask(notice)

                        // Fire-and-forget refresh of the pay account on the IO scope; its result
                        // is not used here.
                        scope.launch {
                             ServiceHub.getService(IPayUIService::class.java)?.getUserAccount()
                        }
                    }
                    push.type == "todayMissionsFinishedNotice" -> {
                        val notice = TodayMissionsFinishedNotice.parseFrom(push.payload)

                        //  —————————————————————————————————————————————————————————————————————————
                        //  每日任务全部完成时候，需要隐藏入口
                        //  —————————————————————————————————————————————————————————————————————————
                        if (notice.isFinished) {
                            hideMainPageTaskEntrance()
                        }
                    }
                    push.type == "registerMissionFinishedNotice" -> {
                        val notice = RegisterMissionFinishedNotice.parseFrom(push.payload)
                        LogUtil.info(
                            getTag(),
                            "service registerMissionFinishedNotice notice = $notice"
                        )
                        handler.postDelayed({
                            val currentActivity = AppManager.getNotDestroyedTopActivity()
                            // The dialog shows at once only when the main activity is on top; any
                            // other screen stores the progress for showGuideRedBagDelayNeed.
                            if (currentActivity != null && ServiceHub.getService(
                                    IHomeService::class.java
                                )?.isMainActivityClass(currentActivity) == true
                            ) {
                                val dialog = TaskRedBagDialog()
                                // If the main activity is not a BaseActivity, the safe cast yields
                                // null, so no dialog is shown and nothing is stored.
                                dialog.setFirstOpenDataAndType(notice.missionGroupProgress)
                                (currentActivity as? BaseActivity)?.showDialogInQueue(
                                    dialog,
                                    false
                                )
                            } else {
                                pendingGroupProgress = notice.missionGroupProgress
                                Log.e(
                                    getTag(),
                                    "service registerMissionFinishedNotice : $notice need delay show"
                                )
                            }
                        }, 300)
                    }
                }
            }) { it.printStackTrace() }
        }
    }

    /**
     * Runs on logout, local logout and kick-out. Resetting initialized lets the next
     * initTaskDataNeed load the new account's data.
     */
    private fun clearTaskData() {
        LogUtil.info(TAG, "task data clean")
        mainPageTaskEntrance.value = false
        pendingGroupProgress = null
        pendingNotices.clear()
        hasUserInformationTaskData.value = false
        userInformationTasks.value = null
        taskEntranceInfos = null
        initialized = false
    }

    /**
     * 类型为20的资料任务是否已完成，没有数据时视为已完成
     */
    private fun isUserInformationMissionFinished() : Boolean {
        // Returns true when there is no response or no entry of that type, so the tip is never
        // shown before requestUserInformationTask has loaded.
        return userInformationTasks.value?.missionProgressMsg?.find {
            it.missionType == 20
        }?.isFinish ?: true
    }

    /**
     * 数据变更之后判断是否所有数据全部完成
     */
    private fun isAllMissionsFinished() : Boolean {
        // A null value or an empty progress list counts as all finished.
        userInformationTasks.value?.let {
            it.missionProgressMsg.forEach { item ->
                if (!item.isFinish) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 只更新服务器请求的数据
     */
    private fun updateUserInformationTask(notice : MissionFinishedNotice) {
        // Only an explicit false stops the update; with a null response loaded the method still
        // runs, and the loop does nothing.
        if (hasUserInformationTaskData.value == false) {
            return
        }
        val value = userInformationTasks.value
        value?.let {
            // Marks entries whose missionId matches the notice. Assigning the same object back to
            // the value lets observers see the change.
            it.missionProgressMsg.forEach { msg ->
                if (msg.missionId == notice.missionProgressMsg.missionId) {
                    msg.isFinish = true
                }
            }
        }
        userInformationTasks.value = value
        // For example, with three entries of which two are finished, a notice that finishes the
        // third makes the flag false.
        hasUserInformationTaskData.value = !isAllMissionsFinished()
        LogUtil.info(TAG, "upDataUserInformationTask ${hasUserInformationTaskData.value}")
    }

    override fun showUserInformationTipNeed(baseActivity: Activity) {
        val finishTask = isUserInformationMissionFinished()
        LogUtil.info(TAG, "showUserInformationTipNeed check task $finishTask")
        if (finishTask) {
            return
        }

        val userInfo = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()
        // True when the account's createTime is not today; a missing createTime becomes 0, which
        // is not today, so it also yields true.
        val sameDay = !TimeUtils.isSameDay(System.currentTimeMillis(), userInfo?.createTime ?: 0L)
        // The record is kept per user as "<millis>_<count>". An empty record splits to one empty
        // part, giving count 0 and date 0.
        val record = PreferenceHelper.getInstance().getStringOrEmpty("task_user_information_show_record${UserSession.generateId()}")
        val count = record.split("_").getOrNull(1)?.toIntOrNull()?:0
        val hasTime = count < taskUserInformationInfo
        val date = record.split("_").getOrNull(0)?.toLongOrNull()?:0L
        val sameDayForDate = TimeUtils.isSameDay(System.currentTimeMillis(), date)
        // Example: with a limit of 3 and a record of "T_2", where T is an earlier day, count 2 is
        // below 3 and the date is not today, so the tip shows and the record becomes "<now>_3".
        // This blocks further tips from then on.
        val needShow = !finishTask && sameDay && hasTime && !sameDayForDate
        if (needShow) {
            (baseActivity as? BaseActivity)?.let { UserInformationTipDialog().show(it) }

            // Written whenever needShow is true, even if the activity is not a BaseActivity and no
            // dialog appeared.
            PreferenceHelper.getInstance().putString("task_user_information_show_record${UserSession.generateId()}", "${System.currentTimeMillis()}_${count+1}")
        }
        LogUtil.info(TAG, "showUserInformationTipNeed $finishTask $sameDay $record $hasTime $sameDayForDate")
    }

    override fun upDataUserInformationTask() {
        requestUserInformationTask()
    }

    override fun getUserInformationTasks(): SafeLiveData<GetUserInformationMissionInfoResp?> =
        userInformationTasks

    override fun showFemaleChatPrizeDialog() {
        val dialog: BaseDialog = FemaleChatPrizeDialog()
        (AppManager.getTopActivity() as? FragmentActivity)?.let {
            dialog.show(it.supportFragmentManager, "FemaleChatPrizeDialog")
        }
    }

    private fun requestUserInformationTask() {
        // On success, both the response and the unfinished flag are replaced. On error nothing
        // changes, so earlier values stay in place.
        CivilizationHolder.requestUserInformationMissionInfo(object : IDataCallback<GetUserInformationMissionInfoResp> {
            override fun onDataLoaded(data: GetUserInformationMissionInfoResp) {
                userInformationTasks.setValue(data)
                hasUserInformationTaskData.value = data.hasUnFinishMission
                LogUtil.info(TAG, "initUserInformationTask(or upData) ${hasUserInformationTaskData.value}")
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {

            }
        })
    }

    private fun hideMainPageTaskEntrance() {
        mainPageTaskEntrance.value = false
    }

    private fun initTaskData() {
        // A null response hides the entrance. Otherwise visibility follows hasUnfinishedMissions,
        // and the entrance list becomes null when missionGroupInfo is absent.
        CivilizationHolder.getUserMissionExist { resp ->
            if (resp == null) {
                mainPageTaskEntrance.value = false
                taskEntranceInfos = null
            } else {
                mainPageTaskEntrance.value = resp.hasUnfinishedMissions
                val show = resp.hasUnfinishedMissions
                LogUtil.info(getTag(), "show task entrance $show")
                taskEntranceInfos = resp.missionGroupInfo?.missionInfos
            }
        }
    }
}
