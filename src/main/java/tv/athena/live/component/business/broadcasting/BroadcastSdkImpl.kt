/*
 * Drives a broadcast session: publishing media through the ThunderHandle, a live timer that feeds
 * two LiveData holders, and lpfMedia service requests to start the live and edit its info.
 * setComponent must run first, because it resolves the context and media handle that later calls
 * reach through null-safe access. Before it runs, media calls do nothing and the start request's
 * sid falls back to 0. startLive stores the caller's callback, which changeStartLiveStatus settles
 * once and then clears when the server answers. takeMic and stopLive start and stop the same
 * timer, and onDestroy unregisters this listener and stops it.
 */
package tv.athena.live.component.business.broadcasting

import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.live.component.business.broadcasting.accessibility.time.ITimerApi
import tv.athena.live.component.business.broadcasting.accessibility.time.ObserTimeListener
import tv.athena.live.component.business.broadcasting.accessibility.time.TimerApiImpl
import tv.athena.live.component.business.broadcasting.repository.BroadcastRepository
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.live.utils.ThreadSafeMutableLiveData

/**
 * 开播相关业务处理
 */
class BroadcastSdkImpl : AbscThunderEventListener(), IBroadcast {
    private companion object {
        const val TAG = "BroadcastSdkImpl"
    }

    /**
     * A single timer shared by startLive, takeMic, stopLive and onDestroy, so stopping it from any
     * of them stops the live clock.
     */
    private val iTimerApi: ITimerApi = TimerApiImpl()

    //媒体接口
    private var mThunderHandle: ThunderHandle? = null

    private var mComponentContext: ComponentContext? = null

    private var mBroadcastComponent: BroadcastComponent? = null

    // 是否已上麦
    private var hasTakeMic = false

    //开播结果回调
    private var mStartLiveCallback: IDataCallback<Int>? = null

    /**************************** 计时暴露接口相关回调 ********************************/

    // 开播计时，单位：s
    private val mLiveTime = ThreadSafeMutableLiveData<Long>()

    // 开播计时字符串
    private val mLiveTimeStr = ThreadSafeMutableLiveData<String>()

    /**
     * 设置组件  保证组件对象及其相关对象初始化完成
     * @param component BroadcastComponent 开播组件
     */
    fun setComponent(component: BroadcastComponent) {
        this.mBroadcastComponent = component
        // Context and media handle are taken from the component, so a component whose context has
        // no thunderHandle leaves media calls doing nothing.
        this.mComponentContext = mBroadcastComponent!!.componentContext
        this.mThunderHandle = mComponentContext?.thunderHandle
    }

    /**
     * 回收销毁
     */
    fun onDestroy() {
        ALog.i(TAG, "onDestroy")
        // Stops receiving media events and resets the timer and mic flag, so a later startLive
        // begins from a stopped clock.
        mThunderHandle?.unRegisterRtcEventListener(this)
        //销毁相关操作
        iTimerApi.stopTimer()
        hasTakeMic = false

    }

    /**
     * 上传本地图片
     * 此处直接返回失败
     *
     */
    override fun uploadCoverUrl(
        imagePath: String,
        callback: IDataCallback<String>?
    ) {
        // Reports failure at once with code -1 and does not read imagePath.
        callback?.onDataNotAvailable(-1, "sdk uploadCoverUrl fail")
    }

    /**
     * 开播
     *  @param title 开播标题
     *  @param coverUrl 封面地址
     *  @param audioSourceType   音频来源
     *  @param callBack 开播回调 成功 ，失败
     */
    override fun startLive(
        title: String,
        coverUrl: String,
        extend: String?,
        liveBzType: Int,
        audioSourceType: Int,
        callBack: IDataCallback<Int>?,
        liveMode: Int
    ) {
        //记录回调
        mStartLiveCallback = callBack
        //开始发流
        startPublishStream()
        // The audio source is applied after publishing starts and before the timer and server
        // request.
        mThunderHandle?.setAudioSourceType(audioSourceType)
        //开始计时
        startTimeAndLiveHeart()
        // The server's answer to the start settles the callback.
        BroadcastRepository.startLive(LpfMedia.StartLiveReq().also {
            // Without a component context the request goes out with sid 0.
            it.sid = mComponentContext?.commonViewModel?.sid ?: 0L
            it.title = title
            it.coverUrl = coverUrl
            it.extend = extend ?: ""
            it.liveBzType = liveBzType
            it.liveMode = liveMode
        }, object : ServiceUtils.SvcResultCusRetryCallBack<LpfMedia.StartLiveResp>() {
            override fun get() = LpfMedia.StartLiveResp()

            // Both outcomes go through changeStartLiveStatus. A failed transport uses its own
            // code, while a delivered response uses the code inside the body, so a nonzero body
            // code still counts as failure.
            override fun onMessageFail(res: ServiceFailResult, error: Exception?) = changeStartLiveStatus(res.code, res.message)

            override fun onMessageSuccess(response: MessageResponse<LpfMedia.StartLiveResp>) =
                changeStartLiveStatus(response.message.code, response.message.message)
        })
    }

    /**
     * 停止直播
     *  @param extend 结束数据
     *  @param isLeaveMediaRoom 是否离开房间
     */
    override fun stopLive(
        extend: String?,
        isLeaveMediaRoom: Boolean,
        callback: IDataCallback<LpfMedia.EndLiveResp>?
    ) {
        //停止计时
        iTimerApi.stopTimer()
        //关闭音视频预览
        stopPreview()
        //退出房间
        if (isLeaveMediaRoom) {
            // Leaving the media room is optional; by default the caller stays joined with local
            // video stopped.
            ThunderHandleManager.leaveRoom()
        }
    }

