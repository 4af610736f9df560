/*
 * Holds the draft state behind the quick reply editor: one protobuf topic per kind (text, audio,
 * picture, video) in live data, plus the id of the topic being edited. The picker fills the
 * picture or video draft, and submitting uploads any media, builds a request from the draft
 * matching the type code and sends it through ChatRepository. The suspended caller then gets the
 * result code back and the shared topic list is refreshed. openPicker must run before a selection
 * so that pickMode is set, and topicId must be set before editing or deleting.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import log.LogUtil
import com.girgir.proto.nano.FindYouYrpcNotice.AddNewImTopicV2Req
import com.girgir.proto.nano.FindYouYrpcNotice.AudioTopic
import com.girgir.proto.nano.FindYouYrpcNotice.EditImTopicV2Req
import com.girgir.proto.nano.FindYouYrpcNotice.ImTopicWrapperListBean
import com.girgir.proto.nano.FindYouYrpcNotice.ImTopicWrapperModel
import com.girgir.proto.nano.FindYouYrpcNotice.PicTopic
import com.girgir.proto.nano.FindYouYrpcNotice.TextTopic
import com.girgir.proto.nano.FindYouYrpcNotice.VideoTopic
import com.girgir.proto.nano.GirgirNotice.QueryImTopicAuthResp
import com.dorvarex.girgir.commonresource.mediapreview.MediaEntry
import com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.util.IMChatUtils
import com.google.protobuf.nano.MessageNano
import com.liulishuo.okdownload.OkDownloadProvider
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.ImagePickerBuilder
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.callback.PickerCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.util.common.SizeUtils
import java.util.Arrays

class QuickReplyViewModelV2 : ViewModel() {
    /**
     * Created on first use; uses SupervisorJob so one failing child does not cancel the others,
     * and onCleared cancels it. Work launched here is not tied to the suspended caller, so
     * cancelling that caller does not stop an upload or request that has already started.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
    private val tag = "AddTopicViewModelV2"

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
    /**
     * Filled asynchronously by queryImTopicAuth and stays null until that callback arrives.
     */
    var topicAuthMap: Map<Int, Boolean>? = null

    /**
     * -1 means a new topic; any other value is the id sent with an edit and makes isEditing true.
     */
    var topicId: Long = -1

    val isEditing: Boolean
        get() = topicId != -1L

    //文本
    val textTopicData = SafeLiveData(TextTopic())

    //语音
    val audioTopicData = SafeLiveData(AudioTopic())

    //图片
    val picTopicData = SafeLiveData(PicTopic())

    //视频
    val videoTopicData = SafeLiveData(VideoTopic())

    /**
     * Set true when add, edit, delete or pin starts and false on every completion path of those
     * calls.
     */
    val loadingData = SafeLiveData(false)

    //1.图片，2.视频
    private var pickMode = 1

    /**
     * Type 2 opens video mode without the camera; any other value opens picture mode, with the
     * camera shown only for type 1.
     */
    fun openPicker(activity: BaseActivity, type: Int) {
        pickMode = type
        val builder = ImagePickerBuilder().apply {
            pickerParam.mode = if (type == 2) Mode.VIDEO else Mode.PICTURE
            pickerParam.setShowCamera(type == 1)
            //视频大小上限
            pickerParam.setVideoSizeMaxLimit(50 * 1024)
            pickerParam.videoSizeMaxLimitTip = OkDownloadProvider.context.getString(R.string.im_chat_video_max)

            pickerParam.callback = object : PickerCallback {
                override fun onSuccess(list: java.util.ArrayList<ImageItem>) {
                    // Only the first picked item is used, and an empty list is ignored.
                    list.firstOrNull()?.let {
                        onImageSelected(it)
                    }
                }
            }
        }
        builder.build(activity)
    }

    /**
     * 从图库中选择返回的图片数据
     */
    private fun onImageSelected(image: ImageItem) {
        // The MIME type decides whether a picked item is a video, because pickMode alone does not
        // stop the user returning the other kind.
        val isVideo = image.mimeType.startsWith("video")
        //图片模式
        if (pickMode == 1) {
            // A video picked in picture mode is rejected with a toast, and the picture draft keeps
            // its old value.
            if (isVideo) {
                ToastUtil.showToastRes(R.string.im_template_item_pic_select_tip)
                return
            }

            // Assigns a fresh object so observers are notified; picTopic holds a local path until
            // upLoadInner replaces it with the uploaded URL.
            picTopicData.value = PicTopic().apply {
                picTopic = image.path
                picWidth = image.width
                picHeight = image.height
            }
            return
        }
        //视频模式
        if (isVideo) {
            // Any pickMode other than 1 is treated as video mode. The local path is stored as both
            // video and cover, so the video upload can replace both with server URLs.
            videoTopicData.value = VideoTopic().apply {
                videoTopic = image.path
                videoCover = image.path
                videoDuration = image.duration.toInt()
                videoWidth = image.width
                videoHeight = image.height
            }
            return
        }
        ToastUtil.showToastRes(R.string.im_template_item_video_select_tip)
    }

    /**
     * 新增模板
     */
    suspend fun submitQRUnCheck(type: Int, name: String): Int {
        // The caller resumes with -1 if any upload fails, otherwise with the server's code, where
        // 0 means the topic was added.
        return suspendCancellableCoroutine {
            loadingData.postValue(true)
            scope.launch {
                // Type 1 adds nothing to this list, so text goes straight to the request; types 2
                // to 4 each add one upload.
                val deferredList = arrayListOf<Deferred<Any?>>()
                upLoadInner(type, deferredList, this)
                var isFailed = false
                // A null result means that upload returned null. For example, with type 3,
                // compressAndUploadImage returning null makes await yield null, so the caller
                // resumes with -1 and no request is sent.
                deferredList.forEach { deferred ->
                    if (deferred.await() == null) {
                        LogUtil.info(tag, "upDataFailed : $type")
                        isFailed = true
                    }
                }
                if (isFailed) {
                    it.resume(-1, null)
                    ToastUtil.showShortToast("新增快捷回复失败")
                    loadingData.postValue(false)
                    return@launch
                } else {
                    LogUtil.info(tag, "upDataFinish ： $type")
                }

                // Only the draft matching the type code is attached: 1 text, 2 audio, 3 picture, 4
                // video. After upLoadInner, that draft already holds the uploaded URL in place of
                // the local path.
                val addNewImTopicReq = AddNewImTopicV2Req().apply {
                    wrapperModel = ImTopicWrapperModel().apply {
                        topicName = name
                        topicType = type
                        if (type == 1) {
                            textTopic = textTopicData.value
                        }
                        if (type == 2) {
                            audioTopic = audioTopicData.value
                        }
                        if (type == 3) {
                            picTopic = picTopicData.value
                        }
                        if (type == 4) {
                            videoTopic = videoTopicData.value
                        }
                    }
                }
                ChatRepository.addCustomizeImTopicV2(addNewImTopicReq) { source, decs ->
                    loadingData.postValue(false)
                    // On 0 the shared list is refreshed; otherwise the server's description is
                    // shown as a toast.
                    if (source == 0) {
                        ToastUtil.showShortToast("新增快捷回复成功")
                        refreshTopicList()
                    } else {
                        ToastUtil.showShortToast(decs)
                    }
                    it.resume(source, null)
                }

            }
        }
    }

    /**
     * When editing, compares the draft of the original topic's type with that topic by serialized
     * bytes. For example, if an audio topic differs only in audioDuration, the bytes differ and
     * this returns true. For a new topic, it returns true as soon as any draft has a non-empty
     * main field.
     */
    fun isTopicChanged(editModel: ImTopicWrapperModel?): Boolean {
        // Checks topicId > 0 rather than isEditing, so ids of zero or below other than -1 take the
        // new-topic branch.
        if(topicId > 0){
            // With no original to compare, or with a null draft or an unknown type, no change is
            // reported.
            if (editModel == null) return false
            when(editModel.topicType){
                1 ->{
                    if(textTopicData.value == null) return false
                    return !Arrays.equals(MessageNano.toByteArray(editModel.textTopic), MessageNano.toByteArray(textTopicData.value))
                }
                2 ->{
                    if(audioTopicData.value == null) return false
                    return !Arrays.equals(MessageNano.toByteArray(editModel.audioTopic), MessageNano.toByteArray(audioTopicData.value))
                }
                3 ->{
                    if(picTopicData.value == null) return false
                    return !Arrays.equals(MessageNano.toByteArray(editModel.picTopic), MessageNano.toByteArray(picTopicData.value))
                }
                4 ->{
                    if(videoTopicData.value == null) return false
                    return !Arrays.equals(MessageNano.toByteArray(editModel.videoTopic), MessageNano.toByteArray(videoTopicData.value))
                }
                else -> return false
            }

        }else{
            // TextUtils.isEmpty treats null as empty, so drafts that were never filled count as
            // blank.
            val isEmpty = TextUtils.isEmpty(textTopicData.value?.textTopic)
            && TextUtils.isEmpty(audioTopicData.value?.audioTopic)
            && TextUtils.isEmpty(picTopicData.value?.picTopic)
            && TextUtils.isEmpty(videoTopicData.value?.videoTopic)
            return  !isEmpty
        }
    }

    /**
     * 上传媒体资源
     */
    private fun upLoadInner(type: Int, deferredList :ArrayList<Deferred<Any?>>?,coroutineScope: CoroutineScope) {
        // Each async job's result is null only when the upload returned null. The audio and video
        // branches otherwise yield Unit, and the picture branch yields the upload result itself,
        // which is non-null there.
        when (type) {
            //音频上传
            2 -> {
                val deferred = coroutineScope.async(context = Dispatchers.IO){
                    IMChatUtils.compressAndUploadAudio(
                        AudioInfo(audioTopicData.value?.audioTopic ?: "", audioTopicData.value?.audioDuration ?: 0, false)
                    )?.let {
                        // Mutates the held draft rather than setting a new value, so the request
                        // built after await reads the remote URL while observers are not told of
                        // the change.
                        audioTopicData.value?.audioTopic = it.url
                    }
                }
                deferredList?.add(deferred)
            }
            //图片
            3 -> {
                val deferred = coroutineScope.async(context = Dispatchers.IO){
                    IMChatUtils.compressAndUploadImage(
                        ImageInfo(picTopicData.value?.picTopic ?: "", picTopicData.value?.picTopic, picTopicData.value?.picWidth ?: 0, picTopicData.value?.picHeight ?: 0)
                    ).apply {
                        // The picture draft takes thumbUrl from the upload result.
                        if (this != null) {
                            picTopicData.value?.picTopic = this.thumbUrl
                        }
                    }
                }
                deferredList?.add(deferred)
            }
            //视频
            4 -> {
                // The 100dp fallback size is used only when there is no video draft.
                val deferred = coroutineScope.async(context = Dispatchers.IO){
                    IMChatUtils.compressAndUploadVideo(
                        VideoInfo(videoTopicData.value?.videoTopic ?: "", videoTopicData.value?.videoCover ?: "", null, videoTopicData.value?.videoWidth ?: SizeUtils.dp2px(100F), videoTopicData.value?.videoHeight ?: SizeUtils.dp2px(100F))
                    )?.let {
                        // Both fields are replaced, so the local path stored for the cover by
                        // onImageSelected does not reach the server.
                        videoTopicData.value?.videoCover = it.coverUrl
                        videoTopicData.value?.videoTopic = it.videoUrl
                    }
                }
                deferredList?.add(deferred)
            }
        }
    }

    /**
     * 快捷回复列表数据
     */
    fun imTopicListData(): SafeLiveData<Map<Int, ImTopicWrapperListBean>> = ChatRepository.allImTopListData()
    /**
     * Replaces topicAuthMap wholesale with the response map on each callback.
     */
    fun queryImTopicAuth() {
        ChatRepository.queryImTopicAuth { resp: QueryImTopicAuthResp ->
            topicAuthMap = resp.topicAuthMap
        }
    }
    /**
     * 刷新快捷回复模板列表
     */
    fun refreshTopicList() {
        // Reloads the list held by ChatRepository, which imTopicListData exposes, with the
        // constant 1 and the configured maximum count.
        ChatRepository.queryAllImTopicListV2(1, AppConfigV2.getInt(AppConfigKey.IM_TOPICLIST_MAXNUM))
    }

    /**
     * Returns false without a request unless topicId is set. The id deleted is the argument, not
     * topicId.
     */
    suspend fun delTopic(templateId: Long): Boolean {
        if(!isEditing) return false
        return suspendCancellableCoroutine {
            loadingData.value = true
            // The delete result arrives through a callback; on success the list is refreshed
            // before the caller resumes.
            scope.launch {
                ChatRepository.delCustomizeImTopicV2(templateId){ isSuccess ->
                    loadingData.postValue(false)
                    if (isSuccess) {
                        ToastUtil.showShortToast("删除内容成功")
                        refreshTopicList()
                    } else {
                        ToastUtil.showShortToast("删除内容失败，请重试")
                    }
                    it.resume(isSuccess, null)
                }
            }
        }
    }

    suspend fun editTopicUnCheck(templateName: String, type: Int): Int {
        return suspendCancellableCoroutine {
            loadingData.setValue(true)
            scope.launch {
                // As when adding, a newly picked local file is uploaded first and its URL replaces the
                // path; a payload that already holds a URL passes through. A failed upload sends nothing.
                val deferredList = arrayListOf<Deferred<Any?>>()
                upLoadInner(type, deferredList, this)
                // Every upload is awaited before the check, so the request waits until all of them
                // have finished.
                if (deferredList.map { deferred -> deferred.await() }.contains(null)) {
                    it.resume(-1, null)
                    ToastUtil.showShortToast("编辑快捷回复失败")
                    loadingData.postValue(false)
                    return@launch
                }
                // Carries topicId so the server updates that topic; the draft attached follows the
                // same type mapping as when adding.
                ChatRepository.editCustomizeImTopicV2(EditImTopicV2Req().apply {
                    wrapperModel = ImTopicWrapperModel().apply {
                        id = topicId
                        topicName = templateName
                        topicType = type
                        if(type == 1){
                            textTopic = this@QuickReplyViewModelV2.textTopicData.value
                        }
                        if(type == 2){
                            audioTopic = this@QuickReplyViewModelV2.audioTopicData.value
                        }
                        if(type == 3){
                            picTopic = this@QuickReplyViewModelV2.picTopicData.value
                        }
                        if(type == 4){
                            videoTopic = this@QuickReplyViewModelV2.videoTopicData.value
                        }
                    }
                }){ code, des ->
                    loadingData.postValue(false)
                    // Code 0 refreshes the list silently; any other code shows the server's
                    // description.
                    if (code == 0) {
                        refreshTopicList()
                    } else {
                        ToastUtil.showShortToast(des)
                    }
                    it.resume(code, null)
                }
            }
        }
    }

    /**
     * Pins the topic with the given id; true refreshes the list before the toast, and the caller
     * resumes with the same boolean.
     */
    suspend fun sendQuickReply2Top(id: Long): Boolean {
        return suspendCancellableCoroutine {
            loadingData.setValue(true)
            scope.launch {
                ChatRepository.topCustomizeImTopicV2(id){ result ->
                    loadingData.postValue(false)
                    if (result) {
                        refreshTopicList()
                        ToastUtil.showShortToast("置顶内容成功")
                    } else {
                        ToastUtil.showShortToast("置顶内容失败，请重试")
                    }
                    it.resume(result, null)
                }
            }
        }
    }

    /**
     * Opens the preview on a one-item list at index 0. picTopic may still be a local path if the
     * draft has not been uploaded.
     */
    fun previewPicTopic(context: Context){
        val mediaList = ArrayList<MediaEntry>()
        mediaList.add(MediaEntry(0, null, null, picTopicData.value?.picTopic ?: ""))
        PreviewActivity.open(context, mediaList, 0)
    }

    fun previewVideoTopic(context: Context){
        val mediaList = ArrayList<MediaEntry>()
        // Passes type 1 with the video URL and cover, where the picture preview passes 0; before
        // upload these are both the picked local path.
        mediaList.add(MediaEntry(type = 1, url = videoTopicData.value?.videoTopic ?: "", cover = videoTopicData.value?.videoCover ?: ""))
        PreviewActivity.open(context, mediaList, 0)
    }
}
