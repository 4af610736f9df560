/*
 * Builds a plain vertical list of recommended rooms in code, one text row per room, once the
 * search recommendation request answers. Each row enters its room through the media center,
 * passing the from string that start put in the intent. Rows are added through runOnUiThread, so
 * views are touched on the main thread whichever thread the answer comes on. A failed request
 * leaves the page empty and is only logged.
 */
package com.dorvarex.girgir.home.page.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import axis.ServiceHub
import com.duowan.voice.videochat.api.IMediaCenter
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.girgir.proto.nano.GirgirLiveplay
import log.LogUtil

/**
 * The search page of the room tab: the rooms the server recommends for search
 * (getRecommendRoomListForSearch), each opening its room. [start]'s from names the entry.
 */
class SearchActivity : BaseActivity() {

    private lateinit var rooms: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in code instead of from a layout; each onCreate makes a fresh container, so rows
        // from an earlier instance are never kept.
        rooms = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(rooms)
        HomeRepository.searchRecommendRooms(object : IDataCallback<MutableList<GirgirLiveplay.RecommendRoomInfoForSearch>> {
            override fun onDataLoaded(data: MutableList<GirgirLiveplay.RecommendRoomInfoForSearch>) {
                runOnUiThread { data.forEach { addRoom(it) } }
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info(TAG, "recommend rooms failed $code $msg")
            }
        })
    }

    private fun addRoom(room: GirgirLiveplay.RecommendRoomInfoForSearch) {
        rooms.addView(TextView(this).apply {
            text = room.title
            // The padding is in raw pixels, not dp.
            setPadding(40, 30, 40, 30)
            setOnClickListener {
                // A missing from extra becomes an empty string, and without a media center service
                // a tap does nothing.
                ServiceHub.getService(IMediaCenter::class.java)
                    ?.enterRoom(this@SearchActivity, intent.getStringExtra(KEY_FROM) ?: "", room.sid)
            }
        })
    }

    companion object {
        private const val TAG = "SearchActivity"
        private const val KEY_FROM = "from"

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, from: String) {
            context?.startActivity(Intent(context, SearchActivity::class.java).putExtra(KEY_FROM, from))
        }
    }
}
