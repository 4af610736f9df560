/*
 * Shows a bottom-sheet dialog where the user picks a room mode from the room type codes passed to
 * setData, and reports the chosen code to a listener when the confirm button is pressed. The
 * caller should call setData and setClickListener before the view is created. onViewCreated closes
 * the dialog at once if no types were given; otherwise initView wires the button and initTab
 * builds one tab per type, preselecting the one that matches liveBzType. Tabs are kept in three
 * fields so that getRoomTypeAt can map an adapter item back to its code by comparison. View
 * lookups go through a cache that is cleared in onDestroyView.
 */
package com.duowan.voice.room.more.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.tab.TabAdapter
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.framework.widget.tab.TabItem
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder

class RoomModeDialog : BaseDialog() {

    /**
     * Cleared in onDismiss, so a confirm press after dismissal notifies nobody.
     */
    private var clickListener: RoomModeClickListener? = null

    private var tabAdapter: TabAdapter? = null

    /**
     * Created lazily by getTabItem and then reused, so getRoomTypeAt can recognise adapter items
     * by comparing them with these three fields.
     */
    private var typeFiveTab: TabItem? = null

    private var typeSevenTab: TabItem? = null

    private var ktvTab: TabItem? = null

    /**
     * Keyed by view id and filled only with views that were found.
     */
    private val viewCache = mutableMapOf<Int, View>()

    @get:JvmName("modeDialogTag")
    val dialogTag: String = "RoomModeDialog"

    override fun getLogTag(): String = dialogTag

    // Room types: 21 = five-seat video, 20 = seven-seat video, 22 = KTV
    private var liveBzType: Int = 21

    private var roomTypes: List<Int> = arrayListOf()

