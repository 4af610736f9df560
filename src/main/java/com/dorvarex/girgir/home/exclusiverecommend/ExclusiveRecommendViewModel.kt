/*
 * Fetches a batch of recommended users and runs a strike-up count query over RPC on background
 * coroutines, reporting results through LiveData. getList starts a request and returns the list
 * LiveData at once; the data arrives later. Its errors go to a separate LiveData that callers read
 * through getErrorLiveData. checkEnable emits a flag paired with the uid it was given, so an
 * observer can match each answer to the user it asked about. Every call launches a new request.
 */
package com.dorvarex.girgir.home.exclusiverecommend

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.framework.util.BasicConfig
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.service.request.RequestResult
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.LogUtil

class ExclusiveRecommendViewModel : ViewModel() {

    companion object {

    }

    /**
     * The first value is the pay-relation toast text and the second is the wrapped user list.
     */
    private var recommendList: SafeLiveData<Pair<String, List<ExclusiveRecommendEntity>?>> = SafeLiveData()
    /**
     * Holds a code and a message: 1 means the list was empty, 2 means the response was null, and
     * any other value is the failure code from the server.
     */
    private var errorLiveData: SafeLiveData<Pair<Int, String>> = SafeLiveData()

    /**
     * 获取推荐
     */
    fun getList(): LiveData<Pair<String, List<ExclusiveRecommendEntity>?>> {
        LogUtil.i("ExclusiveRecommendViewModel", "getList")
        // Launched in viewModelScope, so the request is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            val result = RpcRequest<Notice.BatchStrikeUpV3Req>().apply {
                functionName = "batchStrikeUpV3"
                serverName = "girgirNotice"
                req = Notice.BatchStrikeUpV3Req()
            }.send({ Notice.BatchStrikeUpV3Resp() }, { code }, { message })
            if (result is RequestResult.Success) {
                val resp = result.data
                // A success that carries no data is reported as a request error with code 2.
                if (resp == null) {
                    errorLiveData.value = Pair(2, BasicConfig.getAppContext().getString(R.string.home_exclusive_recommend_err_req))
                } else {
                    val list = resp.recommendUser
                    // A null or empty recommendUser list emits code 1 with the empty-state text
                    // and leaves the list LiveData unchanged.
                    if (list.isNullOrEmpty()) {
                        LogUtil.i("ExclusiveRecommendViewModel", "getList 集合为空")
                        errorLiveData.value = Pair(1, BasicConfig.getAppContext().getString(R.string.home_exclusive_recommend_err_empty))
                    } else {
                        // A null payRelationToast falls back to the default description string,
                        // and each user is wrapped with sayHiDone set to false.
                        recommendList.postValue(Pair(
                            resp.payRelationToast?:BasicConfig.getAppContext().getString(R.string.home_exclusive_recommend_pay_desc),
                            list.map { ExclusiveRecommendEntity(it) }
                        ))
                    }
                }
            } else if (result is RequestResult.Failure) {
                // A missing server message is replaced by the generic request-error string.
                val errorMessage = result.message ?: BasicConfig.getAppContext().getString(R.string.home_exclusive_recommend_err_req)
                LogUtil.i("ExclusiveRecommendViewModel", "errorMessage ${result.message}")
                // Failure code 2021 only shows a toast, so error observers receive nothing for it.
                if (result.code == 2021) {
                    ToastUtils.showShortToast(errorMessage)
                } else {
                    errorLiveData.value = Pair(result.code, errorMessage)
                }
            }
        }
        // Returned before the request completes, and the same instance is returned on every call,
        // so repeated calls add new emissions to one LiveData.
        return recommendList
    }

    fun getErrorLiveData(): LiveData<Pair<Int, String>> {
        return errorLiveData
    }

    private var enableLiveData: SafeLiveData<Pair<Boolean, Long>> = SafeLiveData()

    fun getEnableLiveData(): LiveData<Pair<Boolean, Long>> {
        return enableLiveData
    }

    /**
     * The uid is never sent in the request; it is only echoed back in the emitted pair.
     */
    fun checkEnable(uid: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            val result = RpcRequest<Notice.QueryStrikeUpV3NumReq>().apply {
                functionName = "queryStrikeUpV3Num"
                serverName = "girgirNotice"
                req = Notice.QueryStrikeUpV3NumReq()
            }.send({ Notice.QueryStrikeUpV3NumResp() }, { code }, { message })
            if (result is RequestResult.Success) {
                val resp = result.data
                // A null response counts as not enabled and shows a failure toast.
                if (resp == null) {
                    enableLiveData.value = Pair(false, uid)
                    ToastUtils.showShortToast("请求失败")
                } else {
                    // Any non-null response counts as enabled; none of its fields are read.
                    enableLiveData.value = Pair(true, uid)
                }
            } else if (result is RequestResult.Failure) {
                // A failure emits false and shows the server's message as a toast.
                enableLiveData.value = Pair(false, uid)
                ToastUtils.showShortToast(result.message)
            }
        }
    }
}
