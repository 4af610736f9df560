/*
 * Drives the countdown before capture for CaldeTorViewModel. Each tick stores the remaining
 * milliseconds and publishes the whole seconds left. Finish publishes a started flag with zero,
 * clears the stored time and sets the finished flag to false.
 */
package com.dorvarex.girgir.caldetor

import android.os.CountDownTimer
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.CountDownInfo
import app.log.LogFacade

//倒数开始拍摄
class CountDownStartTimer(var viewModel: CaldeTorViewModel, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        LogFacade.i("CaldeTorViewModel", "count down start finish")
        viewModel.countDownInfoLiveData.value =
            CountDownInfo(true, 0)
        viewModel.setCountDownStartTime(0L)
        viewModel.setIsFinished(false)
    }

    override fun onTick(millisUntilFinished: Long) {
        LogFacade.i("CaldeTorViewModel", "count down start tick,millisUntilFinished:$millisUntilFinished")
        viewModel.setCountDownStartTime(millisUntilFinished)
        // Integer division truncates, so 2999 ms gives 2. Anything under 1000 ms gives 0, which is
        // not published, so the last value shown stays 1 until onFinish.
        val timeLeft = (millisUntilFinished / 1000).toInt()
        if (timeLeft <= 0) {
            LogFacade.i("CaldeTorViewModel", "timeLeft <= 0,not handle")
            return
        }
        viewModel.countDownInfoLiveData.value =
            CountDownInfo(false, timeLeft)
    }

}
