/*
 * Hosts the music screen: a two-page ViewPager for my songs and hot songs with a tab strip, an add
 * button and a back button. The add button checks the storage permission and then opens
 * MusicAddLocalActivity, or explains the refusal in a dialog. MusicRootViewModel's page-switch
 * LiveData moves the pager to the hot songs page. Online playback through IMusicPlayApi is stopped
 * on the back button, on system back and on destroy, so leaving by any of these routes halts the
 * song. The stop call may run twice, on back and then again on destroy.
 */
package com.dorvarex.girgir.music.component

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.viewmodel.ViewModelProvider
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.tabstrip.PagerSlidingTabStrip
import com.dorvarex.girgir.music.viewmodel.MusicRootViewModel
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis

class MusicRootActivity : BaseActivity() {

    private var viewModel: MusicRootViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_my_music)

        viewModel = ViewModelProvider.get(this, MusicRootViewModel::class.java)

        findViewById<ViewPager>(R.id.vp_music)?.let {
            // The adapter is attached first, so the tab strip is bound to a pager that already has
            // its pages.
            it.adapter = MusicPageAdapter(supportFragmentManager)
        }
        findViewById<ViewPager>(R.id.vp_music)?.let { vp ->
            findViewById<PagerSlidingTabStrip>(R.id.pst_music)?.setViewPager(vp)
        }

        // 设置添加按钮点击事件
        findViewById<ImageView>(R.id.iv_music_add_song)?.setOnClickListener {
            // With the permission granted, the local add screen opens. When it is refused, only
            // the explanation dialog appears and nothing is opened.
            requestPermission(
                object : BaseActivity.PermissionCallback {
                    override fun hasPermission() {
                        val intent = android.content.Intent(this@MusicRootActivity, MusicAddLocalActivity::class.java)
                        startActivity(intent)
                    }

                    override fun noPermission() {
                        showConfirmDialog()
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // 返回按钮点击事件
        findViewById<ImageView>(R.id.iv_music_back)?.setOnClickListener {
            // When no IMusicPlayApi service is registered, the stop call is skipped and the screen
            // still finishes.
            Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
            finish()
        }

        viewModel?.pageSwitchLiveData()?.observe(this, Observer {
            // Only true switches pages, to index 1, the hot songs page. False or null leave the
            // current page as it is.
            if (it == true) {
                findViewById<ViewPager>(R.id.vp_music)?.let { vp ->
                    vp.currentItem = 1
                }
            }
        })

    }

    class MusicPageAdapter(manager: FragmentManager) :  FragmentPagerAdapter(manager) {
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> ResourceUtils.getString(R.string.my_music_fragment_title)
                1 -> ResourceUtils.getString(R.string.hot_music_fragment_title)
                else -> ""
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    MySongsFragment()
                }
                1 -> {
                    HotSongsFragment()
                }
                else -> {
                    // Positions beyond 1 fall back to HotSongsFragment, although getCount limits
                    // the pager to two pages.
                    HotSongsFragment()
                }
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * 显示确认弹窗
     */
    private fun showConfirmDialog() {
        // The dialog only informs the user. It has a confirm button and no action to ask for the
        // permission again.
        CommonDialog.Builder()
            .title(ResourceUtils.getString(R.string.sm_permission_dialog_title))
            .content(ResourceUtils.getString(R.string.sm_permission_ask_msg))
            .contentGravity(Gravity.CENTER)
            .confirmText(ResourceUtils.getString(R.string.tv_ok))
            .cancelable(true)
            .build()
            .show(this)
    }

    override fun onDestroy() {
        // 确保在 Activity 销毁时停止播放
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // 确保在按返回键时停止播放
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayOnlineSong()
        super.onBackPressed()
    }
}
