package tv.athena.live.api.audience

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.yy.liveplatform.proto.nano.LpfUser
import tv.athena.live.base.arch.IComponentApi

/** The room's audience: its users a page at a time, and the users last loaded. */
interface AudienceApi : IComponentApi {
    /** Told the users of a page. */
    interface OnChannelQueryListener {
        fun onChannelUsers(users: List<LpfUser.UserInfo>)
    }

    fun getChannelUsers(pageSize: Int, offset: Int, callback: OnChannelQueryListener)

    fun observeChannelUsers(owner: LifecycleOwner, observer: Observer<List<LpfUser.UserInfo>>)
}
