package com.norvino.zenlara.api

import android.app.Activity
import androidx.fragment.app.Fragment

/** What the group chat asks of the app. */
interface IFamilyCall {
    /** Loads the family props (gifts) list once the user signs in. */
    fun initFamilyPropsList()

    /** Reports [eventId] ("event-label") with [params] to the app's statistics. */
    fun reportEvent(eventId: String, params: List<String>)

    fun toPublishDynamic(activity: Activity)

    /** The group's dynamic feed for its detail page, or null when the app has none. */
    fun getDynamicPanel(groupId: String): Fragment?

    fun refreshDynamic(fragment: Fragment)

    fun scrollTopDynamic(fragment: Fragment)
}
