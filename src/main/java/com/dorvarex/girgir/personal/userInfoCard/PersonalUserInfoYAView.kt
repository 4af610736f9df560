/*
 * Renders the personal-center user card: a FrameLayout that inflates its own layout, wires click
 * listeners, and redraws itself when callers push data through updateUserInfo and
 * updateRelationData. All click handlers live in the companion object and receive the context or
 * card explicitly. The follower tips dot depends on two per-user values in AppStorage: the last
 * stored follower count and a show-tips flag. updateRelationData sets that flag and
 * onFollowersClick clears it. The guide text follows a task-center LiveData only when the host
 * context is a FragmentActivity.
 */
package com.dorvarex.girgir.personal.userInfoCard

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.axis.AxisServices
import app.url.ChannelType2
import auth.IdGenerator
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.hiidostatis.defs.obj.Property
import com.yy.spf.proto.nano.SpfRelationshipchain
import tv.athena.util.AppContextHolder
import storage.AppStorage

/**
 * @Desc: ya版本个人中心用户卡片
 */
class PersonalUserInfoYAView : FrameLayout, IPersonalUserInfoView {

    /**
     * Delegates to the two-argument constructor, so inflation and listener setup happen in one
     * place.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating with attachToRoot true makes the layout's views children of this card, which
        // is where every later findViewById lookup searches.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_userlnfo_ya, this, true)

        findViewById<LinearLayout>(R.id.ll_friends).setOnClickListener {
            onFriendsClick(context, it)
        }
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener {
            onFollowingClick(context, it)
        }
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener {
            // Passes the card itself so the handler can hide the follower tips dot on it.
            onFollowersClick(context, this, it)
        }

        findViewById<ConstraintLayout>(R.id.cl_to_profile).setOnClickListener {
            onProfileClick(context, it)
        }

        @Suppress("DEPRECATION")
        val guideProfileView = findViewById<TextView>(R.id.tv_guide_profile)
        guideProfileView.click {
            AxisServices.getService(IPersonalService::class.java)
                ?.showUserDialog(context as Activity)
        }
        // The observer is tied to the activity's lifecycle, so updates stop once it is destroyed;
        // for any other Context the guide text keeps its layout defaults.
        if (context is FragmentActivity) {
            AxisServices.getService(ItaskCenter::class.java)?.hasUserInformationTask()?.observe(context, Observer<Boolean> { b -> updateGuideProfileTip(this, b) })
        }
    }

    /**
     * If the head tips text is already visible when the card is attached, this sends the same
     * event that updateUserInfo sends when it shows the tips, so every reattachment reports it
     * again.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val view = findViewById<TextView>(R.id.tv_head_triangle_tips)
        if (view != null && view.visibility == VISIBLE) {
            val property = Property()
            property.putString("key3", "4")
            AxisServices.getService(IHiido::class.java)
                ?.sendEvent("21201", "0001", property)
        }
    }

    override fun updateRelationData(resp: SpfRelationshipchain.QueryRelationshipStatisticsInfoResp?) {
        // A null response resets the three counters to "0" and leaves the tips dot and stored
        // values untouched.
        if (resp == null) {
            findViewById<TextView>(R.id.tv_friends).text = "0"
            findViewById<TextView>(R.id.tv_following).text = "0"
            findViewById<TextView>(R.id.tv_followers).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_friends)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
            findViewById<TextView>(R.id.tv_following)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
            findViewById<TextView>(R.id.tv_followers)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
            findViewById<TextView>(R.id.tv_friends).text = "${resp.relationshipStatisticsInfo.duplexRelationshipNum}"
            findViewById<TextView>(R.id.tv_following).text = "${resp.relationshipStatisticsInfo.singleActiceNum}"
            findViewById<TextView>(R.id.tv_followers).text = "${resp.relationshipStatisticsInfo.singlePassiveNum}"

            // The keys end with the current uid, so each account keeps its own baseline; a missing
            // store or key reads as 0 and false.
            val prevNums: Long = AppStorage.getStore()?.getLong("PREF_FOLLOWERS_NUMS_" + IdGenerator.currentUid(), 0L) ?: 0L
            val isShowTips: Boolean = AppStorage.getStore()?.getBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.currentUid(), false) ?: false
            // The flag keeps the dot visible across refreshes until the followers list is opened.
            // Example: stored 10, new 12 shows the dot and sets the flag; a drop to 8 shows
            // nothing by itself. Nothing here hides the dot.
            if (isShowTips || resp.relationshipStatisticsInfo.singlePassiveNum.toLong() > prevNums) {
                // 展示tips，写入标记
                findViewById<View>(R.id.view_followers_tips).visibility = VISIBLE
                AppStorage.getStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.currentUid(), true)
            }

            // The baseline follows every change, up or down, so after a drop from 10 to 8 a later
            // count of 9 counts as a rise.
            if (resp.relationshipStatisticsInfo.singlePassiveNum.toLong() != prevNums) {
                // 写入粉丝数
                AppStorage.getStore()?.putLong("PREF_FOLLOWERS_NUMS_" + IdGenerator.currentUid(), resp.relationshipStatisticsInfo.singlePassiveNum.toLong())
            }
        }
    }

    override fun updateUserInfo(user: GirgirUser.UserInfo) {
        // 头像框地址
        var frameUrl: String? = ""
        // Only the first frame is used; with a null or empty list frameUrl keeps its initial
        // value, and a null first entry makes it null.
        if (user.avatarFrames != null && user.avatarFrames.isNotEmpty()) {
            frameUrl = user.avatarFrames[0]?.frameUrl
        }
        findViewById<AvatarView>(R.id.personal_civ_avatar).updateAvatarAndFrameUrl(
                user.avatarUrl,
                frameUrl)
        // Audit state, the arrow, the tips text and the avatar click listener are handled only
        // when the card shows the signed-in user; for anyone else no avatar listener is set here.
        if (IdGenerator.currentUid() == user.uid) {
            // The status comes from the current user in IUserService and falls back to FIRST_TYPE
            // if the service or its user info is missing. isUnder is read from the passed user's
            // audit map under key 0.
            val avatarStault = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus ?: ChannelType2.FIRST_TYPE
            val profileItemsAuditStatuMap = user.profileItemsAuditStatuMap
            val avatarStatus = profileItemsAuditStatuMap?.get(0)
            val isUnder: Boolean = (avatarStatus != null && avatarStatus.status == ChannelType2.SECOND_TYPE)
            findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(avatarStault == ChannelType2.FIRST_TYPE, isUnder)

            // This check must run before the arrow's visibility is set on the following lines, so
            // event 510008 is sent only when the arrow goes from GONE to shown.
            if (findViewById<View>(R.id.view_head_triangle_arrow)?.visibility == GONE && (avatarStault != ChannelType2.FIRST_TYPE)) {
                //头像小三角上报
                AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0001")
            }
            findViewById<View>(R.id.view_head_triangle_arrow)?.visibility = if (avatarStault == ChannelType2.FIRST_TYPE) GONE else VISIBLE
            findViewById<TextView>(R.id.tv_head_triangle_tips)?.visibility = if (avatarStault == ChannelType2.FIRST_TYPE) GONE else VISIBLE
            if (avatarStault != ChannelType2.FIRST_TYPE) {
                findViewById<AvatarView>(R.id.personal_civ_avatar)?.setCheckUnPassReplaceIcon()
                val property = Property()
                property.putString("key3", "4")
                AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("21201", "0001", property)
            }

            // The listener captures this call's status and user; the next updateUserInfo call
            // replaces it.
            findViewById<AvatarView>(R.id.personal_civ_avatar).setOnClickListener {
                onAvatarClick(this, avatarStault, user, it)
            }
        }

        findViewById<TextView>(R.id.tv_name).text = user.nickName
        // Only whether vipLevelInfo is non-null matters, not its contents.
        val color = if (user.vipLevelInfo != null) ContextCompat.getColor(AppContextHolder.appContext, R.color.text_76_ff3434)
        else ContextCompat.getColor(AppContextHolder.appContext, R.color.text_0_1d1d1d)
        findViewById<TextView>(R.id.tv_name).setTextColor(color)

        // age & gender
        findViewById<TextView>(R.id.tv_age).text = DateUtils.yearsSince(user.birthday).toString()
        // Gender 0 gets the female icon and background; every other value gets the male ones.
        if (0 == user.gender) {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_female, 0, 0, 0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_female)
        } else {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_male, 0, 0, 0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_male)
        }

        val identificationStatus = user.identificationStatus
        // Status 1 shows only the recommend tag type; any other value also requests the identify
        // tag type.
        val tags = if (1 == identificationStatus) {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND)
        } else {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND, UserTagsView.TagType.TYPE_IDENTIFY)
        }
        findViewById<UserTagsView>(R.id.personal_user_tags).updateData(
                UserTagsView.TagUIModel.of(user),
                true, tagTypes = tags, maxLines = 1)
    }

    companion object {

        /**
         * Both branches set the same text and differ only in the trailing drawable. setBounds is
         * needed because setCompoundDrawables draws the drawable at its current bounds and does
         * not size it.
         */
        private fun updateGuideProfileTip(view: PersonalUserInfoYAView, b: Boolean) {
            if (b) {
                view.findViewById<TextView>(R.id.tv_guide_profile).setText(R.string.text_edit_profile)
                val drawable = view.resources.getDrawable(R.drawable.personal_ic_task_red_bag)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                view.findViewById<TextView>(R.id.tv_guide_profile).compoundDrawablePadding = ScreenUtils.dip2px(5)
                view.findViewById<TextView>(R.id.tv_guide_profile).setCompoundDrawables(null, null, drawable, null)
            } else {
                view.findViewById<TextView>(R.id.tv_guide_profile).setText(R.string.text_edit_profile)
                view.findViewById<TextView>(R.id.tv_guide_profile).setCompoundDrawables(null, null, null, null)
            }
        }

