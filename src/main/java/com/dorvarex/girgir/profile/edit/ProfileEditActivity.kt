/*
 * Shows the signed-in user's info as IUserService delivers it and lets the user edit it. The
 * nickname is checked and saved here, while interests and personalities open their own editors.
 * saveNickname sets the new name on the current user info, sends it through the view model, and
 * puts the old name back if the server refuses. The view model also loads the personal data
 * mission info when the page opens.
 */
package com.dorvarex.girgir.profile.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import axis.ServiceHub
import com.bumptech.glide.Glide
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.edit.widget.ProfileEditAudioSig
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser

/**
 * The current user's profile editor (URI PROFILE_EDITOR): nickname, interests, personalities, the
 * voice signature (its record entry opens the voice card) and the real-person verification, whose
 * reward the personal data mission info (loadPersonalDataMissionInfo) tells. Each edit goes to the
 * server through ProfileEditViewModel.saveUserInfo2.
 */
class ProfileEditActivity : BaseActivity() {

    companion object {
        /** As at registration (ConfirmInfoActivity). */
        const val NICKNAME_MAX_LENGTH = 10

        const val KEY_HIIDO_TYPE = "hiidoStaticType"
        const val KEY_FROM = "from"
        const val KEY_SCROLL_TYPE = "scrollType"

        /**
         * All three extras are always put, so from arrives as an empty string rather than missing.
         * The "2" fallback in onCreate applies only when the extra is absent, while hiidoKey3 also
         * maps an empty value to 2.
         */
        fun start(activity: Activity, hiidoStaticType: String = "", from: String = "", scrollType: String = "") {
            activity.startActivity(Intent(activity, ProfileEditActivity::class.java)
                .putExtra(KEY_HIIDO_TYPE, hiidoStaticType)
                .putExtra(KEY_FROM, from)
                .putExtra(KEY_SCROLL_TYPE, scrollType))
        }

        /** The string of the reason [nickName] is refused, or null when it may be saved. */
        fun checkNickname(nickName: String): Int? = when {
            // Blank covers both empty and all spaces. saveNickname trims before this check, so a
            // trimmed name of 10 chars passes and one of 11 is refused.
            nickName.isBlank() -> R.string.profile_nickname_empty
            nickName.length > NICKNAME_MAX_LENGTH -> R.string.profile_nickname_too_long
            else -> null
        }
    }

    private lateinit var viewModel: ProfileEditViewModel

    private val hiidoKey3 get() = intent.getStringExtra(KEY_HIIDO_TYPE)?.takeIf { it.isNotEmpty() } ?: "2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity_edit)
        viewModel = ViewModelProvider(this).get(ProfileEditViewModel::class.java)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save_nickname).setOnClickListener {
            saveNickname(findViewById<EditText>(R.id.et_nickname).text.toString().trim())
        }
        val from = intent.getStringExtra(KEY_FROM) ?: "2"
        findViewById<TextView>(R.id.tv_interests).setOnClickListener {
            ProfileInterestEditActivity.start(this, false, from)
        }
        findViewById<TextView>(R.id.tv_personalities).setOnClickListener {
            ProfilePersonalitiesEditActivity.start(this, false, from)
        }
        // Nothing is observed when no IUserService is registered; otherwise every info the
        // observer receives redraws the page.
        ServiceHub.getService(IUserService::class.java)?.observeCurrentUserInfo(this) { showUserInfo(it) }
        viewModel.loadPersonalDataMissionInfo()
    }

    private fun showUserInfo(info: GirgirUser.UserInfo) {
        if (info.avatarUrl.isNotEmpty()) {
            Glide.with(this).load(info.avatarUrl).into(findViewById<ImageView>(R.id.iv_avatar))
        }
        val nickname = findViewById<EditText>(R.id.et_nickname)
        // A field that has focus keeps the typed text; only an unfocused field is overwritten with
        // the delivered name.
        if (!nickname.hasFocus()) nickname.setText(info.nickName)
        findViewById<TextView>(R.id.tv_interests_value).text = info.interests.joinToString(" · ") { it.interestDesc }
        findViewById<TextView>(R.id.tv_personalities_value).text = info.personalities.joinToString(" · ") { it.personalityDesc }
        findViewById<ProfileEditAudioSig>(R.id.profile_edit_audio_sig).updateAudio(info.voiceCards)
    }

    /** A refused nickname only shows why; an accepted one is sent with the current user info. */
    fun saveNickname(nickName: String) {
        checkNickname(nickName)?.let {
            ToastUtil2.show(it)
            return
        }
        // Nothing is sent when there is no current info, or when the name is unchanged.
        val info = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo() ?: return
        if (info.nickName == nickName) return
        val old = info.nickName
        // The request carries no info object, so the name is set on the current info beforehand,
        // and the failure branch writes old back onto that same object.
        info.nickName = nickName
        viewModel.saveUserInfo2("1", hiidoKey3, ProfileEditViewModel.nickNameKey, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                info.nickName = old
                // The views are touched on the main thread: the field shows the old name again,
                // and an empty message gives no toast.
                runOnUiThread {
                    findViewById<EditText>(R.id.et_nickname).setText(old)
                    if (msg.isNotEmpty()) ToastUtil2.show(msg)
                }
            }
        })
    }
}
