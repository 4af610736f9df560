/*
 * Shows one user's profile, picked by the uid extra, and keeps it current. onCreate wires the
 * buttons and subscribes to Sly events. refreshProfile asks UserRepository for the full info, and
 * showUserInfo fills the views on the main thread and stores the info in userInfo. Follow, chat
 * and dynamics act on userId, and the event handlers reload or redraw when a change for that uid
 * arrives. onDestroy unsubscribes, and a uid of 0 ends onCreate before any request.
 */
package com.dorvarex.girgir.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import axis.ServiceHub
import com.bumptech.glide.Glide
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUpdateHeaderService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.RelationRepository
import com.dorvarex.girgir.repository.UserRepository
import auth.IdGenerator
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirUser
import log.LogUtil
import profileevent.CivilizationHolder
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import userinfo.ChannelServiceImpl

/**
 * A user's profile page (URI PROFILE_TARGET): avatar, name, age, id, about me, interests,
 * personalities and basic infos from the user's info on the server; follow and chat for other
 * users, edit for the current user; the entry to the user's dynamics.
 */
class ProfileActivity : BaseActivity() {

    companion object {
        private const val TAG = "ProfileActivity"
        const val KEY_UID = "uid"
        const val KEY_FROM = "from"
        const val KEY_CHAT_FROM = "chatFrom"
        const val KEY_EXTRA_MESSAGE = "extraMessage"

        /**
         * Builds the profile intent, and null optional numbers get defaults: sid, target and
         * realAnchorUid become 0, playType and roomType become 1, and isFromHome becomes false. A
         * null recommendUidList is put as a null array.
         */
        fun start(
            fromCtx: Context?,
            uid: Long,
            from: String?,
            chatFrom: String?,
            roleType: String?,
            targetRoleType: String?,
            sid: Long?,
            extraMessage: String,
            playType: Int?,
            target: Long?,
            realAnchorUid: Long?,
            roomType: Int?,
            recommendUidList: List<Long>?,
            isFromHome: Boolean?
        ) {
            // A null context falls back to the application context, which is not an Activity, so
            // the NEW_TASK flag below is added; Android requires that flag when an activity is
            // started from a non-Activity context.
            val context = fromCtx ?: AppContextHolder.getAppContext()
            val intent = Intent(context, ProfileActivity::class.java)
                .putExtra(KEY_UID, uid)
                .putExtra(KEY_FROM, from)
                .putExtra(KEY_CHAT_FROM, chatFrom)
                .putExtra("roleType", roleType)
                .putExtra("targetRoleType", targetRoleType)
                .putExtra("sid", sid ?: 0L)
                .putExtra(KEY_EXTRA_MESSAGE, extraMessage)
                .putExtra("playType", playType ?: 1)
                .putExtra("target", target ?: 0L)
                .putExtra("realAnchorUid", realAnchorUid ?: 0L)
                .putExtra("roomType", roomType ?: 1)
                .putExtra("recommendUidList", recommendUidList?.toLongArray())
                .putExtra("isFromHome", isFromHome ?: false)
            if (fromCtx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    var userId = 0L
        private set
    /**
     * Stays null until a load or a pushed update arrives, so networkConnect retries only pages
     * that never loaded.
     */
    var userInfo: GirgirUser.UserInfo? = null
        private set
    var dynamicLayout: View? = null
        private set

    /**
     * True only for a nonzero uid equal to the signed-in uid, so a page with uid 0 is never
     * treated as self even if currentUid is also 0.
     */
    private val isSelf get() = userId != 0L && userId == IdGenerator.currentUid()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        userId = intent.getLongExtra(KEY_UID, 0L)
        dynamicLayout = findViewById(R.id.ll_dynamic)
        // Registers the MessageBinding handlers below; onDestroy removes the subscription.
        Sly.subscribe(this)

        val finish = UserInfoFinishAction(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val refresh = SetClickListenerRefreshAction(this)
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener { refresh() }
        findViewById<TextView>(R.id.tv_chat).setOnClickListener {
            SendGiftAndImHiidoAction()
            ServiceHub.getService(IUriService::class.java)
                ?.handlerUriDirect(this, String.format(GirgirUriConstant.IM_CHAT.value, userId))
        }
        findViewById<TextView>(R.id.tv_follow).setOnClickListener { follow() }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            ServiceHub.getService(IPersonalService::class.java)?.showUserDialog(this, "1", "profile", "0")
        }
        // Without a uid there is nothing to ask for, so refreshProfile is never called for such a
        // page.
        if (userId == 0L) {
            LogUtil.info(TAG, "no uid, closing")
            finish()
            return
        }
        refreshProfile()
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unsubscribe(this)
    }

    /** Asks the server for the user's full info and shows it; a failure shows the refresh view. */
    fun refreshProfile() {
        findViewById<TextView>(R.id.tv_refresh).visibility = View.GONE
        // Both branches post their view work with runOnUiThread, so views are touched on the main
        // thread whatever thread the repository answers on.
        UserRepository.getUserInfo2(userId, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {
                runOnUiThread {
                    // A late answer for a closing page is dropped instead of being drawn into dead
                    // views.
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    showUserInfo(data)
                    // The avatar action runs only on the signed-in user's own profile, after the
                    // info is shown.
                    if (isSelf) ChangeAvatarDataLoadedAction(this@ProfileActivity)()
                }
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info(TAG, "getUserInfo $userId failed $code $msg")
                // Only a failure reveals the refresh view; a retry through refreshProfile hides it
                // again first.
                runOnUiThread { findViewById<TextView>(R.id.tv_refresh).visibility = View.VISIBLE }
            }
        }, IUserService.DataType.ALL_INFO, 0)
        // This is called at once, not after the answer, so the dynamics entry shows even when the
        // info request fails.
        loadDynamicInfo(userId)
    }

    private fun showUserInfo(info: GirgirUser.UserInfo) {
        userInfo = info
        if (info.avatarUrl.isNotEmpty()) {
            Glide.with(this).load(info.avatarUrl).into(findViewById<ImageView>(R.id.iv_avatar))
        }
        findViewById<TextView>(R.id.tv_nickname).text = info.nickName
        findViewById<TextView>(R.id.tv_age).text = info.age.toString()
        // Gender 0 gets the female badge; every other value gets the male one.
        findViewById<TextView>(R.id.tv_age).setBackgroundResource(if (info.gender == 0) R.drawable.bg_sex_female else R.drawable.bg_sex_male)
        findViewById<TextView>(R.id.tv_id).text = getString(R.string.profile_id_format, info.uid)
        findViewById<TextView>(R.id.tv_about_me).text = info.aboutMe
        // Descriptions are joined by a middle dot, so the interests Music and Travel show as Music
        // · Travel, and none gives an empty text.
        findViewById<TextView>(R.id.tv_interests).text = info.interests.joinToString(" · ") { it.interestDesc }
        findViewById<TextView>(R.id.tv_personalities).text = info.personalities.joinToString(" · ") { it.personalityDesc }
        showBasicInfo(info)
        val self = isSelf
        // Exactly one row is visible: follow and chat for other users, edit for the signed-in
        // user.
        findViewById<View>(R.id.ll_other_actions).visibility = if (self) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ll_self_actions).visibility = if (self) View.VISIBLE else View.GONE
    }

