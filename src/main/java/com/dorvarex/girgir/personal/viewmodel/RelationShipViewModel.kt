/*
 * Loads pages of the current user's relation list from RelationRepository and posts each outcome
 * as a LoadDataResult. loadData restarts at page 1 and bumps a generation counter. loadMore
 * captures that counter, so a reply that belongs to an older list is dropped instead of being
 * appended. pageIndex advances only after a successful page, and a page of fewer than 30 items
 * marks the end.
 */
package com.dorvarex.girgir.personal.viewmodel

import androidx.lifecycle.ViewModel
import auth.IdGenerator
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.repository.RelationRepository
import model.FollowUserInfo
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class RelationShipViewModel : ViewModel() {

    /**
     * The next page to request; loadData resets it to 1, and each successful response moves it
     * forward.
     */
    private var pageIndex = 0

    @Volatile
    private var generation = 0
    val loadResultLiveData = SafeLiveData<LoadDataResult>()

    fun loadData(type: Int, countNo: Int) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }

        // The reset and the bump happen together under the lock, so loadMore replies sent before
        // this refresh see a changed generation.
        synchronized(this) {
            pageIndex = 1
            generation++
        }
        RelationRepository.loadRelations(
            IdGenerator.getUid(),
            type,
            countNo,
            pageIndex,
            30,
            object : IDataCallback<List<FollowUserInfo>> {
                override fun onDataLoaded(result: List<FollowUserInfo>) {
                    // postValue is used because the callback may arrive off the main thread;
                    // isLoadMore false marks a fresh list.
                    loadResultLiveData.postValue(
                        LoadDataResult(
                            true,
                            false,
                            result.isLastPage(),
                            result
                        )
                    )
                    // This increment has no generation check, so after a refresh reply the next
                    // loadMore asks for page 2.
                    pageIndex++
                }

                override fun onDataNotAvailable(code: Int, desc: String) {
                    loadResultLiveData.postValue(LoadDataResult(false, false, false, null))
                }

            })
    }

    fun loadMore(type: Int, countNo: Int) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        // Snapshot of the refresh this request belongs to.
        val requestGeneration = generation
        RelationRepository.loadRelations(
            IdGenerator.getUid(),
            type,
            countNo,
            pageIndex,
            30,
            object : IDataCallback<List<FollowUserInfo>> {
                override fun onDataLoaded(result: List<FollowUserInfo>) {
                    // A refresh has started since this request was sent, so its result is
                    // discarded and no page is used up.
                    if (requestGeneration != generation) return
                    loadResultLiveData.postValue(
                        LoadDataResult(
                            true,
                            true,
                            result.isLastPage(),
                            result
                        )
                    )
                    synchronized(this@RelationShipViewModel) {
                        // Checked again inside the lock, so a refresh that begins after the first
                        // check keeps its page 1.
                        if (requestGeneration == generation) pageIndex++
                    }
                }

                override fun onDataNotAvailable(code: Int, desc: String) {
                    // Failures are posted without a generation check, so a failure from an older
                    // request still reaches the observer.
                    loadResultLiveData.postValue(LoadDataResult(false, true, false, null))
                }

            })
    }

    /**
     * The page size is 30, matching the request; e.g. 30 items means more may follow, while 12
     * items or an empty page counts as the last page.
     */
    private fun List<FollowUserInfo>.isLastPage() : Boolean {
        return this.size  < 30
    }

    /**
     * isSuccess false always comes with null data, and isLoadMore separates loadData results from
     * loadMore results.
     */
    data class LoadDataResult(
        var isSuccess: Boolean,
        var isLoadMore: Boolean,
        var isNoMore: Boolean,
        val data: List<FollowUserInfo>?
    )
}
