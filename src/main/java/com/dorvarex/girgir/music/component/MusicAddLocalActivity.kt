/*
 * Lists locally scanned songs, lets the user select them and adds the selection to the play list.
 * Song data arrives through the view model's musicList LiveData, which switches between the list
 * and the empty view and fills the adapter. Item taps and the select-all controls flip each item's
 * isSelect flag. Every selection change ends in onUpdateAddList, which redraws the rows, the add
 * button and the select-all icon. It is called directly on item taps and also through
 * MessageManager for MusicAddListUpdateEvent, so the activity subscribes in onCreate and
 * unsubscribes in onDestroy.
 */
package com.dorvarex.girgir.music.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.music.data.MusicAddData
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ResourceUtils
import tv.athena.util.toast.ToastHelper
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.goneWithParent
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.viewmodel.ViewModelProvider
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.music.adapter.MusicAddAdapter
import com.dorvarex.girgir.music.api.MusicAddListUpdateEvent
import com.dorvarex.girgir.music.dialog.MusicScanDialog
import com.dorvarex.girgir.music.viewmodel.MusicAddLocalViewModel
import com.jxinsurance.tcqianshou.R
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.MessageManager
import tv.athena.util.FP

class MusicAddLocalActivity : BaseActivity() {
    companion object {
        private const val APP_NAME = "示例应用"
        private const val OFFICIAL_URL = "https://www.music-app.example/"
    }

    /**
     * Stays null until initViews creates it, so every use before that point is a silent no-op.
     */
    private var musicAddAdapter: MusicAddAdapter? = null

    /**
     * The JvmName renames this property's getter so that it does not clash on the JVM with the
     * getViewModel() function below, which has the same signature.
     */
    @get:JvmName("lazyViewModel")
    private val viewModel by lazy {
        ViewModelProvider.get(this, MusicAddLocalViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_music_add_local)
        MessageManager.subscribe(this)
        initViews()
        initData()
        // This must follow initViews, because the item click listener is attached to the adapter
        // that initViews creates.
        setupObservers()  // 添加观察者设置
    }

    private fun setupObservers() {
        viewModel.musicList.observe(this, Observer {
            // A null or empty result hides the list and shows the empty view. The scan dialog is
            // dismissed on every emission, whether or not songs were found.
            if (it == null || it.isEmpty()) {
                findViewById<RecyclerView>(R.id.music_local_list)?.goneWithParent()
                findViewById<RelativeLayout>(R.id.music_empty_view)?.visible()
            } else {
                findViewById<RecyclerView>(R.id.music_local_list)?.visible()
                findViewById<RelativeLayout>(R.id.music_empty_view)?.goneWithParent()
                musicAddAdapter?.setNewData(it)
                // The count title is formatted with the list size, so three songs fill the format
                // argument with 3.
                findViewById<TextView>(R.id.music_local_count)?.text = String.format(ResourceUtils.getString(R.string.add_local_song_count_title), it.size)
            }
            MusicScanDialog.dismiss(this)
        })

        musicAddAdapter?.setOnItemClickListener {adapter, view, position ->
            val item = adapter.getItem(position) as MusicAddData?
            item?.let {
                // Rows already added to the play list ignore taps. Rows that canSelect rejects are
                // forced to unselected and a hint toast is shown.
                if (!item.isAdd) {
                    getViewModel().run {
                        if (canSelect(item)) {
                            item.isSelect = !item.isSelect
                        } else {
                            item.isSelect = false
                            ToastUtils.showToast(ResourceUtils.getString(R.string.add_local_song_tips))
                        }
                        // Runs the same refresh that the message bus would trigger, directly on
                        // this activity, so the row, the button and the icon update right away.
                        onUpdateAddList(MusicAddListUpdateEvent())
                    }
                }
            }
        }
    }

    private fun updatePlayButton(){
        // The add button is clickable with the highlighted background only while at least one
        // adapter item is selected. Otherwise it is made unclickable and grey.
        if(hasSelectedItem(musicAddAdapter?.data)){
            findViewById<TextView>(R.id.music_add_play_list_btn).isClickable = true
            findViewById<TextView>(R.id.music_add_play_list_btn).setBackgroundResource(R.drawable.music_add_btn_selected)
        } else {
            findViewById<TextView>(R.id.music_add_play_list_btn).isClickable = false
            findViewById<TextView>(R.id.music_add_play_list_btn).setBackgroundResource(R.drawable.music_add_btn_gray)
        }
    }

