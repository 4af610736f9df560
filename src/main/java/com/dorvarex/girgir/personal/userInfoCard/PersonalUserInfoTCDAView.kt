/*
 * Builds a profile info card from a layout and fills it from two inputs: user info through
 * updateUserInfo, and relationship counts through updateRelationData. The card also reacts on its
 * own: tapping the friends, following and followers rows opens RelationShipActivity and sends an
 * analytics event, and the task-center LiveData switches the red-bag icon on the guide text.
 * updateRelationData and the followers click listener share two per-uid keys in the AppStorage
 * config store. One key holds the last follower count and the other holds a show-tips flag, and
 * together they decide whether the followers dot is shown. For the signed-in user only,
 * updateUserInfo also shows the avatar audit state and chooses what an avatar tap does.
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
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.widget.UserTagsView
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.ImageDetailDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.hiidostatis.defs.obj.Property
import com.yy.spf.proto.nano.SpfRelationshipchain
import auth.UserSession
import app.axis.AxisServices
import app.url.ChannelType2
import tv.athena.util.AppContextHolder
import storage.AppStorage

/**
 * @Description    TCDA这个maker 新版个人页面的信息卡片
 */
class PersonalUserInfoTCDAView @JvmOverloads constructor(context : Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IPersonalUserInfoView {

    init {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so every findViewById below depends on this line running first.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_userinfo_tcda, this, true)

        //friends
        findViewById<LinearLayout>(R.id.ll_friends).setOnClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201","0001","2")
            // The three rows all pass 1 first, then 3 for friends, 1 for following and 2 for
            // followers.
            RelationShipActivity.start(
                context as Activity,
                1,
                3
            )
        }
        //follow
        findViewById<LinearLayout>(R.id.ll_following).setOnClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201","0001","3")
            RelationShipActivity.start(
                (context as Activity),
                1,
                1
            )
        }
        //followers
        findViewById<LinearLayout>(R.id.ll_followers).setOnClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201","0001","4")
            RelationShipActivity.start(
                (context as Activity),
                1,
                2
            )
            // The dot is hidden and the per-uid flag is stored as false, so the next
            // updateRelationData shows the dot again only if the follower count has risen above
            // the stored count.
            findViewById<View>(R.id.view_followers_tips).visibility = View.GONE
            val accessor = AppStorage
            accessor.getConfigStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + UserSession.currentUid(), false)
        }

        //编辑资料
        findViewById<ConstraintLayout>(R.id.cl_to_profile).setOnClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201","0001","1")
            AxisServices.getService(IUserService::class.java)?.toProfile(UserSession.currentUid(), fromCtx = context as Activity)
        }
        findViewById<TextView>(R.id.tv_guide_profile).let { tv ->
            ClickUtils.click(tv) {
                AxisServices.getService(IPersonalService::class.java)?.showUserDialog(context as Activity)
            }
        }



        // Only a FragmentActivity context is used as the LifecycleOwner for this LiveData. With
        // any other context the guide text keeps its layout defaults.
        if (context is FragmentActivity) {
            AxisServices.getService(ItaskCenter::class.java)?.hasUserInformationTask()
                ?.observe(context) { hasTask ->
                    if (hasTask) {
                        // Both branches set the same text, and only the trailing drawable differs.
                        findViewById<TextView>(R.id.tv_guide_profile).setText(R.string.text_edit_profile)
                        val taskDrawable = resources.getDrawable(R.drawable.personal_ic_task_red_bag)
                        // setCompoundDrawables draws using the drawable's current bounds, unlike
                        // the WithIntrinsicBounds variant, so without this call the icon would
                        // have empty bounds.
                        taskDrawable.setBounds(0, 0, taskDrawable.minimumWidth, taskDrawable.minimumHeight)
                        findViewById<TextView>(R.id.tv_guide_profile).compoundDrawablePadding = ScreenUtils.dip2px(5)
                        findViewById<TextView>(R.id.tv_guide_profile).setCompoundDrawables(null,null,taskDrawable,null)
                    } else {
                        findViewById<TextView>(R.id.tv_guide_profile).setText(R.string.text_edit_profile)
                        findViewById<TextView>(R.id.tv_guide_profile).setCompoundDrawables(null,null,null,null)
                    }

                }
        }

    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This fires on every attach while the tips text is visible. Its visibility comes from the
        // last updateUserInfo call, or from the layout if that has not run yet.
        findViewById<TextView>(R.id.tv_head_triangle_tips)?.takeIf { it.visibility == View.VISIBLE }?.let {
            val params2 = Property()
            params2.putString("key3",
                "4"
            )
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "21201",
                "0001",params2)

        }
    }

    override fun updateRelationData(data: SpfRelationshipchain.QueryRelationshipStatisticsInfoResp?) {
        // Null data only resets the counters to "0". It leaves the typeface alone and does not
        // touch the followers dot or the stored keys.
        if (data == null) {
            findViewById<TextView>(R.id.tv_friends).text = "0"
            findViewById<TextView>(R.id.tv_following).text = "0"
            findViewById<TextView>(R.id.tv_followers).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_friends)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
            findViewById<TextView>(R.id.tv_following)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
            findViewById<TextView>(R.id.tv_followers)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")

            findViewById<TextView>(R.id.tv_friends).text = data.relationshipStatisticsInfo.duplexRelationshipNum.toString()
            findViewById<TextView>(R.id.tv_following).text = data.relationshipStatisticsInfo.singleActiceNum.toString()
            findViewById<TextView>(R.id.tv_followers).text = data.relationshipStatisticsInfo.singlePassiveNum.toString()

            // 追增提示
            val accessor = AppStorage
            // Worked example: stored count 5, flag false, new count 7 shows the dot, sets the flag
            // and stores 7. A later call with 7 keeps the dot through the flag until the followers
            // row is tapped. With no stored count the default is 0, so any non-zero first count
            // shows the dot.
            val lastFollowerNums = accessor.getConfigStore()?.getLong("PREF_FOLLOWERS_NUMS_" + UserSession.currentUid(), 0L) ?: 0L
            val showTips = accessor.getConfigStore()?.getBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + UserSession.currentUid(), false) ?: false
            val nowFollowerNums = data.relationshipStatisticsInfo.singlePassiveNum.toLong()
            // This method only ever makes the dot visible. Only the followers click listener hides
            // it.
            if (showTips || nowFollowerNums > lastFollowerNums) {
                findViewById<View>(R.id.view_followers_tips).visibility = View.VISIBLE
                accessor.getConfigStore()?.putBoolean("PREF_FOLLOWERS_SHOW_TIPS_" + UserSession.currentUid(), true)
            }
            // A drop is also stored. For example, going from 7 to 4 stores 4, so a later 5 counts
            // as growth again.
            if(nowFollowerNums != lastFollowerNums){
                accessor.getConfigStore()?.putLong("PREF_FOLLOWERS_NUMS_" + UserSession.currentUid(), nowFollowerNums)
            }
        }
    }

    override fun updateUserInfo(user: GirgirUser.UserInfo) {
        // The frame URL is the first frame's URL, or "" when the frame list is null or empty.
        findViewById<AvatarView>(R.id.personal_civ_avatar).updateAvatarAndFrameUrl(user.avatarUrl,if(user.avatarFrames.isNullOrEmpty()) "" else user.avatarFrames[0]?.frameUrl)
        // The audit state, the warning arrow and the avatar click behaviour are set only when the
        // card shows the signed-in user. For other users the avatar keeps any listener set
        // earlier.
        if(UserSession.currentUid() == user.uid){
            // The status is read from IUserService's current user info, not from the user
            // argument. It falls back to ChannelType2.firstType when the service or the info is
            // missing.
            val curAvatarStatus = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarStatus ?: ChannelType2.firstType
            // mediaStatus is true only when the map exists and its entry under key 0 has status
            // ChannelType2.secondType.
            val mediaStatus = if(user.profileItemsAuditStatuMap != null && user.profileItemsAuditStatuMap[0]?.status == ChannelType2.secondType) true else false
            findViewById<AvatarView>(R.id.personal_civ_avatar)?.updateHeaderCheckState(curAvatarStatus == ChannelType2.firstType,mediaStatus)
            // This check runs before the arrow's visibility is updated below, so the event is sent
            // only when the arrow goes from GONE to visible, not on every repeated call.
            if(findViewById<View>(R.id.view_head_triangle_arrow)?.visibility == View.GONE && curAvatarStatus != ChannelType2.firstType){
                AxisServices.getService(IHiido::class.java)?.sendEvent("510008","0001")
            }
            findViewById<View>(R.id.view_head_triangle_arrow)?.visibility = if(curAvatarStatus == ChannelType2.firstType) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_head_triangle_tips)?.visibility = if(curAvatarStatus == ChannelType2.firstType) View.GONE else View.VISIBLE
            // Unlike the 510008 event above, this event is sent on every call while the status is
            // not firstType.
            if(curAvatarStatus != ChannelType2.firstType ){
                findViewById<AvatarView>(R.id.personal_civ_avatar)?.setCheckUnPassReplaceIcon()
                val params = Property()
                params.putString("key3",
                    "4"
                )
                AxisServices.getService(IHiido::class.java)?.sendEvent(
                    "21201",
                    "0001",params)
            }

            // The listener captures this call's curAvatarStatus and user. It is replaced on each
            // call, so a tap always acts on the latest status.
            findViewById<AvatarView>(R.id.personal_civ_avatar).setOnClickListener {
                context?.let {
                    if(curAvatarStatus == ChannelType2.firstType){
                        ImageDetailDialog.createWithUrl(user.avatarUrl,true).show(context)
                    }else{
                        AxisServices.getService(IPersonalService::class.java)?.showUserDialog(context as FragmentActivity,"9","avatar","4")
                        AxisServices.getService(IHiido::class.java)?.sendEvent("510008","0002")
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_name).text = user.nickName
        //vip变色
        val vipParams = if((user.vipLevelInfo != null)){ ContextCompat.getColor(AppContextHolder.appContext ,R.color.text_76_ff3434)}else{ ContextCompat.getColor(AppContextHolder.appContext ,R.color.text_0_1d1d1d)}
        findViewById<TextView>(R.id.tv_name).setTextColor(vipParams)

        findViewById<TextView>(R.id.tv_age).text = DateUtils.yearsSince(user.birthday).toString()
        // Gender 0 gets the female icon and background, and any other value gets the male ones.
        if(user.gender == 0){
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_female,0,0,0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_female)
        }else{
            findViewById<TextView>(R.id.tv_age).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ico_male,0,0,0)
            findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.drawable.bg_sex_male)
        }


        // When identificationStatus is 1 only the recommend tag is hidden; otherwise the identify
        // tag is hidden too.
        val notShowTagList = if(1 == user.identificationStatus)listOf<UserTagsView.TagType>(UserTagsView.TagType.TYPE_RECOMMEND) else listOf<UserTagsView.TagType>(UserTagsView.TagType.TYPE_RECOMMEND, UserTagsView.TagType.TYPE_IDENTIFY)
        findViewById<UserTagsView>(R.id.personal_user_tags)
            .updateData(UserTagsView.TagUIModel.of(user), true, false, false,notShowTagList,1)
    }
}
