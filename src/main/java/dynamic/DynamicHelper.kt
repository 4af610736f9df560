/*
 * Gathers helpers for the dynamic feature: it converts a DynamicShowInfo into a DynamicTransInfo,
 * shows CommonDialog prompts, and reports events through the IHiido service looked up from
 * ServiceHub. Each report sends an event id, a sub-id and its arguments as strings. When the
 * service lookup returns null, the event is skipped. The bind-phone dialog reports its showing and
 * its cancel or confirm outcome, and it starts a one-key bind through IAccountService on confirm.
 */
package dynamic

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.bean.DynamicTransInfo
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IAccountService
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import tv.athena.util.common.KeyboardUtils

object DynamicHelper {
    /**
     * Builds the transfer info of a [SpfAsyncdynamic.DynamicShowInfo];
     * null for a picture dynamic without any picture.
     */
    fun toTransInfo(dynamic: SpfAsyncdynamic.DynamicShowInfo): DynamicTransInfo? {
        val cover = dynamic.dynamicInfo.run {
            when (mediaType) {
                // pictures: the first one is the cover
                2 -> {
                    // Because run is inline, this return exits toTransInfo itself, so a picture
                    // dynamic with a null or empty pic list yields null instead of a
                    // DynamicTransInfo.
                    pic?.getOrNull(0) ?: return null
                }
                // video: its cover url
                4 -> {
                    // A null video cover url becomes an empty string, the same value used for
                    // every media type other than 2 and 4.
                    videoInfo.coverUrl ?: ""
                }
                else -> ""
            }
        }
        // A null content is passed on as an empty string, while id, ctime and cover follow in
        // constructor order.
        return DynamicTransInfo(
            dynamic.dynamicInfo.dynamicId,
            dynamic.dynamicInfo.content ?: "",
            dynamic.dynamicInfo.ctime,
            cover
        )
    }

    fun showPolicyErrorDialog(context: FragmentActivity, isFinish: Boolean = false) {
        val res = AppContextHolder.ResourceHelper
        // The dialog cannot be cancelled by back press or outside touch and has no cancel button,
        // so confirm is the only way out; with isFinish true, confirming also finishes the
        // activity.
        CommonDialog.Builder()
            .content(res.getString(R.string.policy_switch_error_content))
            .hideCancel(true)
            .cancelOnTouchOutside(false)
            .cancelable(false)
            .confirmText(res.getString(R.string.ok))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    if (isFinish) {
                        context.finish()
                    }
                }
            })
            .build()
            .show(context)
    }

    /**
     * 59007-0001
     */

    fun reportEvent59007(uid: Int, dynamicid: Int, uid2: Int) {
        // The lookup may return null, in which case run is skipped and no event is sent; every
        // report method below follows this pattern.
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                sendEvent(
                    "59007",
                    "0001",
                    uid.toString(),
                    dynamicid.toString(),
                    uid2.toString()
                )
            }
    }





    /**
     * 40001-0002
     */

    fun reportEvent40001Code0002(type: Int, mediaType: Int, timelength: Long, size: Long) {
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                sendEvent(
                    "40001",
                    "0002",
                    type.toString(),
                    mediaType.toString(),
                    timelength.toString(),
                    size.toString()
                )
            }
    }

    /**
     * 40001-0001
     */

    fun reportEvent40001Code0001(click: Int) {
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                sendEvent("40001", "0001", click.toString())
            }
    }

    /**
     * 40001-0007
     */

    fun reportEvent40001Code0007(key1: Int, key2: Int? = null, key3: Long? = null) {
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                // Absent optional keys are sent as empty strings so that each argument keeps its
                // position; for example, key1 3 alone sends 3, an empty string and an empty
                // string.
                sendEvent(
                    "40001",
                    "0007",
                    key1.toString(),
                    key2?.toString() ?: "",
                    key3?.toString() ?: ""
                )
            }
    }

    /**
     * 40001-0004
     */

    fun reportEvent40001Code0004(nCallType: Int, nMediaSource: Int? = null, nSourcePath: Long? = null) {
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                // This follows the same scheme as 0007: a null media source or source path becomes
                // an empty string in its slot.
                sendEvent(
                    "40001",
                    "0004",
                    nCallType.toString(),
                    nMediaSource?.toString() ?: "",
                    nSourcePath?.toString() ?: ""
                )
            }
    }

    /**
     * 40001-0006
     */

    fun reportEvent40001Code0006(isfull: Int) {
        ServiceHub.AxisServices
            .getService(IHiido::class.java)
            ?.run {
                sendEvent("40001", "0006", isfull.toString())
            }
    }






    fun showBindPhoneDialog(
        context: FragmentActivity,
        content: String,
        loginType: Int
    ) {
        // A loginType of 8 maps to the from value 2, and any other type maps to 1; this value is
        // reused by every 510010 event this dialog sends.
        val from = if (8 == loginType) {
            "2"
        } else {
            "1"
        }
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
            "510010",
            "0001",
            from
        )
        KeyboardUtils.hideKeyboard(context)
        CommonDialog.Builder()
            .content(content)
            .gravity(Gravity.CENTER)
            .cancel(AppContextHolder.ResourceHelper.getString(R.string.cancel))
            .confirmText(AppContextHolder.ResourceHelper.getString(R.string.dynamic_to_bind_phone))
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    // Cancel reports sub-id 0002 with the same from value and outcome 1, and
                    // confirm below uses outcome 2.
                    ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "510010",
                        "0002",
                        from,
                        "1"
                    )
                }
            })
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "510010",
                        "0002",
                        from,
                        "2"
                    )
                    // The bind starts only after the confirm event is sent, and it does not start
                    // at all if IAccountService cannot be found.
                    ServiceHub.AxisServices.getService(IAccountService::class.java)?.oneKeyBind(context, loginType)
                }
            })
            .build()
            .show(context)
    }
}
