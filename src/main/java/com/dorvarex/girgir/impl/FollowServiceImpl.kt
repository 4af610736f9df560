/*
 * Caches follow and block state per uid as LiveData and keeps it in step with RelationRepository.
 * Callers get the LiveData at once. A status query for a uid is sent only once until it fails or
 * the cache is cleared, and its answer fills both maps. Follow and block operations post the new
 * value only after the repository reports success. A block also sets follow to false and posts a
 * BlockResultEvent.
 */
package com.dorvarex.girgir.impl

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.been.BlockResultEvent
import com.dorvarex.girgir.repository.RelationRepository
import java.util.concurrent.ConcurrentHashMap
import log.LogUtil
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly

/**
 * Keeps one follow and one block LiveData per uid; the operations go through RelationRepository
 * and set the LiveData when the server accepted them.
 */
@ServiceRegister(serviceInterface = IFollowService::class)
class FollowServiceImpl : IFollowService {
    private val follows = ConcurrentHashMap<Long, SafeLiveData<Boolean>>()
    private val blocks = ConcurrentHashMap<Long, SafeLiveData<Boolean>>()
    /**
     * Holds the uids whose status query was sent or answered. A failed query removes its uid, so
     * the next request tries again.
     */
    private val queried = ConcurrentHashMap.newKeySet<Long>()

    override fun getFollowStatusData(uid: Long, query: Boolean): SafeLiveData<Boolean> {
        val data = follows.getOrPut(uid) { SafeLiveData() }
        // With query false this returns the cached LiveData, which may have no value yet.
        if (query) queryStatus(uid)
        return data
    }

    override fun getBlockStatusData(uid: Long): SafeLiveData<Boolean> {
        val data = blocks.getOrPut(uid) { SafeLiveData() }
        // Every call asks for the block status, but queryStatus still sends it only once per uid.
        queryStatus(uid)
        return data
    }

    private fun queryStatus(uid: Long) {
        // Uid 0 is never queried. add returns false for a uid already in the set, so callers at
        // the same time send only one query.
        if (uid == 0L || !queried.add(uid)) return
        RelationRepository.queryStatus(uid, object : IDataCallback<Pair<Boolean, Boolean>> {
            override fun onDataLoaded(data: Pair<Boolean, Boolean>) {
                // postValue lets this callback arrive on any thread. If no caller has asked for
                // the LiveData yet, it is created here.
                follows.getOrPut(uid) { SafeLiveData() }.postValue(data.first)
                blocks.getOrPut(uid) { SafeLiveData() }.postValue(data.second)
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                queried.remove(uid)
            }
        })
    }

    override fun setFollow(uid: Long, follow: Boolean, callback: IDataCallback<Boolean>?) {
        val op = if (follow) RelationRepository.OP_FOLLOW else RelationRepository.OP_UNFOLLOW
        RelationRepository.operate(uid, op, object : IDataCallback<Int> {
            override fun onDataLoaded(data: Int) {
                follows.getOrPut(uid) { SafeLiveData() }.postValue(follow)
                callback?.onDataLoaded(follow)
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info(TAG, "setFollow $uid $follow failed $code $msg")
                callback?.onDataNotAvailable(code, msg)
            }
        })
    }

    override fun setBlocked(blocked: Boolean, uid: Long) {
        val op = if (blocked) RelationRepository.OP_BLOCK else RelationRepository.OP_UNBLOCK
        RelationRepository.operate(uid, op, object : IDataCallback<Int> {
            override fun onDataLoaded(data: Int) {
                blocks.getOrPut(uid) { SafeLiveData() }.postValue(blocked)
                // Unblocking changes only the block value; the follow value stays as it was.
                if (blocked) {
                    follows.getOrPut(uid) { SafeLiveData() }.postValue(false)
                    Sly.post(BlockResultEvent(uid))
                }
            }

            // A failure is only logged, since setBlocked takes no callback.
            override fun onDataNotAvailable(code: Int, msg: String) {
                LogUtil.info(TAG, "setBlocked $uid $blocked failed $code $msg")
            }
        })
    }

    /**
     * LiveData handed out earlier keep their observers but get no later values, because later
     * calls create new instances. Status queries then run again.
     */
    override fun clearCache() {
        follows.clear()
        blocks.clear()
        queried.clear()
    }

    companion object {
        private const val TAG = "FollowServiceImpl"
    }
}
