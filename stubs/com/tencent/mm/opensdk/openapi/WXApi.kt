// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's line to WeChat. WeChat is not
// on this device: a pay request comes straight back to the app's pay entry activity (the manifest's
// `….wxapi.WXPayEntryActivity`) unpaid, as a user who leaves WeChat without paying (-2).
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq?)

    fun onResp(resp: BaseResp?)
}

interface IWXAPI {
    /** Sends the request to WeChat; false when it cannot go. */
    fun sendReq(req: BaseReq): Boolean

    /** Reads WeChat's answer from the intent that started the app's entry activity; false when none. */
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean
}

object WXAPIFactory {
    private const val EXTRA_COMMAND = "_wxapi_command_type"
    private const val EXTRA_ERR_CODE = "_wxapi_baseresp_errcode"
    private const val EXTRA_TRANSACTION = "_wxapi_baseresp_transaction"
    private const val NOT_PAID = -2

    @JvmStatic
    fun createWXAPI(context: Context, appId: String?): IWXAPI = object : IWXAPI {
        override fun sendReq(req: BaseReq): Boolean {
            if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) return false
            val entry = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                .activities?.firstOrNull { it.name.endsWith(".wxapi.WXPayEntryActivity") } ?: return false
            context.startActivity(Intent().setClassName(context.packageName, entry.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_COMMAND, req.getType())
                .putExtra(EXTRA_ERR_CODE, NOT_PAID)
                .putExtra(EXTRA_TRANSACTION, req.transaction))
            return true
        }

        override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
            if (intent?.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false
            handler?.onResp(PayResp().apply {
                errCode = intent.getIntExtra(EXTRA_ERR_CODE, NOT_PAID)
                transaction = intent.getStringExtra(EXTRA_TRANSACTION)
            })
            return true
        }
    }
}