    private fun hasSelectedItem(list: List<MusicAddData>?): Boolean {
        if (list.isNullOrEmpty()) {
            return false
        }
        
        for (item in list) {
            if (item.isSelect) {
                return true
            }
        }
        
        return false
    }

    /**
     * 判断是否全选
     */
    private fun isAllSelected(): Boolean {
        val list = musicAddAdapter?.data
        if (list.isNullOrEmpty()) {
            return false
        }

        // Rows that cannot be selected or are already added count as satisfied. For example,
        // [added, unselectable, selected] gives true, while any selectable row left unselected
        // gives false. A list where every row is already added also gives true.
        return list.all {
            getViewModel().canSelect(it).not() || it.isAdd || it.isSelect
        }
    }

    /**
     * 更新全选按钮图标
     */
    private fun updateSelectAllIcon(isAllSelected: Boolean) {
        findViewById<ImageView>(R.id.music_select_all).setImageResource(
            if (isAllSelected) R.drawable.song_item_select else R.drawable.song_item_select_off
        )
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_pc_add)?.click {
            showOfficialUrlDialog()
        }

        findViewById<ImageView>(R.id.iv_back)?.click {
            finish()
        }

        findViewById<TextView>(R.id.music_add_scan_again)?.click {
            // The scan dialog is shown before rescanning and is closed by the musicList observer
            // when the new result is emitted.
            MusicScanDialog.show(this@MusicAddLocalActivity)
            getViewModel().rescan()
        }

        findViewById<TextView>(R.id.music_add_play_list_btn)?.click {
            // The whole adapter list is passed, not just the selected rows.
            getViewModel().addToPlayList(musicAddAdapter?.data)
        }

        // 全选按钮点击事件
        findViewById<ImageView>(R.id.music_select_all)?.click {
            addSelectedSongs()
        }

        // 全选按钮点击事件
        findViewById<TextView>(R.id.music_select_all_text)?.click {
            addSelectedSongs()
        }

        val layoutManager = LinearLayoutManagerWrapper(this)
        findViewById<RecyclerView>(R.id.music_local_list)?.layoutManager = layoutManager
        musicAddAdapter = MusicAddAdapter()
        findViewById<RecyclerView>(R.id.music_local_list)?.adapter = musicAddAdapter
    }

    /**
     * Acts as a toggle. If everything is already selected it deselects all, otherwise it selects
     * all. The icon is set to the expected new state before the view model changes the items. An
     * empty list only shows a toast.
     */
    private fun addSelectedSongs() {
        // 对空列表进行处理
        val list = musicAddAdapter?.data ?: ArrayList()
        if (FP.empty(list)) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.add_local_song_list_empty))
            return
        }
        
        val isAllSelected = isAllSelected()
        updateSelectAllIcon(!isAllSelected)
        getViewModel().selectAll(!isAllSelected, list)
    }

    private fun showOfficialUrlDialog() {
        val builder = CommonDialog.Builder()
        // 参数1: 应用名称
        // 参数2: 官方链接
        val message = getString(R.string.music_official_url_dialog_message, APP_NAME, OFFICIAL_URL)
        // Confirming copies the bare OFFICIAL_URL constant, not the formatted dialog message.
        builder.content(message)
            .contentGravity(Gravity.CENTER)
            .cancelText(ResourceUtils.getString(R.string.common_cancel))
            .confirmText(ResourceUtils.getString(R.string.copy_to_clipboard))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    val officialUrl = OFFICIAL_URL
                    // 复制完整链接到剪贴板
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("official_url", officialUrl)
                    clipboard.setPrimaryClip(clip)
                    ToastHelper.show(ResourceUtils.getString(R.string.copied_to_clipboard))
                }
            })
            .build()
            .show(this)
    }

    override fun onDestroy() {
        MessageManager.unsubscribe(this)
        super.onDestroy()
    }

    private fun initData() {

    }

    /**
     * The first call creates the view model through the lazy delegate; later calls return the same
     * instance.
     */
    private fun getViewModel() = viewModel

    @MessageBinding
    fun onUpdateAddList(event: MusicAddListUpdateEvent) {
        musicAddAdapter?.notifyDataSetChanged()
        updatePlayButton()
        updateSelectAllIcon(isAllSelected())
    }
}