    private fun showBasicInfo(info: GirgirUser.UserInfo) {
        val container = findViewById<LinearLayout>(R.id.ll_basic_info)
        // The container is cleared first, so each reload or pushed update rebuilds the rows
        // instead of appending duplicates.
        container.removeAllViews()
        // There is one row per enum item in declaration order, written as Title: value. A row is
        // skipped when its value is empty, and items not listed in the when get an empty value.
        BasicInfoItem.values().forEach { item ->
            val value = when (item) {
                // A height or weight of zero or less counts as unknown and is left out; a height
                // of 170 becomes 170cm.
                BasicInfoItem.HEIGHT -> if (info.height > 0) "${info.height}cm" else ""
                BasicInfoItem.WEIGHT -> if (info.weight > 0) "${info.weight}kg" else ""
                BasicInfoItem.PROFESSION -> info.occupation?.occupationDesc ?: ""
                BasicInfoItem.INCOME -> info.income
                // Empty parts are dropped before joining, so province A with no city shows A, and
                // two empty parts hide the row.
                BasicInfoItem.LIVE -> listOf(info.province, info.city).filter { it.isNotEmpty() }.joinToString(" ")
                BasicInfoItem.ID -> info.uid.toString()
                else -> ""
            }
            if (value.isNotEmpty()) {
                container.addView(TextView(this).apply { text = "${getString(item.title)}: $value" })
            }
        }
    }

    private fun follow() {
        // The Int of the answer is not inspected: any success marks the button as followed, and a
        // failure is only logged and leaves the button unchanged.
        RelationRepository.operate(userId, RelationRepository.OP_FOLLOW, object : IDataCallback<Int> {
            override fun onDataLoaded(data: Int) {
                runOnUiThread { findViewById<TextView>(R.id.tv_follow).setText(R.string.profile_followed) }
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info(TAG, "follow $userId failed $code $msg")
            }
        })
    }

    /** Offers to replace the current user's avatar when it did not pass the audit. */
    fun changeAvatar() {
        ServiceHub.getService(IUpdateHeaderService::class.java)
            ?.showUpdateHeaderFragment(IUpdateHeaderService.SourceType.PROFILE, this)
    }

    /** Shows the entry to the user's dynamics. */
    fun loadDynamicInfo(userId: Long) {
        // Uses the parameter, not the field. The nickname is read at tap time, so it is the latest
        // info shown, or empty if none has loaded.
        dynamicLayout?.visibility = View.VISIBLE
        dynamicLayout?.setOnClickListener {
            // The target class is named by a string, so the compiler does not check that it
            // exists.
            startActivity(Intent().setClassName(this, "com.dorvarex.girgir.dynamic.DynamicProfileListActivity")
                .putExtra("uid", userId).putExtra("nickName", userInfo?.nickName ?: ""))
        }
    }

    @MessageBinding
    fun onProfileItemChangeEvent(event: CivilizationHolder) {
        // Only a change for the shown uid reloads the page, with a full server request.
        if (event.uid == userId) refreshProfile()
    }

    @MessageBinding
    fun networkConnect(event: NetworkConnectEvent) {
        // Reloads only when the network is back and no info has been shown yet; a loaded page is
        // left as is.
        if (event.isConnected && userInfo == null) refreshProfile()
    }

    @MessageBinding
    fun onUserInfoUpdateEvent(event: ChannelServiceImpl) {
        // Draws the pushed info directly with no server request, and showUserInfo also replaces
        // userInfo with it.
        if (event.userInfo.uid == userId) runOnUiThread { showUserInfo(event.userInfo) }
    }
}
