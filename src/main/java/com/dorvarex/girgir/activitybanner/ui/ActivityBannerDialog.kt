/*
 * Opens the voice room's activity sheet for one activity id and fills it with the blind-date
 * room's activities, read from its IActivityBanner each time the sheet asks.
 */
package com.dorvarex.girgir.activitybanner.ui

import android.os.Bundle
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.activitybanner.IActivityBanner
import com.yy.liveplatform.proto.nano.GirgirLpfActivity

/** The voice room's activity sheet over the blind-date room's activities (its [IActivityBanner]). */
class ActivityBannerDialog : com.duowan.voice.room.banner.view.ActivityBannerDialog() {

    companion object {
        fun create(activityId: Int): ActivityBannerDialog = newInstance(activityId)

        fun newInstance(activityId: Int): ActivityBannerDialog {
            return ActivityBannerDialog().apply {
                arguments = Bundle().apply {
                    // The id goes in the fragment's arguments, so it outlives the dialog being
                    // recreated.
                    putInt("activityId", activityId)
                }
            }
        }
    }

    /**
     * Null while no blind-date view model is set, or before the activity list gets a value.
     */
    override fun activityInfos(): List<GirgirLpfActivity.ActivityInfo>? =
        LiveExitHelper.instance.getApi(IActivityBanner::class.java)?.activityInfos?.value
}
