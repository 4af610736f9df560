package tv.athena.live.base.manager

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The components of a live room shown in an activity.
 */
class ActivityComponentManager : ComponentManager() {
    fun initComponent(
        activity: FragmentActivity,
        savedInstanceState: Bundle,
        myUid: Long?,
        roomUid: Long?,
        componentConfigs: List<String>
    ) {
        buildComponents(myUid, null, componentConfigs, activity, roomUid)
    }
}
