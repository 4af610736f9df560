/*
 * Collects a real name and an 18-character ID card number, checks them on the device, and sends
 * them to the girgirUser server's saAuth call. A code of 0 refreshes the user's real-name status
 * and closes the page as certified. Any other code, or a failed call, keeps the page open and
 * shows a toast. Every way out goes through finishWith, which posts RealNameCertifySuccessEvent
 * once per page: whichever comes first of skip, success or onDestroy decides the value.
 */
package com.dorvarex.girgir.certification.impl

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.been.RealNameCertifySuccessEvent
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import log.LogUtil
import rpc.ServiceResponse
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult

/**
 * The real-name certification page: name and ID card number go to girgirUser saAuth. A certified
 * user leaves with RealNameCertifySuccessEvent(true); leaving without it posts false, and a page
 * opened with skip lets the user go on without certifying.
 */
class CertificationActivity : AppCompatActivity() {

    /**
     * Set by the first finishWith; later calls, such as the one from onDestroy after a success,
     * post nothing.
     */
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_certification)
        val name = findViewById<EditText>(R.id.et_cert_name)
        val idNo = findViewById<EditText>(R.id.et_cert_id)
        val skip = findViewById<TextView>(R.id.tv_cert_skip)
        // The skip button shows only when the opener passed EXTRA_SKIP as true; tapping it posts
        // true, the same as certifying.
        skip.visibility = if (intent.getBooleanExtra(EXTRA_SKIP, false)) View.VISIBLE else View.GONE
        skip.setOnClickListener { finishWith(true) }
        findViewById<Button>(R.id.btn_cert_submit).setOnClickListener {
            val realName = name.text.toString().trim()
            val idCardNo = idNo.text.toString().trim()
            // Checked in order: an empty name (after trim) is reported before a malformed ID, and
            // nothing is sent until both checks pass.
            when {
                realName.isEmpty() -> toast(getString(R.string.login_cert_name_empty))
                !isIdCardNo(idCardNo) -> toast(getString(R.string.login_cert_id_wrong))
                else -> submit(realName, idCardNo)
            }
        }
    }

    private fun submit(realName: String, idCardNo: String) {
        val req = GirgirUser.SaAuthReq()
        req.realName = realName
        req.idCardNo = idCardNo
        val request = RpcRequest<MessageNano>()
        request.setFunctionName("saAuth")
        request.setServerName("girgirUser")
        request.setReqParam(req)
        GirGirRpcService.sendRequest(request, object : GirGirRpcService.CallBack<GirgirUser.SaAuthResp> {
            override fun get(): GirgirUser.SaAuthResp = GirgirUser.SaAuthResp()

            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.SaAuthResp>) {
                val rsp = response.rsp
                LogUtil.info(TAG, "saAuth code ${rsp.code} status ${rsp.authStatus}")
                // The UI work runs through runOnUiThread, so the toasts and finish do not depend
                // on the callback's thread.
                runOnUiThread {
                    if (rsp.code == 0) {
                        // Refreshes the stored real-name status for the current uid, with no
                        // callback, before the page closes.
                        UserRepository.fetchUserRealNameVerifyStatus(UserSession.currentUid(), null)
                        finishWith(true)
                    } else {
                        // An empty server message falls back to the general failure text.
                        toast(rsp.message.ifEmpty { getString(R.string.login_cert_failed) })
                    }
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                LogUtil.info(TAG, "saAuth failed ${errorCode.code} ${errorCode.message}")
                runOnUiThread { toast(getString(R.string.login_cert_failed)) }
            }
        })
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    private fun finishWith(success: Boolean) {
        if (done) return
        done = true
        Sly.post(RealNameCertifySuccessEvent(success))
        finish()
    }

    override fun onBackPressed() {
        // Leaving without certifying, as the face check page does: home opens when no main screen is there.
        if (AppManager.findMainActivity() == null) {
            ServiceHub.getService(IHomeService::class.java)?.toHome(this)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Leaving the page without certifying ends the certification step with false.
        finishWith(false)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "CertificationActivity"
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_SKIP = "extra_skip"

        /**
         * Matches the whole string: 17 digits, then one digit or an X in either case. Seventeen 1s
         * followed by x pass; 17 characters, or a letter in the middle, fail. Surrounding spaces
         * were trimmed before the check.
         */
        private val ID_CARD_NO = Regex("^[0-9]{17}[0-9Xx]$")

        /** An 18-character ID card number: 17 digits and a last digit or X. */
        fun isIdCardNo(text: String): Boolean = ID_CARD_NO.matches(text)
    }
}
