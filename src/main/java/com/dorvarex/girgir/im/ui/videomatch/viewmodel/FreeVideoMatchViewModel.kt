/*
 * Holds the state of the free video match screen: which sub-screen tag is shown, and the result of
 * fetching masked info. loadMaskedInfo asks ChatRepository for masked info. It posts the response
 * to maskedInfoLiveData only when the response holds masked info with a nonzero uid. Otherwise,
 * and on any repository failure, it posts an ErrorData to errorLiveData, so observers should watch
 * both fields.
 */
package com.dorvarex.girgir.im.ui.videomatch.viewmodel

import androidx.lifecycle.ViewModel
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.kt.ErrorData
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository

class FreeVideoMatchViewModel : ViewModel() {
    val tagLiveData = SafeLiveData<FragmentTag>()
    var maskedInfoLiveData = SafeLiveData<GirgirLiveplay.GetMaskedInfoResp>()
    var errorLiveData = SafeLiveData<ErrorData<Int, String>>()

    fun setFragmentTag(tag: FragmentTag) {
        tagLiveData.value = tag
    }

    /**
     * Each tag carries the matching string constant from the companion object.
     */
    enum class FragmentTag(val value: String) {
        START(TAG_START), MATCHING(TAG_MATCHING), RETRY(TAG_RETRY);
    }

    fun loadMaskedInfo() {
        ChatRepository.getMaskedInfo(object : IDataCallback<GirgirLiveplay.GetMaskedInfoResp> {
            override fun onDataLoaded(result: GirgirLiveplay.GetMaskedInfoResp) {
                val maskedInfo = result.maskedInfo
                // A missing masked info or a zero uid is reported as an error, not delivered as a
                // result.
                if (maskedInfo != null && maskedInfo.uid != 0L) {
                    maskedInfoLiveData.value = result
                } else {
                    // The fixed -2 code, paired with a localized try-later message, marks this
                    // empty-result case.
                    errorLiveData.value =
                        ErrorData(-2, AppContextHolder.getString(R.string.free_video_chat_try_later_tips))
                }
            }

            override fun onDataNotAvailable(code: Int, desc: String) {
                // Repository failures pass their code and description through unchanged.
                errorLiveData.value = ErrorData(code, desc)
            }
        })
    }

    companion object {
        const val TAG_START = "TAG_START"
        const val TAG_MATCHING = "TAG_MATCHING"
        const val TAG_RETRY = "TAG_RETRY"
    }
}
