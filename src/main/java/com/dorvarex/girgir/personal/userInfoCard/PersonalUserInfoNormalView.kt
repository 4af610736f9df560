/*
 * Shows the signed-in user's profile header card: avatar with its audit state, nickname, age and
 * gender badge, tags, and the friend, following and follower counts, all inflated from one layout
 * into this FrameLayout. The host pushes data in through the IPersonalUserInfoView overrides
 * updateUserInfo and updateRelationData. Each tap on a count or on the header sends an IHiido
 * event, then opens RelationShipActivity, the profile, or a service dialog. A followers dot
 * depends on two AppStorage entries per uid: a pending flag and the last seen follower count.
 * updateRelationData sets them and onFollowersClick clears the flag.
 */
package com.dorvarex.girgir.personal.userInfoCard

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.yearsSince
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.hiidostatis.defs.obj.Property
import com.yy.spf.proto.nano.SpfRelationshipchain
import app.axis.AxisServices
import app.url.ChannelType2
import auth.IdGenerator
import tv.athena.util.AppContextHolder
import storage.AppStorage

class PersonalUserInfoNormalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IPersonalUserInfoView {

    init {
        // attachToRoot is true, so the layout's children sit directly under this view and every
        // later findViewById searches that tree.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_userinfo, this, true)
        findViewById<LinearLayout>(R.id.ll_friends).setOnClickListener { onFriendsClick(context, it) }
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener { onFollowingClick(context, it) }
        findViewById<RelativeLayout>(R.id.ll_followers).setOnClickListener { onFollowersClick(context, this, it) }
        findViewById<ConstraintLayout>(R.id.cl_to_profile).setOnClickListener { openEditProfile(context, it) }
        findViewById<TextView>(R.id.tv_guide_profile).onClick {
            // The cast throws unless the view's context is an Activity; every click handler below
            // relies on the same cast.
            AxisServices.getService(IPersonalService::class.java)?.showUserDialog(context as Activity)
        }
        // observe needs a LifecycleOwner, and the observer is removed when the activity is
        // destroyed. In any other context the guide text keeps the layout's default look.
        if (context is FragmentActivity) {
            AxisServices.getService(ItaskCenter::class.java)?.hasUserInformationTask()?.observe(context) {
                updateProfileGuide(this, it)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The same 21201 event with key3=4 is sent each time the view attaches while the tips text
        // is visible.
        findViewById<TextView>(R.id.tv_head_triangle_tips)?.let {
            if (it.isVisible) {
                val property = Property()
                property.putString("key3", "4")
                AxisServices.getService(IHiido::class.java)?.sendEvent("21201", "0001", property)
            }
        }
    }

    /**
     * Both branches set the same text. Only the trailing red-bag drawable differs: it is added
     * when b is true and cleared when b is false.
     */
    private fun updateProfileGuide(view: PersonalUserInfoNormalView, b: Boolean) {
        if (b) {
            view.findViewById<TextView>(R.id.tv_guide_profile).apply {
                setText(R.string.text_edit_profile)
                val drawable = view.resources.getDrawable(R.drawable.personal_ic_task_red_bag)
                // setCompoundDrawables draws a drawable within its own bounds, so without this the
                // icon would have empty bounds and show nothing.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                compoundDrawablePadding = ScreenUtils.dip2px(5)
                setCompoundDrawables(null, null, drawable, null)
            }
        } else {
            view.findViewById<TextView>(R.id.tv_guide_profile).apply {
                setText(R.string.text_edit_profile)
                setCompoundDrawables(null, null, null, null)
            }
        }
    }

    private fun openEditProfile(context: Context, it: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "1")
        // This always opens the current uid's profile, whichever user the card is showing.
        AxisServices.getService(IUserService::class.java)?.toProfile(IdGenerator.currentUid(), fromCtx = context as Activity)
    }

    private fun onFollowersClick(context: Context, parent: PersonalUserInfoNormalView, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "4")
        RelationShipActivity.start(context as Activity, 1, 2)
        // Hiding the dot and storing false for the pending flag means the next updateRelationData
        // shows the dot again only if the follower count rises above the stored count.
        parent.findViewById<View>(R.id.view_followers_tips).isGone = true
        AppStorage.default()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_${IdGenerator.currentUid()}", false)
    }

