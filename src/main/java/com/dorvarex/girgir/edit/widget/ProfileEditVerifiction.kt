/*
 * Profile-edit row for identity verification. It shows the verified or unverified state from the
 * current user info, and a tap starts the identification flow. On the first attach outside edit
 * mode, it wires the click, starts the embedded task tip for mission type 38, and observes the
 * current user info tied to the hosting activity. The context must be a ProfileEditActivity,
 * because both the observer and the click handler cast to it. Each user-info emission restyles the
 * icon, label, progress text and enabled state.
 */
package com.dorvarex.girgir.edit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.edit.ProfileEditActivity
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.api.IUserService
import tv.athena.util.AppContextHolder

class ProfileEditVerifiction @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr
) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_profile_edit_verifiction, this)
    }

    /**
     * Never reset, so after a detach and reattach the observers registered on the first attach
     * remain the only ones.
     */
    private var observersRegistered = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipping edit mode keeps layout previews from calling services or casting the context.
        if (!isInEditMode && !observersRegistered) {
            // Runs on the first attach only, so a reattach does not register another user-info
            // observer or another task-center observer.
            observersRegistered = true
            initListeners()
            observeUserInfo()
        }
    }

    /**
     * Calling this again adds another task-tip observer, so it is meant to run only through the
     * guarded onAttachedToWindow.
     */
    fun initListeners() {
        findViewById<FrameLayout>(R.id.fl_verify).setOnClickListener { onVerifyClicked(it) }
        findViewById<InformationTaskTipView>(R.id.itv_task_avatar_tip)
            .init(missionType = 38)
    }

    /**
     * Starts identification with ICaldeTorService.From.ME. If the service is missing, nothing
     * happens.
     */
    private fun onVerifyClicked(view: View) {
        ServiceHub.getService(ICaldeTorService::class.java)?.startIdentify(
            context as ProfileEditActivity,
            ICaldeTorService.From.ME
        )
    }

    /**
     * The observer is bound to the activity's lifecycle, and every emission is passed to
     * updateVerifyView.
     */
    fun observeUserInfo() {
        ServiceHub.getService(IUserService::class.java)?.observeCurrentUserInfo(context as ProfileEditActivity) {
            updateVerifyView(it)
        }
    }

    /**
     * A null user info leaves the views as they are. Status 1 shows the verified icon and label,
     * progress "· 1/1", and disables the row. Any other status shows the unverified icon and label
     * with progress "· 0/1" in a different colour.
     */
    private fun updateVerifyView(userInfo: GirgirUser.UserInfo?) {
        userInfo?.let {
            // status 1: identity verified
            if (userInfo.identificationStatus == 1) {
                findViewById<ImageView>(R.id.iv_verify).setImageResource(R.drawable.ico_identify_new)
                findViewById<TextView>(R.id.tv_verify).setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.getAppContext(),
                        R.color.text_39_30d3a9
                    )
                )
                findViewById<TextView>(R.id.tv_verify).text =
                    context.getString(R.string.me_verified)
                findViewById<TextView>(R.id.tv_progress_verifiction).text = "· 1/1"
                findViewById<TextView>(R.id.tv_progress_verifiction).setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.getAppContext(),
                        R.color.text_36_bfc1cb
                    )
                )
                // Disabled so that tapping a verified row does not start identification again.
                findViewById<FrameLayout>(R.id.fl_verify).isEnabled = false
            } else {
                findViewById<ImageView>(R.id.iv_verify).setImageResource(R.drawable.ico_identify_new_un)
                findViewById<TextView>(R.id.tv_verify).setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.getAppContext(),
                        R.color.text_36_bfc1cb
                    )
                )
                findViewById<TextView>(R.id.tv_verify).text = context.getString(R.string.me_verify)
                findViewById<TextView>(R.id.tv_progress_verifiction).text = "· 0/1"
                findViewById<TextView>(R.id.tv_progress_verifiction).setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.getAppContext(),
                        R.color.text_32_ff7000
                    )
                )
            }
        }
    }
}
