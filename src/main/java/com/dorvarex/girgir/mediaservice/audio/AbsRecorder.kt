/*
 * Base class for audio recorders. It holds the target file, an internal state machine and a lazily
 * built RecordTimer. Every state change goes through setRecordState, which starts or stops the
 * timer, flips the recording flag and reports the change to the state callback in its public form.
 * Timer ticks are passed on to the tick callback and stored in elapsedSeconds, and a timeout stops
 * recording through stopRecord. Subclasses supply maxDuration and extend startRecord, stopRecord
 * and release.
 */
package com.dorvarex.girgir.mediaservice.audio

import com.dorvarex.girgir.mediaservice.RecordResultHolder.RecordResult as ChannelServiceImpl
import com.dorvarex.girgir.mediaservice.MicrophoneChecker
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.TickCallback
import kotlinx.coroutines.CoroutineScope
import app.log.LogFacade
import java.io.File

/**
 * <p>
 * 录音器抽象类
 * <p>
 */
abstract class AbsRecorder {

    companion object {
        private val TAG = "AbsRecorder"
    }

    /**
     * PAUSED and RELEASED have no public counterpart, so convertRecordState reports both of them
     * as INITIAL.
     */
    enum class InternalRecordState {
        INITIAL,
        RECORDING,
        PAUSED,
        RELEASED,
        ERROR
    }

    private var file: File? = null

    /**
     * Volatile, so a write made by setRecordState on one thread is seen by isRecording on another.
     */
    @Volatile
    private var recording = false

    private var recordState = InternalRecordState.INITIAL

    private var stateCallback: ((AudioRecordState) -> Unit)? = null

    /**
     * Holds the last second reported by the timer, and setElapsedSeconds can overwrite it.
     */
    private var elapsedSeconds = 0

    private var tickCallback: TickCallback? = null

    abstract val maxDuration: Int

    /**
     * LazyThreadSafetyMode.NONE creates the timer on first access with no locking. Each tick is
     * passed to the current tickCallback before elapsedSeconds is stored. On timeout,
     * stopRecord(null) runs before isTimeout is passed on, so a subclass override of stopRecord
     * runs with no result callback.
     */
    private val mRecordTimer by lazy(LazyThreadSafetyMode.NONE) {
        RecordTimer().also {
            it.setCallback(object : TickCallback {
                override fun onTick(second: Int) {
                    tickCallback?.onTick(second)
                    elapsedSeconds = second
                }

                override fun isTimeout(isTimeout: Boolean) {
                    if (isTimeout) {
                        LogFacade.info(TAG, "reach max limit record time, stop the recorder.")
                        stopRecord(null)
                    }
                    tickCallback?.isTimeout(isTimeout)
                }
            })
        }
    }

    fun getRecordTimer() = mRecordTimer

    /**
     * Passing null leaves the timer's existing limit unchanged.
     */
    fun setSecondLimit(second: Int?) {
        if (second != null) {
            mRecordTimer.setSecondLimit(second)
        }
    }

    /**
     * 设置录音状态回调
     */
    fun setStateCallback(stateCallback: ((AudioRecordState) -> Unit)?) {
        this.stateCallback = stateCallback
    }

    fun getRecordState(): AudioRecordState {
        return convertRecordState(recordState)
    }

    fun convertRecordState(internalStat: InternalRecordState): AudioRecordState {
        return when (internalStat) {
            InternalRecordState.INITIAL -> AudioRecordState.INITIAL
            InternalRecordState.RECORDING -> AudioRecordState.RECORDING
            InternalRecordState.ERROR -> AudioRecordState.ERROR
            else -> AudioRecordState.INITIAL
        }
    }

    /**
     * Setting the same state again does nothing: no log and no callback. ERROR first recurses into
     * INITIAL, which stops the timer and clears recording, so the callback sees INITIAL and then
     * ERROR, and recordState ends as ERROR.
     */
    fun setRecordState(newState: InternalRecordState) {
        if (newState != recordState) {
            // 状态改变
            LogFacade.info(TAG, "stateChanged , $recordState -> $newState")
            when (newState) {
                InternalRecordState.INITIAL -> {
                    mRecordTimer.stop()
                    recording = false
                }
                InternalRecordState.RECORDING -> {
                    recording = true
                    mRecordTimer.start()
                }
                InternalRecordState.ERROR -> {
                    setRecordState(InternalRecordState.INITIAL)
                }
                else -> {
                }
            }
            recordState = newState
            stateCallback?.invoke(convertRecordState(newState))
        }
    }

    /**
     * The base version only checks the microphone permission, and false means it was denied.
     */
    open fun startRecord(coroutineScope: CoroutineScope): Boolean {
        LogFacade.info(TAG, "start record with filePath = " + file?.absolutePath)
        if (!hasPermission()) {
            LogFacade.info(TAG, "audio recorder permission denied.")
            return false
        }
        return true
    }

    /**
     * The base version ignores resultCallback. It resets to INITIAL, which stops the timer, and
     * returns the current file, which is null if setFile was never called.
     */
    open fun stopRecord(resultCallback: ((ChannelServiceImpl) -> Unit)?): File? {
        setRecordState(InternalRecordState.INITIAL)
        return file
    }

    /**
     * If recording, it stops first so the subclass stopRecord runs. The RELEASED change is
     * reported as INITIAL before stateCallback is cleared.
     */
    open fun release() {
        if (recordState == InternalRecordState.RECORDING) {
            stopRecord(null)
        }
        setRecordState(InternalRecordState.RELEASED)
        mRecordTimer.release()
        stateCallback = null
    }


    /**
     * Changing the file from any other state resets to INITIAL, which stops the timer.
     */
    open fun setFile(file: File) {
        this.file = file

        if (recordState != InternalRecordState.INITIAL) {
            setRecordState(InternalRecordState.INITIAL)
        }
    }

    fun getElapsedSeconds() = elapsedSeconds

    fun setElapsedSeconds(second: Int) {
        this.elapsedSeconds = second
    }

    fun isRecording() = recording

    fun hasPermission(): Boolean {
        return MicrophoneChecker.canRecordAudio()
    }

    fun getRecordStateInternal() = recordState

    fun setTickCallback(callback: TickCallback?) {
        this.tickCallback = callback
    }

    fun getTickCallback() = tickCallback

    fun getFile() = file
}
