package com.dorvarex.girgir.video

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.chatroom.FreeChatRoomFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.preview.BlinddatePrepareFragment
import com.dorvarex.girgir.video.preview.IPrepare
import tv.athena.klog.api.KLog

/**
 * The blind-date room's screen (IBlinddate.toBlinddate starts it by name). With no room (sid 0) it
 * shows the prepare page; the page's go-live, or a room to enter, moves it on to the living page
 * (the view model's fragment bundle "TAG_LIVING"); a chat room (extra showChatRoom) shows the free
 * chat room. The room's features live in its BlinddateViewModel.
 */
class BlinddateActivity : BaseActivity() {

    companion object {
        private const val TAG = "BlinddateActivity"
        private const val TAG_PREPARE = "TAG_PREPARE"
        private const val TAG_LIVING = "TAG_LIVING"
        private const val TAG_CHAT_ROOM = "TAG_CHAT_ROOM"
    }

    private lateinit var viewModel: BlinddateViewModel
    private val container by lazy { FrameLayout(this).apply { id = View.generateViewId() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(container)
        viewModel = ViewModelProvider(this).get(BlinddateViewModel::class.java)
        val sid = intent.getLongExtra("sid", 0L)
        viewModel.setSid(sid)
        if (viewModel.getApi(IPrepare::class.java) == null) viewModel.onCreate(this)
        viewModel.observeFragment(this, Observer { show(it) })
        if (savedInstanceState != null) return
        if (sid == 0L) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, BlinddatePrepareFragment(), TAG_PREPARE)
                .commitNow()
        } else if (intent.getBooleanExtra("showChatRoom", false)) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, FreeChatRoomFragment(), TAG_CHAT_ROOM)
                .commitNow()
        } else {
            viewModel.postFragment(BlinddateViewModel.FragmentBundle(TAG_LIVING, intent.extras))
        }
    }

    private fun show(bundle: BlinddateViewModel.FragmentBundle) {
        KLog.info(TAG, "show ${bundle.tag}")
        when (bundle.tag) {
            TAG_LIVING -> showLiving(bundle.args)
            // The host ended the live.
            "TAG_END_OWNER" -> finish()
        }
    }

    /** The living page, with the prepare page's (or the room link's) arguments, in place of the prepare page. */
    private fun showLiving(args: Bundle?) {
        viewModel.setInLiving(true)
        val living = BlinddateLivingFragment().apply { arguments = args }
        supportFragmentManager.beginTransaction().replace(container.id, living, TAG_LIVING).commitAllowingStateLoss()
    }
}
