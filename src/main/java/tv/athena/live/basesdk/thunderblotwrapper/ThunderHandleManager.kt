/*
 * Holds one process-wide ThunderEngine and the room state around it. initialize creates the engine
 * once, with the shared event callback and a log route. joinRoom and leaveRoom drive the engine
 * and track two things: whether a join was attempted and whether it succeeded. deInitialize
 * destroys the engine so initialize can build a new one. The engine is also lent to one component
 * at a time: activatingThunderHandle moves it from the previous ComponentManager's thunderHandle
 * to the new one.
 */
package tv.athena.live.basesdk.thunderblotwrapper

import android.content.Context
import android.text.TextUtils

import com.thunder.livesdk.IThunderLogCallback
import com.thunder.livesdk.ThunderEngine
import com.thunder.livesdk.ThunderEngineConfig

import tv.athena.live.api.MediaSDKConfig
import tv.athena.live.base.manager.ComponentManager
import tv.athena.live.utils.ALog
import tv.athena.live.utils.StatisticsUtils
import tv.athena.live.utils.TimeConsumingUtil

/**
 *  ThunderHandleManager
 *  雷石SDK句柄管理类，所有的注册，申请，都由此类管理
 */
object ThunderHandleManager {

    private const val TAG = "ThunderHandleManager"
    /**
     * Null until initialize runs and again after deInitialize; the room and area calls use ?. and
     * do nothing while it is null.
     */
    private var mYYLiveRtcEngine: ThunderEngine? = null
    internal var mIsOnPreview: Boolean = false
    private var mCurrentComponentManager: ComponentManager? = null
    /**
     * Set by joinRoom after any attempt past its guard, even a failed one, and cleared by
     * leaveRoom or setHasJoinRoom; while it is true, joinRoom returns -1000 at once.
     */
    internal var hasJoinRoom = false
    /**
     * True only when the engine's joinRoom returned 0; leaveRoom reads it to decide whether to
     * report the leave to StatisticsUtils.
     */
    private var hasJoinRoomSuccess = false

    /**
     * The one event callback handed to every engine created by either initialize.
     */
    val mAthLiveThunderEventCallback = AthLiveThunderEventCallback()

    /**
     * 默认的SDK日志回调，转发到ALog
     */
    private val mLogCallback = IThunderLogCallback { level, tag, msg ->
        ALog.i(tag, msg)
    }

    /**
     * Creates the engine with the shared event callback and forwards SDK logs to ALog. If an
     * engine already exists it returns early, so a later call with another appId keeps the first
     * engine.
     */
    fun initialize(context: Context, appId: String, sceneId: Long) {
        if (mYYLiveRtcEngine != null) {
            return
        }
        mYYLiveRtcEngine = ThunderEngine.createEngine(
            context,
            appId,
            sceneId,
            mAthLiveThunderEventCallback
        )
        ThunderEngine.setLogCallback(mLogCallback)
    }

    /**
     * Same create-once guard, then builds a ThunderEngineConfig, chooses the engine's thread, sets
     * log level and remote play type, and picks exactly one log route.
     */
    fun initialize(config: MediaSDKConfig) {
        if (mYYLiveRtcEngine != null) {
            return
        }
        val context = config.context
        val appId = config.appId
        val sceneId = config.sceneId
        val callback = config.logCallback
        val logLevel = config.thunderLogLevel
        val remotePlayType = config.remotePlayType
        val looper = config.looper
        val logFilePath = config.logFilePath

        ALog.i(
            TAG,
            "initialize appid = $appId, sceneId = $sceneId, callback = $callback, logLevel = $logLevel, logFilePath = $logFilePath ,remotePlayType=$remotePlayType ,looper=$looper"
        )
        val engineConfig = ThunderEngineConfig()
        engineConfig.appId = appId
        engineConfig.context = context
        engineConfig.sceneId = sceneId
        engineConfig.handler = mAthLiveThunderEventCallback

        // With a looper the engine is built on it through createWithLoop; with none, createEngine
        // is used.
        mYYLiveRtcEngine = if (looper == null) {
            ThunderEngine.createEngine(engineConfig)
        } else {
            ThunderEngine.createWithLoop(engineConfig, looper)
        }
        ThunderEngine.setLogLevel(logLevel)
        // The !! holds because the engine was assigned just above; the result is only logged, not
        // checked.
        val result = mYYLiveRtcEngine!!.setRemotePlayType(remotePlayType)
        ALog.i(TAG, "setRemotePlayType $remotePlayType , result=$result")

        // A non-empty logFilePath wins and no log callback is set. Otherwise config.logCallback is
        // used, falling back to mLogCallback. Example: an empty path and a null callback give ALog
        // forwarding.
        if (!TextUtils.isEmpty(logFilePath)) {
            ThunderEngine.setLogFilePath(logFilePath)
        } else {
            if (callback != null) {
                ThunderEngine.setLogCallback(callback)
            } else {
                ThunderEngine.setLogCallback(mLogCallback)
            }
        }
    }

