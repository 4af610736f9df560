/*
 * Counts results from a batch of face-picture uploads and passes the gathered URLs to
 * CaldeTorViewModel once every upload has reported. Set viewModel, uploadedUrls and totalCount
 * before the first callback.
 */
package com.dorvarex.girgir.caldetor

import app.log.LogFacade
import com.dorvarex.girgir.commonresource.util.UploadUtil

class FaceUploadCallback : UploadUtil.UploadCallBack{
    var uploadCount = 0
    var finished = false
    var totalCount = 0
    lateinit var viewModel : CaldeTorViewModel
    lateinit var uploadedUrls : ArrayList<String>

    override fun onSuccess(url: String?) {
        url?.let {
            uploadedUrls.add(it)
        }
        uploadCount++

        LogFacade.i("CaldeTorViewModel","startUploadFacePic,upload success,uploadTimes:$uploadCount,url:$url")

        // Failures also count toward totalCount. With 3 uploads and one failure, the view model
        // still gets the 2 URLs. finished stops later callbacks from submitting a second time.
        if(uploadCount == totalCount && !finished) {
            viewModel.uploadFacePics(uploadedUrls)
            finished = true
        }
    }

    override fun onFail() {
        uploadCount++
        LogFacade.i("CaldeTorViewModel","startUploadFacePic,upload fail,uploadTimes:$uploadCount")

        if(uploadCount == totalCount && !finished) {
            viewModel.uploadFacePics(uploadedUrls)
            finished = true
        }
    }
}