        private fun onFriendsClick(context: Context, view: View) {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "2")
            // All three counters open RelationShipActivity with the same second argument and a
            // different third: 3 here, 1 for following, 2 for followers.
            RelationShipActivity.start(context as Activity, 1, 3)
        }

        private fun onFollowingClick(context: Context, view: View) {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "3")
            RelationShipActivity.start(context as Activity, 1, 1)
        }

        private fun onFollowersClick(context: Context, view: PersonalUserInfoYAView, v: View) {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "4")
            RelationShipActivity.start(context as Activity, 1, 2)
            // Hiding the dot and clearing the stored flag together keeps the next
            // updateRelationData from showing it again. The stored count is unchanged, so the dot
            // returns only after another rise.
            view.findViewById<View>(R.id.view_followers_tips).visibility = View.GONE
            AppStorage.getStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.currentUid(), false)
        }

        private fun onProfileClick(context: Context, view: View) {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "1")
            // Always opens the signed-in user's profile, whatever user the card is showing.
            AxisServices.getService(IUserService::class.java)?.toProfile(uid = IdGenerator.currentUid(), fromCtx = context as Activity)
        }

        private fun onAvatarClick(view: PersonalUserInfoYAView, avatarStault: Int, user: GirgirUser.UserInfo, v: View) {
            val activity = view.context
            // Status FIRST_TYPE opens the avatar in a full image dialog. Any other status shows
            // the personal user dialog and sends event 510008 with the same first argument as the
            // arrow report in updateUserInfo.
            if (activity != null) {
                if (avatarStault == ChannelType2.FIRST_TYPE) {
                    ImageDetailDialog.createWithUrl(user.avatarUrl, true).show(activity)
                } else {
                    AxisServices.getService(IPersonalService::class.java)?.showUserDialog(view.context as FragmentActivity, "9", "avatar", "4")
                    AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0002")
                }
            }
        }
    }
}