    /**
     * Value sent on confirm; it stays 21 unless a tab click or select callback changes it.
     */
    private var selectedRoomType: Int = 21


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        isCancelable = true

        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Clears the window's default background so only the inflated layout is drawn.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.run {
            setCanceledOnTouchOutside(true)
            if (window != null) {
                window!!.attributes.windowAnimations = R.style.DialogAnimation
            }
        }
        // Inflated with a null parent, so the window size is set in onStart instead.
        return inflater.inflate(R.layout.dialog_room_mode, null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clickListener = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.run {
                // Full width and content height, pinned to the bottom edge.
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // roomTypes only changes when setData gets a non-null list, so a missing call or an empty
        // list closes the dialog before any tab is built.
        if (roomTypes.isEmpty()) {
            LogFacade.info(dialogTag, "roomTypes is empty return")
            this.dismissAllowingStateLoss()
            return
        }
        initView()
    }

    // Looks up a view in the dialog's layout, caching only views that were found
    private fun findViewById(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            // getView() can be null outside the view's lifetime; a null result is not cached, so a
            // later call tries again.
            view = getView()?.findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }


    private fun initTab() {
        LogFacade.info(dialogTag,"initTab")
        tabAdapter = TabAdapter()
        (findViewById(R.id.tabContainer) as TabContainer).setAdpater(tabAdapter)

        // Stays 0 when liveBzType is not in roomTypes, which preselects the first tab. For
        // example, roomTypes [20, 22] with liveBzType 22 gives position 1. If a code appears
        // twice, the last index wins.
        var position = 0
        val tabItems = arrayListOf<TabItem>()
        // Duplicate or unknown codes return the same cached TabItem, so roomTypes [21, 99] adds
        // the five-seat tab twice.
        roomTypes.forEach { roomType ->
            tabItems.add(getTabItem(roomType))
        }
        roomTypes.forEachIndexed { index, roomType ->
            if (liveBzType == roomType) {
                position = index
            }
        }
        // If roomTypes is empty, the three tabs are used in the order 21, 20, 22.
        if (tabItems.isEmpty()) {
            tabItems.addAll(
                arrayListOf(
                    getTabItem(21),
                    getTabItem(20),
                    getTabItem(22)
                )
            )
        }
        tabAdapter?.setItems(tabItems)

        (findViewById(R.id.tabContainer) as TabContainer).setOnItemClickListener(object : TabContainer.OnItemListener {
            override fun onTabClick(pos: Int) {
                LogFacade.info(dialogTag, "onTabClick pos" + pos)
                selectedRoomType = getRoomTypeAt(pos)
            }

            override fun onTabSelect(position: Int, selected: Boolean) {
                LogFacade.info(dialogTag, "onTabSelect,pos:" + position)
                selectedRoomType = getRoomTypeAt(position)
            }

            override fun onTabDoubleClick(pos: Int) {

            }
        })

        LogFacade.info(dialogTag, "selectedPosition $position")
        (findViewById(R.id.tabContainer) as TabContainer).setSelectTab(position)
    }

    private fun getRoomTypeAt(pos: Int): Int {
        // Adapter items are compared with the cached tabs. Anything that matches none of them,
        // including the null that comes back when tabAdapter is unset, maps to 21.
        tabAdapter?.getItem(pos).run {
            when (this) {
                typeFiveTab -> {
                    return 21
                }
                typeSevenTab -> {
                    return 20
                }
                ktvTab -> {
                    return 22
                }
                else -> return 21
            }
        }
    }

    fun setData(bzType: Int,types: List<Int>?) {
        LogFacade.info(dialogTag, "setData liveBzType:$bzType roomTypes:$types")
        liveBzType = bzType
        selectedRoomType = selectedRoomType
        // A null list keeps the previous roomTypes.
        types?.let { roomTypes = it }
    }

    /**
     * Any code other than 20 or 22 resolves to the five-seat tab.
     */
    private fun getTabItem(seatType: Int): TabItem {
        val tab: TabItem
        when (seatType) {
            21 -> {
                if (typeFiveTab == null) {
                    typeFiveTab = createTabItem(seatType)
                }
                tab = typeFiveTab!!
            }
            20 -> {
                if (typeSevenTab == null) {
                    typeSevenTab = createTabItem(seatType)
                }
                tab = typeSevenTab!!
            }
            22 -> {
                if (ktvTab == null) {
                    ktvTab = createTabItem(seatType)
                }
                tab = ktvTab!!
            }
            else -> {
                if (typeFiveTab == null) {
                    typeFiveTab = createTabItem(21)
                }
                tab = typeFiveTab!!
            }
        }
        return tab
    }


    private fun createTabItem(seatType: Int): TabItem {
        val tabItem =
            TabItem()
        tabItem.type = 3
        tabItem.rightTopBadgeDrawable = ContextCompat.getDrawable(AppContextHolder.appContext, R.drawable.icon_type_selected)

        // The five-seat resources are the defaults, so only codes 20 and 22 get other icons and
        // text.
        var normalIconId = R.drawable.icon_type_5_big
        var selectedIconId = R.drawable.icon_type_5_selected_big
        var text = R.string.room_type_five_video_name
        when(seatType) {
            20 -> {
                normalIconId = R.drawable.icon_type_7_big
                selectedIconId = R.drawable.icon_type_7_selected_big
                text = R.string.room_type_seven_video_name
            }

            22 -> {
                normalIconId = R.drawable.icon_type_ktv_big
                selectedIconId = R.drawable.icon_type_ktv_selected_big
                text = R.string.room_type_ktv_name
            }

        }
        tabItem.selectedDrawable = ContextCompat.getDrawable(requireContext(), selectedIconId)
        tabItem.defaultDrawable = ContextCompat.getDrawable(requireContext(), normalIconId)
        // Sizes are given in dp and converted to pixels.
        tabItem.drawableSize = ScreenUtils.dip2px(72)
        tabItem.drawableBottomMargin = ScreenUtils.dip2px(14)
        tabItem.params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = DimensUtils.dp2px(16f)
            marginEnd = DimensUtils.dp2px(16f)
        }
        tabItem.text =
            ResourceHelper.getString(text)
        tabItem.textSize = 14
        // The text colour is the same in both states, so only the drawables change when a tab is
        // selected.
        tabItem.defaultTextColor = ContextCompat.getColor(AppContextHolder.appContext, R.color.text_19_333333)
        tabItem.selectedTextColor = ContextCompat.getColor(AppContextHolder.appContext, R.color.text_19_333333)
        return tabItem
    }

    private fun initView() {

        (findViewById(R.id.btn_confirm) as Button?)?.run {
            setOnClickListener {
                clickListener?.onConfirmClick(selectedRoomType)
            }
        }
        // The tabs are built after the button is wired, and the initial selection is applied at
        // the end of initTab.
        initTab()
    }

    /**
     * Returns this so the call can be chained.
     */
    fun setClickListener(listener: RoomModeClickListener?): RoomModeDialog {
        clickListener = listener
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so a recreated view would otherwise
        // get stale references.
        viewCache.clear()
    }


    /**
     * roomType is whatever selectedRoomType holds, which is 21, 20 or 22.
     */
    interface RoomModeClickListener {
        fun onConfirmClick(roomType: Int)
    }
}
