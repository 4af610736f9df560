package tv.athena.live.api.activitybar.service

import android.app.Activity
import tv.athena.live.api.activitybar.bean.EntryData

/** What the activity pages' JS modules ask of the room that shows them. */
interface IJsSupportWebApi {

    fun getActivity(): Activity?

    fun showPopupWebView(url: String?, configUIJson: String?)

    fun closePopupWebView()

    fun getEntryData(): EntryData?

    fun getSid(): Long

    fun getOwnerName(): String?

    fun getOwnerUid(): Long

    fun loadJavascript(json: String?)
}