    private fun onFriendsClick(context: Context, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "2")
        RelationShipActivity.start(context as Activity, 1, 3)
    }

    /**
     * A null response only resets the three counters to "0". It leaves the typeface, the followers
     * dot and the stored values unchanged.
     */
    override fun updateRelationData(resp: SpfRelationshipchain.QueryRelationshipStatisticsInfoResp?) {
        if (resp == null) {
            findViewById<TextView>(R.id.tv_friends).text = "0"
            findViewById<TextView>(R.id.tv_following).text = "0"
            findViewById<TextView>(R.id.tv_followers).text = "0"
            return
        }
        findViewById<TextView>(R.id.tv_friends)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_following)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_followers)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_friends).text = resp.relationshipStatisticsInfo.duplexRelationshipNum.toString()
        findViewById<TextView>(R.id.tv_following).text = resp.relationshipStatisticsInfo.singleActiceNum.toString()
        findViewById<TextView>(R.id.tv_followers).text = resp.relationshipStatisticsInfo.singlePassiveNum.toString()
        // A missing entry reads as 0, so the first response with any followers shows the dot. For
        // example, stored 10 and received 12 gives 12 > 10, so the dot shows and the flag is
        // stored as true.
        val lastPassiveNum = AppStorage.default()?.getLong("PREF_FOLLOWERS_NUMS_${IdGenerator.currentUid()}", 0L) ?: 0L
        // Keep the new-followers dot while it is pending, or show it when the follower count grew
        if ((AppStorage.default()?.getBoolean("PREF_FOLLOWERS_SHOW_TIPS_${IdGenerator.currentUid()}", false) ?: false) || resp.relationshipStatisticsInfo.singlePassiveNum > lastPassiveNum) {
            findViewById<View>(R.id.view_followers_tips).isVisible = true
            AppStorage.default()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_${IdGenerator.currentUid()}", true)
        }
        // The count is stored even when it falls. For example, a drop from 12 to 8 stores 8
        // without showing the dot, and a later rise to 9 shows it again.
        if (resp.relationshipStatisticsInfo.singlePassiveNum != lastPassiveNum) {
            AppStorage.default()?.putLong("PREF_FOLLOWERS_NUMS_${IdGenerator.currentUid()}", resp.relationshipStatisticsInfo.singlePassiveNum)
        }
    }

    override fun updateUserInfo(user: GirgirUser.UserInfo) {
        // The frame URL is "" when the frame list is null or empty; otherwise it is the first
        // element's frameUrl, which is null if that element is null.
        findViewById<AvatarView>(R.id.personal_civ_avatar).updateAvatarAndFrameUrl(user.avatarUrl, user.avatarFrames.let { if (it.isNullOrEmpty()) "" else it[0]?.frameUrl })
        // The audit state, the tips and the avatar click listener are only handled on the current
        // user's own card.
        if (IdGenerator.currentUid() == user.uid) {
            // If the user service or its current user info is unavailable, the status falls back
            // to getFirstType(), which hides the arrow and the tips.
            var avatarStatus = ChannelType2.getFirstType()
            AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.run {
                avatarStatus = this.avatarStatus
            }
            // Entry 0 of the audit map counts as unpassed when its status equals getSecondType().
            // A null map or a missing entry gives false.
            val avatarCheckUnPass = user.profileItemsAuditStatuMap?.get(0)?.let {
                it.status == ChannelType2.getSecondType()
            } ?: false
            findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(
                avatarStatus == ChannelType2.getFirstType(),
                avatarCheckUnPass
            )
            // Event 510008/0001 fires only when the arrow is gone before this call and is about to
            // be shown by the line below, so repeated calls with the same status send it once.
            if (findViewById<View>(R.id.view_head_triangle_arrow)?.isGone == true) {
                if (avatarStatus != ChannelType2.getFirstType()) {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0001")
                }
            }
            findViewById<View>(R.id.view_head_triangle_arrow)?.isGone = avatarStatus == ChannelType2.getFirstType()
            findViewById<TextView>(R.id.tv_head_triangle_tips)?.isVisible =
                avatarStatus != ChannelType2.getFirstType()
            if (avatarStatus != ChannelType2.getFirstType()) {
                findViewById<AvatarView>(R.id.personal_civ_avatar)?.setCheckUnPassReplaceIcon()
                val property = Property()
                property.putString("key3", "4")
                AxisServices.getService(IHiido::class.java)?.sendEvent("21201", "0001", property)
            }
            // The listener captures this call's avatarStatus and replaces any earlier listener, so
            // a tap reflects the latest update.
            findViewById<AvatarView>(R.id.personal_civ_avatar).setOnClickListener {
                onAvatarClick(this, avatarStatus, user, it)
            }
        }
        findViewById<TextView>(R.id.tv_name).text = user.nickName
        // Users with any vipLevelInfo get the text_76_ff3434 colour; all others get text_0_1d1d1d.
        findViewById<TextView>(R.id.tv_name).setTextColor(
            if (user.vipLevelInfo != null) ContextCompat.getColor(
                AppContextHolder.getApp(),
                R.color.text_76_ff3434
            ) else ContextCompat.getColor(AppContextHolder.getApp(), R.color.text_0_1d1d1d)
        )
        // The age shown is the number of years since the birthday, worked out by yearsSince.
        findViewById<TextView>(R.id.tv_age).text = user.birthday.yearsSince().toString()
        // Only gender 0 gets the female icon and background; every other value, including unknown
        // ones, falls to the male style.
        if (user.gender == 0) {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ico_female,
                0,
                0,
                0
            )
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_female)
        } else {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ico_male,
                0,
                0,
                0
            )
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_male)
        }
        // An identificationStatus of 1 shows only the recommend tag; any other value adds the
        // identify tag too. UserTagsView gets at most one line.
        val tags = if (1 == user.identificationStatus) {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND)
        } else {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND, UserTagsView.TagType.TYPE_IDENTIFY)
        }
        findViewById<UserTagsView>(R.id.personal_user_tags)
            .updateData(UserTagsView.TagUIModel.of(user), true, tagTypes = tags, maxLines = 1)
    }

    private fun onAvatarClick(
        view: PersonalUserInfoNormalView,
        checkStatus: Int,
        user: GirgirUser.UserInfo,
        v: View
    ) {
        // A status equal to getFirstType() opens the full avatar image. Any other status opens the
        // service dialog, which needs a FragmentActivity context, and sends event 510008/0002.
        view.context?.let { context ->
            if (checkStatus == ChannelType2.getFirstType()) {
                val imageDetailDialog =
                    ImageDetailDialog.createWithUrl(user.avatarUrl, true)
                imageDetailDialog.show(context)
            } else {
                AxisServices.getService(IPersonalService::class.java)?.showUserDialog(
                    context as FragmentActivity, "9", "avatar", "4"
                )
                AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0002")
            }
        }
    }

    /**
     * This matches onFriendsClick but sends event label "3" and passes 1 as RelationShipActivity's
     * last argument.
     */
    private fun onFollowingClick(context: Context, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "3")
        RelationShipActivity.start(context as Activity, 1, 1)
    }
}
