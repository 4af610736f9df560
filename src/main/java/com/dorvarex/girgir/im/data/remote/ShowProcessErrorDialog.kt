/*
 * Shows the dialog whose logs carry the 30009 tag on the top live activity. It reports an opening
 * event, picks texts from the shared hasStrikeUpV3Num flag and the REFRESH_AFTER_TO_HOME config,
 * and wires the home-cancel and confirm listeners. When no live activity exists, the whole
 * expression is null and nothing is logged, reported or shown.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import app.axis.AxisServices
import app.log.LogFacade
import kotlin.jvm.internal.Ref

internal fun IMRemoteDataSource.showProcessErrorDialog(hasStrikeUpV3Num: Ref.BooleanRef) =
    AppManager.getNotDestroyedTopActivity()?.run {
        LogFacade.info(TAG, "30009 getNotDestroyedTopActivity:${this}")
        AxisServices.getService(IHiido::class.java)
            ?.sendEvent("57012", "0001")
        // The config is read once, so the cancel visibility, the confirm text and the confirm
        // listener all agree within one dialog.
        val refreshAfterSelect = AppConfigV2.getBoolean(AppConfigKey.REFRESH_AFTER_TO_HOME)
        // Inside run, this is the Activity, and the data source is reached as
        // this@showProcessErrorDialog. The cancel button shows only when refresh is on.
        val builder = CommonDialog.Builder()
            .content(
                ResourceUtil.getString(
                    if (hasStrikeUpV3Num.element) R.string.msg_fail_back_to_strike_up_title
                    else R.string.msg_fail_recommend_user_content
                )
            )
            .hideCancel(!refreshAfterSelect)
            .cancel(ResourceUtil.getString(R.string.msg_fail_back_to_home))
            .cancelListener(ProcessErrorHomeCancelListener(this))
            .confirmText(
                ResourceUtil.getString(
                    when {
                        // The order matters here: flag=true with refresh=true still gives
                        // msg_fail_back_to_strike_up, and the refresh text appears only when the
                        // flag is false.
                        hasStrikeUpV3Num.element -> R.string.msg_fail_back_to_strike_up
                        refreshAfterSelect -> R.string.msg_fail_back_to_home_refresh
                        else -> R.string.msg_fail_back_to_home
                    }
                )
            )
            .confirmListener(
                ProcessErrorConfirmListener(
                this@showProcessErrorDialog,
                refreshAfterSelect,
                hasStrikeUpV3Num,
                this
            )
            )
        // Texts are fixed at build time, but the confirm listener rereads the shared BooleanRef on
        // tap, so a later change by the caller alters only the branch taken.
        builder.build().show(this)
    }
