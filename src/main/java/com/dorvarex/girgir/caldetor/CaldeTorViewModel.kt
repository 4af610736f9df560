/*
 * Runs a face liveness check and its review flow for one screen. As a LiveData observer it
 * receives face-detection frames and tracks the current step and its outcome in identifyResult. It
 * keeps up to three frontal frames, uploads them, and then switches pages by posting
 * FragmentBundle values. Frames are captured only after startIdentify sets canCapture, and
 * startUploadFacePic ends capturing. Review status arrives either from queryIdentifyState or from
 * IdentifyResultEvent messages delivered through Sly, and both paths end in handleState.
 */
package com.dorvarex.girgir.caldetor

import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import log.LogUtil
import caldetor.CaldeTorRepository
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ToastUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.live.component.videoeffect.render.FaceDetectionResult.FaceDetection
import tv.athena.live.component.videoeffect.render.FaceDetectionResult.FaceType
import java.io.File

class CaldeTorViewModel:ViewModel(), Observer<FaceDetectionResult> {

    /**
     * Set on every non-null frame by onChanged: FACE_OUT with no faces, or NORMAL or MULTI_FACE
     * with the detected faces.
     */
    private val tipData = MutableLiveData<TipData>()
    /**
     * Current step and its outcome; onChanged reads it to decide whether to capture or check a
     * gesture, and sets SUCCESS when the step's gesture is seen.
     */
    private val identifyResult = MutableLiveData<IdentifyResult<*>>()
    private val fragmentBundle = MutableLiveData<FragmentBundle>()
    private val countDownInfo = MutableLiveData<CountDownInfo>()

    /**
     * True from startIdentify until startUploadFacePic or reset; captureFacePic drops frames while
     * it is false.
     */
    private var canCapture = false
    /**
     * One slot shared by the start count down and the per-step timeout, so each start call cancels
     * whichever timer ran before.
     */
    private var countDownTimer: CountDownTimer? = null
    private var errorCountDownTime = 0L
    private var countDownStartTime = 0L
    private var isCountDownFinished = false

    private val identificationPage = MutableLiveData<GirgirUser.GetIdentificationPageResp>()
    private val identificationResult = MutableLiveData<GirgirUser.GetIdentificationResultResp>()

    private val uploading = MutableLiveData<Boolean>()

    private val reviewSuccess = MutableLiveData<Boolean>()

    private var isIdentifyPaused = false

    /**
     * Raw frame bytes waiting for upload, capped at three by captureFacePic and cleared by reset.
     */
    private val waitUploadFrames = arrayListOf<ByteArray>()

    init {
        // Registers for Sly messages such as IdentifyResultEvent; paired with the unsubscribe in
        // onCleared.
        Sly.subscribe(this)
    }

    /**
     * The getters expose the mutable holders themselves, so observers can write them too;
     * onChanged writes identifyResultLiveData through its getter.
     */
    val fragmentLiveData:MutableLiveData<FragmentBundle>
        get() = fragmentBundle
    val tipLiveData:MutableLiveData<TipData>
        get() = tipData

    val identifyResultLiveData:MutableLiveData<IdentifyResult<*>>
        get() = identifyResult

    val identificationResultLiveData:MutableLiveData<GirgirUser.GetIdentificationResultResp>
        get() = identificationResult

    val countDownInfoLiveData:MutableLiveData<CountDownInfo>
        get() = countDownInfo

    val uploadingLiveData:MutableLiveData<Boolean>
        get() = uploading

    val reviewLiveData:MutableLiveData<Boolean>
        get() = reviewSuccess

