package com.norvino.zenlara.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.norvino.zenlara.callback.IUploadResult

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

    /** Lets the user pick a picture; its path comes to fragment's onActivityResult(requestCode) as "IMG_PATH". */
    fun pickImage(fragment: Fragment, requestCode: Int)

    /** Cuts the picture at path; the result's path comes to fragment's onActivityResult(requestCode) as "path". */
    fun cutImageActivityForResult(fragment: Fragment, path: String, requestCode: Int)

    /** Uploads the picture at path. */
    fun uploadImg(context: Context, path: String, callback: IUploadResult)
}
