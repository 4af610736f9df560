/*
 * Shows the current user's three verification states and, while the face check is not passed,
 * opens it through the URI service. The states are read in onResume, so coming back from the face
 * check shows the new state.
 */
package com.dorvarex.girgir.personal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService

/**
 * The current user's verifications: bound phone, real name and face identification; the face
 * row opens the face check (URI FACE_IDENTIFY) while it is not passed.
 */
class InformationVerifyActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InformationVerifyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_activity_information_verify)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        val userService = ServiceHub.getService(IUserService::class.java)
        // With no user service, each of the three states reads as unverified.
        val phone = userService?.isPhoneBinded ?: false
        val realName = userService?.selfRealNameVerifyStatus() ?: false
        // Only identificationStatus 1 counts as passed; any other value, or no current user info,
        // reads as unverified.
        val face = userService?.getCurrentUserInfo()?.identificationStatus == 1
        findViewById<TextView>(R.id.tv_phone_state).setText(if (phone) R.string.personal_verified else R.string.personal_unverified)
        findViewById<TextView>(R.id.tv_real_name_state).setText(if (realName) R.string.personal_verified else R.string.personal_unverified)
        val faceState = findViewById<TextView>(R.id.tv_face_state)
        faceState.setText(if (face) R.string.personal_verified else R.string.personal_unverified)
        // The listener is set again on each resume and keeps the face state read at that time;
        // when the check was passed, a click does nothing.
        faceState.setOnClickListener {
            if (!face) {
                // Formats the FACE_IDENTIFY template with the argument 0 before handing it to the
                // URI service.
                ServiceHub.getService(IUriService::class.java)
                    ?.handlerUriDefaults(String.format(GirgirUriConstant.FACE_IDENTIFY.value, 0))
            }
        }
    }
}