    /**
     * 开始计时
     */
    private fun startTimeAndLiveHeart() {
        // The timer's ticks are pushed into mLiveTime in seconds and into mLiveTimeStr as text.
        iTimerApi.startTimer()
        iTimerApi.addObserTimeListener(object : ObserTimeListener {
            override fun changeLiveTime(second: Long) {
                mLiveTime.setValue(second)
            }

            override fun changeLiveTimeStr(timeStr: String) {
                mLiveTimeStr.setValue(timeStr)
            }
        })
    }

    /**
     * 开关麦
     */
    override fun takeMic(isEnable: Boolean, mediaType: Int) {

        ALog.i(TAG, "takeMic ($isEnable) ")

        if (isEnable) {
            // Enabling the mic restarts publishing and the live clock, the same as startLive does,
            // but sends no server request.
            hasTakeMic = isEnable
            //开始发流
            startPublishStream()
            //开始计时
            startTimeAndLiveHeart()
        } else {
            hasTakeMic = isEnable
            iTimerApi.stopTimer()
            //关麦时停止本地音视频流
            mThunderHandle?.stopLocalVideoStream(true)
            mThunderHandle?.stopLocalAudioStream(true)
        }

    }

    /**
     * 改变用户在房间的状态
     */
    override fun updateUserAudioControlStatus(
        sid: Long,
        uid: Long,
        op: Int,
        businessType: Int,
        callBack: IDataCallback<LpfMedia.UpdateUserAudioControlStatusResp>?
    ) {
        throw NotImplementedError("An operation is not implemented: ${"Not yet implemented"}")
    }

    /**
     * 关闭预览
     */
    private fun stopPreview() {
        ALog.i(TAG, "stopPreview()")
        // Stops sending local video and also stops the local preview; local audio is left running.
        mThunderHandle?.stopLocalVideoStream(true)
        mThunderHandle?.stopVideoPreview()
    }

    /**
     * 此处只处理状态回调
     */
    private fun changeStartLiveStatus(code: Int, extend: String? = "") {
        ALog.i(TAG, "changeStartLiveStatus ($code, $extend)")
        //判断code 回调
        if (code != 0) {
            mStartLiveCallback?.onDataNotAvailable(
                code, extend ?: ""
            )
        } else {
            mStartLiveCallback?.onDataLoaded(code)
        }
        //清空回调
        mStartLiveCallback = null
    }

    /** The voice room names the title and business type title/bizType, the blind-date room roomTitle/seatType. */
    override fun startLive(startLiveParams: StartLiveParams) = with(startLiveParams) {
        // An empty title falls back to roomTitle, and a bizType of 0 falls back to seatType. For
        // example, title "" with roomTitle "Room A", and bizType 0 with seatType 3, starts "Room
        // A" with type 3. The audio source is 0, there is no extend data, and a null callback
        // falls back to liveJoinCallback.
        startLive(title.ifEmpty { roomTitle }, coverUrl, null, if (bizType != 0) bizType else seatType, 0,
            callback ?: liveJoinCallback, liveMode)
    }

    override fun stopPublishStream() {

    }

    override fun startPublishStream(mediaType: Int) {
    }


    override fun updateMediaType(
        mediaType: Int,
        callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>
    ) {

    }

    override fun switchLiveMode(
        sid: Long,
        mode: Int,
        businessType: Int,
        callBack: IDataCallback<LpfMedia.SwitchLiveModeResp>?
    ) {
        throw NotImplementedError("An operation is not implemented: ${"not implemented"}")
    }

    override fun editLiveInfo(
        sid: Long,
        title: String,
        uploadCoverUrl: String,
        callBack: IDataCallback<LpfMedia.EditLiveInfoResp>?
    ) {
        // The room's new title and cover, for the live under way.
        val req = ServiceUtils.ServiceReq().apply {
            // Sent through a generic request addressed by server and function name instead of
            // through BroadcastRepository.
            mServerName = "lpfMedia"
            mFunctionName = "editLiveInfo"
            mReqParam = LpfMedia.EditLiveInfoReq().also {
                it.sid = sid
                it.title = title
                it.uploadCoverUrl = uploadCoverUrl
            }
        }
        ServiceUtils.send(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfMedia.EditLiveInfoResp>() {
            override fun get() = LpfMedia.EditLiveInfoResp()

            // A transport failure forwards its code and message as they are.
            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                callBack?.onDataNotAvailable(res.code, res.message)
            }

            // The whole response body is handed over without checking its code, unlike startLive,
            // so the caller must inspect it.
            override fun onMessageSuccess(response: MessageResponse<LpfMedia.EditLiveInfoResp>) {
                callBack?.onDataLoaded(response.message)
            }
        })
    }

    override fun checkLivePermission(
        liveBzType: Int,
        callBack: IDataCallback<LpfMedia.CheckLivePermissionResp>
    ) {
    }

    override fun changeLiveMediaType(
        mediaType: Int,
        callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>
    ) {
        throw NotImplementedError("An operation is not implemented: ${"not implemented"}")
    }

    override fun changeLiveRoomType(
        liveBzType: Int,
        positionStretchType: Int,
        callBack: IDataCallback<LpfMedia.ChangeLiveRoomTypeResp>
    ) {
        throw NotImplementedError("An operation is not implemented: ${"not implemented"}")
    }
}