    val identificationPageLiveData:MutableLiveData<GirgirUser.GetIdentificationPageResp>
        get() = identificationPage

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops the running timer's ticks from reaching this cleared view model.
        countDownTimer?.cancel()
        countDownTimer = null
        Sly.unsubscribe(this)
    }

    @MessageBinding
    fun onIdentifyResultEvent(event: IdentifyResultEvent) {
        LogUtil.info(TAG, "onIdentifyResultEvent code = ${event.data.code}, message = ${event.data.message}.")
        //处理审核状态回调
        handleState(event.data.status)
    }

    fun uploadFacePics(uploadUrls: ArrayList<String>){
        LogUtil.info(TAG,"realUploadFacePic,uploadUrls:${uploadUrls}")
        // An empty list, which startUploadFacePic passes when no frame was captured, leads to the
        // review-fail page without any request.
        if (uploadUrls.isEmpty()) {
            uploading.value = false
            showFragment(FragmentTag.REVIEWFAIL)
            return
        }
        CaldeTorRepository.uploadIdentificationPhotos(uploadUrls, object :
            IDataCallback<GirgirUser.IdentificationPhotoResp> {
            override fun onDataLoaded(result: GirgirUser.IdentificationPhotoResp) {
                LogUtil.info(TAG,"realUploadFacePic success,result:$result")
                // postValue is used because the callback thread is not fixed here; showFragment
                // also posts, so both reach observers on the main thread.
                uploadingLiveData.postValue(false)
                showFragment(FragmentTag.REVIEWING)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.info(TAG,"realUploadFacePic fail,errorCode:$errorCode,desc:$desc")
                uploadingLiveData.postValue(false)
                showFragment(FragmentTag.REVIEWFAIL)
            }
        })
    }

    fun reset(){
        waitUploadFrames.clear()
        canCapture = false
        countDownStartTime = 0L
        errorCountDownTime = 0L
        countDownInfo.value = null
    }

    fun stopCountDown(){
        // Cancels but keeps the reference; the next start call cancels it again, which does
        // nothing, before replacing it.
        countDownTimer?.cancel()
        LogUtil.info(TAG,"stopCountDownIdentifyError,time:${errorCountDownTime}")
    }

    /**
     * The count down before the check (countDownInfoLiveData), from a fresh state: no step yet.
     */
    fun startCountDown(){
        LogUtil.info(TAG,"startCountDown")
        // With state PREPARE and result NORMAL, onChanged checks no gesture while this count down
        // runs.
        identifyResult.value = IdentifyResult(IdentifyState.PREPARE, IdentifyingResult.NORMAL)
        countDownTimer?.cancel()
        countDownTimer = CountDownStartTimer(this, COUNT_DOWN_START_TIME, 1000L).start()
    }

    /**
     * Starts a step of the check: frontal frames may be captured from now on, and the step fails
     * (IdentifyTimeoutTimer) when it is not passed in IDENTIFY_TIMEOUT.
     */
    fun startIdentify(state: IdentifyState){
        LogUtil.info(TAG,"startCountDownIdentifyError,state:$state")
        // Stays true across steps, so frontal frames can still be collected in later steps.
        canCapture = true
        identifyResult.value = IdentifyResult(state, IdentifyingResult.NORMAL)
        countDownTimer?.cancel()
        countDownTimer = IdentifyTimeoutTimer(this, IDENTIFY_TIMEOUT, 1000L).start()
    }

    /**
     * Uploads the captured frames, each as a file under dir; FaceUploadCallback hands the URLs to
     * uploadFacePics once every upload has returned.
     */
    fun startUploadFacePic(dir: File){
        stopCountDown()
        canCapture = false
        uploading.value = true
        // A snapshot, so the loop works on a fixed list of the captured frames.
        val frames = ArrayList(waitUploadFrames)
        LogUtil.info(TAG,"startUploadFacePic,size:${frames.size}")
        if (frames.isEmpty()) {
            uploadFacePics(arrayListOf())
            return
        }
        val callback = FaceUploadCallback().also {
            it.viewModel = this
            // totalCount tells the shared callback how many upload results to wait for, one per
            // frame.
            it.totalCount = frames.size
            it.uploadedUrls = arrayListOf()
        }
        dir.mkdirs()
        frames.forEachIndexed { index, bytes ->
            val file = File(dir, "face_$index.jpg")
            file.writeBytes(bytes)
            UploadUtil.getInstance().upload(file.path, callback)
        }
    }

    override fun onChanged(t: FaceDetectionResult?) {
        if(t == null){
            return
        }
        // Every frame refreshes the tip first; only single-face frames go on to capture and
        // gesture checks.
        when(t.faceType) {
            FaceType.NONE -> {
                LogUtil.info(TAG, "onFaceFrameDataUpdate,当前人脸不存在")
                tipLiveData.value = TipData(TipType.FACE_OUT, null)
            }
            FaceType.SINGLE -> {
                LogUtil.info(TAG, "onFaceFrameDataUpdate,当前人脸正常存在")
                tipLiveData.value = TipData(TipType.NORMAL, t.faceDatas)
                // Once a step has failed, later frames only update the tip.
                if(identifyResultLiveData.value?.result == IdentifyingResult.ERROR){
                    LogUtil.info(TAG, "is over not handle")
                    return
                }
                // After a step has passed, frames are used only for capture and the gesture is not
                // checked again.
                if(identifyResultLiveData.value?.result == IdentifyingResult.SUCCESS) {
                    t.faceDatas?.forEach {
                        LogUtil.info(TAG, "captureFacePic faceYaw:${it.faceYaw}")
                    }
                    // Counts faces whose yaw lies strictly between -20 and 20; yaws 25 and -10
                    // give 1, so the frame is kept, while a yaw of exactly 20 does not count.
                    val positiveCount = t.faceDatas?.count { face->
                        face.faceYaw > -20 && face.faceYaw < 20
                    }?:0
                    if (positiveCount > 0) {
                        LogUtil.info(TAG, "captureFacePic,SUCCESS 识别到正脸照")
                        captureFacePic(t)
                    }
                    return
                } else if (identifyResultLiveData.value?.state == IdentifyState.ING_OPEN_MOUTH) {
                    t.faceDatas?.forEach {
                        LogUtil.info(TAG, "captureFacePic faceYaw:${it.faceYaw}")
                    }
                    val positiveCount = t.faceDatas?.count { face->
                        face.faceYaw > -20 && face.faceYaw < 20
                    }?:0
                    if (positiveCount > 0) {
                        LogUtil.info(TAG, "captureFacePic,ING_OPEN_MOUTH 识别到正脸照")
                        captureFacePic(t)
                    }
                }
                when(identifyResultLiveData.value?.state){
                    IdentifyState.ING_SHAKE_HEAD -> {
                        // Only the first detected face is checked; a match stops the timeout timer
                        // before the step is marked as passed.
                        if(t?.faceDatas?.get(0)?.faceDetection== FaceDetection.SHAKE_HEAD){
                            LogUtil.info(TAG, "onFaceFrameDataUpdate,当前正在摇头")
                            stopCountDown()
                            identifyResultLiveData.value = IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.SUCCESS)
                        }
                    }
                    IdentifyState.ING_OPEN_MOUTH -> {
                        if(t?.faceDatas?.get(0)?.faceDetection== FaceDetection.OPEN_MOUTH){
                            LogUtil.info(TAG, "onFaceFrameDataUpdate,当前正在张嘴")
                            stopCountDown()
                            identifyResultLiveData.value = IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.SUCCESS)
                        }
                    }
                    else ->{

                    }
                }
            }
            FaceType.MULTI -> {
                LogUtil.info(TAG, "onFaceFrameDataUpdate,当前存在多张人脸")
                tipLiveData.value = TipData(TipType.MULTI_FACE, t.faceDatas)
            }
            else -> {}
        }
    }

    fun captureFacePic(t: FaceDetectionResult?){
        // Frames that arrive while no step is running are ignored.
        if(!canCapture){
            LogUtil.info(TAG, "cannot capture pic")
            return
        }
        t?.videoFrameByteArray?.let { byteArray ->
            if (waitUploadFrames.size < 3) {
                waitUploadFrames.add(byteArray)
                LogUtil.info(TAG,"captureFacePic,mWaitUploadByteArrayList.size:${waitUploadFrames.size} ")
            }
        }
    }

    fun showFragment(tag: FragmentTag, bundle: Bundle? = null){
        // postValue lets callers on any thread switch pages; if two values are posted before the
        // main thread runs, only the last is delivered.
        fragmentBundle.postValue(FragmentBundle(tag, bundle))
    }

    fun setCountDownStartTime(time: Long) {
        countDownStartTime = time
    }

    fun setErrorCountDownTime(time: Long) {
        errorCountDownTime = time
    }

    fun setIsFinished(finished: Boolean) {
        isCountDownFinished = finished
    }

    fun isPaused(): Boolean {
        return isIdentifyPaused
    }

    fun setPaused(paused: Boolean) {
        isIdentifyPaused = paused
    }


    /**
     * Maps the status codes START, SUCCESS, FAIL and ING from the companion to pages; any other
     * value changes nothing.
     */
    fun handleState(state:Int){
        // Runs on the main thread so that showReviewSuccess can set its value directly.
        viewModelScope.launch(Dispatchers.Main) {
            when (state) {
                START -> {
                    showFragment(FragmentTag.START)
                }
                SUCCESS -> {
                    //成功/通过页
                    showFragment(FragmentTag.REVIEWSUCCESS)
                    showReviewSuccess()
                }
                FAIL -> {
                    showFragment(FragmentTag.REVIEWFAIL)
                }
                ING -> {
                    //审核中页面
                    showFragment(FragmentTag.REVIEWING)
                }
            }
        }
    }

    fun queryIdentifyState(){
        val caldeTorStateInterface: IDataCallback<Int> = object : IDataCallback<Int> {
            override fun onDataLoaded(result: Int) {
                LogUtil.info(TAG, "queryCaldeTorState success,result:${result}")
                handleState(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.info(TAG, "queryCaldeTorState fail,errorCode:${errorCode},desc:${desc}")
                // Only the status query tells the user about a failure; the page and result
                // queries below just log.
                ToastUtil.showToast(R.string.network_error)
            }
        }

        CaldeTorRepository.getIdentificationStatus(caldeTorStateInterface)
    }


    fun queryIdentificationPage(){
        val getIdentificationPageInterface: IDataCallback<GirgirUser.GetIdentificationPageResp> = object : IDataCallback<GirgirUser.GetIdentificationPageResp> {
            override fun onDataLoaded(result: GirgirUser.GetIdentificationPageResp) {
                LogUtil.info(TAG, "getIdentificationPageReq success,result:${result}")
                identificationPageLiveData.postValue(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                // On failure the LiveData keeps its previous value, so observers receive nothing.
                LogUtil.info(TAG, "getIdentificationPageReq fail,errorCode:${errorCode},desc:${desc}")
            }
        }

        CaldeTorRepository.getIdentificationPage(getIdentificationPageInterface)
    }

    fun showReviewSuccess(){
        // Uses value rather than postValue, so it must run on the main thread, as it does from
        // handleState.
        reviewSuccess.value = true
    }

    fun queryIdentificationResult(){
        val getIdentificationPageInterface: IDataCallback<GirgirUser.GetIdentificationResultResp> = object : IDataCallback<GirgirUser.GetIdentificationResultResp> {
            override fun onDataLoaded(result: GirgirUser.GetIdentificationResultResp) {
                LogUtil.info(TAG, "getIdentificationResultReq success,result:${result}")
                identificationResultLiveData.postValue(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                // As with the page query, a failure leaves identificationResultLiveData untouched.
                LogUtil.info(TAG, "getIdentificationResultReq fail,errorCode:${errorCode},desc:${desc}")
            }
        }

        CaldeTorRepository.getIdentificationResult(getIdentificationPageInterface)
    }

    /**
     * Step of the check stored in IdentifyResult; PREPARE covers the start count down.
     */
    enum class IdentifyState{
        PREPARE,
        ING_SHAKE_HEAD,
        ING_OPEN_MOUTH
    }

    enum class IdentifyingType{
        SHAKE_HEAD,
        OPEN_MOUTH
    }

    /**
     * Outcome of the current step; onChanged acts on ERROR and SUCCESS, while the other values let
     * frames go through the gesture checks.
     */
    enum class IdentifyingResult{
        NORMAL,GUIDE, ERROR, SUCCESS
    }

    enum class TipType{
        NORMAL,FACE_OUT, MULTI_FACE
    }


    @DontProguardClass
    data class CountDownInfo(val isFinish:Boolean,val timeLeft:Int)

    /**
     * Generic in result, but every value created in this class uses IdentifyingResult.
     */
    @DontProguardClass
    data class IdentifyResult<T>(val state:IdentifyState, val result:T)

    @DontProguardClass
    data class TipData(val type:TipType, val faceDatas:List<FaceDetectionResult.FaceData>?)

    @DontProguardClass
    data class FragmentBundle(val tag:FragmentTag, val args:Bundle? = null)

    enum class FragmentTag(val value:String){
        START("TAG_START"),
        IDENTIFYING("TAG_IDENTIFYING"),
        REVIEWING("TAG_REVIEWING"),
        REVIEWSUCCESS("TAG_REVIEWSUCCESS"),
        REVIEWFAIL("TAG_REVIEWFAIL"),
    }

    companion object {
        const val TAG = "CaldeTorViewModel"

        /** The count down before the check, and the time each step may take. */
        const val COUNT_DOWN_START_TIME = 3_000L
        const val IDENTIFY_TIMEOUT = 10_000L

        /**
         * Status codes from the repository or from IdentifyResultEvent, handled by handleState.
         */
        const val START = 0
        const val SUCCESS = 1
        const val FAIL = 2
        const val ING= 3
    }

}
