package com.dorvarex.girgir.home.page.match

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback

/**
 * The match room grid's pages from girgirLivePlay getRoomListV2: [refresh] loads the first page
 * into [matchList] (null when it failed), [loadMore] the next one, from the rooms loaded so far,
 * into [moreList].
 */
class MatchRoomViewModel : ViewModel() {
    private val matchList = MutableLiveData<MutableList<MultiItemEntity>?>()
    private val moreList = MutableLiveData<MutableList<MultiItemEntity>?>()
    private var loaded = 0

    fun matchList(): LiveData<MutableList<MultiItemEntity>?> = matchList

    fun moreList(): LiveData<MutableList<MultiItemEntity>?> = moreList

    /** The room shown above the grid; the room list names none. */
    fun headerRoom(): GirgirLiveplay.RoomInfoV2? = null

    fun refresh() = load(0, matchList)

    fun loadMore() = load(loaded, moreList)

    private fun load(offset: Int, target: MutableLiveData<MutableList<MultiItemEntity>?>) {
        HomeRepository.getRoomListV2(offset, object : IDataCallback<GirgirLiveplay.GetRoomListV2Resp> {
            override fun onDataLoaded(result: GirgirLiveplay.GetRoomListV2Resp) {
                if (result.code != 0) return onDataNotAvailable(result.code, result.message)
                val rooms = result.roomInfoList.map { MatchRoomItem(it) }
                loaded = offset + rooms.size
                target.postValue(rooms.toMutableList())
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                target.postValue(null)
            }
        })
    }
}
