/*
 * Times out a liveness step in CaldeTorViewModel. Each tick stores the remaining time, and at the
 * five-second mark it switches an open-mouth or shake-head state to GUIDE. On finish it marks that
 * same state ERROR, then resets the view model and clears the stored time. Any other state is left
 * as it is.
 */
package com.dorvarex.girgir.caldetor

import android.os.CountDownTimer
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.IdentifyResult
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.IdentifyState
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.IdentifyingResult
import app.log.LogFacade

/**
 * 错误信息倒计时
 */
class IdentifyTimeoutTimer(
    var viewModel: CaldeTorViewModel, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        LogFacade.i("CaldeTorViewModel", "count down error finish")
        // Reads the state at finish time. If the step has already moved past open-mouth or
        // shake-head, no result is published, but reset still runs.
        when (viewModel.identifyResultLiveData.value?.state) {
            IdentifyState.ING_OPEN_MOUTH -> viewModel.identifyResultLiveData.value = IdentifyResult(
                IdentifyState.ING_OPEN_MOUTH,
                IdentifyingResult.ERROR
            )
            IdentifyState.ING_SHAKE_HEAD -> viewModel.identifyResultLiveData.setValue(
                IdentifyResult(
                    IdentifyState.ING_SHAKE_HEAD,
                    IdentifyingResult.ERROR
                )
            )
            else -> {
            }
        }

        viewModel.reset()
        viewModel.setErrorCountDownTime(0L)
    }

    override fun onTick(millisUntilFinished: Long) {
        LogFacade.i("CaldeTorViewModel", "count down error tick,millisUntilFinished:$millisUntilFinished")
        viewModel.setErrorCountDownTime(millisUntilFinished)
        // Integer division makes this true for every tick from 5000 to 5999 ms. With a 1000 ms
        // interval GUIDE is usually set once, while shorter intervals can set it several times.
        if (millisUntilFinished / 1000 == 5L) {
            when (viewModel.identifyResultLiveData.value?.state) {
                IdentifyState.ING_OPEN_MOUTH -> viewModel.identifyResultLiveData.value = IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.GUIDE)
                IdentifyState.ING_SHAKE_HEAD -> viewModel.identifyResultLiveData.value =  IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.GUIDE)
                else -> {
                }
            }
        }
    }
}
