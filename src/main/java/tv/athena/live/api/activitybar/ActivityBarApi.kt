package tv.athena.live.api.activitybar

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import tv.athena.live.api.activitybar.bean.ActivityBarConfig
import tv.athena.live.api.activitybar.bean.BroadcastData
import tv.athena.live.api.activitybar.bean.EntryData
import tv.athena.live.base.arch.IComponentApi

/**
 * The room's activity bar: the activity entry page shown in the host's container, its pop-up page,
 * and the activity data the room broadcasts.
 */
interface ActivityBarApi : IComponentApi {

    /** Asks whether the room has activities and shows the entry page in the container [config] names. */
    fun show(config: ActivityBarConfig?)

    fun getEntryData(): EntryData?

    fun showPopView(url: String?, configUIJson: String?)

    fun closePopView()

    fun observeBroadcastData(owner: LifecycleOwner, observer: Observer<BroadcastData>)

    fun removeObserver(observer: Observer<BroadcastData>)

    /** Runs [js] in the entry page. */
    fun loadJavascript(js: String?)
}