    /**
     * Destroys through the static ThunderEngine.destroyEngine and nulls the field so initialize
     * can create again; a second call does nothing.
     */
    fun deInitialize() {
        if (mYYLiveRtcEngine != null) {
            ThunderEngine.destroyEngine()
            mYYLiveRtcEngine = null
        }
    }

    /**
     * Returns the engine's joinRoom code, or -1000 when a join is already recorded or no engine
     * exists.
     */
    fun joinRoom(token: ByteArray, roomName: String, uid: String): Int {
        var joinRet = -1000
        if (hasJoinRoom) {
            ALog.i(TAG, "has been JoinRoom")
            return -1000
        }
        mYYLiveRtcEngine?.run {
            joinRet = joinRoom(token, roomName, uid)
        }
        // Timing is reset and restarted on every attempt that passes the guard, whatever the join
        // result.
        TimeConsumingUtil.init()
        TimeConsumingUtil.begin("startFromUseJoinRoom")

        // A code of 0 records the join time; any other code is reported as a string with 0, e.g.
        // -1000 is sent as "-1000".
        if (joinRet == 0) {
            hasJoinRoomSuccess = true
            StatisticsUtils.setJoinRoomTime(System.currentTimeMillis())
        } else {
            StatisticsUtils.notifyJoinRoom(joinRet.toString(), 0)
        }
        hasJoinRoom = true
        ALog.i(
            TAG,
            "joinRoom ret:$joinRet"
        )
        return joinRet
    }


    /**
     * Does nothing unless joinRoom ran. It reports the leave to statistics only when the join
     * never succeeded, then asks the engine to leave and clears hasJoinRoom.
     */
    fun leaveRoom() {
        if (!hasJoinRoom) {
            ALog.i(TAG, "you are not joinRoom ")
            return
        }
        if (!hasJoinRoomSuccess) {
            StatisticsUtils.notifyLeaveRoom()
        }
        val leaveRet = mYYLiveRtcEngine?.leaveRoom()
        ALog.i(
            TAG,
            "leaveRoom ret:${leaveRet?.toString()}"
        )
        hasJoinRoom = false
    }

    fun setArea(areaType: Int) {
        mYYLiveRtcEngine?.setArea(areaType)
    }


    /**
     * Plain accessors for the state above; setting these from outside bypasses the guards and
     * statistics in joinRoom and leaveRoom.
     */
    fun getMYYLiveRtcEngine(): ThunderEngine? {
        return mYYLiveRtcEngine
    }

    fun setMYYLiveRtcEngine(engine: ThunderEngine?) {
        mYYLiveRtcEngine = engine
    }

    fun getMIsOnPreview(): Boolean {
        return mIsOnPreview
    }

    fun setMIsOnPreview(onPreview: Boolean) {
        mIsOnPreview = onPreview
    }

    fun getHasJoinRoom(): Boolean {
        return hasJoinRoom
    }

    fun setHasJoinRoom(hasJoin: Boolean) {
        hasJoinRoom = hasJoin
    }

    fun setHasJoinRoomSuccess(hasSuccess: Boolean) {
        hasJoinRoomSuccess = hasSuccess
    }

    fun getHasJoinRoomSuccess(): Boolean {
        return hasJoinRoomSuccess
    }

    /**
     *  激活组件的ThunderHandle
     *  同一时间只能有有一个组件是激活状态
     */
    fun activatingThunderHandle(newManager: ComponentManager) {
        // Clears the engine from the previously active component's handle before giving it to
        // newManager, so at most one handle holds it. If newManager is already current, it is
        // cleared and then set again.
        if (mCurrentComponentManager != null) {
            mCurrentComponentManager?.run {
                componentContext?.run {
                    this.thunderHandle?.setYYLiveRtcEnginee(null)
                }
            }
        }
        newManager.run {
            componentContext?.run {
                // Passes the current engine, which is null before initialize or after
                // deInitialize.
                this.thunderHandle?.setYYLiveRtcEnginee(mYYLiveRtcEngine)
            }
        }
        mCurrentComponentManager = newManager
    }


    fun getThunderHandle(componentManager: ComponentManager?): ThunderHandle? {
        ALog.i(
            TAG,
            "getThunderHandle ($componentManager) ; mCurrentComponentManager = $mCurrentComponentManager"
        )

        // Returns null for a null manager and also for the currently active manager; any other
        // manager gets a new ThunderHandle, with no engine set on it here.
        if (componentManager == null) {
            ALog.e(TAG, "getThunderHandle componentManager must not be null")
            return null
        } else (componentManager == mCurrentComponentManager).also {
            if (it) {
                return null
            } else {
                ALog.i(
                    TAG,
                    "this componentManager：$componentManager not the mCurrentComponentManager : $mCurrentComponentManager you should activiting by joinRoom or use activatingThunderHandle method"
                )
                return ThunderHandle()
            }
        }
    }
}
