/*
 * Loads the avatars that loop while matching and starts a match, both through the one private
 * request helper aimed at girgirLivePlay. Results reach the page through LiveData the page
 * observes with its own lifecycle owner. The page registers with attach and unregisters with
 * detach, and only the matched-uid observer looks at that. Network answers arrive through
 * postValue, while loadTips and toggleBgm set values directly and so must be called on the main
 * thread.
 */
package com.dorvarex.girgir.home.videomatch

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RequestCallback
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.liveplay.nano.VideoMatch
import com.girgir.proto.nano.GirgirUser
import log.LogUtil

/**
 * The video match page's data: the avatars that loop while matching (queryIndexState), the tips
 * (the page's own, then the server's first carousel text from startMatch), the matched user, and
 * the background music switch. Matching is asked of girgirLivePlay.
 */
class VideoMatchViewModel : ViewModel() {
    /**
     * Filled from queryIndexState's avatar URLs; each entry is a bare RecommendUserInfo whose
     * userInfo carries only avatarUrl.
     */
    private val avatars = MutableLiveData<List<GirgirUser.RecommendUserInfo>>()
    private val matchedUid = MutableLiveData<Long>()
    private val tips = MutableLiveData<List<String>>()
    /**
     * Starts as true, so the music is on until the first toggle.
     */
    private val bgmOn = MutableLiveData(true)
    /**
     * The page now on screen, or null. It is read only by the matched-uid observer and is cleared
     * by detach.
     */
    private var attached: VideoMatchActivity? = null

    /** The page is on screen and takes the match result. */
    fun attach(activity: VideoMatchActivity) {
        attached = activity
    }

    fun detach(activity: VideoMatchActivity) {
        // Identity check: if a second page attached before the first detaches, the first page's
        // detach leaves the second one in place.
        if (attached === activity) attached = null
    }

    fun observeAvatars(owner: LifecycleOwner, block: (List<GirgirUser.RecommendUserInfo>) -> Unit) =
        avatars.observe(owner) { block(it) }

    fun observeMatchedUid(owner: LifecycleOwner, block: (Long) -> Unit) =
        matchedUid.observe(owner) { if (attached != null) block(it) }

    fun observeTips(owner: LifecycleOwner, block: (List<String>) -> Unit) = tips.observe(owner) { block(it) }

    fun observeBgmToggle(owner: LifecycleOwner, block: (Boolean) -> Unit) = bgmOn.observe(owner) { block(it) }

    fun toggleBgm(context: Context) {
        // A null value counts as off. Starting from the initial true, the first call gives false
        // and the second gives true.
        bgmOn.value = bgmOn.value != true
        LogUtil.info(TAG, "bgm on: ${bgmOn.value} ($context)")
    }

    fun loadInitialData() {
        request("queryIndexState", VideoMatch.QueryIndexStateReq(), object : RequestCallback<VideoMatch.QueryIndexStateResp> {
            override fun onSuccessResponse(response: VideoMatch.QueryIndexStateResp) {
                // The list is mapped one URL to one user, so an empty avatar list posts an empty
                // list.
                avatars.postValue(response.avatarList.map { url ->
                    GirgirUser.RecommendUserInfo().also { it.userInfo = GirgirUser.UserInfo().also { info -> info.avatarUrl = url } }
                })
            }

            // A failure is only logged; avatars keeps whatever value it had, or stays unset.
            override fun onErrorResponse(code: Int, reason: String) {
                LogUtil.info(TAG, "queryIndexState failed $code $reason")
            }
        })
    }

    fun loadTips() {
        // Sets a single local tip right away; a later startMatch success may replace it with the
        // server's text.
        tips.value = listOf(AppContextHolder.getString(R.string.video_matching))
    }

    fun startMatch() {
        request("startMatch", VideoMatch.StartMatchReq(), object : RequestCallback<VideoMatch.StartMatchResp> {
            override fun onSuccessResponse(response: VideoMatch.StartMatchResp) {
                // A non-zero code shows the server's message as a toast and leaves the tips
                // unchanged.
                if (response.code != 0) {
                    ToastUtils.showShortToast(response.message)
                } else if (response.firstCarouselText.isNotEmpty()) {
                    tips.postValue(listOf(response.firstCarouselText))
                }
            }

            override fun onErrorResponse(code: Int, reason: String) {
                // A transport failure is only logged; the page gets no toast and no tip change.
                LogUtil.info(TAG, "startMatch failed $code $reason")
            }
        })
    }

    /**
     * The type T ties the callback to the response it decodes, while req may be any MessageNano;
     * the caller must pair them, as startMatch pairs StartMatchReq with StartMatchResp.
     */
    private fun <T : com.google.protobuf.nano.MessageNano> request(function: String, req: com.google.protobuf.nano.MessageNano, callback: RequestCallback<T>) {
        GirGirRpcService.request(RpcRequest().apply {
            serverName = SERVER
            functionName = function
            reqParam = req
        }, callback)
    }

    companion object {
        private const val TAG = "VideoMatchViewModel"
        private const val SERVER = "girgirLivePlay"
    }
}
