/*
 * Binds a mixed grid of recommended male, recommended female and new-user cards, choosing the
 * layout and the binder from each entity's item type. A companion flag is read once from the A/B
 * test service; when it is set, the type getters return the heart-button variants (3, 6, 8)
 * instead of the plain ones (2, 5, 7). setSpanCount must run before rows bind, because every
 * binder sizes the cover from itemCoverSize, which stays 0 until then. setHeartBeatUids replaces
 * the uids that heart variants show as marked and redraws every row. Heart taps are reported
 * through the adapter's child-click listener.
 */
package com.dorvarex.girgir.home.page.home

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ImageUrlUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.home.page.filter.util.FilterDensityUtil
import com.dorvarex.girgir.home.page.home.beans.NewUserItem
import com.dorvarex.girgir.home.page.home.beans.RecommendFemaleUserItem
import com.dorvarex.girgir.home.page.home.beans.RecommendMaleUserItem
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class HomeUserAdapter(data: MutableList<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    private val logTag = "HomeUserAdapter"

    /**
     * Only read by calcItemCoverSize; changing it alone has no effect until setSpanCount
     * recomputes itemCoverSize.
     */
    private var spanCount = 2
    /**
     * Pixel height and resize target for every cover; 0 until setSpanCount is called, so covers
     * bound earlier get a height of 0.
     */
    private var itemCoverSize = 0
    /**
     * Looked up with contains, a linear scan per call; each heart row does two lookups.
     */
    private var heartBeatUids:ArrayList<Long> = ArrayList()
    /**
     * Loaded once per adapter, and the same Drawable instance is set as the start icon on every
     * status view.
     */
    private val statusIcon: Drawable? = ResourceUtil.getDrawable(2131165844)

    companion object {
        /**
         * 是否展示推荐心动样式
         */
        private val recomHeartBeatStyle =
            Axis.getService(IABTestService::class.java)?.showRecomHeartBeatStyle() ?: false

        fun isHeartBeatStyle(): Boolean {
            return recomHeartBeatStyle
        }

        // Returns 3 with the heart style and 2 without; both are dispatched to a female binder in
        // bindEntity, and only 3 gets the heart button.
        fun getRecommendFemaleType(): Int {
            return if (isHeartBeatStyle()) 3 else 2
        }

        // Returns 6 (new user with heart button) or 5 (plain new user).
        fun getNewUserType(): Int {
            return if (isHeartBeatStyle()) 6 else 5
        }

        // 8 shares type 3's layout and binder, 7 shares type 2's, so the card kinds differ only in
        // the type number the caller assigns.
        fun getFemaleCardType(): Int {
            return if (isHeartBeatStyle())
                8
            else
                7
        }
    }

    /**
     * Maps each item type to its row layout; the pairs sharing a layout (3 and 8, 2 and 7) are
     * also the pairs bindEntity sends to the same binder.
     */
    init {
        // 3、8、6 为带心动按钮的样式
        addItemType(1, 2131427562)
        addItemType(3, 2131427560)
        addItemType(8, 2131427560)
        addItemType(6, 2131427553)
        addItemType(2, R.layout.fl)
        addItemType(7, R.layout.fl)
        addItemType(5, 2131427554)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setHeartBeatUids(value: ArrayList<Long>){
        heartBeatUids = value
        notifyDataSetChanged()
    }


    /**
     * Called by the base adapter for each row it binds; all work is delegated to bindEntity.
     */
    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity?) {
        bindEntity(helper, entity)
    }

    /**
     * Dispatches on itemType and casts to the matching bean, so an entity's type must agree with
     * its class or the cast throws ClassCastException. A null entity or an unlisted type binds
     * nothing.
     */
    protected fun bindEntity(helper: BaseViewHolder, entity: MultiItemEntity?){
        when (entity?.itemType){
            1 -> {
                bindRecommendMaleUser(entity as RecommendMaleUserItem, helper)
            }
            2, 7 -> {
                bindRecommendFemaleUser(entity as RecommendFemaleUserItem, helper)
            }

            5 -> {
                bindNewUser(helper, entity as NewUserItem)
            }

            3, 8 -> {
                bindRecommendFemaleUserWithHeart(entity as RecommendFemaleUserItem, helper)
            }

            6 -> {
                bindNewUserWithHeart(helper, entity as NewUserItem)
            }
        }
    }

    /**
     * Sets the cover height to itemCoverSize and requests the image resized to itemCoverSize by
     * itemCoverSize. Male cards show age and city, while the female and new-user cards show the
     * intro text.
     */
    private fun bindRecommendMaleUser(item: RecommendMaleUserItem?, holder: BaseViewHolder) {

        val cover = holder.getView<ImageView>(R.id.recommend_list_male_item_cover)
        val coverSize = itemCoverSize
        cover.layoutParams.height = coverSize
        val user = item?.info?.userInfo
        if (user != null) {
            GlideUtils.loadCover(cover, ImageUrlUtil.resize(user.avatarUrl, coverSize, coverSize), coverSize, coverSize)
            holder.setText(R.id.recommend_list_male_item_name, user.remarkName)
            holder.setText(R.id.recommend_list_male_item_info, buildAgeAndCity(user))

            val tvOnlineStatus = holder.getView<TextView>(R.id.recommend_list_item_online_status)
            bindOnlineStatus(user, tvOnlineStatus)

            // A null tag or null or empty icon URL hides the tag icon; otherwise it is shown and
            // loaded.
            val tagUrl = user.tag?.iconUrl ?: ""
            if (TextUtils.isEmpty(tagUrl)) {
                holder.setVisible(R.id.iv_user_tag,false)
            } else {
                holder.setVisible(R.id.iv_user_tag,true)
                GlideUtils.loadImage(holder.getView(R.id.iv_user_tag),tagUrl)
            }
        } else {
            Logger.d(logTag,"item $item is null")
        }
    }

    /**
     * Reads the user through info.userInfo; if either is null, only the cover height is set.
     */
    private fun bindRecommendFemaleUser(item: RecommendFemaleUserItem?, holder: BaseViewHolder) {

        val cover = holder.getView<ImageView>(R.id.recommend_list_female_item_cover)
        val coverSize = itemCoverSize
        cover.layoutParams.height = coverSize
        if (item != null) {
            val user = item.info?.userInfo
            user?.let {
                GlideUtils.loadCover(cover, ImageUrlUtil.resize(it.avatarUrl, coverSize, coverSize), coverSize, coverSize)
                holder.setText(R.id.recommend_list_female_name, it.remarkName)
                holder.setText(R.id.recommend_list_female_age, "${it.age}岁")
                holder.setText(R.id.recommend_list_female_item_intro,buildIntro(it))

                val tvOnlineStatus = holder.getView<TextView>(R.id.recommend_list_item_online_status)
                bindOnlineStatus(it, tvOnlineStatus)

                val tagUrl = it.tag?.iconUrl ?: ""
                if (TextUtils.isEmpty(tagUrl)) {
                    holder.setVisible(R.id.iv_user_tag,false)
                } else {
                    holder.setVisible(R.id.iv_user_tag,true)
                    GlideUtils.loadImage(holder.getView(R.id.iv_user_tag),tagUrl)
                }
            }
        }
    }

    /**
     * Same binding as bindRecommendFemaleUser, plus the heart button.
     */
    private fun bindRecommendFemaleUserWithHeart(item: RecommendFemaleUserItem?, holder: BaseViewHolder) {

        val cover = holder.getView<ImageView>(R.id.recommend_list_female_item_cover)
        val coverSize = itemCoverSize
        cover.layoutParams.height = coverSize
        if(item != null){
            val user = item.info?.userInfo
            user?.let {
                GlideUtils.loadCover(cover, ImageUrlUtil.resize(it.avatarUrl, coverSize, coverSize), coverSize, coverSize)

                holder.setText(R.id.recommend_list_female_name,it.remarkName)
                holder.setText(R.id.recommend_list_female_age,"${it.age}岁")
                holder.setText(R.id.recommend_list_female_item_intro,buildIntro(it))

                val tvOnlineStatus = holder.getView<TextView>(R.id.recommend_list_item_online_status)
                bindOnlineStatus(it, tvOnlineStatus)

                val tagUrl = it.tag?.iconUrl ?: ""
                if (TextUtils.isEmpty(tagUrl)) {
                    holder.setVisible(R.id.iv_user_tag,false)
                } else {
                    holder.setVisible(R.id.iv_user_tag,true)
                    GlideUtils.loadImage(holder.getView(R.id.iv_user_tag),tagUrl)
                }
                // 心动控件处理
                val ivHeartBeat = holder.getView<ImageView>(R.id.iv_heart_beat)
                ivHeartBeat?.run {
                    // A uid found in heartBeatUids gets the first icon and a tag of true; any
                    // other uid gets the second icon and a null tag, so the view's tag mirrors the
                    // marked state.
                    setImageResource(if (isHeartBeat(it.uid)) 2131165813 else 2131165814)
                    tag = if (isHeartBeat(it.uid)) true else null
                    // Registers the button with the base adapter so that taps go to its
                    // child-click listener instead of the row's click.
                    holder.addOnClickListener(R.id.iv_heart_beat)
                }
            }
        }
    }

    /**
     * A NewUserItem's info is the user object itself (no userInfo hop), and the name comes from
     * nickName rather than remarkName. The tag icon goes to iv_new_user instead of iv_user_tag.
     */
    private fun bindNewUser(holder: BaseViewHolder, item: NewUserItem?){
        val cover = holder.getView<ImageView>(R.id.new_user_item_cover)
        val coverSize = itemCoverSize
        cover.layoutParams.height = coverSize
        item?.info?.let {
            GlideUtils.loadCover(cover, ImageUrlUtil.resize(it.avatarUrl, coverSize, coverSize), coverSize, coverSize)
            holder.setText(R.id.new_user_item_name,it.nickName)
            holder.setText(R.id.new_user_item_info,"${it.age}岁")
            holder.setText(R.id.new_user_item_intro,buildIntro(it))

            val tagUrl = it.tag?.iconUrl ?: ""
            Logger.d(logTag, "setupNewUserItem tagUrl = $tagUrl")
            if (TextUtils.isEmpty(tagUrl)) {
                holder.setVisible(R.id.iv_new_user,false)
            } else {
                holder.setVisible(R.id.iv_new_user,true)
                GlideUtils.loadImage(holder.getView(R.id.iv_new_user),tagUrl)
            }
            val tvOnlineStatus = holder.getView<TextView>(R.id.new_user_item_online_status)
            bindOnlineStatus(it, tvOnlineStatus)
        }
    }

    /**
     * Same as bindNewUser plus the heart button, whose icon and tag follow the same rule as in
     * bindRecommendFemaleUserWithHeart.
     */
    private fun bindNewUserWithHeart(holder: BaseViewHolder, item: NewUserItem?){
        val cover = holder.getView<ImageView>(R.id.new_user_item_cover)
        val coverSize = itemCoverSize
        cover.layoutParams.height = coverSize
        item?.info?.let {
            GlideUtils.loadCover(cover, ImageUrlUtil.resize(it.avatarUrl, coverSize, coverSize), coverSize, coverSize)
            holder.setText(R.id.new_user_item_name,it.nickName)
            holder.setText(R.id.new_user_item_info,"${it.age}岁")
            holder.setText(R.id.new_user_item_intro,buildIntro(it))

            val tagUrl = it.tag?.iconUrl ?: ""
            Logger.d(logTag, "setupNewUserItem tagUrl = $tagUrl")
            if (TextUtils.isEmpty(tagUrl)) {
                holder.setVisible(R.id.iv_new_user,false)
            } else {
                holder.setVisible(R.id.iv_new_user,true)
                GlideUtils.loadImage(holder.getView(R.id.iv_new_user),tagUrl)
            }
            val tvOnlineStatus = holder.getView<TextView>(R.id.new_user_item_online_status)
            bindOnlineStatus(it, tvOnlineStatus)

            // 心动控件处理
            val ivHeartBeat = holder.getView<ImageView>(R.id.iv_heart_beat)
            ivHeartBeat?.run {
                setImageResource(if (isHeartBeat(it.uid)) 2131165813 else 2131165814)
                tag = if (isHeartBeat(it.uid)) true else null
                holder.addOnClickListener(R.id.iv_heart_beat)
            }
        }
    }

    /**
     * 设置在线状态
     */
    private fun bindOnlineStatus(info: GirgirUser.UserInfo, view: TextView){
        // Statuses 0 and 2 show one label and 1 shows another; any other value hides the view. The
        // 3dp padding and the icon are applied in every case, including when the view is hidden.
        val isFreeCall = info.userStatus == 0 || info.userStatus == 2
        val isRandomChating = info.userStatus == 1
        if (isFreeCall) {
            view.visibility = View.VISIBLE
            view.text = ResourceUtil.getString(2131690112)
        } else if (isRandomChating) {
            view.visibility = View.VISIBLE
            view.text = ResourceUtil.getString(2131690344)
        } else {
            view.visibility = View.GONE
        }

        view.compoundDrawablePadding = DensityUtil.dpToPx(3)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(statusIcon, null, null, null)
    }

    /**
     * Uses aboutMe when it is non-empty. Otherwise it joins marital status, interests, religion
     * and occupation with "、", skipping absent parts. Example: marital status 0, interests [a, b,
     * c], empty religion and null occupation give the interest label + "a" + separator + "b". A
     * null info gives "".
     */
    private fun buildIntro(info: GirgirUser.UserInfo?): String {
        val buffer = StringBuffer()
        if(info != null){
            if (!TextUtils.isEmpty(info.aboutMe)) {
                buffer.append(info.aboutMe)
            } else {
                // Set once any segment has been written, so "、" goes only between segments, never
                // in front of the first.
                var showSplit = false
                if (info.maritalStatus != 0) {
                    // 婚姻状态
                    buffer.append(ProfileTextFormatter.formatMaritalStatus(info.maritalStatus))
                    showSplit = true
                }

                if (info.interests != null && info.interests.isNotEmpty()) {
                    // 兴趣
                    if(showSplit){
                        buffer.append("、")
                    }
                    buffer.append(ResourceUtil.getString(2131689841))
                    // 兴趣取前两个
                    val interests = info.interests
                    val splitStr = ResourceUtil.getString(2131689840)
                    // Caps the list at two interests. With three interests, i runs over 0 and 1,
                    // and the separator is written only after index 0.
                    val max = Math.min(interests.size, 2)
                    for(i in 0 until max){
                        buffer.append(interests[i].interestDesc)
                        if (i < max - 1){
                            buffer.append(splitStr)
                        }
                    }
                    showSplit = true
                }

                if (!TextUtils.isEmpty(info.religion)) {
                    if(showSplit){
                        buffer.append("、")
                    }
                    // 宗教
                    buffer.append(ProfileTextFormatter.formatReligion(info.religion))
                    showSplit = true
                }

                // Any non-null occupation is appended, even with an empty description; showSplit
                // is not updated because nothing follows.
                if (info.occupation != null) {
                    if(showSplit){
                        buffer.append("、")
                    }
                    // 职业
                    buffer.append(info.occupation.occupationDesc)
                }

            }
        }
        return buffer.toString()
    }

    private fun buildAgeAndCity(info: GirgirUser.UserInfo) : String {
        // A null city leaves a trailing space; age 25 with no city gives "25岁 ".
        val city = info.city ?: ""
        return "${info.age}岁 $city"
    }

    private fun isHeartBeat(uid: Long): Boolean {
        return heartBeatUids.contains(uid)
    }

    /**
     * Checks the base adapter's current data list, not the number of rows the RecyclerView shows.
     */
    fun isDataEmpty(): Boolean {
        return data.isEmpty()
    }

    /**
     * 根据列数重新计算封面尺寸
     */
    @DebugLog
    fun setSpanCount(i: Int) {
        // Nothing is notified here; rows already bound keep their old cover height until they are
        // bound again.
        spanCount = i;
        itemCoverSize = calcItemCoverSize()
    }
    /**
     * Screen width minus 12dp and four 4.5dp gaps, divided by spanCount with integer division.
     * Example at density 2: 1080 − 24 − 36 = 1020, and 1020 / 2 = 510 px. A spanCount of 0 throws
     * ArithmeticException.
     */
    @DebugLog
    private fun calcItemCoverSize(): Int {
        return (DensityUtil.getScreenWidth() - FilterDensityUtil.dpToPx(ResourceUtil.getContext(), 12f) - FilterDensityUtil.dpToPx(ResourceUtil.getContext(), 4.5f) * 4) / spanCount
    }
}
