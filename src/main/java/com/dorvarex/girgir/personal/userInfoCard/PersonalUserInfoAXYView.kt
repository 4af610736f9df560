/*
 * A card view for the signed-in user's own profile screen. It shows the avatar and its audit
 * state, name, age and gender badge, location, tags, and three relationship counters that each
 * open RelationShipActivity. The init block inflates the layout and wires the clicks. Content
 * arrives through the two IPersonalUserInfoView methods. updateRelationData also keeps two per-uid
 * entries in the AppStorage config store: the last follower count and a flag that keeps the
 * followers dot visible. Several handlers cast the view's context to Activity or FragmentActivity,
 * so the card must be hosted directly in an activity.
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.axis.AxisServices
import auth.IdGenerator
import avatar.AvatarStatus
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.setClickListener
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.hiidostatis.defs.obj.Property
import com.yy.spf.proto.nano.SpfRelationshipchain.QueryRelationshipStatisticsInfoResp
import tv.athena.util.AppContextHolder
import storage.AppStorage

class PersonalUserInfoAXYView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IPersonalUserInfoView {
    init {
        // Attaching to this (third argument true) puts the layout's children inside this
        // FrameLayout, which is why every later findViewById is called on the card itself.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_userinfo_axy, this, true)
        findViewById<LinearLayout>(R.id.ll_friends).setOnClickListener { onFriendsClick(context, it) }
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener { onFollowingClick(context, it) }
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener { onFollowersClick(context, it) }

        findViewById<ConstraintLayout>(R.id.cl_to_profile).setClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "1")
            // Always opens the profile of IdGenerator.getUid(), not of the user last passed to
            // updateUserInfo; the cast throws if the context is not an Activity.
            AxisServices.getService(IUserService::class.java)?.toProfile(IdGenerator.getUid(), fromCtx = context as Activity)
        }
        findViewById<TextView>(R.id.tv_guide_profile).setClickListener {
            AxisServices.getService(IPersonalService::class.java)?.showUserDialog(context as Activity)
        }
        if (context is FragmentActivity) {
            // The observer is bound to the activity's lifecycle. In any other context the
            // edit-profile hint keeps its layout default, without the red-bag icon.
            AxisServices.getService(ItaskCenter::class.java)?.hasUserInformationTask()?.observe(context as LifecycleOwner, Observer { hasGiftPacket ->
                updateGuideProfile(hasGiftPacket)
            })
        }
    }


    /**
     * cur is the audit status captured when updateUserInfo set this listener, so a later status
     * change only takes effect after the next updateUserInfo call.
     */
    private fun onAvatarClick(cur: Int, userInfo: UserInfo, view: View) {
        with(context ?: return) {
            if (cur == AvatarStatus.STATUS_PASS) {
                ImageDetailDialog.createWithUrl(userInfo.avatarUrl, true).show(this)
            } else {
                // This branch casts to FragmentActivity, unlike the Activity cast used for the
                // same dialog in init.
                AxisServices.getService(IPersonalService::class.java)?.showUserDialog(context as FragmentActivity, "9", "avatar", "4")
                AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0002")
            }
        }
    }

    /**
     * Both branches set the same text; only the trailing drawable changes.
     */
    private fun updateGuideProfile(hasGiftPacket: Boolean) {
        if (hasGiftPacket) {
            findViewById<TextView>(R.id.tv_guide_profile).apply {
                setText(R.string.text_edit_profile)
                val photoPkg = resources.getDrawable(R.drawable.personal_ic_task_red_bag)
                // setCompoundDrawables draws the drawable with its existing bounds, so they are
                // set from its minimum size here; without bounds it would not appear.
                photoPkg.setBounds(0, 0, photoPkg.minimumWidth, photoPkg.minimumHeight)
                compoundDrawablePadding = ScreenUtils.dip2px(5)
                setCompoundDrawables(null, null, photoPkg, null)
            }
        } else {
            findViewById<TextView>(R.id.tv_guide_profile).apply {
                setText(R.string.text_edit_profile)
                // Passing nulls removes any icon added by an earlier true value.
                setCompoundDrawables(null, null, null, null)
            }

        }
    }

    private fun onFollowingClick(context: Context, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "3")
        // The third argument differs per counter: following passes 1, friends 3, followers 2. The
        // event's last field is likewise 3, 2 and 4, with 1 used for the profile click.
        RelationShipActivity.start(context as Activity, 1, 1)
    }

    private fun onFriendsClick(context: Context, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "2")
        RelationShipActivity.start(context as Activity, 1, 3)
    }

    private fun onFollowersClick(context: Context, view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "4")
        RelationShipActivity.start(context as Activity, 1, 2)
        // Hiding the dot and clearing the flag keeps it hidden on later refreshes until the
        // follower count rises above the stored value again.
        findViewById<View>(R.id.view_followers_tips).visibility = View.GONE
        AppStorage.getConfigStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.getUid(), false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Sends the same exposure event as updateUserInfo whenever the card is attached while the
        // avatar tip is visible, so each re-attach reports once more.
        findViewById<TextView>(R.id.tv_head_triangle_tips)?.let {
            if (it.visibility == View.VISIBLE) {
                val pro = Property().apply {
                    putString("key3", "4")
                }
                AxisServices.getService(IHiido::class.java)?.sendEvent("21201", "0001", pro)
            }
        }
    }

    override fun updateRelationData(resp: QueryRelationshipStatisticsInfoResp?) {
        // With a null response, all three counters show "0". The typeface and the stored follower
        // state are left untouched.
        resp ?: let {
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
        // Last stored follower count for this uid; 0 when nothing is stored or the store is
        // unavailable.
        val oldNums = AppStorage.getConfigStore()?.getLong("PREF_FOLLOWERS_NUMS_" + IdGenerator.getUid(), 0L) ?: 0L
        // Example: stored 5, new 7 shows the dot, sets the flag and stores 7. A later refresh at 7
        // still shows the dot because the flag stays true until the followers counter is tapped.
        // This method only ever makes the dot visible.
        if (AppStorage.getConfigStore()?.getBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.getUid(), false) == true
                || resp.relationshipStatisticsInfo.singlePassiveNum > oldNums) {
            findViewById<View>(R.id.view_followers_tips).visibility = View.VISIBLE
            AppStorage.getConfigStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + IdGenerator.getUid(), true)
        }
        // The count is written whenever it changes, including drops. A fall from 7 to 4 stores 4,
        // so growth is then measured from 4.
        if (resp.relationshipStatisticsInfo.singlePassiveNum != oldNums) {
            AppStorage.getConfigStore()?.putLong("PREF_FOLLOWERS_NUMS_" + IdGenerator.getUid(), resp.relationshipStatisticsInfo.singlePassiveNum)
        }
    }

    override fun updateUserInfo(user: UserInfo) {
        findViewById<AvatarView>(R.id.personal_civ_avatar).apply {
            // Uses the first frame's URL, or an empty string when the user has no frames.
            updateAvatarAndFrameUrl(user.avatarUrl, user.avatarFrames.let {
                if (it.isNullOrEmpty()) "" else {
                    it[0]?.frameUrl
                }
            })
        }
        // Audit indicators and the avatar click listener apply only when the shown user is the
        // signed-in user. cur comes from the current user service and falls back to STATUS_PASS
        // when the service or user is missing.
        if (IdGenerator.getUid() == user.uid) {
            val cur = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus ?: AvatarStatus.STATUS_PASS
            // Reads the audit entry stored under key 0 in the status map.
            val isError = user.profileItemsAuditStatuMap?.get(0)?.status == AvatarStatus.STATUS_FAIL
            findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(cur == AvatarStatus.STATUS_PASS, isError)
            findViewById<View>(R.id.view_head_triangle_arrow)?.let {
                // The 510008 event fires only when the arrow goes from GONE to visible, so
                // repeated updates while it is already shown do not resend it.
                if (it.visibility == View.GONE && cur != AvatarStatus.STATUS_PASS) {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("510008", "0001")
                }
                it.visibility = if (cur == AvatarStatus.STATUS_PASS) View.GONE else View.VISIBLE
            }

            findViewById<TextView>(R.id.tv_head_triangle_tips)?.visibility = if (cur == AvatarStatus.STATUS_PASS) View.GONE else View.VISIBLE
            if (cur != AvatarStatus.STATUS_PASS) {
                findViewById<AvatarView>(R.id.personal_civ_avatar)?.setCheckUnPassReplaceIcon()
                // Unlike the arrow event, this exposure event is sent on every update while the
                // avatar is not passed.
                val pro = Property().apply {
                    putString("key3", "4")
                }
                AxisServices.getService(IHiido::class.java)?.sendEvent("21201", "0001", pro)
            }
            findViewById<AvatarView>(R.id.personal_civ_avatar).apply {
                setOnClickListener { this@PersonalUserInfoAXYView.onAvatarClick(cur, user, it) }
            }
        }
        findViewById<TextView>(R.id.tv_name).text = user.nickName
        // Any non-null vipLevelInfo selects the highlighted name color, whatever its contents.
        findViewById<TextView>(R.id.tv_name).setTextColor(if (user.vipLevelInfo != null) {
            ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.text_76_ff3434)
        } else {
            ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.text_0_1d1d1d)
        })
        // The age badge shows the whole years since user.birthday as computed by
        // DateUtils.yearsSince.
        findViewById<TextView>(R.id.tv_age).text = DateUtils.yearsSince(user.birthday).toString()
        // Only gender 0 gets the female icon and background; every other value gets the male ones.
        if (user.gender == 0) {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_female, 0, 0, 0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_female)

        } else {
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_male, 0, 0, 0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_male)
        }
        findViewById<TextView>(R.id.tv_location).text = user.province.let {
            // An empty province shows the no-location string instead of a blank field.
            if (it.isEmpty()) context.getString(R.string.home_city_nogps) else it
        }
        // Identified users only get the recommend tag
        var tagList: List<UserTagsView.TagType>? = if (user.identificationStatus == 1) {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND)
        } else {
            listOf(UserTagsView.TagType.TYPE_RECOMMEND, UserTagsView.TagType.TYPE_IDENTIFY)
        }
        // The tags are drawn from the user's data, with a top margin and capped at one line.
        findViewById<UserTagsView>(R.id.personal_user_tags).updateData(
            UserTagsView.TagUIModel.of(user),
            haveTopMargin = true,
            tagTypes = tagList,
            maxLines = 1)
    }
}
