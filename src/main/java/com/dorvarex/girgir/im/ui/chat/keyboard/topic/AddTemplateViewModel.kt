/*
 * Holds the state of a chat template editor, which can carry text, one audio clip, one picture and
 * one video, and sends it to ChatRepository as a new or an edited topic, or deletes it. Each media
 * slot is a LiveData holding a MediaItem whose url is the local path and whose remote is the
 * uploaded address. Before a request is built, every item with an empty remote is uploaded in
 * parallel and the request goes out only once all of them have a remote address. The class also
 * plays the audio slot with a countdown and a frame animation, opens previews, and runs the
 * permission-gated picker that fills the picture or video slot.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.MediaInfoUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.ui.mediapreview.MediaEntry
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.im.util.UploadUtil
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.girgir.proto.nano.GirgirNotice
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class AddTemplateViewModel : ViewModel() {
    // media type 1: text
    val textTopicLive: MutableLiveData<MediaItem?> = MutableLiveData(MediaItem(type = 1))
    val audioTopicLive: MutableLiveData<MediaItem?> = MutableLiveData(null)
    val picTopicLive: MutableLiveData<MediaItem?> = MutableLiveData(null)
    val videoTopicLive: MutableLiveData<MediaItem?> = MutableLiveData(null)
    /**
     * Set true before any upload or request and set false only on the upload failure path or
     * inside the ChatRepository callbacks.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Set true after a successful add, edit or delete; it is never set back to false here.
     */
    val submitSuccess: MutableLiveData<Boolean> = MutableLiveData(false)
    var valid = false

    /**
     * -1 marks a topic with no server id, so delTopic returns early and the id is not known for an
     * edit request.
     */
    var topicId: Long = -1
    var topicName: String = ""

    fun hasTopicId(): Boolean = topicId != -1L

    /**
     * @return true 当前媒体资源都有远程地址
     */
    private fun isAllRemoteReady(): Boolean {
        if (audioTopicLive.value?.remote?.isEmpty() == true) return false
        if (picTopicLive.value?.remote?.isEmpty() == true) return false
        if (videoTopicLive.value?.remote?.isEmpty() == true) return false
        return true
    }

    /**
     * With 1, a single filled slot is enough for hasEnoughItems.
     */
    private var maxCount = 1
    /**
     * Text counts only when its url is non-empty, while audio, picture and video count as soon as
     * the slot is non-null, even before upload; for example, empty text plus one picture gives a
     * count of 1, which meets maxCount.
     */
    fun hasEnoughItems(): Boolean {
        var count = 0
        val url = textTopicLive.value?.url
        if (!url.isNullOrEmpty()) {
            count++
        }
        if (audioTopicLive.value != null) {
            count++
        }
        if (picTopicLive.value != null) {
            count++
        }
        if (videoTopicLive.value != null) {
            count++
        }
        return count >= maxCount
    }

    /**
     * Does not check hasEnoughItems or hasTopicId itself; it only uploads what is missing and
     * sends the add request.
     */
    fun submitTopicUnCheck() {
        // 开启加载遮罩
        loading.value = true
        // The uploads are started as children of this coroutine so that awaiting them below
        // suspends without blocking the main thread.
        viewModelScope.launch {
            // 把不完整的数据上传到云端
            val list = arrayListOf<Deferred<Unit>>()
            if (audioTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(audioTopicLive.value!!, list, this)
            }
            if (picTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(picTopicLive.value!!, list, this)
            }
            if (videoTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(videoTopicLive.value!!, list, this)
            }
            // Waits for every upload started above; each one writes its result into the item's
            // remote, or an empty string if the upload returned null.
            for (l in list) { l.await() }
            Logger.info("AddTemplateActivity", "upDataFinish" +
                    " ： audio：${audioTopicLive.value} pic：${picTopicLive.value} video：${videoTopicLive.value}")
            // A failed upload leaves remote empty, so this check catches it; for example, if the
            // picture upload returns null, picTopicLive's remote is "" and no request is sent.
            if (!isAllRemoteReady()) {
                loading.value = false
                ToastUtil2.show("上传模板失败，请重试")
                return@launch
            }
            // Missing slots fall back to empty strings and zero sizes, so the request always has
            // every field set.
            val req = GirgirNotice.AddCustomizeImTopicV1Req()
            req.topicName = topicName
            req.textTopic = textTopicLive.value?.url ?: ""
            req.audioTopic = audioTopicLive.value?.remote ?: ""
            req.audioDuration = audioTopicLive.value?.duration ?: 0
            req.picTopic = picTopicLive.value?.remote ?: ""
            req.picWidth = picTopicLive.value?.width ?: 0
            req.picHeight = picTopicLive.value?.height ?: 0
            req.videoTopic = videoTopicLive.value?.remote ?: ""
            req.videoCover = videoTopicLive.value?.coverUrl ?: ""
            req.videoDuration = videoTopicLive.value?.duration ?: 0
            req.videoWidth = videoTopicLive.value?.width ?: 0
            req.videoHeight = videoTopicLive.value?.height ?: 0
            // The loading flag is cleared only inside this callback, so the mask stays up until
            // the repository answers.
            ChatRepository.addCustomizeImTopicV1(req) { success, decs ->
                loading.value = false
                if (success) {
                    ToastUtil2.show("新增模板成功")
                    submitSuccess.value = true
                } else {
                    // On failure the description passed back by the repository is shown as the
                    // toast text.
                    ToastUtil2.show(decs)
                }
            }
        }

    }

    /**
     * Same upload, wait and check flow as submitTopicUnCheck, but the request carries topicId so
     * the existing topic is edited.
     */
    fun editTopicUnCheck() {
        loading.value = true
        viewModelScope.launch {
            // 把不完整的数据上传到云端
            val list = arrayListOf<Deferred<Unit>>()
            if (audioTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(audioTopicLive.value!!, list, this)
            }
            if (picTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(picTopicLive.value!!, list, this)
            }
            if (videoTopicLive.value?.remote?.isEmpty() == true) {
                upLoadInner(videoTopicLive.value!!, list, this)
            }
            for (l in list) { l.await() }
            Logger.info("AddTemplateActivity", "upDataFinish" +
                    "： audio：${audioTopicLive.value} pic：${picTopicLive.value} video：${videoTopicLive.value}")
            if (!isAllRemoteReady()) {
                loading.value = false
                ToastUtil2.show("上传模板失败，请重试")
                return@launch
            }
            val req = GirgirNotice.EditCustomizeImTopicV1Req()
            // If topicId is still -1, that value is sent as the id, since hasTopicId is not
            // checked here.
            req.id = topicId
            req.topicName = topicName
            req.textTopic = textTopicLive.value?.url ?: ""
            req.audioTopic = audioTopicLive.value?.remote ?: ""
            req.audioDuration = audioTopicLive.value?.duration ?: 0
            req.picTopic = picTopicLive.value?.remote ?: ""
            req.picWidth = picTopicLive.value?.width ?: 0
            req.picHeight = picTopicLive.value?.height ?: 0
            req.videoTopic = videoTopicLive.value?.remote ?: ""
            req.videoCover = videoTopicLive.value?.coverUrl ?: ""
            req.videoDuration = videoTopicLive.value?.duration ?: 0
            req.videoWidth = videoTopicLive.value?.width ?: 0
            req.videoHeight = videoTopicLive.value?.height ?: 0
            ChatRepository.editCustomizeImTopic(req) { success, des ->
                loading.value = false
                if (success) {
                    ToastUtil2.show("保存模板成功")
                    submitSuccess.value = true
                } else {
                    ToastUtil2.show(des)
                }
            }
        }
    }

    /**
     * Starts one upload job per item and adds it to list; the caller awaits the jobs, and each job
     * writes remote, plus coverUrl for video, back into the same MediaItem the LiveData holds,
     * without posting a new value.
     */
    private fun upLoadInner(
        item: MediaItem,
        list: ArrayList<Deferred<Unit>>,
        scope: CoroutineScope
    ) {
        // media type 2: audio, 3: picture, 4: video
        when (item.type) {
            2 -> {
                // Only the audio upload is moved to Dispatchers.IO; the picture and video jobs
                // keep the dispatcher of the scope passed in.
                list.add(scope.async(Dispatchers.IO) {
                    val audioInfo = UploadUtil.upload(AudioInfo(item.url, item.duration, false))
                    item.remote = audioInfo?.url ?: ""
                })
            }
            3 -> {
                list.add(scope.async {
                    val imageInfo =
                        UploadUtil.upload(ImageInfo(item.url, width = item.width, height = item.height))
                    // The picture slot stores the thumbnail address returned by the upload as its
                    // remote.
                    item.remote = imageInfo?.thumbUrl ?: ""
                })
            }
            4 -> {
                // This metadata read runs on the calling thread before the job starts, so width
                // and height are fixed before the upload begins.
                val mediaInfo = MediaInfoUtil.getMediaInfo(item.url)
                val final2rotated =
                    mediaInfo != null && (mediaInfo.rotation == 90 || mediaInfo.rotation == 270)
                // A rotation of 90 or 270 swaps the sides; for example, metadata 1920x1080 with
                // rotation 90 is sent as width 1080 and height 1920, and with no metadata the
                // item's own size is used.
                val width = if (final2rotated) mediaInfo!!.height else (mediaInfo?.width ?: item.width)
                val height = if (final2rotated) mediaInfo!!.width else (mediaInfo?.height ?: item.height)
                list.add(scope.async {
                    val videoInfo = UploadUtil.upload(
                        VideoInfo(item.url, "", width = width, height = height)
                    )
                    item.coverUrl = videoInfo?.coverUrl ?: ""
                    item.remote = videoInfo?.videoUrl ?: ""
                })
            }
        }
    }

    /**
     * Does nothing when the topic has no server id; on success it sets submitSuccess the same way
     * add and edit do.
     */
    fun delTopic() {
        if (!hasTopicId()) return
        loading.value = true
        ChatRepository.delCustomizeImTopicV1(topicId) { success ->
            loading.value = false
            if (success) {
                ToastUtil2.show("删除模板成功")
                submitSuccess.value = true
            } else {
                ToastUtil2.show("删除模板失败，请重试")
            }
        }
    }

    /**
     * Tracks whether a playback started here is still running, so a second playAudio call stops
     * the audio instead of playing it again.
     */
    private var audioPlaying = false
    /**
     * Holds the animation taken off the ImageView by stopAnimation so that startAnimation can put
     * it back after the static icon has replaced it.
     */
    private var audioAnimation: AnimationDrawable? = null
    fun playAudio(
        viewLifecycleOwner: LifecycleOwner,
        imageView: ImageView,
        timeView: TextView,
    ) {
        if (audioTopicLive.value == null) return
        // Acts as a toggle: a call while audio is playing stops it and resets the label.
        if (audioPlaying) {
            stopAudio(viewLifecycleOwner, imageView, timeView)
            return
        }
        val url = audioTopicLive.value?.url ?: ""
        val duration = audioTopicLive.value?.duration ?: 0
        // Set before playAudio is called, so a tap that comes before prepared already counts as a
        // stop.
        audioPlaying = true
        Axis.getService(IMediaService::class.java)?.playAudio(
            url,
            viewLifecycleOwner,
            object : AudioPlayStateListener {
                override fun prepared() {
                    startAnimation(imageView)
                }

                // Completion and cancel both reset the label to the full duration and the icon to
                // the static frame.
                override fun onComplete() {
                    timeView.text = String.format("%ds", duration)
                    stopAnimation(imageView)
                    audioPlaying = false
                }

                override fun onCancel() {
                    timeView.text = String.format("%ds", duration)
                    stopAnimation(imageView)
                    audioPlaying = false
                }

                override fun onPlayTick(tickSecond: Int, totalDuration: Int) {
                    // Shows the remaining seconds; for example, duration 10 with tickSecond 3
                    // shows "7s", and ticks past the duration are skipped so no negative value
                    // appears.
                    val realSecond = duration - tickSecond
                    if (realSecond >= 0) {
                        timeView.text = String.format("%ds", realSecond)
                    }
                }

            })
    }

    /**
     * Sets audioPlaying false first, so listener callbacks that come after the stop find the state
     * already cleared.
     */
    fun stopAudio(
        viewLifecycleOwner: LifecycleOwner,
        imageView: ImageView,
        timeView: TextView,
    ) {
        if (audioTopicLive.value == null) return
        audioPlaying = false
        Axis.getService(IMediaService::class.java)?.stopAudioPlay(viewLifecycleOwner)
        stopAnimation(imageView)
        val duration = audioTopicLive.value?.duration ?: 0
        timeView.text = String.format("%ds", duration)
    }

    /**
     * Returns without animating when the view holds no AnimationDrawable and none has been saved
     * yet.
     */
    private fun startAnimation(view: ImageView) {
        // If the view shows the static icon, the animation kept by stopAnimation is put back first.
        val drawable: AnimationDrawable = (view.drawable as? AnimationDrawable)
            ?: audioAnimation?.also { view.setImageDrawable(it) } ?: return
        drawable.start()
    }

    private fun stopAnimation(view: ImageView) {
        val drawable: AnimationDrawable? = view.drawable as? AnimationDrawable
        drawable?.stop()
        // Keeps the last animation seen, and the view then gets the static icon, so the next
        // startAnimation has to restore it from here.
        if (drawable != null) audioAnimation = drawable
        view.setImageDrawable(null)
        view.setImageResource(R.drawable.icon_player_audio_3)
    }

    /**
     * Previews the local picture path as a single entry at index 0.
     */
    fun previewPicture(context: Context) {
        val list = ArrayList<MediaEntry>()
        val url = picTopicLive.value?.url ?: ""
        list.add(
            MediaEntry(
                0,
                picUrl = url
            )
        )
        PreviewActivity.start(context, list, 0)
    }

    /**
     * The entry gets type 1 and the local video path as both cover and video address.
     */
    fun previewVideo(context: Context) {
        val list = ArrayList<MediaEntry>()
        val url = videoTopicLive.value?.url ?: ""
        list.add(
            MediaEntry(
                1,
                videoCover = (videoTopicLive.value?.url ?: ""),
                videoUrl = url
            )
        )
        PreviewActivity.start(context, list, 0)
    }

    interface OpenAlbumType {
        companion object
    }

    // 1: pick a picture, otherwise pick a video
    private var pickType = 1

    /**
     * The callback is registered before requestPermission is called, so the result of the storage
     * permission request reaches this callback; only onSuccess opens the picker.
     */
    fun pickPhoto(activity: BaseActivity, type: Int) {
        PermissionDialogUtil.setCallback(activity, object : PermissionDialogUtil.Callback {
            override fun onSuccess() {
                pickType = type
                // The picker is set up again each time, so the camera and video filter match the
                // current type.
                configurePicker(pickType == 1)
                ImagePickerUtil.pickPhoto(
                    activity, arrayListOf(),
                    object : CallBackRepository.IImagePickerCallback {
                        override fun callback(imageList: ArrayList<ImageItem>?) {
                            // Only the first selected item is used, since each slot holds a single
                            // item.
                            if (!imageList.isNullOrEmpty()) {
                                val image = imageList.firstOrNull()
                                if (image != null) {
                                    handleSelectedImage(image)
                                }
                            }
                        }
                    }
                )
            }

            override fun onNeverAskAgain() {
                PermissionDialogUtil.showStorageSettingDialog(activity)
            }

            override fun onCancel() {
            }

        })
        PermissionDialogUtil.requestPermission(activity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
            R.string.str_sd_permission_title, R.string.str_sd_permission_content)
    }

    private fun configurePicker(isImage: Boolean) {
        // The camera and the video filter are on only for picture picking, GIFs are always
        // filtered out, and the 50 * 1024 size limit shows a toast when it is exceeded.
        ImagePickerUtil.initDefaultPicker(false, 1, false)
            .setFilterGif(true)
            .setShowCamera(isImage)
            .setFilterVideo(isImage)
            .setVideoSelectSizeLimitIntercept(50 * 1024L, object : CallBackRepository.IVideoSelectSizeLimitCallback {
                override fun onLimitToastUpper(imageItem: ImageItem) {
                    ToastUtil2.show(R.string.str_post_video_size_upper_limit)
                }
            })
            .setCameraInterceptListner(object: CallBackRepository.ICameraInterceptListner {
                // Asks for the camera permission before the picker opens the camera and reports
                // true only on grant; never-ask-again also opens the settings dialog.
                override fun onClickCamera(activity: Activity, callback: CallBackRepository.IAgreePermissionListener) {
                    PermissionDialogUtil.setCallback(activity as FragmentActivity, object : PermissionDialogUtil.Callback {
                        override fun onSuccess() {
                            callback.hasAgreePermission(true)
                        }

                        override fun onNeverAskAgain() {
                            PermissionDialogUtil.showCameraSettingDialog(activity)
                            callback.hasAgreePermission(false)
                        }

                        override fun onCancel() {
                            callback.hasAgreePermission(false)
                        }

                    })
                    PermissionDialogUtil.requestPermission(activity, arrayOf("android.permission.CAMERA"),
                        R.string.str_permission_grant_title, R.string.str_camera_permission_content)

                }
            })
            .setCompleteText("确定")
    }

    /**
     * Checks the picked item's mime type against pickType, so a video picked for the picture slot,
     * or a non-video picked for the video slot, shows a toast and leaves the slot unchanged.
     */
    private fun handleSelectedImage(image: ImageItem) {
        val isVideo = image.mimeType.contains("video")
        if (pickType == 1) {
            if (isVideo) {
                ToastUtil2.show(R.string.str_item_no_support_video)
                return
            }
            // Setting a new MediaItem leaves remote at its default, so this item is uploaded on
            // the next submit.
            picTopicLive.value = MediaItem(type = 3, url = image.path).apply {
                width = image.width
                height = image.height
            }
        } else {
            if (!isVideo) {
                ToastUtil2.show(R.string.str_pick_video_item)
                return
            }
            videoTopicLive.value = MediaItem(type = 4, url = image.path).apply {
                val mediaInfo = MediaInfoUtil.getMediaInfo(image.path)
                val final2rotated =
                    mediaInfo != null && (mediaInfo.rotation == 0 || mediaInfo.rotation == 180)

                val finalWidth = if (final2rotated) mediaInfo?.width else (mediaInfo?.height ?: 0)
                val finalHeight = if (final2rotated) mediaInfo?.height else (mediaInfo?.width ?: 0)
                // A non-zero size reported by the picker wins, and the metadata size is used only
                // when the picker reports 0.
                width = if (image.width != 0) image.width else (finalWidth ?: 0)
                height = if (image.height != 0) image.height else (finalHeight ?: 0)
            }
        }
    }

}
