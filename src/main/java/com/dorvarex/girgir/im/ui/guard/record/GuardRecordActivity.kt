/*
 * Shows a two-page record screen: a ViewPager2 fed by GuardRecordPageAdapter, with two header tabs
 * whose clicks jump to page 0 or 1. Page changes, whether from swipes or tab clicks, come back
 * through the page-change callback to updateTabs, which restyles the tabs and the root background.
 * onCreate must set the layout before initView and initListen, since both look views up by id.
 */
package com.dorvarex.girgir.im.ui.guard.record

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R

class GuardRecordActivity: BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, GuardRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.im_activity_guard_record)
        initView()
        initListen()
        // Sends an analytics event once per creation of the screen; the safe call means nothing is
        // sent when the service lookup returns null.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("53002", "0002")
    }

    fun initView() {
        val viewPager = findViewById<ViewPager2>(R.id.vp_list)
        // With only two pages, a limit of 2 keeps both pages' fragments alive instead of
        // recreating them on each swipe.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = GuardRecordPageAdapter(this)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTabs(position)
            }
        })
    }

    fun initListen() {
        ClickUtils.click(findViewById(R.id.iv_back)) {
            finish()
        }
        ClickUtils.click(findViewById(R.id.fl_guard_me)) {
            // Index 0 is the GUARD_ME page in GuardRecordPageAdapter; tab styling is not set here
            // but follows through the onPageSelected callback.
            findViewById<ViewPager2>(R.id.vp_list).setCurrentItem(0)
        }
        ClickUtils.click(findViewById(R.id.fl_me_guard)) {
            findViewById<ViewPager2>(R.id.vp_list).setCurrentItem(1)
        }
    }

    // Highlights the selected tab and switches the page background
    fun updateTabs(position: Int) {
        // Both tabs are first reset to the dimmed colour with their indicators hidden, so only the
        // selected tab ends up highlighted.
        findViewById<TextView>(R.id.tv_tab_1).setTextColor(Color.parseColor("#90333333"))
        findViewById<TextView>(R.id.tv_tab_2).setTextColor(Color.parseColor("#90333333"))
        findViewById<View>(R.id.vw_tab_1).visibility = View.GONE
        findViewById<View>(R.id.vw_tab_2).visibility = View.GONE

        // Only position 1 picks the second tab; any other value, including 0, falls through to the
        // first tab's styling.
        if(position == 1) {
            findViewById<TextView>(R.id.tv_tab_2).setTextColor(Color.parseColor("#FF6959"))
            findViewById<View>(R.id.vw_tab_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_main).setBackgroundResource(R.drawable.im_ic_guard_record_bg_2)
        }else {
            findViewById<TextView>(R.id.tv_tab_1).setTextColor(Color.parseColor("#8966FF"))
            findViewById<View>(R.id.vw_tab_1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_main).setBackgroundResource(R.drawable.im_ic_guard_record_bg_1)
        }
    }
}
