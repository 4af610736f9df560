/*
 * Inflates layout_room_info once and wires every click in init to a listener that is set later, so
 * clicks before setActionListener do nothing. The host switches panels with showPrepareView and
 * showLivingView, fills the tabs with initTab, and updates the title, cover, owner and follow
 * state. ownerUid and roomTypes are the only state kept between calls: the owner click and the tab
 * selection read them when they fire.
 */
package com.duowan.voice.room.roominfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import axis.ServiceHub
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IUserService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.tab.TabAdapter
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.framework.widget.tab.TabItem

/**
 * The room's head: before the live starts the owner's prepare panel (cover, title, room type tabs,
 * the camera preview and the start button), while living the owner, the room title and follow.
 */
class RoomInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface RoomInfoClickListener {
        fun onBeautyClick()
        fun onPrepareCloseClick()
        fun onPrepareCoverClick()
        fun onPrepareTitleClick()
        fun onRoomInfoClick()
        fun onRoomOwnerClick(uid: Long)
        fun onRoomProtocolClick()
        fun onRoomSelectTypeChanged(liveBzType: Int)
        fun onStartLiveClick(title: String)
        fun onTabSelect(curIndex: Int)
    }

    private var listener: RoomInfoClickListener? = null
    /**
     * The last uid given to updateOwnerInfo, 0 until then; the owner click reports it, and late
     * user info answers are checked against it.
     */
    private var ownerUid = 0L
    /**
     * Maps a tab index to its room type; each initTab replaces it.
     */
    private var roomTypes: List<Int> = emptyList()
    private val titleEdit: EditText
    private val coverView: ImageView

    /** The camera preview of the prepare panel. */
    val preview: FrameLayout

    init {
        // Each id looked up below must exist in this layout, or construction fails with a null
        // pointer exception.
        LayoutInflater.from(context).inflate(R.layout.layout_room_info, this)
        titleEdit = findViewById(R.id.et_prepare_title)
        coverView = findViewById(R.id.iv_prepare_cover)
        preview = findViewById(R.id.fl_prepare_preview)
        findViewById<View>(R.id.iv_prepare_close).setOnClickListener { listener?.onPrepareCloseClick() }
        coverView.setOnClickListener { listener?.onPrepareCoverClick() }
        titleEdit.setOnClickListener { listener?.onPrepareTitleClick() }
        findViewById<View>(R.id.tv_prepare_beauty).setOnClickListener { listener?.onBeautyClick() }
        findViewById<View>(R.id.tv_prepare_protocol).setOnClickListener { listener?.onRoomProtocolClick() }
        findViewById<View>(R.id.btn_start_live).setOnClickListener {
            // A null text becomes an empty title; the text is not trimmed.
            listener?.onStartLiveClick(titleEdit.text?.toString() ?: "")
        }
        findViewById<View>(R.id.tv_room_title).setOnClickListener { listener?.onRoomInfoClick() }
        findViewById<View>(R.id.tv_room_owner).setOnClickListener { listener?.onRoomOwnerClick(ownerUid) }
    }

    fun setActionListener(listener: RoomInfoClickListener?) {
        this.listener = listener
    }

    fun showPrepareView() {
        findViewById<View>(R.id.ll_room_prepare).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_room_living).visibility = View.GONE
    }

    fun showLivingView() {
        findViewById<View>(R.id.ll_room_prepare).visibility = View.GONE
        findViewById<View>(R.id.ll_room_living).visibility = View.VISIBLE
    }

    /** The room types offered, one tab each; a tab chosen reports its index and its type. */
    fun initTab(types: List<Int>) {
        roomTypes = types
        val tabContainer = findViewById<TabContainer>(R.id.tabContainer)
        val adapter = TabAdapter()
        // A new adapter on each call replaces any earlier tabs.
        tabContainer.setAdpater(adapter)
        adapter.setItems(ArrayList(types.map { type ->
            TabItem().apply {
                this.type = 3
                // The label follows the type: 20 gives the seven-video name, 22 the KTV name, any
                // other the five-video name, so types [5, 22] give a five-video tab and a KTV tab.
                text = context.getString(
                    when (type) {
                        20 -> R.string.room_type_seven_video_name
                        22 -> R.string.room_type_ktv_name
                        else -> R.string.room_type_five_video_name
                    }
                )
                selectedTextColor = ContextCompat.getColor(context, R.color.room_info_selected)
            }
        }))
        tabContainer.setOnItemClickListener(object : TabContainer.OnItemListener {
            override fun onTabClick(pos: Int) {}

            override fun onTabSelect(position: Int, selected: Boolean) {
                // Deselection is ignored; only the tab becoming selected is reported.
                if (!selected) return
                listener?.onTabSelect(position)
                // The index is reported first, then the type; an index beyond roomTypes reports
                // the index only.
                roomTypes.getOrNull(position)?.let { listener?.onRoomSelectTypeChanged(it) }
            }

            override fun onTabDoubleClick(pos: Int) {}
        })
    }

    /** A video room shows no voice preview; the cover stands in its place. */
    fun onSelectTypeChange(isVideo: Boolean) {
        coverView.visibility = if (isVideo) View.GONE else View.VISIBLE
    }

    fun loadCover(url: String?) {
        GlideUtils.loadImage(coverView, url, R.drawable.room_placeholder)
    }

    fun setTitle(title: String?) {
        // A null title clears the field.
        titleEdit.setText(title ?: "")
    }

    /** The title may not be edited now (the business is closed): the field stops taking input. */
    fun bannedTitle() {
        // Clearing both focus flags blocks touch and keyboard focus, but the click listener from
        // init still reports onPrepareTitleClick.
        titleEdit.isFocusable = false
        titleEdit.isFocusableInTouchMode = false
    }

    fun updateChannelInfo(sid: Long, title: String?) {
        // A null title is formatted as empty text alongside the sid.
        findViewById<TextView>(R.id.tv_room_title).text = context.getString(R.string.room_info_title_id, title ?: "", sid)
    }

    /** The owner's nickname, from the user info loaded by [uid]. */
    fun updateOwnerInfo(uid: Long) {
        ownerUid = uid
        // ownerUid changes even when the user service is missing; the shown nickname then stays as
        // it was.
        ServiceHub.getService(IUserService::class.java)?.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {
                // An answer for an owner no longer shown is dropped.
                if (data.uid == ownerUid) {
                    findViewById<TextView>(R.id.tv_room_owner).text = data.nickName
                }
            }

            // On failure the previous nickname stays.
            override fun onDataNotAvailable(code: Int, msg: String) {}
        })
    }

    fun updateFollowStatus(isFollowed: Boolean) {
        // The follow button hides once the owner is followed.
        findViewById<View>(R.id.tv_room_follow).visibility = if (isFollowed) View.GONE else View.VISIBLE
    }
}
