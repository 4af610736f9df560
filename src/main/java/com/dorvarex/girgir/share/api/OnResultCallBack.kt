package com.dorvarex.girgir.share.api

/**
 * Each share outcome arrives as success, failure with a code, or in-progress.
 */
interface OnResultCallBack<in T> {
    /**
     * 正常返回
     *
     * @param result 返回值
     */
    fun onSuccess(result: T)

    /**
     * 异常返回
     *
     * @param code   异常码
     * @param desc 异常描述
     */
    fun onFail(code: Int, desc: String?)

    /**
     * 正在分享
     */
    fun onShare()
}
