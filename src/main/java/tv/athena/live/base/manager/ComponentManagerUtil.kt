package tv.athena.live.base.manager

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tv.athena.live.base.LiveRoomBzMode

/**
 * Factories that construct a manager and run its initComponent before handing it out.
 */
object ComponentManagerUtil {

    private const val TAG = "ComponentManagerUtil"

    /**
     * 创建 ActivityComponentManager
     * @param activity FragmentActivity
     * @param savedInstanceState Bundle
     * @param myUid Long?
     * @param roomUid Long?
     * @param componentConfigs List<String>
     * @return ActivityComponentManager?
     */
    @JvmStatic
    fun createActivityComponentManager(
        activity: FragmentActivity,
        savedInstanceState: Bundle,
        myUid: Long?,
        roomUid: Long?,
        componentConfigs: List<String>
    ): ActivityComponentManager? {
        // apply returns the new manager, so the result is never null despite the nullable type. It
        // is returned only after initComponent finishes.
        return ActivityComponentManager().apply {
            this.initComponent(
                activity,
                savedInstanceState,
                myUid,
                roomUid,
                componentConfigs
            )
        }
    }

    /**
     * 创建 LiveRoomComponentManager
     * @param sid String?
     * @param myUid Long?
     * @param componentConfigs List<String>
     * @return LiveRoomComponentManager?
     */
    @JvmStatic
    fun createLiveRoomComponentManager(
        sid: String?,
        myUid: Long?,
        componentConfigs: List<String>,
        liveRoomBzMode: LiveRoomBzMode = LiveRoomBzMode.NORMAL
    ): LiveRoomComponentManager? {
        // Without @JvmOverloads, Java callers must pass liveRoomBzMode explicitly, while Kotlin
        // callers get NORMAL by default.
        return LiveRoomComponentManager().apply {
            this.initComponent(sid, myUid, componentConfigs, liveRoomBzMode)
        }
    }

    /**
     * 创建 LiveRoomComponentManager
     * @param myUid Long?
     * @param componentConfig ComponentConfig
     * @return LiveRoomComponentManager?
     */
    fun createLiveRoomComponentManager(
        myUid: Long?,
        componentConfig: ComponentConfig,
        liveRoomBzMode: LiveRoomBzMode = LiveRoomBzMode.NORMAL
    ): LiveRoomComponentManager? {
        // This overload has no @JvmStatic, so Java reaches it through
        // ComponentManagerUtil.INSTANCE.
        return LiveRoomComponentManager().apply {
            this.initComponent(myUid, componentConfig, liveRoomBzMode)
        }
    }

}
